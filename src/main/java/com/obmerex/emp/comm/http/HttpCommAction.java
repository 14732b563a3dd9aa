/*
 * Sends one request to an HTTP resource as a flow step and puts the reply into the context.
 * doExecute first resolves the HttpResource from a fixed service name, then from a service name
 * read from a context field, then from a directly injected resource, in that order. It builds the
 * request either by URL-encoding the values of a name=value string held in a context field or by
 * formatting the context with a named format. It then calls sendAndWait with or without a timeout,
 * and either stores the raw reply in a field or unformats it back into the context. initialize
 * checks that some resource source is configured.
 */
package com.obmerex.emp.comm.http;

import com.obmerex.emp.core.Context;
import com.obmerex.emp.core.EMPConstance;
import com.obmerex.emp.core.EMPException;
import com.obmerex.emp.flow.reversal.HostAccessAction;
import com.obmerex.emp.format.FormatElement;
import com.obmerex.emp.log.EMPLog;
import com.obmerex.emp.timerecorder.EMPTimerRecorder;

import java.net.URLEncoder;
import java.util.StringTokenizer;

public class HttpCommAction extends HostAccessAction {

    /**
     * 发送报文域名称.
     */
    private String msgField = null;

    /**
     * 接收报文域名称.
     */
    private String recMsgField = null;

    /**
     * 发送报文打包元素名
     */
    private String sendFormatName = "httpSendFormat";

    /**
     * 接收报文解包元素名
     */
    private String receiveFormatName = "httpReceiveFormat";

    /**
     * 超时时间.
     */
    private int timeOut = 0;

    /**
     * httpResource服务名
     */
    private String serviceName = null;

    /**
     * httpResource服务名数据域名
     */
    private String serviceNameDataField = null;

    /**
     * 编码
     */
    private String encoding = "UTF-8";

    /**
     * httpResource
     */

    private HttpResource httpResource = null;

    /**
     * 实际执行交易方法<br>
     * httpResource 优先级判断顺序为：<br>
     *         serviceName > serviceNameDataField > httpResource<br>
     * @param context 上下文
     * @return   -1 - 交易失败<br>
     *            0 - 交易成功<br>
     *            
     */
    public String doExecute(Context context) throws EMPException {
        // Start of the whole-step timing recorded in finally; a resolution error below is thrown
        // before the try block, so that case records no time.
        long beginTime = System.currentTimeMillis();
        HttpResource service = null;
        // Only the first configured source is used, so a set serviceName wins even when
        // serviceNameDataField or httpResource is also set. Errors in this block are thrown as
        // EMPException instead of being turned into "-1".
        if (this.serviceName != null) {
            service = (HttpResource) context.getService(serviceName);
            if (service == null)
                throw new EMPException("HttpResource named [" + serviceName + "] not found!");
        } else if (this.serviceNameDataField != null) {
            try {
                String svcName = (String) context.getDataValue(serviceNameDataField);
                if (svcName == null)
                    throw new EMPException("serviceNameDataField paramater set for HttpCommAction " + this.getName() + "valid, dataField value not set!");

                service = (HttpResource) context.getService(svcName);
                if (service == null)
                    throw new EMPException("HttpResource named [" + svcName + "] not found!");
            } catch (EMPException ee) {
                throw ee;
            } catch (Exception e) {
                throw new EMPException("serviceNameDataField paramater set for HttpCommAction " + this.getName() + "valid!", e);
            }

        } else if (this.httpResource != null) {
            service = this.httpResource;
        }

        try {
            String msg = null;

            // msgField takes priority over sendFormatName; if msgField is set but its value is
            // null, msg stays null and is sent that way.
            if (msgField != null) {
                msg = (String) context.getDataValue(msgField);
                if (msg != null) {
                    StringBuffer buf = new StringBuffer();
                    // Each name=value pair keeps its name and '=' and has only its value
                    // URL-encoded in the configured encoding, so "a=1 2&b=x" becomes "a=1+2&b=x".
                    // A token with no '=' gives idx -1, so the whole token is encoded. Empty
                    // tokens are skipped, so "a=1&&b=2" yields "a=1&b=2".
                    StringTokenizer tokenizer = new StringTokenizer(msg, "&");
                    while (tokenizer.hasMoreTokens()) {
                        String token = tokenizer.nextToken();
                        int idx = token.indexOf("=");
                        buf.append(token.substring(0, idx + 1));
                        buf.append(URLEncoder.encode(token.substring(idx + 1), encoding));
                        buf.append("&");
                    }
                    // Drops the trailing '&' added after the last pair; an input with no tokens,
                    // such as "&&", gives an empty string.
                    msg = buf.length() > 0 ? buf.substring(0, buf.length() - 1) : "";
                }

            } else if (sendFormatName != null) {
                FormatElement sendPackerElement = context.getFormat(sendFormatName);
                msg = (String) sendPackerElement.format(context);
            }
            EMPLog.log(EMPConstance.EMP_COMM, EMPLog.INFO, 0, "SendMessage: " + msg);

            // beg times only the round trip to the service for the log line below, unlike
            // beginTime, which spans the whole step.
            long beg = System.currentTimeMillis();
            String rm = null;
            // A timeOut of zero or less, including the default 0, calls the overload without a
            // timeout argument.
            if (timeOut <= 0) {
                rm = service.sendAndWait(msg);
            } else {
                rm = service.sendAndWait(msg, timeOut);
            }
            long curTime = System.currentTimeMillis();
            EMPLog.log(EMPConstance.EMP_COMM, EMPLog.INFO, 0, "ReceiveMessage: " + rm);
            EMPLog.log(EMPConstance.EMP_COMM, EMPLog.INFO, 0, "HttpCommAction named [" + this.getName() + "] takes " + String.valueOf(curTime - beg) + "(ms)!");

            //接收区
            if (recMsgField != null) {
                context.setDataValue(recMsgField, rm);
            } else {
                FormatElement receivePackerElement = context.getFormat(receiveFormatName);
                receivePackerElement.unFormat(rm, context);
            }

        } catch (Exception ee) {
            // Only the message is logged and "-1" returned, so failures in building, sending or
            // unpacking do not propagate to the caller.
            EMPLog.log(EMPConstance.EMP_COMM, EMPLog.ERROR, 0, ee.getMessage());
            return "-1";
        } finally {
            // Runs on both the "0" and "-1" paths and passes the time elapsed since beginTime to
            // EMPTimerRecorder under "COM".
            long timeCost = System.currentTimeMillis() - beginTime;
            EMPTimerRecorder.addThreadValue("COM", timeCost);
        }
        return "0";
    }

    /**
     * Rejects a configuration with none of the three service sources, so that when initialize has
     * run first, doExecute has a source to resolve.
     */
    public void initialize() throws EMPException {
        if (this.httpResource == null && this.serviceName == null && this.serviceNameDataField == null)
            throw new EMPException("HttpCommAction's  httpResource or serviceName or serviceNameDataField paramater not set, for:" + this.toString());
    }

    /**
     * <br>
     * 设置发送报文在context中对应的域名.
     * @param value String
     * 说明: 如果没有设置，则按照sendFormatName 打包发送报文。
     * 发送报文在context中对应的域名
     */
    public void setMsgField(String value) {
        this.msgField = value;
    }

    /**
     * <br>
     * 设置接收报文在context中对应的域名.
     * @param value String
     * 说明: 如果没有设置，则按照receiveFormatName 对接收的消息解包。
     * 接收报文在context中对应的域名
     */
    public void setRecMsgField(String value) {
        this.recMsgField = value;
    }

    /**
     *<br>
     * 设置发送报文打包格式
     * @param value String
     */
    public void setSendFormatName(String value) {
        this.sendFormatName = value;
    }

    /**
     *<br>
     * 设置接收报文解包格式
     * @param value String
     */
    public void setReceiveFormatName(String value) {
        this.receiveFormatName = value;
    }

    /**
     *<br>
     * 设置通讯超时时间
     * @param value int
     */
    public void setTimeOut(int value) {
        this.timeOut = value;
    }

    /**
     * <br>
     * 设置httpResource 服务名 .
     * @param value String
     * 说明: 如果没有设置，则查找serviceNameDataField或httpResource
     */
    public void setServiceName(String value) {
        this.serviceName = value;
    }

    /**
     * Used only to URL-encode the values taken from msgField; formatted messages and the service
     * call do not use it.
     */
    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public HttpResource getHttpResource() {
        return httpResource;
    }

    /**
     * Lowest-priority source, used only when neither serviceName nor serviceNameDataField is set.
     */
    public void setHttpResource(HttpResource httpResource) {
        this.httpResource = httpResource;
    }

}
