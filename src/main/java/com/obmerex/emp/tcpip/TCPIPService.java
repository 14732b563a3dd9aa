package com.obmerex.emp.tcpip;

import com.obmerex.emp.core.EMPException;
import com.obmerex.emp.service.EMPService;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A message service over TCP/IP: packages come in on its listen ports and go out through its
 * connect-to hosts, framed by the commProcessor. Each package that comes in is kept under its
 * identity until receive takes it; reply answers it (on its own connection when dual, else
 * through a host connection to its sender).
 */
public abstract class TCPIPService extends EMPService {

	protected boolean keepAlive;
	protected boolean dual;
	protected List listenPorts = new ArrayList();
	protected List connectToHosts = new ArrayList();
	protected int curConnectToIdx;
	protected CommProcessor commProcessor = new CommProcessor();

	private Map packages = new HashMap();
	private Map sockets = new HashMap();

	public void setKeepAlive(boolean keepAlive) {
		this.keepAlive = keepAlive;
	}

	public void setDual(boolean dual) {
		this.dual = dual;
	}

	public void addListenPort(ListenPort listenPort) {
		listenPorts.add(listenPort);
	}

	public void addConnectToHost(ConnectToHost connectToHost) {
		connectToHosts.add(connectToHost);
	}

	public void setCommProcessor(CommProcessor commProcessor) {
		this.commProcessor = commProcessor;
	}

	/**
	 * Called by a ListenPort for each package.
	 */
	public void newPackageReceived(byte[] msg, Socket socket) {
		Object identity = commProcessor.getIdentity(msg);
		synchronized (packages) {
			packages.put(identity, msg);
			sockets.put(identity, socket);
			packages.notifyAll();
		}
	}

	/**
	 * The package of that identity, waiting for it at most timeOut ms.
	 */
	public byte[] receive(Object identity, int timeOut) throws IOException, EMPException {
		long end = System.currentTimeMillis() + timeOut;
		synchronized (packages) {
			while (!packages.containsKey(identity)) {
				long wait = end - System.currentTimeMillis();
				if (wait <= 0) {
					throw new EMPException("No package [" + identity + "] received in " + timeOut + " ms");
				}
				try {
					packages.wait(wait);
				} catch (InterruptedException e) {
					throw new EMPException(e);
				}
			}
			return (byte[]) packages.remove(identity);
		}
	}

	/**
	 * Answers the last package received with that identity.
	 */
	public void reply(Object identity, byte[] msg) throws IOException, EMPException {
		Socket socket;
		synchronized (packages) {
			socket = (Socket) sockets.remove(identity);
		}
		if (socket == null) {
			throw new EMPException("No package [" + identity + "] to reply to");
		}
		send(msg, socket);
	}

	public abstract byte[] sendAndWait(Object identity, byte[] msg, int timeOut) throws IOException, EMPException;

	public abstract void send(byte[] msg) throws IOException, EMPException;

	public abstract void send(byte[] msg, Socket socket) throws IOException, EMPException;

	public abstract void startUp();
}
