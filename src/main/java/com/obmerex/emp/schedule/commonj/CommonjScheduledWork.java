/*
 * Drives one scheduled job through CommonJ timers. startup picks a timer from the job's cron or
 * simple schedule, and each timer expiry hands the job's EMPCommonjWork to the WorkManager. Both
 * managers must be set before startup. A cron schedule uses one-shot timers, and each expiry books
 * the next start time, while a simple schedule uses one timer that repeats when the period is
 * non-zero. The stopped flag, guarded by this object's lock, keeps a cron expiry from rebooking
 * after stop.
 */
package com.obmerex.emp.schedule.commonj;

import com.obmerex.emp.core.EMPConstance;
import com.obmerex.emp.core.EMPException;
import com.obmerex.emp.log.EMPLog;
import com.obmerex.emp.schedule.EMPCronTimerSchedule;
import com.obmerex.emp.schedule.EMPScheduledJob;
import com.obmerex.emp.schedule.EMPSimpleTimerSchedule;

import commonj.timers.Timer;
import commonj.timers.TimerListener;
import commonj.timers.TimerManager;
import commonj.work.Work;
import commonj.work.WorkEvent;
import commonj.work.WorkListener;
import commonj.work.WorkManager;

import java.util.Date;

public class CommonjScheduledWork implements  TimerListener, WorkListener {
	
	private TimerManager timerManager;
	private Timer timer;
	private WorkManager workManager;
	private EMPScheduledJob theJob;
	private EMPCronTimerSchedule cronTimer;
	private Work work;
	/**
	 * -1 means no limit. Only the simple-schedule branch of startup sets it.
	 */
	private long repeatCount = -1;
	/**
	 * Number of expiries so far, counted even when handing the work over fails.
	 */
	private long count = 0;
	private boolean stopped = false;
	
	public CommonjScheduledWork(EMPScheduledJob job){
		this.theJob = job;
		this.work = new EMPCommonjWork(theJob);
	}
	
	/**
	 * @throws EMPException
	 */
	public synchronized void startup() throws EMPException{
		stopped = false;
		//start up the job
		if(timerManager == null) {
			throw new EMPException("TimerManager not set for CommonjScheduled work of "+theJob.getId());
		}
		if(workManager == null) {
			throw new EMPException("workManager not set for CommonjScheduled work of "+theJob.getId());
		}
		// Cron jobs get a one-shot timer at the next start time, and timerExpired books the
		// following one.
		if(theJob.isCronShedule()){
			cronTimer = theJob.getEMPCronTimerSchedule();
			Date startDate = cronTimer.getNextStartTime();
			timer = timerManager.schedule(this,startDate);
		}else{
			EMPSimpleTimerSchedule et = theJob.getEMPSimpleTimerSchedule();
			long delay = et.getDelay(); 
			long period = et.getPeriod();
			repeatCount  = et.getRepeatCount();
			// A zero period gives a single expiry after the delay. Otherwise the timer fires after
			// the delay and then every period milliseconds.
			if(period==0){
				timer = timerManager.schedule(this,delay);
			}else{
				timer = timerManager.schedule(this,delay,period);
			}
		}
		theJob.setJobStatus("Started");
	}
	
	public synchronized void stop(){
		stopped = true;
		// Cancels only the most recent timer. Together with stopped, this keeps timerExpired from
		// booking another cron run.
		timer.cancel();
		theJob.setJobStatus("Stopped");
	}
	
	/* (non-Javadoc)
	 * @see commonj.timers.TimerListener#timerExpired(commonj.timers.Timer)
	 */
	public void timerExpired(Timer timer) {
		//schedule the job execution into workmanager
		try {
			count++;
			// Passing this as the listener registers it for work events, which the empty callbacks
			// below ignore.
			workManager.schedule(work,this);
			theJob.setJobStatus("Started");
		} catch (Exception e) {
			EMPLog.log(EMPConstance.EMP_SCHEDULE,EMPLog.ERROR,0,"Failed to schedule work ",e);
		}
		// With repeatCount 3, the third expiry brings count to 3 and cancels the timer. The timer
		// parameter is the one that fired, not the field.
		if(repeatCount != -1 && count>=repeatCount){
			//cancel the timer once the repeat count has been reached.
			timer.cancel();
			theJob.setJobStatus("Stopped");
		}else if(theJob.isCronShedule()){
			Date startDate = cronTimer.getNextStartTime();
			// Checked under the lock, so a stop that ran while this expiry was in progress is
			// honored and its cancelled timer is not replaced by a live one.
			synchronized(this){
				if(!stopped){
					this.timer = this.timerManager.schedule(this, startDate);
					theJob.setJobStatus("Started");
				}
			}
		}
	}

	/**
	 * @return Returns the work.
	 */
	public Work getWork() {
		return work;
	}
	/**
	 * @param work The work to set.
	 */
	public void setWork(Work work) {
		this.work = work;
	}
	/**
	 * @return Returns the timerManager.
	 */
	public TimerManager getTimerManager() {
		return timerManager;
	}
	/**
	 * @param timerManager The timerManager to set.
	 */
	public void setTimerManager(TimerManager timerManager) {
		this.timerManager = timerManager;
	}
	/**
	 * @return Returns the workManager.
	 */
	public WorkManager getWorkManager() {
		return workManager;
	}
	/**
	 * @param workManager The workManager to set.
	 */
	public void setWorkManager(WorkManager workManager) {
		this.workManager = workManager;
	}
	
	public void workAccepted(WorkEvent event) {
	}

	public void workCompleted(WorkEvent event) {
	}

	public void workRejected(WorkEvent event) {
	}

	public void workStarted(WorkEvent event) {
	}
}
