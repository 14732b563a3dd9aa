/*
 * Holds the settings for one HTTP endpoint (URL, method, proxy, extra headers, charset, timeout)
 * and uses them in sendAndWait to build an HttpURLConnection for one message. The connection,
 * message, method and charset go to an HttpCommProcessThread; the caller blocks in waitForData up
 * to the timeout and then takes the thread's message as the reply. The setters must be called
 * before sending, since sendAndWait reads the fields directly. After every call, whether it
 * succeeds or fails, the shared curConnection counter is decremented and, if an HttpResource is
 * attached, the service is handed back to it.
 */
package com.obmerex.emp.comm.http;

import com.obmerex.emp.core.EMPConstance;
import com.obmerex.emp.core.EMPException;
import com.obmerex.emp.log.EMPLog;
import com.obmerex.emp.service.EMPService;
import com.obmerex.util.crypt.Base64;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.StringTokenizer;

/**
 * HttpService.
 */
public class HttpCommService extends EMPService
{
    private String httpURL;

    private String proxyUserName;

    private String proxyUserPass;

    private String reqHead;

    private String reqProxyIP;

    private int reqProxyPort = -1;

    private String reqMethod = "POST";

    private String useProxyAuthor;

    /**
     * The value "DEF" selects the platform default charset; any other value goes to
     * String.getBytes, where an unknown name throws UnsupportedEncodingException, an IOException
     * that sendAndWait rethrows as EMPException.
     */
    private String charSet = "DEF"; // 字符集，默认为当前系统字符集

    private int maxConnection = 10; //最大连结

    /**
     * Public and decremented under a lock on this instance at the end of each sendAndWait.
     */
    public int curConnection = 0; //当前链接
    
    private boolean isAlive = true;

    /**
     * When set, sendAndWait passes this service to releaseResource after each request.
     */
    private HttpResource resource = null;

    private int timeOut = 2000; //超时时间

    public HttpCommService()
    {
    }

    public HttpCommService(String name) throws IOException
    {
        super.setName(name);
    }

    public void terminate()
    {
        EMPLog.log(EMPConstance.EMP_COMM, EMPLog.INFO, 0, "Required to terminate the HTTPCommService: " + this.toString());
    }

    /**
     * Uses the configured timeOut field as the wait limit.
     */
    public String sendAndWait(String msg) throws EMPException
    {
        return sendAndWait(msg, timeOut);
    }
    public String sendAndWait(String msg, int timeOut) throws EMPException
    {
        String retMessage;
        int contentLength;
        try
        {
            String reqURL = httpURL;
            if (!"post".equalsIgnoreCase(this.reqMethod))
            {
                if (!(msg == null || msg.length() <= 0))
                {
                    reqURL = httpURL + "?" + msg;
                }
            }

            URL reqUrl = new URL(reqURL);
            HttpURLConnection reqConnection;
            // A proxy is used only when useProxyAuthor trims to "true" in any case and both a
            // non-blank IP and a port other than -1 are set; in every other case the connection is
            // direct.
            if (useProxyAuthor != null && useProxyAuthor.trim().equalsIgnoreCase("true"))
            {
                if (reqProxyIP == null || reqProxyIP.trim().length() == 0 || reqProxyPort == -1)
                {
                    reqConnection = (HttpURLConnection) reqUrl.openConnection();
                }
                else
                {
                    Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(reqProxyIP, reqProxyPort));
                    reqConnection = (HttpURLConnection) reqUrl.openConnection(proxy);
                    // The Basic credential is "name:password" encoded with the platform charset,
                    // so a null password becomes the text "null".
                    if (proxyUserName != null && proxyUserName.trim().length() != 0)
                    {
                        reqConnection.setRequestProperty("Proxy-Authorization", "Basic " + new String(Base64.encode((proxyUserName + ":"
                                + proxyUserPass).getBytes()))); // 进行代理服务器身份验证
                        reqConnection.setRequestProperty("Proxy-Connection", "Keep-Alive");
                    }
                }
            }
            else
            {
                reqConnection = (HttpURLConnection) reqUrl.openConnection();

            }
            contentLength = 0;
            // The length stays 0 for a null or empty message, and it is also computed for non-POST
            // methods where the message already went into the query string; "Test" gives 4 in
            // UTF-8.
            if (msg != null && msg.length() > 0)
            {
                // content length in the configured charset
                if (charSet.equals("DEF"))
                {
                    contentLength = msg.getBytes().length;
                }
                else
                {
                    contentLength = msg.getBytes(charSet).length;
                }

            }

            //setProperties
            if (reqHead != null)
            {
                // The format is "Name:Value|Name2:Value2"; each token is split at its first colon,
                // so "Accept:a:b" sets Accept to "a:b", and a token without a colon makes
                // substring throw StringIndexOutOfBoundsException, which is not caught here.
                StringTokenizer stName = new StringTokenizer(reqHead, "|");
                while (stName.hasMoreTokens())
                {
                    String reqMessage = (String) stName.nextElement();
                    int idx = reqMessage.indexOf(":");
                    String reqName = reqMessage.substring(0, idx);
                    String reqValue = reqMessage.substring(idx + 1, reqMessage.length());
                    reqConnection.setRequestProperty(reqName, reqValue);
                }
            }
            // set connection property
            reqConnection.setRequestMethod(reqMethod.toUpperCase());
            reqConnection.addRequestProperty("Content-Length", String.valueOf(contentLength));
            reqConnection.setDoInput(true); //允许从URLConnection读取数据
            reqConnection.setDoOutput(true); //允许向URLConnection写入数据
            HttpCommProcessThread rec = new HttpCommProcessThread(this, reqConnection, msg, reqMethod, charSet);
            rec.startUp();
            // Blocks for at most timeOut before the message is read, so getMessage may be called
            // before any reply has arrived.
            rec.waitForData(timeOut);
            retMessage = rec.getMessage();

        }
        catch (IOException ee)
        {
            EMPLog.log(EMPConstance.EMP_COMM, EMPLog.ERROR, 0, ee.getMessage());
            throw new EMPException(ee.getMessage());
        }
        catch (EMPException e)
        {
            throw e;
        }
        finally
        {
        	// Runs on both success and failure, so the counter and the resource release stay
        	// balanced with each call.
        	synchronized (this) {
        		curConnection--;
			}
            if (resource != null)
            {
                resource.releaseResource(this);
            }
        }

        return retMessage;

    }

    public void setReqMethod(String value)
    {
        this.reqMethod = value;
    }

    public void setReqProxyIP(String value)
    {
        this.reqProxyIP = value;
    }

    public void setReqProxyPort(int value)
    {
        this.reqProxyPort = value;
    }

    public void setUseProxyAuthor(String value)
    {
        this.useProxyAuthor = value;
    }

    public void setProxyUserName(String value)
    {
        this.proxyUserName = value;
    }

    public void setProxyUserPass(String value)
    {
        this.proxyUserPass = value;
    }

    public void setHttpURL(String value)
    {
        this.httpURL = value;

    }

    public void setReqHead(String head)
    {
        this.reqHead = head;
    }

    public int getMaxConnection()
    {
        return maxConnection;
    }

    public void setMaxConnection(int maxConnection)
    {
        this.maxConnection = maxConnection;
    }

    public String getHttpURL()
    {
        return httpURL;
    }

    public String getProxyUserName()
    {
        return proxyUserName;
    }

    public String getProxyUserPass()
    {
        return proxyUserPass;
    }

    public String getReqHead()
    {
        return reqHead;
    }

    public String getReqMethod()
    {
        return reqMethod;
    }

    public String getReqProxyIP()
    {
        return reqProxyIP;
    }

    public int getReqProxyPort()
    {
        return reqProxyPort;
    }

    public String getUseProxyAuthor()
    {
        return useProxyAuthor;
    }

    public boolean isAlive()
    {
        return isAlive;
    }

    public void setAlive(boolean isAlive)
    {
        this.isAlive = isAlive;
    }

    public void setHttpResource(HttpResource resource)
    {
        this.resource = resource;
    }

    public int getTimeOut()
    {
        return timeOut;
    }

    public void setTimeOut(int timeOut)
    {
        this.timeOut = timeOut;
    }

    /**
     * 设置请求与响应的字符集
     * @param charset
     */
    public void setCharset(String charset)
    {
        // The same value sets the Content-Length byte count and is passed to the processing
        // thread.
        this.charSet = charset;
    }

    /**
     * 获取字符集字符串
     * @return
     */
    public String getCharset()
    {
        return charSet;
    }

}
