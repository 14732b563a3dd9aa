/*
 * Portlet-side copy of request parameters into an EMP context. The five-argument form ignores the
 * flow and operation id and delegates to the three-argument form. That form keeps going past
 * conversion failures so every bad field gets a message before anything is thrown. The exception
 * finally thrown is the last one caught.
 */
package com.obmerex.emp.web.portlet.mvc;

import com.obmerex.emp.core.Context;
import com.obmerex.emp.core.EMPConstance;
import com.obmerex.emp.core.EMPException;
import com.obmerex.emp.data.DataElement;
import com.obmerex.emp.data.DataField;
import com.obmerex.emp.data.KeyedCollection;
import com.obmerex.emp.datatype.DataType;
import com.obmerex.emp.datatype.InvalidDataException;
import com.obmerex.emp.flow.EMPFlow;
import com.obmerex.emp.log.EMPLog;

import java.util.Enumeration;
import java.util.Map;

import javax.portlet.PortletRequest;

/**
 * Copies the portlet request's parameters into the data fields of the same name in the context,
 * converted by the field's data type. Parameters with no such field are left out; values that
 * do not convert are noted in the ERROR_MSG_KCOLL collection and end in InvalidDataException.
 */
public class EMPModelUpdater implements ModelUpdater {

	/**
	 * Held for configuration only; updateModel never reads it.
	 */
	private String viewName;

	public void updateModel(PortletRequest request, Context context, EMPFlow empFlow, String opId, Map dataTypeDefine) throws EMPException {
		updateModel(request, context, dataTypeDefine);
	}

	public void updateModel(PortletRequest request, Context context, Map dataTypeDefine) throws EMPException {
		InvalidDataException invalid = null;
		for (Enumeration names = request.getParameterNames(); names.hasMoreElements();) {
			String name = (String) names.nextElement();
			DataElement element;
			try {
				element = context.getDataElement(name);
			} catch (EMPException e) {
				continue;
			}
			if (!(element instanceof DataField)) {
				continue;
			}
			// Only the first value of a multi-valued parameter is used.
			Object value = request.getParameter(name);
			String dataType = ((DataField) element).getDataType();
			// Conversion runs only when the field names a type and that type is registered.
			// Otherwise the raw string is stored.
			if (dataType != null && dataTypeDefine != null && dataTypeDefine.get(dataType) != null) {
				try {
					value = ((DataType) dataTypeDefine.get(dataType)).convertFromString((String) value, null);
				} catch (InvalidDataException e) {
					// Only the last failure is kept for the throw, but every failing field gets
					// its own message and the remaining parameters are still copied.
					invalid = e;
					addErrorMessage(context, name, e.getMessage());
					continue;
				}
			}
			context.setDataValue(name, value);
			EMPLog.log(EMPConstance.EMP_PORTAL_MVC, EMPLog.DEBUG, 0, "Posted DataField " + name + " = " + value);
		}
		if (invalid != null) {
			throw invalid;
		}
	}

	private void addErrorMessage(Context context, String dataName, String msg) throws EMPException {
		// The error collection is created on first use, so a context with no errors never gains
		// it.
		if (!context.containsKey(EMPConstance.ERROR_MSG_KCOLL)) {
			context.addDataElement(new KeyedCollection(EMPConstance.ERROR_MSG_KCOLL));
		}
		((KeyedCollection) context.getDataElement(EMPConstance.ERROR_MSG_KCOLL)).put(dataName, msg);
	}

	public String getViewName() {
		return viewName;
	}

	public void setViewName(String viewName) {
		this.viewName = viewName;
	}
}
