package com.obmerex.emp.flow;

import com.obmerex.emp.accesscontrol.AccessInfo;
import com.obmerex.emp.core.Context;
import com.obmerex.emp.core.EMPException;
import com.obmerex.emp.data.KeyedCollection;
import com.obmerex.emp.processor.ActionProcedure;

/**
 * 交易操作: one operation of a flow, its actions run in order by an ActionProcedure, with the
 * data definitions of its input and output.
 */
public class Operation {

	private String id;

	private ActionProcedure procedure = new ActionProcedure();

	private KeyedCollection input;

	private KeyedCollection output;

	private AccessInfo accessInfo = new AccessInfo();

	public String execute(Context context) throws EMPException {
		return procedure.execute(context);
	}

	public void addAction(Action action) {
		procedure.addAction(action);
	}

	/**
	 * Hands the flow on to the actions.
	 */
	public void setFlow(Flow flow) {
		procedure.setFlow(flow);
		accessInfo.setName(flow.getName() + "." + id);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public KeyedCollection getInput() {
		return input;
	}

	public void setInput(KeyedCollection input) {
		this.input = input;
	}

	public KeyedCollection getOutput() {
		return output;
	}

	public void setOutput(KeyedCollection output) {
		this.output = output;
	}

	public AccessInfo getAccessInfo() {
		return accessInfo;
	}
}
