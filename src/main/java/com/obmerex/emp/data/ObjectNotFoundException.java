package com.obmerex.emp.data;

/**
 * 按名称找不到数据元素. It is an InvalidArgumentException, so callers that catch only that one
 * also see a missing name.
 */
public class ObjectNotFoundException extends InvalidArgumentException {

	public ObjectNotFoundException() {
		super();
	}

	public ObjectNotFoundException(String msg) {
		super(msg);
	}
}
