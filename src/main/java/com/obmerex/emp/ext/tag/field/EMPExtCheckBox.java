/*
 * Renders a checkbox field, or a group of checkboxes built from a dictionary when dictname is set.
 * Each dictionary entry becomes one input that uses the field id as its name and is labelled with
 * its cnname. An entry is checked when its enname equals the field's trimmed value. With layout
 * on, each input gets its own table row.
 */
package com.obmerex.emp.ext.tag.field;

import com.obmerex.emp.data.IndexedCollection;
import com.obmerex.emp.data.KeyedCollection;

public class EMPExtCheckBox extends EMPExtFieldBase {

	private static final long serialVersionUID = 1L;

	/**
	 * Emitted as each input's type and, through getOtherAttrs, as a checkType attribute, so
	 * "radio" turns the group into radio buttons.
	 */
	protected String checkType = "checkbox";

	/**
	 * 是否排成表格状态
	 */
	protected boolean layout = true;

	@Override
	public Object clone() {
		EMPExtCheckBox tag = new EMPExtCheckBox();
		// copyAttrsTo carries the base attributes; the two fields declared here must be copied by
		// hand or the clone keeps their defaults.
		this.copyAttrsTo(tag);
		tag.checkType = this.checkType;
		tag.layout = this.layout;
		return tag;
	}

	@Override
	protected String getOtherAttrs(KeyedCollection kColl) {
		StringBuffer sb = new StringBuffer();
		sb.append(this.str("checkType", checkType));
		return sb.toString();
	}

	@Override
	protected String getInnerHtml(KeyedCollection kColl) {
		StringBuffer sb = new StringBuffer();
		if (dictname != null && dictname.length() != 0) {
			String value = this.getValue(kColl);
			if (value != null) {
				value = value.trim();
			}
			// Same lookup order as getDecoratedValue: prefixed name first, then bare name; the
			// loop below needs one of them to resolve.
			IndexedCollection iColl = (IndexedCollection) this
					.getDataElement(ATTR_DICTDATANAME + "." + dictname);
			if (iColl == null)
				iColl = (IndexedCollection) this.getDataElement(dictname);
			if (layout) {
				sb.append("<table");
				sb.append(this.str("class", "emp_field_checkbox_table"));
				sb.append(">");
			}
			for (int i = 0; i < iColl.size(); i++) {
				KeyedCollection aKColl = (KeyedCollection) iColl
						.getElementAt(i);
				if (layout) {
					sb.append("<tr><td>");
				}
				sb.append("<input");
				sb.append(this.str("name", this.id));
				sb.append(this.str("type", checkType));
				sb.append(this.str("class", "emp_field_checkbox_checkbox"));
				String valueStr = null;
				// A failed read leaves the string null, which str then omits from the markup.
				try {
					valueStr = (String) aKColl.getDataValue(ATTR_ENNAME);
				} catch (Exception e) {
				}
				String descStr = null;
				try {
					descStr = (String) aKColl.getDataValue(ATTR_CNNAME);
				} catch (Exception e) {
				}
				// Falls back to the code, so an entry with cnname "" shows its enname as its
				// label.
				if (descStr == null || descStr.length() == 0)
					descStr = valueStr;
				sb.append(this.str("value", valueStr));
				// Only exact equality is tested, so one stored value checks only the entries with
				// that same code.
				if (value != null && value.equals(valueStr)) {
					sb.append(this.str("checked", "true"));
				}
				sb.append("/>");
				sb.append(descStr);
				if (layout) {
					sb.append("</td></tr>");
				}
			}
			if (layout) {
				sb.append("</table>");
			}
		} else {
			sb.append("<input");
			sb.append(this.str("name", this.id));
			sb.append(this.str("type", this.checkType));
			sb.append(this.str("class", "emp_field_checkbox_checkbox"));
			String value = this.getValue(kColl);
			sb.append(this.str("value", value));
			// Without a dictionary, the single box carries the field's value and is checked only
			// when that value equals defvalue.
			if (value != null && value.equals(this.defvalue)) {
				sb.append(this.str("checked", "true"));
			}
			sb.append("/>");
		}
		return sb.toString();
	}

	/**
	 * 域类型
	 */
	@Override
	protected String getType() {
		return "CheckBox";
	}

	@Override
	protected boolean isDftFlatInTable() {
		return false;
	}

	public String getCheckType() {
		return checkType;
	}

	public void setCheckType(String checkType) {
		this.checkType = checkType;
	}

	/**
	 * @return true表排列 false一字排列
	 */
	public boolean isLayout() {
		return this.layout;
	}

	/**
	 * 设置排列
	 * 
	 * @param layout
	 *            true表排列 false一字排列
	 */
	public void setLayout(boolean layout) {
		this.layout = layout;
	}

}
