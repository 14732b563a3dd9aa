package com.obmerex.emp.schedule.quartz;

import com.obmerex.emp.core.EMPConstance;
import com.obmerex.emp.log.EMPLog;
import com.obmerex.emp.schedule.EMPScheduledJob;
import com.obmerex.emp.schedule.EMPSimpleTimerSchedule;

import java.util.Date;

import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SimpleTrigger;

/**
 * This class is itself the trigger. Its name equals the job id in group DEFAULT, the same as the
 * job it fires.
 */
public class SimpleTriggerJob extends SimpleTrigger{

	private JobDetail jobDetail;
	private Scheduler scheduler;
	private EMPScheduledJob theJob;
	
	public SimpleTriggerJob() {
	}
	
	public SimpleTriggerJob(EMPScheduledJob job) {
		theJob = job;
	}
	public void start(){
	 super.setName(theJob.getId());
	 super.setGroup("DEFAULT");
	 
	 EMPSimpleTimerSchedule tsc = theJob.getEMPSimpleTimerSchedule();
	 super.setJobName(theJob.getId());
	
	 jobDetail = new JobDetail();
	 jobDetail.setJobClass(QuartzJob.class);
	 jobDetail.setName(theJob.getId());
	 jobDetail.setGroup("DEFAULT");
	 jobDetail.getJobDataMap().put(EMPConstance.ATTR_JOB_OBJ, theJob);
	 jobDetail.setVolatility(true);
	 long delay = tsc.getDelay();
	 long repeatCount = tsc.getRepeatCount();
	 long period = tsc.getPeriod();
	 // As under the other managers: the first run after the delay, repeatCount runs in all (Quartz
	 // counts the repeats after the first; -1 repeats indefinitely), and a period of 0 runs once.
	 super.setRepeatCount(period == 0 ? 0 : (int)(repeatCount > 0 ? repeatCount - 1 : repeatCount));
	 super.setRepeatInterval(period);
	 super.setStartTime(new Date(System.currentTimeMillis()+delay));

	 try{			
			scheduler.scheduleJob(jobDetail,this);
			theJob.setJobStatus("Started");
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
	/**
	 * @param scheduler the scheduler to set
	 */
	public void setScheduler(Scheduler scheduler) {
		this.scheduler = scheduler;
	}
}
