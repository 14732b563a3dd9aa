/*
 * Stand-in for a CICS region behind its transaction gateway (a mainframe host, not rebuilt here): it takes the calls
 * that com.obmerex.emp.comm.CICS.CICSConnection sends (server, program, transaction, user, password, COMMAREA) and
 * answers each with return code 0 and the COMMAREA it was sent, as a program that leaves its COMMAREA unchanged.
 * Start: java -cp target/classes cics.CICSHost [port] (port 12006 by default, the example application's, on 127.0.0.1).
 */
package cics;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class CICSHost implements Runnable {

	private final ServerSocket server;

	/**
	 * Listens on 127.0.0.1 at port (0 for any free port) and answers in threads of its own.
	 */
	public CICSHost(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread t = new Thread(this, "CICSHost");
		t.setDaemon(true);
		t.start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void close() throws IOException {
		server.close();
	}

	public void run() {
		while (!server.isClosed()) {
			try {
				Socket s = server.accept();
				Thread t = new Thread(() -> serve(s));
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket s) {
		try (Socket socket = s) {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			while (true) {
				for (int i = 0; i < 5; i++) {
					in.readUTF(); // server, program, transaction, user, password
				}
				byte[] commArea = new byte[in.readInt()];
				in.readFully(commArea);
				out.writeInt(0);
				out.writeInt(commArea.length);
				out.write(commArea);
				out.flush();
			}
		} catch (IOException e) {
			// the connection ended
		}
	}

	public static void main(String[] args) throws Exception {
		CICSHost host = new CICSHost(args.length > 0 ? Integer.parseInt(args[0]) : 12006);
		System.out.println("CICS host stand-in on 127.0.0.1:" + host.getPort());
		Thread.currentThread().join();
	}
}
