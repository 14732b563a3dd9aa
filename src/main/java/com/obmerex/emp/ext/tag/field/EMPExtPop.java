/*
 * Renders a pop-up selection field as a read-only text input followed by a button. The pop-up
 * target goes into span attributes: the url is expanded against the data collection, passed
 * through getURL, and given the URL-encoded menu id when one exists. returnMethod and popParam are
 * emitted unchanged. Fields default to flat display in read-only tables.
 */
package com.obmerex.emp.ext.tag.field;

import com.obmerex.emp.data.KeyedCollection;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class EMPExtPop extends EMPExtFieldBase {
	private static final long serialVersionUID = 1L;
	protected String url = null;// 链接地址
	protected String returnMethod = null;
	protected String popParam = null;

	/**
	 * Method getType.
	 * @return String
	 */
	protected String getType() {
		return "Pop";
	}

	/**
	 * Method isDftFlatInTable.
	 * @return boolean
	 */
	protected boolean isDftFlatInTable() {
		// Inside a non-editable table with no flat setting, this field shows as plain text instead
		// of an input.
		return true;
	}

	/**
	 * 获取其他类中一些特有属性
	 * 
	 * @param kColl
	 * @return
	 */ 
	protected String getOtherAttrs(KeyedCollection kColl)
	{
		StringBuffer sb = new StringBuffer();
		String url = this.url;
		url = repExpress(url,kColl);
		url = this.getURL(url,"GET");
		String menuId = this.getMenuId();
		// The menu id is UTF-8 encoded and joined with & when the url already has a query string,
		// otherwise with ?; for example, a.do?x=1 becomes a.do?x=1&menuId=... .
		if(menuId != null){
			menuId = URLEncoder.encode(menuId, StandardCharsets.UTF_8);
			if(url.indexOf("?")!=-1){
				url = url+"&menuId="+menuId;
			}else{
				url = url+"?menuId="+menuId;
			}
		}
		sb.append(str("url", url));
		sb.append( str("returnMethod", returnMethod) );
		sb.append( str("popParam", popParam) );
		return sb.toString();
	}
	
	/**
	 * Method getInnerHtml.
	 * @param kColl
	 * @return String
	 */
	protected String getInnerHtml(KeyedCollection kColl) {
		StringBuffer sb = new StringBuffer();
		// The input is read-only and named by the field id; its value is the escaped field value,
		// or empty when there is none.
		sb.append("<input readonly name='").append(this.id);
		sb.append("' class='emp_field_text_input' value='");
		String value = this.getValue(kColl);
		sb.append(value == null ? "" : value).append("'/>");
		sb.append("<button>...</button>");
		if (this.isRequired())
			sb.append(getRequiredStr());
		return sb.toString();
	}

	// ------------------------------------------------- Properties Methods

	// 克隆自己
	public Object clone() {
		EMPExtPop tag = new EMPExtPop();
		copyAttrsTo(tag);
		tag.url = this.url;
		tag.returnMethod = this.returnMethod;
		tag.popParam = this.popParam;
		return tag;
	}
	
	/**
	 * Method setPopParam.
	 * @param param
	 */
	public void setPopParam(String param) {
		this.popParam = param;
	}

	/**
	 * Method setReturnMethod.
	 * @param returnMethod
	 */
	public void setReturnMethod(String returnMethod) {
		this.returnMethod = returnMethod;
	}

	/**
	 * Method setUrl.
	 * @param url
	 */
	public void setUrl(String url) {
		this.url = url;
	}
}
