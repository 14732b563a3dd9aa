package com.obmerex.emp.web.servlet.mvc;

import com.obmerex.emp.data.DataField;

/**
 * A field of a model updater's view: the request parameter of its name goes into the context
 * field dstDataName.
 */
public class ViewField extends DataField {

	private String dstDataName;

	public String getDstDataName() {
		return dstDataName;
	}

	public void setDstDataName(String dstDataName) {
		this.dstDataName = dstDataName;
	}
}
