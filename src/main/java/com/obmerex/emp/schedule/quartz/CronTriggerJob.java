/*
 * Registers one EMP scheduled job with a Quartz scheduler under cron triggers. start() builds a
 * JobDetail that runs QuartzJob with the EMP job object in its data map. If the schedule has a
 * cron expression, the job is scheduled with that single trigger. Otherwise the job is stored and
 * gets one trigger per configured start time, each turned into a cron expression from its HH:mm:ss
 * time of day. setHolidays ties each trigger to a per-job working-day calendar, and both the job
 * (constructor) and the scheduler (setScheduler) must be set before start() is called.
 */
package com.obmerex.emp.schedule.quartz;

import com.obmerex.emp.core.EMPConstance;
import com.obmerex.emp.log.EMPLog;
import com.obmerex.emp.schedule.EMPCronTimerSchedule;
import com.obmerex.emp.schedule.EMPScheduledJob;
import com.obmerex.emp.schedule.WorkingDaysDefine;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.quartz.CronTrigger;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.impl.calendar.BaseCalendar;

public class CronTriggerJob {

	private JobDetail jobDetail;
	private Scheduler scheduler;
	private EMPScheduledJob theJob;
	
	public CronTriggerJob() {
	}
	
	/**
	 * Errors are logged, never thrown. An invalid single cron expression or a failed addJob
	 * returns before the status is set, while other failures still end with "Started", as does a
	 * schedule with neither a cron expression nor start times.
	 */
	public void start(){		
		jobDetail = new JobDetail();
		jobDetail.setJobClass(QuartzJob.class);
		jobDetail.setName(theJob.getId());
		jobDetail.setGroup("DEFAULT");
		// QuartzJob.execute reads this object back from the merged data map under the same key on
		// every firing.
		jobDetail.getJobDataMap().put(EMPConstance.ATTR_JOB_OBJ, theJob);
		// In Quartz a volatile job is not kept by a persistent job store across scheduler
		// restarts.
		jobDetail.setVolatility(true);
		EMPCronTimerSchedule s = theJob.getEMPCronTimerSchedule();
		// Only the time of day reaches getCronExpression(String): a start time at 08:30:00 on any
		// date becomes "08:30:00".
		SimpleDateFormat sdf=new SimpleDateFormat("HH:mm:ss");
		
		String cronExpress = s.getCronExpression();
		if(cronExpress != null){
			CronTrigger trigger = new CronTrigger();
			trigger.setName(theJob.getId()+"_trigger");
			trigger.setJobName(theJob.getId());
			trigger.setJobGroup("DEFAULT");
			try{
				trigger.setCronExpression(cronExpress);
			}
			catch(Exception e){
				EMPLog
				.log(
						EMPConstance.EMP_SCHEDULE,
						EMPLog.ERROR,
						0,
						"Invalid cronExpress for job " + theJob.getId(),
						e);		
				return;
			}
			// Quartz computes the first fire time against the trigger's calendar when scheduling,
			// so the calendar name has to be set before scheduleJob.
			this.setHolidays(trigger);
			try{			
				scheduler.scheduleJob(jobDetail,trigger);
			}
			catch(Exception e){
				EMPLog
				.log(
						EMPConstance.EMP_SCHEDULE,
						EMPLog.ERROR,
						0,
						"Failed to start job " + theJob.getId(),
						e);			
			}
		}
		else{
			List startTimes = s.getStartTimes();
			if(startTimes != null){
				if(startTimes.size() > 0){
					try{			
						// The job is stored once with replace set, so the triggers below can point
						// at it by name through scheduleJob(trigger), which needs the job to exist
						// already.
						scheduler.addJob(jobDetail,true);
					}
					catch(SchedulerException e){
						EMPLog
						.log(
								EMPConstance.EMP_SCHEDULE,
								EMPLog.ERROR,
								0,
								"Failed to start job " + theJob.getId(),
								e);	
						return;
					}
					for(int i = 0; i < startTimes.size(); i++){
						Date startTime = (Date)startTimes.get(i);
						cronExpress = s.getCronExpression(sdf.format(startTime));
						CronTrigger trigger = new CronTrigger();
						// Suffixing the index keeps each trigger distinct in the DEFAULT group:
						// job "a" with two start times gets "a_trigger0" and "a_trigger1".
						trigger.setName(theJob.getId()+"_trigger"+i);
						trigger.setJobName(theJob.getId());
						trigger.setJobGroup("DEFAULT");
						try{
							trigger.setCronExpression(cronExpress);
						}
						catch(Exception e){
							EMPLog
							.log(
									EMPConstance.EMP_SCHEDULE,
									EMPLog.ERROR,
									0,
									"Invalid cronExpress for job " + theJob.getId(),
									e);		
						}
						this.setHolidays(trigger);
						try{			
							scheduler.scheduleJob(trigger);
						}
						catch(Exception e){
							EMPLog
							.log(
									EMPConstance.EMP_SCHEDULE,
									EMPLog.ERROR,
									0,
									"Failed to start job " + theJob.getId(),
									e);			
						}
					}
				}
			}
		}

		theJob.setJobStatus("Started");
	}

	public CronTriggerJob(EMPScheduledJob job) {
		theJob = job;
	}
	
	/**
	 * @param scheduler the scheduler to set
	 */
	public void setScheduler(Scheduler scheduler) {
		this.scheduler = scheduler;
	}

	/**
	 * Does nothing unless the schedule is limited to working days. A schedule without a define
	 * falls back to a default WorkingDaysDefine.
	 */
	public  void setHolidays(CronTrigger trigger){
		EMPCronTimerSchedule cronSched = theJob.getEMPCronTimerSchedule();
		if(cronSched.isOnlyWorkingDay()){
			WorkingDaysDefine wDefine = cronSched.getWorkingDaysDefine();
			if(wDefine == null){
				wDefine = new WorkingDaysDefine();
			}
	
			// A time is included on the days that the define calls working days, its exceptions
			// counted, as on the Timer and CommonJ paths.
			final WorkingDaysDefine define = wDefine;
			// Quartz asks isTimeIncluded about each candidate fire time and skips the ones that
			// return false. This override answers from the define alone, without BaseCalendar's
			// own exclusions.
			BaseCalendar workingDays = new BaseCalendar(){
				public boolean isTimeIncluded(long timeStamp){
					return define.isWorkingDay(new Date(timeStamp));
				}
			};
			// Both replace and updateTriggers are true, so each call for the same job replaces the
			// calendar and re-evaluates triggers already bound to it. This covers the start-times
			// loop calling once per trigger.
			try{
				// Each job has a calendar of its own name.
				scheduler.addCalendar(theJob.getId()+"_workingDays", workingDays,true,true);
				trigger.setCalendarName(theJob.getId()+"_workingDays");
			}
			catch(SchedulerException e){
				EMPLog
				.log(
						EMPConstance.EMP_SCHEDULE,
						EMPLog.ERROR,
						0,
						"Set working days error for job " + theJob.getId(),
						e);		
			}
		}

	}	
}
