package com.obmerex.emp.jdbc;

/**
 * 未找到记录: a query found no row. The actions answer it with the return value "2".
 */
public class RecordNotFoundException extends EMPJDBCException {

	public RecordNotFoundException(String msg) {
		super(msg);
	}
}
