/*
 * Renders the task tree as a WML 1.1 card, using plain href links instead of script calls.
 * getTaskMenu lists one level of the tree. A group becomes a link that requests the next level
 * with a ':'-joined pNodeID path, or, when its parent is flagged to show groups, a bold heading
 * followed by the group's children from getSubTaskMenu. Task links carry their id in the _TSKID
 * parameter, and a Prev link climbs one level. URLs pass through encodeURL, which escapes '&' as
 * '&amp;' for the XML markup.
 */
package com.obmerex.emp.web.taskInfo;

import com.obmerex.emp.core.EMPConstance;
import com.obmerex.emp.session.SessionManager;
import com.obmerex.emp.web.servlet.mvc.AbstractController;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EMPWMLTaskMenuMaker implements TaskMenuMaker {
	/**
	 * Name of the query parameter that carries a task's id on every task link.
	 */
	private String taskIdParam="_TSKID";

	/* (non-Javadoc)
	 * @see com.obmerex.emp.web.taskInfo.TaskMenuMaker#getHelpMenu(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, com.obmerex.emp.web.servlet.mvc.AbstractController, com.obmerex.emp.web.taskInfo.TaskInfo)
	 */
	@Override
	public String getHelpMenu(HttpServletRequest request,
			HttpServletResponse response, AbstractController controller,
			TaskInfo task) {
		// No help menu in WML; callers get null.
		return null;
	}

	/* (non-Javadoc)
	 * @see com.obmerex.emp.web.taskInfo.TaskMenuMaker#getRelativeTaskMenu(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, com.obmerex.emp.web.servlet.mvc.AbstractController, java.util.List)
	 */
	@Override
	public String getRelativeTaskMenu(HttpServletRequest request,
			HttpServletResponse response, AbstractController controller,
			List tasks) {
		// No related-task menu in WML; callers get null.
		return null;
	}

	/* (non-Javadoc)
	 * @see com.obmerex.emp.web.taskInfo.TaskMenuMaker#getTaskMenu(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, com.obmerex.emp.web.servlet.mvc.AbstractController, java.util.List)
	 */
	@Override
	public String getTaskMenu(HttpServletRequest request,
			HttpServletResponse response, AbstractController controller,
			List tasks) {
		String reqURL=request.getRequestURI();
		String ctxName=request.getContextPath();

		
		String pNodeID=request.getParameter("pNodeID");
		StringBuffer buffer=new StringBuffer();
		// Each response with a task list starts with this WML prologue and one card whose
		// paragraph holds the whole menu, closed after the Prev link.
		String head="<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"+
			"<!DOCTYPE wml PUBLIC \"-//WAPFORUM//DTD WML 1.1//EN\""+
			" \"http://www.wapforum.org/DTD/wml_1.1.xml\">"+
			"<wml><head>"+
			"<meta http-equiv=\"Cache-Control\" content=\"max-age=0\"/>"+
			"</head><card><p>\n";
		buffer.append(head);
		List childs=tasks;
		if(childs!=null){
			for(int i=0;i<childs.size();i++){
				Object obj=childs.get(i);
				if(obj instanceof TaskGroup){
					TaskGroup taskGroup=(TaskGroup)obj;
					TaskGroup pGroup=taskGroup.getParent();	
					String label=taskGroup.getName();
					label=controller.getResourceValue(request, label);
					// When the parent shows its groups, this group's entries are expanded in place
					// under its own path. For example, pNodeID A and group B pass A:B to
					// getSubTaskMenu.
					if(pGroup.isGroupShow()){
						buffer.append("<b>");
						buffer.append(label);
						buffer.append("</b><br/>");
						String pnd=null;
						if(pNodeID==null)
							pnd=taskGroup.getId();
						else
							pnd=pNodeID+":"+taskGroup.getId();
						String tmp=getSubTaskMenu(request,response,controller,taskGroup.getChilds(),pnd);
						buffer.append(tmp);
						buffer.append("<br/>");
					}else{
						// Otherwise the group becomes a link that reloads this page one level
						// deeper.
						buffer.append("<a href=\"");
						String url=reqURL+"?cmd=task&pNodeID=";
						if(pNodeID!=null){
							url=url+encodeParam(pNodeID)+":";
						}
						url=url+taskGroup.getId();
						buffer.append(encodeURL(request,response,url));
						buffer.append("\">");
						buffer.append(label);
						buffer.append("</a><br/>\n");
					}
				}else if(obj instanceof TaskInfo){
					TaskInfo taskInfo=(TaskInfo)obj;
					String label=taskInfo.getName();
					label=controller.getResourceValue(request, label);
					String url=taskInfo.getAction();
					if(url.startsWith("/WebContent"))
						url=url.substring(12);
					url=ctxName+"/"+url;
					// Adds the task id with '?' or '&', depending on whether the action already
					// has a query. So list.do gives list.do?_TSKID=T1, and list.do?x=1 gives
					// list.do?x=1&_TSKID=T1.
					if(url.indexOf('?')==-1)
						url=url+"?"+taskIdParam+"="+taskInfo.getId();
					else
						url=url+"&"+taskIdParam+"="+taskInfo.getId();
					url=encodeURL(request,response,url);
					buffer.append("<a href=\"");
					buffer.append(url);
					buffer.append("\">");
					buffer.append(label);
					buffer.append("</a><br/>");
				}
			}
			// Prev drops the last ':' segment of the path, so A:B returns to A; a single-level
			// path such as A links back to the top with no pNodeID.
			if(pNodeID!=null){
				buffer.append("<a href=\"");
				String url=reqURL+"?cmd=task";
				int idx=pNodeID.lastIndexOf(':');
				if(idx!=-1){
					url=url+"&pNodeID=";
					url=url+encodeParam(pNodeID.substring(0, idx));
				}
				buffer.append(encodeURL(request,response,url));
				String prevLabel=controller.getResourceValue(request, "Prev");
				buffer.append("\">");
				buffer.append(prevLabel);
				buffer.append("</a>");
			}
			buffer.append("</p></card></wml>\n");
			return buffer.toString();
		}
		// A null task list returns null rather than an empty card.
		return null;
	}

	
	/**
	 * Uses the same link rules as getTaskMenu, but without the card wrapper or Prev link, and
	 * groups here are always links, never expanded. pNodeID is the path of the group being
	 * expanded.
	 */
	public String getSubTaskMenu(HttpServletRequest request,
			HttpServletResponse response, AbstractController controller,
			List tasks, String pNodeID) {
		String reqURL=request.getRequestURI();
		String ctxName=request.getContextPath();
		StringBuffer buffer=new StringBuffer();
		List childs=tasks;
		if(childs!=null){
			for(int i=0;i<childs.size();i++){
				Object obj=childs.get(i);
				if(obj instanceof TaskGroup){
					TaskGroup taskGroup=(TaskGroup)obj;
					String label=taskGroup.getName();
					label=controller.getResourceValue(request, label);
					buffer.append("<a href=\"");
					String url=reqURL+"?cmd=task&pNodeID=";
					if(pNodeID!=null){
						url=url+encodeParam(pNodeID)+":";
					}
					url=url+taskGroup.getId();
					buffer.append(encodeURL(request,response,url));
					buffer.append("\">");
					buffer.append(label);
					buffer.append("</a><br/>\n");
				}else if(obj instanceof TaskInfo){
					TaskInfo taskInfo=(TaskInfo)obj;
					String label=taskInfo.getName();
					label=controller.getResourceValue(request, label);
					String url=taskInfo.getAction();
					if(url.startsWith("/WebContent"))
						url=url.substring(12);
					url=ctxName+"/"+url;
					if(url.indexOf('?')==-1)
						url=url+"?"+taskIdParam+"="+taskInfo.getId();
					else
						url=url+"&"+taskIdParam+"="+taskInfo.getId();
					url=encodeURL(request,response,url);
					buffer.append("<a href=\"");
					buffer.append(url);
					buffer.append("\">");
					buffer.append(label);
					buffer.append("</a><br/>");
				}
			}
			return buffer.toString();
		}
		return null;
	}

	/**
	 * encode the url with SessionManager
	 * @param request
	 * @param response
	 * @param url
	 * @return
	 */
	private String encodeURL(HttpServletRequest request,HttpServletResponse response, String url) {
		String retURL;
		Object obj = request.getAttribute(EMPConstance.ATTR_SESSION_MGR);
		SessionManager sessionManager = null;
		if (obj != null) {
			sessionManager = (SessionManager) obj;
			retURL = sessionManager.encodeURL(request, response, url, "GET");
			// Both branches escape '&' after rewriting, because WML is XML and a raw ampersand
			// cannot stand in an attribute value.
			retURL=replaceAll(retURL,"&","&amp;");
		} else {
			retURL = response.encodeURL(url);
			retURL=replaceAll(retURL,"&","&amp;");
		}
		return retURL;
	}

	private String encodeParam(String value) {
		try {
			// UTF-8 support is required of every Java platform, so this only rethrows as
			// unchecked.
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * Literal, non-regex replacement of every occurrence. For example, replacing & with &amp;
	 * turns a?x=1&y=2 into a?x=1&amp;y=2.
	 */
	protected String replaceAll(String src, String regx, String replacement){
		int len=regx.length();
		String dst="";
		int idx=0;
		int idx1=0;
		while((idx1=src.indexOf(regx, idx))!=-1){
			dst+=src.substring(idx, idx1)+replacement;
			idx=idx1+len;
			// A match ending at the last character stops the scan and leaves no tail to copy.
			if(idx>=src.length())
				break;;
		}
		if(idx<src.length()){
			dst+=src.substring(idx);
		}
		return dst;
	}	
}
