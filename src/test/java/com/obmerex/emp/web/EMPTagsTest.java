package com.obmerex.emp.web;

import static com.obmerex.emp.web.WebApp.assertHas;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The EMP tags as the example web app's JSPs render them from the context.
 */
public class EMPTagsTest {

	private final WebApp app = new WebApp();

	public EMPTagsTest() throws Exception {
	}

	@Test
	public void formTagsWriteTheFormItsFieldsAndScripts() throws Exception {
		String page = app.get("placeOrder.do").body();
		assertHas(page, "<h1>Place an order for Li Lei</h1>",
				"<form name=\"order\" method=\"POST\"  onsubmit=\"return submitFormorder(this);\"  action=\"/emp/placeOrder.do",
				"<input name=\"memberId\" id=\"memberId\" size =\"10\" TYPE=\"text\" />",
				"<option value=\"gold\" >Gold</option><option value=\"silver\" >Silver</option></select>",
				"<textarea name=\"remark\" id=\"remark\" cols =\"40\"  rows =\"3\" ></textarea>",
				"<input type=\"hidden\" name=\"EMP_DPID\" value=\"",
				"alert('Field memberId are required!');", "msg=checkCurrency(curField.value, '0', '1000000', formatErrorMsg, rangeErrorMsg);");
	}

	@Test
	public void tableAndPagingTagsShowThePostedRows() throws Exception {
		String page = app.get("orderList.do?memberId=m3&amount=42&orders[0].shop=North&orders[0].note=first&orders[1].shop=South&orders[1].note=second").body();
		// the rows ADModelUpdater read, with the notes the flow zipped, under the resources' titles; page 1 of one row a page
		assertHas(page, "<p>Orders of m3: amount 42</p>", "<td width=\"100\">Shop</td>", "<td width=\"100\" >North</td>", "<td width=\"200\" >eJxLyywqLgEABlcCKQ==</td>",
				"<p>Rows 0 to 0: North</p>", "?recordSize=2&maxLine=1&targetPage=2\" onClick=\"return clickHref(this);\" >>></a>",
				"<input name=\"orders[2].shop\"", "<input name=\"amount\" id=\"amount\" size =\"10\" TYPE=\"text\"  value=\"42\" />");
		assertTrue(page, page.matches("(?s).*<form name=\"more\\d+\" method=\"POST\".*"));
		// the session keeps the rows: its page link shows page 2, the second row, and links page 1
		page = app.get("orderList.do?recordSize=2&maxLine=1&targetPage=2").body();
		assertHas(page, "<p>Rows 1 to 1: South</p>", "targetPage=1\" onClick=\"return clickHref(this);\" >1</a>", "&nbsp;2&nbsp;");
	}

	@Test
	public void wmlTaskLinksLeadToRelatedTasksAndBack() throws Exception {
		app.get("wmlMenu.do");
		String page = app.get("wmlTask.do?_TSKID=placeOrder").body();
		assertHas(page, "<a href=\"/emp/upload.do?_TSKID=upload\">Upload a file</a>",
				"<a href=\"/emp/wmlMenu.do?cmd=task&amp;pNodeID=orders\">Back</a>");
	}
}
