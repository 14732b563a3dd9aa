package com.obmerex.emp.component.xml;

/**
 * One item of a List bean in the XML: its value is the "value" attribute, or a child bean with
 * the tag "value".
 */
public class ListEntry {

	private Object value;

	public Object getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
