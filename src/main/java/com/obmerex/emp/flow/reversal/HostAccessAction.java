package com.obmerex.emp.flow.reversal;

import com.obmerex.emp.core.Context;
import com.obmerex.emp.core.EMPException;
import com.obmerex.emp.flow.EMPAction;

/**
 * Base of the actions that exchange a message with a host: the exchange itself is doExecute.
 */
public abstract class HostAccessAction extends EMPAction {

	public abstract String doExecute(Context context) throws EMPException;

	public String execute(Context context) throws EMPException {
		return doExecute(context);
	}
}
