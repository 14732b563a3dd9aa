package com.obmerex.emp.web.servlet.mvc;

import com.obmerex.emp.core.Context;
import com.obmerex.emp.flow.EMPFlow;

/**
 * What running a flow for a request gave: the flow, its request context, the result value, or the
 * exception that stopped it.
 */
public class EMPFlowExecuteResult {

	public EMPFlow flow;

	public Context context;

	public String result;

	public Exception e;
}
