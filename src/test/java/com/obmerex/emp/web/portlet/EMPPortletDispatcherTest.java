/*
 * Runs the portlet defined in WEB-INF/portlet.xml inside Spring's mock portlet objects. start()
 * sets up a portlet context whose dispatcher records, for each included page, its path, any
 * exception and a few context values. post() runs the action phase and then renders with the
 * render parameters the action set. render() returns the first page recorded during that render.
 * All requests in a test share one MockPortletSession, so a login carries over to later actions.
 * The EMP session is read from the portlet session's application scope.
 */
package com.obmerex.emp.web.portlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.portlet.PortletException;
import javax.portlet.PortletRequest;
import javax.portlet.PortletRequestDispatcher;
import javax.portlet.PortletResponse;
import javax.portlet.PortletSession;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Before;
import org.junit.Test;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.portlet.MockActionRequest;
import org.springframework.mock.web.portlet.MockActionResponse;
import org.springframework.mock.web.portlet.MockPortletConfig;
import org.springframework.mock.web.portlet.MockPortletContext;
import org.springframework.mock.web.portlet.MockPortletRequestDispatcher;
import org.springframework.mock.web.portlet.MockPortletSession;
import org.springframework.mock.web.portlet.MockRenderRequest;
import org.springframework.mock.web.portlet.MockRenderResponse;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.obmerex.emp.core.Context;
import com.obmerex.emp.core.EMPConstance;
import com.obmerex.emp.datatype.InvalidDataException;
import com.obmerex.emp.session.Session;
import com.obmerex.emp.session.SessionException;

/**
 * The EMP portlet of WEB-INF/portlet.xml with its controllers (WEB-INF/emp/portletContext.xml),
 * in Spring's mock portlet container; each page it includes notes what it got.
 */
public class EMPPortletDispatcherTest
{
	/**
	 * Every page included so far, in order; render() finds its page by the count taken before
	 * doView.
	 */
	private final List<Map<String, Object>> pages = new ArrayList<Map<String, Object>>();

	private MockPortletContext portletContext;

	private EMPPortletDispatcher portlet;

	private MockPortletSession portletSession;

	@Before
	public void start() throws Exception
	{
		portletContext = new MockPortletContext("src/main/webapp", new FileSystemResourceLoader())
		{
			// the page: it reads what the view put in the request before the portlet ends it
			public PortletRequestDispatcher getRequestDispatcher(final String path)
			{
				return new MockPortletRequestDispatcher(path)
				{
					public void include(PortletRequest request, PortletResponse response) throws PortletException
					{
						// Read during include, while the request still holds the view's
						// attributes.
						Map<String, Object> page = new HashMap<String, Object>();
						page.put("url", path);
						// Only the keys the context holds are read; the others are recorded as
						// null, so a missing value and an absent key look the same.
						page.put("exception", request.getAttribute(EMPConstance.ATTR_EXCEPTION));
						Context context = (Context) request.getAttribute(EMPConstance.ATTR_CONTEXT);
						for (String name : Arrays.asList("memberId", "remark", "remarkZip", "amount", EMPConstance.ERROR_MSG_KCOLL + ".amount"))
							page.put(name, context != null && context.containsKey(name) ? value(context, name) : null);
						pages.add(page);
					}
				};
			}
		};
		MockPortletConfig config = new MockPortletConfig(portletContext, "emp");
		// Copies every init-param of portlet.xml into the mock config, taking the first name and
		// value child of each.
		NodeList params = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File("src/main/webapp/WEB-INF/portlet.xml")).getElementsByTagName("init-param");
		for (int i = 0; i < params.getLength(); i++)
		{
			Element param = (Element) params.item(i);
			config.addInitParameter(param.getElementsByTagName("name").item(0).getTextContent(),
					param.getElementsByTagName("value").item(0).getTextContent());
		}
		portlet = new EMPPortletDispatcher();
		portlet.init(config);
		// One session for the whole test; each request is attached to it.
		portletSession = new MockPortletSession(portletContext);
	}

	private static Object value(Context context, String name)
	{
		try
		{
			// getDataValue throws checked exceptions, which include() cannot pass on, so they
			// become AssertionErrors.
			return context.getDataValue(name);
		}
		catch (Exception e)
		{
			throw new AssertionError(e);
		}
	}

	/** The action phase with these parameters, then the render phase: the page shown. */
	private Map<String, Object> post(String action, String... params) throws Exception
	{
		// Parameters go in name/value pairs; the action parameter names the flow or controller to
		// run.
		MockActionRequest request = new MockActionRequest();
		request.setSession(portletSession);
		request.setParameter("action", action);
		for (int i = 0; i < params.length; i += 2)
			request.setParameter(params[i], params[i + 1]);
		MockActionResponse response = new MockActionResponse();
		portlet.processAction(request, response);
		// The action's render parameters become the render request's parameters, so the action
		// phase chooses what the render shows.
		return render(response.getRenderParameterMap());
	}

	private Map<String, Object> render(Map<String, String[]> params) throws Exception
	{
		MockRenderRequest request = new MockRenderRequest();
		request.setSession(portletSession);
		request.setParameters(params);
		// Pages included before this render are skipped; null means doView included nothing.
		int shown = pages.size();
		portlet.doView(request, new MockRenderResponse());
		return pages.size() > shown ? pages.get(shown) : null;
	}

	private Session session()
	{
		return (Session) portletSession.getAttribute(EMPConstance.ATTR_SESSION, PortletSession.APPLICATION_SCOPE);
	}

	@Test
	public void signsInThenRunsTheFlowAndShowsItsDest() throws Exception
	{
		// With no parameters and no signed-in session, the portlet shows the login page.
		Map<String, Object> page = render(new HashMap<String, String[]>());
		assertEquals("/portlet/login.jsp", page.get("url"));

		page = post("login.do", "memberId", "m1");
		assertEquals("/portlet/remark.jsp", page.get("url"));
		// Login stores memberId in the EMP session's context, which the later remark flow reads.
		Context sessionContext = (Context) session().getAttribute(EMPConstance.ATTR_CONTEXT);
		assertEquals("m1", sessionContext.getDataValue("memberId"));

		page = post("remark.do", "remark", "hello");
		assertEquals("/portlet/remarkDone.jsp", page.get("url"));
		assertEquals("m1", page.get("memberId"));
		assertEquals("eJzLSM3JyQcABiwCFQ==", page.get("remarkZip"));
		// a second render shows the input view with the session context: the result is shown once
		assertEquals("/portlet/remark.jsp", render(Collections.singletonMap("action", new String[] {"remark"})).get("url"));
	}

	@Test
	public void badInputShowsTheInputViewAgainAndNoSessionFails() throws Exception
	{
		try
		{
			// Without a login the action fails, and its cause is a SessionException.
			post("remark", "remark", "hello");
			fail("no session");
		}
		catch (PortletException e)
		{
			assertTrue(e.getCause() instanceof SessionException);
		}
		post("login", "memberId", "m1");
		// The amount 12x fails validation. The input view comes back with the exception and a
		// message under the amount key, and the flow output is absent.
		Map<String, Object> page = post("remark", "remark", "hello", "amount", "12x");
		assertEquals("/portlet/remark.jsp", page.get("url"));
		assertTrue(page.get("exception") instanceof InvalidDataException);
		assertTrue(page.get(EMPConstance.ERROR_MSG_KCOLL + ".amount") != null);
		assertNull(page.get("remarkZip"));
	}

	@Test
	public void wizardGoesPageByPageAndSubmits() throws Exception
	{
		post("login", "memberId", "m1");
		assertEquals("/portlet/wizardRemark.jsp", render(Collections.singletonMap("action", new String[] {"wizard"})).get("url"));
		// pageIndex is the page being submitted. next from page 0 moves to the amount page, and
		// the wizard context still sees the session's memberId.
		Map<String, Object> page = post("wizard", "pageIndex", "0", "command", "next", "remark", "hello");
		assertEquals("/portlet/amount.jsp", page.get("url"));
		assertEquals("m1", page.get("memberId"));
		// last from page 1 goes back to the first page, and the remark entered earlier is kept in
		// the wizard's context.
		page = post("wizard", "pageIndex", "1", "command", "last", "amount", "12.50");
		assertEquals("/portlet/wizardRemark.jsp", page.get("url"));
		assertEquals("hello", page.get("remark"));
		// submit runs the flow with the values gathered over both pages.
		page = post("wizard", "pageIndex", "1", "command", "submit");
		assertEquals("/portlet/remarkDone.jsp", page.get("url"));
		assertEquals("eJzLSM3JyQcABiwCFQ==", page.get("remarkZip"));
		// the flow gave the end value: the wizard's context is gone, the next wizard starts afresh
		assertNull(session().getAttribute(EMPConstance.ATTR_OPCONTEXT));
		page = render(Collections.singletonMap("action", new String[] {"wizard"}));
		assertEquals("/portlet/wizardRemark.jsp", page.get("url"));
		assertEquals("m1", page.get("memberId"));
		// The remark changes, so the second submit's output differs from the first one's.
		assertEquals("/portlet/amount.jsp", post("wizard", "pageIndex", "0", "command", "next", "remark", "again").get("url"));
		page = post("wizard", "pageIndex", "1", "command", "submit");
		assertEquals("/portlet/remarkDone.jsp", page.get("url"));
		assertEquals("eJxLTE/MzAMABekCAQ==", page.get("remarkZip"));
	}

	@Test
	public void wizardRefusesAPageItHasNot() throws Exception
	{
		post("login", "memberId", "m1");
		render(Collections.singletonMap("action", new String[] {"wizard"}));
		try
		{
			// The wizard has pages 0 and 1, so index 2 fails, with the index in the cause's
			// message.
			post("wizard", "pageIndex", "2", "command", "next");
			fail("page 2 of 2");
		}
		catch (PortletException e)
		{
			assertTrue(e.getCause().getMessage().contains("Invalid pageIndex [2]"));
		}
	}

	@Test
	public void drawsTheCaptchaAndTheShuffledKeyboard() throws Exception
	{
		// The verifyPin command draws a 4-character pin image and stores the pin in the session.
		MockRenderRequest request = new MockRenderRequest();
		request.setSession(portletSession);
		request.setParameter("action", "dynPassword");
		request.setParameter("cmd", "verifyPin");
		request.setParameter("length", "4");
		MockRenderResponse response = new MockRenderResponse();
		portlet.doView(request, response);
		assertEquals("image/jpeg", response.getContentType());
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(response.getContentAsByteArray()));
		assertEquals(84, image.getWidth());
		assertEquals(24, image.getHeight());
		assertEquals(4, ((String) session().getAttribute(EMPConstance.ATTR_VERIFY_PIN)).length());

		// A fixed reversed order so the keyboard image is drawn from a known layout.
		session().setAttribute(EMPConstance.ATTR_DYN_PASS_ORDER, new int[] {9, 8, 7, 6, 5, 4, 3, 2, 1, 0});
		request = new MockRenderRequest();
		request.setSession(portletSession);
		request.setParameter("action", "dynPassword");
		request.setParameter("width", "200");
		request.setParameter("height", "90");
		response = new MockRenderResponse();
		portlet.doView(request, response);
		image = ImageIO.read(new ByteArrayInputStream(response.getContentAsByteArray()));
		// A requested width of 200 gives an image 4 * (200/4 - 2 + 2) + 2 = 202 pixels wide.
		assertEquals(4 * (200 / 4 - 2 + 2) + 2, image.getWidth());

		// a request without a size gets the default 400 by 120 again, not the size asked before
		request = new MockRenderRequest();
		request.setSession(portletSession);
		request.setParameter("action", "dynPassword");
		response = new MockRenderResponse();
		portlet.doView(request, response);
		image = ImageIO.read(new ByteArrayInputStream(response.getContentAsByteArray()));
		// With no width given, 400 is used: 4 * (400/4 - 2 + 2) + 2 = 402.
		assertEquals(4 * (400 / 4 - 2 + 2) + 2, image.getWidth());
	}
}
