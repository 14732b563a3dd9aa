package com.obmerex.emp.web.servlet.mvc;

import com.obmerex.emp.core.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The flow and operation a controller runs, and the dest of each result value ("*" for any other).
 */
public class EMPFlowInvoker {

	private String flowId;

	private String opId;

	private Map dests = new HashMap();

	/**
	 * The dest for the result (a view name, or a JSP url ending in ".jsp"); null when none is given.
	 */
	public String getDest(Context context, String result) {
		String dest = (String) dests.get(result);
		return dest != null ? dest : (String) dests.get("*");
	}

	public String getFlowId() {
		return flowId;
	}

	public void setFlowId(String flowId) {
		this.flowId = flowId;
	}

	public String getOpId() {
		return opId;
	}

	public void setOpId(String opId) {
		this.opId = opId;
	}

	/**
	 * Result value to dest, as MapEntry elements in the settings.
	 */
	public void setDests(Map dests) {
		this.dests = dests;
	}
}
