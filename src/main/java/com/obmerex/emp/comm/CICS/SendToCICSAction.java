/*
 * Runs one host call through a CICSResource: formats the context with the send format, sends the
 * text through the resource named by resourceId with the configured timeout, unformats the reply
 * back into the context, and returns the host code read from rsHostCode. A missing resource id, a
 * format or unformat failure, a service that is missing or not a CICSResource, and a null reply
 * each raise EMPException.
 */
package com.obmerex.emp.comm.CICS;

import com.obmerex.emp.core.Context;
import com.obmerex.emp.core.EMPConstance;
import com.obmerex.emp.core.EMPException;
import com.obmerex.emp.flow.reversal.HostAccessAction;
import com.obmerex.emp.format.EMPFormatException;
import com.obmerex.emp.format.FormatElement;
import com.obmerex.emp.log.EMPLog;
import com.obmerex.emp.service.EMPService;

public class SendToCICSAction extends HostAccessAction {
	private String resourceId;
        //超时时间
        private long timeout = 60*1000;
	private String sendFormatName = "hostSendFormat";
	private String receiveFormatName = "hostReceiveFormat";
	//交易结果标志。交易成功为'0'，失败为其他
	private String succFlag = "0";
	
	public void setCicsResourceName(String resourceId){
		this.resourceId = resourceId;
	}
	
	public void setReceiveFormatName(String receiveFormatName) {
		this.receiveFormatName = receiveFormatName;
	}
	public void setSendFormatName(String sendFormatName) {
		this.sendFormatName = sendFormatName;
	}
	public void setSuccFlag(String succFlag) {
		this.succFlag = succFlag;
	}
	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}
	
	
	
	public String doExecute(Context context) throws EMPException {
		String sMessage = null;
		if (resourceId == null || "".equals(resourceId))
			throw new EMPException("SendToCICSAction failed! resourceID should be defined!");
		
		//format, 打包
		try{
			FormatElement sendFormatElement = context.getFormat(sendFormatName);
			sMessage = (String) sendFormatElement.format(context);
		}catch(EMPFormatException ee){
			throw new EMPException("SendToCICSAction failed! Format data Error:"+ee.getMessage());
		}
		//communicate, 通讯
		EMPService aService = (EMPService)context.getService(resourceId);
		// isAssignableFrom also accepts subclasses of CICSResource.
		if (aService == null || !CICSResource.class.isAssignableFrom(aService.getClass()))
			throw new EMPException("SendToCICSAction failed! CICSResource " + resourceId + " not defined!");
		CICSResource service = (CICSResource) aService;
				
		//to send and receive
		long curTime = System.currentTimeMillis();
		String rMessage = service.sendAndReceive(sMessage, timeout, context);
		long intvl = System.currentTimeMillis() - curTime;
		EMPLog.log(EMPConstance.EMP_COMM, 
					EMPLog.INFO, 
					0, 
					"CICS Communication "+getName()+" took "+String.valueOf(intvl)+" ms.", null);
		//unformat, 解包
		if (rMessage == null){
			// sendAndReceive gives null when no message came back or the host's receive code was
			// nonzero.
			throw new EMPException("SendToCICSAction failed! CICS Communication ERROR!");
		}
		try{
			FormatElement receiveFormatElement = context.getFormat(receiveFormatName);
			receiveFormatElement.unFormat(rMessage, context);
		}catch(Exception ee){			
			throw new EMPException("SendToCICSAction failed! Unformat data Error:"+ee.getMessage());
		}

		//逻辑判断succ
		String ret = (String) context.getDataValue("rsHostCode");
		// A code that differs from succFlag but is "0" becomes "-1", so the caller does not read
		// it as success; e.g. succFlag "00" with reply "0" returns "-1". Every code that does not
		// match succFlag is logged.
		if (!succFlag.equals(ret)){
			if ("0".equals(ret))
				ret = "-1";
			if (!"0".equals(ret)){
				EMPLog.log(EMPConstance.EMP_COMM, 
						EMPLog.INFO, 
						0, 
						"Error message from CICS Host: "+ret, null);
			}
		}
		return ret;
		
	}

}
