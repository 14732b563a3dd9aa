package com.obmerex.emp.format;

import com.obmerex.emp.core.Context;
import com.obmerex.emp.data.DataElement;
import com.obmerex.emp.data.KeyedCollection;

import java.util.ArrayList;
import java.util.List;

/**
 * 键值格式: a list of formats applied in order to the same data. With a dataName, the children work
 * on that member of the data (a KeyedCollection in the Context or in the given KeyedCollection).
 * Unformatting a plain string hands each child the rest of the message and adds up what they used.
 */
public abstract class KeyedFormat extends FormatElement {

	protected List fmtElements = new ArrayList();

	public void addFormatElement(FormatElement element) {
		fmtElements.add(element);
	}

	public void format(StringBuffer buf, Context context) throws EMPFormatException {
		if (getDataName() != null) {
			try {
				format(buf, context.getDataElement(getDataName()));
			} catch (EMPFormatException e) {
				throw e;
			} catch (Exception e) {
				throw new EMPFormatException("Data [" + getDataName() + "] not found: " + e.getMessage());
			}
			return;
		}
		for (int i = 0; i < fmtElements.size(); i++) {
			((FormatElement) fmtElements.get(i)).format(buf, context);
		}
	}

	public void format(StringBuffer buf, DataElement dataElement) throws EMPFormatException {
		DataElement data = member(dataElement);
		for (int i = 0; i < fmtElements.size(); i++) {
			((FormatElement) fmtElements.get(i)).format(buf, data);
		}
	}

	public int unformat(String src, int offset, Context context) throws Exception {
		if (getDataName() != null) {
			return unformat(src, offset, context.getDataElement(getDataName()));
		}
		int pos = offset;
		for (int i = 0; i < fmtElements.size(); i++) {
			pos += ((FormatElement) fmtElements.get(i)).unformat(src, pos, context);
		}
		return pos - offset;
	}

	public int unformat(String src, int offset, DataElement dataElement) throws Exception {
		DataElement data = member(dataElement);
		int pos = offset;
		for (int i = 0; i < fmtElements.size(); i++) {
			pos += ((FormatElement) fmtElements.get(i)).unformat(src, pos, data);
		}
		return pos - offset;
	}

	/**
	 * The member named by dataName of a KeyedCollection, else the element itself.
	 */
	private DataElement member(DataElement dataElement) throws EMPFormatException {
		if (getDataName() == null || !(dataElement instanceof KeyedCollection)) {
			return dataElement;
		}
		try {
			return ((KeyedCollection) dataElement).getDataElement(getDataName());
		} catch (Exception e) {
			throw new EMPFormatException("Data [" + getDataName() + "] not found: " + e.getMessage());
		}
	}
}
