package com.obmerex.emp.web.servlet.mvc;

import com.obmerex.emp.core.EMPException;

import java.util.Map;

/**
 * The request's input was refused; the messages are in the context's ERROR_MSG_KCOLL, and the
 * model lets the input view be shown again with them.
 */
public class InvalidInputException extends EMPException {

	private Map model;

	public InvalidInputException() {
		super("Invalid input!");
	}

	public InvalidInputException(String msg) {
		super(msg);
	}

	public Map getModel() {
		return model;
	}

	public void setModel(Map model) {
		this.model = model;
	}
}
