/*
 * Base for the EMP JSP tags: it holds the attributes shared by all tags and routes resource,
 * language, URL, data and formatting lookups to an EMPJSPBean built from the page's current
 * request and response. Each helper call builds a new bean, so the only state kept between calls
 * is the attribute fields. It also reads request values, XML-escapes text for markup, and resolves
 * the "$name" indirection that subclasses apply to attribute values.
 */
package com.obmerex.emp.web.jsptags;

import com.obmerex.emp.data.DataElement;
import com.obmerex.emp.datatype.EMPDataType;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * EMP标签的基类: the attributes every EMP tag shares, and the conveniences of EMPJSPBean over the
 * request and response of the page.
 */
public class EMPTagSupport extends TagSupport {

	protected String name;

	// 附加在元素上的原样HTML属性
	protected String customAttr;

	// 客户端类型: null为HTML, "wml" 或 "kjava"
	protected String cltType;

	protected String CSSClass;

	protected String align;

	/**
	 * The helper bean over this page's request and response.
	 */
	protected EMPJSPBean getJSPBean() {
		// A new bean is made on every call. pageContext has to be set already, so these helpers
		// work only once the tag has its page context.
		return new EMPJSPBean((HttpServletRequest) pageContext.getRequest(), (HttpServletResponse) pageContext.getResponse());
	}

	public String getResourceValue(String resId) {
		return getJSPBean().getResourceValue(resId);
	}

	public String getLanguage() {
		return getJSPBean().getLanguage();
	}

	public String getContentDivId() {
		return getJSPBean().getContentDivId();
	}

	public String getFileURL(String srcURL) {
		return getJSPBean().getFileURL(srcURL);
	}

	public String getURL(String srcURL, String method) {
		return getJSPBean().getURL(srcURL, method);
	}

	public String getPostURL(String srcURL) {
		return getJSPBean().getPostURL(srcURL);
	}

	protected String getGetURL(String srcURL) {
		return getJSPBean().getGetURL(srcURL);
	}

	public String getAppendPostField(String targetClient) {
		return getJSPBean().getAppendPostField(targetClient);
	}

	public String getDataValue(String dataName) {
		return getJSPBean().getDataValue(dataName);
	}

	public DataElement getDataElement(String dataName) throws Exception {
		return getJSPBean().getDataElement(dataName);
	}

	/**
	 * 取请求参数, 没有时取同名的请求属性
	 */
	public String getRequestValue(String name) {
		// Parameters win over attributes. With ?x=1 and an attribute x=2 the result is "1"; with
		// neither, the result is null.
		String value = pageContext.getRequest().getParameter(name);
		if (value == null) {
			Object attr = pageContext.getRequest().getAttribute(name);
			value = attr == null ? null : attr.toString();
		}
		return value;
	}

	public String formatValue(String value, String type) {
		return getJSPBean().formatValue(value, type);
	}

	public EMPDataType getDataType(String type) {
		return getJSPBean().getDataType(type);
	}

	/**
	 * XML编码, 把&,<,>,"转换成&amp;amp;,&amp;lt;,&amp;gt;,&amp;quot;
	 */
	protected String XMLencode(String src) {
		if (src == null) {
			return src;
		}
		// The & is replaced first so the entities added by the later steps are not escaped again.
		// For example, "a<b&c" becomes "a&lt;b&amp;c".
		String dst = replaceAll(src, "&", "&amp;");
		dst = replaceAll(dst, "<", "&lt;");
		dst = replaceAll(dst, ">", "&gt;");
		return replaceAll(dst, "\"", "&quot;");
	}

	protected String XMLDecode(String src) {
		return getJSPBean().XMLDecode(src);
	}

	/**
	 * 把src中所有的regx子串替换为replacement (no regular expression)
	 */
	protected String replaceAll(String src, String regx, String replacement) {
		StringBuffer dst = new StringBuffer();
		int from = 0;
		int idx;
		// Scanning resumes after each match, so matches never overlap and replacement text is
		// never rescanned. replaceAll("aaa", "aa", "b") gives "ba". regx must be non-empty, or
		// indexOf keeps returning from and the loop never advances. src must be non-null.
		while ((idx = src.indexOf(regx, from)) != -1) {
			dst.append(src, from, idx).append(replacement);
			from = idx + regx.length();
		}
		return dst.append(src.substring(from)).toString();
	}

	/**
	 * A value "$dataName" stands for the value of that data field; any other value is itself.
	 */
	protected String parsePamaterStr(String str) {
		// Only a leading $ is special. "$amount" gives the data value of amount, while "a$b" and
		// null come back unchanged.
		if (str != null && str.startsWith("$")) {
			return getDataValue(str.substring(1));
		}
		return str;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCltType() {
		return cltType;
	}

	public void setCltType(String cltType) {
		this.cltType = cltType;
	}

	public String getCSSClass() {
		return CSSClass;
	}

	public void setCSSClass(String CSSClass) {
		this.CSSClass = CSSClass;
	}

	public void setCustomAttr(String customAttr) {
		this.customAttr = customAttr;
	}

	public String getAlign() {
		return align;
	}

	public void setAlign(String align) {
		this.align = align;
	}
}
