/*
 * KeyedCollection also throws this for a nameless element or an index out of range.
 */
package com.obmerex.emp.data;

import com.obmerex.emp.core.EMPException;

/**
 * 数据操作的参数错误, 如重名的数据元素、类型不符的数据元素
 */
public class InvalidArgumentException extends EMPException {

	public InvalidArgumentException() {
		super();
	}

	public InvalidArgumentException(String msg) {
		super(msg);
	}
}
