package com.obmerex.emp.web.servlet.mvc;

import com.obmerex.emp.component.factory.EMPFlowComponentFactory;

/**
 * A controller that runs EMP flows: the front servlet hands it the component factory and the paths.
 */
public interface EMPController {

	public void setEMPFlowComponentFactory(EMPFlowComponentFactory factory);

	/**
	 * The folder of the application's settings.
	 */
	public void setRootPath(String rootPath);

	public void setJspRootPath(String jspRootPath);
}
