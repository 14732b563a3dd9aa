/*
 * Describes one task (id, display name, action and an optional target frame) placed in a
 * TaskGroup, with its relative tasks, help items and an optional advert. addHelpItem,
 * addRelativeTask and setAdvertInfo also set the child's parent back to this task, and
 * TaskGroup.addTaskInfo sets this task's own parent. toString(tab) walks the children to build
 * nested markup.
 */
package com.obmerex.emp.web.taskInfo;

import com.obmerex.emp.core.EMPConstance;
import com.obmerex.emp.core.EMPException;
import com.obmerex.emp.util.EMPUtils;

import java.util.ArrayList;
import java.util.List;

public class TaskInfo {

    private String id;

    private String name;

    private String action;

    private String target = null;

    private TaskGroup parent;

    private AdvertInfo advertInfo;

    /**
     * Created on first use by addHelpItem, so getHelpItems returns null rather than an empty list
     * until an item is added; relativeTasks works the same way.
     */
    private List helpItems;

    private List relativeTasks;

    /**
     * Checks id, name and action; target, advert and the child lists are optional.
     */
    public void initialize() throws EMPException {
        EMPUtils.checkParamNull(this, "id", id);
        EMPUtils.checkParamNull(this, "name", name);
        EMPUtils.checkParamNull(this, "action", action);
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Same as setName: a label value and a name value write the same field.
     */
    public void setLabel(String label) {
        name = label;
    }

    public List getHelpItems() {
        return helpItems;
    }

    public void addHelpItem(HelpItem helpItem) {
        if (helpItems == null)
            helpItems = new ArrayList();
        helpItems.add(helpItem);
        helpItem.setParent(this);
    }

    public List getRelativeTasks() {
        return relativeTasks;
    }

    public void addRelativeTask(RelativeTask relativeTask) {
        if (relativeTasks == null)
            relativeTasks = new ArrayList();
        relativeTasks.add(relativeTask);
        relativeTask.setParent(this);
    }

    public AdvertInfo getAdvertInfo() {
        return advertInfo;
    }

    public void setAdvertInfo(AdvertInfo advertInfo) {
        this.advertInfo = advertInfo;
        advertInfo.setParent(this);
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    /**
     * Same as setAction: an entry JSP value replaces the action.
     */
    public void setEnterJSP(String value) {
        action = value;
    }

    public TaskGroup getParent() {
        return parent;
    }

    public void setParent(TaskGroup parent) {
        this.parent = parent;
    }

    /**
     * For id t1 and name Pay this gives t1(Pay), the prefix that children use in getBeanDesc.
     */
    public String getFullName() {
        return id + "(" + name + ")";
    }

    public String getEmpCategory() {
        return EMPConstance.EMP_MVC;
    }

    public String toString(int tab) {
        StringBuffer tabs = new StringBuffer("\n");
        for (int i = 0; i < tab; ++i) {
            tabs.append("\t");
        }

        StringBuffer sb = new StringBuffer();
        sb.append(tabs).append("<TaskInfo id=\"" + id + "\" name=\"" + name + "\" action=\"" + action + "\"");
        if (target != null) {
            sb.append(" target=\"" + target + "\"");
        }

        // Children are built into a separate buffer first, so the element can choose between an
        // open/close pair and a self-closing form once it knows whether any exist.
        StringBuffer cb = new StringBuffer();
        boolean hasChildren = false;

        if (relativeTasks != null && relativeTasks.size() != 0) {
            for (int i = 0; i < relativeTasks.size(); ++i) {
                cb.append(((RelativeTask) relativeTasks.get(i)).toString(tab + 1));
            }
            hasChildren = true;
        }

        if (helpItems != null && helpItems.size() != 0) {
            for (int i = 0; i < helpItems.size(); ++i) {
                cb.append(((HelpItem) helpItems.get(i)).toString(tab + 1));
            }
            hasChildren = true;
        }

        if (advertInfo != null) {
            // Unlike the other children, the advert is rendered through its no-argument toString.
            cb.append(advertInfo.toString());
            hasChildren = true;
        }

        // Children appear in the order relative tasks, help items, advert, and the closing tag
        // reuses the opening indentation; with only id, name and action set, the output is a
        // single self-closing line.
        if (hasChildren) {
            sb.append(">").append(cb).append(tabs).append("</TaskInfo>");
        } else {
            sb.append(" />");
        }

        return sb.toString();
    }

    public String toString() {
        return toString(0);
    }
}
