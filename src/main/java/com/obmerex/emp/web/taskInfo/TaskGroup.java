package com.obmerex.emp.web.taskInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Node in a tree of groups and tasks. childs keeps groups and tasks together in insertion order.
 * subGroups and taskInfos hold each kind separately and stay null until the first add of that
 * kind.
 */
public class TaskGroup {

    // ID of the Group
    private String id;

    // The name of the Group
    private String name;

    // 是否显示分组信息
    private boolean show = true;

    // Default Task Id
    private String dftTaskId;

    // It Contains group or task
    private List childs = new ArrayList();

    // All sub TaskGroups in this group
    private List subGroups;

    // All TaskInfo in this group
    private List taskInfos;

    // The uplevel TaskGroup
    private TaskGroup parent;

    // 分组调用action
    private String action;

    // 分组交易frame
    private String target = null;

    // 是否是直接分组信息
    private boolean groupShow = false;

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
     * Find the TaskInfo in this group and it's subgroup with the given id
     * 
     * @param id
     * 
     * @return the matching TaskInfo, or null if none is found
     */
    public TaskInfo findTaskInfo(String id) {
        // Depth-first. This group's own tasks are checked before any subgroup, and subgroups in
        // insertion order. With duplicate ids, the first match found in that order wins.
        TaskInfo taskInfo = null;
        if (id == null)
            return null;
        // first find in itself
        taskInfo = getTaskInfo(id);
        // if not find in current group,search in it's subGroup
        if (taskInfo == null) {
            // if no subgroup stop
            if (subGroups == null)
                return null;

            TaskGroup subGroup;
            for (int i = 0; i < subGroups.size(); ++i) {
                subGroup = (TaskGroup) subGroups.get(i);
                // search in subgroup
                taskInfo = subGroup.findTaskInfo(id);
                // if find return directory
                if (taskInfo != null)
                    return taskInfo;
            }
            // if not find return null
            return null;
        }
        return taskInfo;
    }

    /**
     * get the TaskInfo in this directory with the gived id
     * 
     * @param id
     * @return the matching TaskInfo, or null if none is found
     */
    public TaskInfo getTaskInfoDirectory(String id) {
        // Resolves a dotted path relative to this group. For example, "a.b.t1" walks to subgroup
        // a, then its subgroup b, then task t1 in b. Any missing segment gives null. id must not
        // be null.
        if (subGroups == null && taskInfos == null)
            return null;
        TaskGroup pTaskGroup = this;
        TaskInfo taskInfo = null;
        int beginIdx = 0;
        int dotIdx = id.indexOf('.');
        while (dotIdx != -1) {
            String aGroupId = id.substring(beginIdx, dotIdx);
            pTaskGroup = pTaskGroup.getTaskGroup(aGroupId);
            if (pTaskGroup == null)
                return null;
            beginIdx = dotIdx + 1;
            dotIdx = id.indexOf('.', dotIdx + 1);
        }
        String aTaskId = id.substring(beginIdx);
        taskInfo = pTaskGroup.getTaskInfo(aTaskId);
        return taskInfo;
    }

    /**
     * direct get the TaskInfo the id fit
     * 
     * @param id
     * @return the matching TaskInfo, or null if none is found
     */
    public TaskInfo getTaskInfo(String id) {
        if (taskInfos == null)
            return null;

        TaskInfo taskInfo;

        for (int i = 0; i < taskInfos.size(); ++i) {
            taskInfo = (TaskInfo) taskInfos.get(i);
            // id is on the left, so a null id throws, while a task whose id is null simply does
            // not match.
            if (id.equals(taskInfo.getId()))
                return taskInfo;
        }
        return null;
    }

    /**
     * 查找组
     * 
     * @param groupId
     * @return
     */
    public TaskGroup findTaskGroup(String groupId) {
        // Checks direct subgroups, then each subgroup's direct subgroups. Groups nested deeper
        // than that are not reached.
        TaskGroup taskGroup = null;

        // find the group of the gived id
        if (groupId == null)
            return null;
        if (subGroups == null)
            return null;

        taskGroup = getTaskGroup(groupId);

        if (taskGroup == null) {
            // search the group in the subgroup
            for (int i = 0; i < subGroups.size(); ++i) {
                TaskGroup subGroup = (TaskGroup) subGroups.get(i);
                taskGroup = subGroup.getTaskGroup(groupId);
                if (taskGroup != null)
                    return taskGroup;
            }
            return null;
        }
        return taskGroup;
    }

    // 以 "." 为分隔符提取出 GroupId 或 taskId
    public TaskGroup getTaskGroupDirectory(String groupId) {
        // Same dotted-path walk as getTaskInfoDirectory, but the last segment names a group: "a.b"
        // returns subgroup b of subgroup a. groupId must not be null.
        if (subGroups == null) {
            return null;
        } else {
            TaskGroup pTaskGroup = this;
            int beginIdx = 0;
            int dotIdx = groupId.indexOf('.');
            while (dotIdx != -1) {
                String aGroupId = groupId.substring(beginIdx, dotIdx);
                pTaskGroup = pTaskGroup.getTaskGroup(aGroupId);

                if (pTaskGroup == null)
                    return null;
                beginIdx = dotIdx + 1;
                dotIdx = groupId.indexOf('.', dotIdx + 1);
            }

            String aGroupId = groupId.substring(beginIdx);
            return pTaskGroup.getTaskGroup(aGroupId);
        }
    }

    /**
     * 直接得到组
     * 
     * @param groupId
     * @return
     */
    public TaskGroup getTaskGroup(String groupId) {
        // Looks only at immediate subgroups; the first with an equal id wins.
        if (groupId == null)
            return null;
        // search in immediatelly subgroups
        if (subGroups != null) {
            TaskGroup subGroup;
            for (int i = 0; i < subGroups.size(); ++i) {
                subGroup = (TaskGroup) subGroups.get(i);
                if (groupId.equals(subGroup.getId()))
                    return subGroup;
            }
        }
        return null;
    }

    /**
     * add a sub group to this group
     * 
     * @param subTaskGroup
     */
    public void addTaskGroup(TaskGroup subTaskGroup) {
        // Keeps the three views in step: typed list, back-link and childs. Adding the same group
        // twice lists it twice in both lists.
        if (subGroups == null) {
            subGroups = new ArrayList();
        }
        subGroups.add(subTaskGroup);
        subTaskGroup.setParent(this);
        childs.add(subTaskGroup);
    }

    public void addTaskInfo(TaskInfo taskInfo) {
        if (taskInfos == null) {
            taskInfos = new ArrayList();
        }
        taskInfos.add(taskInfo);
        taskInfo.setParent(this);
        childs.add(taskInfo);
    }

    /**
     * Returns the live list, not a copy, so changes made through it bypass the parent links set by
     * the add methods.
     */
    public List getChilds() {
        return childs;
    }

    /**
     * Null until addTaskGroup is first called.
     */
    public List getSubGroups() {
        return subGroups;
    }

    public List getTaskInfos() {
        return taskInfos;
    }

    public TaskGroup getParent() {
        return parent;
    }

    public void setParent(TaskGroup parent) {
        this.parent = parent;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public String getDftTaskId() {
        return dftTaskId;
    }

    public void setDftTaskId(String dftTaskId) {
        this.dftTaskId = dftTaskId;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public boolean isGroupShow() {
        return groupShow;
    }

    public void setGroupShow(boolean groupShow) {
        this.groupShow = groupShow;
    }

}
