/*
 * Loads an XML definition into a DOM Document and builds objects from its elements on demand,
 * handing each element to a pluggable ComponentParser. initializeComponentFactory must run before
 * getComponent or getRootComponent, since both read the document field, and setComponentParser
 * must also be called first: without a parser, getComponent yields null and getRootComponent has
 * nothing to delegate to. Built components are cached by id unless their element sets singleton to
 * false. Attribute values beginning with '@' are resolved through the parameter provider that
 * initializeParamProvider sets up. Factories that load successfully are listed in a static
 * registry by name, and close removes that entry.
 */
package com.obmerex.emp.component.factory;

import com.obmerex.emp.component.ComponentNotDefinedException;
import com.obmerex.emp.component.xml.ComponentParser;
import com.obmerex.emp.component.xml.DataParser;
import com.obmerex.emp.component.xml.XMLDocumentLoader;
import com.obmerex.emp.core.EMPConstance;
import com.obmerex.emp.data.KeyedCollection;
import com.obmerex.emp.jmx.support.EMPMBeanExportor;
import com.obmerex.emp.log.EMPLog;
import com.obmerex.emp.param.provider.EMPParamProvider;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ComponentFactory {
	protected static String MBEAN_EXPORTOR = "mbeanExportor"; 
	
	/**
	 * Registry of factories keyed by name, shared by all instances and created lazily by the first
	 * addComponentFactory call.
	 */
	private static Map factories;

	/**
	 * Components already built by getComponent, keyed by element id; elements marked
	 * singleton="false" never enter it.
	 */
	protected Map componentCache ;

	protected Document document;

	protected ComponentParser componentParser;

	private String fileName;
	private String name;

	protected EMPParamProvider paramProvider ;
	
	/**
	 * Only exportMBean reads this; exporting does nothing while it is null, and nothing here
	 * assigns it another value.
	 */
	protected EMPMBeanExportor mbeanExportor = null;

	/**
	 * A later registration under the same name replaces the earlier factory.
	 */
	public static void addComponentFactory(String componentFactoryName,ComponentFactory factory) {
		if (factories == null)
			factories = new HashMap();
		factories.put(componentFactoryName, factory);
	}
	public static void removeComponentFactory(String componentFactoryName) {
		if (factories != null)
			factories.remove(componentFactoryName);
	}

	/**
	 * Returns null both when nothing has been registered yet and when the name is unknown.
	 */
	public static ComponentFactory getComponentFactory(String name) {
		return factories == null ? null : (ComponentFactory)factories.get(name);
	}

	public ComponentFactory(){
        super();
        this.paramProvider = null;
        this.mbeanExportor = null;
    	componentCache = new HashMap(); 
	}
	/**
	 * Loads a separate definition file, takes the root's direct child whose id is
	 * parameterHandler, turns it into a KeyedCollection with a DataParser bound to this factory,
	 * and hands that to a new EMPParamProvider. Any exception is logged and swallowed, so callers
	 * get no signal of failure.
	 */
	public void initializeParamProvider(String xmlDefine) {
		try{
			Document doc = loadXMLDocument(xmlDefine);
			Node dpNode = findElementNode(doc, "parameterHandler");
			DataParser dataParser = new DataParser();
			dataParser.setComponentFactory(this);
				// The field is assigned before initialize runs, so if initialize throws,
				// paramProvider still holds this new provider in whatever state initialize left
				// it.
				paramProvider = new EMPParamProvider();
				paramProvider.setDefineFileName(xmlDefine);
				paramProvider.initialize((KeyedCollection) dataParser.parseTheElement(doc, dpNode));
		} catch (Exception ex){
			EMPLog.log(EMPConstance.EMP_COMP_FACTORY,
					   EMPLog.ERROR, 
					   0,
					   "EMPParamProvider failed to initialize from ["
							   + xmlDefine + "]!",
					   ex);
		}
		
	}

	public EMPParamProvider getParamProvider(){
		return paramProvider;
	}
	/**
	 * Records the name and file, loads the document, and registers this factory only after the
	 * load succeeds. On failure the error is logged, the factory is not registered, document keeps
	 * its previous value, and this is still returned so calls can chain.
	 */
	public ComponentFactory initializeComponentFactory(String componentFactoryName, String xmlDefine) {
		this.fileName = xmlDefine;
		this.name = componentFactoryName;
		try {
			document = loadXMLDocument(xmlDefine);
			ComponentFactory.addComponentFactory(componentFactoryName, this);
		} catch (Exception ex) {
			EMPLog.log(EMPConstance.EMP_COMP_FACTORY,
					   EMPLog.ERROR, 
					   0,
					   "ComponentFactory ["
					   		+ componentFactoryName 
					   		+ "]failed to initialize from ["
							+ xmlDefine + "]!",
					   ex);
		}
		return this;
	}
	
	/**
	 * Decodes an in-memory XML string with the named charset and builds its root element with the
	 * current parser; the factory's own document and cache are untouched. An unknown charset name
	 * throws UnsupportedEncodingException.
	 */
	public Object parseDocument(String docSrc,String encode) throws Exception{
		XMLDocumentLoader loader = new XMLDocumentLoader();
		Document document = loader.loadXMLDocument(new ByteArrayInputStream(docSrc.getBytes(encode)));
		Object obj = componentParser.parseTheElement(document, document.getDocumentElement());
		return obj;
	}
	protected Document loadXMLDocument(String xmlDefine) throws Exception {

		XMLDocumentLoader loader = new XMLDocumentLoader();
		Document document = loader.loadXMLDocument(xmlDefine);
		return document;
	}
	/**
	 * Parses the root element afresh on every call; the result is not cached.
	 */
	public Object getRootComponent() throws Exception {
		
		Element element = document.getDocumentElement();

		Object bean = componentParser.parseTheElement(document, element);
		
		return bean;
	}
	/**
	 * Checks the cache first, then the root's direct child with a matching id, which is parsed and
	 * cached unless its singleton attribute is exactly "false". Null results are never cached, so
	 * they are re-parsed on every call. Example: two calls to getComponent("a") on <bean id="a"/>
	 * return the same object; with singleton="false" each call builds a new one.
	 */
	public Object getComponent(String id) throws ComponentNotDefinedException, Exception {
		Object aBean;
		
		aBean = componentCache.get(id);

		if (aBean == null) {	
			Node aNode = findElementNode(document, id);
			if (aNode == null) {
				throw new ComponentNotDefinedException("Component named '" + id
						+ "' not defined in component factory " + this.name);
			}

			try {
				if (componentParser != null) {			
					Object bean = componentParser.parseTheElement(document, aNode);
					// The singleton flag is read through getNodeAttributeValue, so an '@param'
					// value is resolved before the comparison.
					if (bean != null && !"false".equals(getNodeAttributeValue("singleton", aNode))) {
						componentCache.put(id, bean);
					}
					aBean = bean;
				}
				else {
					aBean = null;	
				}
			} 
			catch (Exception e) {
				throw e;
			}
		}

		return aBean;
	}
	/**
	 * Searches only direct children of the root element, returning the first whose id attribute,
	 * after '@' substitution, equals id; a null id throws NullPointerException.
	 */
	public Node findElementNode(Document document, String id) {
		Node aNode = null;
		Element element = document.getDocumentElement();
		NodeList nodeList = element.getChildNodes();
		
		for (int i=0; i<nodeList.getLength(); i++) {
			aNode = nodeList.item(i);
			
			if (aNode.getNodeType() == Node.ELEMENT_NODE) {
				if (id.equals(getNodeAttributeValue("id", aNode))) {
					return aNode;
				}
			}
		}
		
		return null;
	}
	public String getNodeAttributeValue(String attrName, Node node) {
		String valueStr = null;
		
		if ((node != null) && (attrName != null)) {
			NamedNodeMap attrs = node.getAttributes();
			if (attrs != null) {
				Node attrNode = attrs.getNamedItem(attrName);
				if (attrNode != null) {
					valueStr = attrNode.getNodeValue();
					if (
							valueStr != null && valueStr.length()>1&& '@'==valueStr.charAt(0)&&
							null!=paramProvider && null!=paramProvider.getParamProvider()
						) {
						
						String paramName = valueStr.substring(1);
						String paramValue = (String)paramProvider.getParamProvider().getValue(paramName);
						valueStr = paramValue;	
					}
				}
			}
		}
		
		return valueStr;
	}
	/**
	 * Same search as the two-argument findElementNode, but the tag name must also match; a null
	 * value returns null without searching.
	 */
	public Node findElementNode(Document document, String name, String value) {
		Node aNode = null;

		if (value != null) {
			Element element = document.getDocumentElement();
			NodeList nodeList = element.getChildNodes();
			
			for (int i=0; i<nodeList.getLength(); i++) {
				aNode = nodeList.item(i);
				
				if (aNode.getNodeType() == Node.ELEMENT_NODE) {
					if (name.equals(aNode.getNodeName())) {
						if (value.equals(getNodeAttributeValue("id", aNode))) {
							return aNode;
						}
					}
				}
			}
		}
		return null;
	}
	public ComponentParser getComponentParser() {
		return componentParser;
	}
	/**
	 * Links both ways: the parser's componentFactory is pointed back at this factory, which the
	 * parser's getNodeAttributeValue depends on.
	 */
	public void setComponentParser(ComponentParser componentParser) {
		this.componentParser = componentParser;
		componentParser.setComponentFactory(this);
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}


	/**
	 * Gathers the interfaces declared directly by the object's class and then by each superclass,
	 * in that order, into a growable buffer trimmed to the exact count. Interfaces reachable only
	 * through other interfaces are left out, and duplicates are kept. Example: 3 then 9 interfaces
	 * grow the 10-slot buffer to 3 + 9 + 10 = 22 slots at the second class.
	 */
	protected Class[] getObjectInterfaces(Object obj){
		Class[] tmp = new Class[10];
		int count = 0;
		Class aClass = obj.getClass();
		do{
			Class[] interfaces = aClass.getInterfaces();
			int len = interfaces.length;
			if(len > 0){
				if(len + count > tmp.length){
					Class[] buf = new Class[count + len + 10];
					System.arraycopy(tmp, 0, buf, 0, count);
					tmp = buf;
				}
				System.arraycopy(interfaces, 0, tmp, count, len);
				count +=len;
			}
			aClass = aClass.getSuperclass();
		}while(aClass != null);
		
		Class[] aBuf = new Class[count];
		System.arraycopy(tmp, 0, aBuf, 0, count);
		return aBuf;
	}
	
	/**
	 * Removes only the registry entry under the current name; the cache and document stay as they
	 * are.
	 */
	public void close(){
		removeComponentFactory(getName());
	}
	public void exportMBean(Object bean,String name){
		if(mbeanExportor != null){
			mbeanExportor.exportMBean(bean, name);
		}
	}
	
	/**
	 * Maps an element's tag name to a class name using the first classMap element anywhere in the
	 * given document, matching its direct map children by id. When there is no match and the given
	 * document is not this factory's own, the same search runs on the factory's document. Returns
	 * null when neither matches. A map element without an id or class attribute throws
	 * NullPointerException.
	 */
	public String getMapedClassName(Document document,Node elementNode) throws Exception{
		String nodeName = elementNode.getNodeName();		
		if(document != null){
			NodeList classMapNode = document.getDocumentElement().getElementsByTagName("classMap");
			if(classMapNode != null && classMapNode.getLength()!=0){
				NodeList classDefNode = classMapNode.item(0).getChildNodes();
				for(int i=0;i<classDefNode.getLength();i++){								
					Node node = classDefNode.item(i);
					if("map".equals(node.getNodeName())){
						String id = node.getAttributes().getNamedItem("id").getNodeValue();
						if(id.equals(nodeName)){
							return node.getAttributes().getNamedItem("class").getNodeValue();
						}
					}
				}
			}
		}
		// Lets a document other than the factory's own fall back to the class mappings in the
		// factory's document.
		if(document != this.document && this.document != null){
			NodeList classMapNode = this.document.getDocumentElement().getElementsByTagName("classMap");
			if(classMapNode != null && classMapNode.getLength()!=0){
				NodeList classDefNode = classMapNode.item(0).getChildNodes();
				for(int i=0;i<classDefNode.getLength();i++){								
					Node node = classDefNode.item(i);
					if("map".equals(node.getNodeName())){
						String id = node.getAttributes().getNamedItem("id").getNodeValue();
						if(id.equals(nodeName)){
							return node.getAttributes().getNamedItem("class").getNodeValue();
						}
					}
				}
			}
		}
		return null;
	}
}
