/*
 * Turns a business logic's operations into one WSDL document, returned as a String built by hand.
 * buildWSDLFromEMPBiz goes through the operations once and fills four buffers: schema types,
 * messages, port type operations and binding operations. It then joins them in WSDL order inside
 * fixed definitions, port type, binding and service wrappers. For each operation, addType writes
 * the input and output records as complex types and recurses into indexed collections.
 * setTargetURL should be called before building, since targetURL becomes the service address.
 */
package com.obmerex.emp.access.webservice;

import com.obmerex.emp.data.DataElement;
import com.obmerex.emp.data.IndexedCollection;
import com.obmerex.emp.data.KeyedCollection;
import com.obmerex.emp.flow.EMPBusinessLogic;

import java.util.Iterator;
import java.util.Map;

/**
 * Writes the WSDL (rpc/encoded, SOAP 1.1 over HTTP) of a business logic's operations, in the
 * shape that EMPSOAPPackage reads and writes: the request <op> holds the input record of type
 * q0:<op>InputType, the response <op>Response holds <op>Output of type q0:<op>OutputType; a
 * collection <name> is the element <op><name> holding <op><name>ItemRef items of type
 * q0:<op><name>Item. Fields are strings.
 */
public class WSDLBuilder {

	/**
	 * Target namespace of the definitions, also used as the namespace of every soap:body.
	 */
	private static final String TNS = "urn:testEMPLogic.wsdl";
	/**
	 * Schema namespace, bound to the prefix q0 through which every generated type is referred to.
	 */
	private static final String XSD = "testEMPLogic.xsd";
	private static final String ENCODING = "http://schemas.xmlsoap.org/soap/encoding/";

	private String targetURL;
	private Map dataTypeDefs;

	public void setTargetURL(String targetURL) {
		this.targetURL = targetURL;
	}

	public void setDataTypeDefs(Map dataTypeDefs) {
		this.dataTypeDefs = dataTypeDefs;
	}

	/**
	 * Operations follow the key order of the map that getOperations returns; each one adds its
	 * InputType and OutputType, a Request and a Response message, a port type operation and a
	 * binding operation.
	 */
	public String buildWSDLFromEMPBiz(EMPBusinessLogic biz) throws Exception {
		String name = biz.getName();
		StringBuffer types = new StringBuffer();
		StringBuffer messages = new StringBuffer();
		StringBuffer portType = new StringBuffer();
		StringBuffer binding = new StringBuffer();
		for (Iterator it = biz.getOperations().keySet().iterator(); it.hasNext();) {
			String op = (String) it.next();
			addType(types, op, op + "InputType", biz.getInput(op));
			addType(types, op, op + "OutputType", biz.getOutput(op));
			messages.append("<wsdl:message name=\"").append(op).append("Request\"><wsdl:part name=\"").append(op)
					.append("Input\" type=\"q0:").append(op).append("InputType\"/></wsdl:message>\n");
			messages.append("<wsdl:message name=\"").append(op).append("Response\"><wsdl:part name=\"").append(op)
					.append("Output\" type=\"q0:").append(op).append("OutputType\"/></wsdl:message>\n");
			portType.append("<wsdl:operation name=\"").append(op).append("\"><wsdl:input message=\"tns:").append(op)
					.append("Request\"/><wsdl:output message=\"tns:").append(op).append("Response\"/></wsdl:operation>\n");
			// The same encoded body serves both input and output, and soapAction is left empty.
			String body = "<soap:body use=\"encoded\" encodingStyle=\"" + ENCODING + "\" namespace=\"" + TNS + "\"/>";
			binding.append("<wsdl:operation name=\"").append(op).append("\"><soap:operation soapAction=\"\"/><wsdl:input>")
					.append(body).append("</wsdl:input><wsdl:output>").append(body).append("</wsdl:output></wsdl:operation>\n");
		}
		// An unset targetURL is concatenated as the text null in soap:address.
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<wsdl:definitions name=\"" + name + "\" targetNamespace=\"" + TNS + "\" xmlns:tns=\"" + TNS
				+ "\" xmlns:q0=\"" + XSD + "\" xmlns:wsdl=\"http://schemas.xmlsoap.org/wsdl/\""
				+ " xmlns:soap=\"http://schemas.xmlsoap.org/wsdl/soap/\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">\n"
				+ "<wsdl:types><xsd:schema targetNamespace=\"" + XSD + "\">\n" + types + "</xsd:schema></wsdl:types>\n"
				+ messages
				+ "<wsdl:portType name=\"" + name + "PortType\">\n" + portType + "</wsdl:portType>\n"
				+ "<wsdl:binding name=\"" + name + "Binding\" type=\"tns:" + name + "PortType\">"
				+ "<soap:binding style=\"rpc\" transport=\"http://schemas.xmlsoap.org/soap/http\"/>\n" + binding + "</wsdl:binding>\n"
				+ "<wsdl:service name=\"" + name + "Service\"><wsdl:port name=\"" + name + "Port\" binding=\"tns:" + name
				+ "Binding\"><soap:address location=\"" + targetURL + "\"/></wsdl:port></wsdl:service>\n"
				+ "</wsdl:definitions>\n";
	}

	/**
	 * The complex type typeName of the record def, then the types of its collections.
	 */
	private void addType(StringBuffer types, String op, String typeName, KeyedCollection def) throws Exception {
		// Collection types go to nested and are appended only after this type is closed, so every
		// complexType stays a top-level sibling in the schema.
		StringBuffer nested = new StringBuffer();
		types.append("<xsd:complexType name=\"").append(typeName).append("\"><xsd:sequence>");
		// A null def gives an empty sequence.
		for (int i = 0; def != null && i < def.size(); i++) {
			DataElement element = def.getDataElement(i);
			if (element instanceof IndexedCollection) {
				// Collection names are prefixed with the operation only, not with the parent type:
				// op pay with iColl items gives element payitems of type q0:payitemsType, whose
				// payitemsItemRef entries are of type q0:payitemsItem.
				String coll = op + element.getName();
				types.append("<xsd:element name=\"").append(coll).append("\" type=\"q0:").append(coll).append("Type\"/>");
				nested.append("<xsd:complexType name=\"").append(coll).append("Type\"><xsd:sequence><xsd:element name=\"")
						.append(coll).append("ItemRef\" type=\"q0:").append(coll)
						.append("Item\" minOccurs=\"0\" maxOccurs=\"unbounded\"/></xsd:sequence></xsd:complexType>\n");
				// The row template must be a KeyedCollection; its own collections recurse the same
				// way.
				addType(nested, op, coll + "Item", (KeyedCollection) ((IndexedCollection) element).getDataElement());
			} else {
				// Every field is typed xsd:string whatever its data type.
				types.append("<xsd:element name=\"").append(element.getName()).append("\" type=\"xsd:string\"/>");
			}
		}
		types.append("</xsd:sequence></xsd:complexType>\n").append(nested);
	}
}
