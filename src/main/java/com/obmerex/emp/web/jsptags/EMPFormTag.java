/*
 * Renders an HTML or WML form and, for pages whose client type is null, a client-side submit and
 * validation script. doStartTag writes the opening form element, or for WML only resets the field
 * collections. It then returns EVAL_BODY_INCLUDE so nested input tags can register input, hidden,
 * required and validated fields and script functions through the add methods. doEndTag consumes
 * that state: it writes the WML anchor with postfields or the closing HTML form, calls doScriptOut
 * when cltType is null, and clears the validation lists. The add methods only matter when called
 * between those two calls.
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

/**
 * 生成表单标签
 */
public class EMPFormTag extends EMPTagSupport {

	/**
	 * Passed through getPostURL; when null, the HTML start tag instead builds the URL from the
	 * request's action id plus ".do".
	 */
	private String action;
	private String enctype;
	private String target;
	private String method;
	/**
	 * Holds the attribute as set; doStartTag resolves it through parsePamaterStr into a local
	 * variable, so this field and getContentDivId keep the unresolved text.
	 */
	private String contentDivId = null;
	private boolean isLayoutContent;

	/**
	 * Handler expression taken from the onsubmit part of customAttr; doScriptOut emits it as the
	 * custRet check, and doEndTag resets it to null.
	 */
	private String customSubmitFunc;
	/**
	 * JavaScript call that submits the form, chosen in doStartTag: submitTheForm with the resolved
	 * div id when one is given, otherwise submitFormToWorkingArea.
	 */
	private String empSubmitFormFunc;

	/**
	 * Filled by input tags only on the WML path and turned into postfields by doEndTag; doStartTag
	 * replaces both with a fresh Vector and Hashtable for each WML form.
	 */
	private List  inputFields = new ArrayList();
	private Map  hiddenFields = new HashMap();

	/**
	 * validateFields holds ValidateInfo entries in registration order and requiredFields holds
	 * field names; both drive the generated validateForm_ function and are cleared in doEndTag.
	 */
	List  validateFields = new ArrayList();
	List  requiredFields = new ArrayList();

	/**
	 * Script bodies keyed by function name, so a function registered by several fields is written
	 * once, with the last registered body.
	 */
	Map   functions = new HashMap(); 
	private StringBuffer scriptBuffer ;
	private String actionName;


	/**
	 * Pairs a field with its data type and the validation function name read at construction; the
	 * constructor dereferences getValidateJS(), so callers pass only types that define one, as the
	 * input tag checks before calling.
	 */
	private class ValidateInfo{
	    String fieldName;
	    String functionName;
	    EMPDataType dataType;
	    
		public ValidateInfo(String fieldName, EMPDataType dataType){
		    super();
			this.fieldName = fieldName;
			this.functionName = dataType.getDataTypeDef().
							           getValidateJS().getFunction();
			this.dataType = dataType;
		}
	}
	
	public EMPFormTag() {
	    super();
	}

	/**
	 * 开始生成<Form Name=""> 标签
	 */
	@Override
	public int doStartTag() throws JspException {
		// Resolved into a local copy so the field keeps the attribute as set.
		String contentDivId = this.contentDivId;	
		contentDivId = super.parsePamaterStr( contentDivId );

		try {
				
			// WML output is deferred: the body's input tags fill inputFields and hiddenFields, and
			// doEndTag writes everything.
			if( "wml".equals(cltType) ){
				inputFields = new Vector();
				hiddenFields = new Hashtable();
				
			}else{
				/* 生成 Form 标签 */
				JspWriter out = pageContext.getOut();			
				StringBuffer buffer = new StringBuffer();
				buffer.append("<form name=\"");
				buffer.append( name );
				buffer.append("\"");			
				
				// The default is stored in the field itself, so "post" stays set for later uses of
				// this handler.
				if( method == null )
					method = "post";
				buffer.append(" method=\"");
				buffer.append(method);
				buffer.append("\" ");
				
				if( enctype != null ){
					buffer.append(" enctype=\"");
					buffer.append( enctype );
					buffer.append("\" ");
				}
				
				if( target != null ){
					buffer.append(" target=\"");
					buffer.append( target  );
					buffer.append("\" ");
				}
				
				// With name "f1" this writes onsubmit="return submitFormf1(this);", the function
				// that doScriptOut generates.
				buffer.append(" onsubmit=\"return submitForm");
				buffer.append( name );
				buffer.append("(this);\" ");

				if( contentDivId != null )
					empSubmitFormFunc = "submitTheForm(formObj, '"+ contentDivId+"')";
				else
					empSubmitFormFunc = "submitFormToWorkingArea( formObj )";
				
				/* 处理客户自己的脚本, 注意括号里面的引号"必须使用 双引号
				 * onsubmit="return xxxxxx();"
				 * 方式
				 */
				if( customAttr != null && customAttr.indexOf("onsubmit") == -1 )
    				buffer.append( customAttr );
				else if( customAttr != null ) {
					
					// onsubmitIdx marks where the attribute starts; idx1 and idx2 are the quotes
					// around its value, which is moved into the generated function so the form
					// carries only the generated onsubmit.
					int idx = customAttr.indexOf("onsubmit=");
					int onsubmitIdx = idx;
					int idx1 = customAttr.indexOf('\"', idx  );
					int idx2 = customAttr.indexOf('\"', idx1+1 );
					
					// If a colon lies between the two quotes, the handler starts after that colon,
					// and the text up to it is dropped.
					int idx3 = customAttr.indexOf(":",  idx1 );
					/* 第一个引号和第二个引号中没有冒号，缺省为客户自己应用
					 * 的脚本 ，否则第一个引号和冒号间为自己的事件。
					 */
					if( idx3 != -1 && idx3 < idx2 )
						idx1 = idx3;
					
					/* 去引号部分 */
					String submitFunction = customAttr.substring(idx1+1, idx2 );
					
					/* 替换：使用formObj传递url,而不使用this*/
					submitFunction = submitFunction.replaceAll("\\bthis\\b", "formObj");

					// Worked example: ` onsubmit="return check(this);"` gives "return
					// check(formObj);" after the replacement. Skipping seven characters ("return"
					// plus the one character after it) leaves "check(formObj);", which doScriptOut
					// assigns to custRet. Every occurrence of the word this is replaced,
					// because the generated function receives the form as formObj.
					idx = submitFunction.indexOf("return");
					if( idx != -1 )
						submitFunction = submitFunction.substring( idx + 7 );
					
					customSubmitFunc = submitFunction;

					/* 保留 onsubmit 之外的其他属性 */
					try{
						// For customAttr ` class="x" onsubmit="return c(this);" id="y"`,
						// onsubmitIdx is 11, so ` class="x" ` is kept, and ` id="y"` after the
						// closing quote is kept too; a prefix of up to two characters is dropped,
						// and substring failures are ignored.
						if( onsubmitIdx > 2 )
							buffer.append(customAttr.substring(0, onsubmitIdx ) );

						if( idx2+1 < customAttr.length() )
							buffer.append(customAttr.substring(idx2+1) );
					}catch(Exception e){}
				}
				
				/* Action 处理 */
				if( action != null ){
					buffer.append(" action=\"");
					buffer.append(getPostURL( action ));
					buffer.append("\">\n");
				}else{
				    // 使用缺省的action
				    HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
				    // Without an action attribute, the action id stored on the request under
				    // ATTR_ACTIONID is used, with ".do" appended.
				    String actionId = (String)request.getAttribute(EMPConstance.ATTR_ACTIONID);

				    buffer.append(" action=\"");
					buffer.append(this.getPostURL( actionId + ".do" ));
					buffer.append("\">\n");
				}
				out.write( buffer.toString() );
			}
		}catch(Exception e) {
			// Errors are only logged, so the body is still evaluated even when no form start tag
			// was written.
			EMPLog.log(EMPConstance.EMP_MVC, EMPLog.ERROR, 0,
					"Failed to out put FormTag: ", e);
		}

		// Including the body lets nested input tags run while this handler is their parent and
		// register fields with it.
		return EVAL_BODY_INCLUDE;
	}

	/**
	 * 生成Form标签的结束标签</Form>
	 * 如果是Pocket WML,需要生成<anchor><go>* */
	public int doEndTag() throws JspException {
	    try{
	        HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
	        Integer dpId = null;
	        // A dpId attribute of another type fails the cast, leaving dpId null, so no dpId field
	        // is written.
	        try {
                dpId = (Integer)request.getAttribute(EMPConstance.ATTR_DPID);
            }catch (Exception e) { }
            
	    	if( "wml".equals( cltType ) ){
				JspWriter out = pageContext.getOut();	
				
				StringBuffer buffer = new StringBuffer();

				// Anchor label: "Submit:" plus the resource text for the form name, or the
				// resource text for actionName when one is set.
				if ( actionName == null ) {
						buffer.append("\n<br/><anchor>Submit:");
						buffer.append( super.getResourceValue(name) );
					}
				else {
						buffer.append("\n<br/><anchor>");
						buffer.append(super.getResourceValue(actionName));
					}
				
				buffer.append("<go href=\"");
				buffer.append(getPostURL(action));
				buffer.append("\" method=\"post\">\n");
				
				// Each input field is posted as $(name), a WML variable reference that the device
				// replaces with the value entered in the input of that name.
				for( int i=0; i < inputFields.size(); i++ ){
					buffer.append("\n\t<postfield name=\"");
					String dataName = (String)inputFields.get(i);
					buffer.append( dataName );
					buffer.append("\" value=\"$(");
					buffer.append( dataName );
					buffer.append(")\"/>\n");	
				}
				
				// Hidden fields carry their fixed values; their order follows the map's key order.
				Object[] keys = hiddenFields.keySet().toArray();
				for( int i=0; i<keys.length; i++ ){
					String key = (String) keys[i];
					String value = (String)hiddenFields.get(key);
					
					buffer.append( "\n\t<postfield name=\"" );
					buffer.append( key );
					buffer.append( "\" value=\"" );
					buffer.append( value );
					buffer.append( "\"/>\n" );
				}

				// The dpId from the current request is posted back under the same attribute name,
				// as a postfield for WML or a hidden input for HTML.
				if( dpId != null ){
					buffer.append( "\n\t<postfield name=\"" );
					buffer.append( EMPConstance.ATTR_DPID );
					buffer.append( "\" value=\"" + dpId + "\"/>\n" );
				}
				
				//pocket WML 的追加
				buffer.append(super.getAppendPostField("WML")); //wml Pocket
				buffer.append("</go></anchor>\n");
				out.write( buffer.toString() );
	    	}else{

	    		JspWriter out = pageContext.getOut();	
	    		
		    	if( dpId != null ){
					out.write( "\n\t<input type=\"hidden\" name=\"" );
					out.write( EMPConstance.ATTR_DPID );
					out.write( "\" value=\"" + dpId + "\"/>\n" );
				}
		    	
		    	//非WML 也应进行Pocket 的追加
				out.write(super.getAppendPostField("HTML"));
				
				out.write("</form>\n");
	    	}
	    	
	    	// Only a null client type gets the script; WML and any other named type get none.
	    	if( cltType == null)
	    		doScriptOut();
	    	
	    	// Cleared so a handler reused for another form starts without earlier fields;
	    	// inputFields and hiddenFields are instead replaced when a WML form starts.
	    	validateFields.clear();
	    	requiredFields.clear();
	    	functions.clear();
	    	customSubmitFunc = null;
	    	
	    }catch(Exception e){
	        
	    }
		return 0;
	}

	/**
	 * @return Returns the target.
	 */
	public String getTarget() {
		return target;
	}

	/**
	 * @param target The target to set.
	 */
	public void setTarget(String target) {
		this.target = target;
	}

	/**
	 * @return Returns the method.
	 */
	public String getMethod() {
		return method;
	}

	/**
	 * @param method The method to set.
	 */
	public void setMethod(String method) {
		this.method = method;
	}

	public boolean isLayoutContent() {
		return isLayoutContent;
	}

	public void setIsLayoutContent(boolean value) {
		isLayoutContent = value;
	}
	
	public void setLayoutContent(boolean isLayoutContent ) {
		this.isLayoutContent = isLayoutContent;
	}

	/**
	 * @param contentDivId  The contentId to set.
	 */
	public void setContentDivId(String contentDivId) {
		this.contentDivId = contentDivId;
	}
	
	@Override
	public String getContentDivId(){
	    return contentDivId;
	}

	/**
	 * Called by the input tag only on its WML path; doEndTag posts each name.
	 */
	public void addInputField( String fieldName ){
		inputFields.add( fieldName );
	}
	
	public void addHiddenField( String fieldName, String value ){
		hiddenFields.put( fieldName, value );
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
	 * Order of calls is the order in which validateForm_ checks the fields.
	 */
	public void addValidateScript( String fieldName, EMPDataType dataType ){
		ValidateInfo  validateInfo = new ValidateInfo( fieldName, dataType );
		validateFields.add( validateInfo );
	}

	public void addRequiredField( String fieldName  ){
		requiredFields.add( fieldName );
	}
	
	/* 脚本处理 */

	private void doScriptOut(){
		// Generates submitForm<name>, which runs validateForm_<name>, then any custom handler,
		// then submits, plus validateForm_<name> itself and every registered script function.
		StringBuffer  buffer = new StringBuffer(
								"<script type=\"text/JavaScript\" language=\"JavaScript\" >\r\n\n" );
		
		buffer.append( "function submitForm");
		buffer.append( name );
		buffer.append("(formObj)\r\n{\r\n");
		
		buffer.append("try{");
		buffer.append("var retValue = validateForm_");
		buffer.append( name );
		buffer.append("(formObj);\r\n");
		// A false validation result stops submission; an exception thrown by validation is alerted
		// and the flow goes on to submit.
		buffer.append( "if( !retValue )\r\n\treturn retValue;\r\n");
		buffer.append("}catch(e){alert('failed to validate form!' + e);}");
		
		if( customSubmitFunc != null ){
		    buffer.append("\r\n var custRet = ");
		    buffer.append(customSubmitFunc);
		    buffer.append(";\r\n");
		    buffer.append("if( !custRet )\r\n\treturn custRet;\r\n");
		}
		
		/* 有提交函数时使用该函数提交，否则表单同步提交 */
		if(  empSubmitFormFunc != null ){
		    buffer.append("\r\n");
		    buffer.append("try{");
		    buffer.append(empSubmitFormFunc);
		    buffer.append(";\r\n");

		    /* 出异常时标时已经载入了 EMPSubmit.js
		     * 却未定义 submitFormToWorkingArea
		     */
		    buffer.append("}catch(e){ formObj.submit();}");
		    buffer.append( "return false;\r\n}\r\n" );
		}else{
		    buffer.append( "return true;\r\n}\r\n" );
		}
		
		/* 生成 Validate 函数 */
		buffer.append("function validateForm_");
		buffer.append( name );
		buffer.append( "(formObj)\r\n{\r\n" );
		buffer.append("var curField;\r\n");

		/* 出 必填字段判断 */
		int  i;
		// Each required field is checked in order, and the first empty one gets an alert and focus
		// and ends validation with false.
		for( i=0;i<requiredFields.size(); i++ ){
			String fieldName = (String)requiredFields.get(i);
			String fieldLabel = getResourceValue(fieldName);
			buffer.append( "curField = formObj." );
			buffer.append( fieldName );
			buffer.append( ";\n" );
			buffer.append( "if( curField.value == '' ){\r\n\t" );

			String reqErrorInfo = getResourceValue( "requiredErrorInfo" );
			// getResourceValue returning the key unchanged is treated as no message defined, so
			// the English default is used.
			if( "requiredErrorInfo".equals(reqErrorInfo) ){
				buffer.append( "alert('Field ");
				buffer.append( fieldLabel );
				buffer.append( " are required!');\r\n" );
			}else {
				// "$fieldName;" is 11 characters: "Please fill $fieldName; now" with label
				// "Amount" becomes "Please fill Amount now".
				int idx = reqErrorInfo.indexOf( "$fieldName;" );
				if( idx != -1 ){
					buffer.append( "alert('");
					buffer.append( reqErrorInfo.substring(0, idx) );
					buffer.append( fieldLabel );
					buffer.append( reqErrorInfo.substring( idx+11 ));
					buffer.append( "');\r\n" );
				}else {
					buffer.append( "alert('");
					buffer.append( reqErrorInfo );
					buffer.append( "');\r\n");
				}
			}
			buffer.append(" curField.focus();\r\n");
			buffer.append( "return false;\r\n}\r\n" );
		}

		/*   增加公共的错误校验信息 */
		String rangeErrorInfo = getResourceValue("rangeErrorInfo");
		String formatErrorInfo = getResourceValue("formatErrorInfo");
		String temp1 = "rangeErrorInfo";
		String temp2 = "formatErrorInfo";
		// Same convention: a lookup that returns its own key gets a built-in message that uses the
		// $fieldName;, $min;, $max; and $format; placeholders.
		if(temp1.equals(rangeErrorInfo))
		{
		rangeErrorInfo = "please input [$fieldName;] between [$min;] and [$max;]!";
		}
		if(temp2.equals(formatErrorInfo))
		{
		formatErrorInfo = "input field [$fieldName;] format error,the right format as: [$format;]!";
		}

		/* 输出 format 校验函数 */
		buffer.append("var formatErrorMsg, rangeErrorMsg, msg;\r\n");
		// For each validated field, the messages are assigned to formatErrorMsg and rangeErrorMsg
		// before the call, and the call text also has its placeholders substituted; a non-empty
		// result is alerted and focused and stops validation.
		for( i=0; i<validateFields.size(); i++ ){
			ValidateInfo  validateInfo = (ValidateInfo)validateFields.get(i);
			String  fieldName = validateInfo.fieldName;
			String  functionName = validateInfo.functionName;
			String fieldLabel = getResourceValue(fieldName);
			String rEMsg = validateInfo.dataType.getRangeErrorMsg();
			if(rEMsg == null) {rEMsg = rangeErrorInfo;}
			String fEMsg = validateInfo.dataType.getFormatErrorMsg();
			if(fEMsg == null) {fEMsg = formatErrorInfo;}

			buffer.append( "curField = formObj." );
			buffer.append( fieldName );
			buffer.append( ";\n" );
			String rangeErrorStr = parseScriptStr(rEMsg,validateInfo.dataType,fieldLabel);
			String formatErrorStr = parseScriptStr(fEMsg,validateInfo.dataType,fieldLabel);
			functionName = parseScriptStr(functionName,validateInfo.dataType,fieldLabel);
			buffer.append( "formatErrorMsg='");
			buffer.append( formatErrorStr );
			buffer.append( "';\r\n" );
			buffer.append( "rangeErrorMsg='");
			buffer.append( rangeErrorStr );
			buffer.append( "';\r\n" );
			buffer.append( "msg=");
			buffer.append( functionName);
			buffer.append( ";\r\n" );
			buffer.append( "if( msg != '')\r\n{\r\n\talert(msg);\r\n" );   
			buffer.append(" curField.focus();\r\n");
			buffer.append( "\treturn false;\r\n}\r\n" );
		}
		buffer.append( " return true;\n}\r\n" );
		
		// Function bodies are written after both generated functions, in the map's value order.
		Object[] funcs = functions.values().toArray();
		for( i=0; i<funcs.length; i++ ){
			buffer.append( (String)funcs[i] );
		}
		
		buffer.append( "\r\n</script>\r\n" );
		// Write errors are ignored, so a failed write leaves the form without its script.
		try{
		    JspWriter out = pageContext.getOut();
		    out.write( buffer.toString() );
		}catch(Exception e){ }
	}
	
	/**
	 * Replaces each "$name;" placeholder: "$fieldName;" becomes the field label, any other name
	 * calls the matching getter on the data type, so "from $min; to $max;" with getMin 1 and
	 * getMax 100 gives "from 1 to 100".
	 */
	private String parseScriptStr( String srcStr, EMPDataType dataType, String fieldLabel ){
		StringBuffer dstStr = new StringBuffer();
		String tmp = srcStr;
		while( true ){
			int  idx = tmp.indexOf( '$' );
			int  idx2 = tmp.indexOf(';',idx);
			if( (idx == -1) || (idx2 == -1) ) break;
			String paramName = tmp.substring(idx+1,idx2);
			if(paramName.equals("fieldName")){
				
				dstStr.append(tmp.substring(0,idx));
				dstStr.append( fieldLabel );	
			}
			else {
				try{
				dstStr.append(tmp.substring(0,idx));
				// "min" becomes getMin; if the getter is missing, fails, or returns null, the
				// error is logged and the placeholder is dropped, while the text before it stays.
				String methodName = "get" + paramName.substring(0,1).toUpperCase() + paramName.substring(1);				
				Method method = dataType.getClass().getMethod(methodName,null);
				Object valueObj = method.invoke(dataType,null);
				String value = valueObj.toString();
				dstStr.append(value);								
				}catch(Exception e){
					EMPLog.log(EMPConstance.EMP_TAGLIB, EMPLog.ERROR, 0, "parseScriptStr error:",e);
				}
			}		
			tmp = tmp.substring(idx2+1);
		}
		dstStr.append(tmp);
		return dstStr.toString();		
	}

    /**
     * A later call with the same function name replaces the earlier body.
     */
    public void appendScript( String function, String script ){
		functions.put( function, script );
	}
    
    public String getActionName() {
        return actionName;
    }
    
    public void setActionName(String actionName) {
        this.actionName = actionName;
    }    
}
