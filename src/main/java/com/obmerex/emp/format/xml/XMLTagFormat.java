package com.obmerex.emp.format.xml;

/**
 * The self-closing tag that XMLFullTagFormat writes for an empty value: the DOM XMLTagFormat's
 * output, without a value attribute.
 */
public class XMLTagFormat extends com.obmerex.emp.format.xml.dom.XMLTagFormat {
}
