package com.obmerex.emp.web.jsptags;

import java.util.HashMap;
import java.util.Map;

/**
 * 资源定义: the texts of one resource id, by language (Locale.toString(), such as "zh_CN").
 */
public class ResourceDefine {

	private String id;

	private Map resources = new HashMap();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Each attribute other than id is the text of the language it names.
	 */
	public void setAttributes(Map attributes) {
		resources.putAll(attributes);
		resources.remove("id");
	}

	/**
	 * null when there is no text for the language.
	 */
	public String getResource(String language) {
		return (String) resources.get(language);
	}
}
