/*
 * Controller variant whose action phase always creates a session and puts a fresh context in it,
 * named by sessionContextName, before running the flow, so session checks are off by default.
 */
package com.obmerex.emp.web.portlet.mvc;

import com.obmerex.emp.core.Context;
import com.obmerex.emp.core.EMPConstance;
import com.obmerex.emp.log.EMPLog;
import com.obmerex.emp.session.Session;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletRequest;
import javax.portlet.PortletResponse;

public class EMPSessionRequestController extends EMPRequestController {
	
	private String sessionContextName;
	
	public EMPSessionRequestController(){
		// No existing session is required, because initSession below creates one.
		super.setCheckSession(false);		
	}
	
	/**
	 * @return 返回 sessionContextName。
	 */
	public String getSessionContextName() {
		return sessionContextName;
	} 
	
	/**
	 * @param sessionContextName 要设置的 sessionContextName。
	 */
	public void setSessionContextName(String sessionContextName) {
		this.sessionContextName = sessionContextName;
	}

	@Override
	public void doActionRequest(ActionRequest request,ActionResponse response) throws Exception{
		if(flowDef != null){
			executeTheFlow(request, response);
		}
	}
	
	@Override
	protected Session initSession(PortletRequest request,PortletResponse response) {
		Session session = null;
		try {
			// Passing true creates the session if needed, and the session context is replaced on
			// every action; on failure null is returned and the flow runs without a session
			// context.
			session = this.sessionManager.getSession(request, response, true);
			Context sessionContext = this.empFactory.getContext(null,this.sessionContextName);
			session.setAttribute(EMPConstance.ATTR_CONTEXT, sessionContext);
		} catch (Exception e) {
			EMPLog.log(EMPConstance.EMP_MVC,EMPLog.ERROR,0,"Failed to initialize session for request ",e);
			session = null;
		}
		return session;
	}
	
	@Override
	public String toString(){
		return "EMPSessionRequestController for [" + getName() + "]";
	}
}
