package com.obmerex.emp.comm.http;

import com.obmerex.emp.core.EMPException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * One HTTP exchange in a thread of its own, so that the caller waits no longer than its time
 * out: a POST writes the message as the body (a GET has it in the URL already), then the whole
 * answer is read. The charset "DEF" is the platform's.
 */
public class HttpCommProcessThread extends Thread {

	private HttpURLConnection connection;
	private String msg;
	private String reqMethod;
	private String charSet;

	private String message;
	private Exception failure;
	private boolean done;

	public HttpCommProcessThread(HttpCommService service, HttpURLConnection connection, String msg, String reqMethod, String charSet) {
		this.connection = connection;
		this.msg = msg;
		this.reqMethod = reqMethod;
		this.charSet = charSet;
		setDaemon(true);
	}

	public void startUp() {
		start();
	}

	public void run() {
		try {
			connection.connect();
			if ("post".equalsIgnoreCase(reqMethod) && msg != null && msg.length() > 0) {
				OutputStream out = connection.getOutputStream();
				out.write("DEF".equals(charSet) ? msg.getBytes() : msg.getBytes(charSet));
				out.close();
			}
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			InputStream in = connection.getInputStream();
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) != -1;) {
				buf.write(b, 0, n);
			}
			in.close();
			message = "DEF".equals(charSet) ? buf.toString() : buf.toString(charSet);
		} catch (Exception e) {
			failure = e;
		}
		synchronized (this) {
			done = true;
			notifyAll();
		}
	}

	/**
	 * Waits at most timeOut ms for the answer; past it the connection is dropped.
	 */
	public synchronized void waitForData(int timeOut) throws EMPException {
		long end = System.currentTimeMillis() + timeOut;
		try {
			for (long wait = timeOut; !done && wait > 0; wait = end - System.currentTimeMillis()) {
				wait(wait);
			}
		} catch (InterruptedException e) {
			throw new EMPException(e);
		}
		if (!done) {
			connection.disconnect();
			throw new EMPException("HTTP request to " + connection.getURL() + " timed out after " + timeOut + " ms");
		}
	}

	public String getMessage() throws IOException, EMPException {
		if (failure instanceof IOException) {
			throw (IOException) failure;
		}
		if (failure != null) {
			throw new EMPException(failure);
		}
		return message;
	}
}
