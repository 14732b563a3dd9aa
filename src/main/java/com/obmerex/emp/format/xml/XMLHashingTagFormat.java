/*
 * Converts one named value to and from an XML fragment of the form
 * <head><name>tag</name><value>text</value></head>, with the head, name and value element names
 * set through the setters. format takes the value from a DataField directly, or looks dataName up
 * in a KeyedCollection, and escapes it. unformat reads the name back, requires it to equal
 * tagName, unescapes the value text and stores it under dataName. unformat and extract both report
 * how many characters they consumed, up to the closing head tag. The context variants only look up
 * the data element by dataName and then delegate.
 */
package com.obmerex.emp.format.xml;

import com.obmerex.emp.core.Context;
import com.obmerex.emp.core.EMPConstance;
import com.obmerex.emp.core.EMPException;
import com.obmerex.emp.data.DataElement;
import com.obmerex.emp.data.DataField;
import com.obmerex.emp.data.KeyedCollection;
import com.obmerex.emp.format.EMPFormatException;
import com.obmerex.emp.format.FormatElement;
import com.obmerex.emp.format.FormatField;
import com.obmerex.emp.log.EMPLog;

/**
 * 
 * <p>
 * Title:该类用于格式化简单数据域，目标串不需递归处理
 * </p>
 * <p>
 * Description:其中标签都为元素,即非属性
 * </p>
 * 
 */
public class XMLHashingTagFormat extends FormatField {

	/**
	 * Defaults to "*". format and unformat replace it with dataName only when it is null, so "*"
	 * itself is written as the name text and is what unformat expects to read back.
	 */
	private String tagName = "*";
	
	/**
	 * Key used to read the value from a KeyedCollection and to store it on unformat. If it is null
	 * or empty, format writes an empty value element.
	 */
	private String dataName;
	
	private String headTagName;

	private String nameTagName;

	private String valueTagName;

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	public void setDataName(String dataName) {
		this.dataName = dataName;
	}

	public String getDataName() {
		return this.dataName;
	}

	public String getTagName() {
		return this.tagName;
	}

	/**
	 * Builds the whole fragment in one string. A missing key in a KeyedCollection is logged and
	 * rethrown as EMPFormatException; for any other element type the value stays "".
	 */
	public Object format(DataElement dataElement) throws EMPFormatException {
		StringBuffer retStr = new StringBuffer();
		String headTagName = this.headTagName;
		String tagName = this.tagName;
		// A null tagName is replaced only in this local variable, so the field keeps its null
		// value for later calls.
		if (tagName == null) {
			tagName = this.dataName;
		}
		Object value = "";
		// 如果有绑定数据包的名称，则新进行映射,否则直接将格式后的对象添加到目标串中
		if (!"".equals(this.dataName) && this.dataName != null) {
			// A DataField supplies its own value, and dataName is not consulted here.
			if (DataField.class.isAssignableFrom(dataElement.getClass())) {
				value = ((DataField) dataElement).getValue();
			} else if (KeyedCollection.class.isAssignableFrom(dataElement
					.getClass())) {
				try {
					value = ((KeyedCollection) dataElement)
							.getDataValue(this.dataName);
				} catch (EMPException e) {
					EMPLog.log(EMPConstance.EMP_FORMAT, EMPLog.ERROR, 0, "XMLFullTagFormat format failed! Field ["
									+ this.dataName + "] not found!", null);
					throw new EMPFormatException(
							"XMLFullTagFormat format failed! Field ["
									+ this.dataName + "] not found!");
				}
			}
			// A null value is written as an empty element instead of the text "null".
			if (value == null)
				value = "";
		}
		// With head h, name n, value v, tagName acct and value 5, the result is
		// <h><n>acct</n><v>5</v></h>.
		retStr.append("<").append(this.headTagName).append(">");
		retStr.append("<").append(this.nameTagName).append(">");
		retStr.append(tagName);
		retStr.append("</").append(this.nameTagName).append(">");
		retStr.append("<").append(this.valueTagName).append(">");
		// Only the value is escaped; tagName is written into the name element unchanged.
		retStr.append(XMLTagFormat.escapeAttrValue(String.valueOf(value)));
		retStr.append("</").append(this.valueTagName).append(">");
		retStr.append("</").append(this.headTagName).append(">");
		return retStr.toString();

	}

	public void format(StringBuffer sb, DataElement dataElement)
			throws EMPFormatException {
		sb.append(format(dataElement));
	}

	/**
	 * The element is fetched by dataName first, so format(DataElement) then sees either the field
	 * itself or a collection in which dataName is looked up again.
	 */
	public void format(StringBuffer sb, com.obmerex.emp.core.Context context)
			throws EMPFormatException {
		DataElement dataElement = null;
		try {
			dataElement = context.getDataElement(this.dataName);
		} catch (EMPException e) {
			EMPLog.log(EMPConstance.EMP_FORMAT, EMPLog.ERROR, 0, "XMLFullTagFormat format failed! Field ["
							+ this.dataName + "] not found!", null);
			throw new EMPFormatException(
					"XMLFullTagFormat format failed! Field [" + this.dataName
							+ "] not found!");
		}
		sb.append(format(dataElement));
	}

	// 从源串中解析出目标串并保存到数据包中
	public int unformat(String src, int offset, DataElement dataElement)
			throws EMPException {

		// The search is for the bare tag name without '<', so the first occurrence of that text at
		// or after offset is taken. The name text runs from the next '>' to the next "</".
		int nameTagPos = src.indexOf(this.nameTagName, offset);
		int nameGt = src.indexOf(">", nameTagPos);
		int nameClose = src.indexOf("</", nameGt);
		// The three positions are checked only after all of them are computed. indexOf with a -1
		// start simply searches from the beginning, so no exception occurs before this check.
		if (nameTagPos == -1 || nameGt == -1 || nameClose == -1) {
			EMPLog.log(EMPConstance.EMP_FORMAT, EMPLog.ERROR, 0,
					"XMLHashingTagFormat unformat failed! Tag <"
							+ this.nameTagName + "> not found! ", null);
			throw new EMPFormatException(
					"XMLHashingTagFormat unformat failed! Tag <"
							+ this.nameTagName + "> not found! ");
		}
		String nameValue = src.substring(nameGt + 1, nameClose);
		if ((nameValue == null) || (nameValue.equals(""))) {
			EMPLog.log(EMPConstance.EMP_FORMAT, EMPLog.ERROR, 0,
					"XMLHashingTagFormat unformat failed! Tag <"
							+ this.tagName + "> not found! ", null);
			throw new EMPFormatException(
					"XMLHashingTagFormat unformat failed! Tag <"
							+ this.tagName + "> not found! ");
		}
		// Unlike format, this writes dataName into the field itself, so every later format or
		// unformat call on this instance uses it.
		if(this.tagName == null){
			this.tagName = this.dataName;
		}
		// The comparison is exact and case-sensitive. A fragment carrying a different name is
		// rejected rather than skipped.
		if (!nameValue.equals(this.tagName)) {
			EMPLog.log(EMPConstance.EMP_FORMAT, EMPLog.ERROR, 0,
					"XMLHashingTagFormat unformat failed! Tag <"
							+ this.tagName + "> not found! ", null);
			throw new EMPFormatException(
					"XMLHashingTagFormat unformat failed! Tag <"
							+ this.tagName + "> not found! ");
		}

		// The value search starts at the end of the name text, so the value element must follow
		// the name element.
		int valueTagPos = src.indexOf(this.valueTagName, nameClose);
		int valueGt = src.indexOf(">", valueTagPos);
		int valueClose = src.indexOf("</", valueGt);
		if (valueTagPos == -1 || valueGt == -1 || valueClose == -1) {
			EMPLog.log(EMPConstance.EMP_FORMAT, EMPLog.ERROR, 0,
					"XMLHashingTagFormat unformat failed! Tag <"
							+ this.valueTagName + "> not found! ", null);
			throw new EMPFormatException(
					"XMLHashingTagFormat unformat failed! Tag <"
							+ this.valueTagName + "> not found! ");
		}
		String valueValue = XMLCommon.unescape(src.substring(valueGt + 1, valueClose));
		// 如果有绑定本数据包的名称，则新进行映射,否则忽略该字段
		if (this.dataName != null) {
			if (DataField.class.isAssignableFrom(dataElement.getClass())) {
				((DataField) dataElement).setValue(valueValue);
			} else if (KeyedCollection.class.isAssignableFrom(dataElement
					.getClass())) {
				((KeyedCollection) dataElement)
						.setDataValue(this.dataName, valueValue);
			}
		} else {
			EMPLog.log(EMPConstance.EMP_FORMAT, EMPLog.INFO, 0,
					"XMLHashingTagFormat unformat : Field [" + this.dataName
							+ "] not found, value disposed.", null);
		}
		// 返回消耗的长度
		int begin = src.indexOf("</" + this.headTagName + ">", offset);
		if (begin == -1) {
			EMPLog.log(EMPConstance.EMP_FORMAT, EMPLog.ERROR, 0,
					"XMLHashingTagFormat unformat failed! Required tag <"
							+ this.headTagName + "> not found! ", null);
			throw new EMPFormatException(
					"XMLHashingTagFormat unformat failed! Required tag <"
							+ this.headTagName + "> not found! ");
		}
		int end = src.indexOf(">", begin);
		if (end == -1) {
			EMPLog.log(EMPConstance.EMP_FORMAT, EMPLog.ERROR, 0,
					"XMLHashingTagFormat unformat failed! Required tag <"
							+ this.headTagName + "> not found! ", null);
			throw new EMPFormatException(
					"XMLHashingTagFormat unformat failed! Required tag <"
							+ this.headTagName + "> not found! ");
		}
		return end - offset + 1;

	}

	public int unformat(String src, int offset,
			com.obmerex.emp.core.Context context) throws EMPException {
		// The element is requested by dataName as a DataField, and the unformat above then calls
		// setValue on it.
		DataElement dataElement = context.getDataElement(this.dataName,
				DataField.class);
		return unformat(src, offset, dataElement);
	}

	// 识别出本元素(以headTagName结束标签为界)在源串中占据的范围
	public int extract(Object src, int offset) throws EMPFormatException {
		String strSrc = (String) src;
		int begin = strSrc.indexOf("</" + this.headTagName + ">", offset);
		if (begin == -1) {
			EMPLog.log(EMPConstance.EMP_FORMAT, EMPLog.ERROR, 0,
					"XMLHashingTagFormat unformat failed! Required tag <"
							+ this.headTagName + "> not found! ", null);
			throw new EMPFormatException(
					"XMLHashingTagFormat unformat failed! Required tag <"
							+ this.headTagName + "> not found! ");
		}
		int end = strSrc.indexOf(">", begin);
		if (end == -1) {
			EMPLog.log(EMPConstance.EMP_FORMAT, EMPLog.ERROR, 0,
					"XMLHashingTagFormat unformat failed! Required tag <"
							+ this.headTagName + "> not found! ", null);
			throw new EMPFormatException(
					"XMLHashingTagFormat unformat failed! Required tag <"
							+ this.headTagName + "> not found! ");
		}
		return end - offset + 1;
	}

	/**
	 * Writes the configuration as a one-line xmlFullTag element after tabCount tabs, followed by
	 * each decorator at the same indent.
	 */
	public String toString(int tabCount) {
		StringBuffer buf = new StringBuffer();
		int i;
		for (i = 0; i < tabCount; i++) {
			buf.append("\t");
		}
		buf.append("<xmlFullTag").append(" dataName=\"").append(this.dataName);
		buf.append("\" headTagName=\"").append(this.headTagName);
		buf.append("\" tagName=\"").append(this.tagName);
		buf.append("\" nameTagName=\"").append(this.nameTagName);
		buf.append("\" valueTagName=\"").append(this.valueTagName).append("\"/>");

		for (i = 0; i < getDecorators().size(); i++) {
			FormatElement fmt = (FormatElement) getDecorators().get(i);
			buf.append(fmt.toString(tabCount));
		}
		return buf.toString();
	}

	public String getHeadTagName() {
		return headTagName;
	}

	public void setHeadTagName(String headTagName) {
		this.headTagName = headTagName;
	}

	public String getNameTagName() {
		return nameTagName;
	}

	public void setNameTagName(String nameTagName) {
		this.nameTagName = nameTagName;
	}

	public String getValueTagName() {
		return valueTagName;
	}

	public void setValueTagName(String valueTagName) {
		this.valueTagName = valueTagName;
	}
}
