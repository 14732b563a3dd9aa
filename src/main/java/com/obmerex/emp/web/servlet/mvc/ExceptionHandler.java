package com.obmerex.emp.web.servlet.mvc;

import com.obmerex.emp.web.servlet.view.ExceptionView;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the view for an exception of a request: the first configured ExceptionView whose
 * exception class is the class or a superclass of the exception, or else of its causes in turn.
 */
public class ExceptionHandler {

	private List exceptionViews = new ArrayList();

	public void addExceptionView(ExceptionView view) {
		exceptionViews.add(view);
	}

	/**
	 * null when no view is configured for the exception.
	 */
	public ExceptionView getExceptionView(Exception e) {
		for (Throwable t = e; t != null; t = t.getCause()) {
			for (int i = 0; i < exceptionViews.size(); i++) {
				ExceptionView view = (ExceptionView) exceptionViews.get(i);
				for (Class aClass = t.getClass(); aClass != null; aClass = aClass.getSuperclass()) {
					if (aClass.getName().equals(view.getException())) {
						return view;
					}
				}
			}
		}
		return null;
	}
}
