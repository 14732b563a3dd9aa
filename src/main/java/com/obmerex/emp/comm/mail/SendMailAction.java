/*
 * Sends one e-mail as a flow action by reading each configured field name from the Context,
 * converting the values into arguments, and handing them to a SendMailService looked up by
 * serviceName. Recipient and attachment fields hold ';'-separated strings that are split into
 * Vectors, and each attachment path must exist on disk. Credentials go to authSend when hostType
 * trims to "1"; otherwise send is used. Every failure becomes a string result code instead of an
 * exception, and only a service return of 0 yields "0".
 */
package com.obmerex.emp.comm.mail;

import com.obmerex.emp.core.Context;
import com.obmerex.emp.core.EMPConstance;
import com.obmerex.emp.core.EMPException;
import com.obmerex.emp.flow.EMPAction;
import com.obmerex.emp.log.EMPLog;

import java.io.File;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * 组件调用流程配置中的一个发送电子邮件的服务调用动作
 */
public class SendMailAction extends EMPAction {

	//SMTP服务器地址配置
	String smtpHost = null;
	//发送电子邮件内容的格式
	String mailFormat = null;

	//用户名称
	String userNameField = null;
	//密码
	String passwordField = null;

	//发送人
	String mailFromField = null;
	//邮件接收地址列表
	String mailToListField = null;
	//邮件抄送地址列表
	String mailccListField = null;
	//邮件密送地址列表
	String mailbccListField = null;
	
	//访问邮件服务类型 1：授权模式 2：非授权模式，默认
	String hostType = null;
	
	// 邮件附件文件名
	String filePathField = null;
    
	//发送邮件的电子邮件服务提供者名
	String serviceName = null;

	//邮件标题
	String subjectField = null;
	//邮件内容
	String contentField = null;

	/**
	 * 发送电子邮件服务调用动作的默认执行方法 通过该方法，根据配置以及输入的参数执行相应的发送电子邮件方法，
	 * 并返回执行结果码
	 * 
	 * @param context Context 服务调用现场
	 * @return String 动作执行的结果
	 */
	public String execute(Context context) throws EMPException {
		
		// lretry is the code returned by the next guarded step if it fails; it is reassigned
		// before each block that returns it, so its starting value is never returned.
		String lretry = "2";
		
		//用户名称
        String lUserName = null;
        //密码
        String lPassword = null;

		//发送人
		String lsrcaddress = null;
		//邮件接收地址列表
		Vector ltoList = null;
		Vector lccList = null;
		Vector lbccList = null;
		//附件文件列表
		Vector lfileList = null;
		//邮件标题
		String lsubject = "";
		//邮件内容
		String lmessage = "";
		// A failure reading the user name, password or sender returns "2"; the three reads share
		// one handler.
		try {
			
            //用户名称
            lUserName = (String)context.getDataValue(userNameField);
            //密码
            lPassword = (String)context.getDataValue(passwordField);

			//发送人
			lsrcaddress = (String) context.getDataValue(mailFromField);
	        
		} catch (Exception e) {
			//场景变量设置错误
			return "2";
		}

		// Each configured list field is split on ';' with empty tokens skipped, so "a@x;;b@x"
		// gives two entries; a null field value makes StringTokenizer throw, and the result is
		// "3".
		try {
			if (mailToListField != null) {
				String ltos = (String) context.getDataValue(mailToListField);
				StringTokenizer tokens = new StringTokenizer(ltos, ";");
				ltoList = new Vector(tokens.countTokens());
				while (tokens.hasMoreElements()) {
					ltoList.add(tokens.nextElement());
				}
			}
			if (mailccListField != null) {
				String lccs = (String) context.getDataValue(mailccListField);
				StringTokenizer tokens = new StringTokenizer(lccs, ";");
				lccList = new Vector(tokens.countTokens());
				while (tokens.hasMoreElements()) {
					lccList.add(tokens.nextElement());
				}
			}
			if (mailbccListField != null) {
				String lbccs = (String) context.getDataValue(mailbccListField);
				StringTokenizer tokens = new StringTokenizer(lbccs, ";");
				lbccList = new Vector(tokens.countTokens());
				while (tokens.hasMoreElements()) {
					lbccList.add(tokens.nextElement());
				}
			}
		} catch (Exception e) {
			//场景变量设置错误
			return "3";
		}
		// Unlike the recipient fields, an empty filePathField is treated as unconfigured.
		try {
			if (filePathField != null && !"".equals(filePathField)) {
				String lfiles = (String) context.getDataValue(filePathField);
				//增加附件列表
				StringTokenizer tokens = new StringTokenizer(lfiles, ";");
				lfileList = new Vector(tokens.countTokens());
				while (tokens.hasMoreElements()) {
					String file = (String) tokens.nextElement();
					// The first missing file aborts the whole attachment list, and the action
					// returns "5" without sending.
					if (!(new File(file)).exists()) {
						throw new EMPException(
							"SendMailAction.execute(),file missed:" + file);
					}
					lfileList.add(file);

				}
			}
		} catch (Exception e) {
			//附件文件错误
			return "5";
		}

		// A null subjectField leaves the subject as the empty string; a read failure returns "10".
		if (subjectField != null) {
			lretry = "10";
			try {
				lsubject = (String) context.getDataValue(subjectField);
			} catch (Exception e) {
				return lretry;
			}
		}

		// The content field takes precedence, and mailFormat is used only when contentField is
		// null; if neither is set, the body is empty.
		if (contentField != null) {
			lretry = "10";
			try {
				lmessage = (String) context.getDataValue(contentField);
			} catch (Exception e) {
				return lretry;
			}
		} else if (mailFormat != null) {
			lretry = "-1";
			try {
				lmessage = (String) context.getFormat(mailFormat).format(context);
			} catch (Exception e) {
				return lretry;
			}
		}

		try {
			// A service that is not a SendMailService fails the cast here and falls to the outer
			// handler, which logs it and returns "10".
			SendMailService service = (SendMailService) context
				.getService(serviceName);
			if (service == null) {
				//邮件发送服务不存在
				return "7";
			}
			lretry = "-2";
			int retCode = -1;
			try {
				// The value is trimmed, so " 1 " also selects the authorised path.
				if (hostType != null && hostType.trim().equals("1")) {
					//授权模式发送邮件
					retCode = service.authSend(smtpHost, lUserName, lPassword, 
							lsrcaddress, ltoList, lccList, lbccList, lsubject, lmessage, lfileList);
				} else {
					//非授权模式发送邮件
					retCode = service.send(smtpHost, lsrcaddress, ltoList, lccList, lbccList, lsubject,
							lmessage, lfileList);
				}
			} catch (Exception e) {
				//发送过程中出现异常
				return lretry;
			}
			// Any nonzero service code is thrown and caught by the enclosing handler, so it is
			// logged and reported as "10"; for example, authSend returning 4 for a missing user
			// name gives "10".
			if (retCode != 0) {
				throw new EMPException("endMailAction.execute(),send mail error. retCode:" + retCode);
				
			} else {
				return String.valueOf(retCode);
			}
		} catch (Exception e){
			EMPLog.log(EMPConstance.EMP_COMM, EMPLog.ERROR, 0,
				"SendMailAction.execute(),send mail error." + e.getMessage(), e);
			//send email error
			return "10";
		}
	}

	/**
	 * 设置Email的SMTP服务器 该参数由框架在系统被创建时注入
	 * 
	 * @param value String SMTP服务器地址
	 */
	public void setSmtpHost(String value) {
		smtpHost = value;
	}
	
	/**
	 * 设置用户名字段
	 * 
	 * @param value String 用户名字段
	 */
	public void setUserNameField(String value) {
		userNameField = value;
	}
	
	/**
	 * 设置密码字段
	 * 
	 * @param value String 密码字段
	 */
	public void setPasswordField(String value) {
		passwordField = value;
	}

	/**
	 * 设置发送电子邮件发信人场景名的设置
	 * 
	 * @param value String 发信人电子邮件地址字段
	 */
	public void setMailFromField(String value) {
		mailFromField = value;
	}
	
	/**
	 * 设置发送电子邮件 收信人列表字段名的设置
	 * 
	 * @param value String 接收人电子邮件列表字段
	 */
	public void setMailToListField(String value) {
		mailToListField = value;
	}

	/**
	 * 设置抄送收件人列表字段名
	 * 
	 * @param value String 抄送收件人列表字段
	 */
	public void setMailccListField(String value) {
		mailccListField = value;
	}

	/**
	 * 设置密送收件人列表字段名
	 * 
	 * @param value String 密送收件人列表字段
	 */
	public void setMailbccListField(String value) {
		mailbccListField = value;
	}

	/**
	 * 设置发送电子邮件 邮件主题列表字段名的设置
	 * 
	 * @param value String 邮件主题字段
	 */
	public void setSubjectField(String value) {
		subjectField = value;
	}

	/**
	 * 设置发送电子邮件 邮件内容字段名的设置
	 * 
	 * @param value String 邮件内容字段
	 */
	public void setContentField(String value) {
		contentField = value;
	}

	/**
	 * 设置访问邮件服务类型 1：授权模式 其它：非授权模式
	 * 
	 * @param value String 访问邮件服务类型
	 */
	public void setHostType(String value) {
		hostType = value;
	}
	
	/**
	 * 设置发送邮件附件文件名（多个用;分隔＞
	 * 
	 * @param value String
	 */
	public void setFilePathField(String value) {
		filePathField = value;
	}

	/**
	 * 设置发送邮件内容所使用的格式
	 * 和邮件内容字段名配置不可同时使用
	 * 
	 * @param value String 邮件内容格式
	 */
	public void setMailFormat(String value) {
		mailFormat = value;
	}

	/**
	 * 设置发送邮件所使用的服务名
	 * 
	 * @param value String 发送邮件服务名称
	 */
	public void setServiceName(String value) {
		serviceName = value;
	}

	/**
	 * 显示默认的发送电子邮件服务调用动作配置信息
	 * 
	 * @return String 调用动作配置信息
	 */
	public String toString() {
		// Only the action name is shown, as "<name>"; field settings are not included.
		String result = "<" + getName();
		result += ">";
		return result;
	}
}
