/*
 * Holds an advert link's href plus an optional web context and an optional parameter string, tied
 * to a parent TaskInfo. It renders them as a self-closing AdvertInfo element. initialize requires
 * href to be set. getBeanDesc names the bean by its parent's full name when a parent is set.
 */
package com.obmerex.emp.web.taskInfo;

import com.obmerex.emp.core.EMPConstance;
import com.obmerex.emp.core.EMPException;
import com.obmerex.emp.util.EMPUtils;

public class AdvertInfo {

    String href;
    
    String appendParam;
    
    String webContext;
    
    private TaskInfo parent;
    
    /**
     * Delegates the href check to EMPUtils.checkParamNull, which can throw EMPException.
     * webContext and appendParam are not checked and may stay null.
     */
    public void initialize() throws EMPException {
        EMPUtils.checkParamNull(this, "href", href);
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public String getAppendParam() {
        return appendParam;
    }

    public void setAppendParam(String appendParam) {
        this.appendParam = appendParam;
    }

    public String getWebContext() {
        return webContext;
    }

    public void setWebContext(String webContext) {
        this.webContext = webContext;
    }

    public TaskInfo getParent() {
        return parent;
    }

    public void setParent(TaskInfo parent) {
        this.parent = parent;
    }

    /**
     * With no parent this falls back to toString(), so the description is then the rendered
     * element itself.
     */
    public String getBeanDesc() {
        return parent != null ? parent.getFullName() + "->AdvertInfo" :
            toString();
    }

    public String getEmpCategory() {
        return EMPConstance.EMP_MVC;
    }
    
    /**
     * The element starts on a new line indented by one tab per level, so tab 2 gives
     * "\n\t\t<AdvertInfo href=...". href is always written, even as the text null. webContext and
     * appendParam are left out when null.
     */
    public String toString(int tab) {
        StringBuffer tabs = new StringBuffer("\n");
        for (int i = 0; i < tab; i++) {
            tabs.append("\t");
        }
        StringBuffer sb = new StringBuffer();
        sb.append(tabs).append("<AdvertInfo href=\"" + href + "\"");
        if (webContext != null) {
            sb.append(" webContext=\"" + webContext + "\"");
        }
        if (appendParam != null) {
            sb.append(" appendParam=\"" + appendParam + "\"");
        }
        sb.append(" />");
        return sb.toString();
    }
    
    public String toString() {
        return toString(0);
    }
}
