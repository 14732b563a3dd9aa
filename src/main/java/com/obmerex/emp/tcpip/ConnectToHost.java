/*
 * Sends framed messages to one host over a socket that the first write opens and later calls reuse
 * while keepAlive is set. Both send methods and terminate are synchronized, so one message and its
 * reply hold the socket at a time. An IOException closes the socket, so the next call reconnects.
 * Clones copy the settings and share the same CommProcessor, because clone is shallow.
 */
package com.obmerex.emp.tcpip;

import com.obmerex.emp.core.EMPException;

import java.io.IOException;
import java.net.Socket;

/**
 * An outbound connection of a TCPIPService to hostAddr:port. Without keepAlive each message
 * opens a connection of its own and closes it once sent (or once its answer is read).
 */
public class ConnectToHost implements Cloneable {

	private String hostAddr;
	private int port;
	private boolean keepAlive;
	private CommProcessor commProcessor = new CommProcessor();
	private Socket socket;

	public void setHostAddr(String hostAddr) {
		this.hostAddr = hostAddr;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setKeepAlive(boolean keepAlive) {
		this.keepAlive = keepAlive;
	}

	public void setCommProcessor(CommProcessor commProcessor) {
		this.commProcessor = commProcessor;
	}

	/**
	 * The settings, without the connection.
	 */
	public Object clone() {
		try {
			ConnectToHost connect = (ConnectToHost) super.clone();
			// Without this the clone would share the original's open socket.
			connect.socket = null;
			return connect;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	public synchronized void send(byte[] msg) throws IOException, EMPException {
		try {
			write(msg);
		} catch (IOException e) {
			terminate();
			throw e;
		} finally {
			if (!keepAlive) {
				terminate();
			}
		}
	}

	public synchronized byte[] sendAndWait(byte[] msg, int timeOut) throws IOException, EMPException {
		try {
			write(msg);
			// Set after the write, so the timeout covers only the wait for the reply. A timeout
			// surfaces as an IOException and closes the socket, and 0 waits indefinitely.
			socket.setSoTimeout(timeOut);
			byte[] reply = commProcessor.readPackage(socket.getInputStream());
			if (reply == null) {
				// A null reply means the peer closed the connection, so the socket is dropped
				// before failing.
				terminate();
				throw new EMPException("Host " + hostAddr + ":" + port + " closed the connection without an answer");
			}
			return reply;
		} catch (IOException e) {
			terminate();
			throw e;
		} finally {
			if (!keepAlive) {
				terminate();
			}
		}
	}

	private void write(byte[] msg) throws IOException, EMPException {
		// Reconnects when no socket exists yet or the socket was closed elsewhere.
		if (socket == null || socket.isClosed()) {
			socket = new Socket(hostAddr, port);
		}
		socket.getOutputStream().write(commProcessor.wrapMessagePackage(msg));
		socket.getOutputStream().flush();
	}

	public synchronized void terminate() {
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
		}
		socket = null;
	}
}
