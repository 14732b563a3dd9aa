/*
 * Emits a script that declares a page variable named after the inherited id and a loader function
 * that assigns it a new EMP.widget.EMPMenu. doStartTag opens the script and function and includes
 * the body, so nested tags can add statements that use the variable, as EMPMenuBar does through
 * the parent's getId. doEndTag appends registrations for each div attribute that was set, then the
 * data load, and closes the function and script.
 */
package com.obmerex.emp.web.yui.jsptags;

import com.obmerex.emp.core.EMPConstance;
import com.obmerex.emp.log.EMPLog;
import com.obmerex.emp.web.jsptags.EMPTagSupport;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

public class EMPMenu extends EMPTagSupport{
	private String advertDiv;

	private String contentDiv;

	private String helpDiv;

	private String menuDataSrc;

	private String relativeDiv;

	public int doStartTag() throws JspException {
		JspWriter out = super.pageContext.getOut();
		StringBuffer sb = new StringBuffer();
		sb.append("<script type=\"text/JavaScript\" language=\"JavaScript\">\n");
		// Declared at script top level so the assignment inside loadMenu<id> reaches a page
		// variable, not a local.
		sb.append("var " + id + ";\n");
		sb.append("loadMenu" + id + "();\n");
		sb.append("function loadMenu" + id + "() {\n");
		sb.append(id+" = new EMP.widget.EMPMenu('"+id+"');\n");
		try {
			out.write(sb.toString());
		} catch (IOException e) {
			EMPLog.log(EMPConstance.EMP_TAGLIB, EMPLog.ERROR, 0, "EMPMenu: Output HTML via JSP Writer error!", e);
		}
		return EVAL_BODY_INCLUDE;
	}

	public int doEndTag() throws JspException {
		JspWriter out = super.pageContext.getOut();
		StringBuffer sb = new StringBuffer();
		// Each div is registered only when its attribute was set, always in this order: content,
		// relative, help, advert.
		if(contentDiv!=null){
			sb.append(id + ".registContentDiv('"+contentDiv+"');\n");
		}
		if(relativeDiv!=null){
			sb.append(id + ".registRelativeDiv('"+relativeDiv+"');\n");
		}
		if(helpDiv!=null){
			sb.append(id + ".registHelpDiv('"+helpDiv+"');\n");
		}
		if(advertDiv!=null){
			sb.append(id + ".registAdvertDiv('"+advertDiv+"');\n");
		}
		// The menu data load is emitted after all div registrations.
		if(menuDataSrc!=null){
			sb.append(id + ".loadMenuData('"+getURL(menuDataSrc,"GET")+"');\n");
		}
		sb.append("}\n</script>\n");
		try {
			out.write(sb.toString());
		} catch (IOException e) {
			EMPLog.log(EMPConstance.EMP_TAGLIB, EMPLog.ERROR, 0, "EMPMenu: Output HTML via JSP Writer error!", e);
		}
		return SKIP_BODY;
	}

	public void setAdvertDiv(String advertDiv) {
		this.advertDiv = advertDiv;
	}

	public void setContentDiv(String contentDiv) {
		this.contentDiv = contentDiv;
	}

	public void setHelpDiv(String helpDiv) {
		this.helpDiv = helpDiv;
	}

	public void setMenuDataSrc(String menuDataSrc) {
		this.menuDataSrc = menuDataSrc;
	}

	public void setRelativeDiv(String relativeDiv) {
		this.relativeDiv = relativeDiv;
	}
}
