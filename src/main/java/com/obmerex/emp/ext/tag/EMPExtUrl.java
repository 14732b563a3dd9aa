/*
 * Turns the url attribute into a page URL: placeholders are filled from the Context's root
 * collection, the result passes through getURL, and an encoded menuId is appended before the URL
 * is written into the page.
 */
package com.obmerex.emp.ext.tag;

import com.obmerex.emp.core.Context;
import com.obmerex.emp.core.EMPConstance;
import com.obmerex.emp.data.KeyedCollection;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.servlet.jsp.JspException;

/**
 * URL标签，在组件中，用于产生URL路径
 */

public class EMPExtUrl extends EMPExtTagSupport {

	private static final long	serialVersionUID	= 1L;

	private String				url					= null;

	@Override
	public int doStartTag() throws JspException {
		Context con = (Context) this.pageContext.getRequest().getAttribute(
				EMPConstance.ATTR_CONTEXT);
		String url = null;
		// Without a Context, repExpress receives null and returns the template unchanged.
		if(con == null)
			url = repExpress(this.url,null);
		else
			url = repExpress(this.url, (KeyedCollection)con.getDataElement());
		url = getURL(url, "GET");
		String menuId = getMenuId();
		if (menuId != null) {
			try {
				menuId = URLEncoder.encode(menuId, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				throw new JspException(e.getMessage());
			}
			// The separator depends on the URL so far, e.g. menuId "m 1" on "/a.do?x=1" yields
			// "/a.do?x=1&menuId=m+1".
			if (url.indexOf("?") != -1) {
				url += "&menuId=" + menuId;
			} else {
				url += "?menuId=" + menuId;
			}
		}
		this.outputContent(url);
		return EVAL_BODY_INCLUDE;
	}

	/**
	 * @return Returns the url.
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * @param url
	 *            The url to set.
	 */
	public void setUrl(String url) {
		this.url = url;
	}

}
