package com.obmerex.emp.web.servlet.view;

/**
 * The page that shows an exception of the class named by exception (or of a subclass), with the
 * model {EMPConstance.ATTR_EXCEPTION: the exception}.
 */
public class ExceptionView implements View {

	private String exception;

	private String url;

	public String getType() {
		return "exception";
	}

	public String getException() {
		return exception;
	}

	public void setException(String exception) {
		this.exception = exception;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
