package com.obmerex.emp.dbmodel;

import java.sql.JDBCType;
import java.sql.Types;

/**
 * 表模型字段: a column of a table model; its id names the DataField of a row.
 */
public class TableModelField {

	private String id;

	private String columnName;

	private int columnType = Types.VARCHAR;

	private boolean pk;

	private String pkGenerator;

	private boolean encrypted;

	private TableModel parentModel;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	/**
	 * @return TABLE.COLUMN
	 */
	public String getColumnFullName() {
		return parentModel.getDbTableName() + "." + columnName;
	}

	/**
	 * @return the java.sql.Types code
	 */
	public int getColumnType() {
		return columnType;
	}

	/**
	 * @param columnType a java.sql.Types name, such as VARCHAR or INTEGER
	 */
	public void setColumnType(String columnType) {
		this.columnType = JDBCType.valueOf(columnType.trim().toUpperCase()).getVendorTypeNumber().intValue();
	}

	public boolean isCharType() {
		return columnType == Types.CHAR || columnType == Types.VARCHAR || columnType == Types.LONGVARCHAR;
	}

	public boolean isPK() {
		return pk;
	}

	public void setPK(boolean pk) {
		this.pk = pk;
	}

	/**
	 * @return the name of the generator in the PkGeneratorSet that makes a missing key, or null
	 */
	public String getPkGenerator() {
		return pkGenerator;
	}

	public void setPkGenerator(String pkGenerator) {
		this.pkGenerator = pkGenerator;
	}

	public boolean isEncrypted() {
		return encrypted;
	}

	public void setEncrypted(boolean encrypted) {
		this.encrypted = encrypted;
	}

	public TableModel getParentModel() {
		return parentModel;
	}

	public void setParentModel(TableModel parentModel) {
		this.parentModel = parentModel;
	}
}
