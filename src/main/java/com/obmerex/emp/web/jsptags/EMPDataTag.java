/*
 * Copies data from the data context into a request attribute so the JSP body can read it as plain
 * maps, lists and values. doStartTag picks its source in the order icollName, kcollName, then
 * dataName; with an indexed collection, line selects one row and dataName narrows that row to one
 * field. getKCollContent recursively turns keyed collections into HashMaps and indexed collections
 * into Lists of such maps. The attribute is named after the tag's name attribute when set,
 * otherwise after the collection or field.
 */
package com.obmerex.emp.web.jsptags;

import com.obmerex.emp.data.DataElement;
import com.obmerex.emp.data.DataField;
import com.obmerex.emp.data.IndexedCollection;
import com.obmerex.emp.data.InvalidArgumentException;
import com.obmerex.emp.data.KeyedCollection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;

public class EMPDataTag extends EMPTagSupport {
	private String icollName;
	
	private String line;
	
	private String dataName;
	
	private String kcollName;

	public int doStartTag() throws JspException {
		try {
			HttpServletRequest request = (HttpServletRequest) this.pageContext.getRequest();
			if (icollName != null) {
				String attrName = icollName;
				if (this.name != null)
					attrName = this.name;
				// The lookup always uses icollName; name affects only the attribute name.
				IndexedCollection icoll = (IndexedCollection) this.getDataElement(icollName);
				List icollData = new ArrayList();
				if (line != null && dataName == null) {
					// 当用户指定line时，只返回指定行
					int lineValue = Integer.parseInt(line);
					KeyedCollection kcoll = (KeyedCollection) icoll.getElementAt(lineValue);
					Map kcollData = this.getKCollContent(kcoll);
					if (this.name == null) {
						// Without name, the attribute takes the row's own collection name, not
						// icollName.
						attrName = kcoll.getName();
					}
					request.setAttribute(attrName, kcollData);
				} else if (line != null && dataName != null) {
					// 当用户指定line、dataName时，只取一个DataElement
					int lineValue = Integer.parseInt(line);
					KeyedCollection kcoll = (KeyedCollection) icoll.getElementAt(lineValue);
					Iterator keyIterator = kcoll.keySet().iterator();
					String aKey = null;
					String dataNameValue;
					// Scans the row's keys for dataName; if none matches, no attribute is set, and
					// a value that is not a String fails the cast and is logged.
					for (int i = 0; i < kcoll.size(); i++) {
						aKey = (String) keyIterator.next();
						if (dataName.equals(aKey)) {
							dataNameValue = (String) kcoll.getDataValue(aKey);
							if (this.name == null) {
								attrName = aKey;
							}
							request.setAttribute(attrName, dataNameValue);
							return EVAL_BODY_INCLUDE;
						}

					}

				} else {
					// 当用户未指定line时，全部行转换成list返回
					for (int i = 0; i < icoll.size(); i++) {
						KeyedCollection kcoll = (KeyedCollection) icoll.getElementAt(i);
						Map kcollData = this.getKCollContent(kcoll);
						icollData.add(kcollData);
					}
					if (this.name == null) {
						// The default name comes from the collection itself, which may differ from
						// the icollName string used for the lookup.
						attrName = icoll.getName();
					}
					request.setAttribute(attrName, icollData);
				}
			} else if (kcollName != null) {
				String attrName = kcollName;
				if (this.name != null) {
					attrName = this.name;
				}
				KeyedCollection kcoll = (KeyedCollection) this.getDataElement(kcollName);
				Map kcollData = this.getKCollContent(kcoll);
				request.setAttribute(attrName, kcollData);
			} else {
				String attrName = dataName;
				if (this.name != null) {
					attrName = this.name;
				}
				// Reached only when neither collection name is given; the element must be a
				// DataField.
				DataField field = (DataField) this.getDataElement(dataName);
				Object value = field.getValue();
				request.setAttribute(attrName, value);
			}
		} catch (Exception e) {
			this.pageContext.getServletContext().log("EMPDataTag: could not copy data into request attribute", e);
		}
		// Every exception above is logged and not rethrown, so the body is always evaluated even
		// when no attribute was set.
		return EVAL_BODY_INCLUDE;
	}

	/**
	 * Recurses once per nesting level. Plain fields are keyed by their key, but nested collections
	 * are keyed by their own getName(), so a child named "rows" stored under key "r" appears as
	 * "rows".
	 */
	private Map getKCollContent(KeyedCollection kcoll) throws InvalidArgumentException {
		Map kcollData = new HashMap();
		Iterator keyIterator = kcoll.keySet().iterator();
		String aKey = null;
		for (int i = 0; i < kcoll.size(); i++) {
			aKey = (String) keyIterator.next();
			DataElement obj = kcoll.getDataElement(aKey);
			if (obj instanceof IndexedCollection) {
				IndexedCollection icoll = (IndexedCollection) obj;
				List icollData = new ArrayList();
				for (int j = 0; j < icoll.size(); j++) {
					// Every element of a nested indexed collection must be a KeyedCollection, or
					// the cast fails and the whole tag logs instead of setting the attribute.
					KeyedCollection subKcoll = (KeyedCollection) icoll.get(j);
					Map subKcollData = getKCollContent(subKcoll);
					icollData.add(subKcollData);
				}
				kcollData.put(icoll.getName(), icollData);
			} else if (obj instanceof KeyedCollection) {
				KeyedCollection subKcoll = (KeyedCollection) obj;
				Map subKcollData = getKCollContent(subKcoll);
				kcollData.put(subKcoll.getName(), subKcollData);
			} else {
				DataField dataField = (DataField) obj;
				Object value = dataField.getValue();
				kcollData.put(aKey, value);
			}
		}
		return kcollData;
	}

	public void setIcollName(String name) {
		this.icollName = name;
	}

	public void setLine(String line) {
		this.line = line;
	}

	public void setDataName(String name) {
		this.dataName = name;
	}

	public void setKcollName(String name) {
		this.kcollName = name;
	}
}
