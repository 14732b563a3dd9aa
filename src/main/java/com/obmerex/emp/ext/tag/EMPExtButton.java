/*
 * Writes an HTML button in two halves: the start tag opens it with the subclass's click script,
 * the tag body is written inside it, and the end tag adds the label text and closes it.
 */
package com.obmerex.emp.ext.tag;

import javax.servlet.jsp.JspException;

/**
 * A button whose click runs the script of getButtonClickFunc(); its label is a resource key.
 */
public abstract class EMPExtButton extends EMPExtTagSupport {

	private static final long serialVersionUID = 1L;

	private String label;

	public int doStartTag() throws JspException {
		StringBuffer sb = new StringBuffer();
		sb.append("<button type='button' class='emp_button'").append(str("id", id));
		sb.append(str("onclick", getButtonClickFunc())).append(">");
		outputContent(sb.toString());
		return EVAL_BODY_INCLUDE;
	}

	public int doEndTag() throws JspException {
		// Without a label the button shows only what its body wrote.
		outputContent((label == null ? "" : getResourceValue(label)) + "</button>");
		return EVAL_PAGE;
	}

	protected abstract String getButtonClickFunc();

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
