package com.obmerex.emp.web.servlet.mvc;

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
import com.obmerex.emp.web.multipart.MultipartHttpServletRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * The default model updater: each request parameter (or, with a view keyedCollection, each field
 * it lists) goes into the context field of its name (a dotted name for a field in a kColl),
 * converted by the field's data type; an uploaded file goes in as the path it was saved to. Bad or missing required
 * values are kept in the context's ERROR_MSG_KCOLL and end in InvalidInputException.
 */
public class EMPModelUpdater implements ModelUpdater {

	// 视图模型: the fields to take from the request; null takes every parameter
	private KeyedCollection keyedCollection;

	public EMPModelUpdater() {
	}

	public void updateModel(HttpServletRequest request, Context context, EMPFlow flow, String opId, Map dataTypeDefine,
			boolean dynamicDataModel) throws EMPException {
		Map files = null;
		if (request instanceof MultipartHttpServletRequest) {
			files = ((MultipartHttpServletRequest) request).getFiles();
		}
		Iterator names = keyedCollection != null ? new ArrayList(keyedCollection.keySet()).iterator()
				: Collections.list(request.getParameterNames()).iterator();
		boolean invalid = false;
		while (names.hasNext()) {
			String name = (String) names.next();
			Object value = files != null && files.get(name) != null ? files.get(name).toString() : request.getParameter(name);
			if (!context.containsKey(name)) {
				if (dynamicDataModel && value != null) {
					context.addDataField(name, value);
				}
				continue;
			}
			DataElement element = context.getDataElement(name);
			if (!(element instanceof DataField)) {
				continue;
			}
			DataField field = (DataField) element;
			if (value == null || "".equals(value)) {
				if (field.isRequired()) {
					addErrorMessage(context, name, "Required field");
					invalid = true;
					continue;
				} else if (value == null) {
					continue;
				}
			}
			DataType dataType = field.getDataType() == null || dataTypeDefine == null ? null : (DataType) dataTypeDefine.get(field.getDataType());
			if (dataType != null && value instanceof String) {
				try {
					value = dataType.convertFromString((String) value, null);
				} catch (InvalidDataException e) {
					addErrorMessage(context, name, e.getMessage());
					invalid = true;
					EMPLog.log(EMPConstance.EMP_MVC, EMPLog.DEBUG, 0, "Invalid value of " + name + " = " + value, e);
					continue;
				}
			}
			field.setValue(value);
		}
		if (invalid) {
			throw new InvalidInputException();
		}
	}

	/**
	 * Keeps msg as the error of the field dataName in the context's ERROR_MSG_KCOLL.
	 */
	protected void addErrorMessage(Context context, String dataName, String msg) {
		try {
			if (!context.containsKey(EMPConstance.ERROR_MSG_KCOLL)) {
				context.addDataElement(new KeyedCollection(EMPConstance.ERROR_MSG_KCOLL));
			}
			((KeyedCollection) context.getDataElement(EMPConstance.ERROR_MSG_KCOLL)).addDataField(dataName, msg);
		} catch (Exception e) {
			EMPLog.log(EMPConstance.EMP_MVC, EMPLog.ERROR, 0, "Failed to keep the error of " + dataName, e);
		}
	}

	public KeyedCollection getKeyedCollection() {
		return keyedCollection;
	}

	public void setKeyedCollection(KeyedCollection keyedCollection) {
		this.keyedCollection = keyedCollection;
	}
}
