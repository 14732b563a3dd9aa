package com.obmerex.emp.web.servlet.mvc;

import com.obmerex.emp.core.EMPException;

/**
 * A form was submitted twice, or without the duplicate-submit id it was given.
 */
public class DuplicateSubmitException extends EMPException {

	public DuplicateSubmitException(String msg) {
		super(msg);
	}
}
