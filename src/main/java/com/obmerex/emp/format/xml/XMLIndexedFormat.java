/*
 * Wraps the output of the inherited indexed-collection formatting in one XML element and finds
 * that element again when parsing. The element name is tagName, or the collection's dataName when
 * tagName is "*". extract and locate find the element through XMLCommon.locateTag.
 * removeDecoration strips the outer element so that only the inner content is left for the
 * inherited logic to process.
 */
package com.obmerex.emp.format.xml;

import com.obmerex.emp.core.Context;
import com.obmerex.emp.core.EMPConstance;
import com.obmerex.emp.data.DataElement;
import com.obmerex.emp.format.EMPFormatException;
import com.obmerex.emp.format.FormatElement;
import com.obmerex.emp.format.IndexedFormat;
import com.obmerex.emp.log.EMPLog;

/*
 * 用于格式化具有索引的集合
 */
public class XMLIndexedFormat extends IndexedFormat {

	/**
	 * "*" means the element is named after getDataName().
	 */
	String tagName = "*";

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	public String getTagName() {
		return this.tagName;
	}

	/**
	 * The opening tag is appended before super.format runs. If that call throws anything, the
	 * buffer keeps the opening tag and partial output, and the error is rethrown as
	 * EMPFormatException.
	 */
	public void format(StringBuffer sb, DataElement dataElement)
			throws EMPFormatException {
		String realTagName = this.tagName;
		if ("*".equals(realTagName)) {
			realTagName = getDataName();
		}
		sb.append("<").append(realTagName).append(">");
		try {
			super.format(sb, dataElement);
		} catch (Exception e) {
			EMPLog.log(EMPConstance.EMP_FORMAT, EMPLog.ERROR, 0,
					"XMLIndexedFormat format failed! Indexed <" + realTagName
							+ "> format error! ", null);
			throw new EMPFormatException(
					"XMLWrapFormat format failed! Indexed <" + realTagName
							+ "> format error! ");
		}
		sb.append("</").append(realTagName).append(">");
	}

	public void format(StringBuffer sb, com.obmerex.emp.core.Context context)
			throws EMPFormatException {
		String realTagName = this.tagName;
		if ("*".equals(realTagName)) {
			realTagName = getDataName();
		}
		sb.append("<").append(realTagName).append(">");
		try {
			super.format(sb, context);
		} catch (Exception e) {
			EMPLog.log(EMPConstance.EMP_FORMAT, EMPLog.ERROR, 0,
					"XMLIndexedFormat format failed! Indexed <" + getDataName()
							+ "> format error! ", null);
			throw new EMPFormatException(
					"XMLWrapFormat format failed! Indexed <" + getDataName()
							+ "> format error! ");
		}
		sb.append("</").append(realTagName).append(">");
	}

	/**
	 * Measures the element from offset through the '>' of its first closing tag. A null or empty
	 * dataName is rejected first.
	 */
	public int extract(Object src, int offset) throws EMPFormatException {
		if ("".equals(getDataName()) || getDataName() == null) {
			EMPLog.log(EMPConstance.EMP_FORMAT, EMPLog.ERROR, 0,
					"XMLIndexedFormat unformat failed! Need iColl dataName! ",
					null);
			throw new EMPFormatException(
					"XMLIndexedFormat unformat failed! Need iColl dataName! ");
		}
		StringBuffer realTagName = new StringBuffer();
		// locateTag receives tagName, possibly "*", and this buffer. The closing-tag search below
		// is built from whatever the buffer holds afterwards.
		int start = XMLCommon.locateTag((String) src, offset, this.tagName,
				realTagName, this.getClass());
		// The match is on "</name" as a prefix, taken from the first occurrence after the start.
		int close = ((String) src).indexOf("</" + realTagName, start);
		int end = ((String) src).indexOf(">", close);
		if (close == -1 || end == -1) {
			EMPLog.log(EMPConstance.EMP_FORMAT, EMPLog.ERROR, 0,
					"XMLIndexedFormat unformat failed! Tag <" + realTagName
							+ "> not found! ", null);
			throw new EMPFormatException(
					"XMLIndexedFormat unformat failed! Tag <" + realTagName
							+ "> not found! ");
		}
		return end - offset + 1;
	}

	/**
	 * Returns the text between the opening tag and the last '>' before the first closing tag. For
	 * "<list><a>1</a></list>" this gives "<a>1</a>". Content with no inner tags, such as
	 * "<list>x</list>", gives "".
	 */
	public Object removeDecoration(Object src) throws EMPFormatException {
		String mySrc = src.toString();
		StringBuffer realTagName = new StringBuffer();
		int start = XMLCommon.locateTag(mySrc, 0, this.tagName, realTagName,
				this.getClass());
		int contentStart = mySrc.indexOf(">", start);
		int close = mySrc.indexOf("</" + realTagName, contentStart);
		int contentEnd = mySrc.lastIndexOf(">", close);

		return mySrc.substring(contentStart + 1, contentEnd + 1);
	}

	public boolean isNeedDecorator() {
		return true;
	}

	public int locate(Object src, int offset) throws EMPFormatException {
		// The search starts at the given offset.
		return XMLCommon.locateTag((String) src, offset, this.tagName,
				new StringBuffer(), this.getClass());
	}

	public String toString() {
		return toString(0);
	}

	public String toString(int tabCount) {
		StringBuffer buf = new StringBuffer();
		int i;
		for (i = 0; i < tabCount; i++) {
			buf.append("\t");
		}
		buf.append("<xmlIColl").append(" dataName=\"");
		buf.append(getDataName()).append("\">\n");
		// The nested element format is indented one level deeper, between the xmlIColl open and
		// close lines.
		buf.append(getFormatElement().toString(tabCount + 1)).append("\n");
		for (i = 0; i < tabCount; i++) {
			buf.append("\t");
		}
		buf.append("</xmlIColl>\n");

		for (i = 0; i < getDecorators().size(); i++) {
			FormatElement fmt = (FormatElement) getDecorators().get(i);
			buf.append(fmt.toString(tabCount)).append("\n");
		}
		return buf.toString();
	}
}
