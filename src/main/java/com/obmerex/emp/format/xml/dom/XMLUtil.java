/*
 * Static DOM helpers for the XML formats. loadXMLDocument parses a string into a Document after
 * encoding it in its declared charset, with external entities and external DTD loading switched
 * off. The find and get methods pick element nodes out of child lists by name or position, and the
 * node readers return an element's first text or a named attribute. XMLWrapFormat uses
 * loadXMLDocument and findElementNode to locate each field's node, and XMLTagFormat reads data
 * names through getNodeAttr.
 */
package com.obmerex.emp.format.xml.dom;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XMLUtil {
	public static Document loadXMLDocument(String inSrc) throws Exception {
		// The string is turned back into bytes using the charset named in its own declaration, so
		// the parser reads the same characters when it decodes by that declaration. Example:
		// encoding="GBK" encodes with GBK, and no declaration uses UTF-8. An unknown charset name
		// makes getBytes throw UnsupportedEncodingException.
		String encoding = getEncoding(inSrc);
		// 没有声明编码时按XML默认的UTF-8处理
		ByteArrayInputStream in = new ByteArrayInputStream(inSrc.getBytes(encoding == null ? "UTF-8" : encoding));

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// 禁止加载外部实体和外部DTD
		disableFeature(factory, "http://xml.org/sax/features/external-general-entities");
		disableFeature(factory, "http://xml.org/sax/features/external-parameter-entities");
		disableFeature(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd");
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();

			InputSource inputSource = new InputSource();
			inputSource.setByteStream(in);
			Document document = builder.parse(inputSource);

			return document;
		} catch (SAXException sxe) {
			// Error generated during parsing
			throw sxe;
		} catch (IOException ioe) {
			// I/O error
			throw ioe;
		}
	}

	private static void disableFeature(DocumentBuilderFactory factory, String feature) {
		try {
			factory.setFeature(feature, false);
		} catch (ParserConfigurationException e) {
			// 解析器不支持该特性时忽略
		}
	}

	public static Node findElementNode(Document doc, String nodeName) {
		// Only direct children of the root element are searched. They are compared by node name
		// with no node type check, and a null name returns null.
		if (nodeName != null) {
			Element element = doc.getDocumentElement();
			NodeList nodeList = element.getChildNodes();
			for (int i = 0; i < nodeList.getLength(); i++) {
				Node node = nodeList.item(i);
				if (nodeName.equals(node.getNodeName())) {
					return node;
				}
			}
			return null;
		}
		return null;
	}

	public static Node findElementNode(NodeList nodeList, String nodeName) {
		if (nodeName != null) {
			for (int i = 0; i < nodeList.getLength(); i++) {
				Node node = nodeList.item(i);
				// Non-element nodes such as whitespace text are skipped. The first matching
				// element wins, so repeats of the same tag after it are never returned.
				if (isElementNode(node)) {
					if (nodeName.equals(node.getNodeName())) {
						return node;
					}
				}
			}
			return null;
		}
		return null;
	}

	public static boolean isElementNode(Node aNode) {
		return aNode != null && aNode.getNodeType() == Node.ELEMENT_NODE;
	}

	/**
	 * 取得NodeList中前num个元素节点。不足num个时返回实际个数长度的数组
	 * @param nodeList：源NodeList
	 * @param num：最多返回的元素节点个数
	 * @return 元素节点数组
	 */
	public static Node[] getElementNode(NodeList nodeList, int num) {
		int cnt = 0;

		// Example: num 3 over a list holding two elements returns an array of length 2; with five
		// elements the loop stops as soon as the third is stored.
		Node[] an = new Node[num];
		for(int i=0; i<nodeList.getLength(); i++){
			Node node = nodeList.item(i);
			if (isElementNode(node)) {
				an[cnt ++] = node;
			}

			if (cnt == num) {
				return an;
			}
		}

		// 还没有到
		if (cnt < num) {
			Node[] tn = new Node[cnt];
			System.arraycopy(an, 0, tn, 0, cnt);

			an = tn;
		}

		return an;
	}

	/**
	 * 取得元素内容。当没有内容或无法格式化时，返回空字符串“”
	 * @param aNode
	 * @return 元素内容
	 */
	public static String getNodeText(Node aNode) {
		// 参数没有时
		if (aNode == null) {
			return "";
		}

		String value = null;
		// Only the first child is read, so <a>text</a> gives "text" and <a>x<b/>y</a> gives only
		// "x". An element as the first child gives "" because its node value is null.
		if (aNode.getFirstChild() != null) {
			value = aNode.getFirstChild().getNodeValue();
		}

		// 没有时返回空
		if (value == null) {
			value = "";
		}

		return value;
	}

	/**
	 * 获取属性
	 * @param aNode
	 * @param attrName
	 * @return 属性值，没有时返回null
	 */
	public static String getNodeAttr(Node aNode, String attrName) {
		// Null or blank names return null without consulting the node's attribute map.
		return (aNode == null
				|| attrName == null
				|| attrName.trim().length() == 0
				|| aNode.getAttributes().getNamedItem(attrName) == null) ?
						null : aNode.getAttributes().getNamedItem(attrName).getNodeValue();
	}

	public static String getEncoding(String src) {
		String s = null;
		// Only a double-quoted encoding inside the first <?xml ... ?> is recognised; single quotes
		// or no declaration return null. The offset 10 is the length of encoding=" so the
		// substring starts at the charset name: <?xml version="1.0" encoding="GBK"?> gives GBK.
		int headB = src.indexOf("<?xml");
		if (headB != -1) {
			int headE = src.indexOf("?>", headB);
			if (headE != -1) {
				String head = src.substring(headB, headE);

				int encodingB = head.indexOf("encoding=\"");
				if (encodingB != -1) {
					int encodingE = head.indexOf("\"", encodingB + 10);
					if (encodingE != -1) {
						s = head.substring(encodingB + 10, encodingE);
					}
				}
			}
		}

		return s;
	}
}
