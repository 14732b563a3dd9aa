package com.obmerex.emp.component.factory;

import com.obmerex.emp.component.xml.GeneralComponentParser;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Configures a servlet from its servlet context XML: the root element's attributes go to the
 * servlet's setters, and each child element becomes a bean handed to the servlet by its class,
 * interface or tag (setSessionManager, setAccessManager, addWebService for the tag "webService").
 */
public class ServletContextFactory extends ComponentFactory {

	public ServletContextFactory() {
		super();
		setComponentParser(new GeneralComponentParser());
	}

	public void parseTheContext(Object target) throws Exception {
		Element root = document.getDocumentElement();
		componentParser.setBeanAttributes(target, root);
		NodeList nodeList = root.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node aNode = nodeList.item(i);
			if (aNode.getNodeType() == Node.ELEMENT_NODE) {
				Object bean = componentParser.parseTheElement(document, aNode);
				if (bean != null) {
					componentParser.addComponentToBean(target, bean, aNode.getNodeName(), getNodeAttributeValue("name", aNode));
				}
			}
		}
	}
}
