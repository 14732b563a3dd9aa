package com.obmerex.emp.dbmodel;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 表模型: a table, its fields by id in the order they are defined, and its 1-1 and 1-n references
 * by the id of the model they refer to. The id also names the KeyedCollection of a row.
 */
public class TableModel {

	private String id;

	private String dbTableName;

	private Map modelFields = new LinkedHashMap();

	private Map one2OneModels = new LinkedHashMap();

	private Map one2MultiModels = new LinkedHashMap();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return the table's name, SCHEMA.TABLE or TABLE
	 */
	public String getDbTableName() {
		return dbTableName;
	}

	public void setDbTableName(String dbTableName) {
		this.dbTableName = dbTableName;
	}

	public Map getModelFields() {
		return modelFields;
	}

	public TableModelField getModelField(String fieldId) {
		return (TableModelField) modelFields.get(fieldId);
	}

	public void addTableModelField(TableModelField field) {
		field.setParentModel(this);
		modelFields.put(field.getId(), field);
	}

	public Map getOne2OneModels() {
		return one2OneModels;
	}

	public One2OneRef getOne2OneRef(String refModelId) {
		return (One2OneRef) one2OneModels.get(refModelId);
	}

	public void addOne2OneRef(One2OneRef ref) {
		one2OneModels.put(ref.getRefModelId(), ref);
	}

	public Map getOne2MultiModels() {
		return one2MultiModels;
	}

	public One2MultiRef getOne2MultiRef(String refModelId) {
		return (One2MultiRef) one2MultiModels.get(refModelId);
	}

	public void addOne2MultiRef(One2MultiRef ref) {
		one2MultiModels.put(ref.getRefModelId(), ref);
	}

	/**
	 * @return true when the model refers to others, whose rows go with its own
	 */
	public boolean isComplex() {
		return !one2OneModels.isEmpty() || !one2MultiModels.isEmpty();
	}
}
