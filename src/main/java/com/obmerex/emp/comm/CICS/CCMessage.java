package com.obmerex.emp.comm.CICS;

/**
 * The answer of one CICS program call: the return code (0 is success) and the COMMAREA received.
 */
public class CCMessage {

	private int receiveRC;

	private String dataReceived;

	public CCMessage(int receiveRC, String dataReceived) {
		this.receiveRC = receiveRC;
		this.dataReceived = dataReceived;
	}

	public int getReceiveRC() {
		return receiveRC;
	}

	public String getDataReceived() {
		return dataReceived;
	}
}
