package com.obmerex.emp.comm.CICS;

import com.obmerex.emp.core.EMPConstance;
import com.obmerex.emp.core.EMPException;
import com.obmerex.emp.log.EMPLog;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Arrays;

/**
 * One connection of a CICSResource pool: a session with the gateway at gatewayName:gatewayPort
 * that calls programName on serverName with a COMMAREA of commAreaLength bytes (the message in
 * codePage, padded with spaces). A request is the server, program, transaction, user and
 * password (each a modified UTF-8 string), then the COMMAREA's length and bytes; the answer is
 * the return code, then the COMMAREA's length and bytes. The session opens on demand, or at once
 * when the connection is automatic, with establishSessionRetries more tries timeBetweenRetries
 * ms apart; a connection whose gateway can't be reached is offline until it opens again.
 */
public class CICSConnection {

	private String name = "CICSConnection";
	private String gatewayName;
	private int gatewayPort;
	private String serverName;
	private String userId;
	private String password;
	private String programName;
	private boolean synchronousMode;
	private int commAreaLength;
	private byte[] commArea;
	private String transactionId;
	private String codePage;
	private boolean automaticConnectionEstablishment;
	private int establishSessionRetries;
	private long timeBetweenRetries;

	private boolean inUse;
	private boolean offline;
	private Socket socket;

	public void setGatewayName(String gatewayName) {
		this.gatewayName = gatewayName;
	}

	public void setGatewayPort(int gatewayPort) {
		this.gatewayPort = gatewayPort;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setProgramName(String programName) {
		this.programName = programName;
	}

	public void setSynchronousMode(boolean synchronousMode) {
		this.synchronousMode = synchronousMode;
	}

	public void setCommAreaLength(int commAreaLength) {
		this.commAreaLength = commAreaLength;
	}

	public void initCommArea(int length) {
		commArea = new byte[length];
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public void setCodePage(String codePage) {
		this.codePage = codePage;
	}

	public void setAutomaticConnectionEstablishment(boolean automatic) {
		this.automaticConnectionEstablishment = automatic;
	}

	public void setEstablishSessionRetries(int establishSessionRetries) {
		this.establishSessionRetries = establishSessionRetries;
	}

	public void setTimeBetweenRetries(long timeBetweenRetries) {
		this.timeBetweenRetries = timeBetweenRetries;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Opens the session at once when the connection is automatic; a failure leaves it offline.
	 */
	public void initInstance() {
		if (automaticConnectionEstablishment) {
			try {
				ccOpen();
			} catch (EMPException e) {
				EMPLog.log(EMPConstance.EMP_COMM, EMPLog.WARNING, 0, "CICSConnection " + name + " offline: " + e.getMessage());
			}
		}
	}

	public boolean isFree() {
		return !inUse && !offline;
	}

	public boolean isOffline() {
		return offline;
	}

	public void setInUse(boolean inUse) {
		this.inUse = inUse;
	}

	/**
	 * A connection with the same settings and a session of its own.
	 */
	public CICSConnection cloneCICSConnection() throws Exception {
		CICSConnection cc = new CICSConnection();
		cc.name = name;
		cc.gatewayName = gatewayName;
		cc.gatewayPort = gatewayPort;
		cc.serverName = serverName;
		cc.userId = userId;
		cc.password = password;
		cc.programName = programName;
		cc.synchronousMode = synchronousMode;
		cc.commAreaLength = commAreaLength;
		cc.initCommArea(commAreaLength);
		cc.transactionId = transactionId;
		cc.codePage = codePage;
		cc.automaticConnectionEstablishment = automaticConnectionEstablishment;
		cc.establishSessionRetries = establishSessionRetries;
		cc.timeBetweenRetries = timeBetweenRetries;
		cc.initInstance();
		return cc;
	}

	public void ccOpen() throws EMPException {
		if (socket != null && !socket.isClosed()) {
			return;
		}
		for (int tries = 0;; tries++) {
			try {
				socket = new Socket(gatewayName, gatewayPort);
				offline = false;
				return;
			} catch (IOException e) {
				if (tries >= establishSessionRetries) {
					offline = true;
					throw new EMPException("CICS gateway " + gatewayName + ":" + gatewayPort + " not reachable", e);
				}
			}
			try {
				Thread.sleep(timeBetweenRetries);
			} catch (InterruptedException e) {
				throw new EMPException(e);
			}
		}
	}

	/**
	 * Calls the program with msg as the COMMAREA and waits at most timeout ms for its answer.
	 */
	public CCMessage ccSendReceive(String msg, long timeout) throws Exception {
		byte[] data = codePage == null ? msg.getBytes() : msg.getBytes(codePage);
		if (data.length > commArea.length) {
			throw new EMPException("Message of " + data.length + " bytes is longer than the COMMAREA (" + commArea.length + ")");
		}
		byte[] pad = codePage == null ? " ".getBytes() : " ".getBytes(codePage);
		Arrays.fill(commArea, pad[0]);
		System.arraycopy(data, 0, commArea, 0, data.length);
		try {
			socket.setSoTimeout((int) timeout);
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			out.writeUTF(serverName == null ? "" : serverName);
			out.writeUTF(programName == null ? "" : programName);
			out.writeUTF(transactionId == null ? "" : transactionId);
			out.writeUTF(userId == null ? "" : userId);
			out.writeUTF(password == null ? "" : password);
			out.writeInt(commArea.length);
			out.write(commArea);
			out.flush();
			DataInputStream in = new DataInputStream(socket.getInputStream());
			int rc = in.readInt();
			byte[] reply = new byte[in.readInt()];
			in.readFully(reply);
			String text = codePage == null ? new String(reply) : new String(reply, codePage);
			return new CCMessage(rc, text.trim());
		} catch (IOException e) {
			// the session is not usable after a failed or late answer
			ccClose();
			throw e;
		}
	}

	public void ccClose() {
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
		}
		socket = null;
	}

	public void terminate() {
		ccClose();
		offline = true;
	}

	public String toString() {
		return "CICSConnection " + name + " [" + gatewayName + ":" + gatewayPort + " " + serverName + " " + programName + "]";
	}
}
