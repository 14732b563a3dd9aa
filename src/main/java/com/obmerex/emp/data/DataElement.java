package com.obmerex.emp.data;

/**
 * 数据元素: DataField, KeyedCollection 和 IndexedCollection 的基类.
 * The name is the key of the element in its parent collection. In a data mapping (the input and
 * output of EMPBusinessLogicCaller) the name is the caller-side name and destName the name on the
 * other side; destName defaults to the name.
 */
public class DataElement implements Cloneable {

	private String name;

	private String destName;

	public DataElement() {
		super();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDestName() {
		return destName != null ? destName : name;
	}

	public void setDestName(String destName) {
		this.destName = destName;
	}

	/**
	 * A copy independent of this element: collections override it to copy their children too.
	 */
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}

	public String toString() {
		return toString(0);
	}

	/**
	 * The text form: one element a line, as in the data XML, each level indented by one more tab.
	 * Attribute values are escaped as in XML, and an attribute whose value is null is left out.
	 */
	public String toString(int tabCount) {
		StringBuffer buf = new StringBuffer();
		appendTag(buf, tabCount, "dataElement", getName());
		buf.append("/>\n");
		return buf.toString();
	}

	static void appendTag(StringBuffer buf, int tabCount, String tagName, String id) {
		for (int i = 0; i < tabCount; i++) {
			buf.append('\t');
		}
		buf.append('<').append(tagName);
		appendAttribute(buf, "id", id);
	}

	static void appendAttribute(StringBuffer buf, String attrName, Object value) {
		if (value == null) {
			return;
		}
		buf.append(' ').append(attrName).append("=\"");
		String text = value.toString();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&':
				buf.append("&amp;");
				break;
			case '<':
				buf.append("&lt;");
				break;
			case '>':
				buf.append("&gt;");
				break;
			case '"':
				buf.append("&quot;");
				break;
			default:
				buf.append(c);
			}
		}
		buf.append('"');
	}
}
