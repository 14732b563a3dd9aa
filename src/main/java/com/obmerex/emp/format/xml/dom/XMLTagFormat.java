/*
 * Converts one data field to and from a self-closing XML element whose value is carried in a value
 * attribute. format reads the field from a DataField, or by name from a KeyedCollection, and
 * writes the tag name, value, desc and any extra configured attributes. unformat reads the value
 * attribute back from a DOM node and stores it under the name chosen by getDataName. The
 * dataNameType and dataNameAttr settings steer that name choice, and an enclosing XMLWrapFormat
 * fills them in when they are left at -1 and null.
 */
package com.obmerex.emp.format.xml.dom;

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

import org.w3c.dom.Node;

/**
 * <b>设定XML的字段格式化。</b>
 * <code>
 * <pre>
 * &lt;!ELEMENT xmlTag ANY&gt;
 * &lt;!ATTLIST xmlTag
 * &nbsp;&nbsp&nbsp&nbsp&nbsp&nbsp&nbspdataName CDATA #REQUIRED
 * &nbsp;&nbsp&nbsp&nbsp&nbsp&nbsp&nbsptagName CDATA "*"
 * &gt;
 * </pre>
 * </code>
 * dataName： datasource上字段名, 必需配置<br>
 * tagName：xml标签名, 若没有，取datasource上字段名<br>
 */
public class XMLTagFormat extends FormatField implements XMLTag {
	/**
	 * "*" means the element name is taken from dataName when formatting.
	 */
	private String tagName = "*";
	private String dataName;

	private String desc;
	
	private Map appendAttrs;

	// -1 : 默认值 0：dataName属性 1：tagName属性 2:节点属性
	private int dataNameType = -1;

	// 如果 dataNameType == 2 属性名称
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

	public void setDataNameAttr(String dataNameAttr) {
		this.dataNameAttr = dataNameAttr;
	}

	public void setDataNameType(int dataNameType) {
		this.dataNameType = dataNameType;
	}

	public String getDataNameAttr() {
		return dataNameAttr;
	}

	public int getDataNameType() {
		return dataNameType;
	}
	
	/**
	 * 保存格式化标签的附加属性, 格式化时将除tagName、dataName和desc之外的属性添加到生成的XML节点.
	 */
	public void setAttributes(Map attribs) {
		this.appendAttrs = attribs;
	}
	
	public Map getAttributes() {
		return appendAttrs;
	}

	public String getDataName() {
		return dataName;
	}
	
	public String getDesc() {
		return desc;
	}

	public String getTagName() {
		return tagName;
	}

	/**
	 * 格式化
	 */
	public Object format(DataElement dataElement) throws EMPFormatException {
		StringBuffer retStr = new StringBuffer();
		// Works on a local copy so that resolving "*" does not overwrite the configured tagName;
		// the next call sees "*" again.
		String tagName = this.tagName;
		if("*".equals(tagName)){
			//tagName为*则tagName和dataname相同, 当没有dataName时, 则该格式化为非法
			if("".equals(dataName) || dataName==null){
				EMPLog.log(EMPConstance.EMP_FORMAT, EMPLog.ERROR, 0,  
						  "XMLTagFormat format failed! dataName should not be null or empty when tagName not set!" , null);
				throw new EMPFormatException("XMLTagFormat format failed! dataName should not be null or empty when tagName not set!");
			}
			// Example: tagName "*" and dataName "amt" produce an element named amt.
			tagName = dataName;
		}

		Object o = null;
		boolean hasValue = true;

		if (!"".equals(dataName) && dataName != null) {
			// A DataField is taken as the field itself, so its value is used without looking up
			// dataName. Any other element type leaves o null, and no value attribute is written.
			if (DataField.class.isAssignableFrom(dataElement.getClass())) {
				o = ((DataField) dataElement).getValue();
			} else if (KeyedCollection.class.isAssignableFrom(dataElement
					.getClass())) {
				try {
					// A failed lookup becomes EMPFormatException; a field that is found but empty
					// is not an error.
					o = ((KeyedCollection) dataElement).getDataValue(dataName);
				} catch (EMPException e) {
					EMPLog.log(EMPConstance.EMP_FORMAT, EMPLog.ERROR, 0,
							"XMLTagFormat format failed! Field [" + dataName
									+ "] not found!", null);
					throw new EMPFormatException(
							"XMLTagFormat format failed! Field [" + dataName
									+ "] not found!");
				}
			}

			// Null and the empty string are treated alike: the value attribute is left out rather
			// than written as value="".
			if ("".equals(o) || o == null) {
				hasValue = false;
			}
		} else {
			hasValue = false;
		}

		retStr.append("<").append(tagName);
		
		if (hasValue) {
			retStr.append(" value=\"");
			// Example: value 12 and desc "total" with tag amt give <amt value="12" desc="total"/>.
			// String.valueOf writes non-string values through their toString.
			retStr.append(escapeAttrValue(String.valueOf(o)));
			retStr.append("\"");
		}
		//输出描述属性
		if(!"".equals(desc) && desc!=null){
			retStr.append(" desc=\"").append(escapeAttrValue(desc)).append("\"");
		}
		//将除tagName, dataName, desc之外的其他属性也放到生成的XML节点上.
		if(appendAttrs!=null){
			// Attributes are written in the map's key iteration order, so a HashMap gives no fixed
			// order.
			Iterator it = appendAttrs.keySet().iterator();
			while(it.hasNext()){
				String attrId = it.next().toString();
				if(!"tagName".equals(attrId) && !"dataName".equals(attrId) && !"desc".equals(attrId)){
					String attrValue = appendAttrs.get(attrId).toString();
					retStr.append(" ").append(attrId).append("=\"");
					retStr.append(escapeAttrValue(attrValue)).append("\"");
				}
			}
		}
		// The element is always self-closing with no child content, which is why unformat reads
		// only attributes.
		retStr.append("/>");

		return retStr.toString();
	}

	/**
	 * Escapes both quote kinds as well as &, < and >, so the result can sit inside either quote
	 * style. For example, a"b&c becomes a&quot;b&amp;c.
	 */
	public static String escapeAttrValue(String s) {
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}


	public void format(StringBuffer sb, DataElement dataElement)
			throws EMPFormatException {
		// The whole element is built before appending, so if formatting throws, nothing is added
		// to sb.
		sb.append(format(dataElement));
	}

	public void format(StringBuffer sb, Context context)
			throws EMPFormatException {
		DataElement dataElement = null;
		try {
			// The context entry is looked up by dataName alone; a "*" tagName has no effect on
			// which entry is read.
			dataElement = context.getDataElement(dataName);
		} catch (EMPException e) {
			EMPLog.log(EMPConstance.EMP_FORMAT, EMPLog.ERROR, 0,
					"XMLTagFormat format failed! Field [" + dataName
							+ "] not found!", null);
			throw new EMPFormatException(
					"XMLTagFormat format failed! Field [" + dataName
							+ "] not found!");
		}
		sb.append(format(dataElement));
	}

	public void unformat(Object src, DataElement dataElement) throws EMPException {
		Node aNode = (Node)src;

		// A null node means the tag was absent from the input. Only fields marked required turn
		// that into an error; the others return without touching dataElement.
		if (aNode == null) {
			if (this.isRequired()) {
				EMPLog.log(EMPConstance.EMP_FORMAT, EMPLog.ERROR, 0,
						"XMLTagFormat unformat failed! Required tag <"
								+ this.getTagName() + "> not found! ", null);
				throw new EMPFormatException(
						"XMLTagFormat unformat failed! Required tag <"
								+ this.getTagName() + "> not found! ");
			} else {
				EMPLog.log(EMPConstance.EMP_FORMAT, EMPLog.DEBUG, 0,
						"XMLTagFormat : Tag <" + this.getTagName()
								+ "> not found, disposed. ", null);
				return;
			}
		}

		// 数据
		String value = null;
		// Without a value attribute, value stays null and that null is passed on to setValue or
		// setDataValue below.
		if (aNode.getAttributes().getNamedItem("value") != null) {
			value = aNode.getAttributes().getNamedItem("value").getNodeValue();
		}
		// dataName
		String dataName = getDataName(aNode);

		// For a DataField the resolved name is not used for the store and the value goes straight
		// into that field; a KeyedCollection receives it under the resolved name.
		if (dataName != null) {
			if (DataField.class.isAssignableFrom(dataElement.getClass())) {
				((DataField) dataElement).setValue(value);
			} else if (KeyedCollection.class.isAssignableFrom(dataElement
					.getClass())) {
				((KeyedCollection) dataElement).setDataValue(dataName, value);
			}
		} else {
			EMPLog.log(EMPConstance.EMP_FORMAT, EMPLog.INFO, 0,
					"XMLTagFormat unformat : Field [" + dataName
							+ "] not found, value disposed.", null);
		}
	}

	public void unformat(Object aNode, Context context)
			throws EMPException {
		String dataName = getDataName(aNode);
		// The name comes from the node through getDataName. With dataNameType 2 the context entry
		// is therefore chosen by an attribute in the input: <f name="amt" value="5"/> stores 5
		// into amt.
		DataElement dataElement = context.getDataElement(dataName, DataField.class);
		unformat(aNode, dataElement);
	}

	@Override
	public String getDataName(Object src) throws EMPFormatException {
		Node aNode = (Node)src;
		String dataNameAttr = this.dataNameAttr;
		// Without an explicit dataNameAttr, mode 2 reads the node attribute "name".
		if (dataNameAttr == null) {
			dataNameAttr = "name";
		}

		String dataName = null;
		// Mode 1 uses the tag name and mode 2 reads a node attribute. Every other value, including
		// -1 and 0, uses dataName and falls back to tagName when dataName is null or empty.
		// Example: dataNameType 0, dataName "" and tagName "amt" resolve to amt.
		switch (this.dataNameType) {
		case 1:
			dataName = this.tagName;
			if (dataName == null) {
				throw new EMPFormatException(
						"XMLTagFormat unformat failed! Can't find tagName ["
								+ this.tagName + "] for formatElement ["
								+ this.toString() + "]!");
			}

			break;
		case 2:
			// getNodeAttr returns null for a null node or a missing attribute, which leads to the
			// exception below.
			dataName = XMLUtil.getNodeAttr(aNode, dataNameAttr);
			if (dataName == null) {
				throw new EMPFormatException(
						"XMLTagFormat unformat failed! Can't find dataNameAttr ["
								+ dataNameAttr + "] for formatElement ["
								+ this.toString() + "]!");
			}

			break;
		default:
			dataName = this.dataName;
			if (dataName == null || "".equals(dataName)) {
				dataName = this.tagName;
			}

			if (dataName == null) {
				throw new EMPFormatException(
						"XMLTagFormat unformat failed! formatElement ["
							+ this.toString() + "]'s dataName paramater not set!"
				);
			}
		}
		
		return dataName;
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

		// Null fields are printed as the text null.
		buf.append("<xmlTag").append(" dataName=\"").append(this.dataName);
		buf.append("\" tagName=\"").append(this.tagName);
		buf.append("\" desc=\"").append(this.desc);
		buf.append("\"/>\n");

		// Decorators are listed after the tag at the same indentation.
		for (i = 0; i < this.getDecorators().size(); ++i) {
			FormatElement fmt = (FormatElement) getDecorators().get(i);
			buf.append(fmt.toString(tabCount));
		}

		return buf.toString();
	}
}
