/*
 * Renders a date picker from a JSP tag: doStartTag builds the markup and an inline script in one
 * buffer, writes it in a single call and skips the body. In popup mode it emits a wrapper holding
 * a trigger button and a hidden, absolutely positioned container, both with ids derived from the
 * tag id; in other modes it uses the container named by divId. The script creates an
 * EMP.widget.EMPCalendar object in a page variable, sets its container, button, auto-close and
 * title, then calls render.
 */
package com.obmerex.emp.web.yui.jsptags;

import com.obmerex.emp.core.EMPConstance;
import com.obmerex.emp.log.EMPLog;
import com.obmerex.emp.web.jsptags.EMPTagSupport;

import java.io.IOException;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicLong;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

/**
 * 日历组件标签类
 * */
public class EMPCalendar extends EMPTagSupport{
	// Running count appended to generated ids
	private static final AtomicLong AUTO_SEQ = new AtomicLong();
	// Calendar Div元素的id
	private String divId;
	// Calendar对象的id
	private String id;
	//Calendar类型，"popup"为有按钮弹出式控件，"fixed"为附加在已有DIV上的静态控件
	private String type = "popup";
	// Calendar输入方式，"threeInput"为年、月、日三个输入框实现
	private String inputType = "threeInput";
	// 是否自动关闭
	private boolean autoClose = true;
	// Calendar标题
	private String title = "Choose a date:";
	// Calendar输入框ID(年)
	private String inputYear = "year";
	// Calendar输入框ID(月)
	private String inputMonth = "month";
	// Calendar输入框ID(日)
	private String inputDay = "day";
	
	//在标签开始处写输出
	public int doStartTag() throws JspException {
		JspWriter out = super.pageContext.getOut();
		StringBuffer sb = new StringBuffer();
		// A local copy, so a generated id is never stored in the field and each call without an id
		// makes a fresh one.
		String id = this.id;
		if (id == null){
			// With no id set, one is made from the current time in milliseconds and a running
			// count, e.g. "auto" + 12345 + "_" + 1 gives "auto12345_1", used for the rest of the method.
			id = "auto" + Calendar.getInstance().getTimeInMillis() + "_" + AUTO_SEQ.incrementAndGet();
		}
		// All generated names derive from the id, e.g. id "birth" gives button
		// "empCalendar_birth_button", div "empCalendar_birth_div" and script variable
		// "empCalendar_birth".
		String buttonId = "empCalendar_" + id + "_button";
		String divId_s;
		// Any type other than "popup", not only "fixed", takes the container from divId.
		if ("popup".equals(type)){
			divId_s = "empCalendar_" + id + "_div";
		}else{
			divId_s = this.divId;
		}
		// Only reachable outside popup mode, since popup always builds a name; the error is logged
		// and nothing is written.
		if (divId_s == null){
			EMPLog.log(EMPConstance.EMP_TAGLIB, EMPLog.ERROR, 0, "EMPCalendar: [divId] should not be null when [type] is [fixed]!");
			return SKIP_BODY;
		}
		String objectId = "empCalendar_" + id;
		// Calendar输入域参数script
		String inputData = "";
		// Other input types leave inputData empty, so the constructor receives "{}"; with defaults
		// this gives year:"year",month:"month",day:"day".
		if ("threeInput".equals(inputType)){
			inputData = "year:\"" + inputYear +  "\",month:\"" + inputMonth + "\",day:\"" + inputDay + "\"";
		}
		//初始化Calendar对象Script
		if ("popup".equals(type)){
			// The relative wrapper anchors the absolute container at 0,0 next to the button.
			sb.append("<div style=\"display:inline;position:relative; \">\n");
			// Returning false from onclick keeps the button from submitting an enclosing form.
			sb.append("<button id=\"" + buttonId +"\" style=\"width:25px\" onclick=\"return false\">>></button>\n");
			sb.append("<div id=\"" + divId_s + "\" style=\"overflow:visible;display:none; position:absolute; left:0px; top:0px;\"></div>\n");
			sb.append("</div>\n");
		}
		
		sb.append("<script>\n");
		sb.append("var " + objectId +" = new EMP.widget.EMPCalendar(\"" + id + "\",\"" + inputType + "\",{" + inputData + "});\n");
		sb.append(objectId +".setDiv(\"" + divId_s + "\");\n");
		// Button and auto-close are only wired in popup mode, where the button exists.
		if ("popup".equals(type)){
			sb.append(objectId +".setButtonId(\"" + buttonId + "\");\n"); 
			sb.append(objectId +".setAutoClose(" + autoClose + ");\n");
		}
		sb.append(objectId +".setTitle(\"" + title + "\");\n");  
		// render comes last so it sees every setting made above.
		sb.append(objectId +".render();\n");  
		sb.append("</script>");
		// A write failure is logged, not rethrown, and the tag still skips its body.
		try {
			out.write(sb.toString());
		} catch (IOException e) {
			EMPLog.log(EMPConstance.EMP_TAGLIB, EMPLog.ERROR, 0, "EMPCalendar: Output HTML via JSP Writer error!", e);
		}
		return SKIP_BODY;
	}
	
	//在标签结束处写输出
	public int doEndTag() throws JspException {
		return SKIP_BODY;
	}
	
	/**
	 * 设置是否自动关闭
	 */
	public void setAutoClose(boolean autoClose) {
		this.autoClose = autoClose;
	}

	/**
	 * 设置控件的ID
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * 设置输入域的日期
	 */
	public void setInputDay(String inputDay) {
		this.inputDay = inputDay;
	}

	/**
	 * 设置输入域的月份
	 */
	public void setInputMonth(String inputMonth) {
		this.inputMonth = inputMonth;
	}

	/**
	 * 设置输入域的类型
	 */
	public void setInputType(String inputType) {
		this.inputType = inputType;
	}

	/**
	 * 设置输入域的年份
	 */
	public void setInputYear(String inputYear) {
		this.inputYear = inputYear;
	}

	/**
	 * 设置控件的Title
	 */
	public void setTitle(String title) {
		this.title = title;
	}
	
	/**
	 * 设置控件的类型
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * 设置控件所在DIV的ID
	 */
	public void setDivId(String divId) {
		this.divId = divId;
	}
}
