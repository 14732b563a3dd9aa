/*
 * Serves task-menu requests. On first use it initializes the TaskInfoProvider from the request's
 * root path under double-checked locking, then dispatches on the cmd parameter. Each handler reads
 * the session Context, and the user id from it when userIdField is set, then asks the provider for
 * task data. It then either writes a menu string built by the TaskMenuMaker straight to the
 * response, or, when a taskView is configured, returns a ModelAndView holding a TaskTreeNode tree.
 * Task links are built by prefixing the context path, appending the task id parameter and passing
 * the URL through encodeURL.
 */
package com.obmerex.emp.web.taskInfo;

import com.obmerex.emp.core.Context;
import com.obmerex.emp.core.EMPConstance;
import com.obmerex.emp.log.EMPLog;
import com.obmerex.emp.session.Session;
import com.obmerex.emp.session.SessionManager;
import com.obmerex.emp.web.servlet.ModelAndView;
import com.obmerex.emp.web.servlet.mvc.EMPRequestController;
import com.obmerex.emp.web.servlet.view.View;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TaskInfoController extends EMPRequestController {
	
	/**
	 * Both setName and setId write this field, so either configuration key names the controller.
	 */
	private String name;
	
	/**
	 * 菜单生成器
	 */
	protected TaskMenuMaker taskMenuMaker;
	
	private String userIdField;
	
	/**
	 * 传递给任务执行的task info id参数名称
	 */
	private String taskIdParam = "_TSKID";

	/**
	 * Volatile so that the unsynchronized first check in doRequest sees the write made inside the
	 * synchronized block; it stays false when initialization throws, so a later request tries
	 * again.
	 */
	private volatile boolean isInit = false;
	
	/**
	 * When true, doRequest stores the provider and the request URI into the session Context under
	 * providerParamName and taskActionURLParamName.
	 */
	private boolean reserveTaskProvider=false;
	
	private String providerParamName = "_TSKPRV";
	
	private String taskActionURLParamName = "_TSKURL";
	/**
	 * 视图集合，其中taskView为任务树视图
	 */	
	private Map views = null;
	
	protected TaskInfoProvider taskInfoProvider = null;
	
	/**
	 * Set as the response content type before every outputContent write, when non-null.
	 */
	private String contentType = null;
	
	/**
	 * Charset used to turn output text into bytes; null falls back to the platform default
	 * charset.
	 */
	private String encoding = null;	
	
	/**
	 * Returns null whenever a handler has already written the response itself; only the taskView
	 * branch returns a ModelAndView for the framework to render.
	 */
	public ModelAndView doRequest(HttpServletRequest request,
			HttpServletResponse response) {
		ModelAndView view = null;
		//如果启动了性能监控器，则访问计数单元的访问次数加1
		if(openMonitor)	accessInfo.newAccess();		
		// Lazy one-time initialization: the provider loads itself from the root path that the
		// framework placed on the request.
		if(!isInit){
			synchronized (this) {
				if(!isInit){
					//初始化taskInfo
					try{
						String rootPath = (String)request.getAttribute(EMPConstance.ATTR_ROOTPATH);
						this.taskInfoProvider.initializeFrom(rootPath);						
						isInit = true;
					}catch(Exception ex){
						//出错，写日志
						EMPLog.log(EMPConstance.EMP_MVC,
								EMPLog.ERROR,
								0,
								"Failed to initialize taskinfo!", ex);
						//提示错误
						outputContent(response, "Internal error!");
						// Initialization failure ends this request with an error body and a null
						// view, and isInit remains false.
						return view;
					}
				}
			}
		}

		//获取命令
		String cmd = request.getParameter("cmd");
		
		
		// Publishing the provider into the session Context is best effort; any exception is
		// swallowed, so the request proceeds either way.
		try{
			Session session = getSessionManager().getSession(request, response,false);
			if(session != null && this.reserveTaskProvider){
				Context ctx = (Context)session.getAttribute(EMPConstance.ATTR_CONTEXT);
				if(ctx != null){
					ctx.setAttribute(this.providerParamName, taskInfoProvider);
					ctx.setAttribute(this.taskActionURLParamName, request.getRequestURI());
				}
			}
				
		}catch(Exception ex){
			
		}
		
		// Every command needs the provider, so a null one yields an error body and a null view.
		if(this.taskInfoProvider == null){
			//提示错误
			outputContent(response, "Internal error!");
			EMPLog.log(EMPConstance.EMP_MVC,
					EMPLog.ERROR,
					0,
					"TaskInfoProvider not initialize for TaskInfoController!");
			return view;
		}
		
		// Order of dispatch: relativeTask and helpItem come first. Otherwise a configured taskView
		// selects the model-and-view path, and without one the menu markup is written directly;
		// for example, cmd=task with a taskView goes to getTaskTreeModel.
		if("relativeTask".equals(cmd)){
			doGetRelativeTask(request, response);
		}else if("helpItem".equals(cmd)){
			doGetHelpItem(request, response);
		}else if(this.views !=null && this.views.get("taskView")!=null){
			View jsp = (View)this.views.get("taskView");
			Map model = this.getTaskTreeModel(request, response);
			view = new ModelAndView(model,jsp);
		}else{
			doGetTask(request, response);
		}
		return view;
	}
	
	
	/**
	 * 获取UserInfo字段，并获取下一级节点
	 * @param request
	 * @param response
	 */
	private void doGetTask(HttpServletRequest request,
			HttpServletResponse response){
		// If the session or its Context is unavailable, sessionCtx stays null and the user id
		// lookup below fails quietly, so the provider receives nulls.
		String userId = null;
		Context sessionCtx = null;
		try{
			Session session = getSessionManager().getSession(request, response,false);
			sessionCtx = (Context)session.getAttribute(EMPConstance.ATTR_CONTEXT);
		}catch(Exception ex){
			
		}
		if(userIdField != null ){
			try{
				userId = (String)sessionCtx.getDataValue(userIdField);
			}catch(Exception ex){
				
			}
		}
		// A null pNodeID asks the provider for the root level.
		String pNodeID = request.getParameter("pNodeID");
		request.getParameter("divId");
		List childs = this.taskInfoProvider.getTaskInfos(sessionCtx,userId, pNodeID);
		// A null list is the provider's failure signal; an empty list still goes to the menu
		// maker.
		if(childs == null){
			//提示错误
			outputContent(response, "Internal error!");
			EMPLog.log(EMPConstance.EMP_MVC,
					EMPLog.ERROR,
					0,
					"TaskInfoProvider return null for " + pNodeID);
			
		}else{
			String content = this.taskMenuMaker.getTaskMenu(request, response, this, childs);
			outputContent(response, content);
			// The generated markup is also logged at INFO under the task-info category.
			EMPLog.log(EMPConstance.EMP_TASKINFO,
					EMPLog.INFO,
					0,
					content);
		}
	}
	
	private void doGetRelativeTask(HttpServletRequest request,
			HttpServletResponse response){
		// taskInfoId comes straight from the request and is HTML-escaped before being echoed in
		// the not-found message.
		String taskInfoId = request.getParameter("taskInfoId");
		String userId = null;
		Context sessionCtx = null;
		try{
			Session session = getSessionManager().getSession(request, response,false);
			sessionCtx = (Context)session.getAttribute(EMPConstance.ATTR_CONTEXT);
		}catch(Exception ex){
			
		}
		if(userIdField != null ){
			try{
				userId = (String)sessionCtx.getDataValue(userIdField);
			}catch(Exception ex){
				
			}
		}
		
		List relativeTasks = this.taskInfoProvider.getRelativeTasks(sessionCtx, userId, taskInfoId);
		if(relativeTasks == null){
			//提示错误
			outputContent(response, "task info not found: " + escapeText(taskInfoId));
		}else{
			String content = this.taskMenuMaker.getRelativeTaskMenu(request, response, this, relativeTasks);
			outputContent(response, content);
			EMPLog.log(EMPConstance.EMP_TASKINFO,
					EMPLog.INFO,
					0,
					content);
		}
		
	}
	
	/**
	 * Resolves one task for the current session user without writing anything; it passes null as
	 * the response to getSession and returns the provider's result, null included.
	 */
	public TaskInfo getTaskInfo(HttpServletRequest request,String taskInfoId){
		String userId = null;
		Context sessionCtx = null;
		
		try{
			Session session = getSessionManager().getSession(request, null,false);
			sessionCtx = (Context)session.getAttribute(EMPConstance.ATTR_CONTEXT);
		}catch(Exception ex){			
		}
		
		if(userIdField != null ){
			try{
				userId = (String)sessionCtx.getDataValue(userIdField);
			}catch(Exception ex){				
			}
		}
		
		TaskInfo taskInfo = this.taskInfoProvider.getTaskInfo(sessionCtx, userId, taskInfoId);
		return taskInfo;
	}
	
	private void doGetHelpItem(HttpServletRequest request,
			HttpServletResponse response){
		String taskInfoId = request.getParameter("taskInfoId");
		String userId = null;
		Context sessionCtx = null;
		try{
			Session session = getSessionManager().getSession(request, response,false);
			sessionCtx = (Context)session.getAttribute(EMPConstance.ATTR_CONTEXT);
		}catch(Exception ex){
			
		}
		if(userIdField != null ){
			try{
				userId = (String)sessionCtx.getDataValue(userIdField);
			}catch(Exception ex){
				
			}
		}
				
		TaskInfo taskInfo = this.taskInfoProvider.getTaskInfo(sessionCtx, userId, taskInfoId);
		// A missing task yields an escaped not-found message instead of the help menu.
		if(taskInfo == null){
			//提示错误
			outputContent(response, "task info not found: " + escapeText(taskInfoId));
		}else{
			String content = this.taskMenuMaker.getHelpMenu(request, response, this, taskInfo);
			outputContent(response, content);
		}
		
	}
	
	
	/**
	 * Escapes the five HTML special characters, so "a<b" becomes "a&lt;b". A null input returns
	 * null.
	 */
	private static String escapeText(String src){
		if(src == null) return null;
		// Capacity starts at the input length and grows as entities are appended, e.g. "a&b" (3
		// chars) becomes "a&amp;b" (7).
		StringBuffer sb = new StringBuffer(src.length());
		for(int i = 0; i < src.length(); i++){
			char c = src.charAt(i);
			switch(c){
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Writes raw bytes to the output stream rather than a writer, so the configured encoding, not
	 * the response charset, fixes the byte form; write errors are logged, not rethrown.
	 */
	private void outputContent(HttpServletResponse response,String content){
		try{
			if(this.contentType != null){
				response.setContentType(this.contentType);
			}
			if(this.encoding != null){
				response.getOutputStream().write(content.getBytes(this.encoding));	
			}else{
				response.getOutputStream().write(content.getBytes());
			}
		}catch(Exception ex){
			EMPLog.log(EMPConstance.EMP_MVC,
					EMPLog.ERROR,
					0,
					"Failed to output taskInfo content.", ex);
		}
	}

	public String getName() {
		return this.name;
	}

	public void setName(String value) {
		this.name = value;
	}
	
	public void setId(String value) {
		this.name = value;
	}

	/**
	 * -1 reports that no modification time is known.
	 */
	public long getLastModified(HttpServletRequest request) {
		return -1;
	}
	
	/**
	 * 将div信息的字符串表达解析成一个HashMap
	 * @param src
	 * @return
	 */
	protected HashMap parseDivInfo(String src){
		// Parses "menu:on:off;sub:on2:off2" into DivInfo objects keyed by div id and chained in
		// input order, so menu.nextDiv is sub and sub.lastDiv is menu. Each entry needs three
		// colon-separated parts or nextToken throws NoSuchElementException; a repeated id replaces
		// the earlier map entry while the chain keeps both.
		HashMap divs = new HashMap();
		if(src != null){			
			StringTokenizer token = new StringTokenizer(src,";");
			DivInfo lastDivInfo = null;
			while(token.hasMoreTokens()){
				String divStr = token.nextToken();
				StringTokenizer divInfoToken = new StringTokenizer(divStr,":");
				String divId = divInfoToken.nextToken();
				String activeClass = divInfoToken.nextToken();
				String normalClass = divInfoToken.nextToken();
				DivInfo divInfo = new DivInfo();
				divInfo.divId = divId;
				divInfo.activeClass = activeClass;
				divInfo.normalClass = normalClass;
				if(lastDivInfo != null) lastDivInfo.nextDiv = divInfo;
				divInfo.lastDiv = lastDivInfo;
				lastDivInfo = divInfo;
				
				divs.put(divId, divInfo);
			}
		}
		return divs;
	}
	
	/**
	 * Intentionally empty; the provider is initialized lazily in doRequest.
	 */
	public void initialize(){}
	
	public TaskInfoProvider getTaskInfoProvider() {
		return this.taskInfoProvider;
	}

	public void setTaskInfoProvider(TaskInfoProvider taskInfoProvider) {
		this.taskInfoProvider = taskInfoProvider;
	}

	public String getUserIdField() {
		return this.userIdField;
	}

	public void setUserIdField(String userIdField) {
		this.userIdField = userIdField;
	}

	public TaskMenuMaker getTaskMenuMaker() {
		return this.taskMenuMaker;
	}

	public void setTaskMenuMaker(TaskMenuMaker taskMenuMaker) {
		this.taskMenuMaker = taskMenuMaker;
	}
	
	/**
	 * @return the contentType
	 */
	public String getContentType() {
		return contentType;
	}

	/**
	 * @param contentType the contentType to set
	 */
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	/**
	 * @return the providerParamName
	 */
	public String getProviderParamName() {
		return providerParamName;
	}

	/**
	 * @param providerParamName the providerParamName to set
	 */
	public void setProviderParamName(String providerParamName) {
		this.providerParamName = providerParamName;
	}

	/**
	 * @return the reserveTaskProvider
	 */
	public boolean isReserveTaskProvider() {
		return reserveTaskProvider;
	}

	/**
	 * @param reserveTaskProvider the reserveTaskProvider to set
	 */
	public void setReserveTaskProvider(boolean reserveTaskProvider) {
		this.reserveTaskProvider = reserveTaskProvider;
	}

	/**
	 * @return the taskActionURLParamName
	 */
	public String getTaskActionURLParamName() {
		return taskActionURLParamName;
	}

	/**
	 * @param taskActionURLParamName the taskActionURLParamName to set
	 */
	public void setTaskActionURLParamName(String taskActionURLParamName) {
		this.taskActionURLParamName = taskActionURLParamName;
	}

	/**
	 * @return the encoding
	 */
	public String getEncoding() {
		return encoding;
	}

	/**
	 * @param encoding the encoding to set
	 */
	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}
	
	/**
	 * @return the views
	 */
	public Map getViews() {
		return views;
	}

	/**
	 * @param views the views to set
	 */
	public void setViews(Map views) {
		this.views = views;
	}
	
	/**
	 * Builds a model with TASK_TREE, one node per child of pNodeID, plus _PrevNode below the root.
	 * Groups whose parent shows groups are expanded one level inline; the others become links back
	 * to this controller with cmd=task and the extended path.
	 */
	private Map getTaskTreeModel(HttpServletRequest request,
			HttpServletResponse response) {
		 String reqURL = request.getRequestURI();
		 String ctxName = request.getContextPath();
		 Map model = new HashMap();
		String userId = null;
		Context sessionCtx = null;
		try{
			Session session = getSessionManager().getSession(request, response,false);
			sessionCtx = (Context)session.getAttribute(EMPConstance.ATTR_CONTEXT);
		}catch(Exception ex){
			
		}
		if(userIdField != null ){
			try{
				userId = (String)sessionCtx.getDataValue(userIdField);
			}catch(Exception ex){
				
			}
		}
		String pNodeID = request.getParameter("pNodeID");
		request.getParameter("divId");
		List childs = this.taskInfoProvider.getTaskInfos(sessionCtx,userId, pNodeID);
		if(childs == null){
			//提示错误
			outputContent(response, "Internal error!");
			EMPLog.log(EMPConstance.EMP_MVC,
					EMPLog.ERROR,
					0,
					"TaskInfoProvider return null for " + pNodeID);
			// On a null list the error body is written and an empty model is still returned, which
			// doRequest wraps in a ModelAndView with the taskView.
			return model;
		}else{
			 TaskTreeNode treeNode = new TaskTreeNode();
			 model.put("TASK_TREE", treeNode);
			 for (int i = 0; i < childs.size(); i++) {
			 	Object obj = childs.get(i);				
			 	if (obj instanceof TaskGroup) {
			 		TaskGroup taskGroup = (TaskGroup) obj;					
					TaskGroup pGroup = taskGroup.getParent();				
					String label = taskGroup.getName();
					// Group and task names are looked up as resource keys, so labels follow the
					// request's resources.
					label = getResourceValue(request, label);
					
					//判断是否要显示menu
					if(pGroup.isGroupShow()){						
						String pnd ;
						if(pNodeID == null){
							pnd = taskGroup.getId();
						}else{
							pnd = pNodeID + ":" + taskGroup.getId();
						}						
						TaskTreeNode cNode = getSubTaskMenu(request, response, taskGroup.getChilds(), pnd);
						treeNode.add(cNode);
						cNode.setLabel(label);
					}else{
						TaskTreeNode aNode = new TaskTreeNode();
						treeNode.add(aNode);
						aNode.setLabel(label);
						String url = reqURL + "?cmd=task&pNodeID=";
						if(pNodeID != null){							
							url  = url  + pNodeID + ":";							
							}
						url = url + taskGroup.getId();
						aNode.setHref(encodeURL(request, response, url));					
					}
				}else if (obj instanceof TaskInfo) {
					TaskInfo taskInfo = (TaskInfo) obj;
					String label = taskInfo.getName();
					label = getResourceValue(request, label);
					String url = taskInfo.getAction();
					
					// An action "/WebContent/x.jsp" drops its first 12 characters to give "x.jsp",
					// then becomes "/app/x.jsp" under context path "/app". The task id is then
					// joined with ? or &, depending on whether a query string already exists, e.g.
					// "/app/x.jsp?_TSKID=t1".
					if(url.startsWith("/WebContent")) url = url.substring(12);
					url = ctxName + "/" + url;
					if(url.indexOf('?') == -1){
						url = url + "?" + this.taskIdParam + "=" + taskInfo.getId();
					}else{
						url = url + "&" + this.taskIdParam + "=" + taskInfo.getId();
					}
					url = encodeURL(request, response, url);
					TaskTreeNode aNode = new TaskTreeNode();
					treeNode.add(aNode);
					aNode.setLabel(label);
					aNode.setHref(url);
				}			
			}
			 //输出上一级的连接	
			if(pNodeID != null){
				String url = reqURL + "?cmd=task";
				int idx = pNodeID.lastIndexOf(':');
				if(idx != -1){
					url = url + "&" + "pNodeID=";
					url  = url  + pNodeID.substring(0,idx);
				}
				TaskTreeNode lNode = new TaskTreeNode();
				lNode.setHref(encodeURL(request, response, url));					
				// "Prev" is a resource key, so the back-link label can be localized.
				String prevLabel = getResourceValue(request,"Prev");
				lNode.setLabel(prevLabel);
				
				model.put("_PrevNode", lNode);
			}
		}
		return model;
	}
	
	/**
	 * 获取子树的菜单
	 * @param request
	 * @param response
	 * @param tasks
	 * @param pNodeID 当前节点父节点的全路径
	 */
	private TaskTreeNode getSubTaskMenu(HttpServletRequest request,
			HttpServletResponse response, List tasks, String pNodeID){
		
		String reqURL = request.getRequestURI();
		String ctxName = request.getContextPath();
		
		// Builds a single level only: nested groups become cmd=task links carrying the path plus
		// their id instead of being expanded further, and a null list returns null.
		List childs = tasks;
		if(childs == null){
			return null;
		}else{
			TaskTreeNode treeNode = new TaskTreeNode();
		 	for (int i = 0; i < childs.size(); i++) {
		 		Object obj = childs.get(i);
		 		// The node is added before the type check, so an entry that is neither a group nor
		 		// a task still leaves an empty node in the tree.
		 		TaskTreeNode aNode = new TaskTreeNode();
				treeNode.add(aNode);				
				if (obj instanceof TaskGroup) {					
					TaskGroup taskGroup = (TaskGroup) obj;
					taskGroup.getParent();
					String label = taskGroup.getName();
					label = getResourceValue(request, label);
					aNode.setLabel(label);
					String url = reqURL + "?cmd=task&pNodeID=";
					if(pNodeID != null){							
						url  = url  + pNodeID + ":";							
					}
					url = url + taskGroup.getId();
					aNode.setHref(encodeURL(request, response, url));	
				}else if (obj instanceof TaskInfo) {
					TaskInfo taskInfo = (TaskInfo) obj;
					String label = taskInfo.getName();
					label = getResourceValue(request, label);
					String url = taskInfo.getAction();
					if(url.startsWith("/WebContent")) url = url.substring(12);
					url = ctxName + "/" + url;
					if(url.indexOf('?') == -1){
						url = url + "?" + this.taskIdParam + "=" + taskInfo.getId();
					}else{
						url = url + "&" + this.taskIdParam + "=" + taskInfo.getId();
					}
					url = encodeURL(request, response, url);
					aNode.setLabel(label);
					aNode.setHref(url);
				}		
			}
		 	return treeNode;
		}
	}
	
	/**
	 * 对URL进行encode处理，主要是给URL加上sessionId
	 * @param request 当前请求
	 * @param response 当前响应对象
	 * @param url 要进行encode的URL
	 * @return encode后的URL
	 */
	private String encodeURL(HttpServletRequest request, HttpServletResponse response,String url){
		String retURL = null;
		// A SessionManager placed on the request takes precedence and encodes as for a GET;
		// otherwise the servlet container's encodeURL is used.
		SessionManager sessionManager = (SessionManager)request.getAttribute(EMPConstance.ATTR_SESSION_MGR);
		if(sessionManager != null){
			retURL = sessionManager.encodeURL(request, response, url,"GET");
		}else{
			retURL = response.encodeURL(url);
		}
		
		return retURL;
	}
	/**
	 * 进行字符串的全部替换
	 * @param src
	 * @param regx
	 * @param replacement
	 * @return
	 */
	protected String replaceAll(String src, String regx, String replacement){
		// Replaces a literal substring, not a regex: "a.b.c" with "." and "-" gives "a-b-c". When
		// regx never occurs, the loop breaks with idx 0 and the tail copy returns the whole
		// source; a source ending in the match exits with idx equal to its length, so nothing
		// follows the last replacement.
		int len = regx.length();		
		String dst = "";
		int idx = 0;
		do{
			int idx1 = src.indexOf(regx,idx);
			if(idx1 == -1) break;
			dst = dst + src.substring(idx,idx1);
			dst = dst + replacement;
			idx = idx1 + len;
		}while(idx < src.length());
		if(idx < src.length()){
			dst = dst + src.substring(idx);
		}
		return dst;
	}

}
