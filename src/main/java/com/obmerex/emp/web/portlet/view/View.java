package com.obmerex.emp.web.portlet.view;

import java.util.Map;

import javax.portlet.PortletContext;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

/**
 * 视图: what a portlet controller shows in the render phase.
 */
public interface View {

	public String getName();

	/**
	 * Shows the model, whose entries the page reads as request attributes; rootPath is the
	 * controller's JSP root, or null.
	 */
	public void render(Map model, String rootPath, PortletContext portletContext, RenderRequest request, RenderResponse response) throws Exception;
}
