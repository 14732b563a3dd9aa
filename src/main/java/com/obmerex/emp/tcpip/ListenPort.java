package com.obmerex.emp.tcpip;

import com.obmerex.emp.core.EMPConstance;
import com.obmerex.emp.log.EMPLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * A port that a TCPIPService listens on: each connection gets a thread that reads its packages
 * and hands each, with its socket, to the packageReceiver. Without keepAlive only the first
 * package of a connection is taken, and the connection closes when the peer closes it.
 */
public class ListenPort implements Runnable {

	CommProcessor commProcessor;
	TCPIPService packageReceiver;

	private int port;
	private boolean keepAlive;
	private List socketListeners = new ArrayList();
	private List sockets = new ArrayList();
	private ServerSocket serverSocket;

	public void setPort(int port) {
		this.port = port;
	}

	/**
	 * The port listened on; once started, the one bound when the port set was 0.
	 */
	public int getPort() {
		return port;
	}

	public void setKeepAlive(boolean keepAlive) {
		this.keepAlive = keepAlive;
	}

	public void addSocketListener(SocketListener listener) {
		socketListeners.add(listener);
	}

	public void startUp() {
		try {
			serverSocket = new ServerSocket(port);
			port = serverSocket.getLocalPort();
		} catch (IOException e) {
			EMPLog.log(EMPConstance.EMP_TCPIP, EMPLog.ERROR, 0, "Failed to listen on port " + port, e);
			return;
		}
		startThread(this);
		EMPLog.log(EMPConstance.EMP_TCPIP, EMPLog.INFO, 0, "Listening on port " + port);
	}

	public void run() {
		while (!serverSocket.isClosed()) {
			try {
				final Socket socket = serverSocket.accept();
				synchronized (sockets) {
					sockets.add(socket);
				}
				for (int i = 0; i < socketListeners.size(); i++) {
					((SocketListener) socketListeners.get(i)).newSocketAccepted(socket);
				}
				startThread(new Runnable() {
					public void run() {
						serve(socket);
					}
				});
			} catch (IOException e) {
				// closed by terminate
			}
		}
	}

	private void serve(Socket socket) {
		try {
			InputStream in = socket.getInputStream();
			byte[] msg;
			while ((msg = commProcessor.readPackage(in)) != null) {
				packageReceiver.newPackageReceived(msg, socket);
				if (!keepAlive) {
					while (in.read() != -1) {
					}
					break;
				}
			}
		} catch (Exception e) {
			if (!serverSocket.isClosed()) {
				EMPLog.log(EMPConstance.EMP_TCPIP, EMPLog.ERROR, 0, "Failed to read from " + socket, e);
			}
		}
		try {
			socket.close();
		} catch (IOException e) {
		}
		synchronized (sockets) {
			sockets.remove(socket);
		}
		for (int i = 0; i < socketListeners.size(); i++) {
			((SocketListener) socketListeners.get(i)).socketClosed(socket);
		}
	}

	private void startThread(Runnable runnable) {
		Thread thread = new Thread(runnable, "ListenPort " + port);
		thread.setDaemon(true);
		thread.start();
	}

	public void terminate() {
		try {
			if (serverSocket != null) {
				serverSocket.close();
			}
			synchronized (sockets) {
				for (int i = 0; i < sockets.size(); i++) {
					((Socket) sockets.get(i)).close();
				}
			}
		} catch (IOException e) {
		}
	}
}
