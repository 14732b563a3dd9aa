/*
 * Wraps a group of combo boxes in one page script: doStartTag opens a script block, calls a loader
 * function, opens that function and creates comboxGrp from the data source URL. The body is
 * included, so nested EMPComboBox tags write their registration lines inside the open function and
 * the first sets firstBoxName. doEndTag initializes that first box, if any, and closes the
 * function and script.
 */
package com.obmerex.emp.web.yui.jsptags;

import com.obmerex.emp.core.EMPConstance;
import com.obmerex.emp.log.EMPLog;
import com.obmerex.emp.web.jsptags.EMPTagSupport;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

/** 组合下拉框标签类
 * */
public class EMPComboBoxGroup extends EMPTagSupport{
	//下拉框数据源
	private String comboDataSrc;
	//第一个下拉框的名称
	String firstBoxName;
	
	public int doStartTag() throws JspException {
		// Nested boxes claim this slot only while it is null, so a value left from an earlier use
		// would keep the old box.
		this.firstBoxName = null;
		JspWriter out = super.pageContext.getOut();
		StringBuffer sb = new StringBuffer();
		sb.append("<script type=\"text/JavaScript\" language=\"JavaScript\">\n");
		// Calling before the declaration works because JavaScript hoists function declarations.
		sb.append("loadComboBox" +  id + "();\n");
		sb.append("function loadComboBox" + id + "() {\n");
		sb.append("var dataSrc = '" + getURL(comboDataSrc,"GET") + "';\n");
		sb.append("var comboxGrp = new EMP.widget.ComboboxGroup( dataSrc );\n");
		
		try {
			out.write(sb.toString());
		} catch (IOException e) {
			EMPLog.log(EMPConstance.EMP_TAGLIB, EMPLog.ERROR, 0, "EMPComboBoxGroup: Output HTML via JSP Writer error!", e);
		}
		
		// Body output must land inside the open function, where comboxGrp is in scope.
		return EVAL_BODY_INCLUDE;
	}
	public int doEndTag() throws JspException {
		 JspWriter out = super.pageContext.getOut();
		 StringBuffer sb = new StringBuffer();
		 // With no nested box, only the closing braces are written.
		 if(this.firstBoxName != null){
			 sb.append("comboxGrp.doInitComboboxContent(null, document.getElementById('" + this.firstBoxName + "'));\n");
		 }
		 sb.append("}\n</script>\n");
		 try {
			out.write(sb.toString());
		 } catch (IOException e) {
			EMPLog.log(EMPConstance.EMP_TAGLIB, EMPLog.ERROR, 0, "EMPComboBoxGroup: Output HTML via JSP Writer error!", e);
		 }
		 return SKIP_BODY;
	}
	/**
	 * 设置下拉框数据源
	 */
	public void setComboDataSrc(String srcURL){
		this.comboDataSrc = srcURL;
	}
}
