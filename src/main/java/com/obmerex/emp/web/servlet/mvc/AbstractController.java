package com.obmerex.emp.web.servlet.mvc;

import com.obmerex.emp.accesscontrol.AccessInfo;
import com.obmerex.emp.session.SessionManager;
import com.obmerex.emp.web.jsptags.EMPJSPBean;
import com.obmerex.emp.web.servlet.ModelAndView;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 控制器基类: the front servlet hands each request of the controller's name to doRequest, renders
 * the view it returns (or the one handleException gives for its exception), then calls endRequest.
 */
public abstract class AbstractController {

	private String name;

	protected SessionManager sessionManager;

	// 是否开启访问监控: counts the requests and their time in accessInfo
	protected boolean openMonitor = false;

	protected AccessInfo accessInfo = new AccessInfo();

	public abstract ModelAndView doRequest(HttpServletRequest request, HttpServletResponse response) throws Exception;

	/**
	 * The view for a failed request; null when there is none.
	 */
	public ModelAndView handleException(HttpServletRequest request, HttpServletResponse response, Exception e) {
		return null;
	}

	/**
	 * Called after the view is rendered (or the request failed), with the time the request took.
	 */
	public void endRequest(ModelAndView mv, HttpServletRequest request, long timeUsed) {
		if (openMonitor) {
			accessInfo.endAccess(timeUsed);
		}
	}

	/**
	 * The text of the resource id in the request's language, as the EMP tags show it.
	 */
	public String getResourceValue(HttpServletRequest request, String resId) {
		return new EMPJSPBean(request, null).getResourceValue(resId);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
		accessInfo.setName(name);
	}

	public SessionManager getSessionManager() {
		return sessionManager;
	}

	public void setSessionManager(SessionManager sessionManager) {
		this.sessionManager = sessionManager;
	}

	public boolean isOpenMonitor() {
		return openMonitor;
	}

	public void setOpenMonitor(boolean openMonitor) {
		this.openMonitor = openMonitor;
	}

	public AccessInfo getAccessInfo() {
		return accessInfo;
	}
}
