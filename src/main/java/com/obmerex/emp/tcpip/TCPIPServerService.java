/*
 * Runs a TCP/IP server that accepts client sockets on its listen ports and returns replies. When
 * keep-alive is on, it also clones the configured connect-to hosts so each one points at the
 * client's address, and keeps those clones per client. The listen ports report sockets that open
 * and close through newSocketAccepted and socketClosed, which build and drop the per-client
 * clones. Replies go back on the accepting socket or out through those clones. startUp must run
 * before any traffic so that ports and connections share the comm processor.
 */
package com.obmerex.emp.tcpip;

import com.obmerex.emp.core.EMPConstance;
import com.obmerex.emp.core.EMPException;
import com.obmerex.emp.log.EMPLog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

public class TCPIPServerService extends TCPIPService implements SocketListener {

	/**
	 * Maps a client host address string to an Object[] of ConnectToHost clones whose length equals
	 * connectToHosts.size().
	 */
	private Map connectToInfos = new HashMap();

	public void newSocketAccepted(Socket socket) {

		if (keepAlive && connectToHosts != null && connectToHosts.size() > 0) {
			String remoteHostAddr = socket.getInetAddress().getHostAddress();

			// Only the first socket from an address builds clones; later sockets from the same
			// address reuse them.
			if (connectToInfos.get(remoteHostAddr) == null) {
				Object[] cons = new Object[connectToHosts.size()];

				EMPLog.log(EMPConstance.EMP_TCPIP, EMPLog.INFO, 0,
						"Do connect to Client " + remoteHostAddr);

				for (int i = 0; i < connectToHosts.size(); i++) {
					ConnectToHost connect = (ConnectToHost) connectToHosts
							.get(i);
					// Cloning leaves the configured template untouched and only swaps the address,
					// so two configured hosts give two connections back to this client.
					ConnectToHost nConnect = (ConnectToHost) connect.clone();
					nConnect.setHostAddr(remoteHostAddr);
					cons[i] = nConnect;
				}

				connectToInfos.put(remoteHostAddr, cons);
			}
		}
	}

	public void socketClosed(Socket socket) {
		if (keepAlive && connectToHosts != null && connectToHosts.size() > 0) {
			String remoteHostAddr = socket.getInetAddress().getHostAddress();
			EMPLog.log(EMPConstance.EMP_TCPIP, EMPLog.INFO, 0,
					"Client connection closed! " + remoteHostAddr);

			// The entry is keyed by address, so closing any socket from that host drops the shared
			// clones, and the next accept rebuilds them.
			Object[] cons = (Object[]) connectToInfos.remove(remoteHostAddr);
			if (cons != null) {
				for (int k = 0; k < cons.length; k++) {
					ConnectToHost connect = (ConnectToHost) cons[k];
					if (connect != null)
						connect.terminate();
				}
			}
		}
	}

	public byte[] sendAndWait(Object identity,byte[] msg,int timeOut) throws IOException, EMPException {
		// With listen ports and no dual mode, the request goes out on a connect-to host and the
		// answer is collected through receive by identity.
		if (listenPorts.size() > 0 && !dual) {
			ConnectToHost connection = (ConnectToHost) connectToHosts.get(curConnectToIdx);
			// Round-robin index: with three hosts, index 2 is used, then it wraps to 0.
			curConnectToIdx++;
			if (curConnectToIdx >= connectToHosts.size())
				curConnectToIdx = 0;
			connection.send(msg);
			return receive(identity,timeOut);
		} else {
			ConnectToHost connection = (ConnectToHost) connectToHosts.get(curConnectToIdx);
			curConnectToIdx++;
			if (curConnectToIdx >= connectToHosts.size())
				curConnectToIdx = 0;
			return connection.sendAndWait(msg,timeOut);
		}
	}

	public void send(byte[] msg) throws IOException, EMPException {
		// A server can only reply through send(msg, socket).
		throw new EMPException("Server TCPIP service, send is not allowed!");
	}

	public void send(byte[] msg, Socket socket) throws IOException,EMPException {
		// In dual mode or with no connect-to hosts, the reply goes back on the same socket after
		// wrapping; otherwise the request's socket may already be closed.
		if (dual || connectToHosts.size() == 0) {
			OutputStream out = socket.getOutputStream();
			byte[] sendMsg = commProcessor.wrapMessagePackage(msg);
			out.write(sendMsg);
		} else {

			if (keepAlive) {

				String remoteHostAddr = socket.getInetAddress()
						.getHostAddress();

				if (connectToInfos.get(remoteHostAddr) == null) {
					// Replies use only the first configured host as the template.
					ConnectToHost aConto = (ConnectToHost) connectToHosts.get(0);
					ConnectToHost aConto1 = (ConnectToHost) aConto.clone();

					aConto1.setHostAddr(remoteHostAddr);
					aConto1.send(msg);

					// The array is sized for every host, but only slot 0 is filled here.
					Object[] cons = new Object[connectToHosts.size()];
					cons[0] = aConto1;
					connectToInfos.put(remoteHostAddr, cons);

				} else {
					Object[] cons = (Object[]) connectToInfos.get(remoteHostAddr);
					ConnectToHost connect = (ConnectToHost) cons[0];
					connect.send(msg);
				}

			} else {

				String remoteHostAddr = socket.getInetAddress()
						.getHostAddress();

				// Without keep-alive, each reply gets a fresh clone that is never stored.
				ConnectToHost aConto = (ConnectToHost) connectToHosts.get(0);
				ConnectToHost aConto1 = (ConnectToHost) aConto.clone();
				aConto1.setHostAddr(remoteHostAddr);
				aConto1.send(msg);

			}
		}
	}

	public void initialize() {
		startUp();
	}

	public void startUp() {
		for (int i = 0; i < listenPorts.size(); i++) {
			ListenPort listenPort = (ListenPort) listenPorts.get(i);
			listenPort.commProcessor = commProcessor;
			// Registering this object makes accepted and closed sockets call back into
			// newSocketAccepted and socketClosed.
			listenPort.packageReceiver = this;
			listenPort.setKeepAlive(keepAlive);
			listenPort.addSocketListener(this);
			listenPort.startUp();
		}

		for (int i = 0; i < connectToHosts.size(); i++) {
			ConnectToHost con = (ConnectToHost) connectToHosts.get(i);
			con.setCommProcessor(commProcessor);
		}
	}

	public void terminate() {
		for (int i = 0; i < listenPorts.size(); i++) {
			ListenPort listenPort = (ListenPort) listenPorts.get(i);
			listenPort.terminate();
		}

		// The keys are copied to an array before the loop, so the loop does not iterate over the
		// live key set.
		Object[] keys = this.connectToInfos.keySet().toArray();

		for (int i = 0; i < keys.length; i++) {
			Object[] cons = (Object[]) connectToInfos.get(keys[i]);
			if (cons != null) {
				for (int k = 0; k < cons.length; k++) {
					ConnectToHost connect = (ConnectToHost) cons[k];
					// entries created in send() only fill the first slot
					if (connect != null)
						connect.terminate();
				}
			}

		}
	}
}
