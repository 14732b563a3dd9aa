/*
 * Turns a DOM element tree into an XML string. serializeDocument writes the declaration with the
 * given encoding, and appendElement then recurses through the nodes into the same buffer. Elements
 * are written with their attributes, text is escaped, and comments are copied as they are.
 */
package com.obmerex.emp.util;

import com.obmerex.emp.format.xml.dom.XMLTagFormat;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DomdocumentSerializer
{
  	public static String serializeDocument(Element document, String encode)
  	{
    	StringBuffer buffer;
    	// The encoding name is copied into the declaration exactly as it was passed.
    	buffer = new StringBuffer("<?xml version=\"1.0\" encoding=\"");
    	buffer.append(encode);
    	buffer.append("\" ?>\n");
    	appendElement(buffer,document);
    	return buffer.toString();
  	}

  	/**
  	 * Writes a newline after each tag, and self-closes an element with no children. Text and
  	 * attribute values are escaped, and nodes of any other type add nothing.
  	 */
  	public static void appendElement(StringBuffer buffer, Node element)
  	{
  		if (element.getNodeType() == Node.ELEMENT_NODE)
  		{
			buffer.append("<");
	    	buffer.append(element.getNodeName());
			NamedNodeMap attrs = element.getAttributes();			
	    	// Attributes are written in the order the NamedNodeMap returns them.
	    	for(int i=0; i<attrs.getLength(); i++)
	    	{
	        	Node attrNode = attrs.item(i);
	        	buffer.append(" ");
	        	buffer.append(attrNode.getNodeName());
	        	buffer.append("=\"");
	        	buffer.append(XMLTagFormat.escapeAttrValue(attrNode.getNodeValue()));			
	        	buffer.append("\"");
	    	}
			NodeList childs = element.getChildNodes();			
			// Because a newline follows every tag, <a><b/></a> comes out as "<a>\n<b/>\n</a>\n",
			// and parsing that output again gives extra whitespace text nodes.
			if( childs != null && childs.getLength() != 0)
			{
		    	buffer.append(">\n");
            	for(int i=0; i< childs.getLength(); i++)
            	{
            		appendElement(buffer,childs.item(i));
            	}
		    	buffer.append("</");
		    	buffer.append(element.getNodeName());
                buffer.append(">\n");
			}
			else
			{
				buffer.append("/>\n");
			}
  		}
  		else if (element.getNodeType() == Node.TEXT_NODE ) 
  		{
    		// Text content is escaped with the same routine as attribute values.
    		buffer.append(XMLTagFormat.escapeAttrValue(element.getNodeValue()));
    	} else if (element.getNodeType() == Node.COMMENT_NODE) {
    		// Unlike element tags, a comment is not followed by a newline.
    		buffer.append("<!-- ");
    		buffer.append(element.getNodeValue());
    		buffer.append(" -->");
    	}
  	}
  	
}
