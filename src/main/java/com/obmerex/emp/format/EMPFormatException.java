package com.obmerex.emp.format;

import com.obmerex.emp.core.EMPException;

/**
 * 格式化错误: data that a format cannot pack, or a message that it cannot unpack.
 */
public class EMPFormatException extends EMPException {

	public EMPFormatException(String msg) {
		super(msg);
	}
}
