/*
 * Serves a user's task tree as an XML document. On the first request it has the configured task
 * provider load its definitions from the request's root path. On every request it reads the user
 * id from the session context, asks the provider for the visible tasks and walks the returned list
 * recursively into TaskGroup and TaskInfo elements. Relative action, help and advert links get the
 * web context path and session URL encoding, every attribute value is XML-escaped, and the body is
 * written directly as UTF-8 bytes, so the request method returns no view.
 */
package com.obmerex.emp.web.taskInfo;

import com.obmerex.emp.core.Context;
import com.obmerex.emp.core.EMPConstance;
import com.obmerex.emp.log.EMPLog;
import com.obmerex.emp.session.Session;
import com.obmerex.emp.web.servlet.ModelAndView;
import com.obmerex.emp.web.servlet.mvc.EMPRequestController;

import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * One instance serves concurrent requests; the only field the request methods change is the
 * one-time initialization flag, and the rest is set through the setters.
 */
public class TaskInfoXMLController extends EMPRequestController{
    
    /**
     * Set by both setName and setId, so whichever setter runs last decides the value.
     */
    private String name;
    private String userIdField;
    /**
     * Volatile so the unsynchronized first check in doRequest sees the value written inside the
     * synchronized block; it stays false after a failed load, so the next request tries to load
     * again.
     */
    protected volatile boolean isInit = false;
    
    /**
     * Optional context names for help and advert hrefs, used only when an item gives no web
     * context of its own; each is placed between slashes, e.g. "help" gives "/help/" before the
     * href.
     */
    private String helpWebContext = null;
    private String advertWebContext = null;
    
    protected TaskInfoProvider taskInfoProvider = null;

    /**
     * Counts the access when monitoring is on, makes sure the provider is initialized once, then
     * writes either the XML tree or a plain error text; it returns null on every path because the
     * body has already been written to the response.
     */
    public ModelAndView doRequest(HttpServletRequest request,
            HttpServletResponse response) {
    	if(this.openMonitor){
    		this.accessInfo.newAccess();
    	}
        // Double-checked locking: only the first caller that finds isInit false inside the lock
        // runs the load, and later callers skip it once the flag is set.
        if(! isInit){
            synchronized (this) {
                if(! isInit){
                    try{
                        // The root path comes from a request attribute, so it must be set before
                        // this controller runs; a null provider fails here with an exception,
                        // which is logged and answered with the error text.
                        String rootPath = (String)request.getAttribute(EMPConstance.ATTR_ROOTPATH);
                        this.taskInfoProvider.initializeFrom(rootPath);
                        isInit = true;
                    }catch(Exception e){
                        EMPLog.log(EMPConstance.EMP_MVC, EMPLog.ERROR,0, "Failed to initialize taskinfo!",e);
                        outputContent(response,"Internal error!");
                        return null;
                    }
                }
            }
        }

        // Headers are set here, before the tree output writes any body bytes.
        response.setContentType("text/xml; charset=UTF-8");
        response.addHeader("Cache-Control", "no-cache");
        request.getParameter("cmd");
        try{
            getSessionManager().getSession(request, response, false);
        } catch (Exception ex){
        }
        // Without a provider the client gets a plain error string, although the content type has
        // already been set to XML.
        if(taskInfoProvider == null){
            outputContent(response,"Internal error!");
            EMPLog.log(EMPConstance.EMP_MVC, EMPLog.ERROR,0, "TaskInfoProvider not initialize for TaskInfoController!");
        }else{
            doGetTaskTree(request,response);
        }
        return null;
    }
    
    /**
     * Resolves the session context and user id, fetches the top-level task list from the provider
     * and wraps the built elements in a TaskModel root element.
     */
    private void doGetTaskTree(HttpServletRequest request,HttpServletResponse response){
        
        String userId = null;
        List childs = null;
        Context sessionCtx = null;
        Session session = null;
        // With no session, or a session lacking the context attribute, sessionCtx ends up null and
        // the provider receives null as its context.
        try{
            session = getSessionManager().getSession(request, response, false);
            sessionCtx = (Context)session.getAttribute(EMPConstance.ATTR_CONTEXT);
        }catch(Exception ex){
            sessionCtx = null;
        }
        
        // A configured field name on a null context throws, and the catch leaves userId null; a
        // value that is not a String ends the same way.
        if(userIdField != null){
            try{
                userId = (String)sessionCtx.getDataValue(userIdField);
            }catch(Exception e){
                userId = null;
            }
        }
        // The third argument is always null here, and a null result is treated as a provider
        // failure.
        childs = taskInfoProvider.getTaskInfos(sessionCtx,userId,null);
        if(childs == null){
            outputContent(response,"Internal error!");
            EMPLog.log(EMPConstance.EMP_MVC, EMPLog.ERROR,0, "TaskInfoProvider return null for ");
        }else{
            StringBuffer buf = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<TaskModel>\n");
            buildTaskTree(childs,buf,request,response);
            buf.append("</TaskModel>");
            outputContent(response, buf.toString());
        }
    }
    
    /**
     * Uses the controller's session manager when there is one, so its URL rewriting applies;
     * otherwise falls back to the servlet container's encodeURL.
     */
    private String encodeURL(HttpServletRequest request,HttpServletResponse response,String url){
        String retURL;
        if (sessionManager != null) {
            retURL = sessionManager.encodeURL(request, response, url, "GET");
        } else {
            retURL = response.encodeURL(url);
        }
        return retURL;
    }
    
    /**
     * Appends one element per list entry and recurses into group children, so nesting in the XML
     * mirrors nesting in the list; entries that are neither TaskGroup nor TaskInfo are skipped.
     */
    private void buildTaskTree(List childs,StringBuffer buf,HttpServletRequest request,HttpServletResponse response){
        
        Object obj;
        String url;
        String target;
        // The session context fetched here is used only to fill advert query parameters from
        // session data.
        Session session = sessionManager.getSession(request, response,     false);
    	Context sessionContext = null;
        if (session != null) {
            sessionContext = (Context)session.getAttribute(EMPConstance.ATTR_CONTEXT);
        }
        String ctxName = request.getContextPath();
        // Guarantees a non-empty ctxName starts with '/'; an empty context path stays empty.
        if(ctxName.length() > 0 && ctxName.startsWith("/") == false){
            ctxName = "/"+ctxName;
        }
        for(int i=0;i<childs.size();i++){
            obj = childs.get(i);
            if(obj instanceof TaskGroup){
                TaskGroup group = (TaskGroup)obj;
                buf.append("\n<TaskGroup id=\"");
                buf.append(normalizeTextValue(group.getId()));
                buf.append("\" ");
                if(group.getDftTaskId() != null){
                    buf.append(" dftTaskId=\"");
                    buf.append(normalizeTextValue(group.getDftTaskId()));
                    buf.append("\" ");
                }
                String label =group.getName();
                label = getResourceValue(request,label);
                buf.append(" label=\"");
                buf.append(normalizeTextValue(label));
                buf.append("\" ");
                url = group.getAction();
                if(url != null){
                    buf.append(" action=\"");
                    // Absolute http or https links are kept as given and are not encoded; any
                    // other action is joined to the context path, e.g. context "/shop" and action
                    // "menu/a.do" give "/shop/menu/a.do" before encoding.
                    if(! url.startsWith("http://") && ! url.startsWith("https://")){
                        url = ctxName+"/"+url;
                        url = encodeURL(request,response,url);
                    }
                    buf.append(normalizeTextValue(url));
                    buf.append("\" ");
                }
                
                target = group.getTarget();
                if(target != null){
                    buf.append(" target=\"");
                    buf.append(normalizeTextValue(target));
                    buf.append("\" ");
                }
                
                
                // A group with a null or empty child list is written as a self-closing element.
                if(group.getChilds() != null && group.getChilds().size() > 0){
                    buf.append(">");
                    buildTaskTree(group.getChilds(),buf,request,response);
                    buf.append("\n</TaskGroup>");
                }else{
                    buf.append("/>");
                }
            }else if(obj instanceof TaskInfo){
                TaskInfo task = (TaskInfo)obj;
                buf.append("\n<TaskInfo id=\"");
                buf.append(normalizeTextValue(task.getId()));
                buf.append("\" ");
                buf.append(" action=\"");
                url = task.getAction();
                // Unlike a group, a task always gets an action attribute, built with the same
                // relative-link rule.
                if(! url.startsWith("http://") && ! url.startsWith("https://")){
                    url = ctxName+"/"+url;
                    url = encodeURL(request,response,url);
                }
                buf.append(normalizeTextValue(url));
                buf.append("\" ");
                String label = task.getName();
                label = getResourceValue(request,label);
                buf.append(" label=\"");
                buf.append(normalizeTextValue(label));
                buf.append("\" ");
                
                target = task.getTarget();
                if(target != null){
                    buf.append(" target=\"");
                    buf.append(normalizeTextValue(target));
                    buf.append("\" ");
                }
                
                // hasChild records whether the start tag has been closed with '>', so that '>' is
                // written once before the first nested element and the element ends with either
                // "/>" or an explicit end tag.
                boolean hasChild = false;
                List list;
                
                // A non-null but empty list still opens the element, so the task then closes with
                // an end tag and holds no nested elements.
                if(task.getRelativeTasks() != null){
                    buf.append(">");
                    list = task.getRelativeTasks();
                    RelativeTask rt;
                    for(int k=0;k<list.size();k++){
                        rt = (RelativeTask)list.get(k);
                        buf.append("\n<relatedTask taskId=\"");
                        buf.append(normalizeTextValue(rt.getTaskId()));
                        buf.append("\"/>");
                    }
                    hasChild = true;
                }
                
                if(task.getHelpItems() != null){
                    if(! hasChild){
                        buf.append(">");
                    }
                    hasChild = true;
                    list = task.getHelpItems();
                    HelpItem ht;
                    String value;
                    for(int k=0;k<list.size();k++){
                        ht = (HelpItem)list.get(k);
                        buf.append("\n<helpItem label=\"");
                        buf.append(normalizeTextValue(getResourceValue(request,ht.getLabel())));
                        buf.append("\" href=\"");
                        // Href precedence is the item's own web context, then helpWebContext, then
                        // the request's context path; e.g. web context "docs" and href "a.html"
                        // give "/docs/a.html".
                        value = ctxName+"/"+ht.getHref();
                        if(ht.getWebContext() != null){
                            value = "/"+ht.getWebContext()+"/"+ht.getHref();
                        }else if(helpWebContext != null){
                            value = "/"+helpWebContext+"/"+ht.getHref();
                        }
                        // Help and advert hrefs are XML-escaped, so '&' in a query becomes
                        // "&amp;".
                        buf.append(normalizeTextValue(value));
                        buf.append("\"/>");
                    }
                }
                
                
                if(task.getAdvertInfo() != null){
                    if(! hasChild){
                        buf.append(">");
                    }
                    hasChild = true;
                    AdvertInfo advertInfo = task.getAdvertInfo();
                    buf.append("\n<advertItem href=\"");
                    StringBuffer hrefBuf = new StringBuffer();
                    // Same precedence as help hrefs: the advert's own web context, then
                    // advertWebContext, then the context path.
                    if(advertInfo.getWebContext() != null){
                        hrefBuf.append("/"+advertInfo.getWebContext()+"/"+advertInfo.getHref());
                    }else if(advertWebContext != null){
                        hrefBuf.append("/"+advertWebContext+"/"+advertInfo.getHref());
                    }else{
                        hrefBuf.append(ctxName+"/"+advertInfo.getHref());
                    }
                    String paramVal;
                    boolean isFirst = true;
                    // appendParam is a ';'-separated list of names; "taskId" takes the task's id
                    // and any other name is read from the session context, e.g. "taskId;branch"
                    // with id "T1" and session value "B2" gives "?taskId=T1&branch=B2".
                    if(advertInfo.getAppendParam() != null){
                        StringTokenizer tk = new StringTokenizer(advertInfo.getAppendParam(),";");
                        String paramName;
                        while(tk.hasMoreTokens()){
                          paramName = tk.nextToken();
                          if(paramName.equals("taskId")){
                              if(isFirst){
                                  hrefBuf.append("?");
                                  isFirst = false;
                              }else{
                                  hrefBuf.append("&");
                              }
                              hrefBuf.append(paramName);
                              hrefBuf.append("=");
                              hrefBuf.append(task.getId());
                          }else{
                              // With no session context, or when the lookup throws, the name is
                              // skipped and isFirst stays as it was, so the next parameter still
                              // opens the query with '?'.
                              if(sessionContext != null){
                                  try{
                                      paramVal = (String)sessionContext.getDataValue(paramName);
                                      if(isFirst){
                                          hrefBuf.append("?");
                                          isFirst = false;
                                      }else{
                                          hrefBuf.append("&");
                                      }
                                      hrefBuf.append(paramName);
                                      hrefBuf.append("=");
                                      hrefBuf.append(paramVal);
                                  }catch(Exception e){
                                  }
                              }
                          }
                        }
                    }
                    // The finished href, query included, is XML-escaped in a single step here.
                    buf.append(normalizeTextValue(hrefBuf.toString()));
                    buf.append("\"/>");
                }
                
                
                if(! hasChild){
                    buf.append("/>");
                }else{
                    buf.append("\n</TaskInfo>");
                }
            }
        }
    }

    /**
     * Writes the text as UTF-8 bytes to the response stream; a failed write is logged and not
     * rethrown, so callers carry on unaware.
     */
    private void outputContent(HttpServletResponse response,String content){
        try{
            response.getOutputStream().write(content.getBytes("UTF-8"));
        }catch(Exception e){
            EMPLog.log(EMPConstance.EMP_MVC, EMPLog.ERROR,0, "Failed to output taskInfo content.",e);
        }
    }
    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    /**
     * Stores into the same field as setName, so the configured id and the name are one value.
     */
    public void setId(String id) {
        this.name = id;
    }

    /**
     * Returns -1 for every request, so no modification time is reported for this output.
     */
    public long getLastModified(HttpServletRequest arg0) {
        return -1;
    }
    
    /**
     * Empty because loading happens on the first request instead, where the root path is available
     * as a request attribute.
     */
    public void initialize(){
    }

    public TaskInfoProvider getTaskInfoProvider() {
        return taskInfoProvider;
    }

    /**
     * @emp.params
     */
    public void setTaskInfoProvider(TaskInfoProvider taskInfoProvider) {
        this.taskInfoProvider = taskInfoProvider;
    }

    public String getUserIdField() {
        return userIdField;
    }

    public void setUserIdField(String userIdField) {
        this.userIdField = userIdField;
    }

    public String getAdvertWebContext() {
        return advertWebContext;
    }

    /**
     * @emp.params
     */
    public void setAdvertWebContext(String advertWebContext) {
        this.advertWebContext = advertWebContext;
    }

    public String getHelpWebContext() {
        return helpWebContext;
    }

    /**
     * @emp.params
     */
    public void setHelpWebContext(String helpWebContext) {
        this.helpWebContext = helpWebContext;
    }
    
    /**
     * Escapes the four characters that would break a double-quoted attribute or element text,
     * leaving the apostrophe as it is; null becomes an empty string, and e.g. a<b & "c" becomes
     * a&lt;b &amp; &quot;c&quot;.
     */
    protected String normalizeTextValue(String s) {
        int len;
        char ch;

        StringBuffer str = new StringBuffer();

        len = (s != null) ? s.length() : 0;
        for (int i = 0; i < len; i++) {
            ch = s.charAt(i);
            switch (ch) {
                case '<':
                    str.append("&lt;");
                    break;
                case '>':
                    str.append("&gt;");
                    break;
                case '&':
                    str.append("&amp;");
                    break;
                case '"':
                    str.append("&quot;");
                    break;
                default:
                    str.append(ch);
            }
        }

        return (str.toString());
    }
    
}
