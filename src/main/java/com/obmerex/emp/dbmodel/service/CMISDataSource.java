/*
 * Configures the inherited JDBC driver settings from an XML file that sits beside the component
 * factory's own file. initialize looks up the factory registered under factoryName, derives the
 * settings path from that factory's file location, loads the document through loadXMLDocument, and
 * copies the driverName, dbURL, userName and password element texts into the data source.
 * initialize reads factoryName, so setFactoryName comes first; otherwise the field stays the empty
 * string.
 */
package com.obmerex.emp.dbmodel.service;

import com.obmerex.emp.component.factory.ComponentFactory;
import com.obmerex.emp.component.factory.EMPFlowComponentFactory;
import com.obmerex.emp.component.xml.XMLDocumentLoader;
import com.obmerex.emp.jdbc.JDBCDriverDataSource;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class CMISDataSource extends JDBCDriverDataSource {
	private String factoryName="";

	public void initialize() {
		try {
			EMPFlowComponentFactory factory = (EMPFlowComponentFactory)ComponentFactory.getComponentFactory(factoryName);
			// Keeps the factory path up to its last WEB-INF and appends the fixed settings path,
			// e.g. /app/WEB-INF/flows/main.xml gives /app/WEB-INF/commons/EMPPrj.xml; a path
			// without WEB-INF makes substring throw.
			String fileName = factory.getFileName().substring(0,factory.getFileName().lastIndexOf("WEB-INF"))+"WEB-INF/commons/EMPPrj.xml";
			Document document = this.loadXMLDocument(fileName);
			this.setDriverName(getValue(document,"driverName"));
			this.setDbURL(getValue(document,"dbURL"));
			this.setUserName(getValue(document,"userName"));
			this.setPassword(getValue(document,"password"));
		} catch (Exception e) {
			// Any failure here, such as a factory of another type, a path without WEB-INF or an
			// unreadable file, ends as one IllegalStateException naming the factory.
			throw new IllegalStateException("Unable to load data source settings for factory " + factoryName, e);
		}
	}
	private String getValue(Document document,String key ){
		NodeList nodes = document.getElementsByTagName(key);
		// an absent or empty setting (such as an empty password) is left unset
		if (nodes.getLength() == 0 || nodes.item(0).getFirstChild() == null)
			return null;
		String value = nodes.item(0).getFirstChild().getNodeValue();
		return value;
	}
    /**
     * initialize obtains its document only through this method, so a subclass can override it to
     * read the settings from elsewhere.
     */
    protected Document loadXMLDocument(String fileName) throws Exception {
    	XMLDocumentLoader loader = new XMLDocumentLoader();
		Document document = loader.loadXMLDocument(fileName);
    	return document;
    }
	public void setFactoryName(String factoryName) {
		this.factoryName = factoryName;
	}

}
