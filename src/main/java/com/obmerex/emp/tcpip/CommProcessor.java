package com.obmerex.emp.tcpip;

import com.obmerex.emp.core.EMPException;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * The framing of the packages on a TCP/IP connection: each message is preceded by its length in
 * headLength decimal digits. The identity that pairs a reply with its request is the
 * identityLength bytes of the message at identityOffset (none by default).
 */
public class CommProcessor {

	private int headLength = 4;
	private int identityOffset = 0;
	private int identityLength = 0;

	public void setHeadLength(int headLength) {
		this.headLength = headLength;
	}

	public void setIdentityOffset(int identityOffset) {
		this.identityOffset = identityOffset;
	}

	public void setIdentityLength(int identityLength) {
		this.identityLength = identityLength;
	}

	public byte[] wrapMessagePackage(byte[] msg) throws EMPException {
		String head = String.valueOf(msg.length);
		if (head.length() > headLength) {
			throw new EMPException("Message of " + msg.length + " bytes too long for a " + headLength + " digit length head");
		}
		byte[] pkg = new byte[headLength + msg.length];
		byte[] digits = ("0000000000".substring(0, headLength - head.length()) + head).getBytes();
		System.arraycopy(digits, 0, pkg, 0, headLength);
		System.arraycopy(msg, 0, pkg, headLength, msg.length);
		return pkg;
	}

	/**
	 * The next message on in, null when the peer has closed the connection.
	 */
	public byte[] readPackage(InputStream in) throws IOException, EMPException {
		DataInputStream din = new DataInputStream(in);
		byte[] head = new byte[headLength];
		int first = din.read();
		if (first == -1) {
			return null;
		}
		head[0] = (byte) first;
		din.readFully(head, 1, headLength - 1);
		int length;
		try {
			length = Integer.parseInt(new String(head).trim());
		} catch (NumberFormatException e) {
			throw new EMPException("Bad length head [" + new String(head) + "]");
		}
		byte[] msg = new byte[length];
		try {
			din.readFully(msg);
		} catch (EOFException e) {
			throw new EMPException("Package ended before its " + length + " bytes");
		}
		return msg;
	}

	public Object getIdentity(byte[] msg) {
		int off = Math.min(identityOffset, msg.length);
		return new String(msg, off, Math.min(identityLength, msg.length - off));
	}
}
