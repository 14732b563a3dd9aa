/*
 * Scheduled work that calls a no-argument method on a new instance of a class named in
 * configuration. Each execute loads the class by name, builds an instance with its no-argument
 * constructor, looks up the method by name and calls it, logging before and after. Any exception,
 * such as a missing class or method or a failure inside the method, is logged and not rethrown.
 */
package com.obmerex.emp.schedule;

import com.obmerex.emp.core.EMPConstance;
import com.obmerex.emp.log.EMPLog;

import java.lang.reflect.Method;

public class EMPClassMethodInvorkWork implements EMPWork{

	private String className;

	private String methodName;

	public void execute() {
		try {
			EMPLog.log(EMPConstance.EMP_SCHEDULE, EMPLog.INFO , 0, "Begin to execute the scheduled Class "+className+"."+ methodName);
			Class<?> clz = Class.forName(className);
			Object obj = clz.newInstance();
			// A null parameter-type array finds the method that takes no arguments; getMethod
			// finds public methods only, inherited ones included.
			Method metod =obj.getClass().getMethod(methodName, null);
			metod.invoke(obj, null);
			EMPLog.log(EMPConstance.EMP_SCHEDULE, EMPLog.INFO , 0, "Execute the scheduled Class "+className+"."+ methodName+ " OK!");
		}catch (Exception e){
			EMPLog.log(EMPConstance.EMP_SCHEDULE, EMPLog.INFO , 0, "failed to Execute the scheduled Class "+className + "." +methodName, e);
		}
	}

	/**
	 * Renders the two settings as a self-closed XML-like element.
	 */
	public String toString(){
		StringBuffer buf = new StringBuffer("<EMPClassInvorkWork className=\"");
		buf.append(className);
		buf.append("\" MethodName=\"");
		buf.append(methodName);
		buf.append("\"/>");
		return buf.toString();
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}
}
