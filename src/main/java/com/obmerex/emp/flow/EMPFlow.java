package com.obmerex.emp.flow;

import com.obmerex.emp.accesscontrol.AccessInfo;
import com.obmerex.emp.core.Context;
import com.obmerex.emp.core.EMPException;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 流程: named operations that run on a clone of the flow's context, the template that the
 * component factory sets from contextName. A stopped flow (setAccessable(false)) refuses to run;
 * while the monitor is open each run is counted in the AccessInfo of the flow and of the
 * operation.
 */
public class EMPFlow implements Flow {

	private String name;

	private String contextName;

	private Context context;

	protected Map operations = new LinkedHashMap();

	private AccessInfo accessInfo = new AccessInfo();

	private volatile boolean accessable = true;

	private volatile boolean monitorOpened = false;

	/**
	 * Runs the first operation.
	 */
	public String execute(Context context) throws EMPException {
		Iterator it = operations.keySet().iterator();
		return execute(context, it.hasNext() ? (String) it.next() : null);
	}

	public String execute(Context context, String opId) throws EMPException {
		if (!accessable) {
			throw new EMPFlowException("EMPFlow [" + name + "] is stopped!");
		}
		Operation operation = (Operation) operations.get(opId);
		if (operation == null) {
			throw new EMPFlowException("Operation [" + opId + "] not defined in EMPFlow [" + name + "]!");
		}
		if (!monitorOpened) {
			return operation.execute(context);
		}
		long beginTime = System.currentTimeMillis();
		accessInfo.newAccess();
		operation.getAccessInfo().newAccess();
		try {
			return operation.execute(context);
		} finally {
			long timeCost = System.currentTimeMillis() - beginTime;
			accessInfo.endAccess(timeCost);
			operation.getAccessInfo().endAccess(timeCost);
		}
	}

	public void addOperation(Operation operation) {
		operation.setFlow(this);
		operations.put(operation.getId(), operation);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
		accessInfo.setName(name);
	}

	public void setId(String id) {
		setName(id);
	}

	public String getContextName() {
		return contextName;
	}

	public void setContextName(String contextName) {
		this.contextName = contextName;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public AccessInfo getAccessInfo() {
		return accessInfo;
	}

	public void setMonitorOpened(boolean monitorOpened) {
		this.monitorOpened = monitorOpened;
	}

	public void setAccessable(boolean accessable) {
		this.accessable = accessable;
	}
}
