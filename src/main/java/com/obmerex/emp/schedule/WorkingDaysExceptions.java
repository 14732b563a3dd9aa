package com.obmerex.emp.schedule;

/**
 * One exception day (yyyy-MM-dd) of a WorkingDaysDefine. Its tag decides which list it joins:
 * workingDaysException or nonWorkingDaysException.
 */
public class WorkingDaysExceptions {
	private String date;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
