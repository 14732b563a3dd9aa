/*
 * Describes one table column: the context data name it maps to, its column name, a java.sql.Types
 * code derived from an SQL type name, and layout hints for alignment, length and pad character.
 * validateType performs a light check that a value fits the type. getFullColumnName qualifies the
 * column with the table name that TableDefine.addColumn stamps on it.
 */
package com.obmerex.emp.jdbc.table;

import java.sql.Types;

public class TableColumn {
	
	public String dataName;

	public String columnName;

	/**
	 * VARCHAR is the default and also stays in place when setColumnType receives an unknown name.
	 */
	public int columnType = Types.VARCHAR;
	public String align = "left";
	
	public int length = 0;
	
	public String padChar;
	
	private String tableName;

	/**
	 * @param columnName
	 *            The columnName to set.
	 */
	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	/**
	 * @param columnType
	 *            The columnType to set.
	 */
	public void setColumnType(String columnType) {
		// Names are compared exactly and case-sensitively; CHARACTER maps to CHAR and VARCHAR2 to
		// LONGVARCHAR.
		if ("CHAR".equals(columnType) || "CHARACTER".equals(columnType)) {
			this.columnType = Types.CHAR;
		} else if ("VARCHAR".equals(columnType)) {
			this.columnType = Types.VARCHAR;
		} else if ("LONGVARCHAR".equals(columnType) || "VARCHAR2".equals(columnType)) {
			this.columnType = Types.LONGVARCHAR;
		} else if ("DECIMAL".equals(columnType)) {
			this.columnType = Types.DECIMAL;
		} else if ("NUMERIC".equals(columnType)) {
			this.columnType = Types.NUMERIC;
		} else if ("INT".equals(columnType) || "INTEGER".equals(columnType)) {
			this.columnType = Types.INTEGER;
		} else if ("TINYINT".equals(columnType)) {
			this.columnType = Types.TINYINT;
		} else if ("SMALLINT".equals(columnType)) {
			this.columnType = Types.SMALLINT;
		} else if ("BIGINT".equals(columnType)) {
			this.columnType = Types.BIGINT;
		} else if ("BIT".equals(columnType)) {
			this.columnType = Types.BIT;
		} else if ("BOOLEAN".equals(columnType)) {
			this.columnType = Types.BOOLEAN;
		} else if ("REAL".equals(columnType)) {
			this.columnType = Types.REAL;
		} else if ("FLOAT".equals(columnType)) {
			this.columnType = Types.FLOAT;
		} else if ("DOUBLE".equals(columnType)) {
			this.columnType = Types.DOUBLE;
		} else if ("BINARY".equals(columnType)) {
			this.columnType = Types.BINARY;
		} else if ("VARBINARY".equals(columnType)) {
			this.columnType = Types.VARBINARY;
		} else if ("LONGVARBINARY".equals(columnType)) {
			this.columnType = Types.LONGVARBINARY;
		} else if ("DATE".equals(columnType)) {
			this.columnType = Types.DATE;
		} else if ("TIME".equals(columnType)) {
			this.columnType = Types.TIME;
		} else if ("TIMESTAMP".equals(columnType)) {
			this.columnType = Types.TIMESTAMP;
		}

	}

	/**
	 * @param dataName
	 *            The dataName to set.
	 */
	public void setDataName(String dataName) {
		this.dataName = dataName;
	}

	/**
	 * 检查类型
	 * 
	 * @param value
	 * @return
	 */
	public boolean validateType(Object value) {
		// Null is always accepted. The listed numeric types only need text that parses as a
		// double, so "12.5" passes for INTEGER. BOOLEAN accepts true or false in any case, as well
		// as 1 or 0. Every other type, including NUMERIC, BIGINT and DATE, passes unchecked.
		boolean valid = true;
		if (value != null) {
			try {
				String valueStr = value.toString();
				switch (columnType) {
				case Types.DECIMAL:
				case Types.INTEGER:
				case Types.DOUBLE:
				case Types.SMALLINT:
				case Types.REAL:
				case Types.FLOAT:
					Double.valueOf(valueStr);
					break;
				case Types.BOOLEAN:
					if (!"true".equalsIgnoreCase(valueStr) && !"false".equalsIgnoreCase(valueStr)
							&& !"1".equals(valueStr) && !"0".equals(valueStr)) {
						valid = false;
					}
				}

			} catch (Exception e) {
				valid = false;
			}
		}
		return valid;
	}

	/**
	 * @return the tableName
	 */
	public String getTableName() {
		return tableName;
	}

	/**
	 * @param tableName the tableName to set
	 */
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	
	public String getFullColumnName(){
		// An unset table name appears as the text null, for example "null.ID".
		return new StringBuilder(String.valueOf(tableName)).append(".").append(columnName).toString();
	}
}
