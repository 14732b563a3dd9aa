package com.obmerex.emp.flow;

import com.obmerex.emp.core.EMPException;

/**
 * 流程错误: an unknown operation or destination action, or a stopped flow.
 */
public class EMPFlowException extends EMPException {

	public EMPFlowException(String msg) {
		super(msg);
	}
}
