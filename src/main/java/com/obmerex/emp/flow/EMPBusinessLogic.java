package com.obmerex.emp.flow;

import com.obmerex.emp.accesscontrol.AccessInfo;
import com.obmerex.emp.data.KeyedCollection;

import java.util.Map;

/**
 * 业务逻辑: a flow whose operations are offered one by one, to EMPBusinessLogicCaller and to web
 * services, each with its own input and output data and its own AccessInfo.
 */
public class EMPBusinessLogic extends EMPFlow {

	/**
	 * Operation id to Operation, in the order of the XML.
	 */
	public Map getOperations() {
		return operations;
	}

	public AccessInfo getAccessInfo(String opId) {
		Operation operation = (Operation) operations.get(opId);
		return operation == null ? null : operation.getAccessInfo();
	}

	public KeyedCollection getInput(String opId) {
		Operation operation = (Operation) operations.get(opId);
		return operation == null ? null : operation.getInput();
	}

	public KeyedCollection getOutput(String opId) {
		Operation operation = (Operation) operations.get(opId);
		return operation == null ? null : operation.getOutput();
	}
}
