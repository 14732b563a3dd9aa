package com.obmerex.emp.format;

/**
 * 格式域: the format of a single field. A required field that is missing from the message makes
 * unformatting fail.
 */
public abstract class FormatField extends FormatElement {

	private boolean required;

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}
}
