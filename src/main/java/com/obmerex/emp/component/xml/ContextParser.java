/*
 * Builds a Context object tree from XML: every element that is not a reference becomes a new
 * com.obmerex.emp.core.Context whatever its tag, gets its attributes through setBeanAttributes,
 * and has its element children handled in turn. refBean elements are resolved through
 * componentFactory.getComponent by id, so they share the factory's cache. Service, data and format
 * reference children are fetched from the flow factory and stored on the Context directly; every
 * other child is parsed by this same method and attached through addComponentToBean.
 */
package com.obmerex.emp.component.xml;

import com.obmerex.emp.component.factory.EMPFlowComponentFactory;
import com.obmerex.emp.core.Context;
import com.obmerex.emp.core.EMPConstance;
import com.obmerex.emp.data.KeyedCollection;
import com.obmerex.emp.log.EMPLog;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ContextParser extends GeneralComponentParser {
	public ContextParser() {
		super();
	}

	/**
	 * Returns the fixed Context class name for every element; the element's name is read but has
	 * no effect.
	 */
	@Override
	public String getClassName(Document document, Node elementNode) {
		elementNode.getNodeName();
		
		return "com.obmerex.emp.core.Context";
		
	}
	
	@Override
	public Object parseTheElement(Document document, Node elementNode) throws Exception {

		Object bean;
        
		if ("refBean".equals(elementNode.getNodeName())) {
			String beanId = getNodeAttributeValue("id", elementNode);
			bean = componentFactory.getComponent(beanId);
		} 
		else {
			String className = getClassName(document, elementNode);
			if (className == null) {
				EMPLog.log(EMPConstance.EMP_COMP_FACTORY, 
						   EMPLog.ERROR, 
						   0, 
						   "Class attribute not set for NodeElement " + elementNode.getNodeName(), 
						   null);
				bean = null;	
			}
			else {
				// newInstance needs a public no-argument constructor, and its checked exceptions
				// propagate to the caller.
				bean = Class.forName(className).newInstance();
				setBeanAttributes(bean, elementNode);
				NodeList nodeList = elementNode.getChildNodes();
				for (int i = 0; i < nodeList.getLength(); i++) {
					Node aNode = nodeList.item(i);	
					if (aNode.getNodeType() == Node.ELEMENT_NODE) {				
						String nodeName = aNode.getNodeName();
						String nameAttr = getNodeAttributeValue("name", aNode);
						// Service, data and format references bypass addComponentToBean. The factory must
						// be an EMPFlowComponentFactory, or a ClassCastException is thrown.
						if(EMPConstance.TAG_REF_SVC.equals(nodeName)){
							// refId picks the service, and alias is the key the Context stores it
							// under.
							Object service = ((EMPFlowComponentFactory)componentFactory).getService(document, getNodeAttributeValue("refId", aNode));
							String alias = this.getNodeAttributeValue("alias", aNode);
							((Context)bean).addService(alias, service);
							continue;
						}
						else if (EMPConstance.TAG_REF_DATA.equals(nodeName)) {
							// The referenced data element is cast to KeyedCollection, so any other
							// type throws ClassCastException.
							KeyedCollection kColl = (KeyedCollection)(((EMPFlowComponentFactory)componentFactory).getDataElement(document, getNodeAttributeValue("refId", aNode)));
							((Context)bean).setDataElement(kColl);
							continue;
						}
						else if (EMPConstance.TAG_REF_FMT.equals(nodeName)) {
							String refId = getNodeAttributeValue("refId", aNode);
							((Context)bean).addFormat(refId, ((EMPFlowComponentFactory)componentFactory).getFormatElement(document, refId));
							continue;
						}
						// Recursion runs through this parser, so nested children also become
						// Context objects unless they are refBean elements.
						Object subBean = parseTheElement(document, aNode);					
					
						addComponentToBean(bean, subBean, nodeName, nameAttr);
					}
				}
			}

		}
		
		return bean;
	}	
}
