package com.obmerex.emp.web.servlet.view;

/**
 * The page that shows an exception of the class named by exception (or of a subclass), with the
 * model {EMPConstance.ATTR_EXCEPTION: the exception}.
 */
public class ExceptionView extends JSPView {

	private String exception;

	public String getType() {
		return "exception";
	}

	public String getException() {
		return exception;
	}

	public void setException(String exception) {
		this.exception = exception;
	}
}
