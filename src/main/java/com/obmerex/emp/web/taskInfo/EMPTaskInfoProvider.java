/*
 * Serves task data from one TaskGroup tree, loaded from a taskInfo file through ComponentFactory
 * and TaskInfoParser. initializeFrom stores the root path and loads rootPath/taskInfoFile, so
 * setTaskInfoFile must be called first. reloadTaskInfo repeats the load only after initializeFrom
 * has run. Until a tree is loaded every query returns null. After that, lookups search the tree by
 * task id and ignore the session context and user id.
 */
package com.obmerex.emp.web.taskInfo;

import com.obmerex.emp.component.factory.ComponentFactory;
import com.obmerex.emp.core.Context;

import java.util.ArrayList;
import java.util.List;

public class EMPTaskInfoProvider implements TaskInfoProvider {

    /**
     * Root of the loaded tree. Each load replaces it as a whole.
     */
    protected TaskGroup taskGroup;
    
    private String rootPath;
    
    private String taskInfoFile;

    public TaskInfo getTaskInfo(Context sessionContext, String userId, String taskInfoId) {
        return taskGroup == null ? null : taskGroup.findTaskInfo(taskInfoId);
    }

    /**
     * Covers three cases. It returns null when nothing is loaded and an empty new list when the
     * task or its help items are missing. Otherwise it returns the task's own list.
     */
    @SuppressWarnings("unchecked")
    public List getHelpItems(Context sessionContext, String userId, String taskInfoId) {
        List list;
        if (taskGroup == null) {
            list = null;
        } else {
            TaskInfo taskInfo = getTaskInfo(sessionContext, userId, taskInfoId);
            list = (taskInfo != null && taskInfo.getHelpItems() != null) ?
                taskInfo.getHelpItems() : new ArrayList();
        }
        return list;
    }

    /**
     * Resolves each RelativeTask's id against the tree and keeps only the ids that are found, in
     * listed order. The result is a new list, empty when the task is unknown or has no relative
     * tasks.
     */
    @SuppressWarnings("unchecked")
    public List getRelativeTasks(Context sessionContext, String userId, String taskInfoId) {
        List relativeTasks;
        if (taskGroup == null) {
            relativeTasks = null;
        } else {
            relativeTasks = new ArrayList();
            TaskInfo taskInfo = getTaskInfo(sessionContext, userId, taskInfoId);
            if (taskInfo != null) {
                List tasks = taskInfo.getRelativeTasks();
                if (tasks != null && tasks.size() != 0) {
                    for (int i=0; i<tasks.size(); i++) {
                        RelativeTask relativeTask = (RelativeTask)tasks.get(i);
                        TaskInfo aTaskInfo = getTaskInfo(sessionContext, userId, relativeTask.getTaskId());
                        if (aTaskInfo != null) {
                            relativeTasks.add(aTaskInfo);
                        }
                    }
                }
            }
        }
        return relativeTasks;
    }

    /**
     * With no pNodeID it returns the root's own child list. Otherwise a colon path such as A:B is
     * turned into A.B and looked up with getTaskGroupDirectory. taskId is not read.
     */
    @SuppressWarnings("unchecked")
    public List getTaskInfos(Context sessionContext, String taskId, String pNodeID) {
        List list;
        if (taskGroup == null) {
            list = null;
        } else {
            if (pNodeID == null) {
                list = taskGroup.getChilds();
            } else {
                TaskGroup parentGroup = taskGroup;
                String pGroupId = pNodeID.replace(':', '.');
                list = parentGroup.getTaskGroupDirectory(pGroupId).getChilds(); 
            }
        }
        return list;
    }

    public void loadTaskInfo(String fileName) throws Exception {
        // Factory and parser are wired to each other before initializeComponentFactory parses the
        // file.
        ComponentFactory factory = new ComponentFactory();
        TaskInfoParser parser = new TaskInfoParser();
        factory.setComponentParser(parser);
        parser.setComponentFactory(factory);
        factory.initializeComponentFactory("taskInfo", fileName);

        TaskGroup taskGroup = (TaskGroup) factory.getRootComponent();
        // The field is assigned only after the parse succeeds, so a load that throws leaves the
        // previous tree in place.
        this.taskGroup = taskGroup;
    }

    public void initializeFrom(String rootPath) throws Exception {
        this.rootPath = rootPath;
        loadTaskInfo(rootPath + "/" + taskInfoFile);
    }

    public String getTaskInfoFile() {
        return taskInfoFile;
    }

    public void setTaskInfoFile(String taskInfoFile) {
        this.taskInfoFile = taskInfoFile;
    }
    
    public void reloadTaskInfo() throws Exception {
        if (rootPath != null) {
            loadTaskInfo(rootPath + "/" + taskInfoFile);
        }
    }

}
