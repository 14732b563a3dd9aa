package com.obmerex.emp.format.xml.dom;

import com.obmerex.emp.core.Context;
import com.obmerex.emp.core.EMPException;
import com.obmerex.emp.data.DataElement;
import com.obmerex.emp.data.IndexedCollection;
import com.obmerex.emp.data.KeyedCollection;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The DOM form of XMLIndexedFormat: packs as it does; unpacks each element child of its element
 * into a new item (a clone of the collection's item template) through the item format.
 */
public class XMLIndexedFormat extends com.obmerex.emp.format.xml.XMLIndexedFormat implements XMLTag {

	public void unformat(Object src, Context context) throws EMPException {
		unformat(src, (IndexedCollection) context.getDataElement(getDataName()));
	}

	public void unformat(Object src, DataElement dataElement) throws EMPException {
		if (dataElement instanceof KeyedCollection) {
			dataElement = ((KeyedCollection) dataElement).getDataElement(getDataName());
		}
		IndexedCollection iColl = (IndexedCollection) dataElement;
		NodeList childs = ((Node) src).getChildNodes();
		for (int i = 0; i < childs.getLength(); i++) {
			if (XMLUtil.isElementNode(childs.item(i))) {
				DataElement item = (DataElement) iColl.getDataElement().clone();
				((XMLTag) getFormatElement()).unformat(childs.item(i), item);
				iColl.addDataElement(item);
			}
		}
	}
}
