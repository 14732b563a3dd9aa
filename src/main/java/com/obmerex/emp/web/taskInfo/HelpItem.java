/*
 * Holds one help link (a label and an href, with an optional web context) that belongs to a
 * TaskInfo, and renders it as an XML-like element. TaskInfo.addHelpItem sets the parent link, and
 * getBeanDesc uses it to build a path-style description.
 */
package com.obmerex.emp.web.taskInfo;

import com.obmerex.emp.core.EMPConstance;
import com.obmerex.emp.core.EMPException;
import com.obmerex.emp.util.EMPUtils;

public class HelpItem {

    private String label;

    private String href;

    private String webContext;

    private TaskInfo parent;

    /**
     * Requires label and href through EMPUtils.checkParamNull; webContext may stay null because
     * toString leaves it out.
     */
    public void initialize() throws EMPException {
        EMPUtils.checkParamNull(this, "label", label);
        EMPUtils.checkParamNull(this, "href", href);
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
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
     * With a parent whose id is t1 and name is Pay, and a label Help, this gives t1(Pay)->Help; an
     * item without a parent falls back to its markup.
     */
    public String getBeanDesc() {
        if (parent != null)
            return parent.getFullName() + "->" + label;
        else
            return toString();
    }

    public String getEmpCategory() {
        return EMPConstance.EMP_MVC;
    }

    /**
     * Starts with a newline and then tab tab characters, so tab 2 gives a line indented by two
     * tabs; TaskInfo passes its own depth plus one.
     */
    public String toString(int tab) {
        StringBuffer tabs = new StringBuffer("\n");
        for (int i = 0; i < tab; ++i) {
            tabs.append("\t");
        }

        StringBuffer sb = new StringBuffer();
        sb.append(tabs).append("<HelpItem label=\"" + label + "\" href=\"" + href + "\"");
        if (webContext != null) {
            sb.append(" webContext=\"" + webContext + "\"");
        }
        sb.append(" />");
        return sb.toString();
    }

    public String toString() {
        return toString(0);
    }
}
