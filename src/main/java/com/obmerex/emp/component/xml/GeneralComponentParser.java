package com.obmerex.emp.component.xml;

import com.obmerex.emp.component.factory.ComponentFactory;
import com.obmerex.emp.core.EMPConstance;
import com.obmerex.emp.log.EMPLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Builds any bean from an element: the class from the "class" attribute or the classMap, the
 * attributes through the setters, each child element as a bean attached to it, then the bean's
 * initialize(), if it has one. refBean elements are the factory's component of that id.
 */
public class GeneralComponentParser extends ComponentParser {

	public GeneralComponentParser() {
		super();
	}

	public GeneralComponentParser(ComponentFactory componentFactory) {
		super(componentFactory);
	}

	/**
	 * The "class" attribute, else the classMap of the element's own document, then of the given
	 * document and of the factory's document; null when none maps the tag.
	 */
	public String getClassName(Document document, Node elementNode) {
		String className = getNodeAttributeValue("class", elementNode);
		try {
			if (className == null) {
				className = componentFactory.getMapedClassName(elementNode.getOwnerDocument(), elementNode);
			}
			if (className == null && document != null && document != elementNode.getOwnerDocument()) {
				className = componentFactory.getMapedClassName(document, elementNode);
			}
		} catch (Exception e) {
			EMPLog.log(EMPConstance.EMP_COMP_FACTORY, EMPLog.ERROR, 0, "Failed to find the class of " + elementNode.getNodeName(), e);
		}
		return className;
	}

	public Object parseTheElement(Document document, Node elementNode) throws Exception {
		if ("refBean".equals(elementNode.getNodeName())) {
			return componentFactory.getComponent(getNodeAttributeValue("id", elementNode));
		}
		String className = getClassName(document, elementNode);
		if (className == null) {
			EMPLog.log(EMPConstance.EMP_COMP_FACTORY, EMPLog.ERROR, 0, "Class attribute not set for NodeElement " + elementNode.getNodeName(), null);
			return null;
		}
		Object bean = Class.forName(className).newInstance();
		setBeanAttributes(bean, elementNode);
		NodeList nodeList = elementNode.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node aNode = nodeList.item(i);
			if (aNode.getNodeType() == Node.ELEMENT_NODE) {
				Object subBean = parseTheElement(document, aNode);
				if (subBean != null) {
					addComponentToBean(bean, subBean, aNode.getNodeName(), getNodeAttributeValue("name", aNode));
				}
			}
		}
		initializeBean(bean);
		return bean;
	}

	protected boolean isInnerAttribute(String attrName) {
		return "class".equals(attrName);
	}

	/**
	 * Calls the bean's public initialize(), if it has one.
	 */
	protected void initializeBean(Object bean) throws Exception {
		Method method;
		try {
			method = bean.getClass().getMethod("initialize", new Class[0]);
		} catch (NoSuchMethodException e) {
			return;
		}
		try {
			method.invoke(bean, new Object[0]);
		} catch (InvocationTargetException e) {
			throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
		}
	}
}
