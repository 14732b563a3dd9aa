package com.obmerex.emp.component.xml;

import com.obmerex.emp.component.factory.EMPFlowComponentFactory;
import com.obmerex.emp.core.EMPConstance;
import com.obmerex.emp.data.DataElement;
import com.obmerex.emp.data.DataField;
import com.obmerex.emp.data.IndexedCollection;
import com.obmerex.emp.data.KeyedCollection;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Builds data elements:
 * <pre>
 * &lt;field id=".." value=".." defaultValue=".." description=".." dataType=".." required="true"/&gt;
 * &lt;iColl id=".."&gt;&lt;kColl&gt;the row template&lt;/kColl&gt;&lt;/iColl&gt;
 * &lt;kColl id=".."&gt;fields, collections and &lt;refData refId=".."/&gt;&lt;/kColl&gt;
 * </pre>
 * Any other tag (settings, input, output ...) is a kColl too. Every element may carry destName,
 * its name on the other side of a data mapping. Attribute values go through the factory, so
 * "@name" gives the system parameter name.
 */
public class DataParser extends ComponentParser {

	public DataParser() {
		super();
	}

	public Object parseTheElement(Document document, Node elementNode) throws Exception {
		String tagName = elementNode.getNodeName();
		DataElement element;
		if ("field".equals(tagName)) {
			DataField field = new DataField();
			field.setValue(getNodeAttributeValue("value", elementNode));
			field.setDefaultValue(getNodeAttributeValue("defaultValue", elementNode));
			field.setDescription(getNodeAttributeValue("description", elementNode));
			field.setDataType(getNodeAttributeValue("dataType", elementNode));
			field.setRequired("true".equals(getNodeAttributeValue("required", elementNode)));
			element = field;
		} else if ("iColl".equals(tagName)) {
			IndexedCollection iColl = new IndexedCollection();
			NodeList nodeList = elementNode.getChildNodes();
			for (int i = 0; i < nodeList.getLength(); i++) {
				if (nodeList.item(i).getNodeType() == Node.ELEMENT_NODE) {
					iColl.setDataElement((KeyedCollection) parseTheElement(document, nodeList.item(i)));
					break;
				}
			}
			element = iColl;
		} else {
			KeyedCollection kColl = new KeyedCollection();
			NodeList nodeList = elementNode.getChildNodes();
			for (int i = 0; i < nodeList.getLength(); i++) {
				Node aNode = nodeList.item(i);
				if (aNode.getNodeType() != Node.ELEMENT_NODE) {
					continue;
				}
				if (EMPConstance.TAG_REF_DATA.equals(aNode.getNodeName())) {
					kColl.addDataElement(((EMPFlowComponentFactory) componentFactory).getDataElement(document, getNodeAttributeValue("refId", aNode)));
				} else {
					kColl.addDataElement((DataElement) parseTheElement(document, aNode));
				}
			}
			element = kColl;
		}
		element.setName(getNodeAttributeValue("id", elementNode));
		element.setDestName(getNodeAttributeValue("destName", elementNode));
		return element;
	}

	/**
	 * Every attribute is read by parseTheElement itself.
	 */
	protected boolean isInnerAttribute(String attrName) {
		return true;
	}
}
