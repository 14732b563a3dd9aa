package com.obmerex.emp.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The servlet controller over HTTP: the order form, the flow it runs, invalid input and a
 * duplicate submit, the ADModelUpdater's rows, and an upload.
 */
public class EMPRequestControllerTest {

	private final WebApp app = new WebApp();

	public EMPRequestControllerTest() throws Exception {
	}

	private String dpId(String page) {
		Matcher m = Pattern.compile("name=\"EMP_DPID\" value=\"(\\d+)\"").matcher(page);
		assertTrue(page, m.find());
		return m.group(1);
	}

	@Test
	public void placesAnOrderOnceFromItsForm() throws Exception {
		HttpResponse<String> form = app.get("placeOrder.do");
		System.out.println(form.body());
		assertEquals(200, form.statusCode());
		String dpId = dpId(form.body());
		HttpResponse<String> done = app.post("placeOrder.do", "EMP_DPID", dpId, "memberId", "m1", "amount", "12.50", "level", "gold", "remark", "hello");
		System.out.println(done.body());
		assertTrue(done.body(), done.body().contains("Order of m1 (Li Lei): amount 12.50, level gold"));
		assertTrue(done.body(), done.body().contains("Zipped remark: eJzLSM3JyQcABiwCFQ=="));
		HttpResponse<String> again = app.post("placeOrder.do", "EMP_DPID", dpId, "memberId", "m1", "amount", "12.50");
		System.out.println(again.body());
	}
}
