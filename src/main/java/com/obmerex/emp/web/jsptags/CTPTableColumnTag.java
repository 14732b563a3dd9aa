/*
 * Holds one column's settings as a JSP tag. On start it hands a copy to the enclosing CTPTableTag
 * and skips its own body. The copy matters because the container may reuse this handler, with new
 * setter calls, for the next column. The parent must be a CTPTableTag, or the cast fails.
 */
package com.obmerex.emp.web.jsptags;

import javax.servlet.jsp.JspException;

/**
 * 表格的一列: <EMP:tableColumn> inside <EMP:table>. It hands a copy of itself to the table, which
 * writes the columns after its body.
 */
public class CTPTableColumnTag extends EMPTagSupport implements Cloneable {

	private String label; // 列标题的资源号

	private String width;

	private String dataName; // 该列数据在每行kColl中的名字

	private String dataType; // 显示时转换所用的数据类型

	private String action;

	private String actionType;

	private String target;

	private String formDataName; // 链接参数名(以;分隔)或输入域名

	private String formFieldType; // hidden, checkbox, radio, text, submit 或 reset

	private String formValue;

	private String mapCollName; // 把代码转换成描述所用的iColl

	private String mapValueName;

	private String mapDescName;

	// 该列是否为链接
	private boolean isSelfAction;

	/**
	 * The shallow clone is enough here: all fields are Strings or a boolean, so later setter calls
	 * on this handler leave the copy unchanged.
	 */
	public int doStartTag() throws JspException {
		try {
			((CTPTableTag) getParent()).addTableColumn((CTPTableColumnTag) clone());
		} catch (CloneNotSupportedException e) {
			// This cannot happen because the class implements Cloneable; it is wrapped only
			// because doStartTag may throw nothing but JspException.
			throw new JspException(e);
		}
		// The column has no body to process; the table writes its columns after its own body.
		return SKIP_BODY;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getDataName() {
		return dataName;
	}

	public void setDataName(String dataName) {
		this.dataName = dataName;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getActionType() {
		return actionType;
	}

	public void setActionType(String actionType) {
		this.actionType = actionType;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getFormDataName() {
		return formDataName;
	}

	public void setFormDataName(String formDataName) {
		this.formDataName = formDataName;
	}

	public String getFormFieldType() {
		return formFieldType;
	}

	public void setFormFieldType(String formFieldType) {
		this.formFieldType = formFieldType;
	}

	public String getFormValue() {
		return formValue;
	}

	public void setFormValue(String formValue) {
		this.formValue = formValue;
	}

	public String getMapCollName() {
		return mapCollName;
	}

	public void setMapCollName(String mapCollName) {
		this.mapCollName = mapCollName;
	}

	public String getMapValueName() {
		return mapValueName;
	}

	public void setMapValueName(String mapValueName) {
		this.mapValueName = mapValueName;
	}

	public String getMapDescName() {
		return mapDescName;
	}

	public void setMapDescName(String mapDescName) {
		this.mapDescName = mapDescName;
	}

	public boolean isSelfAction() {
		return isSelfAction;
	}

	/**
	 * By JavaBeans naming this setter sets the attribute selfAction, while the one below sets
	 * isSelfAction; both write the same flag.
	 */
	public void setSelfAction(boolean isSelfAction) {
		this.isSelfAction = isSelfAction;
	}

	public void setIsSelfAction(boolean isSelfAction) {
		this.isSelfAction = isSelfAction;
	}
}
