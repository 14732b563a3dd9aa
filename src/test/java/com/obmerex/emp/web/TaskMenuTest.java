/*
 * Checks the task menus and task tree of the example web app over HTTP, asserting on fragments of
 * each page. Each test reads one or more menu requests through the shared WebApp browser. The
 * expected task ids, labels and links must match the task definitions the app is deployed with.
 */
package com.obmerex.emp.web;

import static com.obmerex.emp.web.WebApp.assertHas;

import org.junit.Test;

/**
 * The task menus of WEB-INF/emp/taskInfo.xml over HTTP: one layer a request, related tasks and
 * help items (HTML), the tree page, all layers at once, WML, and the tree as XML.
 */
public class TaskMenuTest {

	private final WebApp app = new WebApp();

	public TaskMenuTest() throws Exception {
	}

	@Test
	public void menuLayersRelatedTasksAndHelp() throws Exception {
		// The top layer, asked for with divId=menu: each group link loads its sub-layer into the
		// subMenu div and its default task into the content div.
		assertHas(app.get("taskMenu.do?cmd=task&divId=menu").body(),
				"updateDivContent('/emp/taskMenu.do?cmd=task&pNodeID=orders&divId=subMenu', 'subMenu', 'text' , '/emp/placeOrder.do', 'content'",
				">Orders</a>", ">Help</a>");
		assertHas(app.get("taskMenu.do?cmd=task&divId=subMenu&pNodeID=orders").body(), "updateDivContent('/emp/upload.do', 'content'",
				"'/emp/taskMenu.do?cmd=relativeTask&taskInfoId=upload', 'related'", ">Upload a file</a>");
		// Related tasks of placeOrder link back into the orders sub-layer with activeId set to the
		// related task.
		assertHas(app.get("taskMenu.do?cmd=relativeTask&taskInfoId=placeOrder").body(),
				"'/emp/taskMenu.do?cmd=task&pNodeID=orders&divId=subMenu&activeId=upload', 'subMenu'", ">Upload a file</a>");
		assertHas(app.get("taskMenu.do?cmd=helpItem&taskInfoId=placeOrder").body(), "Help Item1 for placeOrder");
	}

	@Test
	public void taskTreePage() throws Exception {
		assertHas(app.get("taskTree.do").body(), "<li><a href=\"/emp/taskTree.do?cmd=task&pNodeID=orders\">Orders</a></li>");
		assertHas(app.get("taskTree.do?pNodeID=orders").body(), "<li><a href=\"/emp/upload.do?_TSKID=upload\">Upload a file</a></li>");
	}

	@Test
	public void staticMenuHasEveryLayer() throws Exception {
		// All layers come in one page: the hidden help div holds the second layer alongside the
		// visible top menu.
		assertHas(app.get("staticMenu.do").body(), "<DIV id=\"menu\">", "showSubMenu('orders');", "<DIV id=\"help\" style=\"display:none\">",
				"id=\"m_search\"", ">Search the pages</a>");
	}

	@Test
	public void wmlMenu() throws Exception {
		// The ampersand in a WML link is written as &amp; because WML is XML.
		assertHas(app.get("wmlMenu.do").body(), "<wml>", "<a href=\"/emp/wmlMenu.do?cmd=task&amp;pNodeID=help\">Help</a>");
		assertHas(app.get("wmlMenu.do?cmd=task&pNodeID=help").body(), "<a href=\"/emp/search.do?_TSKID=search\">Search the pages</a>");
	}

	@Test
	public void taskTreeAsXml() throws Exception {
		// The expected fragments keep the two spaces between attributes, because contains()
		// compares the page text exactly.
		assertHas(app.get("taskXml.do").body(), "<TaskGroup id=\"orders\"  dftTaskId=\"placeOrder\"  label=\"Orders\" >",
				"<TaskInfo id=\"placeOrder\"  action=\"/emp/placeOrder.do\"  label=\"Place an order\" >", "<relatedTask taskId=\"upload\"/>",
				"<helpItem label=\"How to order\" href=\"/emp/index.html\"/>", "</TaskGroup></TaskModel>");
	}
}
