package com.obmerex.emp.data;

/**
 * 数据域: 一个有名称的值 (String, byte[], FormulaValue or any Object), with the metadata of its
 * definition in the data XML: data type id, required flag, default value and description.
 */
public class DataField extends DataElement {

	private Object value;

	private String dataType;

	private boolean required;

	private Object defaultValue;

	private String description;

	public DataField() {
		super();
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	/**
	 * The id of the field's data type, a key of the data type map; null when untyped.
	 */
	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public Object getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(Object defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String toString(int tabCount) {
		StringBuffer buf = new StringBuffer();
		appendTag(buf, tabCount, "field", getName());
		appendAttribute(buf, "value", value);
		buf.append("/>\n");
		return buf.toString();
	}
}
