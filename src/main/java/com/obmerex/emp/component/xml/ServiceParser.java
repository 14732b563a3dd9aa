package com.obmerex.emp.component.xml;

/**
 * Builds a service as any bean: its name comes from its id (EMPService.setId), and initialize()
 * starts it once it is configured.
 */
public class ServiceParser extends GeneralComponentParser {

	public ServiceParser() {
		super();
	}
}
