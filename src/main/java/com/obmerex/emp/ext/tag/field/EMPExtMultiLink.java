/*
 * Renders a group of links inside one field span. Link tags in its body pass copies of themselves
 * to addLink, and getInnerHtml joins each stored link's anchor markup, giving each link this tag's
 * page context first.
 */
package com.obmerex.emp.ext.tag.field;

import com.obmerex.emp.data.KeyedCollection;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.jsp.JspException;

public class EMPExtMultiLink extends EMPExtFieldBase{
	private static final long serialVersionUID = 1L;
	protected List links = new ArrayList();// 子Link对象的列表   

	/**
	 * Method getType.
	 * 
	 * @return String
	 */
	protected String getType() {
		return "MultiLink";
	}

	/**
	 * Method isDftFlatInTable.
	 * 
	 * @return boolean
	 */
	protected boolean isDftFlatInTable() {
		return false;
	}

	/**
	 * 开始标签
	 * 
	 * @throws JspException
	 */
	public int doStartTag() throws JspException {
		// The base start tag may hand a clone to a table or grid. Because clone shares this list
		// object, clearing it afterwards and then evaluating the body fills the same list that the
		// clone reads.
		super.doStartTag();
		this.links.clear();
		return EVAL_BODY_INCLUDE;
	}

	public Object clone() {
		EMPExtMultiLink tag = new EMPExtMultiLink();
		copyAttrsTo(tag);
		tag.links = this.links;
		return tag;
	}

	/**
	 * Method getInnerHtml.
	 * 
	 * @param kColl
	 * @return String
	 */
	protected String getInnerHtml(KeyedCollection kColl) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < links.size(); i++) {
			EMPExtLink link = (EMPExtLink) links.get(i);
			// Each link needs the current page context, because building its anchor reads the
			// request.
			link.setPageContext(pageContext);
			sb.append(link.getInnerHtml(kColl));
		}
		return sb.toString();
	}

	// ------------------------------------------------- Public Methods

	/**
	 * Method addLink.
	 * 
	 * @param link
	 */
	public void addLink(EMPExtLink link) {
		links.add(link);
	}
}
