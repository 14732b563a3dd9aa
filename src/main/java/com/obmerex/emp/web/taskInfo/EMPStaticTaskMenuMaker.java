/*
 * Builds HTML menu markup from a tree of TaskGroup and TaskInfo objects, with one DIV per
 * configured layer. The links carry inline JavaScript calls (showSubMenu, updateDivContent,
 * changeMe, changeActiveItem) that switch sub menus and load task pages into a content div. Layers
 * are registered with addDivInfo in order, and the last one registered is the content div.
 * addUpdateDivInfo lists extra divs refreshed along with each task. getTaskMenu writes the top
 * layer and recurses through generateSubmenu into deeper layers. getRelativeTaskMenu builds a flat
 * link list that re-selects each task's path, and every link URL passes through encodeURL.
 */
package com.obmerex.emp.web.taskInfo;

import com.obmerex.emp.core.EMPConstance;
import com.obmerex.emp.session.SessionManager;
import com.obmerex.emp.web.servlet.mvc.AbstractController;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EMPStaticTaskMenuMaker implements TaskMenuMaker {

    /**
     * Layers in registration order, with index 0 as the top menu. Stays null until the first
     * addDivInfo, and must hold at least layerCount entries before getTaskMenu runs, or get(i)
     * throws.
     */
    private List divInfos;

    /**
     * The most recently added layer. Its divId is the target of every updateDivContent call.
     */
    private DivInfo lastDiv;

    private boolean useEMPLayout = true;

    /**
     * Number of layer DIVs getTaskMenu writes. A group's children go into bufs[deep+1], so with
     * the default 2 only the top-level list may contain TaskGroups. A group found at depth 1 would
     * index bufs[2] and throw.
     */
    private int layerCount = 2;

    /**
     * Extra divs refreshed by each task link. Their order here is the order of the extra argument
     * triples passed to updateDivContent.
     */
    public List updateDivInfos = new ArrayList();

    /**
     * Opens one "<DIV id=...>" buffer per layer and lets generateSubmenu fill them all, starting
     * at depth 0. It then joins the buffers top layer first, closing each with </DIV> and a
     * newline. The first layer's divId is passed as the container id for changeMe.
     */
    @SuppressWarnings("unchecked")
    public String getTaskMenu(HttpServletRequest request, HttpServletResponse response, AbstractController controller, List tasks) {
        
        request.getRequestURI();
        request.getContextPath();
        
        // One buffer per layer lets the recursion write a group's link into its own layer while
        // writing the group's children into the next layer.
        StringBuffer[] strBufs = new StringBuffer[layerCount];
        int i;
        for (i=0; i<layerCount; i++) {
            DivInfo divInfo = (DivInfo)divInfos.get(i);
            strBufs[i] = new StringBuffer("<DIV id=\"");
            strBufs[i].append(divInfo.divId);
            strBufs[i].append("\">");
        }
        
        generateSubmenu(strBufs, tasks, 0, ((DivInfo)divInfos.get(0)).divId, request, response, controller);
        
        StringBuffer buffer =new StringBuffer();
        
        for (i=0; i<layerCount; i++) {
            buffer.append(strBufs[i]);
            buffer.append("</DIV>\n");
        }
        
        return buffer.toString();
    }
    
    /**
     * Writes the items of one list into bufs[deep], styled by layer deep. A TaskGroup becomes a
     * link that shows its sub menu, and its children are written recursively into a nested DIV,
     * named by the group id, in bufs[deep+1]. A TaskInfo becomes a link that loads its action into
     * the content div. The item at index 0 gets the active class, and its child DIV stays visible.
     * Later items get the normal class when one is set, and their child DIVs are hidden with
     * display:none. Objects of any other type in the list are skipped.
     */
    @SuppressWarnings("unchecked")
    private void generateSubmenu(StringBuffer[] bufs, List tasks, int deep, String divId,
          HttpServletRequest request, HttpServletResponse response, 
          AbstractController controller)  {
        
        request.getRequestURI();
        String ctxName = request.getContextPath();
        
        String contentDivId = lastDiv.divId;
        DivInfo curDiv = (DivInfo)divInfos.get(deep);
        // Shared by every link in this list. divId is the id of the element holding the list: the
        // layer DIV at depth 0, or the group's own DIV below that.
        String changeMeStr = "changeMe('" + divId + "', this, '"
                                + curDiv.activeClass + "', '" + curDiv.normalClass + "')";

        StringBuffer buffer = bufs[deep];
        List childs = tasks;
        // Direction 1 wraps the list in ul and each item in li. Any other value writes bare links.
        if (curDiv != null && curDiv.direction == 1) {
            buffer.append("\n<ul>\n");
        }
        for (int i=0; i<childs.size(); i++) {
            Object obj = childs.get(i);
            
            if (obj instanceof TaskGroup) {
                TaskGroup taskGroup = (TaskGroup)obj;
                String label = taskGroup.getName();
                label = controller.getResourceValue(request, label);
                if (curDiv != null && curDiv.direction == 1) {
                    buffer.append("\n<li>");
                }
                // Link ids are the item id prefixed with m_, the same form getRelativeTaskMenu
                // passes to changeActiveItem.
                buffer.append("<a href=#" + taskGroup.getId() + " id=\"m_");
                buffer.append(taskGroup.getId());
                buffer.append("\" ");
                if (i == 0) {
                    buffer.append(" class=\""); 
                    buffer.append(curDiv.activeClass);
                    buffer.append("\" ");
                } else {
                    if (curDiv.normalClass != null) {
                        buffer.append(" class=\"");
                        buffer.append(curDiv.normalClass);
                        buffer.append("\" ");
                    }
                }
                buffer.append(" onclick=\"javascript:showSubMenu('");
                buffer.append(taskGroup.getId());
                buffer.append("'); ");
                List subGroups = taskGroup.getSubGroups();
                // also open the first sub group
                if ((subGroups != null) && (subGroups.size() > 0)) { 
                    // Only the first sub group is opened. The sub groups come from getSubGroups,
                    // while the recursion below walks getChilds.
                    TaskGroup group = (TaskGroup)subGroups.get(0);
                    buffer.append(" showSubMenu('");
                    buffer.append(group.getId());
                    buffer.append("'); ");
                }
                // When the group names a default task, clicking the group also loads that task
                // into the content div, with the same extra div updates a task link triggers. An
                // id that does not resolve adds nothing. The controller must be a
                // TaskInfoController here, or the cast throws ClassCastException.
                String dftTaskId = taskGroup.getDftTaskId();
                if (dftTaskId != null) {
                    TaskInfo taskInfo = ((TaskInfoController)controller).getTaskInfo(request, dftTaskId);
                    if (taskInfo != null) {
                        buffer.append(" updateDivContent('");
                        String tmp_url = taskInfo.getAction();
                        // The default task's action gets the context path as it is, without the
                        // /WebContent handling applied to task links below.
                        tmp_url = ctxName + "/" + tmp_url;
                        tmp_url = encodeURL(request, response, tmp_url);
                        buffer.append(tmp_url);
                        buffer.append("', '");
                        buffer.append(contentDivId);
                        buffer.append("', 'text'");
                        buffer.append(getUpdateInfos(request, response, taskInfo));
                        buffer.append(");");
                    }
                }
                buffer.append(changeMeStr);
                buffer.append("; return false;\">");
                buffer.append(label);
                buffer.append("</a>\n");
                if (curDiv.delimStr != null) {
                    buffer.append(curDiv.delimStr);
                }
                if (curDiv != null && curDiv.direction == 1) {
                    buffer.append("\n</li>\n");
                }
                
                List subChilds = taskGroup.getChilds();
                
                // The child DIV is nested inside the next layer's buffer, so that layer holds one
                // child DIV per group of this list. showSubMenu switches between them by group id.
                bufs[deep+1].append("<DIV id=\"");
                bufs[deep+1].append(taskGroup.getId());
                if (i != 0) {
                    bufs[deep+1].append("\" style=\"display:none\">\n");
                } else {
                    bufs[deep+1].append("\">\n");
                }
                // The group id becomes the container id for the changeMe calls of the group's
                // children.
                generateSubmenu(bufs, subChilds, deep+1, taskGroup.getId(), request, response, controller);
                bufs[deep+1].append("\n</DIV>\n");
            } else if (obj instanceof TaskInfo) {
                TaskInfo taskInfo = (TaskInfo)obj;
                String label = taskInfo.getName();
                label = controller.getResourceValue(request, label);

                String tmp_url = taskInfo.getAction();
                // strip the "/WebContent/" prefix
                if (tmp_url.startsWith("/WebContent")) {
                    // substring(12) drops the 11 characters of /WebContent plus the character
                    // after them, so /WebContent/a.do becomes a.do. The next line adds the context
                    // path and a slash back.
                    tmp_url = tmp_url.substring(12);
                }
                tmp_url = ctxName + "/" + tmp_url;
                tmp_url = encodeURL(request, response, tmp_url);
                
                if (curDiv != null && curDiv.direction == 1) {
                    buffer.append("\n<li>");
                }
                buffer.append("<a href=#" + taskInfo.getId() + " id=\"m_");
                buffer.append(taskInfo.getId());
                buffer.append("\" ");
                if (i == 0) {
                    buffer.append("class=\"");
                    buffer.append(curDiv.activeClass); 
                    buffer.append("\" ");
                } else {
                    if (curDiv.normalClass != null) {
                        buffer.append(" class=\"");
                        buffer.append(curDiv.normalClass);
                        buffer.append("\" ");
                    }
                }
                // The arguments are the URL, the content div id and 'text', followed by one triple
                // per extra update div from getUpdateInfos.
                buffer.append("onclick=\"javascript:updateDivContent('");
                buffer.append(tmp_url);
                buffer.append("', '");
                buffer.append(contentDivId);
                buffer.append("', 'text'");
                buffer.append(getUpdateInfos(request, response, taskInfo));
                buffer.append("); ");
                buffer.append(changeMeStr);
                buffer.append("; return false;\">");
                buffer.append(label);
                buffer.append("</a>\n");
                if (curDiv.delimStr != null) {
                    buffer.append(curDiv.delimStr);
                }
                if (curDiv != null && curDiv.direction == 1) {
                    buffer.append("\n</li>\n");
                }
            }
        }
        if (curDiv != null && curDiv.direction == 1) {
            buffer.append("\n</ul>\n");
        }
        // appendStr is written once after the whole list, after the closing ul when direction is
        // 1.
        if (curDiv.appendStr != null) {
            buffer.append(curDiv.appendStr);
        }
    }

    /**
     * Builds one li link per task. Each link loads its task into the content div, then re-opens
     * and re-highlights the task's path in the layered menu from getTaskMenu. Every element of
     * tasks must be a TaskInfo with a non-null parent group, or the cast or group.getParent()
     * fails. The output ends with </ul> but writes no opening ul.
     */
    @SuppressWarnings("unchecked")
    public String getRelativeTaskMenu(HttpServletRequest request, HttpServletResponse response,
        AbstractController controller, List tasks) {
        
        DivInfo contentDiv;
        contentDiv = lastDiv;
        
        StringBuffer buffer =new StringBuffer();
        
        String ctxName = request.getContextPath();
        request.getRequestURI();
        
        for (int i=0; i<tasks.size(); i++) {
            TaskInfo aTaskInfo = (TaskInfo)tasks.get(i);
            String label = aTaskInfo.getName();
            label = controller.getResourceValue(request, label);
            String tmp_url = aTaskInfo.getAction();
            if (tmp_url.startsWith("/WebContent")) {
                tmp_url = tmp_url.substring(12);
            }
            tmp_url = ctxName + "/" + tmp_url;
            tmp_url = encodeURL(request, response, tmp_url);
            
            buffer.append("<li>");
            buffer.append("<a href=# ");
            buffer.append("onclick=\"javascript:updateDivContent('");
            buffer.append(tmp_url);
            buffer.append("', '");
            buffer.append(contentDiv.divId);
            buffer.append("', 'text' ");
            buffer.append(getUpdateInfos(request, response, aTaskInfo));
            buffer.append(");");

            TaskGroup group = aTaskInfo.getParent();
            String actId = aTaskInfo.getId();
            String fActId = group.getId();
            // Starts at the second-to-last layer, which is the deepest menu layer when the last
            // layer is the content div. It moves up one layer per group in the walk.
            int idx = divInfos.size() - 2;
            // The walk stops at the root, which has no menu div. For root > A > B > task t, the
            // link shows B, marks m_t in B, shows A, marks m_B in A, and finally marks m_A in the
            // first div. A task placed directly under the root marks the root's id.
            while (group.getParent() != null) {
                buffer.append(" showSubMenu('");
                buffer.append(group.getId());
                buffer.append("');");
                DivInfo divInfo = (DivInfo)divInfos.get(idx);
                String changeActStr = " changeActiveItem('" + group.getId() + "', 'm_" + actId + "', '"
                        + divInfo.activeClass + "', '" + divInfo.normalClass + "');";
                buffer.append(changeActStr);
                idx--;
                actId = group.getId();
                group = group.getParent();
                // fActId ends as the highest group below the root, which the final step marks in
                // the first div.
                if (group.getParent() != null) {
                    fActId = group.getId();
                }
            }
            // Items of the top layer sit directly in the layer DIV, so that layer is addressed by
            // its divId rather than by a group id.
            DivInfo divInfo = (DivInfo)divInfos.get(0);
            String changeActStr = "changeActiveItem('" + divInfo.divId + "', 'm_" + fActId + "', '"
                    + divInfo.activeClass + "', '" + divInfo.normalClass + "');";
            buffer.append(changeActStr);
            buffer.append("\">");
            buffer.append(label);
            buffer.append("</a>\n");
            buffer.append("</li>");
        }
        buffer.append("</ul>");

        return buffer.toString();
    }

    /**
     * Returns the extra updateDivContent arguments, one ", 'url', 'divId', 'text'" triple per
     * configured UpdateDivInfo, in list order. With none configured it returns an empty string.
     * relativeTask and taskHelpItem entries point back at the current request URI with
     * cmd=relativeTask or cmd=helpItem plus the task id. url entries use the configured URL under
     * the context path. Any other contentType adds nothing.
     */
    public String getUpdateInfos(HttpServletRequest request, HttpServletResponse response, TaskInfo taskInfo) {
        StringBuffer buffer = new StringBuffer();
        
        // Percent-encodes quotes, backslash, & and angle brackets in the URI, so these characters
        // do not end the quoted JavaScript argument or the onclick attribute the result is written
        // into.
        String reqURL = escapeURLChars(request.getRequestURI());
        String ctxName = request.getContextPath();
        
        for (int i=0; i<updateDivInfos.size(); i++) {
            UpdateDivInfo uDiv = (UpdateDivInfo)updateDivInfos.get(i);
            if ("relativeTask".equals(uDiv.contentType)) {
                buffer.append(", '");
                String tmp_url = reqURL + "?cmd=relativeTask";
                buffer.append(encodeURL(request, response, tmp_url));
                // taskInfoId is appended after encodeURL has run, so it is not part of the URL
                // that was encoded.
                buffer.append("&taskInfoId=");
                buffer.append(taskInfo.getId());
                buffer.append("', '");
                buffer.append(uDiv.divId);
                buffer.append("', 'text'");
            } else if ("taskHelpItem".equals(uDiv.contentType)) { 
                buffer.append(", '");
                String tmp_url = reqURL + "?cmd=helpItem";
                buffer.append(encodeURL(request, response, tmp_url));
                buffer.append("&taskInfoId=");
                buffer.append(taskInfo.getId());
                buffer.append("', '");
                buffer.append(uDiv.divId);
                buffer.append("', 'text'");
            } else if ("url".equals(uDiv.contentType)) {
                buffer.append(", '");
                String tmp_url = uDiv.url;
                // Only the first $taskInfoId; is replaced. With task t1, report?id=$taskInfoId;
                // becomes report?id=t1 before the context path is prefixed.
                int idx = tmp_url.indexOf("$taskInfoId;");
                if (idx != -1) {
                    tmp_url = tmp_url.substring(0, idx) + taskInfo.getId() + tmp_url.substring(idx + "$taskInfoId;".length());
                }
                tmp_url = ctxName + "/" + tmp_url;
                tmp_url = encodeURL(request, response, tmp_url);
                buffer.append(tmp_url);
                buffer.append("', '");
                buffer.append(uDiv.divId);
                buffer.append("', 'text'");
            }
        }
        
        return buffer.toString();
    }

    /**
     * Returns a fixed list of two help links for the task, plus a trailing link. Every link opens
     * help.htm in the same named popup window, and only the task id varies. The controller,
     * request and response are not read.
     */
    public String getHelpMenu(HttpServletRequest request, HttpServletResponse response,
        AbstractController controller, TaskInfo task) {
        String appendStr = "<div class=\"text_right\"><a onclick='javascript:window.open " +
            "(\"help.htm\", \"exit_snapshot\", " +
        	"\"height=650, width=800, top=0, left=100, toolbar=no, menubar=no, scrollbars=no," +
        	"status=no,resizable=yes\")'>更多疑问 >></a></div>";
    
        StringBuffer buf = new StringBuffer();
        buf.append("<ul>");
        buf.append("<li><a  onclick='javascript:window.open " +
            "(\"help.htm\", \"exit_snapshot\", " +
            "\"height=650, width=800, top=0, left=100, toolbar=no, menubar=no, scrollbars=no," +
            "status=no,resizable=yes\")'");
        buf.append(">Help Item1 for ");
        buf.append(task.getId());
        buf.append("</a></li>");
        buf.append("<li><a  onclick='javascript:window.open " +
            "(\"help.htm\", \"exit_snapshot\", " +
            "\"height=650, width=800, top=0, left=100, toolbar=no, menubar=no, scrollbars=no," +
            "status=no,resizable=yes\")'");
        buf.append(">Help Item2 for ");
        buf.append(task.getId());
        buf.append("</a></li>");
        buf.append("</ul>");
        buf.append(appendStr);
        return buf.toString();
    }
    
    /**
     * Joins the ids from the given group up to the first ancestor without an id, root-most first
     * and separated by ':'. For root (no id) > A > B it returns A:B, the form
     * EMPTaskInfoProvider.getTaskInfos accepts as pNodeID. It returns null when the group is null
     * or has no id.
     */
    @SuppressWarnings("unused")
    private String getPgroupIdStr(TaskGroup group) {
        String tmp = null;
        TaskGroup agroup = group;
        while (agroup != null && agroup.getId() != null) {
            if (tmp != null) {
                tmp = agroup.getId() + ":" + tmp;
            } else {
                tmp = agroup.getId();
            }
            agroup = agroup.getParent();
        }
        return tmp;
    }
    
    /**
     * Call order defines the layers: the first call adds layer 0. Each call also makes the new div
     * the content div, so the content div must be added last.
     */
    public void addDivInfo(DivInfo divInfo) {
        if (divInfos == null) {
            divInfos = new ArrayList();
        }
        divInfos.add(divInfo);
        lastDiv = divInfo;
    }

	public boolean isUseEMPLayout() {
		return useEMPLayout;
	}

	public void setUseEMPLayout(boolean useEMPLayout) {
		this.useEMPLayout = useEMPLayout;
	}

    public void addUpdateDivInfo(UpdateDivInfo uDiv) {
        updateDivInfos.add(uDiv);
    }

    /**
     * Prefers a SessionManager stored as a request attribute, encoding for GET. Without one it
     * falls back to the servlet response's encodeURL, which may add the session id for URL
     * rewriting.
     */
    private String encodeURL(HttpServletRequest request, HttpServletResponse response, String tmp_url) {
        SessionManager sessionManager = (SessionManager)request.getAttribute(EMPConstance.ATTR_SESSION_MGR); 
        String retURL;
        if (sessionManager != null) {
            retURL = sessionManager.encodeURL(request, response, tmp_url, "GET");
        } else {
            retURL = response.encodeURL(tmp_url);
        }
        return retURL;
    }

    /**
     * Replaces only the six listed characters and copies every other one, so a'b becomes a%27b.
     * Existing % signs are kept as they are. A null url throws NullPointerException.
     */
    static String escapeURLChars(String url) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < url.length(); i++) {
            char c = url.charAt(i);
            switch (c) {
            case '\'': sb.append("%27"); break;
            case '"': sb.append("%22"); break;
            case '\\': sb.append("%5C"); break;
            case '&': sb.append("%26"); break;
            case '<': sb.append("%3C"); break;
            case '>': sb.append("%3E"); break;
            default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
