package com.obmerex.emp.dbmodel;

/**
 * 一对一关联: a row of the owning model goes with one row of the model refModelId, joined on
 * owner.fromField = ref.toField. The ref row is a sub-KeyedCollection named refModelId.
 */
public class One2OneRef {

	private String refModelId;

	private String fromField;

	private String toField;

	public String getRefModelId() {
		return refModelId;
	}

	public void setRefModelId(String refModelId) {
		this.refModelId = refModelId;
	}

	/**
	 * @return a field id of the owning model
	 */
	public String getFromField() {
		return fromField;
	}

	public void setFromField(String fromField) {
		this.fromField = fromField;
	}

	/**
	 * @return a field id of the referenced model
	 */
	public String getToField() {
		return toField;
	}

	public void setToField(String toField) {
		this.toField = toField;
	}

	/**
	 * @return true when the owner holds the foreign key: its from-field is not its primary key, so
	 *         the referenced row is the parent
	 */
	public boolean isFKRef(TableModel model) {
		return !model.getModelField(fromField).isPK();
	}
}
