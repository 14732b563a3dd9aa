/*
 * Writes the markup that opens and closes a data group container around the tag body. When a
 * column limit is set, a grid layout container is nested inside it. doStartTag and doEndTag test
 * maxColumn the same way, so both open and close the same number of divs. Fields added through
 * addCMISTextTag collect in a list that is cleared at each start.
 */
package com.obmerex.emp.ext.tag;

import com.obmerex.emp.ext.tag.field.EMPExtFieldBase;

import java.util.Vector;

import javax.servlet.jsp.JspException;

public class EMPExtDataGroup extends EMPExtTagSupport{

	private static final long serialVersionUID = 1L;

	protected Vector fields = new Vector();

	/**
	 * Zero or less, including the default -1, skips the grid layout; with 3, two divs open at the
	 * start and two close at the end.
	 */
	protected int maxColumn = -1;

	protected String css = null;

	protected boolean needPermission = true;

	public int doStartTag() throws JspException {
		fields.clear();
		StringBuffer sb = new StringBuffer();
		sb.append("<div empClass='EMP.widget.DataGroup' objectName='cmistaggroup_").append(id).append("' >");
		if (maxColumn > 0) {
			sb.append("<div empClass='EMP.widget.GridLayout' maxColumn='" + maxColumn + "'>");
		}
		outputContent(sb.toString());
		return EVAL_BODY_INCLUDE;
	}

	public int doEndTag() throws JspException {
		StringBuffer sb = new StringBuffer();

		if (maxColumn > 0) {
			sb.append("</div>\n");
		}

		sb.append("</div>\n");

		outputContent(sb.toString());
		return 0;
	}

	public void addCMISTextTag(EMPExtFieldBase tag){
		fields.addElement(tag);
	}

	public int getMaxColumn() {
		return maxColumn;
	}

	public void setMaxColumn(int maxColumn) {
		this.maxColumn = maxColumn;
	}

	public String getCss() {
		return css;
	}

	public void setCss(String css) {
		this.css = css;
	}

	public boolean isNeedPermission() {
		return needPermission;
	}

	public void setNeedPermission(boolean needPermission) {
		this.needPermission = needPermission;
	}
}
