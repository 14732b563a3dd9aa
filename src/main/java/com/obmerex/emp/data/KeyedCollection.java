package com.obmerex.emp.data;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * 数据集合: 有名称的数据元素 (DataField, KeyedCollection, IndexedCollection), kept in the order
 * they were added. A name may be a dotted path ("a.b.c") through nested KeyedCollections.
 * <p>
 * As a java.util.Map it is keyed by the child names: get and put read and write the value of a
 * DataField (a nested collection is its own value), while values() gives the child elements
 * themselves.
 */
public class KeyedCollection extends DataElement implements Map {

	private LinkedHashMap elements = new LinkedHashMap();

	public KeyedCollection() {
		super();
	}

	public KeyedCollection(String name) {
		super();
		setName(name);
	}

	/**
	 * The element of that name or dotted path, or null.
	 */
	private DataElement findDataElement(String name) {
		DataElement element = (DataElement) elements.get(name);
		int idx = name.indexOf('.');
		if (element == null && idx > 0) {
			Object parent = elements.get(name.substring(0, idx));
			if (parent instanceof KeyedCollection) {
				return ((KeyedCollection) parent).findDataElement(name.substring(idx + 1));
			}
		}
		return element;
	}

	public DataElement getDataElement(String name) throws ObjectNotFoundException {
		DataElement element = findDataElement(name);
		if (element == null) {
			throw new ObjectNotFoundException("DataElement [" + name + "] not found in KeyedCollection [" + getName() + "]!");
		}
		return element;
	}

	/**
	 * As getDataElement(name), and the element must be an instance of type.
	 */
	public DataElement getDataElement(String name, Class type) throws ObjectNotFoundException {
		DataElement element = getDataElement(name);
		if (!type.isInstance(element)) {
			throw new ObjectNotFoundException("DataElement [" + name + "] in KeyedCollection [" + getName() + "] is not a " + type.getName() + "!");
		}
		return element;
	}

	/**
	 * The index-th element in the order of adding.
	 */
	public DataElement getDataElement(int index) throws InvalidArgumentException {
		if (index < 0 || index >= elements.size()) {
			throw new InvalidArgumentException("Index " + index + " out of KeyedCollection [" + getName() + "] of size " + elements.size() + "!");
		}
		Iterator it = elements.values().iterator();
		for (int i = 0; i < index; i++) {
			it.next();
		}
		return (DataElement) it.next();
	}

	/**
	 * The value of the DataField of that name or dotted path; a collection is returned itself.
	 */
	public Object getDataValue(String name) throws ObjectNotFoundException {
		DataElement element = getDataElement(name);
		if (element instanceof DataField) {
			return ((DataField) element).getValue();
		}
		return element;
	}

	public Object getValueAt(String name) throws ObjectNotFoundException {
		return getDataValue(name);
	}

	/**
	 * Sets the value of an existing DataField; a missing one is not created.
	 */
	public void setDataValue(String name, Object value) throws ObjectNotFoundException {
		DataElement element = getDataElement(name);
		if (!(element instanceof DataField)) {
			throw new ObjectNotFoundException("DataElement [" + name + "] in KeyedCollection [" + getName() + "] is not a DataField!");
		}
		((DataField) element).setValue(value);
	}

	public void addDataField(String name, Object value) throws InvalidArgumentException {
		DataField field = new DataField();
		field.setName(name);
		field.setValue(value);
		addDataElement(field);
	}

	/**
	 * Adds the element under its own name, which must not be taken yet.
	 */
	public void addDataElement(DataElement element) throws InvalidArgumentException {
		String name = element.getName();
		if (name == null) {
			throw new InvalidArgumentException("DataElement without name can't be added to KeyedCollection [" + getName() + "]!");
		}
		if (elements.containsKey(name)) {
			throw new InvalidArgumentException("DataElement [" + name + "] already exists in KeyedCollection [" + getName() + "]!");
		}
		elements.put(name, element);
	}

	public void addKeyedCollection(KeyedCollection kColl) throws InvalidArgumentException {
		addDataElement(kColl);
	}

	public void addIndexedCollection(IndexedCollection iColl) throws InvalidArgumentException {
		addDataElement(iColl);
	}

	public int size() {
		return elements.size();
	}

	public boolean isEmpty() {
		return elements.isEmpty();
	}

	public boolean containsKey(Object name) {
		return elements.containsKey(name);
	}

	public boolean containsValue(Object value) {
		for (Iterator it = elements.keySet().iterator(); it.hasNext();) {
			Object v = get(it.next());
			if (value == null ? v == null : value.equals(v)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The value of the DataField of that name, the nested collection itself, or null.
	 */
	public Object get(Object name) {
		Object element = elements.get(name);
		if (element instanceof DataField) {
			return ((DataField) element).getValue();
		}
		return element;
	}

	/**
	 * A DataElement value is stored as the child of that name. Any other value is set into the
	 * DataField of that name, which is created when there is none.
	 */
	public Object put(Object name, Object value) {
		Object old = get(name);
		Object element = elements.get(name);
		if (value instanceof DataElement) {
			((DataElement) value).setName((String) name);
			elements.put(name, value);
		} else if (element instanceof DataField) {
			((DataField) element).setValue(value);
		} else {
			DataField field = new DataField();
			field.setName((String) name);
			field.setValue(value);
			elements.put(name, field);
		}
		return old;
	}

	public Object remove(Object name) {
		Object old = get(name);
		elements.remove(name);
		return old;
	}

	public void putAll(Map map) {
		for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			put(entry.getKey(), entry.getValue());
		}
	}

	public void clear() {
		elements.clear();
	}

	public Set keySet() {
		return elements.keySet();
	}

	/**
	 * The child DataElements, in order.
	 */
	public Collection values() {
		return elements.values();
	}

	/**
	 * A copy of the names and their values as get gives them, in order.
	 */
	public Set entrySet() {
		LinkedHashMap map = new LinkedHashMap();
		for (Iterator it = elements.keySet().iterator(); it.hasNext();) {
			Object name = it.next();
			map.put(name, get(name));
		}
		return map.entrySet();
	}

	public Object clone() {
		KeyedCollection kColl = (KeyedCollection) super.clone();
		kColl.elements = new LinkedHashMap();
		for (Iterator it = elements.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			kColl.elements.put(entry.getKey(), ((DataElement) entry.getValue()).clone());
		}
		return kColl;
	}

	/**
	 * &lt;kColl id="name"&gt;, then each child a level deeper, then &lt;/kColl&gt;.
	 */
	public String toString(int tabCount) {
		StringBuffer buf = new StringBuffer();
		appendTag(buf, tabCount, "kColl", getName());
		buf.append(">\n");
		for (Iterator it = elements.values().iterator(); it.hasNext();) {
			buf.append(((DataElement) it.next()).toString(tabCount + 1));
		}
		for (int i = 0; i < tabCount; i++) {
			buf.append('\t');
		}
		buf.append("</kColl>\n");
		return buf.toString();
	}
}
