package com.obmerex.emp.web.taskInfo;

/**
 * A page area that follows the chosen task: contentType "relativeTask" (its related tasks),
 * "taskHelpItem" (its help items) or "url" (the url, where "$taskInfoId;" stands for the task's id).
 */
public class UpdateDivInfo {

	public String contentType;

	public String divId;

	public String url;

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public void setDivId(String divId) {
		this.divId = divId;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
