/*
 * Groups child formats under one XML element. format writes the children's output between an
 * opening and closing tag named tagName, or without any wrapper when tagName is empty. unformat
 * parses a string or takes a DOM node, then for each child format finds the first child element
 * bearing that child's tag name and hands it over, recursing through nested wraps and indexed
 * formats. initialize copies this wrap's dataNameType and dataNameAttr into child tag formats that
 * left them unset, which decides how those children name the data they read.
 */
package com.obmerex.emp.format.xml.dom;

import com.obmerex.emp.core.Context;
import com.obmerex.emp.core.EMPConstance;
import com.obmerex.emp.core.EMPException;
import com.obmerex.emp.data.DataElement;
import com.obmerex.emp.format.EMPFormatException;
import com.obmerex.emp.format.FormatElement;
import com.obmerex.emp.format.KeyedFormat;
import com.obmerex.emp.log.EMPLog;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLWrapFormat extends KeyedFormat implements XMLTag {

	// 匹配时，标签内的字段如果没有dataNameType和dataNameAttr，则取dataNameType和dataNameAttr的值
	// dataNameType : -1 : 默认值 0：dataName属性 1：tagName属性 2:节点属性
	private int dataNameType = 0;
	// 标签内字段未设置dataNameAttr时取此值, 默认为name
	private String dataNameAttr = "name";

	// 标签名
	private String tagName;

	public void setDataNameAttr(String dataNameAttr) {
		this.dataNameAttr = dataNameAttr;
	}

	public void setDataNameType(int dataNameType) {
		this.dataNameType = dataNameType;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	/**
	 * Children keep their own explicit settings, and only -1 and null are replaced, so these
	 * defaults reach a child only after this runs. Example: a wrap with dataNameType 2 and the
	 * default "name" makes an unset child read its data name from the node's name attribute.
	 */
	public void initialize() {
		for (int i = 0; i < this.fmtElements.size(); ++i) {
			FormatElement element = (FormatElement) fmtElements.get(i);

			// Tested before XMLTagFormat, so XMLFullTagFormat elements take this branch; formats
			// of any other kind are left as they are.
			if (element instanceof XMLFullTagFormat) {
				XMLFullTagFormat aElement = (XMLFullTagFormat) element;

				if (aElement.getDataNameType() == -1) {
					aElement.setDataNameType(dataNameType);
				}
				if (aElement.getDataNameAttr() == null) {
					aElement.setDataNameAttr(dataNameAttr);
				}
			} else if (element instanceof XMLTagFormat) {
				XMLTagFormat aElement = (XMLTagFormat) element;
				if (aElement.getDataNameType() == -1) {
					aElement.setDataNameType(dataNameType);
				}
				if (aElement.getDataNameAttr() == null) {
					aElement.setDataNameAttr(dataNameAttr);
				}
			}
		}
	}

	
	public Object format(DataElement dataElement) throws EMPFormatException {
		StringBuffer sb = new StringBuffer();
		String wrapTag = this.tagName;
		boolean isWrapTag = true;
		
		// A null or empty tagName writes the children side by side with no wrapper. Example:
		// tagName "head" with one child producing <amt value="12"/> gives <head><amt
		// value="12"/></head>.
		if(!"".equals(wrapTag) && wrapTag!=null){
			sb.append("<").append(wrapTag).append(">");
		}else{
			isWrapTag = false;
		}

		try {
			// sb already holds the opening tag, so output appended to it by the inherited format
			// lands inside the wrapper.
			super.format(sb, dataElement);
		} catch (Exception e) {
			EMPLog
					.log(EMPConstance.EMP_FORMAT, EMPLog.ERROR, 0,
							"XMLWrapFormat format failed! Wrap <" + wrapTag
									+ "> format error! ", null);
			// Any exception from the children, checked or runtime, is rethrown as
			// EMPFormatException that names only the wrap tag.
			throw new EMPFormatException(
					"XMLWrapFormat format failed! Wrap <" + wrapTag
							+ "> format error! ");
		}

		if(isWrapTag){
			sb.append("</").append(wrapTag).append(">");
		}
		return sb.toString();
	}

	
	public Object format(Context context) throws EMPFormatException {
		StringBuffer sb = new StringBuffer();
		String wrapTag = this.tagName;
		
		boolean isWrapTag = true;
		
		if(!"".equals(wrapTag) && wrapTag!=null){
			sb.append("<").append(wrapTag).append(">");
		}else{
			isWrapTag = false;
		}

		try {
			// Same wrapping as the DataElement variant, but the children resolve their data from
			// the context.
			super.format(sb, context);
		} catch (Exception e) {
			EMPLog
					.log(EMPConstance.EMP_FORMAT, EMPLog.ERROR, 0,
							"XMLWrapFormat format failed! Wrap <" + wrapTag
									+ "> format error! ", null);
			throw new EMPFormatException(
					"XMLWrapFormat format failed! Wrap <" + wrapTag
							+ "> format error! ");
		}

		if(isWrapTag){
			sb.append("</").append(wrapTag).append(">");
		}
		return sb.toString();
	}
	
	public void format(StringBuffer sb, DataElement dataElement)
			throws EMPFormatException {
		// Routing through this class's format includes the wrapper tags even when a caller
		// supplies its own buffer.
		sb.append(format(dataElement));
	}
	
	public void format(StringBuffer sb, Context context)
		throws EMPFormatException {
		sb.append(format(context));
	}

	
	public boolean isNeedDecorator() {
		return true;
	}

	public String toString() {
		return toString(0);
	}

	public String toString(int tabCount) {
		StringBuffer buf = new StringBuffer();
		int i;
		for (i = 0; i < tabCount; ++i) {
			buf.append("\t");
		}

		buf.append("<xmlWrap>\n");
		for (i = 0; i < this.fmtElements.size(); ++i) {
			FormatElement fmt = (FormatElement) fmtElements.get(i);
			// Children are indented one tab deeper than the xmlWrap lines.
			buf.append(fmt.toString(tabCount + 1));
			buf.append("\n");
		}

		for (i = 0; i < tabCount; ++i) {
			buf.append("\t");
		}

		buf.append("</xmlWrap>");

		for (i = 0; i < this.getDecorators().size(); ++i) {
			FormatElement fmt = (FormatElement) getDecorators().get(i);
			buf.append(fmt.toString(tabCount));
			buf.append("\n");
		}

		return buf.toString();
	}

	/**
	 * The offset is ignored and 0 is returned; the whole string is parsed.
	 */
	public int unformat(String src, int offest, Context context)
			throws Exception {
		unformat(src, context);
		return 0;
	}
	
	public void unformat(Object src, Context context) throws EMPException {

		NodeList childs;

		// For a string, the Document's own children, and so the root element, are searched. The
		// child formats here are therefore matched against the root element's name, not against
		// this wrap's tagName. For a node, its direct children are searched.
		if (src instanceof String) {
			Document document;
			try {
				document = XMLUtil.loadXMLDocument((String) src);
			} catch (Exception ee) {
				// 转化为EMPException抛出
				ee.printStackTrace();
				// Parse failures print their stack trace and are rethrown as EMPException carrying
				// only the message.
				throw new EMPException(ee.getMessage());
			}
			childs = document.getChildNodes();
		} else {
			childs = ((Node) src).getChildNodes();
		}

		for (int i = 0; i < fmtElements.size(); i++) {
			FormatElement element = (FormatElement) fmtElements.get(i);
			// Every child format is cast to XMLTag, so a child of any other type throws
			// ClassCastException. A null tag name makes findElementNode return null, and that
			// child is skipped.
			String tagName = ((XMLTag) element).getTagName();
			Node target = XMLUtil.findElementNode(childs, tagName);

			// A tag absent from the input is skipped without calling its child format.
			if (target != null) {
				// 嵌套时
				if (XMLWrapFormat.class.isAssignableFrom(element.getClass())) {
					((XMLWrapFormat) element).unformat(target, context);
				} else if (XMLIndexedFormat.class.isAssignableFrom(element
						.getClass())) {
					// 索引类型
					((XMLIndexedFormat) element).unformat(target, context);
				} else {
					// Nested wraps receive the matched element and search its children in turn;
					// indexed formats and plain tags get the matched element itself.
					XMLTag field = ((XMLTag) element);
					field.unformat(target, context);
				}
			}
		}

	}
	

	public int unformat(String src, int offset, DataElement dataElement)
			throws Exception {
		unformat(src, dataElement);
		
		return 0;
	}
	
	public void unformat(Object src, DataElement dataElement) throws EMPException {
		NodeList childs;

		if (src instanceof String) {
			Document document;
			try {
				// Same parsing and matching as the Context variant, but values go into the given
				// dataElement, which is passed unchanged to every child and nested wrap.
				document = XMLUtil.loadXMLDocument((String) src);
			} catch (Exception ee) {
				// 转化为EMPException抛出
				ee.printStackTrace();
				throw new EMPException(ee.getMessage());
			}
			childs = document.getChildNodes();
		} else {
			childs = ((Node) src).getChildNodes();
		}

		for (int i = 0; i < fmtElements.size(); i++) {
			FormatElement element = (FormatElement) fmtElements.get(i);
			String xmlTagName = ((XMLTag) element).getTagName();
			Node target = XMLUtil.findElementNode(childs, xmlTagName);

			if (target != null) {
				// 嵌套时
				if (XMLWrapFormat.class.isAssignableFrom(element.getClass())) {
					((XMLWrapFormat) element).unformat(target, dataElement);
				} else if (XMLIndexedFormat.class.isAssignableFrom(element
						.getClass())) {
					// 索引类型
					((XMLIndexedFormat) element).unformat(target, dataElement);
				} else {
					XMLTag field = ((XMLTag) element);
					field.unformat(target, dataElement);
				}
			}
		}
	}

	@Override
	public String getTagName() {
		// May be null when unset; a parent wrap then cannot match this format to any node.
		return tagName;
	}
}
