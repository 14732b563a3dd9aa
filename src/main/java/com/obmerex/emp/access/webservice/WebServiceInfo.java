package com.obmerex.emp.access.webservice;

/**
 * One web service of an EMPWebServiceServlet, from its servlet context XML: the business logic
 * that it runs, and whether it starts a session (its session context then becomes the session's),
 * ends one, or runs in one (which it can require).
 */
public class WebServiceInfo {

	public static final int NORMAL_SERVICE = 0;
	public static final int SESSION_SERVICE = 1;
	public static final int END_SESSION_SERVICE = 2;

	private String serviceName;
	private String empFlowId;
	private String description;
	private int serviceType = NORMAL_SERVICE;
	private String sessionContextName;
	private boolean checkSession;
	private boolean enabled = true;

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getEMPFlowId() {
		return empFlowId;
	}

	public void setEMPFlowId(String empFlowId) {
		this.empFlowId = empFlowId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getServiceType() {
		return serviceType;
	}

	public void setServiceType(int serviceType) {
		this.serviceType = serviceType;
	}

	public String getSessionContextName() {
		return sessionContextName;
	}

	public void setSessionContextName(String sessionContextName) {
		this.sessionContextName = sessionContextName;
	}

	public boolean isCheckSession() {
		return checkSession;
	}

	public void setCheckSession(boolean checkSession) {
		this.checkSession = checkSession;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
