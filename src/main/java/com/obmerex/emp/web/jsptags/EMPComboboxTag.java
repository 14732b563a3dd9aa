/*
 * Renders an HTML select element for a JSP page, building its options either from the rows of an
 * indexed data collection (optionSrc "0") or from an inline semicolon-separated item string
 * (optionSrc "1"). doStartTag resolves the field name and current value, adds the optional select
 * attributes, appends the option elements to a buffer and writes the whole markup with one call.
 * The form kept by setParent is shared state: for a WML client the field is registered with that
 * form and no option is marked selected.
 */
package com.obmerex.emp.web.jsptags;

import com.obmerex.emp.core.EMPConstance;
import com.obmerex.emp.data.IndexedCollection;
import com.obmerex.emp.data.KeyedCollection;
import com.obmerex.emp.log.EMPLog;

import java.util.StringTokenizer;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.Tag;

public class EMPComboboxTag extends EMPTagSupport{
	private String dataName;
	private String dataTypeName;
	private String descName;
	private String iCollName;
	private String formName;
	private String optionSrc;
	private String valueName;
	private boolean languageResouce;
	private String value;
	private String itemStr;
	private EMPFormTag form;
	private boolean multiple = false;
	private int size=0;
	

	/**
	 * Only an enclosing EMPFormTag is remembered, and its client type drives the WML handling
	 * below. Any other parent clears form and leaves cltType unchanged.
	 */
	public void setParent(Tag t){
		// Clearing first means a later call with a non-form parent drops any form kept from an
		// earlier call.
		form = null;
		if(t instanceof EMPFormTag){
			form = (EMPFormTag)t;
			cltType = form.getCltType();
		}
	}
	
	public int doStartTag() throws JspException{
		try{
			// The dataName attribute takes precedence; the inherited name is used only when
			// dataName is unset.
			String selName = getDataName();
			if(selName == null)
				selName = getName();
			// A value found in the data context wins; the value attribute is only a fallback when
			// the lookup returns null.
			String value = getDataValue(selName);
			if(value == null)
				value = this.value;
			
			if("wml".equals(cltType)&& form!=null){
				form.addInputField(selName);
			}

			JspWriter out = pageContext.getOut();
			String language = this.getLanguage();
			StringBuffer buf = new StringBuffer();
			buf.append("<select name=\"").append(selName).append("\" id=\"").append(selName).append("\" ");
			if(CSSClass != null)
				buf.append("class=\"").append(CSSClass).append("\" ");
			if(value != null)
				buf.append("value=\"").append(escapeHtml(value)).append("\" ");
			if(size > 1)
				buf.append("size=\"").append(size).append("\" ");
			if(multiple){
				buf.append("multiple=\"true\" ");
			}
			if(customAttr != null)
				buf.append(customAttr);
			buf.append(">\n");
            // Any other optionSrc, including null, yields an empty select with no options.
            if("0".equals(optionSrc)){
				if(iCollName != null && iCollName.length() > 0){
					// Shadows the field so that, with no descName, the label is read from the same
					// key as the option value.
					String descName = this.descName;
					if(descName == null) {
						descName = valueName;
					}
					IndexedCollection iColl = null;
					// Nothing reaches the page until the final write, so an exception here or in
					// any later step (such as a missing collection) leaves no partial select in
					// the output.
					iColl = (IndexedCollection) getDataElement(iCollName);
					for(int i=0;i<iColl.size();i++){
						KeyedCollection kColl = (KeyedCollection)iColl.getElementAt(i);
						String label = null;
						// For example, descName "name" and language "en" first tries key
						// "name_en"; a failed lookup is swallowed and the plain key is used
						// instead.
						if(languageResouce){
							try{
								label = (String)kColl.getDataValue(descName+"_"+language);
							}catch(Exception e){}
						}
						if(label == null)
							label = (String)kColl.getDataValue(descName);
						String selValue = kColl.getDataValue(valueName).toString();
						buf.append("<option value=\"").append(escapeHtml(selValue)).append("\" ");
						// Selection is exact string equality, so a value "02" does not select an
						// option "2".
						if(!"wml".equals(cltType)&&value != null && value.equals(selValue))
							buf.append("selected");
						buf.append(">");
						if(dataTypeName != null){
							// The label is formatted with dataTypeName, which setPattern also
							// sets, before escaping.
							label = formatValue(label,dataTypeName);
							buf.append(escapeHtml(label));
						}else{
							buf.append(escapeHtml(label));
						}
						buf.append("</option>");
					}
				}				
			}else if("1".equals(optionSrc)){
				if(itemStr != null){
					// items are "value=display" pairs separated by ';'
					StringTokenizer token = new StringTokenizer(itemStr,";");
					while(token.hasMoreElements()){
						String selValue = token.nextToken();
						String display = null;
						// Splits at the first '=': "A=yes" gives the value "A" and a display
						// looked up from the resource key "yes", while a token "A" with no '=' is
						// both the value and the resource key.
						int idx = selValue.indexOf('=');
						if(idx == -1){
							display = super.getResourceValue(selValue);
						}else{
							display = super.getResourceValue(selValue.substring(idx+1));
							selValue = selValue.substring(0,idx);
						}
						buf.append("<option value=\"").append(escapeHtml(selValue)).append("\" ");
						if(!"wml".equals(cltType)&&value != null && value.equals(selValue))
							buf.append("selected");
						buf.append(">");					
						buf.append(escapeHtml(display));
						buf.append("</option>");
					}
				}
			}
			buf.append("</select>");
			out.write(buf.toString());
		}catch(Exception e){
			// The error is only logged; the body is still included below.
			EMPLog.log(EMPConstance.EMP_MVC,EMPLog.ERROR,0,"Failed to reader comboboxTag:",e);
		}
		return EVAL_BODY_INCLUDE;
	}

	
	/**
	 * Escapes the five HTML-special characters for attribute values and text; for example, a"b
	 * becomes a&quot;b. Null input returns null.
	 */
	private static String escapeHtml(String s) {
		if(s == null)
			return null;
		StringBuffer sb = new StringBuffer(s.length());
		for(int i=0;i<s.length();i++){
			char c = s.charAt(i);
			switch(c){
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	public String getDataName() {
		return dataName;
	}	
	public void setDataName(String dataName) {
		this.dataName = dataName;
	}	
	public void setDataTypeName(String value){
		this.dataTypeName = value;
	}	
	public String getDataTypeName(){
		return this.dataTypeName;
	}
	/**
	 * pattern is an alias of dataTypeName, so setting either overwrites the other.
	 */
	public String getPattern(){
		return this.dataTypeName;
	}
	public void setPattern(String pattern){
		this.dataTypeName = pattern;
	}	
	public String getDescName() {
		return descName;
	}	
	public void setDescName(String descName) {
		this.descName = descName;
	}	
	public String getICollName() {
		return iCollName;
	}
	/**
	 * setiCollName and setCollName both write the same field.
	 */
	public void setiCollName(String collName) {
		this.iCollName = collName;
	}	
	public void setCollName(String value){
		this.iCollName = value;
	}
	public String getItemStr() {
		return itemStr;
	}
	public void setItemStr(String itemStr) {
		this.itemStr = itemStr;
	}
	public String getFormName() {
		return formName;
	}
	public void setFormName(String formName) {
		this.formName = formName;
	}	
	public String getOptionSrc() {
		return optionSrc;
	}
	public void setOptionSrc(String optionSrc) {
		this.optionSrc = optionSrc;
	}	
	public String getValueName() {
		return valueName;
	}
	
	public void setValueName(String valueName) {
		this.valueName = valueName;
	}
	
	public boolean isLanguageResouce() {
		return languageResouce;
	}
	
	public void setLanguageResouce(boolean languageResouce) {
		this.languageResouce = languageResouce;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}	
	public boolean isMultiple() {
		return multiple;
	}
	public void setMultiple(boolean multiple) {
		this.multiple = multiple;
	}
	public int getSize() {
		return size;
	}
	public void setSize(int size) {
		this.size = size;
	}
}
