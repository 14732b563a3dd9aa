/*
 * Carries a message, a cause, or both up to EMPException for failed database work.
 */
package com.obmerex.emp.jdbc;

import com.obmerex.emp.core.EMPException;

/**
 * 数据库访问错误
 */
public class EMPJDBCException extends EMPException {

	public EMPJDBCException(String msg) {
		super(msg);
	}

	public EMPJDBCException(Throwable cause) {
		super(cause);
	}

	public EMPJDBCException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
