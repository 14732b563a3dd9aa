/*
 * Supplies the click handler for a return button, built from the popReturnMethod request parameter
 * and escaped so it can sit inside a single-quoted script string.
 */
package com.obmerex.emp.ext.tag;

public class EMPExtReturnButton extends EMPExtButton{

	/* (non-Javadoc)
	 * @see com.obmerex.emp.ext.tag.EMPExtButton#getButtonClickFunc()
	 */
	protected String getButtonClickFunc() {
		String methodName = pageContext.getRequest().getParameter("popReturnMethod");
		StringBuffer sb = new StringBuffer();
		// A missing parameter gets no escaping and is concatenated as is.
		sb.append("doReturnMethod('"+escapeScript(methodName)+"',this)");
		return sb.toString();
	}

	// Escapes a request value for use inside a quoted script string within an HTML attribute
	private static String escapeScript(String value) {
		if (value == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '\\':
				sb.append("\\\\");
				break;
			case '\'':
				// Quotes, angle brackets and ampersands become hex escapes, so "it's" becomes
				// it\x27s and cannot close the string or the surrounding attribute.
				sb.append("\\x27");
				break;
			case '"':
				sb.append("\\x22");
				break;
			case '<':
				sb.append("\\x3c");
				break;
			case '>':
				sb.append("\\x3e");
				break;
			case '&':
				sb.append("\\x26");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
