package com.obmerex.emp.web.servlet.view;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 视图: what a controller shows at the end of a request.
 */
public interface View {

	/**
	 * "input" for the input view, any other value for an output view.
	 */
	public String getType();

	/**
	 * Shows the model (which may be null) as the response to the request.
	 */
	public void render(Map model, HttpServletRequest request, HttpServletResponse response) throws Exception;
}
