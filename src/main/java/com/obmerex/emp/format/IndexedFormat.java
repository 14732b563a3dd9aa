/*
 * Packs and unpacks a repeated group. format writes each item of the collection through the single
 * item format, in collection order. unformat reads items back and appends them to the same
 * collection. Both entry points find the collection through getIColl, so a nested format also
 * finds its list by dataName inside a parent KeyedCollection.
 */
package com.obmerex.emp.format;

import com.obmerex.emp.core.Context;
import com.obmerex.emp.data.DataElement;
import com.obmerex.emp.data.IndexedCollection;
import com.obmerex.emp.data.KeyedCollection;

/**
 * 索引格式: applies one item format to each item of the IndexedCollection named by dataName.
 * Unformatting takes the span of this element (extract), strips its wrapping (removeDecoration)
 * and reads items from what is left, each into a clone of the collection's item template, until
 * the item format uses nothing more.
 */
public abstract class IndexedFormat extends FormatElement {

	private FormatElement formatElement;

	public FormatElement getFormatElement() {
		return formatElement;
	}

	public void setFormatElement(FormatElement formatElement) {
		this.formatElement = formatElement;
	}

	/**
	 * Format errors raised by items pass through unchanged, and any other failure, such as a
	 * failed lookup or cast, is reported as the collection not being found.
	 */
	public void format(StringBuffer buf, Context context) throws EMPFormatException {
		try {
			formatItems(buf, getIColl(context.getDataElement(getDataName())));
		} catch (EMPFormatException e) {
			throw e;
		} catch (Exception e) {
			throw new EMPFormatException("IndexedCollection [" + getDataName() + "] not found: " + e.getMessage());
		}
	}

	public void format(StringBuffer buf, DataElement dataElement) throws EMPFormatException {
		formatItems(buf, getIColl(dataElement));
	}

	private void formatItems(StringBuffer buf, IndexedCollection iColl) throws EMPFormatException {
		for (int i = 0; i < iColl.size(); i++) {
			formatElement.format(buf, (DataElement) iColl.get(i));
		}
	}

	public int unformat(String src, int offset, Context context) throws Exception {
		return unformatItems(src, offset, getIColl(context.getDataElement(getDataName())));
	}

	public int unformat(String src, int offset, DataElement dataElement) throws Exception {
		return unformatItems(src, offset, getIColl(dataElement));
	}

	/**
	 * Returns the whole span from extract, not the sum the items used, so the caller moves past
	 * this element even if its tail matches no item. Example: content of 24 characters, items
	 * using 12 each: pos goes 0, 12, 24, the loop ends and the extracted length is returned.
	 */
	private int unformatItems(String src, int offset, IndexedCollection iColl) throws Exception {
		int length = extract(src, offset);
		String content = (String) removeDecoration(src.substring(offset, offset + length));
		int pos = 0;
		while (pos < content.length()) {
			DataElement item = (DataElement) iColl.getDataElement().clone();
			int used = formatElement.unformat(content, pos, item);
			// A count of zero or less means no item matched; stopping here keeps the loop from
			// spinning at one position.
			if (used <= 0) {
				break;
			}
			// The item is added only after it unformats, so an exception leaves the collection
			// without a half-filled entry.
			iColl.addDataElement(item);
			pos += used;
		}
		return length;
	}

	/**
	 * Takes the collection itself, or a KeyedCollection holding it under dataName; anything else,
	 * null included, fails the cast or call and becomes a not-found error.
	 */
	private IndexedCollection getIColl(DataElement dataElement) throws EMPFormatException {
		if (dataElement instanceof IndexedCollection) {
			return (IndexedCollection) dataElement;
		}
		try {
			return (IndexedCollection) ((KeyedCollection) dataElement).getDataElement(getDataName());
		} catch (Exception e) {
			throw new EMPFormatException("IndexedCollection [" + getDataName() + "] not found: " + e.getMessage());
		}
	}
}
