/*
 * Copies portlet request data into a flow context; getViewName keys per-page updaters in the
 * wizard, which calls the shorter form, while the single-flow controller passes the flow and op
 * id.
 */
package com.obmerex.emp.web.portlet.mvc;

import com.obmerex.emp.core.Context;
import com.obmerex.emp.core.EMPException;
import com.obmerex.emp.flow.EMPFlow;

import java.util.Map;

import javax.portlet.PortletRequest;

public interface ModelUpdater {
	public String getViewName();
	public void updateModel(PortletRequest request,Context context,EMPFlow empFlow,String opId,Map dataTypeDefine) throws EMPException;
	public void updateModel(PortletRequest request,Context context,Map dataTypeDefine) throws EMPException;
}
