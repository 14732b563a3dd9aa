package com.obmerex.emp.web.yui.jsptags;

import com.obmerex.emp.core.EMPConstance;
import com.obmerex.emp.log.EMPLog;
import com.obmerex.emp.web.jsptags.EMPTagSupport;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.Tag;

public class EMPMenuBar extends EMPTagSupport {

	private String activeClass;

	private String div;

	private EMPMenu menu;

	private String normalClass;
	
	private String type;

	/**
	 * The parent must be an EMPMenu; any other parent makes this cast throw ClassCastException.
	 */
	public void setParent(Tag menu) {
		this.menu = (EMPMenu) menu;
	}

	public int doStartTag() throws JspException {
		JspWriter out = super.pageContext.getOut();
		StringBuffer sb = new StringBuffer();
		// "tree" and "dropdown" pick a fixed style; any other value, null included, uses the
		// normal and active classes, which string concatenation writes as "null" when unset.
		if("tree".equals(type)){
			// No newline follows this statement; the registration below shares the line after the
			// semicolon.
			sb.append("var " + id + " = new EMP.widget.MenuBar({id:\"" + div+ "\",style:\"tree\"});");
		}else if("dropdown".equals(type)){
			sb.append("var " + id + " = new EMP.widget.MenuBar({id:\"" + div+ "\",style:\"menuBar\"});");
		}else{
			sb.append("var " + id + " = new EMP.widget.MenuBar({id:\"" + div
					+ "\",normalClass:\"" + this.getNormalClass()
					+ "\", activeClass:\"" + this.getActiveClass() + "\"});");
		}
		// The menu's variable is declared by EMPMenu.doStartTag inside the same open function, so
		// this bar must be nested in an EMPMenu.
		sb.append(menu.getId() + ".registMenuBar(" + id + ");\n");
		try {
			out.write(sb.toString());
		} catch (IOException e) {
			EMPLog.log(EMPConstance.EMP_TAGLIB, EMPLog.ERROR, 0, "EMPMenuBar: Output HTML via JSP Writer error!", e);
		}
		return SKIP_BODY;
	}

	public int doEndTag() throws JspException {
		return SKIP_BODY;
	}

	/**
	 * @return the active class
	 */
	public String getActiveClass() {
		return activeClass;
	}

	/**
	 * @param activeClass the activeClass to set
	 */
	public void setActiveClass(String activeClass) {
		this.activeClass = activeClass;
	}

	/**
	 * @return the div
	 */
	public String getDiv() {
		return div;
	}

	/**
	 * @param div the div to set
	 */
	public void setDiv(String div) {
		this.div = div;
	}

	/**
	 * @return the normal class
	 */
	public String getNormalClass() {
		return normalClass;
	}

	/**
	 * @param normalClass the normalClass to set
	 */
	public void setNormalClass(String normalClass) {
		this.normalClass = normalClass;
	}

	/**
	 * get the menubar type
	 */
	public String getType() {
		return type;
	}
	
	/**
	 * set the menubar type
	 * @param type the menubar type to set, "tree" or "dropdown"
	 */
	public void setType(String type) {
		this.type = type;
	}
}
