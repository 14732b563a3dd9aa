/*
 * JSP tag that writes one link for each task related to the current task. The task id comes from
 * the request parameter named by taskIdParam or, failing that, from the last URI segment before
 * its '.', and the provider is looked up in the request Context or its parent. Each link's action
 * gets the task id appended as a query parameter, is passed through getGetURL and has '&' escaped.
 * Errors and missing inputs are only logged, and the body is always evaluated.
 */
package com.obmerex.emp.web.taskInfo;

import com.obmerex.emp.core.Context;
import com.obmerex.emp.core.EMPConstance;
import com.obmerex.emp.log.EMPLog;
import com.obmerex.emp.web.jsptags.EMPTagSupport;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

public class WMLRelativeTaskTag extends EMPTagSupport{
    
    /**
     * Same default attribute and parameter names as the previous-task tag.
     */
    private String providerParamName = "_TSKPRV";
    private String taskActionURLParamName = "_TSKURL";
    private String taskIdParam = "_TSKID";
    
    public int doStartTag() throws JspException {
        
        JspWriter out;
        try {
            out = pageContext.getOut();
            
            HttpServletRequest request = (HttpServletRequest) this.pageContext.getRequest();
            Context context = (Context)request.getAttribute(EMPConstance.ATTR_CONTEXT);
            
            if(context != null){
                
                TaskInfoProvider taskProvider = (TaskInfoProvider)context.getAttribute(providerParamName);
                String taskURI = (String)context.getAttribute(taskActionURLParamName);
                
                // There is no tag attribute for the id here, so only the parameter and the URI are
                // consulted.
                String taskId = request.getParameter(taskIdParam);
                if(taskId == null){
                    String uri = request.getRequestURI();
                    int idx1 = uri.lastIndexOf('/');
                    if(idx1 != -1){
                        int idx2 = uri.indexOf('.',idx1);
                        if(idx2 != -1){
                            taskId = uri.substring(idx1 + 1,idx2);
                        }
                    }
                }
                
                if(taskProvider == null){
                    if (context.getParent() != null){
                        taskProvider = (TaskInfoProvider)context.getParent().getAttribute(providerParamName);
                    }
                }
                
                // A null task URL suppresses all links, just as a missing id or provider does.
                if(taskId != null && taskProvider != null && taskURI != null){
                    List tasks = taskProvider.getRelativeTasks(context,null,taskId);
                    TaskInfo taskInfo;
                    String label;
                    String url;
                    StringBuffer tmpStr = new StringBuffer();
                    for(int i=0;i<tasks.size();i++){
                        taskInfo = (TaskInfo)tasks.get(i);
                        label = taskInfo.getName();
                        label = getResourceValue(label);
                        url = taskInfo.getAction();
                        // Drops the first 12 characters, the "/WebContent" prefix plus the
                        // character after it, e.g. "/WebContent/acct/list.jsp" becomes
                        // "acct/list.jsp".
                        if(url.startsWith("/WebContent")){
                            url = url.substring(12);
                        }
                        
                        // Picks '?' or '&' depending on whether a query already exists, e.g.
                        // "acct/list.jsp" with id "T7" gives "acct/list.jsp?_TSKID=T7" under the
                        // default parameter name.
                        if(url.indexOf('?') == -1){
                            url = url + "?"+taskIdParam+"="+taskInfo.getId();
                        }else{
                            url = url + "&"+taskIdParam+"="+taskInfo.getId();
                        }
                        
                        url = super.getGetURL(url);
                        tmpStr.append("<a href=\"");
                        tmpStr.append(this.replaceAll(url,"&","&amp;"));
                        tmpStr.append("\">");
                        tmpStr.append(label);
                        tmpStr.append("</a><br/>");
                    }
                    // Links are collected first and written in one call, so an exception part way
                    // through the loop writes none of them.
                    out.write(tmpStr.toString());
                }else{
                    EMPLog.log(EMPConstance.EMP_TAGLIB, EMPLog.INFO,0, 
                            "Invalid param in get relative taskInfo tag! taskId:"+taskId+
                            "taskProvider: "+taskProvider+"taskURI: "+taskURI);
                }
            }
        } catch (Exception ex) {
            EMPLog.log(EMPConstance.EMP_TAGLIB, EMPLog.INFO, 0,
                    "Failed to render relative taskInfo tag! " + ex.toString());
        }
        return EVAL_BODY_INCLUDE;
    }
    
}
