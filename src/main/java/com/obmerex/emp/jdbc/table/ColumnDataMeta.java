package com.obmerex.emp.jdbc.table;

/**
 * A column's name and SQL type, as the database's metadata gives them.
 */
public class ColumnDataMeta {

	private String columnName;

	private String columnTypeName;

	private int columnType;

	public ColumnDataMeta(String columnName, String columnTypeName, int columnType) {
		this.columnName = columnName;
		this.columnTypeName = columnTypeName;
		this.columnType = columnType;
	}

	/**
	 * @return the java.sql.Types code
	 */
	public int getColumnType() {
		return columnType;
	}
}
