package com.obmerex.emp.datatype;

import com.obmerex.emp.core.EMPException;

/**
 * 输入数据不符合数据类型的格式或范围; the message is shown as the field's error message.
 */
public class InvalidDataException extends EMPException {

	public InvalidDataException() {
		super();
	}

	public InvalidDataException(String msg) {
		super(msg);
	}
}
