/*
 * Portlet front controller for EMP. init builds the flow component factory, fetches the session
 * manager and parses the portlet context file, and addController fills the shared controller map.
 * Each request is routed by its "action" parameter to a named controller. The action phase only
 * runs the controller and carries the action name forward. The render phase sets shared request
 * attributes, asks the controller for a ModelAndView, renders its view and lets an
 * EMPRequestController finish the request. The map, factory, session manager and root path are set
 * once and shared by all requests.
 */
package com.obmerex.emp.web.portlet;

import com.obmerex.emp.component.factory.EMPFlowComponentFactory;
import com.obmerex.emp.component.factory.ServletContextFactory;
import com.obmerex.emp.core.Context;
import com.obmerex.emp.core.EMPConstance;
import com.obmerex.emp.session.SessionManager;
import com.obmerex.emp.web.portlet.mvc.AbstractController;
import com.obmerex.emp.web.portlet.mvc.EMPRequestController;
import com.obmerex.emp.web.portlet.view.View;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.GenericPortlet;
import javax.portlet.PortletException;
import javax.portlet.PortletRequest;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

/**
 * The portlet that the portlet container calls. It builds the EMP component factory factoryName
 * from iniFile, takes the session manager service of the root context
 * (init parameters rootContextName and sessionManager, its alias) and the controllers of its
 * portletContextFile (files relative to the portlet application's root), then hands each action
 * and render request to the controller that the parameter "action" names ("login.do" names the
 * controller login; without it, the init parameter defaultAction) and renders its view.
 */
public class EMPPortletDispatcher extends GenericPortlet {

	/**
	 * Maps controller name to controller. A later addController with the same name replaces the
	 * earlier entry.
	 */
	private Map controllers = new HashMap();

	private SessionManager sessionManager;

	private EMPFlowComponentFactory factory;

	private String rootPath;

	public void init() throws PortletException {
		// Backslashes become slashes and a trailing slash is added, so "C:\app" gives "C:/app/"
		// and file names from init parameters can be appended directly.
		rootPath = getPortletContext().getRealPath("/").replace('\\', '/');
		if (!rootPath.endsWith("/")) {
			rootPath += "/";
		}
		try {
			factory = new EMPFlowComponentFactory();
			// The same rootContextName is given to the factory before it is initialised, and is
			// then used to fetch the root context that holds the session manager service.
			factory.setRootContextName(getInitParameter("rootContextName"));
			factory.initializeComponentFactory(getInitParameter("factoryName"), rootPath + getInitParameter("iniFile"));
			Context rootContext = factory.getContextNamed(getInitParameter("rootContextName"));
			sessionManager = (SessionManager) rootContext.getService(getInitParameter("sessionManager"));
			ServletContextFactory ctxFactory = new ServletContextFactory();
			// The factory and session manager are assigned before this file is parsed, so any
			// controller passed to addController from here on receives them rather than null.
			ctxFactory.initializeComponentFactory(getPortletName(), rootPath + getInitParameter("portletContextFile"));
			ctxFactory.parseTheContext(this);
		} catch (Exception e) {
			// Any failure during setup is wrapped, so the container sees one PortletException
			// naming this portlet.
			throw new PortletException("Failed to initialize the EMP portlet " + getPortletName(), e);
		}
	}

	public void processAction(ActionRequest request, ActionResponse response) throws PortletException, IOException {
		String action = request.getParameter("action");
		try {
			getController(request).doActionRequest(request, response);
		} catch (Exception e) {
			throw new PortletException(e);
		}
		// The action name becomes a render parameter so the following render request reaches the
		// same controller. Without it, getController would fall back to defaultAction.
		if (action != null) {
			response.setRenderParameter("action", action);
		}
	}

	protected void doView(RenderRequest request, RenderResponse response) throws PortletException, IOException {
		AbstractController controller = getController(request);
		// These are set before the controller runs so both the controller and the JSP it includes
		// can read them from the request.
		request.setAttribute(EMPConstance.ATTR_SESSION_MGR, sessionManager);
		request.setAttribute(EMPConstance.ATTR_PORTLET_RESPONSE, response);
		request.setAttribute(EMPConstance.ATTR_ROOTPATH, rootPath);
		request.setAttribute(EMPConstance.ATTR_DATA_TYPE, factory.getDataTypeDefine());
		try {
			ModelAndView mv = controller.doRenderRequest(request, response);
			// A null ModelAndView, or one with no view, renders nothing, but endRequest below
			// still runs.
			if (mv != null && mv.getView() != null) {
				response.setContentType("text/html");
				// Only an EMPRequestController supplies a JSP root. Other controllers pass null,
				// and the view then resolves its url from the application root.
				String jspRoot = controller instanceof EMPRequestController ? ((EMPRequestController) controller).getJspRootPath() : null;
				((View) mv.getView()).render(mv.getModel(), jspRoot, getPortletContext(), request, response);
			}
			// endRequest runs only when rendering did not throw, because an exception leaves the
			// try block first.
			if (controller instanceof EMPRequestController) {
				((EMPRequestController) controller).endRequest(mv, request);
			}
		} catch (Exception e) {
			throw new PortletException(e);
		}
	}

	private AbstractController getController(PortletRequest request) throws PortletException {
		String action = request.getParameter("action");
		// Both "login" and "login.do" select the controller named login, and only one trailing
		// ".do" is stripped. An absent parameter uses defaultAction, and an unknown name fails the
		// request instead of falling back.
		if (action == null) {
			action = getInitParameter("defaultAction");
		} else if (action.endsWith(".do")) {
			action = action.substring(0, action.length() - 3);
		}
		AbstractController controller = (AbstractController) controllers.get(action);
		if (controller == null) {
			throw new PortletException("No EMP controller named [" + action + "] in portlet " + getPortletName());
		}
		return controller;
	}

	public void addController(AbstractController controller) {
		// Only EMPRequestController instances get the factory and root path, while every
		// controller gets the session manager.
		if (controller instanceof EMPRequestController) {
			((EMPRequestController) controller).setEMPFlowComponentFactory(factory);
			((EMPRequestController) controller).setRootPath(rootPath);
		}
		controller.setSessionManager(sessionManager);
		controllers.put(controller.getName(), controller);
	}

}
