package com.obmerex.emp.accesscontrol;

import java.io.Serializable;

/**
 * 访问统计 of a flow, an operation or a service: the number of accesses and their times in
 * milliseconds. getAccessValueOf gives one of them by type, to rank the busiest.
 */
public class AccessInfo implements Serializable {

	public static final int ACCESS_COUNT = 0;

	public static final int TOTAL_TIME = 1;

	public static final int MAX_TIME = 2;

	public static final int AVERAGE_TIME = 3;

	private String name;

	private int accessCount;

	private int endCount;

	private long totalTime;

	private long maxTime;

	public synchronized void newAccess() {
		accessCount++;
	}

	public synchronized void endAccess(long timeCost) {
		endCount++;
		totalTime += timeCost;
		if (timeCost > maxTime) {
			maxTime = timeCost;
		}
	}

	/**
	 * The average is over the accesses that have ended.
	 */
	public synchronized int getAccessValueOf(int accessType) {
		switch (accessType) {
		case ACCESS_COUNT:
			return accessCount;
		case TOTAL_TIME:
			return (int) totalTime;
		case MAX_TIME:
			return (int) maxTime;
		case AVERAGE_TIME:
			return endCount == 0 ? 0 : (int) (totalTime / endCount);
		default:
			return 0;
		}
	}

	/**
	 * The flow or "flow.operation" the counts belong to.
	 */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
