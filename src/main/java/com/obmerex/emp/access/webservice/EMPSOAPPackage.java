/*
 * Converts between SOAP messages and the framework's data collections. Requests are read through
 * the first element child of the body: that child is the operation, and its first element child is
 * the record. updateContext walks a KeyedCollection definition and copies the record's values into
 * a Context, recursing through updateKeyedCollection for nested lists. updateSoapMessage does the
 * reverse, building a response wrapper and emitting fields and lists recursively. Both directions
 * encode a list as an element named operationId+name that holds repeated
 * operationId+name+"ItemRef" elements, so output matches the input convention.
 */
package com.obmerex.emp.access.webservice;

import com.obmerex.emp.core.Context;
import com.obmerex.emp.core.EMPException;
import com.obmerex.emp.data.DataElement;
import com.obmerex.emp.data.DataField;
import com.obmerex.emp.data.IndexedCollection;
import com.obmerex.emp.data.KeyedCollection;
import com.obmerex.emp.datatype.DataType;

import java.util.Iterator;
import java.util.Map;

import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EMPSOAPPackage {

    /**
     * Maps a DataField's data type name to the DataType that converts its text. It stays null
     * until setDataTypeDefs is called, so that call must come before reading any field that
     * declares a data type.
     */
    private Map dataTypeDefs = null;
    
    public String getSessionId(SOAPMessage msg, String sessionIdField) throws Exception{
	return getFieldValue(msg, sessionIdField);
    }
    
    /**
     * getElementsByTagName searches all descendants of the operation element, so the first match
     * in document order is used. If no element matches, item(0) is null and the call fails with a
     * NullPointerException.
     */
    public String getFieldValue(SOAPMessage msg, String field) throws Exception{
	SOAPBody body = msg.getSOAPPart().getEnvelope().getBody();
	SOAPElement operationElement = firstChildElement(body);
        SOAPElement fieldElement = (SOAPElement) (operationElement.getElementsByTagName(field).item(0));
        return fieldElement.getValue();
    }
    
    public String getOperationId(SOAPMessage msg) throws Exception{
	SOAPBody body = msg.getSOAPPart().getEnvelope().getBody();
	SOAPElement operationElement = firstChildElement(body);
	String opId = operationElement.getNodeName();
        // strip the namespace prefix
        int idx = opId.indexOf(':');
        if(idx != -1){
            opId = opId.substring(idx+1);
        }
        return opId;
    }

    public void updateContext(SOAPMessage msg, Context context, KeyedCollection dataDef, String operationId) throws Exception{
	SOAPBody body = msg.getSOAPPart().getEnvelope().getBody();
	SOAPElement operationElement = firstChildElement(body);
	// Field and list lookups below are made under this record element, not directly under the
	// operation element.
	SOAPElement recordElement = firstChildElement(operationElement);

	for(int i = 0; i < dataDef.size(); i++){
	    DataElement dataElement = dataDef.getDataElement(i);
	    if(dataElement instanceof DataField){
		DataField dataField = (DataField)dataElement;
		String name = dataElement.getName();
		NodeList childs = recordElement.getElementsByTagName(name);
		// A missing optional field leaves its context value untouched; a missing required field
		// aborts the whole update with an EMPException.
		if(childs == null || childs.getLength() == 0){
		    if(dataField.isRequired())
			throw new EMPException("Required field ["+name+"] not set!");
		} else {
		    Node fieldNode = childs.item(0);
		    // An element with no child node is read as an empty string.
		    String value = fieldNode.getFirstChild() == null ? "" : fieldNode.getFirstChild().getNodeValue();

		    String dataType = ((DataField)dataElement).getDataType();
		    if(dataType != null){
			// The data type name must be a key in dataTypeDefs, because the result of this lookup
			// is used without a null check.
			DataType dataTypeDef = (DataType)dataTypeDefs.get(dataType);
			Object objValue = dataTypeDef.convertFromString(value, null);
			context.setDataValue(name, objValue);
		    } else {
			context.setDataValue(name, value);
		    }
		}
	    } else if (dataElement instanceof IndexedCollection){
		String name = dataElement.getName();
		// With operation "query" and list "accounts", the code looks for "queryaccounts" holding
		// "queryaccountsItemRef" items. If that list element is absent, the code skips the list
		// without raising an error.
		Element collectionElement = (Element)recordElement.getElementsByTagName(operationId+name).item(0);
		if(collectionElement != null){
		    IndexedCollection iColl = (IndexedCollection)context.getDataElement(name);
		    DataElement iCollElement = iColl.getDataElement();

		    String itemName = operationId + name + "ItemRef";
		    NodeList nodes = collectionElement.getElementsByTagName(itemName);
		    for(int k = 0; k < nodes.getLength(); k++){
			// Each item is a fresh clone of the context list's template and is appended before it
			// is filled. Its field definitions come from dataDef's template, not from the
			// context's.
			KeyedCollection dst = (KeyedCollection)iCollElement.clone();
			iColl.addDataElement(dst);
			updateKeyedCollection((Element)nodes.item(k), dst, (KeyedCollection)((IndexedCollection)dataElement).getDataElement(), operationId);
		    }
		}
	    }
	}
    }

    /**
     * Applies the same missing-field, conversion and list rules as updateContext, but writes into
     * dst, and it recurses once for each level of list nesting in def.
     */
    public void updateKeyedCollection(Element element, KeyedCollection dst, KeyedCollection def, String operationId) throws Exception{ 
        for(int i = 0; i < def.size(); i++){
	    DataElement dataElement = def.getDataElement(i);
	    if(dataElement instanceof DataField){
		DataField dataField = (DataField)dataElement;
		String name = dataElement.getName();
		NodeList childs = element.getElementsByTagName(name);
		if(childs == null || childs.getLength() == 0){
		    if(dataField.isRequired()){
			throw new EMPException("Required field ["+name+"] not set!");
		    }
		} else {
		    Node fieldNode = childs.item(0);
		    String value = fieldNode.getFirstChild() == null ? "" : fieldNode.getFirstChild().getNodeValue();

		    String dataType = ((DataField)dataElement).getDataType();
		    if(dataType != null){
			DataType dataTypeDef = (DataType)dataTypeDefs.get(dataType);
			Object objValue = dataTypeDef.convertFromString(value, null);
			dst.setDataValue(name, objValue);
		    } else {
			dst.setDataValue(name, value);
		    }
		}
	    } else if (dataElement instanceof IndexedCollection){
		String name = dataElement.getName();
		Element collectionElement = (Element)element.getElementsByTagName(operationId+name).item(0);
		if(collectionElement == null)
		    continue;
		IndexedCollection iColl = (IndexedCollection)dst.getDataElement(name);
		DataElement iCollElement = iColl.getDataElement();

		String itemName = operationId + name + "ItemRef";
		NodeList nodes = collectionElement.getElementsByTagName(itemName);
		for(int k = 0; k < nodes.getLength(); k++){
		    KeyedCollection item = (KeyedCollection)iCollElement.clone();
		    iColl.addDataElement(item);
		    IndexedCollection defIColl = (IndexedCollection)dataElement;
		    updateKeyedCollection((Element)nodes.item(k), item, (KeyedCollection)defIColl.getDataElement(), operationId);
		}
	    }
	}
    }

    public void updateSoapMessage(SOAPMessage msg, Context context, KeyedCollection dataDef, String operationId) throws Exception{
	// These prefixes must be declared because the xsi:type attribute values below refer to q0 and
	// the encodingStyle attribute uses soapenv.
	msg.getSOAPPart().getEnvelope().addNamespaceDeclaration("q0", "testEMPLogic.xsd");
	msg.getSOAPPart().getEnvelope().addNamespaceDeclaration("soapenv", "http://schemas.xmlsoap.org/soap/envelope/");
	msg.getSOAPPart().getEnvelope().addNamespaceDeclaration("xsi", "http://www.w3.org/2001/XMLSchema-instance");
	SOAPBody body = msg.getSOAPPart().getEnvelope().getBody();
	// For operation "query" this builds ns0:queryResponse containing queryOutput, typed
	// q0:queryOutputType.
	SOAPElement outputElement = body.addChildElement(operationId + "Response", "ns0", "urn:testEMPLogic.wsdl");
        outputElement.setAttribute("soapenv:encodingStyle", "http://schemas.xmlsoap.org/soap/encoding/");
        outputElement = outputElement.addChildElement(operationId + "Output");
        outputElement.setAttribute("xsi:type", "q0:" + operationId + "OutputType");
        
	// A null definition produces only the empty wrapper.
	if(dataDef != null){
	for(int i = 0; i < dataDef.size(); i++){
	    DataElement dataElement = dataDef.getDataElement(i);
	    if(dataElement instanceof DataField){
		String name = dataElement.getName();
		Object value = context.getDataValue(name);
		// At this top level a null value produces no element, whereas nested items below always
		// get an element, written as empty text when the value cannot be read.
		if(value != null) {
		    SOAPElement fieldElement = outputElement.addChildElement(name);
		    fieldElement.setValue(value.toString());
		}
	    } else if(dataElement instanceof IndexedCollection){
		String name = dataElement.getName();
		IndexedCollection iColl = (IndexedCollection)context.getDataElement(name);
		DataElement iCollElement = iColl.getDataElement();

		// For example, the list "accounts" under "query" yields items "queryaccountsItemRef" typed
		// q0:queryaccountsItem, matching the names the reader expects.
		String itemName = operationId + name + "Item";

		SOAPElement collectionElement = outputElement.addChildElement(operationId + name);
		for(int k = 0; k < iColl.size(); k++){
		    SOAPElement itemRefElement = collectionElement.addChildElement(itemName + "Ref");
                    itemRefElement.setAttribute("xsi:type", "q0:" + itemName);
		    KeyedCollection kColl = (KeyedCollection)iColl.get(k);
		    // The context list's own template serves as the definition for each item, so the
		    // written fields follow the context's structure.
		    updateSoapMessage(itemRefElement, kColl, (KeyedCollection)iCollElement, operationId);
		}
	    }
	}
	}
    }
    /**
     * Emits one item's fields in definition order and recurses into nested lists with the same
     * naming as the top level.
     */
    public void updateSoapMessage(SOAPElement element, KeyedCollection kColl, KeyedCollection dataDef, String operationId) throws Exception{
	for(int i = 0; i < dataDef.size(); i++){
	    DataElement dataElement = dataDef.getDataElement(i);
	    if(dataElement instanceof DataField){
		String name = dataElement.getName();
		String value = "";
                // Any failure while reading or converting the value, including a null value,
                // leaves the field as an empty string.
                try{
                    value = kColl.getDataValue(name).toString();
                } catch (Exception ex){ }
		SOAPElement fieldElement = element.addChildElement(name);
		fieldElement.setValue(value);
	    } else if(dataElement instanceof IndexedCollection){
		String name = dataElement.getName();
		IndexedCollection iColl = (IndexedCollection)kColl.getDataElement(name);
		DataElement iCollElement = iColl.getDataElement();

		String itemName = operationId + name + "Item";

		SOAPElement collectionElement = element.addChildElement(operationId + name);
		for(int k = 0; k < iColl.size(); k++){
		    SOAPElement itemRefElement = collectionElement.addChildElement(itemName + "Ref");
		    itemRefElement.setAttribute("xsi:type", "q0:" + itemName);
		    KeyedCollection itemColl = (KeyedCollection)iColl.get(k);
		    updateSoapMessage(itemRefElement, itemColl, (KeyedCollection)iCollElement, operationId);
		}
	    }
	}
    }
    
    public void setDataTypeDefs(Map dataTypeDefs) {
	    this.dataTypeDefs = dataTypeDefs;
    }

    /**
     * Skips non-element children such as whitespace text and returns the first SOAPElement, or
     * null if there is none; callers dereference the result, so an empty body or operation element
     * causes a NullPointerException.
     */
    private SOAPElement firstChildElement(SOAPElement parent) {
	Iterator it = parent.getChildElements();
	while(it.hasNext()){
	    Object child = it.next();
	    if(child instanceof SOAPElement){
		return (SOAPElement)child;
	    }
	}
	return null;
    }
}
