package com.obmerex.emp.component.xml;

import com.obmerex.emp.component.factory.ComponentFactory;
import com.obmerex.emp.component.factory.EMPFlowComponentFactory;
import com.obmerex.emp.core.EMPException;
import com.obmerex.emp.flow.EMPAction;
import com.obmerex.emp.flow.EMPBusinessLogic;
import com.obmerex.emp.flow.EMPFlow;
import com.obmerex.emp.flow.Operation;
import com.obmerex.emp.processor.EMPBusinessLogicCaller;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Builds a flow:
 * <pre>
 * &lt;flow id="f" contextName="fCtx"&gt;            (&lt;businessLogic ..&gt; for an EMPBusinessLogic)
 *   &lt;operation id="op"&gt;
 *     &lt;input&gt;..&lt;/input&gt; &lt;output&gt;..&lt;/output&gt;    data definitions, as the data XML
 *     &lt;zipData id="step1" oriDataName=".." retDataName=".."&gt;   an action: class from the
 *       &lt;transition retValue="1" dest="step3"/&gt;               "class" attribute or the classMap
 *     &lt;/zipData&gt;
 *   &lt;/operation&gt;
 * &lt;/flow&gt;
 * </pre>
 * An action's children are actions or beans attached by their class or tag (addAction,
 * addCaseConditionAction, addServiceInfo, setInput ...), its transitions, and its input and output
 * data. Each action is initialized once set up; an EMPBusinessLogicCaller gets the business logic
 * it names from the factory.
 */
public class FlowParser extends GeneralComponentParser {

	private DataParser dataParser = new DataParser();

	public FlowParser() {
		super();
	}

	public void setComponentFactory(ComponentFactory componentFactory) {
		super.setComponentFactory(componentFactory);
		dataParser.setComponentFactory(componentFactory);
	}

	public Object parseTheElement(Document document, Node elementNode) throws Exception {
		String className = getClassName(document, elementNode);
		if (className == null) {
			className = "businessLogic".equals(elementNode.getNodeName()) ? EMPBusinessLogic.class.getName() : EMPFlow.class.getName();
		}
		return parseBean(document, elementNode, className);
	}

	private Object parseChild(Document document, Node elementNode) throws Exception {
		String tagName = elementNode.getNodeName();
		if ("input".equals(tagName) || "output".equals(tagName)) {
			return dataParser.parseTheElement(document, elementNode);
		}
		if ("operation".equals(tagName)) {
			return parseBean(document, elementNode, Operation.class.getName());
		}
		String className = getClassName(document, elementNode);
		if (className == null) {
			throw new EMPException("Class not defined for element [" + tagName + "] of the flow!");
		}
		return parseBean(document, elementNode, className);
	}

	private Object parseBean(Document document, Node elementNode, String className) throws Exception {
		Object bean = Class.forName(className).newInstance();
		setBeanAttributes(bean, elementNode);
		NodeList nodeList = elementNode.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node aNode = nodeList.item(i);
			if (aNode.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			if ("transition".equals(aNode.getNodeName())) {
				String dest = getNodeAttributeValue("dest", aNode);
				String exception = getNodeAttributeValue("exception", aNode);
				if (exception != null) {
					((EMPAction) bean).addExceptionTransition(exception, dest);
				} else {
					((EMPAction) bean).addTransition(getNodeAttributeValue("retValue", aNode), dest);
				}
				continue;
			}
			Object child = parseChild(document, aNode);
			addComponentToBean(bean, child, aNode.getNodeName(), getNodeAttributeValue("name", aNode));
		}
		if (bean instanceof EMPBusinessLogicCaller) {
			EMPBusinessLogicCaller caller = (EMPBusinessLogicCaller) bean;
			caller.setEMPBusinessLogic((EMPBusinessLogic) ((EMPFlowComponentFactory) componentFactory).getEMPFlow(caller.getBusinessLogicId()));
		}
		initializeBean(bean);
		return bean;
	}
}
