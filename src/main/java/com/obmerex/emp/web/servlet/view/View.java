package com.obmerex.emp.web.servlet.view;

/**
 * 视图: what a controller shows at the end of a request.
 */
public interface View {

	/**
	 * "input" for the input view, any other value for an output view.
	 */
	public String getType();
}
