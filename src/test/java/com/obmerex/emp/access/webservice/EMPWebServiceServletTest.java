/*
 * Starts the example web app once for the class, then drives its web-service servlet over plain
 * HTTP. SOAP POSTs cover a successful call and a fault, and GETs cover the WSDL and the service
 * list. Every request goes through call(), which sends a body only when one is given, asserts the
 * expected status, and reads the reply as UTF-8. Every test builds its URLs from the shared base.
 */
package com.obmerex.emp.access.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.BeforeClass;
import org.junit.Test;

import com.obmerex.emp.web.WebApp;

/**
 * EMPWebServiceServlet as the example web app (WEB-INF/web.xml) maps it at /emp/services, serving
 * the business logic "orderService" (servlet context webServiceContext.xml) at /emp/services/orderService.
 */
public class EMPWebServiceServletTest
{
	/**
	 * Base URL of the servlet path, ending in a slash, set by startWebApp before any test runs.
	 * Tests append a service name to it, or cut the slash off to reach the list without it.
	 */
	private static String base;

	@BeforeClass
	public static void startWebApp() throws Exception
	{
		base = new WebApp().get("services/").uri().toString();
	}

	private static String call(String url, String soap, int status) throws Exception
	{
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// A null soap sends nothing, so the connection stays a plain GET, which the WSDL and list
		// requests use.
		if (soap != null)
		{
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			// SOAP 1.1 calls carry a SOAPAction header; an empty quoted string is sent here.
			conn.setRequestProperty("SOAPAction", "\"\"");
			try (OutputStream out = conn.getOutputStream())
			{
				out.write(soap.getBytes(StandardCharsets.UTF_8));
			}
		}
		// Reading the response code sends the request, so the body above must already be written
		// and its stream closed.
		assertEquals(status, conn.getResponseCode());
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// HttpURLConnection throws from getInputStream on an error status, so the 500 fault body
		// must come from getErrorStream. The choice follows the expected status, which the line
		// above has already checked.
		try (InputStream in = status == 200 ? conn.getInputStream() : conn.getErrorStream())
		{
			in.transferTo(buf);
		}
		return buf.toString("UTF-8");
	}

	private static String envelope(String body)
	{
		// Wraps the body in a SOAP 1.1 envelope with no header element.
		return "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>" + body
				+ "</soapenv:Body></soapenv:Envelope>";
	}

	@Test
	public void runsTheOperationOfASoapCall() throws Exception
	{
		String reply = call(base + "orderService", envelope("<zipRemark><zipRemarkInput><remark>hello</remark></zipRemarkInput></zipRemark>"), 200);
		// The reply is passed as the assertion message, so a failure prints what the servlet
		// answered.
		assertTrue(reply, reply.contains("<zipRemarkOutput xsi:type=\"q0:zipRemarkOutputType\"><remarkZip>eJzLSM3JyQcABiwCFQ==</remarkZip></zipRemarkOutput>"));
		// an indented call, as SOAP tools send it, has white space before its elements
		reply = call(base + "orderService", envelope("\n  <zipRemark>\n    <zipRemarkInput>\n      <remark>hello</remark>\n    </zipRemarkInput>\n  </zipRemark>\n"), 200);
		assertTrue(reply, reply.contains("<remarkZip>eJzLSM3JyQcABiwCFQ==</remarkZip>"));
	}

	@Test
	public void answersAFaultForAMissingInput() throws Exception
	{
		// A call whose input lacks remark is answered with HTTP 500 and a SOAP fault naming the
		// field.
		String reply = call(base + "orderService", envelope("<zipRemark><zipRemarkInput/></zipRemark>"), 500);
		assertTrue(reply, reply.contains("<faultstring>Required field [remark] not set!</faultstring>"));
	}

	@Test
	public void describesItsServices() throws Exception
	{
		String wsdl = call(base + "orderService", null, 200);
		assertTrue(wsdl, wsdl.contains("<wsdl:operation name=\"zipRemark\">"));
		assertTrue(wsdl, wsdl.contains("<xsd:complexType name=\"zipRemarkOutputType\"><xsd:sequence><xsd:element name=\"remarkZip\" type=\"xsd:string\"/>"));
		// The WSDL's service address is expected to equal base plus the service name.
		assertTrue(wsdl, wsdl.contains("<soap:address location=\"" + base + "orderService\"/>"));
		// the list, at the servlet path with or without its slash, links each service's WSDL
		for (String list : new String[] {call(base, null, 200), call(base.substring(0, base.length() - 1), null, 200)})
			assertTrue(list, list.contains("<a href=\"/emp/services/orderService\">orderService</a></td><td>zips an order's remark</td>"));
	}
}
