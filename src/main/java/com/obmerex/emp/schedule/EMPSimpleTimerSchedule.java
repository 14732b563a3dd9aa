package com.obmerex.emp.schedule;

/**
 * Simple schedule: the first run after delay milliseconds, then one every period milliseconds,
 * repeatCount runs in all. A period of 0 runs once; a repeatCount of -1 repeats without limit.
 */
public class EMPSimpleTimerSchedule {
	private long delay = 0;
	private long period = 0;
	private long repeatCount = -1;

	public String toString(){
		return "<SimpleTimeSchedule delay=\""+delay+"\" period=\""+period+"\" repeatCount=\""+repeatCount+"\"/>";
	}

	public long getDelay() {
		return delay;
	}

	public void setDelay(long delay) {
		this.delay = delay;
	}

	public long getPeriod() {
		return period;
	}

	public void setPeriod(long period) {
		this.period = period;
	}

	public long getRepeatCount() {
		return repeatCount;
	}

	public void setRepeatCount(long repeatCount) {
		this.repeatCount = repeatCount;
	}
}
