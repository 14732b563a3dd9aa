/*
 * Renders a form as a JSP tag: an HTML form with a generated onsubmit script, or, when cltType is
 * "wml", a WML anchor whose go element posts the registered fields. doStartTag writes the opening
 * form tag and picks the submit helper. While the body runs, nested tags register fields and
 * checks through addInputField, addHiddenField, addRequiredField, addValidateScript and
 * appendScript. doEndTag then writes the closing markup and, when cltType is null, the script,
 * then clears the validation state. Each form name gets a number from a shared counter, so several
 * forms on one page get distinct names and script functions.
 */
package com.obmerex.emp.web.jsptags;

import com.obmerex.emp.core.EMPConstance;
import com.obmerex.emp.datatype.EMPDataType;
import com.obmerex.emp.log.EMPLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

public class EMPSerNoFormTag extends EMPTagSupport {

	private String target;

	private String method;

	private boolean isLayoutContent;

	private String contentDivId = null;

	/**
	 * Shared by all instances and guarded by synObj; it supplies the number appended to each
	 * rendered form's name.
	 */
	private static int formId = 0;

	/**
	 * Number this instance took in doStartTag; it is used in the form name and in the submitForm
	 * and validateForm function names, so the onsubmit handler and the script refer to the same
	 * functions.
	 */
	private int formIdValue;

	private static Object synObj = new Object();

	/**
	 * Field names posted by the WML anchor; WML mode replaces this with a fresh Vector in
	 * doStartTag.
	 */
	private List inputFields = new ArrayList();

	private Map hiddenFields = new HashMap();

	private String action;

	private String enctype;

	List validateFields = new ArrayList();
	
	List requiredFields = new ArrayList();

	/**
	 * Maps a function name to its script text, so registering the same name twice keeps one copy;
	 * doScriptOut writes these after validateForm.
	 */
	Map functions = new HashMap();

	/**
	 * Call expression taken from an onsubmit inside customAttr; the generated submit function runs
	 * it before the form is sent.
	 */
	private String customSubmitFunc;
	
	/**
	 * Submit helper call chosen in doStartTag; when null, the generated function returns true and
	 * the browser submits the form.
	 */
	private String empSubmitFormFunc;
	
	private String actionName;
	
	public int doStartTag() throws JspException {
		// Increment and read happen under one lock, so concurrent requests cannot take the same
		// number; once the counter passes 100000 it resets to 0, so the next form gets 1.
		synchronized (synObj) {
			formId++;
			this.formIdValue = formId;
			if (formId > 100000) {
				formId = 0;
			}
		}
		// Works on a local copy, so the attribute field itself stays as it was set.
		String contentDivId = this.contentDivId;
		contentDivId = super.parsePamaterStr(contentDivId);
		try {
			if ("wml".equals(cltType)) {
				// WML mode writes nothing at the start; it only gives the body fresh collections
				// to fill, and doEndTag emits them.
				inputFields = new Vector();
				hiddenFields = new Hashtable();
			} else {
				JspWriter out = pageContext.getOut();
				StringBuffer buffer = new StringBuffer();
				buffer.append("<form name=\"");
				buffer.append(name + formIdValue);
				buffer.append("\"");
				// The default is written into the field, so getMethod returns "post" afterwards.
				if (this.method == null)
					this.method = "post";
				buffer.append(" method=\"");
				buffer.append(this.method);
				buffer.append("\" ");
				if (this.enctype != null) {
					buffer.append(" enctype=\"");
					buffer.append(this.enctype);
					buffer.append("\" ");
				}
				if (this.target != null) {
					buffer.append(" target=\"");
					buffer.append(this.target);
					buffer.append("\" ");
				}
				// The handler calls the submitForm function that doScriptOut generates under the
				// same name and number.
				buffer.append(" onsubmit=\"return submitForm");
				buffer.append(name + formIdValue);
				buffer.append("(this);\" ");
				// Both helper calls use formObj, the parameter name of the generated submit
				// function.
				if(contentDivId != null){
					this.empSubmitFormFunc = "submitTheForm(formObj, '" + contentDivId + "')";
				}else{
					this.empSubmitFormFunc = "submitFormToWorkingArea( formObj )";
				}	
				if(this.customAttr != null && customAttr.indexOf("onsubmit") == -1){
					buffer.append(customAttr);
				}else if( this.customAttr != null ){
					// Extract the custom onsubmit handler and copy the other attributes around it
					int submitIdx = customAttr.indexOf("onsubmit=");
					// Example: for customAttr ` class="x" onsubmit="return check(this)"`, idx1 and
					// idx2 are the quotes around `return check(this)`. this becomes formObj, and
					// "return" plus the next character is cut, which leaves check(formObj). If a
					// colon appears inside the quotes, only the text after it is kept.
					int idx1 = customAttr.indexOf('\"', submitIdx);
					int idx2 = customAttr.indexOf('\"', idx1 + 1);
					int idx3 = customAttr.indexOf(":", idx1);
					if( idx3 != -1 && idx3 < idx2 )
						idx1 = idx3;
					String submitFunction = customAttr.substring(idx1 + 1, idx2);
					submitFunction = submitFunction.replaceAll("\\bthis\\b","formObj");
					int idx = submitFunction.indexOf("return");
					if( idx != -1 ){
						submitFunction = submitFunction.substring(idx + 6 + 1);
					}		
					customSubmitFunc = submitFunction;
					
					try{
						// Only the text before and after the onsubmit attribute is copied, because
						// the tag has already written its own onsubmit.
						if( submitIdx > 2)
							buffer.append((customAttr.substring(0, submitIdx)));
						if(idx2 + 1 < customAttr.length() )
							buffer.append(customAttr.substring(idx2 + 1));
					}catch(Exception e){} 
				}
				
				if (this.action != null){
					buffer.append(" action=\"");
					buffer.append(getPostURL(this.action));
					buffer.append("\">\n");
				} else {
					// Without an action, the form posts to the request's action id attribute plus
					// ".do".
					HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
					String actionId = (String)request.getAttribute(EMPConstance.ATTR_ACTIONID);
					buffer.append(" action=\"");
					buffer.append(getPostURL(actionId + ".do"));
					buffer.append("\">\n");
				}
				out.write(buffer.toString());
			}
		} catch (Exception e) {
			EMPLog.log(EMPConstance.EMP_MVC, EMPLog.ERROR, 0,
					"Failed to out put FormTag: ", e);
		}
		// Body evaluation lets nested field tags register with this tag before doEndTag writes
		// output that depends on them.
		return EVAL_BODY_INCLUDE;
	}

	public int doEndTag() throws JspException {
		try {
			HttpServletRequest request = (HttpServletRequest) pageContext
					.getRequest();
			Integer dpId = null;
			// If the attribute is not an Integer, the cast fails here, dpId stays null and no dp
			// field is written.
			try{
				dpId = (Integer) request.getAttribute(EMPConstance.ATTR_DPID);
			}catch(Exception e){
			}
			if ("wml".equals(cltType)) {
				JspWriter out = pageContext.getOut();
				StringBuffer buffer = new StringBuffer();
				// The anchor label comes from the resource for actionName if set, otherwise from
				// "Submit:" and the resource for the form name.
				if( this.actionName == null){
					buffer.append("\n<br/><anchor>Submit:");
					buffer.append(super.getResourceValue(name));
				}else{
					buffer.append("\n<br/><anchor>");
					buffer.append(super.getResourceValue(actionName));
				}	
				buffer.append("<go href=\"");
				buffer.append(getPostURL(this.action));
				buffer.append("\" method=\"post\">\n");
				int i = 0;
				// Each input is posted through the WML variable reference $(name), so its value
				// comes from the client variable with the same name.
				for (; i < inputFields.size(); i++) {
					buffer.append("\n\t<postfield name=\"");
					String dataName = (String) inputFields.get(i);
					buffer.append(dataName);
					buffer.append("\" value=\"$(");
					buffer.append(dataName);
					buffer.append(")");
					buffer.append("\"/>\n");
				}
				// Hidden fields post fixed values in map iteration order, not registration order.
				Object[] keys = hiddenFields.keySet().toArray();
				for (i = 0; i < keys.length; i++) {
					String key = (String) keys[i];
					String value = (String) hiddenFields.get(key);
					buffer.append("\n\t<postfield name=\"");
					buffer.append(key);
					buffer.append("\" value=\"");
					buffer.append(value);
					buffer.append("\"/>\n");
				}
				if (dpId != null) {
					buffer.append("\n\t<postfield name=\"");
					buffer.append(EMPConstance.ATTR_DPID);
					buffer.append("\" value=\"" + dpId + "\"/>\n");
				}
				buffer.append(super.getAppendPostField("WML"));
				buffer.append("</go></anchor>\n");
				out.write(buffer.toString());
			} else {
				JspWriter out = pageContext.getOut();
				if (dpId != null) {
					out.write("\n\t<input type=\"hidden\" name=\"");
					out.write(EMPConstance.ATTR_DPID);
					out.write("\" value=\"" + dpId + "\"/>\n");
				}
				out.write(super.getAppendPostField("HTML"));
				out.write("</form>\n");
			}
			// The validation and submit script is written only when no client type is set.
			if (this.cltType == null)
				doScriptOut();
			// Clearing here keeps checks from an earlier form out of the next one if the container
			// reuses this tag instance.
			validateFields.clear();
			requiredFields.clear();
			functions.clear();
			customSubmitFunc = null;
		} catch (Exception e) {

		}
		return 0;
	}

	public String getTarget() {
		return (this.target);
	}

	public void setTarget(String target) {
		this.target = target;
	}

	/**
	 * Return the request method used when we submit the form.
	 */
	public String getMethod() {
		return (this.method);

	}

	public void setMethod(String method) {
		this.method = method;
	}

	public boolean isLayoutContent() {
		return isLayoutContent;
	}

	public void setIsLayoutContent(boolean value) {
		isLayoutContent = value;
	}

	public void setLayoutContent(boolean isLayoutContent) {
		this.isLayoutContent = isLayoutContent;
	}

	public void setContentDivId(String contentDivId) {
		this.contentDivId = contentDivId;
	}

	public String getContentDivId() {
		return this.contentDivId;
	}

	/**
	 * Adds the name of a form field to the list of fields posted to the server.
	 * 
	 * @param fieldName
	 *            - field name string
	 */
	public void addInputField(String fieldName) {
		inputFields.add(fieldName);
	}

	public void addHiddenField(String fieldName, String value) {
		hiddenFields.put(fieldName, value);
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setEnctype(String enctype) {
		this.enctype = enctype;
	}

	/**
	 * Pairs a field with its data type and the JavaScript validation expression from the type's
	 * definition.
	 */
	private class ValidateInfo {
		String fieldName;

		String functionName;

		EMPDataType dataType;

		public ValidateInfo(String fieldName, EMPDataType dataType) {
			this.fieldName = fieldName;
			this.functionName = dataType.getDataTypeDef().getValidateJS()
					.getFunction();
			this.dataType = dataType;
		}
	}

	public void addValidateScript(String fieldName, EMPDataType dataType) {
		ValidateInfo validateInfo = new ValidateInfo(fieldName, dataType);
		validateFields.add(validateInfo);
	}
	
	public void addRequiredField( String fieldName ){
		this.requiredFields.add(fieldName);
	}
	
	/**
	 * The generated submitForm runs validateForm, then the custom onsubmit call, then the submit
	 * helper. It returns false after the helper, so the browser does not submit again. If the
	 * helper throws, it falls back to formObj.submit().
	 */
	private void doScriptOut() {
		StringBuffer buffer = new StringBuffer(
				"<script type=\"text/JavaScript\" language=\"JavaScript\" >\r\n\n");
		buffer.append("function submitForm" );
		buffer.append( name + formIdValue );
		buffer.append("(formObj)\r\n{\r\n");
		buffer.append("try{");
		buffer.append("var retValue = validateForm_" );
		buffer.append(name + formIdValue);
		buffer.append("(formObj);\r\n");
		buffer.append("if( !retValue )\r\n\treturn retValue;\r\n");
		// A validation exception is only alerted, and then submission continues.
		buffer.append("}catch(e){alert('failed to validate form!' + e);}");

		if( this.customSubmitFunc != null ){
			buffer.append("\r\n var custRet = ");
			buffer.append(this.customSubmitFunc);
			buffer.append(";\r\n");
			buffer.append("if( !custRet )\r\n\treturn custRet;\r\n");
		}
		if( this.empSubmitFormFunc!= null ){
			buffer.append("\r\n");
			buffer.append("try{");
			buffer.append(this.empSubmitFormFunc);
			buffer.append(";\r\n");
			buffer.append("}catch(e){ formObj.submit();}");
			buffer.append("return false;\r\n}\r\n");
		}else{
			buffer.append("return true;\r\n}\r\n");
		}
		buffer.append("function validateForm_");
		buffer.append(name + formIdValue);
		buffer.append("(formObj)\r\n{\r\n");
		buffer.append("var curField;\r\n");
		int i = 0;

		for (i = 0; i < requiredFields.size(); i++) {
			String fieldName = (String) requiredFields.get(i);
			String fieldLabel = this.getResourceValue(fieldName);
			buffer.append("curField = formObj.");
			buffer.append(fieldName);
			buffer.append(";\n");
			buffer.append("if( curField.value == '' ){\r\n\t");
			String reqErrorInfo = getResourceValue("requiredErrorInfo");
			// If the lookup returns the key itself, a default message is used. Otherwise
			// $fieldName; is replaced by the label; for example, "Fill $fieldName;" with label
			// "Name" gives "Fill Name". The 11 is the length of "$fieldName;".
			if ("requiredErrorInfo".equals(reqErrorInfo)) {
				buffer.append("alert('Field ");
				buffer.append(fieldLabel);
				buffer.append(" are required!');\r\n");
			} else {
				int idx = reqErrorInfo.indexOf("$fieldName;");
				if (idx != -1) {
					buffer.append("alert('");
					buffer.append(reqErrorInfo.substring(0, idx));
					buffer.append(fieldLabel);
					buffer.append(reqErrorInfo.substring(idx + 11));
					buffer.append("');\r\n");
				} else {
					buffer.append("alert('");
					buffer.append(reqErrorInfo);
					buffer.append("');\r\n");
				}
			}
			buffer.append(" curField.focus();\r\n");
			buffer.append("return false;\r\n}\r\n");
		}

		String rangeErrorInfo = this.getResourceValue("rangeErrorInfo");
		String formatErrorInfo = this.getResourceValue("formatErrorInfo");
		// Same fallback as above: when the lookup returns the key itself, built-in texts with
		// $-placeholders are used.
		if ("rangeErrorInfo".equals(rangeErrorInfo))
			rangeErrorInfo = "please input [$fieldName;] between [$min;] and [$max;]!";
		if ("formatErrorInfo".equals(formatErrorInfo))
			formatErrorInfo = "input field [$fieldName;] format error,the right format as: [$format;]!";
		buffer.append("var formatErrorMsg, rangeErrorMsg, msg;\r\n");
		for (i = 0; i < validateFields.size(); i++) {
			ValidateInfo validateInfo = (ValidateInfo) validateFields.get(i);
			String fieldName = validateInfo.fieldName;
			String functionName = validateInfo.functionName;
			String fieldLabel = getResourceValue(fieldName);
			// Messages set on the data type override the page-wide defaults.
			String rEMsg = validateInfo.dataType.getRangeErrorMsg();
			if (rEMsg == null)
				rEMsg = rangeErrorInfo;
			String fEMsg = validateInfo.dataType.getFormatErrorMsg();
			if (fEMsg == null)
				fEMsg = formatErrorInfo;
			buffer.append("curField = formObj.");
			buffer.append(fieldName);
			buffer.append(";\n");
			String rangeErrorStr = parseScriptStr(rEMsg, validateInfo.dataType,
					fieldLabel);
			String formatErrorStr = parseScriptStr(fEMsg, validateInfo.dataType,
					fieldLabel);
			// The validation expression also goes through placeholder substitution, so tokens such
			// as $min; get the type's values.
			functionName = parseScriptStr(functionName, validateInfo.dataType,
					fieldLabel);
			buffer.append("formatErrorMsg='");
			buffer.append(formatErrorStr);
			buffer.append("';\r\n");
			buffer.append("rangeErrorMsg='");
			buffer.append(rangeErrorStr);
			buffer.append("';\r\n");
			buffer.append("msg=");
			buffer.append(functionName);
			buffer.append(";\r\n");
			// The validation expression must give '' for a valid value; the first failing field is
			// alerted, focused and stops the check.
			buffer.append("if( msg != '')\r\n{\r\n\talert(msg);\r\n");
			buffer.append(" curField.focus();\r\n");
			buffer.append("\treturn false;\r\n}\r\n");
		}
		buffer.append(" return true;\n}\r\n");
		Object[] funcs = functions.values().toArray();
		for (i = 0; i < funcs.length; i++) {
			buffer.append((String) funcs[i]);
		}
		buffer.append("\r\n</script>\r\n");
		try {
			JspWriter out = pageContext.getOut();
			out.write(buffer.toString());
		} catch (Exception e) {

		}
	}

	/**
	 * Replaces each $name; token: $fieldName; becomes the label, and any other name calls the
	 * matching no-argument getter by reflection, so $min; becomes getMin().toString(). If the call
	 * fails, the error is logged and the token is dropped. A '$' with no later ';' ends the scan,
	 * and the rest is copied as is.
	 */
	private String parseScriptStr(String srcStr, EMPDataType dataType,
			String fieldLabel) {
		StringBuffer dstStr = new StringBuffer();
		String tmp = srcStr;
		int idx = 0;
		int idx2 = 0;
		while (true) {
			idx = tmp.indexOf('$');
			idx2 = tmp.indexOf(';', idx);
			if (idx == -1 || idx2 == -1)
				break;
			String paramName = tmp.substring(idx + 1, idx2);
			if (paramName.equals("fieldName")) {
				dstStr.append(tmp.substring(0, idx));
				dstStr.append(fieldLabel);
			} else {
				try {
					dstStr.append(tmp.substring(0, idx));
					String methodName = "get"
							+ paramName.substring(0, 1).toUpperCase()
							+ paramName.substring(1);
					Method method = dataType.getClass().getMethod(methodName,
							null);
					Object valueObj = method.invoke(dataType, null);
					String value = valueObj.toString();
					dstStr.append(value);
				} catch (Exception e) {
					EMPLog.log(EMPConstance.EMP_TAGLIB, EMPLog.ERROR, 0,
							"parseScriptStr error:", e);
				}
			}
			tmp = tmp.substring(idx2 + 1);
		}
		dstStr.append(tmp);
		return dstStr.toString();
	}

	/**
	 * A later call with the same function name replaces the earlier script.
	 */
	public void appendScript(String function, String script) {
		functions.put(function, script);
	}

	public String getActionName() {
		return actionName;
	}

	public void setActionName(String actionName) {
		this.actionName = actionName;
	}
}
