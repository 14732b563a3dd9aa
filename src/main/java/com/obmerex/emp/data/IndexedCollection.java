package com.obmerex.emp.data;

import java.util.ArrayList;

/**
 * 数据列表: 有序的行 (KeyedCollections as a rule) and one template row, from which new rows are
 * made by clone().
 */
public class IndexedCollection extends DataElement {

	private KeyedCollection dataElement;

	private ArrayList elements = new ArrayList();

	public IndexedCollection() {
		super();
	}

	public IndexedCollection(String name) {
		super();
		setName(name);
	}

	/**
	 * The template row.
	 */
	public DataElement getDataElement() {
		return dataElement;
	}

	public void setDataElement(KeyedCollection dataElement) {
		this.dataElement = dataElement;
	}

	public DataElement getElementAt(int index) {
		return (DataElement) elements.get(index);
	}

	public Object get(int index) {
		return getElementAt(index);
	}

	/**
	 * Appends the row itself, not a copy.
	 */
	public void addDataElement(DataElement element) {
		elements.add(element);
	}

	public boolean add(Object element) {
		addDataElement((DataElement) element);
		return true;
	}

	public Object remove(int index) {
		return elements.remove(index);
	}

	/**
	 * Removes every row; the template stays.
	 */
	public void clear() {
		elements.clear();
	}

	public void removeAll() {
		clear();
	}

	public int size() {
		return elements.size();
	}

	public boolean isEmpty() {
		return elements.isEmpty();
	}

	public Object clone() {
		IndexedCollection iColl = (IndexedCollection) super.clone();
		if (dataElement != null) {
			iColl.dataElement = (KeyedCollection) dataElement.clone();
		}
		iColl.elements = new ArrayList();
		for (int i = 0; i < elements.size(); i++) {
			iColl.elements.add(getElementAt(i).clone());
		}
		return iColl;
	}

	/**
	 * &lt;iColl id="name"&gt;, then each row a level deeper, then &lt;/iColl&gt;.
	 */
	public String toString(int tabCount) {
		StringBuffer buf = new StringBuffer();
		appendTag(buf, tabCount, "iColl", getName());
		buf.append(">\n");
		for (int i = 0; i < elements.size(); i++) {
			buf.append(getElementAt(i).toString(tabCount + 1));
		}
		for (int i = 0; i < tabCount; i++) {
			buf.append('\t');
		}
		buf.append("</iColl>\n");
		return buf.toString();
	}
}
