package com.obmerex.emp.format.xml.dom;

import com.obmerex.emp.core.Context;
import com.obmerex.emp.core.EMPException;
import com.obmerex.emp.data.DataElement;
import com.obmerex.emp.data.DataField;
import com.obmerex.emp.data.KeyedCollection;
import com.obmerex.emp.format.EMPFormatException;

import org.w3c.dom.Node;

/**
 * The DOM form of XMLFullTagFormat: packs as it does; unpacks the element's text, or its value
 * attribute when the element is empty, into the data named as XMLTagFormat names it.
 */
public class XMLFullTagFormat extends com.obmerex.emp.format.xml.XMLFullTagFormat implements XMLTag {

	public void unformat(Object src, DataElement dataElement) throws EMPException {
		Node aNode = (Node) src;
		if (aNode == null) {
			if (isRequired()) {
				throw new EMPFormatException("XMLFullTagFormat unformat failed! Required tag <" + getTagName() + "> not found! ");
			}
			return;
		}
		String value = XMLUtil.getNodeText(aNode);
		if ("".equals(value)) {
			value = XMLUtil.getNodeAttr(aNode, "value");
		}
		if (dataElement instanceof DataField) {
			((DataField) dataElement).setValue(value);
		} else if (dataElement instanceof KeyedCollection) {
			((KeyedCollection) dataElement).setDataValue(getDataName(aNode), value);
		}
	}

	public void unformat(Object src, Context context) throws EMPException {
		if (src == null) {
			unformat(src, (DataElement) null);
			return;
		}
		unformat(src, context.getDataElement(getDataName(src), DataField.class));
	}

	/**
	 * Type 1: the tag name; type 2: the attribute named dataNameAttr ("name" when unset);
	 * otherwise the dataName, else the tag name.
	 */
	public String getDataName(Object src) throws EMPFormatException {
		String dataName;
		if (getDataNameType() == 1) {
			dataName = getTagName();
		} else if (getDataNameType() == 2) {
			dataName = XMLUtil.getNodeAttr((Node) src, getDataNameAttr() == null ? "name" : getDataNameAttr());
		} else {
			dataName = getDataName();
			if (dataName == null || "".equals(dataName)) {
				dataName = getTagName();
			}
		}
		if (dataName == null) {
			throw new EMPFormatException("XMLFullTagFormat unformat failed! No data name for formatElement [" + this + "]!");
		}
		return dataName;
	}
}
