/*
 * Runs commFlow operations against peers that each test starts on fixed local ports and stops in a
 * finally block, so the next test can bind them again: a JDK HttpServer, a CICSHost, a GreenMail
 * SMTP server and a fake FTP server. Each test takes a fresh context from CommFixture, sets the
 * fields the operation reads, runs it by name through EMPFlow.execute, and checks the returned
 * code string and the fields the reply filled. One test drives a CICSResource directly against a
 * port where nothing listens.
 */
package com.obmerex.emp.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.obmerex.emp.comm.CICS.CICSResource;
import com.obmerex.emp.core.Context;
import com.obmerex.emp.core.EMPException;
import com.obmerex.emp.flow.EMPFlow;
import com.sun.net.httpserver.HttpServer;

import cics.CICSHost;

/**
 * The commFlow operations of the example application (operations/commFlow.xml) against peers on
 * 127.0.0.1 at the ports that it names: HTTP 18080, the CICS host stand-in 12006, FTP 12021,
 * SMTP 12025.
 */
public class CommTest
{
	/**
	 * Gives each test its own folder for the mail attachment and the FTP local files; it is
	 * deleted after the test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Answers a POST with its size, a GET with its query; a GET of memberId=wait never answers
	 * until released.
	 */
	private HttpServer httpServer(CountDownLatch release) throws Exception
	{
		// A backlog of 0 lets the system choose its default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
		server.createContext("/order", exchange -> {
			String query = exchange.getRequestURI().getRawQuery();
			// The whole request body is read before answering, so a POST reply can report its
			// exact size.
			byte[] body = exchange.getRequestBody().readAllBytes();
			// Only the exact raw query memberId=wait blocks; any other GET is answered at once.
			if ("memberId=wait".equals(query))
			{
				try
				{
					// Holds the handler thread until the test counts the latch down. A latch
					// created with count 0 returns at once.
					release.await();
				}
				catch (InterruptedException e)
				{
				}
			}
			// A GET echoes its raw query. Any other method gets an XML reply with rsHostCode 0 and
			// the received byte count as remark, for example "312 bytes".
			String reply = "GET".equals(exchange.getRequestMethod()) ? query
					: "<reply><rsHostCode>0</rsHostCode><remark>" + body.length + " bytes</remark></reply>";
			byte[] out = reply.getBytes(StandardCharsets.UTF_8);
			// The exact content length is sent, so the client reads a fixed-length body.
			exchange.sendResponseHeaders(200, out.length);
			try (OutputStream os = exchange.getResponseBody())
			{
				os.write(out);
			}
		});
		server.start();
		return server;
	}

	@Test
	public void postsAndGetsOverHttp() throws Exception
	{
		// A latch with count 0 never blocks, so every request is answered.
		HttpServer server = httpServer(new CountDownLatch(0));
		try
		{
			EMPFlow flow = CommFixture.commFlow();
			Context ctx = CommFixture.order();
			// The expected size is the orderXml format of this context as UTF-8 bytes. The remark
			// then matches only if httpPost sent exactly that formatted text.
			int size = ((String) ctx.getFormat("orderXml").format(ctx)).getBytes(StandardCharsets.UTF_8).length;
			assertEquals("0", flow.execute(ctx, "httpPost"));
			assertEquals("0", ctx.getDataValue("rsHostCode"));
			assertEquals(size + " bytes", ctx.getDataValue("remark"));

			ctx.setDataValue("query", "memberId=m1&remark=fresh fast");
			assertEquals("0", flow.execute(ctx, "httpGet"));
			// The space in the query comes back as '+', so httpGet form-encodes the query before
			// sending it.
			assertEquals("memberId=m1&remark=fresh+fast", ctx.getDataValue("replyMsg"));
		}
		finally
		{
			server.stop(0);
		}
	}

	@Test
	public void httpPeerThatNeverAnswersTimesOut() throws Exception
	{
		// A count of 1 keeps the memberId=wait request unanswered until the finally block.
		CountDownLatch release = new CountDownLatch(1);
		HttpServer server = httpServer(release);
		try
		{
			Context ctx = CommFixture.context();
			ctx.setDataValue("query", "memberId=wait");
			long begin = System.currentTimeMillis();
			assertEquals("-1", CommFixture.commFlow().execute(ctx, "httpGet"));
			// Finishing in under 1800 ms shows that httpGet gave up through its own timeout and
			// returned -1, rather than waiting for the server.
			assertTrue(System.currentTimeMillis() - begin < 1800);
		}
		finally
		{
			// The latch is released before stopping, so the blocked handler thread can finish.
			release.countDown();
			server.stop(0);
		}
	}

	@Test
	public void callsCicsProgram() throws Exception
	{
		// The host listens on 12006, the port callHost connects to.
		CICSHost host = new CICSHost(12006);
		try
		{
			Context ctx = CommFixture.order();
			assertEquals("0", CommFixture.commFlow().execute(ctx, "callHost"));
			assertEquals("0", ctx.getDataValue("rsHostCode"));
			// The remark set by CommFixture.order comes back unchanged in the host's reply.
			assertEquals("fresh & fast", ctx.getDataValue("remark"));
		}
		finally
		{
			host.close();
		}
	}

	@Test
	public void unreachableCicsGatewayFails() throws Exception
	{
		int port;
		// Binding port 0 gets a free port; closing the socket at once leaves nothing listening
		// there.
		try (ServerSocket free = new ServerSocket(0))
		{
			port = free.getLocalPort();
		}
		CICSResource resource = new CICSResource();
		resource.setGatewayName("127.0.0.1");
		resource.setGatewayPort(port);
		resource.setCommAreaLength(64);
		resource.initialize();
		try
		{
			// A connect failure must surface as EMPException; reaching fail() means the call
			// wrongly succeeded.
			resource.sendAndReceive("hello", 1000, CommFixture.context());
			fail();
		}
		catch (EMPException e)
		{
			// After the failed call the resource reports all of its services offline.
			assertTrue(resource.areAllServicesOffline());
		}
		resource.terminate();
	}

	@Test
	public void sendsMailPlainAndAuthenticated() throws Exception
	{
		GreenMail mail = new GreenMail(new ServerSetup(12025, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		mail.start();
		// Account emp with password secret is what authMail logs in with.
		mail.setUser("shop@example.test", "emp", "secret");
		// The SMTP port is set as a system property for this test and cleared in finally, so later
		// tests don't inherit it.
		System.setProperty("mail.smtp.port", "12025");
		try
		{
			File attachment = tmp.newFile("order.txt");
			Files.write(attachment.toPath(), "order 1".getBytes());
			Context ctx = CommFixture.context();
			ctx.setDataValue("mailFrom", "shop@example.test");
			// Two recipients separated by a semicolon.
			ctx.setDataValue("mailTo", "a@example.test;b@example.test");
			ctx.setDataValue("subject", "your order");
			ctx.setDataValue("content", "it ships today");
			ctx.setDataValue("attachments", attachment.getPath());
			ctx.setDataValue("mailUser", "emp");
			ctx.setDataValue("mailPassword", "secret");
			EMPFlow flow = CommFixture.commFlow();
			assertEquals("0", flow.execute(ctx, "authMail"));
			assertEquals("0", flow.execute(ctx, "mail"));

			MimeMessage[] received = mail.getReceivedMessages();
			// GreenMail keeps one copy per recipient, so two sends to two recipients give 2 × 2 =
			// 4 messages.
			assertEquals(4, received.length);
			assertEquals("your order", received[3].getSubject());
			Multipart parts = (Multipart) received[3].getContent();
			// A multipart with two parts: the text content and the attachment named after the
			// file.
			assertEquals(2, parts.getCount());
			assertEquals("order.txt", parts.getBodyPart(1).getFileName());

			ctx.setDataValue("attachments", new File(tmp.getRoot(), "missing.txt").getPath());
			// A missing attachment file makes mail return 5.
			assertEquals("5", flow.execute(ctx, "mail"));
		}
		finally
		{
			System.clearProperty("mail.smtp.port");
			mail.stop();
		}
	}

	@Test
	public void ftpsFileUpAndDown() throws Exception
	{
		FakeFtpServer ftp = new FakeFtpServer();
		ftp.setServerControlPort(12021);
		UnixFakeFileSystem files = new UnixFakeFileSystem();
		files.add(new DirectoryEntry("/data"));
		files.add(new FileEntry("/data/down.txt", "from the host"));
		ftp.setFileSystem(files);
		// User emp with password emp has home /data, so the relative remote names resolve inside
		// /data.
		ftp.addUserAccount(new UserAccount("emp", "emp", "/data"));
		ftp.start();
		try
		{
			File up = tmp.newFile("up.txt");
			Files.write(up.toPath(), "to the host".getBytes());
			Context ctx = CommFixture.context();
			ctx.setDataValue("localPath", tmp.getRoot().getPath());
			ctx.setDataValue("localName", "up.txt");
			ctx.setDataValue("remoteName", "up.txt");
			EMPFlow flow = CommFixture.commFlow();
			assertEquals("0", flow.execute(ctx, "ftpPut"));
			// The upload is read back from the fake file system.
			assertEquals("to the host", new String(((FileEntry) files.getEntry("/data/up.txt")).createInputStream().readAllBytes()));

			ctx.setDataValue("localName", "down.txt");
			ctx.setDataValue("remoteName", "down.txt");
			assertEquals("0", flow.execute(ctx, "ftpGet"));
			// ftpGet writes into localPath under localName.
			assertEquals("from the host", new String(Files.readAllBytes(new File(tmp.getRoot(), "down.txt").toPath())));

			ctx.setDataValue("remoteName", "none.txt");
			// Fetching a remote file that doesn't exist returns -1.
			assertEquals("-1", flow.execute(ctx, "ftpGet"));
		}
		finally
		{
			ftp.stop();
		}
	}
}
