/*
 * Writes an empty tab strip div carrying mainTab and then opens the main div that the body's tabs
 * fill. doEndTag closes that main div.
 */
package com.obmerex.emp.ext.tag;

import javax.servlet.jsp.JspException;

public class EMPExtTabGroup extends EMPExtTagSupport {

	protected String mainTab = null;

	public String getMainTab() {
		return mainTab;
	}

	public void setMainTab(String mainTab) {
		this.mainTab = mainTab;
	}

	public int doStartTag() throws JspException {
		StringBuffer sb = new StringBuffer();
		sb.append("<div id='relatedtabs_"+id+"_tabs'");
		sb.append(this.str("mainTab", mainTab));
		sb.append(">");
		sb.append("</div>\n");
		// Left open so the body's tab markup lands inside it.
		sb.append("<div id='relatedtabs_"+id+"_main'>\n");
		outputContent(sb.toString());
		return EVAL_BODY_INCLUDE;
	}

	public int doEndTag() throws JspException {
		outputContent("</div>");
		return 0;
	}

}
