package com.obmerex.emp.format;

import com.obmerex.emp.core.Context;
import com.obmerex.emp.data.DataElement;
import com.obmerex.emp.data.KeyedCollection;

import java.util.ArrayList;
import java.util.List;

/**
 * 键值格式: a list of formats applied in order to the same data. With a dataName, the children work
 * on that member of the data (of the Context, or of the given KeyedCollection).
 */
public abstract class KeyedFormat extends FormatElement {

	protected List fmtElements = new ArrayList();

	public void addFormatElement(FormatElement element) {
		fmtElements.add(element);
	}

	public void format(StringBuffer buf, Context context) throws EMPFormatException {
		if (getDataName() == null) {
			for (int i = 0; i < fmtElements.size(); i++) {
				((FormatElement) fmtElements.get(i)).format(buf, context);
			}
			return;
		}
		try {
			formatChildren(buf, context.getDataElement(getDataName()));
		} catch (EMPFormatException e) {
			throw e;
		} catch (Exception e) {
			throw new EMPFormatException("Data [" + getDataName() + "] not found: " + e.getMessage());
		}
	}

	public void format(StringBuffer buf, DataElement dataElement) throws EMPFormatException {
		if (getDataName() != null && dataElement instanceof KeyedCollection) {
			try {
				dataElement = ((KeyedCollection) dataElement).getDataElement(getDataName());
			} catch (Exception e) {
				throw new EMPFormatException("Data [" + getDataName() + "] not found: " + e.getMessage());
			}
		}
		formatChildren(buf, dataElement);
	}

	private void formatChildren(StringBuffer buf, DataElement dataElement) throws EMPFormatException {
		for (int i = 0; i < fmtElements.size(); i++) {
			((FormatElement) fmtElements.get(i)).format(buf, dataElement);
		}
	}
}
