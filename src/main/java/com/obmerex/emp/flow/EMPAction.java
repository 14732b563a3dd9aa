package com.obmerex.emp.flow;

import com.obmerex.emp.core.Context;
import com.obmerex.emp.core.EMPException;
import com.obmerex.emp.transaction.EMPTransactionDef;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the flow actions. The id comes from the XML attribute "id"; the transitions from the
 * action's &lt;transition&gt; children:
 * <pre>
 * &lt;transition retValue="1" dest="noData"/&gt;                                   a return value
 * &lt;transition retValue="*" dest="other"/&gt;                                    any other value
 * &lt;transition exception="com.obmerex.emp.core.EMPException" dest="onError"/&gt;  an exception of that class
 * </pre>
 * dest is the id of an action of the same procedure, or "next" or "end".
 */
public abstract class EMPAction implements Action {

	protected Flow flow;

	private String name;

	private Map retTransitions = new HashMap();

	/* {exception class name, dest} pairs, tried in order */
	private List exceptionTransitions = new ArrayList();

	public EMPAction() {
		super();
	}

	public abstract String execute(Context context) throws EMPException;

	/**
	 * Called once the attributes and children are set.
	 */
	public void initialize() throws Exception {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setId(String id) {
		this.name = id;
	}

	public String getFullName() {
		return flow == null ? name : flow.getName() + "." + name;
	}

	public Flow getFlow() {
		return flow;
	}

	public void setFlow(Flow flow) {
		this.flow = flow;
	}

	/**
	 * The base action needs no transaction; the database actions say which they need.
	 */
	public EMPTransactionDef getTransactionDef() {
		return null;
	}

	public void addTransition(String retValue, String dest) {
		retTransitions.put(retValue, dest);
	}

	public void addExceptionTransition(String exceptionClass, String dest) {
		exceptionTransitions.add(new String[] { exceptionClass, dest });
	}

	public String getDestAction(Context context, String retValue) {
		String dest = (String) retTransitions.get(retValue);
		return dest != null ? dest : (String) retTransitions.get("*");
	}

	/**
	 * The first exception transition whose class is the exception's class or one of its
	 * superclasses.
	 */
	public String getDestAction(Context context, Exception e) {
		for (int i = 0; i < exceptionTransitions.size(); i++) {
			String[] transition = (String[]) exceptionTransitions.get(i);
			for (Class aClass = e.getClass(); aClass != null; aClass = aClass.getSuperclass()) {
				if (aClass.getName().equals(transition[0])) {
					return transition[1];
				}
			}
		}
		return null;
	}

	protected void checkParamNull(String paramName, Object value) throws EMPException {
		if (value == null) {
			throw new EMPException("paramater '" + paramName + "' not set for Action:" + getFullName());
		}
	}

	/**
	 * A configured value "$name" is the value of the context field name, any other value is
	 * itself. A required parameter must give a value.
	 */
	protected Object getParamValue(Context context, String paramName, String value, boolean required) throws EMPException {
		Object paramValue = value;
		if (value != null && value.startsWith("$")) {
			paramValue = context.getDataValue(value.substring(1));
		}
		if (required) {
			checkParamNull(paramName, paramValue);
		}
		return paramValue;
	}

	public String toString() {
		return "<action id=\"" + name + "\" class=\"" + getClass().getName() + "\"/>";
	}
}
