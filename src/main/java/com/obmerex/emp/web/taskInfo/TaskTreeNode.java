package com.obmerex.emp.web.taskInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务树节点: one entry of the task tree a taskView JSP shows (model "TASK_TREE"), a label with a
 * link, or with the nodes under it.
 */
public class TaskTreeNode {

	private String label;

	private String href;

	private List children = new ArrayList();

	public TaskTreeNode() {
	}

	/**
	 * A null child is left out.
	 */
	public void add(TaskTreeNode child) {
		if (child != null) {
			children.add(child);
		}
	}

	public List getChildren() {
		return children;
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
}
