/*
 * Contract for a scheduled job: a cron or a simple timer schedule, chosen through isCronShedule,
 * plus the EMPWork to run and settable status and timing values. The JOB_STATUS constants name the
 * status strings.
 */
package com.obmerex.emp.schedule;

public interface EMPScheduledJob {
	String JOB_STATUS_STARTED = "Started";
	String JOB_STATUS_RUNNING = "Running";
	String JOB_STATUS_WAITING = "WaitingNextExecuting";
	String JOB_STATUS_SUSPENDED = "Suspended";
	String JOB_STATUS_RESUMED = "Resumed";
	String JOB_STATUS_STOPPED = "Stopped";

	public boolean isCronShedule();

	public EMPCronTimerSchedule getEMPCronTimerSchedule();

	public EMPSimpleTimerSchedule getEMPSimpleTimerSchedule();

	public EMPWork getEMPWork();

	public String getName();

	public String getJobStatus();
	public void setJobStatus(String status);

	public long getLastStartTime();
	public void setLastStartTime(long t);
	public long getLastCostTime();
	public void setLastCostTime(long t);
	public String getId();
}
