/*
 * Renders the example web app's widget pages and the sign-in form, then asserts on the exact
 * script and markup fragments they contain. The sign-in tests also reach into the app's
 * server-side sessions through its component factory. The Sessions helper takes a snapshot of each
 * session's keyboard order before a page request, then finds the one session whose order changed.
 * That lets the test read the shuffled key order, set the verify pin directly, and post the
 * password as the shuffled keyboard would type it.
 */
package com.obmerex.emp.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.obmerex.emp.component.factory.ComponentFactory;
import com.obmerex.emp.component.factory.EMPFlowComponentFactory;
import com.obmerex.emp.core.EMPConstance;
import com.obmerex.emp.session.Session;
import com.obmerex.emp.session.SessionManager;

/**
 * The YUI and Ext tags, and the password field with the servlet controller's verify pin and soft
 * keyboard, rendered by the example web app (WEB-INF/emp/mvc.xml: yui, ext, signIn).
 */
public class WidgetTagsTest {

	private final WebApp app = new WebApp();

	public WidgetTagsTest() throws Exception {
	}

	/**
	 * Puts a line break before the page in the failure message, unlike WebApp.assertHas.
	 */
	private static void assertHas(String page, String... parts) {
		for (String part : parts) {
			assertTrue(part + " in\n" + page, page.contains(part));
		}
	}

	@Test
	public void yuiWidgets() throws Exception {
		String page = app.get("yui.do").body();
		assertHas(page, "src=\"/emp/scripts/yui/yahoo/yahoo-min.js\"", "src=\"/emp/scripts/yui/calendar/calendar.js\"", "src=\"/emp/scripts/yui/combobox.js\"",
				"mainMenu = new EMP.widget.EMPMenu('mainMenu');\nvar bar = new EMP.widget.MenuBar({id:\"menuBar\",style:\"menuBar\"});mainMenu.registMenuBar(bar);",
				"mainMenu.registContentDiv('content');\nmainMenu.loadMenuData('/emp/taskMenu.do",
				"new EMP.widget.EMPCalendar(\"birth\",\"threeInput\",{year:\"year\",month:\"month\",day:\"day\"});",
				"var dataSrc = '/emp/taskXml.do", "comboxGrp.registCombobox(document.getElementById('task'));\n"
						+ "comboxGrp.doInitComboboxContent(null, document.getElementById('group'));\n}",
				"<div id=\"orderPanel\" class=\"empPanel\"><div id=\"orderPanel_hd\" class=\"empPanel_hd\"><div id=\"orderPanel_title\" class=\"float_left\">Orders</div>",
				"updateDivContent('/emp/orderList.do", "var tabs0 = new YAHOO.widget.TabView({id:'tabs'});",
				"<div id=\"helpTab\">", "Welcome, Li Lei", "dataSrc:'/emp/orderList.do");
	}

	@Test
	public void extWidgets() throws Exception {
		// Indexed parameter names fill the order list and the levels dictionary, and the pageInfo
		// values fill the paging fields. The last expected fragment is the page's own listing of
		// the objects it received.
		String page = app.get("ext.do?memberId=m1&level=gold&placed=2026-12-17&memberOrders[0].shop=North&memberOrders[0].note=first"
				+ "&dictColl.levels[0].enname=gold&dictColl.levels[0].cnname=Gold&dictColl.levels[1].enname=silver&dictColl.levels[1].cnname=Silver"
				+ "&pageInfo.maxLine=10&pageInfo.currentPage=1&pageInfo.recordSize=1&popReturnMethod=setShop").body();
		// The level field gets its radio choices from the levels passed in, and only the value
		// equal to level (gold) is checked.
		assertHas(page, "<div id='relatedtabs_memberTabs_tabs' mainTab='member'></div>", "<div id=\"member_div\"  label='Orders' initial='false' url='/emp/ext.do?memberId=m1'>",
				"<div empClass='EMP.widget.GridLayout' maxColumn='2'>\n<span  id='emp_field_level' title='level' type='CheckBox'",
				"<input name='level' type='radio' class='emp_field_checkbox_checkbox' value='gold' checked='true'/>Gold",
				"value='silver'/>Silver", "type='Date' class='emp_field' required='true'", "value='2026-12-17'",
				"<input name='period_begin' class='emp_field_text_input'/>", "type='Pop'", "url='/emp/orderList.do' returnMethod='setShop'",
				"<table id='emp_table_memberOrders_table' dataName='memberOrders'",
				"<a class='emp_field_link_a' href='/emp/orderList.do?shop=North'>North</a>",
				"type='MultiLink'", "rendered='false'><a class='emp_field_link_a' href='#edit'>Edit</a><a class='emp_field_link_a' href='#drop'>Drop</a></span>",
				"<span id='emp_pq_recordSize' style='display:none'>1</span>", "<input id='emp_pq_maxLine' value='10'/>",
				"<a href=\"/emp/orderList.do?memberId=m1\">", "<button type='button' class='emp_button' id='back' onclick='doReturnMethod(&#39;setShop&#39;,this)'>back</button>",
				"Page objects: [level, placed, period, shop] [memberOrders] [memberTabs.member] [levels]");
		// the multi-link's links are written only inside it: in the template row and the data row
		assertEquals(2, page.split("href='#edit'", -1).length - 1);
	}

	/** The sessions of the web app whose soft keyboard order the last page changed. */
	private static class Sessions {
		/**
		 * Keyed by identity, so a session's order counts as changed when a new array object is
		 * stored, even with the same digits.
		 */
		private final Map<Object, Object> orders = new IdentityHashMap<Object, Object>();

		private final SessionManager manager;

		Sessions() throws Exception {
			// The factory and session manager are the web app's own instances, reachable because
			// the app shares the test's class loader.
			EMPFlowComponentFactory factory = (EMPFlowComponentFactory) ComponentFactory.getComponentFactory("EMPFlow");
			manager = (SessionManager) factory.getContextNamed("rootCtx").getService("EMPSessionManager");
			// The snapshot must be taken before the page request whose new order changed() is
			// meant to find.
			for (Object session : manager.getSessions().values()) {
				orders.put(session, ((Session) session).getAttribute(EMPConstance.ATTR_DYN_PASS_ORDER));
			}
		}

		Session changed() {
			List<Session> changed = new ArrayList<Session>();
			for (Object session : manager.getSessions().values()) {
				Object order = ((Session) session).getAttribute(EMPConstance.ATTR_DYN_PASS_ORDER);
				// A session created after the snapshot is absent from the map, so get returns null
				// and any non-null order counts as changed.
				if (order != null && order != orders.get(session)) {
					changed.add((Session) session);
				}
			}
			// Exactly one session may have changed; a second browser running at the same time
			// would make this fail.
			assertEquals(1, changed.size());
			return changed.get(0);
		}
	}

	/** What the page's soft keyboard puts in the field when these keys are clicked where the shuffled image shows them. */
	private static String typed(int[] order, String password) {
		// order[p] is the digit index shown at key position p. For each password digit, this finds
		// the position showing it and appends the digit normally at that position. With order
		// {9,8,...,0}, '2' has index 1, order[8] is 1, so '9' is appended.
		StringBuilder typed = new StringBuilder();
		for (char c : password.toCharArray()) {
			int shown = "1234567890".indexOf(c);
			for (int p = 0; p < order.length; p++) {
				if (order[p] == shown) {
					typed.append("1234567890".charAt(p));
				}
			}
		}
		return typed.toString();
	}

	@Test
	public void signsInWithTheVerifyPinAndTheSoftKeyboard() throws Exception {
		// Sessions must be snapshotted before signIn.do creates the new order.
		Sessions sessions = new Sessions();
		String form = app.get("signIn.do").body();
		// The form links the keyboard image and its click map, with one click handler per key
		// position.
		assertHas(form, "<img src=\"/emp/dynPassword.do?width=400&height=120&sn=", "usemap=\"#EMPMap\"",
				"onClick=\"return passwordKeyBoard.setNumKeyValue(9);\"");
		Session session = sessions.changed();
		// The same int[] the page was drawn with, read back to know where each digit appears.
		int[] order = (int[]) session.getAttribute(EMPConstance.ATTR_DYN_PASS_ORDER);
		// the captcha image, which the portlet's dynPassword draws, keeps its pin in the session
		session.setAttribute(EMPConstance.ATTR_VERIFY_PIN, "ab12");
		String typed = typed(order, "2468");
		String done = app.post("signIn.do", "verifyPin", "ab12", "password", typed).body();
		assertHas(done, "Signed in, key eJwzMjGzAAACDADV");
	}

	@Test
	public void aWrongVerifyPinShowsTheFormAgain() throws Exception {
		Sessions sessions = new Sessions();
		app.get("signIn.do");
		Session session = sessions.changed();
		session.setAttribute(EMPConstance.ATTR_VERIFY_PIN, "ab12");
		// Only the pin differs from the stored one; the password is never checked because the form
		// comes back.
		String page = app.post("signIn.do", "verifyPin", "ab13", "password", "1").body();
		assertHas(page, "<form name=\"signIn\"", "Please input verify pin");
		assertFalse(page, page.contains("Signed in"));
	}
}
