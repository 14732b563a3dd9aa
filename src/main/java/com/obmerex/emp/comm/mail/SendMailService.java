/*
 * Builds and sends MIME mail through JavaMail using either an unauthenticated SMTP session (send)
 * or a session that logs in with a user name and password (authSend). Both methods fill each blank
 * argument from the service's configured defaults, re-encode every address, attach files as extra
 * multipart parts, and return an int code: 0 for sent, 1 for no host, 2 for no sender, 3 for no
 * recipients, 4 for missing credentials (authSend only), 6 for a failed connection (authSend
 * only), and 10 for a MessagingException. Defaults are set through the setters, and the list
 * setters split ';'-separated strings. Success is logged at INFO level with timing, and failures
 * go through trace at ERROR level.
 */
package com.obmerex.emp.comm.mail;

import com.obmerex.emp.core.EMPConstance;
import com.obmerex.emp.log.EMPLog;
import com.obmerex.emp.service.EMPService;

import java.io.IOException;
import java.util.Date;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * 发送电子邮件的默认服务类实现
 * 
 * 提供电子邮件发送功能的默认实现。符合SMTP协议的服务可以使用此类提供的
 * 邮件发送服务实现电子邮件的发送。
 * 
 */
public class SendMailService extends EMPService{

	/**
	 * These configured defaults are used by both send methods whenever the matching argument is
	 * null or blank.
	 */
	private String smtpHost = null;
	private String mailFrom = null;
	private Vector mailToList = null;
	private Vector mailccList = null;
	private Vector mailbccList = null;
	private boolean debug = false;
	
	//用户名称、密码
	private String password = null;
	private String userName = null;
	/**
	 * This is the charset used to reinterpret GBK bytes of every address in both send methods;
	 * setMailEncode changes it.
	 */
	private String mailEncode = "ISO-8859-1";

	/**
	 * 创建一个无名的邮件发送服务 应用程序不应该使用该方法创建邮件发送服务，而应该根据系统的
	 * 限制使用具有名字的邮件发送服务创建方法创建电子邮件发送服务。
	 */
	public SendMailService() {
	}

	/**
	 * 通过参数给定的服务名创建邮件发送服务
	 * 
	 * @param name String 邮件发送服务的名字
	 * @throws IOException
	 */
	public SendMailService(String name) throws IOException {
		super.setName(name);
	}
	
	/**
	 * 发送邮件方法
	 * 根据输入参数和配置的邮件服务器参数发送邮件
	 * 
	 * @param psmtpHost String
	 * @param pfrom String
	 * @param ptoList Vector
	 * @param pccList Vector
	 * @param pbccList Vector
	 * @param psubject String
	 * @param pmessage String
	 * @param pattFileList Vector
	 * @return int
	 * @throws Exception
	 */
	public int send(String psmtpHost, String pfrom, Vector ptoList,
			Vector pccList, Vector pbccList, String psubject, String pmessage,
			Vector pattFileList) throws Exception {

		// This stays 0 on every path that reaches the end of the method; other codes are returned
		// directly.
		int lretCode = 0;
		String lresult = null;
		try {
			// 从配置中读取服务器地址
			if (psmtpHost == null || psmtpHost.trim().equals(""))
				psmtpHost = smtpHost;

			// The SMTP host is checked after the fallback, so a blank argument with no configured
			// host returns 1.
			if (psmtpHost == null || psmtpHost.trim().equals(""))
				return 1;
				
			if (pfrom == null || pfrom.trim().equals(""))
				pfrom = mailFrom;

			if (pfrom == null || pfrom.trim().equals(""))
				return 2;
				
			if (ptoList == null || ptoList.size() == 0)
				ptoList = mailToList;

			if (ptoList == null || ptoList.size() == 0)
				return 3;
				
			// CC and BCC fall back to the defaults but are optional, so a missing value is not an
			// error.
			if (pccList == null || pccList.size() == 0)
				pccList = mailccList;

			if (pbccList == null || pbccList.size() == 0)
				pbccList = mailbccList;

			//定义邮件服务器
			Properties props = new Properties(System.getProperties());
			// Wrapping System properties as defaults lets these puts override them without
			// changing the JVM-wide settings.
			props.put("mail.smtp.host", psmtpHost);
			props.put("mail.smtp.auth", "false");
			// A fresh Session is built on each call with no Authenticator, matching
			// mail.smtp.auth=false.
			Session mysession = Session.getInstance(props, null);
			mysession.setDebug(debug);

			MimeMessage lmsg = new MimeMessage(mysession);

			pfrom = new String(pfrom.getBytes("GBK"), mailEncode);
			lmsg.setFrom(new InternetAddress(pfrom));
	        
			// Replies are directed to the sender address.
			InternetAddress[] replyAddress = new InternetAddress[1];
			replyAddress[0] = new InternetAddress(pfrom);
			lmsg.setReplyTo(replyAddress);
	        
			// Prepare message
			String mailToBefore;
			String mailTo;
			// The array is sized from the TO list and then replaced for CC and BCC, so each
			// recipient type gets its own array.
			InternetAddress[] addArr = new InternetAddress[ptoList.size()];
			for (int n=0;n<ptoList.size();n++) {
				mailToBefore = (String) ptoList.get(n);
				mailTo = new String(mailToBefore.getBytes("GBK"), mailEncode);
				addArr[n] = new InternetAddress(mailTo);
			}
			lmsg.setRecipients(Message.RecipientType.TO, addArr);

			if (pccList != null && pccList.size() != 0) {
				addArr = new InternetAddress[pccList.size()];
				String mailTopcc;
				for (int n=0;n<pccList.size();n++) {
					mailTopcc = new String(((String)pccList.get(n)).getBytes("GBK"), mailEncode);
					addArr[n] = new InternetAddress(mailTopcc);
				}
				lmsg.setRecipients(Message.RecipientType.CC, addArr);
			}
			if (pbccList != null && pbccList.size() != 0) {
				addArr = new InternetAddress[pbccList.size()];
				String mailTopbcc;
				for (int n=0;n<pbccList.size();n++) {
					mailTopbcc = new String(((String)pbccList.get(n)).getBytes("GBK"), mailEncode);
					addArr[n] = new InternetAddress(mailTopbcc);
				}
				lmsg.setRecipients(Message.RecipientType.BCC, addArr);
			}
			// Set the email subject
			lmsg.setSubject(psubject);

			// With attachments, the body becomes a multipart whose first part is the text,
			// followed by one part per file, named by FileDataSource.getName (the last path
			// element); without attachments, it is a single text body.
			if (pattFileList != null && pattFileList.size() != 0) {
				// 增加文件附件
				// Create a multi-part to combine the parts
				MimeMultipart multi = new MimeMultipart();

				// Create and fill part for the text
				BodyPart textBodyPart = new MimeBodyPart();
				textBodyPart.setText(pmessage);
				multi.addBodyPart(textBodyPart);

				for (int n=0;n<pattFileList.size();n++) {
					String fileName = (String) pattFileList.get(n);

					// Create a datasource from [local file]
					FileDataSource fds = new FileDataSource(fileName);

					// Create and fill part for the attached file
					BodyPart fileBodyPart = new MimeBodyPart();
					fileBodyPart.setDataHandler(new DataHandler(fds));
					fds.getName();
					fileBodyPart.setFileName(fds.getName());
					multi.addBodyPart(fileBodyPart);
				}
				// Put parts in message
				lmsg.setContent(multi);

			} else {
				lmsg.setText(pmessage);
			}

			lmsg.setSentDate(new java.util.Date());
			// This updates the message headers after the content and sent date are set, before
			// transmission.
			lmsg.saveChanges();

			long btime = System.currentTimeMillis();
			// Transport.send opens and closes its own connection using the session's host.
			Transport.send(lmsg);

			// The summary uses Vector.toString, for example "[a@x, b@x]", and the elapsed time
			// covers only the transmission.
			lresult = pfrom + "发送成功<br>" + "收件人：" + ptoList + "<br>";
			if (pccList != null && pccList.size() > 0)
				lresult += "抄　送：" + pccList + "<br>";
			if (pbccList != null && pbccList.size() > 0)
				lresult += "密　送：" + pbccList + "<br>";
			lresult += "共耗时:" + (System.currentTimeMillis() - btime) + "ms<br>";
			//此段逻辑不区分，不抛异常即发送成功
			lretCode = 0;
			//发送不正常时应记录异常信息，并返回状态码
		} catch (MessagingException me) {
			lresult = "发送不正常";
			trace(lresult);
			return 10;
		}
		
		// The log is written only after a successful send, because failure paths return earlier.
		EMPLog.log(
			EMPConstance.EMP_COMM,
			EMPLog.INFO,
			0,
			lresult);
		return lretCode;
	}

	/**
	 * 授权发送邮件方法
	 * 根据输入参数和配置的邮件服务器参数发送邮件
	 * 
	 * @param psmtpHost String
	 * @param puserName String
	 * @param ppassword String
	 * @param pfrom String
	 * @param ptoList Vector
	 * @param pccList Vector
	 * @param pbccList Vector
	 * @param psubject String
	 * @param pmessage String
	 * @param pattFileList Vector
	 * @return int
	 * @throws Exception
	 */
	public int authSend(String psmtpHost, String puserName, String ppassword, String pfrom, Vector ptoList,
			Vector pccList, Vector pbccList, String psubject, String pmessage,
			Vector pattFileList) throws Exception {

		int lretCode = 0;
		String lresult = null;
		try {
			// 从配置中读取服务器地址
			if (psmtpHost == null || psmtpHost.trim().equals(""))
				psmtpHost = smtpHost;

			if (psmtpHost == null || psmtpHost.trim().equals(""))
				return 1;
				
			if (pfrom == null || pfrom.trim().equals(""))
				pfrom = mailFrom;

			if (pfrom == null || pfrom.trim().equals(""))
				return 2;
				
			if (ptoList == null || ptoList.size() == 0)
				ptoList = mailToList;

			if (ptoList == null || ptoList.size() == 0)
				return 3;
				
//			用户名称
            if (puserName == null || puserName.trim().equals(""))
            	puserName = userName;
            	
            // A user name is required for authenticated sending, so a blank argument with no
            // default returns 4.
            if (puserName == null || puserName.trim().equals(""))
            	return 4;
            
//          密码
            if (ppassword == null || ppassword.trim().equals(""))
            	ppassword = password;
            	
            // The password is checked only for null, so an empty configured password passes and is
            // sent to the server.
            if (ppassword == null)
            	return 4;
			
//			定义邮件服务器
			Properties props = new Properties(System.getProperties());
			props.put("mail.smtp.host", psmtpHost);
//			用户验证
			props.put("mail.smtp.auth", "true");

			Session mysession = Session.getInstance(props, null);
			mysession.setDebug(debug);
			
//			用于发送邮件的传输服务
			Transport transport = mysession.getTransport("smtp");
			
			MimeMessage lmsg = new MimeMessage(mysession);
			
			pfrom = new String(pfrom.getBytes("GBK"), mailEncode);
			lmsg.setFrom(new InternetAddress(pfrom));
	        
			InternetAddress[] replyAddress = new InternetAddress[1];
			replyAddress[0] = new InternetAddress(pfrom);
			lmsg.setReplyTo(replyAddress);
	        
			// Prepare message
			String mailTo;
			InternetAddress[] addArr = new InternetAddress[ptoList.size()];
			for (int n=0;n<ptoList.size();n++) {
				mailTo = new String(((String)ptoList.get(n)).getBytes("GBK"), mailEncode);
				addArr[n] = new InternetAddress(mailTo);
			}
			lmsg.setRecipients(Message.RecipientType.TO, addArr);

			if (pccList != null && pccList.size() != 0) {
				addArr = new InternetAddress[pccList.size()];
				String mailTopcc;
				for (int n=0;n<pccList.size();n++) {
					mailTopcc = new String(((String)pccList.get(n)).getBytes("GBK"), mailEncode);
					addArr[n] = new InternetAddress(mailTopcc);
				}
				lmsg.setRecipients(Message.RecipientType.CC, addArr);
			}
			if (pbccList != null && pbccList.size() != 0) {
				addArr = new InternetAddress[pbccList.size()];
				String mailTopbcc;
				for (int n=0;n<pbccList.size();n++) {
					mailTopbcc = new String(((String)pbccList.get(n)).getBytes("GBK"), mailEncode);
					addArr[n] = new InternetAddress(mailTopbcc);
				}
				lmsg.setRecipients(Message.RecipientType.BCC, addArr);
			}
			// Set the email subject
			lmsg.setSubject(psubject);

			if (pattFileList != null && pattFileList.size() != 0) {
				// 增加文件附件
				// Create a multi-part to combine the parts
				MimeMultipart multi = new MimeMultipart();

				// Create and fill part for the text
				BodyPart textBodyPart = new MimeBodyPart();
				textBodyPart.setText(pmessage);
				multi.addBodyPart(textBodyPart);

				for (int n=0;n<pattFileList.size();n++) {
					String fileName = (String) pattFileList.get(n);

					// Create a datasource from [local file]
					FileDataSource fds = new FileDataSource(fileName);

					// Create and fill part for the attached file
					BodyPart fileBodyPart = new MimeBodyPart();
					fileBodyPart.setDataHandler(new DataHandler(fds));
					fileBodyPart.setFileName(fds.getName());
					multi.addBodyPart(fileBodyPart);
				}
				// Put parts in message
				lmsg.setContent(multi);

			} else {
				lmsg.setText(pmessage);
			}

			lmsg.setSentDate(new java.util.Date());
			lmsg.saveChanges();
			
			try {
				// Connection and login failures return 6, separately from the general code 10.
				transport.connect(psmtpHost, puserName, ppassword);
			} catch (MessagingException me) {
				lresult = "连接邮件服务器失败";
				trace(lresult);
				return 6;
			}

			long btime = System.currentTimeMillis();
			try {
				// getAllRecipients covers TO, CC and BCC, and the finally block closes the
				// connection even when sending throws.
				transport.sendMessage(lmsg, lmsg.getAllRecipients());
			} finally {
				transport.close();
			}

			lresult = pfrom + "发送成功<br>" + "收件人：" + ptoList + "<br>";
			if (pccList != null && pccList.size() > 0)
				lresult += "抄　送：" + pccList + "<br>";
			if (pbccList != null && pbccList.size() > 0)
				lresult += "密　送：" + pbccList + "<br>";
			// Timing starts after login, so it measures only sendMessage and close.
			lresult += "共耗时:" + (System.currentTimeMillis() - btime) + "ms<br>";
			
			//此段逻辑不区分，不抛异常即发送成功
			lretCode = 0;
			//发送不正常时应记录异常信息，并返回状态码
		} catch (MessagingException me) {
			lresult = "发送不正常";
			trace(lresult);
			return 10;
		}
		
		EMPLog.log(
			EMPConstance.EMP_COMM,
			EMPLog.INFO,
			0,
			lresult);
		return lretCode;
	}

	public boolean getDebug() {
		return debug;
	}

	/**
	 * 获得默认发送人信息
	 * 
	 * @return String
	 */
	public String getMailFrom() {
		return this.mailFrom;
	}

	/**
	 * 获得默认接收人信息
	 * 
	 * @return Vector
	 */
	public Vector getMailTo() {
		// getMailTo and getMailToList return the same default list object.
		return this.mailToList;
	}

	/**
	 * 获取SMTP服务器地址
	 * 
	 * @return String
	 */
	public String getSmtpHost() {
		return smtpHost;
	}
	
	/**
	 * 获取密码
	 * 
	 * @return String
	 */
	public String getPassword() {
		return password;
	}
	
	/**
	 * 获取用户名称
	 * 
	 * @return String
	 */
	public String getUserName() {

		return userName;
	}
	
	/**
	 * 获取默认接收人列表
	 * 
	 * @return Vector
	 */
	public Vector getMailToList() {
		return mailToList;
	}

	/**
	 * 设置默认的电子邮件发送人地址
	 * 
	 * @param value String
	 */
	public void setMailFrom(String value) {
		mailFrom = value;
	}

	public void setMailToList(String mailToString){
		// A null or blank string leaves any previously set list unchanged; otherwise, the string
		// is split on ';' and empty tokens are dropped.
		if(mailToString!=null && !"".equals(mailToString.trim())){
			StringTokenizer tokens = new StringTokenizer(mailToString, ";");
			mailToList = new Vector(tokens.countTokens());
			while (tokens.hasMoreElements()) {
				mailToList.add(tokens.nextElement());
			}
		}
	}
	
	public void setMailccList(String mailccString) {
		// This follows the same rule as the TO list, so a blank value keeps the earlier CC
		// defaults.
		if(mailccString!=null && !"".equals(mailccString.trim())){
			StringTokenizer tokens = new StringTokenizer(mailccString, ";");
			mailccList = new Vector(tokens.countTokens());
			while (tokens.hasMoreElements()) {
				mailccList.add(tokens.nextElement());
			}
		}
	}
	
	public void setMailbccList(String mailbccString) {
		// This follows the same rule as the TO list, so a blank value keeps the earlier BCC
		// defaults.
		if(mailbccString!=null && !"".equals(mailbccString.trim())){
			StringTokenizer tokens = new StringTokenizer(mailbccString, ";");
			mailbccList = new Vector(tokens.countTokens());
			while (tokens.hasMoreElements()) {
				mailbccList.add(tokens.nextElement());
			}
		}
	}

	/**
	 * 设置邮件服务器的地址
	 * 
	 * @param value String
	 */
	public void setSmtpHost(String value) {
		smtpHost = value;
	}
	
	/**
	 * 设置登录用户密码
	 * 
	 * @param value String
	 */
	public void setPassword(String value) {
		password = value;
	}
	
	/**
	 * 设置登录用户名称
	 * 
	 * @param value String
	 */
	public void setUserName(String value) {
		userName = value;
	}
	
	private void trace(String info) {
		// Failures are logged at ERROR level with a fixed prefix, and the send methods return
		// their own codes after this call.
		EMPLog.log(
			EMPConstance.EMP_COMM,
			EMPLog.ERROR,
			0,
			"send mail error: " + info);
	}
	
	/**
	 * 设置邮件编码
	 * 
	 * @param value String 邮件编码
	 */
	public void setMailEncode(String value) {
		// The new charset applies to address conversion in every later send or authSend call.
		mailEncode = value;
	}

	public void setDebug(boolean b) {
		debug = b;

	}
}
