package com.obmerex.emp.web.servlet.mvc;

import com.obmerex.emp.core.EMPException;

import java.util.Map;

/**
 * A flow failed: the cause, with the model of the request for the page that shows it.
 */
public class BizLogicException extends EMPException {

	private Map model;

	public BizLogicException(Map model, Exception cause) {
		super(cause);
		this.model = model;
	}

	public Map getModel() {
		return model;
	}
}
