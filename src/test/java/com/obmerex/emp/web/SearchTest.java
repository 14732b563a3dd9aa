package com.obmerex.emp.web;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The search index of the web app's pages and flow files (Lucene 2.4), built and searched over HTTP.
 */
public class SearchTest {

	private final WebApp app = new WebApp();

	public SearchTest() throws Exception {
	}

	@Test
	public void indexesPagesAndFlowsThenFindsThem() throws Exception {
		String done = app.post("searchIndex.do", "srcPath", "/").body();
		assertTrue(done, done.contains("The index is built."));
		String page = app.post("search.do", "query", "order").body();
		assertTrue(page, page.contains("<p>html: Place an order (/jsp/orderForm.jsp)</p>"));
		page = app.post("search.do", "query", "webOrderFlow").body();
		assertTrue(page, page.matches("(?s).*<p>trx: webOrderFlow \\(\\S*/WEB-INF/emp/operations/webOrderFlow.xml\\)</p>.*"));
	}
}
