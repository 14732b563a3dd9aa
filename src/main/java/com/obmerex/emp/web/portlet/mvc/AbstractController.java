package com.obmerex.emp.web.portlet.mvc;

import com.obmerex.emp.session.SessionManager;
import com.obmerex.emp.web.portlet.ModelAndView;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

/**
 * Base of the portlet controllers: the dispatcher portlet calls doActionRequest in the action
 * phase and renders what doRenderRequest returns in the render phase.
 */
public abstract class AbstractController {

	protected String name;

	protected SessionManager sessionManager;

	public abstract void doActionRequest(ActionRequest request, ActionResponse response) throws Exception;

	public abstract ModelAndView doRenderRequest(RenderRequest request, RenderResponse response) throws Exception;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public SessionManager getSessionManager() {
		return sessionManager;
	}

	public void setSessionManager(SessionManager sessionManager) {
		this.sessionManager = sessionManager;
	}
}
