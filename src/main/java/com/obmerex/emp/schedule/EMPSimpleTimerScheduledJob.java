/*
 * Scheduled job that pairs an EMPSimpleTimerSchedule with the EMPWork it runs, plus name, id,
 * status and timing values that callers set and read. It always reports itself as not a cron
 * schedule and returns null for the cron schedule, so callers pick the schedule getter through
 * isCronShedule.
 */
package com.obmerex.emp.schedule;

public class EMPSimpleTimerScheduledJob implements EMPScheduledJob {

	private EMPSimpleTimerSchedule empSimpleTimerSchedule;
	private EMPWork empWork;
	private String name;
	private String id;
	private String jobStatus;
	private long lastStartTime;
	private long lastCostTime;

	public boolean isCronShedule() {
		return false;
	}

	public EMPCronTimerSchedule getEMPCronTimerSchedule() {
		return null;
	}

	/**
	 * Falls back to the name when no id was set, so a job configured with only a name still has an
	 * identifier.
	 */
	public String getId() {
		return this.id == null ? name:id;
	}

	public EMPSimpleTimerSchedule getEMPSimpleTimerSchedule() {
		return this.empSimpleTimerSchedule;
	}

	public void setEMPSimpleTimerSchedule(EMPSimpleTimerSchedule empSimpleTimerSchedule) {
		this.empSimpleTimerSchedule = empSimpleTimerSchedule;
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
		StringBuffer buf = new StringBuffer("<EMPSimpleTimeScheduledJob id=\"");
		buf.append(this.id);
		buf.append("\" name=\""+name+"\"");
		buf.append(">\n");
		buf.append("\t");
		buf.append(empSimpleTimerSchedule.toString());
		buf.append("\n\t");
		buf.append(empWork.toString());
		buf.append("\n</EMPSimpleTimeScheduledJob>");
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

	public void setId(String id) {
		this.id = id;
	}

}
