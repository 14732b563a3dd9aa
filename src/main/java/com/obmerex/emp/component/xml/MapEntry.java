package com.obmerex.emp.component.xml;

/**
 * One entry of a Map bean in the XML: the "key" attribute, and the "value" attribute or a child
 * bean with the tag "value".
 */
public class MapEntry {

	private Object key;

	private Object value;

	public Object getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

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
