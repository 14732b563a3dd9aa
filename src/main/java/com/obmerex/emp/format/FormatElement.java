package com.obmerex.emp.format;

import com.obmerex.emp.core.Context;
import com.obmerex.emp.data.DataElement;

import java.util.ArrayList;
import java.util.List;

/**
 * 格式元素: packs the data of a Context (or of one data element) into a message, and unpacks a
 * message into it. format and unFormat are the top-level calls; the append and offset forms are
 * what a parent format calls on its children, each returning how much of the message it used.
 * Decorators are formats that wrap this one's output. A format is built by the format parser,
 * which calls initialize once the attributes and children are set.
 */
public abstract class FormatElement {

	private String dataName;

	private List decorators = new ArrayList();

	public Object format(Context context) throws EMPFormatException {
		StringBuffer buf = new StringBuffer();
		format(buf, context);
		return buf.toString();
	}

	public Object format(DataElement dataElement) throws EMPFormatException {
		StringBuffer buf = new StringBuffer();
		format(buf, dataElement);
		return buf.toString();
	}

	public void format(StringBuffer buf, Context context) throws EMPFormatException {
		throw new EMPFormatException("format to Context not supported by " + getClass().getName());
	}

	public void format(StringBuffer buf, DataElement dataElement) throws EMPFormatException {
		throw new EMPFormatException("format to DataElement not supported by " + getClass().getName());
	}

	/**
	 * Unpacks a String or a byte[] message into the context.
	 */
	public void unFormat(Object src, Context context) throws Exception {
		if (src instanceof byte[]) {
			unformat((byte[]) src, 0, context);
		} else {
			unformat((String) src, 0, context);
		}
	}

	public int unformat(String src, int offset, Context context) throws Exception {
		throw new EMPFormatException("unformat to Context not supported by " + getClass().getName());
	}

	public int unformat(String src, int offset, DataElement dataElement) throws Exception {
		throw new EMPFormatException("unformat to DataElement not supported by " + getClass().getName());
	}

	public int unformat(byte[] src, int offset, Context context) throws Exception {
		throw new EMPFormatException("unformat of bytes not supported by " + getClass().getName());
	}

	/**
	 * The length this element takes in src at offset.
	 */
	public int extract(Object src, int offset) throws EMPFormatException {
		return 0;
	}

	/**
	 * Where this element starts in src from offset, -1 when it is not there.
	 */
	public int locate(Object src, int offset) throws EMPFormatException {
		return -1;
	}

	/**
	 * src without the wrapping of this element.
	 */
	public Object removeDecoration(Object src) throws EMPFormatException {
		return src;
	}

	public boolean isNeedDecorator() {
		return false;
	}

	public List getDecorators() {
		return decorators;
	}

	public void addDecorator(FormatElement decorator) {
		decorators.add(decorator);
	}

	public String getDataName() {
		return dataName;
	}

	public void setDataName(String dataName) {
		this.dataName = dataName;
	}

	/**
	 * The data name for the message src; the configured one here.
	 */
	public String getDataName(Object src) throws EMPFormatException {
		return getDataName();
	}

	public void initialize() {
	}

	public String toString() {
		return toString(0);
	}

	public abstract String toString(int tabCount);
}
