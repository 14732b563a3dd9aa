/*
 * Scheduled job that pairs an EMPCronTimerSchedule with the EMPWork it runs, plus name, id, status
 * and timing values that callers set and read. It always reports itself as a cron schedule and
 * returns null for the simple-timer schedule, so callers pick the schedule getter through
 * isCronShedule.
 */
package com.obmerex.emp.schedule;

public class EMPCronTimerScheduledJob implements EMPScheduledJob{

	private String name;

	private EMPWork empWork;

	private String id;
	private String jobStatus;
	private long lastStartTime;
	private long lastCostTime;

	private EMPCronTimerSchedule empCronTimerSchedule;

	public boolean isCronShedule() {
		return true;
	}

	public EMPCronTimerSchedule getEMPCronTimerSchedule() {
		return this.empCronTimerSchedule;
	}

	public EMPSimpleTimerSchedule getEMPSimpleTimerSchedule() {
		return null;
	}

	public void setEMPCronTimerSchedule(EMPCronTimerSchedule empCronTimerSchedule) {
		this.empCronTimerSchedule = empCronTimerSchedule;
	}

	public EMPWork getEMPWork() {
		return this.empWork;
	}

	public void setEMPWork(EMPWork empWork) {
		this.empWork = empWork;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}
	/**
	 * Prints the raw id field, which can be null even when getId returns the name; the schedule
	 * and the work must both be set before this is called.
	 */
	public String toString(){
		StringBuffer buf = new StringBuffer("<EMPCronTimeScheduledJob id=\"");
		buf.append(this.id);
		buf.append("\" name=\""+name+"\"");
		buf.append(">\n");
		buf.append("\t");
		buf.append(empCronTimerSchedule.toString());
		buf.append("\n\t");
		buf.append(empWork.toString());
		buf.append("\n</EMPCronTimeScheduledJob>");
		return buf.toString();
	}

	public String getJobStatus() {
		return jobStatus;
	}

	public void setJobStatus(String jobStatus) {
		this.jobStatus = jobStatus;
	}

	public long getLastStartTime() {
		return lastStartTime;
	}

	public void setLastStartTime(long lastStartTime) {
		this.lastStartTime = lastStartTime;
	}

	public long getLastCostTime() {
		return lastCostTime;
	}

	public void setLastCostTime(long lastCostTime) {
		this.lastCostTime = lastCostTime;
	}

	/**
	 * Falls back to the name when no id was set, so a job configured with only a name still has an
	 * identifier.
	 */
	public String getId() {
		return this.id == null ? name:id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
