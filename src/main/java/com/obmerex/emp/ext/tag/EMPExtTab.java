/*
 * Writes one tab panel as a div carrying its label, initial flag and an optional resolved url,
 * then closes it after the body. When nested in an EMPExtTabGroup, the tab is also registered with
 * the request's page objects under the group and tab ids.
 */
package com.obmerex.emp.ext.tag;

import com.obmerex.emp.core.Context;
import com.obmerex.emp.core.EMPConstance;
import com.obmerex.emp.data.KeyedCollection;
import com.obmerex.emp.ext.tag.page.EMPExtPageObjects;

import java.net.URLEncoder;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;

public class EMPExtTab extends EMPExtTagSupport {

	private static final long serialVersionUID = 1L;

	private String label;

	private String url;

	private boolean initial = false;

	protected Tag parent = null;
	
	public int doStartTag() throws JspException {
		
		try {
			EMPExtPageObjects pageObjs = (EMPExtPageObjects)this.pageContext.getRequest().getAttribute("EMP_PAGE_OBJECTS");
			// Registered as "groupId.tabId", and only when the parent set through setParent is a
			// tab group.
			if(pageObjs != null && parent instanceof EMPExtTabGroup){
				pageObjs.addRelatedTabs(((EMPExtTabGroup)parent).getId()+"."+this.id);
			}
			Context context = (Context)pageContext.getRequest().getAttribute(EMPConstance.ATTR_CONTEXT);
			
			StringBuffer sb = new StringBuffer();

			sb.append("<div id=\"").append(id).append("_div\" ");
			sb.append(str("label", getLabel()));
			sb.append(str("initial", new Boolean(this.initial)));
			// With no url configured, the div carries only label and initial.
			if(this.url != null){
			String url;
			if(context == null){
				url = repExpress(this.url, null);
			}else{
				url = repExpress(this.url, (KeyedCollection)context.getDataElement());
			}
			url = getURL(url, "GET");
			String menuId = this.getMenuId();
			// The menu id is URL-encoded as UTF-8 and appended with & if the url already has a
			// query string, else with ?. For example, "a.do?x=1" becomes "a.do?x=1&menuId=..." and
			// "a.do" becomes "a.do?menuId=...".
			if(menuId != null){
				menuId = URLEncoder.encode(menuId, "UTF-8");
				if(url.indexOf("?") != -1){
					
					url = url +"&menuId="+menuId;
				}else{
					
					url = url +"?menuId="+menuId;
				}
			}
			sb.append(str("url", url));
			}

			sb.append(">");
			outputContent(sb.toString());
		} catch (Exception e) {
			// Exceptions are printed and not rethrown, so the body is still included and doEndTag
			// still writes its closing div.
			e.printStackTrace();
		}

		return EVAL_BODY_INCLUDE;
	}

	public int doEndTag() throws JspException {
		outputContent("</div>");
		return 0;
	}

	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getLabel() {
		// The configured label is treated as a resource key and looked up on each call.
		return getResourceValue(this.label);
	}
	public void setLabel(String label) {
		this.label = label;
	}

	public void setParent(Tag tag){
		this.parent = tag;
	}

	public boolean getInitial() {
		return initial;
	}

	public void setInitial(boolean initial) {
		this.initial = initial;
	}

}
