package com.obmerex.emp.service;

/**
 * Base of the services that the service XML declares and contexts hold by alias. A service is
 * shared by every clone of a context: initialize starts it once it is configured, terminate
 * stops it when the component factory closes.
 */
public class EMPService {

	private String name;

	public EMPService() {
		super();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The service id of the XML.
	 */
	public void setId(String id) {
		setName(id);
	}

	public void initialize() throws Exception {
	}

	public void terminate() {
	}
}
