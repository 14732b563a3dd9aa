package com.obmerex.emp.session;

import com.obmerex.emp.core.EMPException;

/**
 * 会话错误, e.g. no session established or a session timed out.
 */
public class SessionException extends EMPException {

	public SessionException(String msg) {
		super(msg);
	}
}
