/*
 * Renders one input control for HTML, WML or "kjava" clients, and on the HTML path registers
 * required checks and data-type scripts with the enclosing form tag. setParent finds that form and
 * copies its client type. doStartTag then picks a branch by client type, resolves the value to
 * show from the request, the data, or the attribute default, and writes the element. In WML the
 * control's name is handed to the form so its end tag can post it, and hidden inputs are left
 * wholly to the form. The parseScriptStr helper substitutes $name; placeholders in data-type
 * scripts.
 */
package com.obmerex.emp.web.jsptags;

import com.obmerex.emp.datatype.EMPDataType;
import com.obmerex.emp.datatype.EMPDataTypeDef;

import java.lang.reflect.Method;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.Tag;

/**
 * 生成表单输入控件，包括文本框，单选框，下拉列表等
 */
public class EMPInputFieldTag  extends EMPTagSupport {
	private String dataName;
   private String type = "text";
   /**
    * Set only when the direct parent tag is an EMPFormTag; every call to the form is guarded by a
    * null check.
    */
   private EMPFormTag form;

   private boolean required = false;
   /**
    * Written as size for HTML and WML inputs and as maxLen for kjava text elements.
    */
   private int size = 10;
   private String 	dataType;
   private String   pattern;
   /**
    * Fallback data name used when dataName yields no value.
    */
   private String valueDataName;
   /**
    * HTML only; when set, it replaces the dataName lookup with a request value.
    */
   private String valueRequestName;
   private String value;


   public EMPInputFieldTag() {
       super();
   }

   /**
    * Nesting inside any other tag leaves form null; the client type is copied only from a form
    * parent.
    */
   @Override
public void setParent( Tag tag ){
	   form = null;
	   if( tag instanceof EMPFormTag ){
		   form = (EMPFormTag)tag;
		   cltType = form.getCltType();
	   }
   }
   
   /**
	* 生成<INPUT>标签
	*/
   @Override
   public int doStartTag() throws JspException {
	   
	   try {
	       // "$amount" becomes getDataValue("amount"); other values are used as written.
	       String dftValue = value;
		   /* 以 $ 开头时从数据中取缺省值 */
		   if( dftValue != null && dftValue.startsWith("$"))
		       dftValue = getDataValue(dftValue.substring(1));

           JspWriter out = pageContext.getOut();
           
		   String pattern = getPattern();
		   StringBuffer buffer;
		   // The dataName attribute names the control, with the tag's name attribute as fallback.
		   String name = dataName ;
		   if( name == null )
		       name = this.name; 
		   
		   // WML with no enclosing form falls through to the kjava check and then to the HTML
		   // branch.
		   if( "wml".equals(cltType) && form != null ){
		   	/* 如果输入类型为 hidden，交给表单统一输出 */
		   	if( "hidden".equals(type) ){
		   		// The form writes the hidden field as a postfield at its end tag, using the value
		   		// attribute as written; nothing is written here.
		   		form.addHiddenField( name, value );
		   		return EVAL_BODY_INCLUDE;
		   	}
		   	
		   	// Registered so the form's end tag posts this control as $(name).
		   	form.addInputField(name);
		
		   	/* 生成 wml 的文本框输入标签  */
		   	if( name != null ){
		   		buffer = new StringBuffer("<input name=\"");
			   	buffer.append( name );
			   	buffer.append( "\" size =\"");
			   	buffer.append( size );
		   	}else{
		   		buffer = new StringBuffer("<input size=\"");
			   	buffer.append( size );
		   	}
		   	buffer.append("\" type=\"");
		   	buffer.append(type);
		   	buffer.append("\"");
		   	
		   	// Button types show the default as their label; a value starting with "@" is looked up
		   	// as a resource with the whole string as key.
		   	if( "submit".equals(type) || "reset".equals(type) || "button".equals(type) ){
		   		String aValue = dftValue;
			   	if( dftValue != null && dftValue.startsWith("@") )
			   		aValue = super.getResourceValue(dftValue);
			   	
			   	if( aValue != null ){
			   		buffer.append(" value=\"");
				   	buffer.append( super.XMLencode(aValue) );
				   	buffer.append("\" ");
			   	}
		   	}else if( !"password".equals( type) ){
   		    	// Value precedence: data for dataName, then data for valueDataName, then the
   		    	// default; an empty value is omitted, and password inputs are never prefilled.
   		    	String value = getDataValue(dataName );
   		    	if( value == null && valueDataName != null )
   		    	    value = getDataValue(valueDataName);
   		    	
   		    	if( value == null )
   		    	    value = dftValue;
   		    	
   		        if( value != null && value.length() > 0){
					buffer.append(" value=\"");
					buffer.append(super.XMLencode(value));
					buffer.append("\" ");
   		        }
		   	}

		   	buffer.append("/>");
		   }else 
		   	if( "kjava".equals(cltType) ){
		   	    if( name != null){
			   		buffer = new StringBuffer("<text name=\"");
				   	buffer.append( name );
				   	buffer.append( "\"  maxLen=\"");
				   	buffer.append( size );
		   	    }else{
		   	        buffer = new StringBuffer("<text maxLen=\"");
		   	        buffer.append( size );
		   	    }
			   	
			   	buffer.append("\" ");
			   	buffer.append( "type=\"");
			   	buffer.append( type );
			   	buffer.append("\" " );
			   	
			   	/* 生成 kjava 的文本框输入标签  */
			   	if( !"password".equals( type) ){
			   	    String value= null;
			   	    if( dataName != null )
			   	        value = getDataValue(dataName );
		   	        
		   	        if( value == null && valueDataName != null )
		   	            value = getDataValue(valueDataName);

		   	        /*取 定义时的 Value */
		   	        if( value == null )
		   	            value = dftValue;
		   	        
		   	        if( value!= null  && value.length() > 0){
						    buffer.append(" value=\"");
						    buffer.append( super.XMLencode(value) );
						    buffer.append("\" ");
		   	        }
			   	}

			 
			   	buffer.append("/>");
		   }else{
		   	/* 生成一般的HTML输入控件   */
			if( name != null){
		   		buffer = new StringBuffer("<input name=\"");
				buffer.append( name );
				buffer.append("\" id=\"");
				buffer.append( name );
				buffer.append( "\" size =\"");
				buffer.append( size );
			}else{
				buffer = new StringBuffer("<INPUT size=\"");
				buffer.append( size );
			}
		   	
		   	buffer.append("\" ");
		   	buffer.append( "TYPE=\"");
		   	buffer.append( type );
		   	buffer.append("\" " );
		    
		   	if( "submit".equals(type) || "reset".equals(type) || "button".equals(type) ){
		   		String aValue = dftValue;
		   		if( dftValue != null && dftValue.startsWith("@") )
		   			aValue = super.getResourceValue(dftValue);
		   		if( aValue != null ){
		   			buffer.append(" value=\"");
				   	buffer.append( super.XMLencode(aValue) );
				   	buffer.append("\" ");
		   		}
		   	}else if( !"password".equals( type) ){
		   		// HTML precedence: request value for valueRequestName, otherwise data for
		   		// dataName, then valueDataName, then the default; the literal "null" in any case
		   		// is suppressed, but an empty string is written as value="".
		   		String value = null;
		   		if( valueRequestName != null){
		   			value = getRequestValue(valueRequestName);
		   		}else if( dataName != null){
		   			value = getDataValue(dataName );
		   		}
	   	        
	   	        if( value == null && valueDataName != null ){
	   	            value = getDataValue(valueDataName);
	   	        }
	   	        	   	        
	   	        if( value == null )
	   	            value = dftValue;

	   	        if( value != null && !"null".equalsIgnoreCase(value)){
			   		buffer.append(" value=\"");
				   	buffer.append( super.XMLencode(value) );
				   	buffer.append("\" ");
			   	}
		   	}

		   	// Required and data-type handling happen only in this HTML branch, and a required
		   	// field and the data type's scripts need an enclosing form.
		   	if( required  && form != null ){
		   		form.addRequiredField( name );
		   	}

			/* 处理数据类型 */
			if( dataType != null ){
				EMPDataType dataType_ = getDataType(dataType);
				if( dataType_ != null ){
					EMPDataTypeDef typeDef = dataType_.getDataTypeDef();

					// The validation function is registered with the form under its function name,
					// and the field is queued for the form's validateForm_ checks.
					if( typeDef.getValidateJS() != null && form != null ){
						form.appendScript( typeDef.getValidateJS().getFunction(),
									  	   typeDef.getValidateJS().getScript() );
						form.addValidateScript( name, dataType_ );
					}

					if( typeDef.getInputJS() != null ){
					}

					// The converter runs on blur, with its call text's placeholders substituted,
					// and its body is handed to the form when there is one.
					if( typeDef.getConvertorJS() != null ){
						buffer.append(" onblur=\"javascript:");
						buffer.append( getFunctionStr(dataType_, 
							                          typeDef.getConvertorJS().getFunction()));
						buffer.append("\" ");
						
						if( form != null )
							form.appendScript( typeDef.getConvertorJS().getFunction(),
										   	   typeDef.getConvertorJS().getScript() );
					}
				}
			}

			/* 处理客户的定义，直接附加输出 */
			if( customAttr != null )
				buffer.append( customAttr );
		   	
			buffer.append("/>");
		   }
		   
		   out.write(buffer.toString());
	   }catch(Exception e) {
		   // On failure nothing is written for this control, the error goes to the servlet context
		   // log, and the body is still evaluated.
		   pageContext.getServletContext().log("EMPInputFieldTag failed to render input field", e);
	   }
	   return EVAL_BODY_INCLUDE;
   }

    /**
     * Return the value of the dataName attribute.
     * @return dataName
     */
    public String getDataName() {
        return dataName;
    }

    /**
     * Set the value of the dataName attribute.
     * @param dataName Scriptlet value
     */
    public void setDataName( String dataName ) {
        this.dataName = dataName;
    }

	/**
	 * @return Returns the pattern.
	 */
	public String getPattern() {
		return pattern;
	}
	/**
	 * @param pattern The pattern to set.
	 */
	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

	/**
	 * @return Returns the size.
	 */
	public int getSize() {
		return size;
	}
	/**
	 * @param width The size to set.
	 */
	public void setSize(int width) {
		this.size = width;
	}
	/**
	 * @return Returns the type.
	 */
	public String getType() {
		return type;
	}
	/**
	 * @param Type The type to set.
	 */
	public void setType(String Type) {
		this.type = Type;
	}
	

    /**
     * Return the value of the valueDataName attribute.
     * @return valueDataName
     */
    public String getValueDataName() {
        return valueDataName;
    }

    /**
     * Set the value of the valueDataName attribute.
     * @param valueDataName Scriptlet value
     */
    public void setValueDataName( String valueDataName ) {
        this.valueDataName = valueDataName;
    }

    
    /**
     * Set or Get the value of the value attribute.
     */

    public String getValue() {
        return value;
    }

    public void setValue( String value ) {
        this.value = value;
    }


    @Override
    public Object clone(){
        // Copies only id, name and dataName; every other attribute takes its default.
        EMPInputFieldTag tag = new EMPInputFieldTag();
        tag.id = id;
        tag.name = name;
        tag.dataName = dataName;
        
        return tag;
    }

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	/**
	 * Calls without placeholders are returned unchanged; otherwise the label comes from the
	 * resource for the tag's name attribute, not dataName.
	 */
	private String getFunctionStr( EMPDataType dataType, String func ){
		if( func.indexOf('$') == -1 )
			return func;
	
		String fieldLabel = getResourceValue(name);
		String parsedFunc = parseScriptStr(func,dataType,fieldLabel);
		
		return parsedFunc;
	}
	
	/**
	 * Same substitution as the form tag's version, except that errors are ignored silently: a
	 * failed getter drops its placeholder and keeps the text before it.
	 */
	private String parseScriptStr( String srcStr, EMPDataType dataType, String fieldLabel ){
		StringBuffer dstStr = new StringBuffer();
		String tmp = srcStr;
		while( true ){
			int  idx = tmp.indexOf( '$' );
			// When no '$' remains, idx is -1, which indexOf treats as start 0; the loop then
			// breaks and the rest is appended unchanged.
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
				String methodName = "get" + paramName.substring(0,1).toUpperCase() + paramName.substring(1);				
				Method method = dataType.getClass().getMethod(methodName,null);
				Object valueObj = method.invoke(dataType,null);
				String value = valueObj.toString();
				dstStr.append(value);								
				}catch(Exception e){}
			}		
			tmp = tmp.substring(idx2+1);
		}
		dstStr.append(tmp);
		return dstStr.toString();		
	}

    /**
     * Return the value of the valueRequestName attribute.
     * @return valueRequestName
     */
    public String getValueRequestName() {
        return valueRequestName;
    }

    /**
     * Set the value of the valueRequestName attribute.
     * @param valueRequestName Scriptlet value
     */
    public void setValueRequestName( String valueRequestName ) {
        this.valueRequestName = valueRequestName;
    }

}
