/*
 * Transfers one file per call over FTP with Apache Commons Net. FtpFile connects with the
 * configured host, port, user, password, passive mode and time out, and changes to remotePath when
 * one is given. It then stores or retrieves the file and disconnects whether or not the call
 * succeeds.
 */
package com.obmerex.emp.comm.ftp;

import com.obmerex.emp.core.EMPException;
import com.obmerex.emp.service.EMPService;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/**
 * FTP文件服务: moves one file a call between the local path and the remote directory of the FTP
 * server at host:port, logged in as user. fileType is "ASCII" or "BINARY" (the default); tranType
 * is "PUT" (upload) or "GET" (download).
 */
public class FtpFileService extends EMPService {

	private String host;
	private int port = 21;
	private String user;
	private String password;
	private boolean passiveMode = true;
	/**
	 * In milliseconds, used both as the connect time out and as the default socket time out.
	 */
	private int timeOut = 30000;

	public void setHost(String host) {
		this.host = host;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setPassiveMode(boolean passiveMode) {
		this.passiveMode = passiveMode;
	}

	public void setTimeOut(int timeOut) {
		this.timeOut = timeOut;
	}

	public void FtpFile(String fileType, String tranType, String localFileName, String localPath, String remoteFileName, String remotePath) throws Exception {
		boolean put = "PUT".equalsIgnoreCase(tranType);
		// tranType is checked, ignoring case, before any connection is opened.
		if (!put && !"GET".equalsIgnoreCase(tranType)) {
			throw new EMPException("FTP tranType must be PUT or GET, not " + tranType);
		}
		FTPClient ftp = new FTPClient();
		ftp.setConnectTimeout(timeOut);
		ftp.setDefaultTimeout(timeOut);
		try {
			ftp.connect(host, port);
			// Both a non-success reply to connect and a refused login end the call with an
			// exception carrying the server's reply text.
			if (!FTPReply.isPositiveCompletion(ftp.getReplyCode()) || !ftp.login(user, password)) {
				throw new EMPException("FTP login to " + host + ":" + port + " refused: " + ftp.getReplyString());
			}
			if (passiveMode) {
				ftp.enterLocalPassiveMode();
			}
			// Any fileType other than ASCII, null included, selects binary.
			ftp.setFileType("ASCII".equalsIgnoreCase(fileType) ? FTP.ASCII_FILE_TYPE : FTP.BINARY_FILE_TYPE);
			if (remotePath != null && remotePath.length() > 0 && !ftp.changeWorkingDirectory(remotePath)) {
				throw new EMPException("FTP remote path " + remotePath + " not found: " + ftp.getReplyString());
			}
			boolean done;
			if (put) {
				// The local name is localPath and localFileName joined directly, so localPath
				// needs its trailing separator; the stream closes even if the transfer throws.
				try (InputStream in = new FileInputStream(localPath + localFileName)) {
					done = ftp.storeFile(remoteFileName, in);
				}
			} else {
				try (OutputStream out = new FileOutputStream(localPath + localFileName)) {
					done = ftp.retrieveFile(remoteFileName, out);
				}
			}
			// storeFile and retrieveFile report a refused transfer by returning false rather than
			// throwing.
			if (!done) {
				throw new EMPException("FTP " + tranType + " of " + remoteFileName + " failed: " + ftp.getReplyString());
			}
			ftp.logout();
		} finally {
			// Runs on success and on every exception, so a connected client is never left open.
			if (ftp.isConnected()) {
				ftp.disconnect();
			}
		}
	}
}
