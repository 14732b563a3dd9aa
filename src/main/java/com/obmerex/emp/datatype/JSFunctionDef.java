package com.obmerex.emp.datatype;

/**
 * 一段客户端 JavaScript: the call that the page makes (it may hold "$name;" variables, filled
 * from the field's data type) and the source of the function.
 */
public class JSFunctionDef {

	private String function;

	private String script;

	public String getFunction() {
		return function;
	}

	public void setFunction(String function) {
		this.function = function;
	}

	public String getScript() {
		return script;
	}

	public void setScript(String script) {
		this.script = script;
	}
}
