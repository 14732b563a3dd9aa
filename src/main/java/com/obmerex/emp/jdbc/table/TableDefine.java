/*
 * Holds a table's definition as a service: its ordered column descriptions, an optional schema,
 * sequence-number settings and a map of column data metadata. addColumn stamps each column with
 * the table name current at that moment, so setTableName must run before columns are added if
 * their full names are to be right. getTableName prefixes the schema when one is set.
 */
package com.obmerex.emp.jdbc.table;

import com.obmerex.emp.service.EMPService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TableDefine extends EMPService {

	private List columns = new ArrayList();

	private int maxLine;

	private String schema;

	private String tableName;

	private String sequenceNoColumn;

	private String sequenceNoName;
	
	private String tableSequenceColumn;
	
	private HashMap tableColumnDataMetas = new HashMap();

	/**
	 * @return the columns
	 */
	public List getColumns() {
		return columns;
	}

	/**
	 * @param column
	 *            the column to add
	 */
	public void addColumn(TableColumn column) {
		// Uses the bare table name, never the schema-qualified form from getTableName.
		columns.add(column);
		column.setTableName(tableName);
	}

	/**
	 * @return the maxLine
	 */
	public int getMaxLine() {
		return maxLine;
	}

	/**
	 * @param maxLine
	 *            the maxLine to set
	 */
	public void setMaxLine(int maxLine) {
		this.maxLine = maxLine;
	}

	/**
	 * @return the schema
	 */
	public String getSchema() {
		return schema;
	}

	/**
	 * @param schema
	 *            the schema to set
	 */
	public void setSchema(String schema) {
		this.schema = schema;
	}

	/**
	 * @return the sequenceNoColumn
	 */
	public String getSequenceNoColumn() {
		return sequenceNoColumn;
	}

	/**
	 * @param sequenceNoColumn
	 *            the sequenceNoColumn to set
	 */
	public void setSequenceNoColumn(String sequenceNoColumn) {
		this.sequenceNoColumn = sequenceNoColumn;
	}

	/**
	 * @return the sequenceNoName
	 */
	public String getSequenceNoName() {
		return sequenceNoName;
	}

	/**
	 * @param sequenceNoName
	 *            the sequenceNoName to set
	 */
	public void setSequenceNoName(String sequenceNoName) {
		this.sequenceNoName = sequenceNoName;
	}
	
	

	public HashMap getTableColumnDataMetas() {
		return tableColumnDataMetas;
	}

	public void setTableColumnDataMetas(HashMap tableColumnDataMetas) {
		this.tableColumnDataMetas = tableColumnDataMetas;
	}

	/**
	 * @return the tableName
	 */
	public String getTableName() {
		// A null or blank schema gives the bare name; otherwise schema S and table T give "S.T".
		if (schema != null && schema.trim().length() != 0) {
			return new StringBuilder(String.valueOf(schema)).append(".").append(tableName).toString();
		} else {
			return tableName;
		}
	}

	/**
	 * @param tableName
	 *            the tableName to set
	 */
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	
	public String getTableSequenceColumn(){
		// Qualifies with the bare table name without the schema; an unset part appears as the text
		// null.
		return new StringBuilder(String.valueOf(tableName)).append(".").append(tableSequenceColumn).toString();
	}
	
	public void setTableSequenceColumn(String tableSequenceColumn){
		this.tableSequenceColumn = tableSequenceColumn;
	}

	/**
	 * With no names requested, index picks a column by position; otherwise the name at index is
	 * matched exactly against columnName in a linear search, and the result is null when nothing
	 * matches.
	 */
	private TableColumn getColumnDefine(List columnNames, int index) {
		TableColumn column;
		if (!columnNames.isEmpty()) {
			String columnName = (String) columnNames.get(index);
			for (int i = 0; i < columns.size(); i++) {
				column = (TableColumn) columns.get(i);
				if (column.columnName.equals(columnName))
					return column;
			}
			return null;
		} else {
			column = (TableColumn) columns.get(index);
			return column;
		}
	}

	/**
	 * Counts the requested names, or every defined column when none were requested, in step with
	 * the indexing in getColumnDefine.
	 */
	private int getColumnLength(List columnNames) {
		if (columnNames.isEmpty())
			return columns.size();
		else
			return columnNames.size();
	}

}
