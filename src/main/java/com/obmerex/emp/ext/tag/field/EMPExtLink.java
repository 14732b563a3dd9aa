package com.obmerex.emp.ext.tag.field;

import com.obmerex.emp.data.KeyedCollection;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;

public class EMPExtLink extends EMPExtFieldBase{
	private static final long serialVersionUID = 1L;
	protected String operation = null;
	protected String href = null;
	protected String target = null;
	protected String opName = null;// 显示在界面上的操作描述

	/**
	 * Method getType.
	 * 
	 * @return String
	 */
	protected String getType() {
		return "Link";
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
		// Inside a multi-link the parent gets its own copy and renders it; the link's own span
		// is not written.
		if (parent != null && ((parent instanceof EMPExtMultiLink))) {
			((EMPExtMultiLink) parent).addLink((EMPExtLink) this.clone());
			return Tag.SKIP_BODY;
		}
		return super.doStartTag();
	}

	public Object clone() {
		EMPExtLink tag = new EMPExtLink();
		copyAttrsTo(tag);
		tag.operation = this.operation;
		tag.href = this.href;
		tag.target = this.target;
		tag.opName = this.opName;
		return tag;
	}

	/**
	 * 获取其他类中一些特有属性
	 * 
	 * @param kColl
	 * @return
	 */ 
	protected String getOtherAttrs(KeyedCollection kColl)
	{
		String ret = "";
		// The operation attribute is emitted only for links without an href.
		if( href == null )
		{
			ret = str("operation", operation);
		}
		ret += str("target", target);
		ret += str("opName", opName);
		return ret;
	}
	
	/**
	 * Method getInnerHtml.
	 * 
	 * @param kColl
	 * @return String
	 */
	protected String getInnerHtml(KeyedCollection kColl) {
		String opName = this.opName;
		// Without opName the link text is the field's escaped value.
		if (opName == null) {
			opName = getValue(kColl);
		}
		StringBuffer sb = new StringBuffer();
		sb.append("<a class='emp_field_link_a'");
		if (this.href != null) {
			String href = repExpress(this.href,kColl);
			href = this.getURL(href,"GET");
			String menuId = this.getMenuId();
			if(menuId != null){
				menuId = URLEncoder.encode(menuId, StandardCharsets.UTF_8);
				// menuId is appended with '?' or '&': a.do becomes a.do?menuId=7, and a.do?x=1
				// becomes a.do?x=1&menuId=7.
				if(href.indexOf("?")!=-1){
					href = href+"&menuId="+menuId;
				}else{
					href = href+"?menuId="+menuId;
				}
			}
			sb.append(str("href", href));
		} else {
			// Without href the anchor carries the operation as a fragment.
			sb.append(str("href", "#" + this.operation));
		}
		sb.append(str("target", target));
		sb.append(">").append(opName).append("</a>");
		return sb.toString();
	}

	// ------------------------------------------------- Properties Methods

	/**
	 * Method getOperation.
	 * 
	 * @return String
	 */
	public String getOperation() {
		return operation;
	}

	/**
	 * Method setOperation.
	 * 
	 * @param operation
	 *            The operation to set.
	 */
	public void setOperation(String operation) {
		this.operation = operation;
	}

	/**
	 * Method getHref.
	 * 
	 * @return String
	 */
	public String getHref() {
		return href;
	}

	/**
	 * Method setHref.
	 * 
	 * @param href
	 *            The href to set.
	 */
	public void setHref(String href) {
		this.href = href;
	}

	/**
	 * Method getTarget.
	 * 
	 * @return String
	 */
	public String getTarget() {
		return target;
	}

	/**
	 * Method setTarget.
	 * 
	 * @param target
	 *            The target to set.
	 */
	public void setTarget(String target) {
		this.target = target;
	}

	/**
	 * Method getOpName.
	 * 
	 * @return String
	 */
	public String getOpName() {
		return opName;
	}

	/**
	 * Method setOpName.
	 * 
	 * @param opName
	 *            The opName to set.
	 */
	public void setOpName(String opName) {
		this.opName = opName;
	}

	/**
	 * Method setParent.
	 * 
	 * @param tag
	 */
	public void setParent(Tag tag) {
		this.parent = tag;
	}
}
