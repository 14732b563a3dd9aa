/*
 * Holds a CommonJ WorkManager found by JNDI name. The lookup runs each time the name is set, not
 * when the manager is first read.
 */
package com.obmerex.emp.schedule.commonj;

import com.obmerex.emp.core.EMPConstance;
import com.obmerex.emp.log.EMPLog;

import commonj.work.WorkManager;

import javax.naming.InitialContext;

/**
 * 
 * WorkManager resource looked up from JNDI.
 * 
 */
public class WorkManagerResource {
	private String jndiName;

	private WorkManager workManager;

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
			// A failed lookup is only logged, so getWorkManager keeps its earlier value, which is
			// null if no lookup has succeeded yet.
			workManager = (WorkManager) context.lookup(jndiName);
		} catch (Exception e) {
			EMPLog.log(EMPConstance.EMP_SCHEDULE,EMPLog.ERROR,0,"Failed to initialize workManager resource from: "+jndiName,e);
		}
	}

	public WorkManager getWorkManager() {
		return this.workManager;
	}
}
