package com.obmerex.emp.web.portlet;

import java.util.Map;

/**
 * What a portlet controller's render phase hands to the dispatcher: the model, copied into the
 * request attributes, and the view that shows it (a com.obmerex.emp.web.portlet.view.View).
 */
public class ModelAndView {

	private Map model;

	private Object view;

	public ModelAndView(Map model, Object view) {
		this.model = model;
		this.view = view;
	}

	public Map getModel() {
		return model;
	}

	public Object getView() {
		return view;
	}
}
