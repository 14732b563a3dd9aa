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
	 // The count passes straight to Quartz, which reads -1 as repeat indefinitely.
	 super.setRepeatCount((int)repeatCount);
	 super.setRepeatInterval(period);
	 // With a delay of 5000 and a period of 60000 started at time T, the first firing is at
	 // T+65000.
	 super.setStartTime(new Date(System.currentTimeMillis()+delay+period));
	 
	 //	the trigger first fires one period after the delay has passed from the current time 
	 

	 try{			
			scheduler.scheduleJob(jobDetail,this);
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
	 // Set even when scheduleJob failed.
	 theJob.setJobStatus("Started");
	}
	/**
	 * @param scheduler the scheduler to set
	 */
	public void setScheduler(Scheduler scheduler) {
		this.scheduler = scheduler;
	}
}
