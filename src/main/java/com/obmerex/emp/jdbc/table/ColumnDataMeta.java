package com.obmerex.emp.jdbc.table;

/**
 * A column's SQL type, as the database's metadata gives it with the column's name and type name.
 */
public class ColumnDataMeta {

	private int columnType;

	public ColumnDataMeta(String columnName, String columnTypeName, int columnType) {
		this.columnType = columnType;
	}

	/**
	 * @return the java.sql.Types code
	 */
	public int getColumnType() {
		return columnType;
	}
}
