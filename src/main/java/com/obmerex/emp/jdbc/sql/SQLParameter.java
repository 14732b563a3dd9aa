package com.obmerex.emp.jdbc.sql;

import java.sql.JDBCType;
import java.sql.Types;

/**
 * SQL参数定义: the context data bound to the paramIdx-th "?" of a statement, or read from the
 * paramIdx-th column of its result.
 */
public class SQLParameter {

	public String dataName;

	public int paramIdx;

	/**
	 * java.sql.Types code, VARCHAR unless set
	 */
	public int dataType = Types.VARCHAR;

	public void setDataName(String dataName) {
		this.dataName = dataName;
	}

	public void setParamIdx(int paramIdx) {
		this.paramIdx = paramIdx;
	}

	/**
	 * @param dataType a java.sql.Types name, such as INTEGER or VARCHAR
	 */
	public void setDataType(String dataType) {
		this.dataType = JDBCType.valueOf(dataType.trim().toUpperCase()).getVendorTypeNumber().intValue();
	}

	/**
	 * 检查类型: a value for a numeric parameter must be a number.
	 */
	public boolean validateType(String value) {
		if (value == null) {
			return true;
		}
		switch (dataType) {
		case Types.DECIMAL:
		case Types.NUMERIC:
		case Types.INTEGER:
		case Types.BIGINT:
		case Types.SMALLINT:
		case Types.DOUBLE:
		case Types.REAL:
		case Types.FLOAT:
			try {
				Double.valueOf(value);
			} catch (NumberFormatException e) {
				return false;
			}
		}
		return true;
	}
}
