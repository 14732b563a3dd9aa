package com.obmerex.emp.web.servlet;

import com.obmerex.emp.web.servlet.view.View;

import java.util.Map;

/**
 * 模型与视图: what a controller hands back, the model (which may be null) and the view that shows it.
 */
public class ModelAndView {

	private Map model;

	private View view;

	public ModelAndView(Map model, View view) {
		this.model = model;
		this.view = view;
	}

	public Map getModel() {
		return model;
	}

	public View getView() {
		return view;
	}
}
