/*
 * Writes the error message stored for dataName under ERROR_MSG_KCOLL, after turning it into a
 * resource value and HTML-escaping it. For a kjava client it becomes the text of a label element;
 * otherwise it is written as plain text, wrapped in a span only when CSSClass is non-empty.
 * Nothing is written when no message is found.
 */
package com.obmerex.emp.web.jsptags;

import com.obmerex.emp.core.EMPConstance;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.Tag;

public class EMPFieldErrorMessageTag extends EMPTagSupport {
	//domain attributes
	private String dataName;

	/* (non-Javadoc)
	 * @see javax.servlet.jsp.tagext.Tag#doStartTag()
	 */
	public int doStartTag() throws JspException {
		// Any failure is logged, and the body is still evaluated.
		try{
			JspWriter writer = pageContext.getOut();
			String msg = super.getDataValue(EMPConstance.ERROR_MSG_KCOLL + "." + dataName);
			if(msg != null){
				msg = super.getResourceValue(msg);
				// Only the exact value kjava selects the label form; null or any other cltType
				// takes the HTML path.
				if("kjava".equals(cltType)){//在KJava Applet下			
					writer.write("<label text=\"");
					writer.write(escapeHtml(msg));
					writer.write("\"/>");
				}else{//非kjava
					if (CSSClass != null && CSSClass.length()>0){
						writer.write( "<span class=\"" );
						writer.write(CSSClass);
						writer.write("\">");
					}
					if(msg != null){
						writer.write(escapeHtml(msg));
					}
					if (CSSClass != null && CSSClass.length()>0){
						writer.write("</span>");
					}
				}
			}
		}catch(Exception ioe){
			pageContext.getServletContext().log("Failed to write error message for data field " + dataName, ioe);
		}
		
		return Tag.EVAL_BODY_INCLUDE;
	}

	/**
	 * Replaces the five HTML-special characters with entities; a null text fails on its length
	 * call.
	 */
	private static String escapeHtml(String text) {
		StringBuffer sb = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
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

	/**
	 * @return Returns the dataName.
	 */
	public String getDataName() {
		return dataName;
	}
	/**
	 * @param dataName The dataName to set.
	 */
	public void setDataName(String dataName) {
		this.dataName = dataName;
	}
}
