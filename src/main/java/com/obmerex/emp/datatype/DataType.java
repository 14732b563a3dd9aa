package com.obmerex.emp.datatype;

import java.util.Locale;

/**
 * 数据类型: converts the text of a request into the value kept in a data field.
 */
public interface DataType {

	/**
	 * @throws InvalidDataException when the text does not fit the type; its message is shown as
	 *             the field's error message
	 */
	Object convertFromString(String text, Locale locale) throws InvalidDataException;
}
