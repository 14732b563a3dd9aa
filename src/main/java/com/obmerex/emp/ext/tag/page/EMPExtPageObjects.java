package com.obmerex.emp.ext.tag.page;

import com.obmerex.emp.data.IndexedCollection;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The objects of one page, kept as the request attribute "EMP_PAGE_OBJECTS": the ids of its
 * fields, the collections of its tables, its tabs ("groupId.tabId") and the dictionaries its
 * fields use, each dictionary once.
 */
public class EMPExtPageObjects {

	private List dataFields = new ArrayList();

	private List dataTables = new ArrayList();

	private List relatedTabs = new ArrayList();

	private Map dataDics = new LinkedHashMap();

	public void addDataField(String id) {
		dataFields.add(id);
	}

	public void addDataTable(String icollName) {
		dataTables.add(icollName);
	}

	public void addRelatedTabs(String tabId) {
		relatedTabs.add(tabId);
	}

	public boolean hasDataDic(String dictName) {
		return dataDics.containsKey(dictName);
	}

	public void addDataDic(String dictName, IndexedCollection dic) {
		dataDics.put(dictName, dic);
	}

	public List getDataFields() {
		return dataFields;
	}

	public List getDataTables() {
		return dataTables;
	}

	public List getRelatedTabs() {
		return relatedTabs;
	}

	public Map getDataDics() {
		return dataDics;
	}
}
