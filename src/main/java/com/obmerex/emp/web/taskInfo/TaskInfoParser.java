/*
 * Chooses the class name for each element of the task configuration XML: TaskGroup and TaskModel
 * both map to TaskGroup, RelativeTask and relatedTask both map to RelativeTask, and TaskInfo,
 * helpItem and advert each map to their own type.
 */
package com.obmerex.emp.web.taskInfo;

import com.obmerex.emp.component.factory.ComponentFactory;
import com.obmerex.emp.component.xml.GeneralComponentParser;
import com.obmerex.emp.core.EMPConstance;
import com.obmerex.emp.log.EMPLog;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class TaskInfoParser extends GeneralComponentParser {
	public TaskInfoParser() {
		super();
	}
	
	public TaskInfoParser(ComponentFactory componentFactory) {
		super(componentFactory);
	}

	public String getClassName(Document document, Node node) {
		String className = null;
		String nodeName = node.getNodeName();
		if("TaskGroup".equals(nodeName) || "TaskModel".equals(nodeName)){
			className = "com.obmerex.emp.web.taskInfo.TaskGroup";
		}else if("TaskInfo".equals(nodeName)){
			className = "com.obmerex.emp.web.taskInfo.TaskInfo";
		}else if("RelativeTask".equals(nodeName)){
			className = "com.obmerex.emp.web.taskInfo.RelativeTask";
		}else if("relatedTask".equals(nodeName)){
			className = "com.obmerex.emp.web.taskInfo.RelativeTask";
		}else if("helpItem".equals(nodeName)){
			className = "com.obmerex.emp.web.taskInfo.HelpItem";
		}else if("advert".equals(nodeName)){
			className = "com.obmerex.emp.web.taskInfo.AdvertInfo";	
		}else{
			// Element names are matched case-sensitively; an unrecognized element is logged at
			// ERROR and null is returned as the class name.
			EMPLog.log(EMPConstance.EMP_CORE, EMPLog.ERROR, 0, "Unknow Element named ["+nodeName+"] in parsing TaskInfo!", null);
		}
		return className;
	}
}
