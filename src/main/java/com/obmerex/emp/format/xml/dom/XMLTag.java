package com.obmerex.emp.format.xml.dom;

import com.obmerex.emp.core.Context;
import com.obmerex.emp.core.EMPException;
import com.obmerex.emp.data.DataElement;

/**
 * A format that XMLWrapFormat unpacks from a DOM: the element named getTagName() among the
 * children is handed to unformat (a String message at the top level).
 */
public interface XMLTag {

	String getTagName();

	void unformat(Object src, Context context) throws EMPException;

	void unformat(Object src, DataElement dataElement) throws EMPException;
}
