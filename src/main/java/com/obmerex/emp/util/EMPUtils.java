package com.obmerex.emp.util;

import com.obmerex.emp.core.EMPException;

/**
 * EMP 的公用方法
 */
public class EMPUtils {

	/**
	 * 检查必须设置的参数: a null value throws an EMPException naming the parameter and the class
	 * of its owner.
	 */
	public static void checkParamNull(Object owner, String paramName, String value) throws EMPException {
		if (value == null) {
			throw new EMPException("paramater '" + paramName + "' not set for " + owner.getClass().getName() + "!");
		}
	}
}
