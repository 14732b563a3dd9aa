package com.obmerex.emp.web.yui.jsptags;

import com.obmerex.emp.core.EMPConstance;
import com.obmerex.emp.log.EMPLog;
import com.obmerex.emp.web.jsptags.EMPTagSupport;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.Tag;

/** 下拉框标签类
 * */
public class EMPComboBox extends EMPTagSupport{
	// 下拉框控件ID
	private String comboBoxId;
	//父标签
	private EMPComboBoxGroup group;
	
	//设置父标签
	public void setParent(Tag t) {
		// The parent must be an EMPComboBoxGroup; any other parent makes this cast throw
		// ClassCastException.
		this.group = (EMPComboBoxGroup)t;
	}
	//在标签开始处写输出
	public int doStartTag() throws JspException {
		// Set only while the group has no first box, so the first box to reach here keeps the
		// slot; not in setParent, which runs before comboBoxId is set.
		if(this.group.firstBoxName == null){
			this.group.firstBoxName = comboBoxId;
		}
		JspWriter out = super.pageContext.getOut();
		StringBuffer sb = new StringBuffer();
		// comboxGrp is the local variable of the group's open function, so this line works only
		// inside that group's body.
		sb.append("comboxGrp.registCombobox(document.getElementById('" + comboBoxId + "'));\n");
		try {
			out.write(sb.toString());
		} catch (IOException e) {
			EMPLog.log(EMPConstance.EMP_TAGLIB, EMPLog.ERROR, 0, "EMPComboBox: Output HTML via JSP Writer error!", e);
		}
		return SKIP_BODY;
	}
	
	//在标签结束处写输出
	public int doEndTag() throws JspException {
		return SKIP_BODY;
	}
	
	/**
	 * get the comboBoxId attribue
	 * @return the comboBoxId
	 */
	public String getComboBoxId() {
		return comboBoxId;
	}
	
	/**
	 * set the comboBoxId attribute
	 * @param comboBoxId the comboBoxId to set
	 */
	public void setComboBoxId(String comboBoxId) {
		this.comboBoxId = comboBoxId;
	}
}
