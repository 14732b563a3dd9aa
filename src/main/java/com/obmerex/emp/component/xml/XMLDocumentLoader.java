/*
 * Every load call builds a fresh DocumentBuilder from a default DocumentBuilderFactory, so calls
 * share no builder and any read or parse failure reaches the caller as an exception.
 */
package com.obmerex.emp.component.xml;

import java.io.File;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Loads an XML file or stream into a DOM Document.
 */
public class XMLDocumentLoader {

	public XMLDocumentLoader() {
		super();
	}

	/**
	 * A relative file name resolves against the working directory of the process, as java.io.File
	 * does.
	 */
	public Document loadXMLDocument(String fileName) throws Exception {
		return getDocumentBuilder().parse(new File(fileName));
	}

	public Document loadXMLDocument(InputStream in) throws Exception {
		return getDocumentBuilder().parse(in);
	}

	private DocumentBuilder getDocumentBuilder() throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder();
	}
}
