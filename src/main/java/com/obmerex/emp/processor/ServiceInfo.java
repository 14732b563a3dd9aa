package com.obmerex.emp.processor;

/**
 * A service that EMPBusinessLogicCaller hands to the business logic it calls: serviceId is its
 * name in the caller's context, destServiceId the name it gets in the logic's context.
 */
public class ServiceInfo {

	private String serviceId;

	private String destServiceId;

	public String getServiceId() {
		return serviceId;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	/**
	 * The serviceId when not set.
	 */
	public String getDestServiceId() {
		return destServiceId != null ? destServiceId : serviceId;
	}

	public void setDestServiceId(String destServiceId) {
		this.destServiceId = destServiceId;
	}

	public String toString() {
		return "\t\t<serviceInfo serviceId=\"" + serviceId + "\" destServiceId=\"" + getDestServiceId() + "\"/>\n";
	}
}
