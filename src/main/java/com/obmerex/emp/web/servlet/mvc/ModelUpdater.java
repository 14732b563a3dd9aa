package com.obmerex.emp.web.servlet.mvc;

import com.obmerex.emp.core.Context;
import com.obmerex.emp.core.EMPException;
import com.obmerex.emp.flow.EMPFlow;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Copies the data of a request into the context a flow runs in.
 */
public interface ModelUpdater {

	/**
	 * dataTypeDefine: the data types by name; dynamicDataModel: fields the context lacks are added.
	 */
	public void updateModel(HttpServletRequest request, Context context, EMPFlow flow, String opId, Map dataTypeDefine,
			boolean dynamicDataModel) throws EMPException;
}
