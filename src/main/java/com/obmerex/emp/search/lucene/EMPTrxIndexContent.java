package com.obmerex.emp.search.lucene;

import com.obmerex.emp.component.xml.XMLDocumentLoader;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 交易描述文件的索引内容: a transaction XML file (a flow file of the EMP settings) as the search index
 * sees it. The title is the id of the first element that has one (the flow), with its description
 * when it has one; the content is every attribute value and text of the file; the summary is the
 * content's beginning; the url is the file's path.
 */
public class EMPTrxIndexContent {

	private static final int SUMMARY_LENGTH = 200;

	private String url;

	private String title = "";

	private StringBuffer content = new StringBuffer();

	public EMPTrxIndexContent(String path) throws Exception {
		url = path;
		Document document = new XMLDocumentLoader().loadXMLDocument(path);
		collect(document.getDocumentElement());
	}

	private void collect(Node node) {
		if (node.getNodeType() == Node.TEXT_NODE) {
			String text = node.getNodeValue().trim();
			if (text.length() > 0) {
				content.append(text).append(' ');
			}
		} else if (node.getNodeType() == Node.ELEMENT_NODE) {
			Element element = (Element) node;
			if (title.length() == 0 && element.getAttribute("id").length() > 0) {
				title = (element.getAttribute("id") + " " + element.getAttribute("description")).trim();
			}
			NamedNodeMap attrs = element.getAttributes();
			for (int i = 0; i < attrs.getLength(); i++) {
				content.append(attrs.item(i).getNodeValue()).append(' ');
			}
			NodeList children = node.getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				collect(children.item(i));
			}
		}
	}

	public String getUrl() {
		return url;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content.toString();
	}

	public String getSummary() {
		String text = content.toString().trim();
		return text.length() > SUMMARY_LENGTH ? text.substring(0, SUMMARY_LENGTH) : text;
	}
}
