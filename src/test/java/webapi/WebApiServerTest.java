package webapi;

import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class WebApiServerTest
{
	private WebApiServer server;

	@Before
	public void start() throws Exception
	{
		server = new WebApiServer(0);
		server.start();
	}

	@After
	public void stop()
	{
		server.stop();
	}

	/** Through the app's host name, which the hosts setting points here. */
	private HttpURLConnection post(String form, String cookie) throws Exception
	{
		HttpURLConnection c = (HttpURLConnection) new URL("http://service.example:" + server.getPort()
				+ "/Android/WebApi.aspx?").openConnection();
		c.setDoOutput(true);
		if (cookie != null) {
			c.setRequestProperty("Cookie", cookie);
		}
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		return c;
	}

	private static String body(HttpURLConnection c) throws Exception
	{
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	@Test
	public void memberTypeAnsweredOnlyWithinTheLoginSession() throws Exception
	{
		assertTrue(body(post("type=13", null)).contains("\"result\":\"0\""));
		HttpURLConnection login = post("type=11&Phone=13800000001&Password=123456", null);
		assertTrue(body(login).contains("\"result\":\"1\""));
		String info = body(post("type=13", login.getHeaderField("Set-Cookie").split(";")[0]));
		assertTrue(info, info.contains("\"result\":\"1\"") && info.contains("\"Account\":\"13800000001\""));
	}
}
