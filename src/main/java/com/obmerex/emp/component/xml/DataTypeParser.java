package com.obmerex.emp.component.xml;

import com.obmerex.emp.datatype.EMPDataTypeDef;
import com.obmerex.emp.datatype.JSFunctionDef;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Builds a kind of data (EMPDataTypeDef) from an element of the data type file:
 * <pre>
 * &lt;dataType id="Currency"&gt;
 *   &lt;validateJS function="checkCurrency(curField.value, '$min;', '$max;')"&gt;function checkCurrency(...) {...}&lt;/validateJS&gt;
 *   &lt;convertorJS .../&gt; &lt;inputJS .../&gt;
 * &lt;/dataType&gt;
 * </pre>
 * The script is the "script" attribute or the element's text.
 */
public class DataTypeParser extends ComponentParser {

	public DataTypeParser() {
		super();
	}

	public Object parseTheElement(Document document, Node elementNode) throws Exception {
		EMPDataTypeDef dataTypeDef = new EMPDataTypeDef();
		setBeanAttributes(dataTypeDef, elementNode);
		NodeList nodeList = elementNode.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node aNode = nodeList.item(i);
			if (aNode.getNodeType() == Node.ELEMENT_NODE) {
				JSFunctionDef jsDef = new JSFunctionDef();
				setBeanAttributes(jsDef, aNode);
				if (jsDef.getScript() == null) {
					jsDef.setScript(aNode.getTextContent().trim());
				}
				addComponentToBean(dataTypeDef, jsDef, aNode.getNodeName(), null);
			}
		}
		return dataTypeDef;
	}

	protected boolean isInnerAttribute(String attrName) {
		return false;
	}
}
