package com.obmerex.emp.tcpip;

import java.net.Socket;

/**
 * Told by a ListenPort of each socket it accepts and of each one that closes.
 */
public interface SocketListener {

	void newSocketAccepted(Socket socket);

	void socketClosed(Socket socket);
}
