/*
 * Builds HTML navigation menus whose links call a client-side updateDivContent function to reload
 * a chain of page divs. Divs are registered in order through addDivInfo, which links each one to
 * its neighbours; the last one added serves as the content div that task actions load into.
 * getTaskMenu renders one level of the task tree for the div named by the request, so that each
 * group link refills the next div and, by following first children, the divs below it.
 * getRelativeTaskMenu walks back up that chain from a task. Extra divs registered with
 * addUpdateDivInfo are refreshed with every task through getUpdateInfos.
 */
package com.obmerex.emp.web.taskInfo;

import com.obmerex.emp.core.EMPConstance;
import com.obmerex.emp.session.SessionManager;
import com.obmerex.emp.web.servlet.mvc.AbstractController;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EMPTaskMenuMaker implements TaskMenuMaker {
	/**
	 * Registered divs keyed by divId. It stays null until the first addDivInfo call, so
	 * getTaskMenu needs at least one registration before use.
	 */
	private HashMap divInfos;
	
	/**
	 * Tail of the div chain, read as the content div that task actions load into.
	 */
	private DivInfo lastDiv;
	
	private boolean useEMPLayout=true;
	
	/**
	 * Extra divs refreshed with every task link, applied in the order they were added.
	 */
	public List updateDivInfos=new ArrayList();
	/* (non-Javadoc)
	 * @see com.obmerex.emp.web.taskInfo.TaskMenuMaker#getTaskMenu(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, com.obmerex.emp.web.servlet.mvc.AbstractController, java.util.List)
	 */
	@Override
	public String getTaskMenu(HttpServletRequest request, HttpServletResponse response, 
			AbstractController controller, List tasks) {
		String reqURL=EMPStaticTaskMenuMaker.escapeURLChars(request.getRequestURI());
		String ctxName=request.getContextPath();
		String pNodeID=request.getParameter("pNodeID");
		String divId=request.getParameter("divId");
		// The divId request parameter picks which registered div this menu is rendered for; an
		// unknown or missing id yields an empty menu.
		DivInfo curDiv=(DivInfo)this.divInfos.get(divId);
		if(curDiv==null)
			return "";
		// Task actions load into the last registered div, while a group's children load into the
		// div right after the current one.
		String contentDivId=lastDiv.divId;
		DivInfo targetDiv=curDiv.nextDiv;
		
		// Passes the current div id, the clicked element and both CSS classes to the page's
		// changeMe function after each click.
		String changeMeStr="changeMe('"+curDiv.divId+"', this, '"+curDiv.activeClass+
				"', '"+curDiv.normalClass+"')";
		String activeId=request.getParameter("activeId");
		
		StringBuffer buffer=new StringBuffer();
		List childs=tasks;
		if(childs!=null){
			// direction 1 renders the menu as a list
			if(curDiv!=null && curDiv.direction==1){
				buffer.append("\n<ul>\n");
			}
			for(int i=0;i<childs.size();i++){
				Object obj=childs.get(i);
				if(obj instanceof TaskGroup){
					TaskGroup taskGroup=(TaskGroup)obj;
					String label=taskGroup.getName();
					label=controller.getResourceValue(request, label);

					if(curDiv!=null && curDiv.direction==1){
						buffer.append("\n<li>");
					}
					
					buffer.append("<a href=# id=\"");
					buffer.append(taskGroup.getId());
					buffer.append("\" ");
					// With no activeId parameter, the first entry gets the active class.
					if(i==0 && activeId==null){
						buffer.append(" class=\"");
						buffer.append(curDiv.activeClass);
						buffer.append("\" ");
					}
					if(taskGroup.getId().equalsIgnoreCase(activeId)){
						buffer.append(" class=\"");
						buffer.append(curDiv.activeClass);
						buffer.append("\" ");
					}else if(curDiv.normalClass!=null){
						buffer.append(" class=\"");
						buffer.append(curDiv.normalClass);
						buffer.append("\" ");
					}
					// The onclick passes updateDivContent a sequence of (url, div id, 'text')
					// triples: first the group's children for the next div, then any prefilled
					// lower divs, then the default task and the update divs.
					buffer.append(" onclick=\"javascript:updateDivContent('");
					String url=reqURL+"?cmd=task";
					buffer.append(encodeURL(request,response,url));
					// The group link extends the path with ':'. For example, pNodeID A and group B
					// request pNodeID=A:B for the next div.
					buffer.append("&pNodeID=");
					if(pNodeID!=null){
						buffer.append(encodeParam(pNodeID));
						buffer.append(":");
					}
					buffer.append(taskGroup.getId());
					buffer.append("&divId=");
					buffer.append(targetDiv.divId);		
					
					buffer.append("', '");
					buffer.append(targetDiv.divId);
					buffer.append("', 'text' ");//type=text
					
					DivInfo div=targetDiv.nextDiv;
					String nPNodeID; 
					TaskGroup curGroup=taskGroup;
					// The prefill path below uses '.' as its separator instead, starting from A.B
					// in that example.
					if(pNodeID!=null)
						nPNodeID=pNodeID+"."+taskGroup.getId();
					else
						nPNodeID=taskGroup.getId();
					// Each pass descends to the first child group and asks for it to be rendered
					// into the following div. For example, child C of B loads pNodeID=A.B.C into
					// the div after the next one. The loop stops before the content div, at a
					// group with no children, or when the first child is a task.
					while(div!=null && div.nextDiv!=null){//fill each following div except the last with the first child group
						List child=curGroup.getChilds();
						if(child==null)	break;
						Object obj1=child.get(0);
						if(obj1 instanceof TaskGroup){
							curGroup=(TaskGroup)obj1;
							String tUpID=div.divId;
							try{
								buffer.append(", '");
									String url1=reqURL+"?cmd=task";
									buffer.append(encodeURL(request,response,url1));
									buffer.append("&pNodeID=");
									if(nPNodeID!=null){
										buffer.append(encodeParam(nPNodeID));
										buffer.append(".");
										nPNodeID=nPNodeID+"."+curGroup.getId();
									}else
										nPNodeID=curGroup.getId();
									buffer.append(curGroup.getId());
									buffer.append("&divId=");
									buffer.append(tUpID);

								buffer.append("', '");
								buffer.append(tUpID);
								buffer.append("', 'text' ");
								div=div.nextDiv;
							}catch(Exception e){
							}
						}else{
							break;
						}
					}
					// A group's default task, if set, is loaded straight into the content div, so
					// one click shows a page as well as the submenus.
					String dftTaskId=taskGroup.getDftTaskId();
					if(dftTaskId!=null){
						// Whenever a group has a default task, the controller must be a
						// TaskInfoController, otherwise this cast throws ClassCastException.
						TaskInfoController taskController=(TaskInfoController)controller;
						TaskInfo taskInfo=taskController.getTaskInfo(request,dftTaskId);
						if(taskInfo!=null){
							buffer.append(", '");
							url=taskInfo.getAction();
							url=ctxName+"/"+url;
							url=encodeURL(request,response,url);
							buffer.append(url);
							buffer.append("', '");
							buffer.append(contentDivId);
							buffer.append("', 'text'");
							buffer.append(getUpdateInfos(request,response,taskInfo));
						}
					}
					
					buffer.append(");");
					
					buffer.append(changeMeStr);
					buffer.append("\">");
					buffer.append(label);
					buffer.append("</a>\n");
					
					// Optional separator written after every entry, including the last.
					if(curDiv.delimStr!=null)
						buffer.append(curDiv.delimStr);
					
					if(curDiv!=null && curDiv.direction==1){
						buffer.append("\n</li>\n");
					}
				}else if(obj instanceof TaskInfo){
					TaskInfo taskInfo=(TaskInfo)obj;
					String label=taskInfo.getName();
					label=controller.getResourceValue(request, label);
					String url=taskInfo.getAction();
					// Drops the 11-character /WebContent prefix plus the character after it. So
					// /WebContent/page.jsp becomes page.jsp, and then /ctx/page.jsp under context
					// path /ctx.
					if(url.startsWith("/WebContent"))
						url=url.substring(12);
					url=ctxName+"/"+url;
					url=encodeURL(request,response,url);
					
					if(curDiv!=null && curDiv.direction==1){
						buffer.append("\n<li>");
					}

					buffer.append("<a href=# id=\"");
					buffer.append(taskInfo.getId());
					buffer.append("\" ");
					if(i==0 && activeId==null){
						buffer.append("class=\"");
						buffer.append(curDiv.activeClass);
						buffer.append("\" ");
					}
					
					if(taskInfo.getId().equalsIgnoreCase(activeId)){
						buffer.append(" class=\"");
						buffer.append(curDiv.activeClass);
						buffer.append("\" ");
					}else if(curDiv.normalClass!=null){
						buffer.append(" class=\"");
						buffer.append(curDiv.normalClass);
						buffer.append("\" ");
					}					
					buffer.append("onclick=\"javascript:updateDivContent('");
					buffer.append(url);
					buffer.append("', '");
					buffer.append(contentDivId);
					buffer.append("', 'text'");//type=text
					buffer.append(getUpdateInfos(request,response,taskInfo));
					buffer.append(");");
					buffer.append(" ");
					buffer.append(changeMeStr);
					buffer.append("\">");
					buffer.append(label);
					buffer.append("</a>\n");
					
					if(curDiv.delimStr!=null)
						buffer.append(curDiv.delimStr);
					
					if(curDiv!=null && curDiv.direction==1){
						buffer.append("\n</li>\n");
					}				
				}
			}

			if(curDiv!=null && curDiv.direction==1){
				buffer.append("\n</ul>\n");
			}
			
			// appendStr is added once, after the whole menu.
			if(curDiv.appendStr!=null)
				buffer.append(curDiv.appendStr);
			
			return buffer.toString();
		}
		// A null task list returns null, unlike the empty string returned for an unknown div.
		return null;
	}
	


	/* (non-Javadoc)
	 * @see com.obmerex.emp.web.taskInfo.TaskMenuMaker#getRelativeTaskMenu(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, com.obmerex.emp.web.servlet.mvc.AbstractController, java.util.List)
	 */
	@Override
	public String getRelativeTaskMenu(HttpServletRequest request,
			HttpServletResponse response, 
			AbstractController controller, List tasks) {
		// Each related-task link loads its task's action into the content div, then re-renders
		// every menu div above it so the tree shows where the task lives.
		DivInfo contentDiv=lastDiv;
		StringBuffer buffer=new StringBuffer();
		String ctxName=request.getContextPath();
		String reqURL=EMPStaticTaskMenuMaker.escapeURLChars(request.getRequestURI());

		for(int i=0;i<tasks.size();i++){
			TaskInfo aTaskInfo=(TaskInfo)tasks.get(i);
			String label=aTaskInfo.getName();
			label=controller.getResourceValue(request, label);
			String url=aTaskInfo.getAction();
			if(url.startsWith("/WebContent"))
				url=url.substring(12);
			url=ctxName+"/"+url;
			url=encodeURL(request,response,url);
			
			buffer.append("<li>");
			buffer.append("<a href=# ");
			buffer.append("onclick=\"javascript:updateDivContent('");
			buffer.append(url);
			buffer.append("', '");
			buffer.append(contentDiv.divId);
			buffer.append("', 'text' ");//type=text
			// Climbs the task's groups until reaching a group with no parent, moving divInf up the
			// div chain in step. Example with divs D0, D1, D2 and the content div: task T in G2,
			// under G1, under the root, reloads D2 with T active, then D1 with G2 active. This
			// leaves divInf at D0 and actId at G1.
			TaskGroup group=aTaskInfo.getParent();
			DivInfo divInf=contentDiv.lastDiv;
			String actId=aTaskInfo.getId();
			while(group.getParent()!=null){
				buffer.append(", '");
				url=reqURL+"?cmd=task";
				buffer.append(encodeURL(request,response,url));
				// Ancestor id path from getPgroupIdStr, joined with ':'.
				String pNodeStr=getPgroupIdStr(group);
				if(pNodeStr!=null){
					buffer.append("&pNodeID=");
					buffer.append(pNodeStr);
					buffer.append("&divId=");
					buffer.append(divInf.divId);
				}else{
					buffer.append("&divId=");
					buffer.append(divInf.divId);
				}
				buffer.append("&activeId=");
				buffer.append(actId);
				
				buffer.append("', '");
				buffer.append(divInf.divId);
				buffer.append("', 'text' ");//type=text
				
				actId=group.getId();
				group=group.getParent();
				divInf=divInf.lastDiv;
			}
			buffer.append(getUpdateInfos(request,response,aTaskInfo));
			buffer.append(");");
			// The div where the climb stops is not reloaded; changeActiveItem only switches its
			// active item to actId.
			String changeActStr="changeActiveItem('"+divInf.divId+"', '"+actId+"', '"+divInf.activeClass+
					"', '"+divInf.normalClass+"');";
			buffer.append(changeActStr);
			
			buffer.append("\">");
			buffer.append(label);
			buffer.append("</a>\n");
			
			buffer.append("</li>");
		}
		buffer.append("</ul>");
		return buffer.toString();
	}
	
	public String getUpdateInfos(HttpServletRequest request,
			HttpServletResponse response, TaskInfo taskInfo){
		// Builds the trailing (url, div id, 'text') triples for every registered update div;
		// content types other than the three handled here add nothing.
		StringBuffer buffer=new StringBuffer();
		String reqURL=EMPStaticTaskMenuMaker.escapeURLChars(request.getRequestURI());
		String ctxName=request.getContextPath();
		for(int i=0;i<updateDivInfos.size();i++){
			UpdateDivInfo uDiv=(UpdateDivInfo)updateDivInfos.get(i);
			if("relativeTask".equals(uDiv.contentType)){
				buffer.append(", '");
				String url=reqURL+"?cmd=relativeTask";
				buffer.append(encodeURL(request,response,url));
				buffer.append("&taskInfoId=");
				buffer.append(taskInfo.getId());
				buffer.append("', '");
				buffer.append(uDiv.divId);
				buffer.append("', 'text'");//type=text
			}else if("taskHelpItem".equals(uDiv.contentType)){
				buffer.append(", '");
				String url=reqURL+"?cmd=helpItem";
				buffer.append(encodeURL(request,response,url));
				buffer.append("&taskInfoId=");
				buffer.append(taskInfo.getId());
				buffer.append("', '");
				buffer.append(uDiv.divId);
				buffer.append("', 'text'");//type=text
			}else if("url".equals(uDiv.contentType)){
				buffer.append(", '");
				String url=uDiv.url;
				// Only the first $taskInfoId; placeholder is replaced. For example,
				// help/show.do?id=$taskInfoId; with task T1 gives /ctx/help/show.do?id=T1 before
				// encoding.
				int idx=url.indexOf("$taskInfoId;");
				if(idx!=-1){
					url=url.substring(0, idx)+taskInfo.getId()+url.substring(idx+"$taskInfoId;".length());
				}
				url=ctxName+"/"+url;
				url=encodeURL(request,response,url);
				buffer.append(url);
				buffer.append("', '");
				buffer.append(uDiv.divId);
				buffer.append("', 'text'");//type=text
			}
		}
		return buffer.toString();
	}

	/* (non-Javadoc)
	 * @see com.obmerex.emp.web.taskInfo.TaskMenuMaker#getHelpMenu(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, com.obmerex.emp.web.servlet.mvc.AbstractController, com.obmerex.emp.web.taskInfo.TaskInfo)
	 */
	@Override
	public String getHelpMenu(HttpServletRequest request,
			HttpServletResponse response, AbstractController controller,
			TaskInfo task) {
		// Returns two fixed help entries labelled with the task id, plus a right-aligned link; all
		// three open help.htm in the same named popup window.
		String appendStr="<div class=\"text_right\"><a onclick='javascript:window.open " +
			"(\"help.htm\", \"exit_snapshot\", "+
	        "\"height=650, width=800, top=0, left=100, toolbar=no, menubar=no, "+
	        "scrollbars=no,"+
	        "status=no,resizable=yes\")'>更多疑问 >></a></div>";	
		
		StringBuffer buf=new StringBuffer();
		buf.append("<ul>");
		buf.append("<li><a  ");
		buf.append("onclick='javascript:window.open " +
				"(\"help.htm\", \"exit_snapshot\", "+
		        "\"height=650, width=800, top=0, left=100, toolbar=no, menubar=no, "+
		        "scrollbars=no,"+
		        "status=no,resizable=yes\")'>");
		buf.append("Help Item1 for "+task.getId()+"</a></li>");
		
		buf.append("<li><a  ");
		buf.append("onclick='javascript:window.open " +
				"(\"help.htm\", \"exit_snapshot\", "+
		        "\"height=650, width=800, top=0, left=100, toolbar=no, menubar=no, "+
		        "scrollbars=no,"+
		        "status=no,resizable=yes\")'>");
		buf.append("Help Item2 for "+task.getId()+"</a></li>");
		buf.append("</ul>");
		buf.append(appendStr);
		return buf.toString();
	}

	private String getPgroupIdStr(TaskGroup group){
		// Prepends each ancestor id with ':' while climbing, stopping at the top or at a group
		// without an id. G2 under G1 under an id-less root gives G1:G2; a group without an id
		// gives null.
		String tmp=null;
		TaskGroup agroup=group;
		while(agroup!=null && agroup.getId()!=null){
			if(tmp!=null)
				tmp=agroup.getId()+":"+tmp;
			else
				tmp=agroup.getId();
			agroup=agroup.getParent();
		}
		return tmp;
	}

	public EMPTaskMenuMaker() {
		super();
	}

	/**
	 * Call order defines the chain: each new div links back to the previous tail and becomes the
	 * new tail. A repeated divId replaces the map entry, but both objects stay in the chain.
	 */
	public void addDivInfo(DivInfo divInfo){
		if(divInfos==null)
			divInfos=new HashMap();
		divInfos.put(divInfo.divId, divInfo);
		if(lastDiv!=null)
			lastDiv.nextDiv=divInfo;
		divInfo.lastDiv=lastDiv;
		lastDiv=divInfo;
	}

	/**
	 * @return the useEMPLayout
	 */
	public boolean isUseEMPLayout() {
		return useEMPLayout;
	}

	/**
	 * @param useEMPLayout the useEMPLayout to set
	 */
	public void setUseEMPLayout(boolean useEMPLayout) {
		this.useEMPLayout = useEMPLayout;
	}
	
	public void addUpdateDivInfo(UpdateDivInfo uDiv){
		this.updateDivInfos.add(uDiv);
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
		// A SessionManager stored as a request attribute takes over URL rewriting; without one,
		// the servlet container's encodeURL is used.
		Object obj = request.getAttribute(EMPConstance.ATTR_SESSION_MGR);
		SessionManager sessionManager = null;
		if (obj != null) {
			sessionManager = (SessionManager) obj;
			retURL = sessionManager.encodeURL(request, response, url, "GET");
		} else {
			retURL = response.encodeURL(url);
		}
		return retURL;
	}

	private String encodeParam(String value) {
		try {
			// UTF-8 is a charset every Java platform must support, so the checked exception is
			// only rethrown as unchecked.
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
