/*
 * A format element that maps one XML element to one data value in both directions.
 * format(DataElement) reads the value named by dataName from a DataField or KeyedCollection and
 * writes it between start and end tags, with desc and extra attributes; empty values are handed to
 * XMLTagFormat. unformat locates the element with XMLCommon, takes its text or its value
 * attribute, unescapes it, and stores it under the name that getDataName derives from
 * dataNameType. extract runs the same location logic but only measures the span. Consumed lengths
 * are counted from the caller's offset, not from the tag start.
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

import java.util.Iterator;
import java.util.Map;

/**
 * XML格式化对象<br>
 * 关于dataNameType和dataNameAttr参数的说明<br>
 * 1. dataNameType参数可以取两个值 1 表示从tagName参数中取值，2表示从标签属性中取值<br>
 * 2. dataNameAttr表示标签的属性名<br>
 * 3. 如果要想从dataName属性中取值，根本不用设置dataNameType和dataNameAttr属性<br>
 * 4. 如果在标签中取值，通过设置dataNameType为1或2，可以动态的取值<br>
 * <br>
 *    例子1：XML的标签名是变化的，没有固定的tagName设置，这个时候很难设置dataName，因而只能利用tagName来取值<br><br>
 *    <root1><name1 value="111"/><name2 value="222"/><name3 value="333"/></root1><br>
 *    <root2><name11 value="aaa"/><name22 value="bbb"/><name33 value="ccc"/></root2><br>
 *    这个时候 dataNameType = 1 dataNameAttr = ""表示从标签名取值 xml文件中有多少个这样的标签就会取多少个字段
 *    <br>
 *    例子2：XML中没有该字段，无法给固定的dataName设置值<br><br>
 *    <root1><item name="item1",value="111"/><item name="item2",value="222"/><item name ="item3" value="333"/></root1><br>
 *    这个时候 dataNameType = 2 dataNameAttr = "name"表示从name属性取值
 */
public class XMLFullTagFormat extends FormatField {
	// 标签名
	private String tagName = "*";

	// 数据名
	private String dataName;

	// 描述属性
	private Map appendAttrs;

	// 描述名称
	private String desc;

	// 当标签名称为*时，记录这个*号所代表数据名的类型<br>
	// 1：每次动态扩展出标签名进行数据传送<br>
	// 2：将tag的某个属性的值作为数据名<br>
	private int dataNameType = -1;

	// 当标签名称为*时，作为数据名的那个属性的名称<br>
	// dataNameType == 1时没有用，可以任意设置<br>
	// dataNameType == 2时作为属性名称<br>
	private String dataNameAttr = null;

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	public void setDataName(String dataName) {
		this.dataName = dataName;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setDataNameAttr(String name) {
		this.dataNameAttr = name;
	}

	public void setDataNameType(int type) {
		this.dataNameType = type;
	}

	public String getDataNameAttr() {
		return this.dataNameAttr;
	}

	public int getDataNameType() {
		return this.dataNameType;
	}

	/**
	 * Keys tagName, dataName and desc in this map are never written as attributes by format.
	 */
	public void setAttributes(Map map) {
		appendAttrs = map;
	}

	public String getDataName() {
		return this.dataName;
	}

	public String getDesc() {
		return this.desc;
	}

	public String getTagName() {
		return this.tagName;
	}

	public Map getAttributes() {
		return this.appendAttrs;
	}

	/**
	 * 格式化成字符串
	 */
	public Object format(DataElement dataElement) throws EMPFormatException {
		StringBuffer retStr = new StringBuffer();

		String tagName = this.tagName;

		// With the wildcard tag, dataName doubles as the element name, so it must be set.
		if ("*".equals(tagName)) {
			if ("".equals(dataName) || dataName == null) {
				EMPLog
						.log(
								EMPConstance.EMP_FORMAT,
								EMPLog.ERROR,
								0,
								"XMLFullTagFormat format failed! dataName should not be null or empty when tagName not set!",
								null);

				throw new EMPFormatException(
						"XMLFullTagFormat format failed! dataName should not be null or empty when tagName not set!");
			}

			tagName = dataName;
		}

		// obj stays this placeholder when the element is neither a DataField nor a
		// KeyedCollection.
		Object obj = new Object();
		boolean hasValue = true;

		if (!"".equals(dataName) && dataName != null) {
			// A DataField supplies its own value. dataName is only checked for being set here; it
			// is not matched against the field.
			if (DataField.class.isAssignableFrom(dataElement.getClass()))
				obj = ((DataField) dataElement).getValue();
			else if (KeyedCollection.class.isAssignableFrom(dataElement
					.getClass()))
				try {
					obj = ((KeyedCollection) dataElement)
							.getDataValue(dataName);
				} catch (EMPException e) {
					EMPLog
							.log(
									EMPConstance.EMP_FORMAT,
									EMPLog.ERROR,
									0,
									"XMLFullTagFormat format failed! Field ["
											+ dataName + "] not found!", null);

					throw new EMPFormatException(
							"XMLFullTagFormat format failed! Field ["
									+ dataName + "] not found!");
				}

			// An empty string or null value counts as missing, as does an unset dataName.
			if ("".equals(obj) || obj == null) {
				hasValue = false;
			}
		} else {
			hasValue = false;
		}

		if (hasValue) {
			retStr.append("<").append(tagName);

			if (!"".equals(desc) && desc != null)
				retStr.append(" desc=\"").append(desc).append("\"");

			// Attribute order follows the map's key iteration, and values are appended as their
			// toString text.
			if (appendAttrs != null) {

				Iterator it = appendAttrs.keySet().iterator();

				while (it.hasNext()) {
					String attrId = it.next().toString();

					if ("tagName".equals(attrId) || "dataName".equals(attrId)
							|| "desc".equals(attrId))
						continue;

					String attrValue = appendAttrs.get(attrId).toString();

					retStr.append(" ").append(attrId).append("=\"");
					retStr.append(attrValue).append("\"");
				}
			}

			retStr.append(">");
			// For tagName "*" and dataName "amt" holding 100 in a KeyedCollection, the result is
			// <amt…> with the escaped text of 100 and then </amt>, with desc and any attributes in
			// the start tag.
			retStr.append(XMLTagFormat.escapeAttrValue(String.valueOf(obj)));
			retStr.append("</").append(tagName).append(">");
		} else {
			// 按XMLTagFormat处理
			XMLTagFormat nullTagFormat = new XMLTagFormat();
			nullTagFormat.setTagName(tagName);
			nullTagFormat.setDesc(desc);
			nullTagFormat.setAttributes(appendAttrs);

			retStr.append(nullTagFormat.format(dataElement));
		}

		return retStr.toString();
	}

	/**
	 * 格式化成字符串
	 */
	public void format(StringBuffer sb, DataElement dataElement)
			throws EMPFormatException {
		sb.append(this.format(dataElement));
	}

	/**
	 * 格式化格式化成字符串
	 */
	public void format(StringBuffer sb, Context context)
			throws EMPFormatException {
		DataElement dataElement;

		try {
			// The context lookup uses dataName even when tagName is set, so dataName must name an
			// element in the context.
			dataElement = context.getDataElement(dataName);
		} catch (EMPException e) {
			EMPLog.log(EMPConstance.EMP_FORMAT, EMPLog.ERROR, 0,
					"XMLFullTagFormat format failed! Field [" + dataName
							+ "] not found!", null);

			throw new EMPFormatException(
					"XMLFullTagFormat format failed! Field [" + dataName
							+ "] not found!");
		}

		sb.append(this.format(dataElement));
	}

	/**
	 * 解析出数据
	 */
	public int unformat(String src, int offset, DataElement dataElement)
			throws EMPException {
		int tagIndex, gtIndex, endTagIndex, selfCloseIndex, endGtIndex, consumed;
		StringBuffer realTagName = new StringBuffer();
		String dataName;

		// realTagName receives the found name, which for "*" is the actual tag read from src.
		tagIndex = XMLCommon.locateTag(src, offset, tagName, realTagName,
				this.getClass());
		if (tagIndex == -1) {
			if (this.isRequired()) {
				EMPLog.log(EMPConstance.EMP_FORMAT, EMPLog.ERROR, 0,
						"XMLFullTagFormat unformat failed! Required tag <"
								+ realTagName + "> not found! ", null);

				throw new EMPFormatException(
						"XMLFullTagFormat unformat failed! Required tag <"
								+ realTagName + "> not found! ");
			} else {
				EMPLog.log(EMPConstance.EMP_FORMAT, EMPLog.DEBUG, 0,
						"XMLFullTagFormat : Tag <" + realTagName
								+ "> not found, disposed. ", null);

				// An optional tag that is missing consumes nothing.
				return 0;
			}
		}

		gtIndex = src.indexOf(">", tagIndex);
		selfCloseIndex = src.indexOf("/>", tagIndex);

		if (gtIndex == -1)
			gtIndex = Integer.MAX_VALUE;
		if (selfCloseIndex == -1)
			selfCloseIndex = Integer.MAX_VALUE;

		String value = new String();

		// For "<a/>" the "/>" at 2 comes before ">" at 3, so self-closing tags take the else
		// branch. For "<a>" the ">" comes first.
		if (gtIndex < selfCloseIndex) {
			// 定位到endtag的位置
			endTagIndex = src.indexOf("</" + realTagName, gtIndex);
			endGtIndex = src.indexOf(">", endTagIndex);

			if (endTagIndex == -1 || endGtIndex == -1) {
				EMPLog.log(EMPConstance.EMP_FORMAT, EMPLog.ERROR, 0,
						"XMLFullTagFormat unformat failed! Tag <" + realTagName
								+ "> not found! ", null);

				throw new EMPFormatException(
						"XMLFullTagFormat unformat failed! Tag <" + realTagName
								+ "> not found! ");
			}

			// The value is the raw text between the start tag and the first "</" plus the name
			// after it, nested markup included, after entity decoding.
			value = XMLCommon.unescape(src.substring(gtIndex + 1, endTagIndex));
			// Counted from offset, so text skipped before the tag is consumed too. For
			// "xx<a>5</a>" at offset 0: tagIndex 2, gtIndex 4, endTagIndex 6, endGtIndex 9, value
			// "5", consumed 10.
			consumed = endGtIndex - offset + 1;

			// 标签内容为空时不赋值
			if ("".equals(value)) {
				return consumed;
			}

		} else {
			// 自闭合标签，从value属性中取值
			int vnamepos = src.indexOf("value=\"", tagIndex);
			int lastpos = src.indexOf("\"", vnamepos + 7);
			// There is also no value when the first value=" lies beyond this tag's "/>". For <a
			// value="7"/> at offset 0: vnamepos 3, lastpos 11, value "7", selfCloseIndex 12, and
			// consumed 14, the whole string.
			if (vnamepos == -1 || lastpos == -1 || vnamepos > selfCloseIndex)
				// 没有value属性
				return selfCloseIndex - offset + 2;

			value = XMLCommon.unescape(src.substring(vnamepos + 7, lastpos));
			consumed = selfCloseIndex - offset + 2;
		}
		
		//当标签名称为*时，记录这个*号所代表数据名的类型<br>
		// 1：每次动态扩展出标签名进行数据传送<br>
		// 2：将tag的某个属性的值作为数据名<br>
		dataName = getDataName(src, offset);

		if (dataName != null) {
			// A DataField target ignores the derived name and just takes the value; a
			// KeyedCollection stores the value under that name.
			if (DataField.class.isAssignableFrom(dataElement.getClass())) {
				DataField field = (DataField) dataElement;
				field.setValue(value);
			} else if (KeyedCollection.class.isAssignableFrom(dataElement
					.getClass())) {
				KeyedCollection field = (KeyedCollection) dataElement;
				field.setDataValue(dataName, value);
			}
		} else {
			EMPLog.log(EMPConstance.EMP_FORMAT, EMPLog.INFO, 0,
					"XMLFullTagFormat unformat : Field [" + dataName
							+ "] not found, value disposed.", null);
		}

		return consumed;
	}

	/**
	 * 解析出数据
	 */
	public int unformat(String src, int offset, Context context)
			throws EMPException {
		String dataName;
		DataElement dataElement;

		// The name is derived before the lookup, so a wildcard or attribute-named field resolves
		// to its own element in the context.
		dataName = getDataName(src, offset);
		dataElement = context.getDataElement(dataName, DataField.class);

		return this.unformat(src, offset, dataElement);
	}

	/**
	 * 找到对应tag，并解析fmt
	 */
	public int extract(Object obj, int offset) throws EMPFormatException {
		int tagIndex, endTagIndex, endGtIndex, gtIndex, selfCloseIndex, consumed;
		StringBuffer realTagName = new StringBuffer();

		tagIndex = XMLCommon.locateTag((String) obj, offset, tagName,
				realTagName, this.getClass());
		// When tagIndex is -1 these searches start from the string's beginning, but the test below
		// sends that case to the not-found branch first.
		gtIndex = ((String) obj).indexOf(">", tagIndex);
		selfCloseIndex = ((String) obj).indexOf("/>", tagIndex);

		if (tagIndex == -1 || (gtIndex == -1 && selfCloseIndex == -1)) {
			// tag没找到
			if (this.isRequired()) {
				EMPLog.log(EMPConstance.EMP_FORMAT, EMPLog.ERROR, 0,
						"XMLFullTagFormat unformat failed! Required tag <"
								+ realTagName + "> not found! ", null);

				throw new EMPFormatException(
						"XMLFullTagFormat unformat failed! Required tag <"
								+ realTagName + "> not found! ");
			} else {
				EMPLog.log(EMPConstance.EMP_FORMAT, EMPLog.DEBUG, 0,
						"XMLFullTagFormat : Tag <" + realTagName
								+ "> not found, disposed. ", null);

				return 0;
			}
		}

		if (gtIndex == -1)
			gtIndex = Integer.MAX_VALUE;
		if (selfCloseIndex == -1)
			selfCloseIndex = Integer.MAX_VALUE;

		if (gtIndex < selfCloseIndex) {
			// 定位到endtag的位置
			endTagIndex = ((String) obj).indexOf("</" + realTagName, gtIndex);
			endGtIndex = ((String) obj).indexOf(">", endTagIndex);

			if (endTagIndex == -1 || endGtIndex == -1) {
				EMPLog.log(EMPConstance.EMP_FORMAT, EMPLog.ERROR, 0,
						"XMLFullTagFormat unformat failed! Tag <" + realTagName
								+ "> not found! ", null);

				throw new EMPFormatException(
						"XMLFullTagFormat unformat failed! Tag <" + realTagName
								+ "> not found! ");
			}

			// Same span rules as unformat, measured from offset, without reading or storing the
			// value.
			consumed = endGtIndex - offset + 1;

		} else {
			consumed = selfCloseIndex - offset + 2;
		}

		return consumed;
	}
    /**
     * 取得数据名
     * @param obj 原始字符串
     * @param offset 起始位置
     * @return 数据名
     * @throws EMPFormatException
     */
    public String getDataName(Object obj,int offset) throws EMPFormatException {
        // The cast selects the String overload below.
        return getDataName((String)obj,offset);
    }
	/**
	 * 取得数据名
	 * @param src 原始字符串
	 * @param offset 起始位置
	 * @return 数据名
	 * @throws EMPFormatException
	 */
	public String getDataName(String src,int offset) throws EMPFormatException {
		String dataName = null;
		String dataNameAttr = this.dataNameAttr;
		// Without dataNameAttr, type 2 looks for a name attribute.
		if (dataNameAttr == null) {
			dataNameAttr = "name";
		}
		switch (dataNameType) {
		case 1:
			// Type 1 takes the configured tag name, or with "*" the next tag name at offset, and
			// ignores dataName.
			dataName = this.tagName;
			if ("*".equals(dataName)) dataName = XMLCommon.getNextTagName(src, offset);
			if (dataName == null) {
				throw new EMPFormatException(
					"XMLFullTagFormat unformat failed! " + "Can't find tagName ["
					+ this.tagName + "] for formatElement ["
					+ this.toString() + "]!");
			}
			break;
		case 2:
			dataName = null;
			// Example: in <item name="item1" value="111"/> from 0, aIdx is 5 and the quotes are at
			// 11 and 17, giving "item1". The search is not bounded by the current tag.
			int aIdx = src.indexOf(" " + dataNameAttr + "=\"",
				offset);
			int aIdx1 = src.indexOf("\"", aIdx);
			int aIdx2 = src.indexOf("\"", aIdx1 + 1);
			if (aIdx != -1 && aIdx1 != -1 && aIdx2 != -1) dataName = src
				.substring(aIdx1 + 1, aIdx2);
			if (dataName == null) {
				throw new EMPFormatException(
					"XMLFullTagFormat unformat failed! " + "Can't find dataNameAttr ["
					+ dataNameAttr + "] for formatElement ["
					+ this.toString() + "]!");
			}
			break;
		default:
			// Any other type, including the default -1, prefers dataName, then tagName, then the
			// next tag name when that is "*".
			dataName = this.dataName;
			if (dataName == null || "".equals(dataName)) {
				dataName = this.tagName;
			}
			if ("*".equals(dataName)) dataName = XMLCommon.getNextTagName(src, offset);
			if (dataName == null) {
				throw new EMPFormatException(
					"XMLFullTagFormat unformat failed! " + "formatElement ["
					+ this.toString() + "]'s dataName paramater not set!");
			}
		}
		return dataName;
	}

	/**
	 * 递归输出对象中所有FormatElement
	 * 添加缩进间隔
	 */
	public String toString(int tabCount) {
		StringBuffer buf = new StringBuffer();
		int i;

		for (i = 0; i < tabCount; i++) {
			buf.append("\t");
		}

		// Null fields print as "null". Unlike the constant-tag format, this line gets no newline
		// before the decorators that follow at the same indent.
		buf.append("<xmlFullTag dataName=\"").append(dataName);
		buf.append("\" tagName=\"").append(tagName);
		buf.append("\" desc=\"").append(desc).append("\"/>");

		for (i = 0; i < this.getDecorators().size(); i++) {
			FormatElement fmt = (FormatElement) this.getDecorators().get(i);
			buf.append(fmt.toString(tabCount));
		}

		return buf.toString();
	}

	/**
	 * The found name is discarded; only the position matters.
	 */
	public int locate(Object obj, int offset) throws EMPFormatException {
		// Searches from the given offset.
		return XMLCommon.locateTag((String) obj, offset, tagName, new StringBuffer(),
				this.getClass());
	}
}
