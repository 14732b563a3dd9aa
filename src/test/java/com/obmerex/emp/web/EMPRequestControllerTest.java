package com.obmerex.emp.web;

import static com.obmerex.emp.web.WebApp.assertHas;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.http.HttpResponse;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The servlet controller through the front servlet over HTTP: the order form and the flow it
 * runs, its checks (invalid input, a duplicate submit), and an upload.
 */
public class EMPRequestControllerTest {

	private final WebApp app = new WebApp();

	public EMPRequestControllerTest() throws Exception {
	}

	static String dpId(String page) {
		Matcher m = Pattern.compile("name=\"EMP_DPID\" value=\"(\\d+)\"").matcher(page);
		assertTrue(page, m.find());
		return m.group(1);
	}

	@Test
	public void placesAnOrderFromItsFormOnlyOnce() throws Exception {
		String dpId = dpId(app.get("placeOrder.do").body());
		String done = app.post("placeOrder.do", "EMP_DPID", dpId, "memberId", "m1", "amount", "12.50", "level", "gold", "remark", "hello")
				.body();
		// the session's context (memberName) is seen beside the flow's data, and the flow zipped the remark
		assertTrue(done, done.contains("Order of m1 (Li Lei): amount 12.50, level gold"));
		assertTrue(done, done.contains("Zipped remark: eJzLSM3JyQcABiwCFQ=="));
		String again = app.post("placeOrder.do", "EMP_DPID", dpId, "memberId", "m1", "amount", "12.50").body();
		assertTrue(again, again.contains("The request failed: Duplicate submit for action placeOrder"));
	}

	@Test
	public void showsTheFormAgainWithTheFieldErrors() throws Exception {
		String dpId = dpId(app.get("placeOrder.do").body());
		HttpResponse<String> page = app.post("placeOrder.do", "EMP_DPID", dpId, "memberId", "", "amount", "abc");
		assertEquals(200, page.statusCode());
		assertTrue(page.body(), page.body().contains("<span class=\"error\">Required field</span>"));
		assertTrue(page.body(), page.body().contains("<span class=\"error\">[abc] is not a number of format [#,##0.00]!</span>"));
		assertFalse(page.body(), page.body().contains("Order of"));
		// the form shown again carries a fresh duplicate id: the corrected form runs the flow
		String done = app.post("placeOrder.do", "EMP_DPID", dpId(page.body()), "memberId", "m2", "amount", "3").body();
		assertTrue(done, done.contains("Order of m2 (Li Lei): amount 3"));
	}

	@Test
	public void readsTheFieldsAndRowsOfItsViewModel() throws Exception {
		String page = app.post("memberOrders.do", "memberId", "m1", "amount", "12.50", "orders[0].shop", "North", "orders[0].note", "first",
				"orders[1].shop", "South").body();
		// ADModelUpdater copies the fields and rows of the controller's view; the flow zipped the note of each row
		assertHas(page, "Orders of m1: amount 12.50", "<td width=\"100\" >North</td>", "<td width=\"200\" >eJxLyywqLgEABlcCKQ==</td>",
				"<td width=\"100\" >South</td>");
		// an empty required field (beside an absent typed one) shows the form again with its error
		String refused = app.post("memberOrders.do", "memberId", "").body();
		assertHas(refused, "<span class=\"error\">Required field </span>");
		assertFalse(refused, refused.contains("Orders of"));
	}

	@Test
	public void zipsAnUploadedFile() throws Exception {
		String page = app.upload("upload.do", "uploadFile", "note.txt", "hello file").body();
		Matcher m = Pattern.compile("Zipped to (\\S+-note\\.txt\\.zip)").matcher(page);
		assertTrue(page, m.find());
		File zip = new File(m.group(1));
		assertTrue(zip.length() > 0);
		zip.delete();
		new File(m.group(1).replaceAll("\\.zip$", "")).delete();
	}
}
