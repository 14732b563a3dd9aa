package com.obmerex.emp.web.servlet;

import com.obmerex.emp.component.factory.EMPFlowComponentFactory;
import com.obmerex.emp.component.factory.ServletContextFactory;
import com.obmerex.emp.core.Context;
import com.obmerex.emp.core.EMPConstance;
import com.obmerex.emp.session.Session;
import com.obmerex.emp.session.SessionManager;
import com.obmerex.emp.web.multipart.MultipartHttpServletRequest;
import com.obmerex.emp.web.servlet.mvc.AbstractController;
import com.obmerex.emp.web.servlet.mvc.EMPController;
import com.obmerex.emp.web.servlet.mvc.EMPRequestController;
import com.obmerex.emp.web.servlet.mvc.InvalidInputException;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * EMP MVC的前端Servlet: "&lt;name&gt;.do" runs the controller of that name. Init parameters: factoryName,
 * iniFile (the EMP settings), rootContextName, servletContextFile (the controllers and the
 * resources, as for ServletContextFactory), sessionManager (the alias of the session manager
 * service in the root context) and sessionContextName (the context every new session starts with).
 * Files are relative to the context parameter EMPConstance.SETTINGS_ROOT, by default the
 * application's folder.
 */
public class EMPRequestServlet extends HttpServlet {

	private EMPFlowComponentFactory factory;

	private SessionManager sessionManager;

	private String rootPath;

	private Map controllers = new HashMap();

	private Map resources;

	public void init() throws ServletException {
		rootPath = getServletContext().getInitParameter(EMPConstance.SETTINGS_ROOT);
		if (rootPath == null || rootPath.startsWith("./")) {
			rootPath = getServletContext().getRealPath("/");
		}
		rootPath = rootPath.replace('\\', '/');
		if (!rootPath.endsWith("/")) {
			rootPath += "/";
		}
		try {
			factory = new EMPFlowComponentFactory();
			factory.setRootContextName(getInitParameter("rootContextName"));
			factory.initializeComponentFactory(getInitParameter("factoryName"), rootPath + getInitParameter("iniFile"));
			Context rootContext = factory.getContextNamed(getInitParameter("rootContextName"));
			sessionManager = (SessionManager) rootContext.getService(getInitParameter("sessionManager"));
			ServletContextFactory ctxFactory = new ServletContextFactory();
			ctxFactory.initializeComponentFactory(getServletName(), rootPath + getInitParameter("servletContextFile"));
			ctxFactory.parseTheContext(this);
		} catch (Exception e) {
			throw new ServletException("Failed to initialize the EMP MVC servlet " + getServletName(), e);
		}
	}

	public void addController(AbstractController controller) {
		if (controller instanceof EMPController) {
			((EMPController) controller).setEMPFlowComponentFactory(factory);
			((EMPController) controller).setRootPath(rootPath);
			((EMPController) controller).setJspRootPath(rootPath);
		}
		controller.setSessionManager(sessionManager);
		controllers.put(controller.getName(), controller);
	}

	/**
	 * Resource id to ResourceDefine, for the tags' and controllers' texts.
	 */
	public void setResources(Map resources) {
		this.resources = resources;
	}

	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, java.io.IOException {
		String path = request.getServletPath();
		String name = path.substring(path.lastIndexOf('/') + 1, path.endsWith(".do") ? path.length() - 3 : path.length());
		AbstractController controller = (AbstractController) controllers.get(name);
		if (controller == null) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND, "No controller " + name);
			return;
		}
		long begin = System.currentTimeMillis();
		ModelAndView mv = null;
		try {
			if (request.getContentType() != null && request.getContentType().startsWith("multipart/form-data")) {
				request = new MultipartHttpServletRequest(request);
			}
			String sessionContextName = getInitParameter("sessionContextName");
			if (sessionContextName != null) {
				Session session = sessionManager.getSession(request, response, true);
				if (session.getAttribute(EMPConstance.ATTR_CONTEXT) == null) {
					session.setAttribute(EMPConstance.ATTR_CONTEXT, factory.getContextNamed(sessionContextName).clone());
				}
			}
			request.setAttribute(EMPConstance.ATTR_SESSION_MGR, sessionManager);
			request.setAttribute(EMPConstance.ATTR_ROOTPATH, rootPath);
			request.setAttribute(EMPConstance.ATTR_RESOURCE, resources);
			request.setAttribute(EMPConstance.ATTR_LOCALE, request.getLocale());
			request.setAttribute(EMPConstance.ATTR_DATA_TYPE, factory.getDataTypeDefine());
			request.setAttribute(EMPConstance.ATTR_ACTIONID, name);
			try {
				mv = controller.doRequest(request, response);
			} catch (Exception e) {
				// invalid input shows the input view again, with the field errors in the model's context
				if (e instanceof InvalidInputException && controller instanceof EMPRequestController
						&& ((EMPRequestController) controller).getView() != null) {
					mv = new ModelAndView(((InvalidInputException) e).getModel(), ((EMPRequestController) controller).getView());
				} else {
					mv = controller.handleException(request, response, e);
					if (mv == null) {
						throw e;
					}
				}
			}
			if (mv != null && mv.getView() != null) {
				mv.getView().render(mv.getModel(), request, response);
			}
		} catch (Exception e) {
			throw new ServletException("Failed to handle " + path, e);
		} finally {
			controller.endRequest(mv, request, System.currentTimeMillis() - begin);
		}
	}
}
