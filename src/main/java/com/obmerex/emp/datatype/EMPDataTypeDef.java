package com.obmerex.emp.datatype;

/**
 * 数据类型定义 (from the data type file): the client-side scripts of a kind of data, which the
 * JSP tags write into the page: the check run on submit, the convertor run when the field loses
 * the focus, and the input script. Each is null when the kind has none.
 */
public class EMPDataTypeDef {

	private String id;

	private JSFunctionDef validateJS;

	private JSFunctionDef convertorJS;

	private JSFunctionDef inputJS;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public JSFunctionDef getValidateJS() {
		return validateJS;
	}

	public void setValidateJS(JSFunctionDef validateJS) {
		this.validateJS = validateJS;
	}

	public JSFunctionDef getConvertorJS() {
		return convertorJS;
	}

	public void setConvertorJS(JSFunctionDef convertorJS) {
		this.convertorJS = convertorJS;
	}

	public JSFunctionDef getInputJS() {
		return inputJS;
	}

	public void setInputJS(JSFunctionDef inputJS) {
		this.inputJS = inputJS;
	}
}
