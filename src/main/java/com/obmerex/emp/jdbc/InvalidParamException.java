package com.obmerex.emp.jdbc;

/**
 * 参数错误: a service is configured or called with a parameter it can't use.
 */
public class InvalidParamException extends EMPJDBCException {

	public InvalidParamException(String msg) {
		super(msg);
	}
}
