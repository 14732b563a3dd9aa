/*
 * Writes and skips the XML declaration that opens a message. format emits <?xml version="…"
 * encoding="…" ?> from the configured version and encoding, ignoring any data. unformat and
 * extract only measure how far the declaration reaches, and they store nothing.
 */
package com.obmerex.emp.format.xml;

import com.obmerex.emp.core.Context;
import com.obmerex.emp.core.EMPConstance;
import com.obmerex.emp.core.EMPException;
import com.obmerex.emp.data.DataElement;
import com.obmerex.emp.format.EMPFormatException;
import com.obmerex.emp.format.FormatElement;
import com.obmerex.emp.format.FormatField;
import com.obmerex.emp.log.EMPLog;

/**
 * <p>
 * Title:处理xml头标签
 * </p>
 * <p>
 * Description:<?xml version="1.0" encoding="gb2312" ?>
 * </p>
 */
public class XMLHeadTagFormat extends FormatField {
	
	private String version = "1.0";
	private String encoding = "gb2312";

	public XMLHeadTagFormat() {}
	public void setVersion(String version) {
		this.version = version;
	}
	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}
	public String getEncoding() {
		return this.encoding;
	}
	public String getVersion() {
		return this.version;
	}



	/**
	 * The data element is never read, which is why the context variant can pass null.
	 */
	public Object format(DataElement dataElement) {
		StringBuffer retStr = new StringBuffer();
		retStr.append("<?xml version=\"").append(version);
		retStr.append("\" encoding=\"").append(encoding).append("\" ?>");
		return retStr.toString();

	}

	public void format(StringBuffer sb, DataElement dataElement) {
		sb.append(format(dataElement));
	}

	public void format(StringBuffer sb, com.obmerex.emp.core.Context context) {
		sb.append(format((DataElement) null));
	}

	/**
	 * Nothing is parsed into the data element; the declaration is only skipped over.
	 */
	public int unformat(String src, int offset, DataElement dataElement)
			throws EMPException {
		return extract(src, offset);
	}

	public int unformat(String src, int offset,
			com.obmerex.emp.core.Context context) throws EMPException {
		return unformat(src, offset, (DataElement) null);
	}

	public int extract(Object src, int offset) throws EMPFormatException {
		// The declaration is found from offset, and its end is the first "?>" after that. For
		// <?xml version="1.0"?> at offset 0, "?>" sits at 19, so 21 characters are consumed. Any
		// text between offset and "<?xml" is included in that count.
		int start = ((String) src).indexOf("<?xml", offset);
		int end = ((String) src).indexOf("?>", start);
		if (end == -1||start==-1) {
			EMPLog.log(EMPConstance.EMP_FORMAT, EMPLog.ERROR, 0,
					"XMLHeadTagFormat unformat failed! Head tag not found! ", null);
			throw new EMPFormatException(
					"XMLHeadTagFormat unformat failed! Head tag not found! ");
		}
		return end - offset + 2;

	}

	/**
	 * Returns where the declaration starts, or -1 when there is none.
	 */
	public int locate(Object src, int offset) throws EMPFormatException {
		return ((String) src).indexOf("<?xml", offset);
	}

	public String toString() {
		return toString(0);
	}

	/**
	 * Unlike the field formats, this line ends with a newline before any decorators are appended.
	 */
	public String toString(int tabCount) {
		StringBuffer buf = new StringBuffer();
		int i;
		for (i = 0; i < tabCount; i++) {
			buf.append("\t");
		}
		buf.append("<xmlHead").append(" version=\"").append(this.version);
		buf.append("\" encoding=\"").append(this.encoding).append("\"/>\n");

		for (i = 0; i < getDecorators().size(); i++) {
			FormatElement fmt = (FormatElement) getDecorators().get(i);
			buf.append(fmt.toString(tabCount));
		}
		return buf.toString();
	}
}
