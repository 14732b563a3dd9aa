/*
 * JSP tag that writes a link back to the task tree, opened at the groups that enclose the current
 * task. It finds the task id, the task provider and the task URL through the request's Context,
 * walks the task's parent groups to build a ':'-joined path and puts that path into a cmd=task
 * query on the task URL. The URL is session-encoded before an anchor with the localized label is
 * written. A missing input or an error is only logged at INFO level and writes nothing, and the
 * tag body is evaluated in every case.
 */
package com.obmerex.emp.web.taskInfo;

import com.obmerex.emp.core.Context;
import com.obmerex.emp.core.EMPConstance;
import com.obmerex.emp.log.EMPLog;
import com.obmerex.emp.session.SessionManager;
import com.obmerex.emp.web.jsptags.EMPTagSupport;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

public class WMLPreviousTaskTag extends EMPTagSupport{
    
    /**
     * Names of the Context attributes that hold the provider and the task URL, and of the request
     * parameter that carries the task id; each can be overridden through its setter.
     */
    private String providerParamName = "_TSKPRV";
    private String taskActionURLParamName = "_TSKURL";
    private String taskIdParam = "_TSKID";
    /**
     * Explicit task id from the tag attribute; when it is null the id comes from the request
     * parameter or the URI.
     */
    private String taskId = null;
    /**
     * Passed through getResourceValue on output, so the written text can be a resource value
     * rather than the raw string.
     */
    String label="Prev";
    
    public int doStartTag() throws JspException {
        JspWriter out;
        try {
            out = pageContext.getOut();
            
            HttpServletRequest request = (HttpServletRequest) this.pageContext.getRequest();
            Context context = (Context)request.getAttribute(EMPConstance.ATTR_CONTEXT);
            
            if(context != null){
                
                TaskInfoProvider taskProvider = (TaskInfoProvider)context.getAttribute(providerParamName);
                String taskURI = (String)context.getAttribute(taskActionURLParamName);
                
                // Precedence is the tag attribute first, then the request parameter named by
                // taskIdParam.
                String taskId = this.taskId;
                if(taskId == null){
                    taskId = request.getParameter(taskIdParam);
                }
                
                // Last resort: the id is cut from the request URI, after its last '/' and
                // before the next '.'.
                if(taskId == null){
                    String uri = request.getRequestURI();
                    int idx1 = uri.lastIndexOf('/');
                    if(idx1 != -1){
                        // E.g. "/app/pages/acctQuery.jsp" gives "acctQuery"; a last segment
                        // without a '.' leaves the id null.
                        int idx2 = uri.indexOf('.',idx1);
                        if(idx2 != -1){
                            taskId = uri.substring(idx1 + 1,idx2);
                        }
                    }
                }
                
                // Only the direct parent Context is checked, one level up.
                if(taskProvider == null){
                    if (context.getParent() != null){
                        taskProvider = (TaskInfoProvider)context.getParent().getAttribute(providerParamName);
                    }
                }
                
                // All three values are required; otherwise only an INFO log entry is written.
                if(taskId != null && taskProvider != null && taskURI != null){
                    StringBuffer tmpStr = new StringBuffer();
                    // The user argument is passed as null.
                    TaskInfo taskInfo = taskProvider.getTaskInfo(context,null,taskId);
                    if(taskInfo != null){
                        TaskGroup group;
                        String tgIds = null; 
                        group = taskInfo.getParent();
                        // Walks up until a group has a null id or there is no parent, prepending
                        // each id so the path reads outermost first; e.g. group G1 containing G2
                        // containing the task gives "G1:G2".
                        while(group != null && group.getId() != null){
                            if(tgIds == null){
                                tgIds = group.getId();
                            }else{
                                tgIds = group.getId() + ":" + tgIds;
                            }
                            group = group.getParent();
                        }
                        // Any query on the stored task URL is dropped so that only cmd and pNodeID
                        // are sent, e.g. "/app/task.do?x=1" becomes
                        // "/app/task.do?cmd=task&pNodeID=G1:G2".
                        int idx = taskURI.indexOf('?');
                        if(idx != -1){
                            taskURI = taskURI.substring(0,idx);
                        }
                        if(tgIds != null){
                            taskURI = taskURI+"?cmd=task&pNodeID="+tgIds;
                        }else{
                            taskURI = taskURI+"?cmd=task";
                        }
                        
                        HttpServletResponse response = (HttpServletResponse) pageContext.getResponse();
                        // The session manager is read from a request attribute; without one the
                        // container's URL encoding is used.
                        SessionManager sessionManager = (SessionManager)request.getAttribute(EMPConstance.ATTR_SESSION_MGR);
                        if(sessionManager != null){
                            taskURI = sessionManager.encodeURL(request, response, taskURI, "GET");
                        }else{
                            taskURI = response.encodeURL(taskURI);
                        }
                        tmpStr.append("<br/><a href=\"");
                        // Only '&' is escaped, which the markup needs inside the href attribute.
                        tmpStr.append(replaceAll(taskURI,"&","&amp;"));
                        tmpStr.append("\">");
                        tmpStr.append(super.getResourceValue(label));
                        tmpStr.append("</a><br/>");
                        out.write(tmpStr.toString());
                    }else{
                        EMPLog.log(EMPConstance.EMP_TAGLIB, EMPLog.INFO,0, 
                                "Task define not find! taskId:"+taskId);
                    }
                }else{
                    EMPLog.log(EMPConstance.EMP_TAGLIB, EMPLog.INFO,0, 
                            "Invalid param in get relative taskInfo tag! taskId:"+taskId+
                            "taskProvider: "+taskProvider+"taskURI: "+taskURI);
                }
            }
        } catch (Exception ex) {
            // The log shows the tag attribute value, not an id resolved from the parameter or the
            // URI.
            EMPLog.log(EMPConstance.EMP_TAGLIB, EMPLog.INFO, 0,
                    "Failed to write previous task link! taskId:" + this.taskId + " cause: " + ex);
        }
        return EVAL_BODY_INCLUDE;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getProviderParamName() {
        return providerParamName;
    }

    /**
     * @emp.params
     */
    public void setProviderParamName(String providerParamName) {
        this.providerParamName = providerParamName;
    }

    public String getTaskActionURLParamName() {
        return taskActionURLParamName;
    }

    /**
     * @emp.params
     */
    public void setTaskActionURLParamName(String taskActionURLParamName) {
        this.taskActionURLParamName = taskActionURLParamName;
    }

    public String getTaskIdParam() {
        return taskIdParam;
    }

    /**
     * @emp.params
     */
    public void setTaskIdParam(String taskIdParam) {
        this.taskIdParam = taskIdParam;
    }
    

    public String getTaskId() {
        return taskId;
    }

    /**
     * @emp.params
     */
    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }
}
