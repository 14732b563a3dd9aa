package com.obmerex.emp.web;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The task menus of WEB-INF/emp/taskInfo.xml over HTTP: one layer a request, related tasks and
 * help items (HTML), all layers at once, WML, and the tree as XML.
 */
public class TaskMenuTest {

	private final WebApp app = new WebApp();

	public TaskMenuTest() throws Exception {
	}

	private static void assertHas(String page, String... parts) {
		for (String part : parts) {
			assertTrue(part + " in " + page, page.contains(part));
		}
	}

	@Test
	public void menuLayersRelatedTasksAndHelp() throws Exception {
		assertHas(app.get("taskMenu.do?cmd=task&divId=menu").body(),
				"updateDivContent('/emp/taskMenu.do?cmd=task&pNodeID=orders&divId=subMenu', 'subMenu', 'text' , '/emp/placeOrder.do', 'content'",
				">Orders</a>", ">Help</a>");
		assertHas(app.get("taskMenu.do?cmd=task&divId=subMenu&pNodeID=orders").body(), "updateDivContent('/emp/upload.do', 'content'",
				"'/emp/taskMenu.do?cmd=relativeTask&taskInfoId=upload', 'related'", ">Upload a file</a>");
		assertHas(app.get("taskMenu.do?cmd=relativeTask&taskInfoId=placeOrder").body(),
				"'/emp/taskMenu.do?cmd=task&pNodeID=orders&divId=subMenu&activeId=upload', 'subMenu'", ">Upload a file</a>");
		assertHas(app.get("taskMenu.do?cmd=helpItem&taskInfoId=placeOrder").body(), "Help Item1 for placeOrder");
	}

	@Test
	public void staticMenuHasEveryLayer() throws Exception {
		assertHas(app.get("staticMenu.do").body(), "<DIV id=\"menu\">", "showSubMenu('orders');", "<DIV id=\"help\" style=\"display:none\">",
				"id=\"m_search\"", ">Search the pages</a>");
	}

	@Test
	public void wmlMenu() throws Exception {
		assertHas(app.get("wmlMenu.do").body(), "<wml>", "<a href=\"/emp/wmlMenu.do?cmd=task&amp;pNodeID=help\">Help</a>");
		assertHas(app.get("wmlMenu.do?cmd=task&pNodeID=help").body(), "<a href=\"/emp/search.do?_TSKID=search\">Search the pages</a>");
	}

	@Test
	public void taskTreeAsXml() throws Exception {
		assertHas(app.get("taskXml.do").body(), "<TaskGroup id=\"orders\"  dftTaskId=\"placeOrder\"  label=\"Orders\" >",
				"<TaskInfo id=\"placeOrder\"  action=\"/emp/placeOrder.do\"  label=\"Place an order\" >", "<relatedTask taskId=\"upload\"/>",
				"<helpItem label=\"How to order\" href=\"/emp/index.html\"/>", "</TaskGroup></TaskModel>");
	}
}
