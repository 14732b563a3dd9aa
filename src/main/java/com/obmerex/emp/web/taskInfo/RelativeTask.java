/*
 * Holds a reference by id to another task, attached to a TaskInfo through addRelativeTask, and
 * renders it as a self-closing element.
 */
package com.obmerex.emp.web.taskInfo;

import com.obmerex.emp.core.EMPConstance;
import com.obmerex.emp.core.EMPException;
import com.obmerex.emp.util.EMPUtils;

public class RelativeTask {

    private String taskId;

    private TaskInfo parent;

    /**
     * Only taskId is required; the parent is set separately by TaskInfo.
     */
    public void initialize() throws EMPException {
        EMPUtils.checkParamNull(this, "taskId", taskId);
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public TaskInfo getParent() {
        return parent;
    }

    public void setParent(TaskInfo parent) {
        this.parent = parent;
    }

    /**
     * A parent with id t1 and name Pay and a taskId t2 give t1(Pay)->t2; without a parent the
     * markup is returned.
     */
    public String getBeanDesc() {
        if (parent != null)
            return parent.getFullName() + "->" + taskId;
        else
            return toString();
    }

    public String getEmpCategory() {
        return EMPConstance.EMP_MVC;
    }

    /**
     * The output is always self-closing, on a new line indented by tab tab characters.
     */
    public String toString(int tab) {
        StringBuffer tabs = new StringBuffer("\n");
        for (int i = 0; i < tab; ++i) {
            tabs.append("\t");
        }

        StringBuffer sb = new StringBuffer();
        sb.append(tabs).append("<RelativeTask taskId=\"" + taskId + "\" />");
        return sb.toString();
    }

    public String toString() {
        return toString(0);
    }
}
