package com.obmerex.emp.session;

/**
 * Thrown by a flow action when the session may not go on; the controller then removes it.
 */
public class InvalidSessionException extends SessionException {

	public InvalidSessionException(String msg) {
		super(msg);
	}
}
