/*
 * Renders a single-line date input whose value attribute holds the field's current value, escaped,
 * followed by the required marker when the field is required.
 */
package com.obmerex.emp.ext.tag.field;

import com.obmerex.emp.data.KeyedCollection;

/**
 * 日期输入域
 */

public class EMPExtDate extends EMPExtFieldBase {

	private static final long serialVersionUID = 1L;

	@Override
	protected String getType() {
		return "Date";
	}

	@Override
	protected boolean isDftFlatInTable() {
		return true;
	}

	/*
	 * 生成日期输入框，必输时追加必输标记。
	 */
	@Override
	protected String getInnerHtml(KeyedCollection kColl) {
		StringBuffer sb = new StringBuffer();
		sb.append("<input name='").append(id);
		sb.append("' class='emp_field_text_input' value='");
		Object value = this.getValue(kColl);
		// A null value gives an empty attribute rather than the text "null".
		sb.append(escapeAttr(value == null ? "" : String.valueOf(value))).append("'/>");
		if (isRequired()) {
			sb.append(this.getRequiredStr());
		}
		return sb.toString();
	}

	/**
	 * Same escaping as the base class's str helper; that class's copy is private, so it is not
	 * visible here.
	 */
	private static String escapeAttr(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	@Override
	public Object clone() {
		// Returns a new instance carrying only the base attributes, since this class declares no
		// fields of its own.
		EMPExtDate tag = new EMPExtDate();
		this.copyAttrsTo(tag);
		return tag;
	}
}
