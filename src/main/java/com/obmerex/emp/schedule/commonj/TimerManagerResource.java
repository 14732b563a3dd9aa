/*
 * Holds a CommonJ TimerManager found by JNDI name. The lookup happens as soon as the name is set.
 */
package com.obmerex.emp.schedule.commonj;

import com.obmerex.emp.core.EMPConstance;
import com.obmerex.emp.log.EMPLog;

import commonj.timers.TimerManager;

import javax.naming.InitialContext;

public class TimerManagerResource {
	private String jndiName;

	private TimerManager timerManager;

	/**
	 * @return Returns the jndiName.
	 */
	public String getJndiName() {
		return jndiName;
	}

	/**
	 * @param jndiName
	 *            The jndiName to set.
	 */
	public void setJndiName(String jndiName) {
		this.jndiName = jndiName;
		try {
			InitialContext context = new InitialContext();
			// A failed lookup is only logged, so getTimerManager keeps its earlier value, which is
			// null if no lookup has succeeded yet.
			timerManager = (TimerManager) context.lookup(jndiName);
		} catch (Exception e) {
			EMPLog.log(EMPConstance.EMP_SCHEDULE,EMPLog.ERROR,0,"Failed to initialize timer resource from: "+jndiName,e);
		}
	}

	public TimerManager getTimerManager() {
		return this.timerManager;
	}
}
