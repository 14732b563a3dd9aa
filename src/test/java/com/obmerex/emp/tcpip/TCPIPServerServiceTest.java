/*
 * Runs TCPIPServerService instances on loopback with a CommProcessor whose identity length is 4,
 * so the first four bytes of a message, such as "R001", pair a reply with its request. Every
 * service is made through service() and terminated after each test. Tests cover a dual service
 * replying on the connection the request came in on, two non-dual services each connecting to the
 * other's listen port, a ConnectToHost reconnecting after its peer closed the socket, and dropping
 * a package whose length head is not digits.
 */
package com.obmerex.emp.tcpip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import com.obmerex.emp.core.EMPException;

/**
 * TCPIPServerService on loopback sockets: packages carry a 4 digit length head, and their first
 * 4 bytes are the identity that pairs a reply with its request.
 */
public class TCPIPServerServiceTest
{
	private final List<TCPIPServerService> services = new ArrayList<TCPIPServerService>();

	@After
	public void terminate()
	{
		for (TCPIPServerService service : services)
			service.terminate();
	}

	private TCPIPServerService service(boolean dual)
	{
		TCPIPServerService service = new TCPIPServerService();
		CommProcessor framing = new CommProcessor();
		framing.setIdentityLength(4);
		service.setCommProcessor(framing);
		service.setDual(dual);
		// The ListenPort has no port set; the port it ends up on is read back through port() after
		// initialize.
		service.addListenPort(new ListenPort());
		service.initialize();
		services.add(service);
		return service;
	}

	private static int port(TCPIPServerService service)
	{
		// Reads the package-visible listenPorts list directly and takes its first entry.
		return ((ListenPort) service.listenPorts.get(0)).getPort();
	}

	private static ConnectToHost host(int port)
	{
		ConnectToHost host = new ConnectToHost();
		host.setHostAddr("127.0.0.1");
		host.setPort(port);
		return host;
	}

	/**
	 * In another thread: takes the request R001 and answers it.
	 */
	private static Thread answer(final TCPIPServerService server)
	{
		Thread thread = new Thread(() -> {
			try
			{
				// Offset 5 skips the identity and a space: "R001 order 1" yields "order 1", so the
				// reply is "R001 done: order 1". Exceptions are only printed, so a failure here
				// surfaces as the sender's timeout or wrong answer.
				byte[] request = server.receive("R001", 2000);
				server.reply("R001", ("R001 done: " + new String(request, 5, request.length - 5)).getBytes());
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		});
		thread.start();
		return thread;
	}

	@Test
	public void receivesAndRepliesOnTheSameConnection() throws Exception
	{
		TCPIPServerService server = service(true);
		Thread app = answer(server);
		// The reply comes back on the same socket the request went out on.
		byte[] reply = host(port(server)).sendAndWait("R001 order 1".getBytes(), 2000);
		assertEquals("R001 done: order 1", new String(reply));
		app.join();
	}

	@Test
	public void sendsAndWaitsThroughHostsWithRepliesOnListenPorts() throws Exception
	{
		TCPIPServerService client = service(false);
		TCPIPServerService server = service(false);
		// Each service connects to the other's listen port. The client's request goes out on its
		// host connection, and the reply arrives on its own listen port, where it is matched by
		// "R001".
		server.addConnectToHost(host(port(client)));
		client.addConnectToHost(host(port(server)));
		Thread app = answer(server);
		assertEquals("R001 done: order 2", new String(client.sendAndWait("R001", "R001 order 2".getBytes(), 2000)));
		app.join();
	}

	@Test
	public void reconnectsAfterTheHostClosedTheConnection() throws Exception
	{
		// Port 0 lets the system pick a free port.
		try (ServerSocket host = new ServerSocket(0))
		{
			// the host takes the first request and closes the connection; it answers the next one
			Thread peer = new Thread(() -> {
				try
				{
					CommProcessor framing = new CommProcessor();
					try (Socket first = host.accept())
					{
						// Reads the first request and closes without answering, so the first
						// sendAndWait throws EMPException.
						framing.readPackage(first.getInputStream());
					}
					try (Socket second = host.accept())
					{
						framing.readPackage(second.getInputStream());
						// wrapMessagePackage adds the length head the client expects.
						second.getOutputStream().write(framing.wrapMessagePackage("R002 done".getBytes()));
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			});
			peer.start();
			ConnectToHost connection = host(host.getLocalPort());
			// Keeps the connection open between requests, so the second send must notice the
			// closed socket and reconnect, which the peer's second accept takes.
			connection.setKeepAlive(true);
			try
			{
				connection.sendAndWait("R001 order 1".getBytes(), 2000);
				fail("no answer");
			}
			catch (EMPException e)
			{
			}
			assertEquals("R002 done", new String(connection.sendAndWait("R002 order 2".getBytes(), 2000)));
			peer.join();
		}
	}

	@Test
	public void dropsMalformedPackages() throws Exception
	{
		TCPIPServerService server = service(true);
		try (Socket socket = new Socket("127.0.0.1", port(server)))
		{
			OutputStream out = socket.getOutputStream();
			// "abcd" is not a digit length head, so the server closes the socket (read returns -1)
			// and nothing reaches receive, which throws EMPException after 200 ms.
			out.write("abcdR001".getBytes());
			out.flush();
			assertEquals(-1, socket.getInputStream().read());
		}
		try
		{
			server.receive("R001", 200);
			fail();
		}
		catch (EMPException e)
		{
		}
	}
}
