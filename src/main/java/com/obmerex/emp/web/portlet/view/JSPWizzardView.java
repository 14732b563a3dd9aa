package com.obmerex.emp.web.portlet.view;

/**
 * A page of a wizard (EMPWizzardRequestController), shown in the slot pageIndex.
 */
public class JSPWizzardView extends JSPView {

	private int pageIndex;

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}
}
