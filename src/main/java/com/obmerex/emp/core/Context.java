package com.obmerex.emp.core;

import com.obmerex.emp.data.DataElement;
import com.obmerex.emp.data.DataField;
import com.obmerex.emp.data.KeyedCollection;
import com.obmerex.emp.data.ObjectNotFoundException;
import com.obmerex.emp.format.EMPFormatException;
import com.obmerex.emp.format.FormatElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 上下文: a named scope holding one data root (a KeyedCollection), named services, formats and
 * attributes, optionally chained to a parent Context. Data, services, formats and attributes not
 * found here are looked up through the parent chain; new data goes into this context's own root.
 * <p>
 * A flow's context is a template: each request or job works on a clone(), chained to its session
 * context, and terminate()s it at the end.
 */
public class Context implements Cloneable {

	private String name;

	private String parentContextName;

	private Context parent;

	private KeyedCollection dataElement;

	private HashMap services = new HashMap();

	private HashMap attributes = new HashMap();

	private HashMap formats = new HashMap();

	private List contexts = new ArrayList();

	public Context() {
		super();
	}

	public String getName() {
		return name;
	}

	/**
	 * The context id, from the XML attribute "id".
	 */
	public void setId(String id) {
		this.name = id;
	}

	/**
	 * The id of the configured parent context, or null.
	 */
	public String getParentContextName() {
		return parentContextName;
	}

	public void setParentContextName(String parentContextName) {
		this.parentContextName = parentContextName;
	}

	public void chainedTo(Context parent) {
		this.parent = parent;
	}

	public void unChain() {
		this.parent = null;
	}

	public Context getParent() {
		return parent;
	}

	/**
	 * A nested context, from the XML.
	 */
	public void addContext(Context context) {
		contexts.add(context);
	}

	/**
	 * The nested context of that id, searched depth first; null if there is none.
	 */
	public Context getContextNamed(String id) {
		for (int i = 0; i < contexts.size(); i++) {
			Context context = (Context) contexts.get(i);
			if (id.equals(context.getName())) {
				return context;
			}
			context = context.getContextNamed(id);
			if (context != null) {
				return context;
			}
		}
		return null;
	}

	/**
	 * A copy for one request: the data is copied deep, the service and attribute maps are copied
	 * (the services themselves are shared), name and parent stay.
	 */
	public Object clone() {
		Context context;
		try {
			context = (Context) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
		if (dataElement != null) {
			context.dataElement = (KeyedCollection) dataElement.clone();
		}
		context.services = new HashMap(services);
		context.attributes = new HashMap(attributes);
		context.formats = new HashMap(formats);
		context.contexts = new ArrayList(contexts);
		return context;
	}

	/**
	 * Ends the life of this context: it lets go of its data, services, attributes and parent. The
	 * service objects themselves are shared with the template and other requests, so they are
	 * not stopped here.
	 */
	public void terminate() {
		dataElement = null;
		services.clear();
		attributes.clear();
		parent = null;
	}

	/**
	 * The service of that name, here or in a parent; null if there is none.
	 */
	public Object getService(String name) throws EMPException {
		Object service = services.get(name);
		if (service == null && parent != null) {
			return parent.getService(name);
		}
		return service;
	}

	public void addService(String name, Object service) {
		services.put(name, service);
	}

	/**
	 * The attribute of that name, here or in a parent; null if there is none.
	 */
	public Object getAttribute(String name) {
		Object value = attributes.get(name);
		if (value == null && parent != null) {
			return parent.getAttribute(name);
		}
		return value;
	}

	public void setAttribute(String name, Object value) {
		attributes.put(name, value);
	}

	/**
	 * The format of that id, here or in a parent.
	 */
	public FormatElement getFormat(String name) throws EMPFormatException {
		FormatElement format = (FormatElement) formats.get(name);
		if (format == null && parent != null) {
			return parent.getFormat(name);
		}
		if (format == null) {
			throw new EMPFormatException("Format [" + name + "] not defined in Context [" + getName() + "]!");
		}
		return format;
	}

	public void addFormat(String name, FormatElement format) {
		formats.put(name, format);
	}

	/**
	 * This context's own data root.
	 */
	public DataElement getDataElement() {
		return dataElement;
	}

	public void setDataElement(KeyedCollection dataElement) {
		this.dataElement = dataElement;
	}

	/**
	 * The element of that name or dotted path, here or in a parent.
	 */
	public DataElement getDataElement(String name) throws ObjectNotFoundException {
		if (dataElement != null) {
			try {
				return dataElement.getDataElement(name);
			} catch (ObjectNotFoundException e) {
				if (parent == null) {
					throw e;
				}
			}
		} else if (parent == null) {
			throw new ObjectNotFoundException("DataElement [" + name + "] not found in Context [" + getName() + "]!");
		}
		return parent.getDataElement(name);
	}

	public DataElement getDataElement(String name, Class type) throws ObjectNotFoundException {
		DataElement element = getDataElement(name);
		if (!type.isInstance(element)) {
			throw new ObjectNotFoundException("DataElement [" + name + "] in Context [" + getName() + "] is not a " + type.getName() + "!");
		}
		return element;
	}

	public boolean containsKey(String name) {
		try {
			getDataElement(name);
			return true;
		} catch (ObjectNotFoundException e) {
			return false;
		}
	}

	/**
	 * The value of the DataField of that name or dotted path, here or in a parent; a collection is
	 * returned itself.
	 */
	public Object getDataValue(String name) throws ObjectNotFoundException {
		DataElement element = getDataElement(name);
		if (element instanceof DataField) {
			return ((DataField) element).getValue();
		}
		return element;
	}

	/**
	 * Sets the value of an existing DataField, here or in a parent; a missing one is not created.
	 */
	public void setDataValue(String name, Object value) throws ObjectNotFoundException {
		((DataField) getDataElement(name, DataField.class)).setValue(value);
	}

	/**
	 * Adds a new DataField to this context's own data.
	 */
	public void addDataField(String name, Object value) throws EMPException {
		getOwnData().addDataField(name, value);
	}

	public void addDataElement(DataElement element) throws EMPException {
		getOwnData().addDataElement(element);
	}

	/**
	 * Removes the element from this context's own data; nothing happens when it is not there.
	 */
	public void removeDataElement(String name) throws EMPException {
		if (dataElement != null) {
			dataElement.remove(name);
		}
	}

	private KeyedCollection getOwnData() {
		if (dataElement == null) {
			dataElement = new KeyedCollection(name);
		}
		return dataElement;
	}
}
