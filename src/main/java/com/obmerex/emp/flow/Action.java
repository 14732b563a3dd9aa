package com.obmerex.emp.flow;

import com.obmerex.emp.core.Context;
import com.obmerex.emp.core.EMPException;
import com.obmerex.emp.transaction.EMPTransactionDef;

/**
 * 流程步骤: one step of a flow, run by an ActionProcedure. After each step the procedure asks it
 * where to go on: by its return value, or by the exception it threw.
 */
public interface Action {

	/**
	 * The action id, the key that other actions jump to.
	 */
	String getName();

	/**
	 * The flow name and the action id, for messages.
	 */
	String getFullName();

	/**
	 * null when the action needs no transaction.
	 */
	EMPTransactionDef getTransactionDef();

	String execute(Context context) throws EMPException;

	/**
	 * null or "next" goes on with the next action in order, "end" stops, any other value is the
	 * name of the action to run next.
	 */
	String getDestAction(Context context, String retValue);

	/**
	 * The name of the action that handles the exception, or null to throw it on.
	 */
	String getDestAction(Context context, Exception e);

	void setFlow(Flow flow);
}
