/*
 * Renders a date range as two empty inputs named from the field id, e.g. id "loanDate" gives
 * "loanDate_begin" and "loanDate_end". Unlike its parent, it fills in no value and adds no
 * required marker.
 */
package com.obmerex.emp.ext.tag.field;

import com.obmerex.emp.data.KeyedCollection;

/**
 * 时间段
 */

public class EMPExtDateSpace extends EMPExtDate {

	private static final long serialVersionUID = 1L;
	

	/*
	 * 生成起、止两个日期输入框。
	 */
	@Override
	protected String getInnerHtml(KeyedCollection kColl) {
		StringBuffer sb = new StringBuffer();
		sb.append("从：");
		sb.append("<input name='").append(id);
		sb.append("_begin' class='emp_field_text_input'/>");
		sb.append("&nbsp;&nbsp;到：");
		sb.append("<input name='").append(id);
		sb.append("_end' class='emp_field_text_input'/>");
		return sb.toString();
	}

	@Override
	protected String getType() {
		return "DateSpace";
	}

	@Override
	public Object clone() {
		// Overridden so that a clone stays an EMPExtDateSpace instead of the parent's EMPExtDate.
		EMPExtDateSpace tag = new EMPExtDateSpace();
		this.copyAttrsTo(tag);
		return tag;
	}
}
