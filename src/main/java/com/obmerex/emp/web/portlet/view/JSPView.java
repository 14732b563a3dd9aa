/*
 * Renders a model by copying its entries into request attributes and including the JSP found at
 * the controller's root plus url.
 */
package com.obmerex.emp.web.portlet.view;

import com.obmerex.emp.core.EMPException;

import java.util.Iterator;
import java.util.Map;

import javax.portlet.PortletContext;
import javax.portlet.PortletRequestDispatcher;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

/**
 * A JSP page, included in the portlet's markup; url is relative to the controller's JSP root
 * (the portlet application's root when none is set).
 */
public class JSPView implements View {

	private String name;

	private String url;

	public JSPView() {
	}

	public void render(Map model, String rootPath, PortletContext portletContext, RenderRequest request, RenderResponse response) throws Exception {
		if (model != null) {
			// Entries overwrite request attributes of the same name. Keys must be Strings, or the
			// cast fails.
			for (Iterator it = model.entrySet().iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();
				request.setAttribute((String) entry.getKey(), entry.getValue());
			}
		}
		// A root of "/jsp/" with url "a.jsp" gives "/jsp/a.jsp". With no root, "a.jsp" becomes
		// "/a.jsp" below. No slash is inserted between root and url, so the root must end with
		// one.
		String path = (rootPath == null ? "" : rootPath) + url;
		if (!path.startsWith("/")) {
			path = "/" + path;
		}
		PortletRequestDispatcher dispatcher = portletContext.getRequestDispatcher(path);
		if (dispatcher == null) {
			throw new EMPException("JSP page [" + path + "] not found!");
		}
		dispatcher.include(request, response);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
