package com.obmerex.emp.web.servlet.view;

import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A JSP page: each model entry becomes a request attribute (where the EMP tags read them), then
 * the request is forwarded to the url, which without a leading '/' is relative to the request's path.
 */
public class JSPView implements View {

	private String type = "output";

	private String url;

	public JSPView() {
	}

	public void render(Map model, HttpServletRequest request, HttpServletResponse response) throws Exception {
		if (model != null) {
			for (Iterator it = model.entrySet().iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();
				request.setAttribute((String) entry.getKey(), entry.getValue());
			}
		}
		request.getRequestDispatcher(url).forward(request, response);
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
