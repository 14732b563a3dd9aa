/*
 * Exposes EMP business-logic flows as SOAP web services over HTTP. A GET on <servlet path>/<id>
 * returns a WSDL generated from that service's flow, or an HTML list of all services. A POST is
 * parsed into a SOAP message, matched to a service by the last URI segment, loaded into a cloned
 * flow context and run, and the reply or a SOAP fault is written back. The services map is filled
 * through addWebService while the servlet context file is parsed, and reloadServiceContext
 * rebuilds it. Every request first passes checkInitialize, which re-runs initialization when the
 * component factory is missing or closed.
 */
package com.obmerex.emp.access.webservice;

import com.obmerex.emp.accesscontrol.AccessManager;
import com.obmerex.emp.component.factory.ComponentFactory;
import com.obmerex.emp.component.factory.EMPFlowComponentFactory;
import com.obmerex.emp.component.factory.ServletContextFactory;
import com.obmerex.emp.core.Context;
import com.obmerex.emp.core.EMPConstance;
import com.obmerex.emp.core.EMPException;
import com.obmerex.emp.flow.EMPBusinessLogic;
import com.obmerex.emp.flow.EMPFlow;
import com.obmerex.emp.log.EMPLog;
import com.obmerex.emp.session.Session;
import com.obmerex.emp.session.SessionManager;
import com.obmerex.emp.transaction.EMPTransactionManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeader;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;

/**
 * EMP WebService Servlet
 */
public class EMPWebServiceServlet extends HttpServlet {
    private static final long serialVersionUID = 1L;

    /**
     * Finds, creates and removes sessions for session-aware services; destroy terminates it and
     * reloadServiceContext carries its sessions across a reload.
     */
    private SessionManager sessionManager;

    /**
     * Optional; when null no access check is made, otherwise a non-null token from checkAccess
     * brackets the request with beginAccess and endAccess.
     */
    private AccessManager accessManager;

    /**
     * Created in init; builds both the incoming messages, from request headers and body, and the
     * empty replies.
     */
    private MessageFactory msgFactory;

    /**
     * Supplies flows, contexts and data type definitions; when null or closed, checkInitialize
     * triggers a re-initialization.
     */
    private EMPFlowComponentFactory componentFactory;

    /**
     * Name under which the shared component factory is looked up when no iniFile is configured,
     * and during re-initialization.
     */
    private String factoryName;

    /**
     * When set, this servlet builds its own factory from rootPath plus this file and closes it in
     * destroy; when null, a shared factory is used.
     */
    private String empIniFileName;

    /**
     * Name of the message field that carries the session id, and of the context field the new
     * session id is written to.
     */
    private String sessionIdField;

    /**
     * Service name to WebServiceInfo. It is volatile because reloadServiceContext swaps in a whole
     * new map that request threads read without a lock.
     */
    private volatile Map services;

    /**
     * Non-null only during reloadServiceContext, so addWebService fills it instead of the map
     * being served.
     */
    private Map loadingServices;

    /**
     * Base directory using forward slashes and ending in a slash; the ini and context file names
     * are appended to it.
     */
    private String rootPath;

    public EMPWebServiceServlet() {
        super();
    }

    /**
     * Answers 403 without dispatching when initialization cannot be completed; otherwise normal
     * HttpServlet dispatch to doGet or doPost.
     */
    @Override
    public void service(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        if (!checkInitialize()) {
            response.setStatus(HttpServletResponse.SC_FORBIDDEN);
        } else {
            super.service(request, response);
        }
    }

    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response) {
        try {
            String reqURL = request.getRequestURI();
            int idx = reqURL.lastIndexOf('/');
            // Only a URI with no slash at all is rejected here.
            if (idx == -1) {
                throw (new EMPException("Invalid request URI!"));
            }
            // For example "/app/ws/Query" gives "Query", and "/app/ws/" gives "", which matches no
            // service.
            String serviceId = reqURL.substring(idx + 1);
            WebServiceInfo service = (WebServiceInfo) services.get(serviceId);
            // An unknown or empty id lists all services, with links to <servlet path>/<service>.
            // A known id returns its WSDL, which names the request URL as the service address.
            if (service == null) {
                response.setContentType("text/html; charset=utf-8");
                reqURL = request.getContextPath() + request.getServletPath();
                response.getWriter().write(getServiceList(reqURL));
            } else {
                String flowId = service.getEMPFlowId();
                // Assumes the service's flow is an EMPBusinessLogic; the WSDL builder reads it
                // together with the factory's data type definitions.
                EMPBusinessLogic flow = (EMPBusinessLogic) componentFactory.getEMPFlow(flowId);
                WSDLBuilder builder = new WSDLBuilder();
                builder.setTargetURL(request.getRequestURL().toString());
                builder.setDataTypeDefs(componentFactory.getDataTypeDefine());
                String wsdlContent = builder.buildWSDLFromEMPBiz(flow);
                response.setContentType("text/xml; charset=utf-8");
                response.getWriter().write(wsdlContent);
            }
        } catch (Exception e) {
            // Any failure, such as an unknown flow or a failed cast or WSDL build, is logged and
            // answered with 500 and no body.
            EMPLog.log(EMPConstance.EMP_WEBSERVICE, EMPLog.ERROR, 0,
                "Failed to get WebService info for " + request.getRequestURI(), e);
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * One table row per service, in the map's unspecified iteration order; each link is the
     * escaped uri plus "/" plus the service key.
     */
    private String getServiceList(String uri) {
        StringBuffer buf = new StringBuffer(
            "<html><head><title>EMP WebService List</title><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"/></head><body>");
        buf.append("<table><tr><th>ServiceID</th><th>Description</th></tr>");
        Object[] svcIds = services.keySet().toArray();
        for (int i = 0; i < svcIds.length; i++) {
            String key = (String) svcIds[i];
            WebServiceInfo svcInfo = (WebServiceInfo) services.get(key);
            buf.append("<tr><td><a href=\"");
            buf.append(escapeHtml(uri));
            buf.append("/");
            buf.append(key);
            buf.append("\">");
            buf.append(key);
            buf.append("</a></td>");
            buf.append("<td>");
            buf.append(svcInfo.getDescription());
            buf.append("</td></tr>");
        }
        buf.append("</table></body></html>");
        return buf.toString();
    }

    /**
     * Replaces the five HTML-special characters with entities, so a"b becomes a&quot;b; null gives
     * an empty string.
     */
    private static String escapeHtml(String s) {
        if (s == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    @Override
    public void doPost(HttpServletRequest request, HttpServletResponse response) {
        try {
            String remoteIP = request.getRemoteAddr();
            EMPLog.log(EMPConstance.EMP_WEBSERVICE, EMPLog.INFO, 0,
                "Request from [" + remoteIP + "] " + request.getRequestURI() + " ...");
            // HTTP headers are copied so the message factory sees the request's content type when
            // parsing the body.
            MimeHeaders mimeHeaders = getMimeHeaders(request);
            SOAPMessage soapMessage = msgFactory.createMessage(mimeHeaders, request
                .getInputStream());
            // The parsed message is serialized into a buffer only to log it.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            soapMessage.writeTo(out);
            EMPLog.log(EMPConstance.EMP_WEBSERVICE, EMPLog.INFO, 0, "SOAP Message: \n"
                    + new String(out.toByteArray()));
            SOAPMessage soapMessageReply = doProcessServiceRequest(request, soapMessage);
            if (soapMessageReply != null) {
                // Saving pending changes before headers are copied keeps the reply's MIME headers
                // in line with its content.
                if (soapMessageReply.saveRequired()) {
                    soapMessageReply.saveChanges();
                }
                // A reply carrying a fault is sent with 500, any other reply with 200.
                if (containsFault(soapMessageReply)) {
                    response.setStatus(javax.servlet.http.HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                } else {
                    response.setStatus(javax.servlet.http.HttpServletResponse.SC_OK);
                }
                response.setContentType("text/xml; charset=utf-8");
                putHeaders(soapMessageReply.getMimeHeaders(), response);
                ServletOutputStream sOutputStream = response.getOutputStream();
                soapMessageReply.writeTo(sOutputStream);
                sOutputStream.flush();
                // The reply is serialized a second time, after the client has it, only for the
                // log.
                ByteArrayOutputStream replayOut = new ByteArrayOutputStream();
                soapMessageReply.writeTo(replayOut);
                EMPLog.log(EMPConstance.EMP_WEBSERVICE, EMPLog.INFO, 0,
                    "Reply SOAP Message: \n" + new String(replayOut.toByteArray()));
            }
            EMPLog.log(EMPConstance.EMP_WEBSERVICE, EMPLog.INFO, 0, "Process Request from ["
                    + remoteIP + "] " + request.getRequestURI() + " OK.");
        } catch (Exception exception) {
            // Failures are only logged here; no status is set, so the response keeps whatever was
            // already written or the container's default.
            EMPLog.log(EMPConstance.EMP_WEBSERVICE, EMPLog.ERROR, 0,
                "Failed to process WebService request for " + request.getRequestURI(), exception);
        }
    }

    /**
     * Each header value is split on commas into separate trimmed entries, so "Accept: text/xml,
     * application/soap+xml" yields two Accept headers.
     */
    protected MimeHeaders getMimeHeaders(HttpServletRequest request) {
        MimeHeaders mimeHeaders = new MimeHeaders();
        for (Enumeration en = request.getHeaderNames(); en.hasMoreElements();) {
            String headerName = (String) en.nextElement();
            String headerVal = request.getHeader(headerName);
            StringTokenizer tk = new StringTokenizer(headerVal, ",");
            while (tk.hasMoreTokens()) {
                mimeHeaders.addHeader(headerName, tk.nextToken().trim());
            }
        }
        return mimeHeaders;
    }

    /**
     * Uses addHeader, so repeated names in the reply become repeated HTTP headers.
     */
    private void putHeaders(MimeHeaders headers, HttpServletResponse response) {
        Iterator hs = headers.getAllHeaders();
        while (hs.hasNext()) {
            MimeHeader header = (MimeHeader) hs.next();
            response.addHeader(header.getName(), header.getValue());
        }
    }

    /**
     * Errors become a SOAP fault in the reply instead of an exception to the caller. The empty
     * reply is created first so the fault has a message to go into.
     */
    protected SOAPMessage doProcessServiceRequest(HttpServletRequest request, SOAPMessage msg) {
        SOAPMessage resp = null;
        Context context = null;
        Object accessObj = null;
        // Taken before any work and handed to endAccess, so the measured time covers the whole
        // request.
        long beginTimeStamp = System.currentTimeMillis();
        try {
            resp = msgFactory.createMessage();
            String reqURL = request.getRequestURI();
            int idx = reqURL.lastIndexOf('/');
            if (idx == -1) {
                throw (new EMPException("invalid service request!"));
            }
            String serviceId = reqURL.substring(idx + 1);
            WebServiceInfo service = (WebServiceInfo) services.get(serviceId);
            if (service == null) {
                throw (new EMPException("WebService named " + serviceId + " not found!"));
            }
            // A service switched off through disableService stays in the map but is rejected with
            // a fault.
            if (!service.isEnabled()) {
                throw (new EMPException("WebService named " + serviceId
                        + " not enabled to access!"));
            }
            // 设定package用于数据处理
            EMPSOAPPackage soapPackage = new EMPSOAPPackage();
            // 获得当前session
            Session session = null;
            Context sessionContext = null;
            // A session-creating service reads no session id; its parent is the factory's named
            // context, which becomes the new session's context on success.
            if (service.getServiceType() == WebServiceInfo.SESSION_SERVICE) {
                sessionContext = componentFactory.getContext(null, service.getSessionContextName());
            } else {
                // A missing id field or unknown session silently leaves session null; only
                // isCheckSession turns that into an error, otherwise the flow runs without a
                // session context.
                try {
                    String sessionId = soapPackage.getFieldValue(msg, sessionIdField);
                    session = sessionManager.getSession(sessionId, null, false);
                } catch (Exception e) {
                }
                if (session != null) {
                    sessionContext = (Context) session.getAttribute(EMPConstance.ATTR_CONTEXT);
                }
                if (session == null && service.isCheckSession()) {
                    throw (new EMPException("session time out or not established!"));
                }
            }
            // 进行access检查
            if (accessManager != null) {
                // Receives the session context (possibly null), the raw message and the service
                // name; a null token skips the begin and end calls.
                accessObj = accessManager.checkAccess(sessionContext, msg, service.getServiceName());
                if (accessObj != null) {
                    accessManager.beginAccess(accessObj);
                }
            }
            String flowId = service.getEMPFlowId();
            EMPFlow flow = componentFactory.getEMPFlow(flowId);
            // 将flow的context克隆一份用于请求处理，并作为session的子Context
            context = (Context) flow.getContext().clone();
            // Without a session context the clone runs unchained.
            if (sessionContext != null) {
                context.chainedTo(sessionContext);
            }
            EMPBusinessLogic bizLogic = (EMPBusinessLogic) flow;
            // The operation id picks both the flow's input and output definitions. The data type
            // definitions must be set before the message is read into the context.
            String operationId = soapPackage.getOperationId(msg);
            soapPackage.setDataTypeDefs(componentFactory.getDataTypeDefine());
            soapPackage.updateContext(msg, context,
                bizLogic.getInput(operationId), operationId);
            EMPTransactionManager transactionManager = null;
            try {
                // Fetched before execution; when the context has no transaction service, commit
                // and rollback are skipped.
                transactionManager = (EMPTransactionManager)context.getService(EMPConstance.TRX_SVC_NAME);
                // "0" is the only result treated as success for session changes; any other value
                // still builds a reply and commits.
                String retValue = flow.execute(context, operationId);
                if ("0".equals(retValue)
                        && service.getServiceType() == WebServiceInfo.SESSION_SERVICE) {
                    // try to create a new session and set to HTTPrequest
                    session = sessionManager.getSession(null, null, true);
                    // The new session holds the shared session context, its id is stored in that
                    // context under sessionIdField, and the session is exposed as a request
                    // attribute.
                    session.setAttribute(EMPConstance.ATTR_CONTEXT, sessionContext);
                    String sessionId = session.getId();
                    sessionContext.setDataValue(sessionIdField, sessionId);
                    request.setAttribute(EMPConstance.ATTR_SESSION, session);
                }
                if ("0".equals(retValue)
                        && service.getServiceType() == WebServiceInfo.END_SESSION_SERVICE) {
                    // try to remove the session from sessionManager
                    sessionManager.removeSession(session);
                }
                // The reply body is built before the commit. Any exception in this block rolls back
                // and is rethrown to the outer handler.
                soapPackage.updateSoapMessage(resp, context, bizLogic
                    .getOutput(operationId), operationId);
                //提交事务
                if(transactionManager != null)
                    transactionManager.commit();
            } catch (Exception e) {
                // For a session-creating service, session is non-null here only if it was just
                // created, so a failed call leaves no new session behind.
                if(transactionManager != null)
                    transactionManager.rollback();
                if (session != null && service.getServiceType() == WebServiceInfo.SESSION_SERVICE) {
                    sessionManager.removeSession(session);
                }
                throw e;
            }
        } catch (Exception e) {
            // The fault uses code "Exception", the request URL as actor and the exception message
            // as text. If adding the fault fails, the reply is returned without it.
            EMPLog.log(EMPConstance.EMP_WEBSERVICE, EMPLog.ERROR, 0,
                "Failed to process WebService request!", e);
            try {
                SOAPBody body = resp.getSOAPBody();
                SOAPFault fault = body.addFault();
                fault.setFaultCode("Exception");
                fault.setFaultActor(request.getRequestURL().toString());
                fault.setFaultString(e.getMessage());
            } catch (SOAPException e1) {
            }
        } finally {
            // Runs on success and failure alike: endAccess only when a token was obtained,
            // terminate only when the context clone was made.
            if (accessManager != null && accessObj != null) {
                accessManager.endAccess(accessObj, beginTimeStamp);
            }
            if (context != null) {
                context.terminate();
            }
        }
        return resp;
    }

    /**
     * Terminates the session manager, but closes the factory only when this servlet built it from
     * its own iniFile; a shared factory is left open.
     */
    @Override
    public void destroy() {
        EMPLog.log(EMPConstance.EMP_HTTPACCESS, EMPLog.INFO, 0, "Destory the servlet: "
                + this.getServletName());
        if (sessionManager != null) {
            sessionManager.terminate();
        }
        if (empIniFileName != null) {
            componentFactory.close();
        }
    }

    /**
     * A failure in doInit fails init. A failed MessageFactory is only logged, leaving it null so
     * every POST then fails and is logged in doPost.
     */
    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        EMPLog.log(EMPConstance.EMP_WEBSERVICE, EMPLog.INFO, 0, "Start up the servlet: "
                + getServletName());
        doInit();
        // 初始化soap request相关
        try {
            msgFactory = MessageFactory.newInstance();
        } catch (Exception e) {
            EMPLog
                .log(EMPConstance.EMP_WEBSERVICE, EMPLog.ERROR, 0,
                    "Failed to initialize MessageFactory! EMP Webservice will not available! ", e);
        }
        EMPLog.log(EMPConstance.EMP_WEBSERVICE, EMPLog.INFO, 0, "Start up the servlet: "
                + getServletName() + " OK!");
    }

    /**
     * Also re-run by checkInitialize. It resets the services map, then resolves rootPath: unset or
     * "./…" becomes the application's real path, and "C:\emp\conf" becomes "C:/emp/conf/".
     */
    private void doInit() throws ServletException {
        // 初始化EMPFlow配置文件
        componentFactory = null;
        services = new HashMap();
        // 确定配置文件根路径，未配置或以./开头时使用应用的实际路径
        this.rootPath = getServletContext().getInitParameter(EMPConstance.SETTINGS_ROOT);
        // A value starting with "./" is not resolved relative to anything; it is replaced by the
        // application root.
        if (rootPath != null && rootPath.startsWith("./")) {
            rootPath = getServletContext().getRealPath("/");
        }
        if (rootPath == null) {
            rootPath = getServletContext().getRealPath("/");
        }
        rootPath = rootPath.replace('\\', '/');
        if (!rootPath.endsWith("/")) {
            rootPath += "/";
        }
        factoryName = getInitParameter("factoryName");
        empIniFileName = getInitParameter("iniFile");
        sessionIdField = getInitParameter("sessionIdField");
        String rootContextName = getInitParameter("rootContextName");
        try {
            if (empIniFileName != null) {
                componentFactory = new EMPFlowComponentFactory();
                EMPLog.log(EMPConstance.EMP_WEBSERVICE, EMPLog.INFO, 0,
                    "Initialize EMP Flow Context from " + empIniFileName, null);
                componentFactory.setName("EMPFlow");
                componentFactory.setRootContextName(rootContextName);
                // The configured file is resolved against rootPath, and the factory is registered
                // under factoryName.
                componentFactory.initializeComponentFactory(factoryName, rootPath + empIniFileName);
            } else {
                EMPLog.log(EMPConstance.EMP_WEBSERVICE, EMPLog.INFO, 0,
                    "Share EMP flow Context from: " + factoryName);
                componentFactory = (EMPFlowComponentFactory) ComponentFactory
                    .getComponentFactory(factoryName);
            }
        } catch (Exception e) {
            EMPLog.log(EMPConstance.EMP_WEBSERVICE, EMPLog.INFO, 0, "Initialize EMP Request Servlet from "
                    + empIniFileName + " failed!", e);
            throw (new ServletException("Failed to initialize the EMP context ", e));
        }
        // Runs only after the factory is ready; parse and export failures inside it are logged
        // rather than thrown.
        initWebServiceContext();
        EMPLog.log(EMPConstance.EMP_WEBSERVICE, EMPLog.INFO, 0, "Initialize EMP Request Servlet from "
                + empIniFileName + " OK!", null);
    }

    /**
     * Builds a context factory from rootPath plus the servletContextFile parameter, parses it
     * against this servlet and exports this servlet as an MBean under its servlet name.
     */
    private void initWebServiceContext() {
        String servletContextFile = getInitParameter("servletContextFile");
        EMPLog.log(EMPConstance.EMP_WEBSERVICE, EMPLog.INFO, 0,
            "Initialize EMP Servlet Context from " + servletContextFile, null);
        ServletContextFactory ctxFactory = new ServletContextFactory();
        ctxFactory.initializeComponentFactory("contextFactory", rootPath + servletContextFile);
        try {
            ctxFactory.parseTheContext(this);
            ctxFactory.exportMBean(this, this.getServletName());
            EMPLog.log(EMPConstance.EMP_WEBSERVICE, EMPLog.INFO, 0,
                "Initialize EMP Servlet Context from " + servletContextFile + " OK!", null);
        } catch (Exception e) {
            EMPLog
                .log(EMPConstance.EMP_WEBSERVICE, EMPLog.ERROR, 0,
                    "Initialize EMP Servlet Context from " + servletContextFile + " Failed", e);
        }
    }

    /**
     * Keyed by service name, so a duplicate name replaces the earlier entry.
     */
    public void addWebService(WebServiceInfo service) {
        Map target = (loadingServices != null) ? loadingServices : services;
        target.put(service.getServiceName(), service);
    }

    /**
     * Returns false when the body cannot be read; the error is logged.
     */
    public boolean containsFault(SOAPMessage msg) {
        boolean z = false;
        try {
            SOAPPart sp = msg.getSOAPPart();
            SOAPEnvelope se = sp.getEnvelope();
            SOAPBody sb = se.getBody();
            z = sb.hasFault();
        } catch (Exception e) {
            EMPLog.log(EMPConstance.EMP_WEBSERVICE, EMPLog.ERROR, 0,
                "Failed to check message fault!", e);
        }
        return z;
    }

    /**
     * Double-checked under the servlet's lock. It picks up the shared factory by name, returning
     * false (so a 403) if none is registered, then re-runs doInit. A failure clears the factory so
     * the next request retries.
     */
    private boolean checkInitialize() {
        if (componentFactory == null || componentFactory.isClosed()) {
            synchronized (this) {// 重入锁，防止多线程环境下进行多次初始化工作
                if (componentFactory == null || componentFactory.isClosed()) {
                    componentFactory = (EMPFlowComponentFactory) ComponentFactory
                        .getComponentFactory(factoryName);
                    if (componentFactory == null) {
                        return false;
                    }
                    try {
                        doInit();
                    } catch (Exception e) {
                        componentFactory = null;
                        EMPLog.log(EMPConstance.EMP_WEBSERVICE, EMPLog.ERROR, 0,
                            "Failed to initialize the servlet: " + getServletName(), e);
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Sessions are captured before the context file is parsed again and handed back to whichever
     * session manager is set afterwards.
     */
    public void reloadServiceContext() {
        EMPLog.log(EMPConstance.EMP_WEBSERVICE, EMPLog.INFO, 0, "Reload ServiceContext for "
                + getServletName());
        Map sessionMaps = null;
        if (getSessionManager() != null) {
            sessionMaps = getSessionManager().getSessions();
        }
        // A fresh map means services dropped from the context file are no longer served after the
        // reload. It is filled aside and replaces the served map once complete.
        loadingServices = new HashMap();
        try {
            initWebServiceContext();
            // The swap happens only if initWebServiceContext returns; either way loadingServices
            // is cleared so later addWebService calls go to the served map.
            services = loadingServices;
        } finally {
            loadingServices = null;
        }
        if (getSessionManager() != null && sessionMaps != null) {
            getSessionManager().setSessions(sessionMaps);
        }
        EMPLog.log(EMPConstance.EMP_WEBSERVICE, EMPLog.INFO, 0, "Reload ServiceContext for "
                + getServletName() + " OK!");
    }

    /**
     * Flips the flag on the entry in the currently served map; an unknown id is ignored.
     */
    public void enableService(String serviceId){
        WebServiceInfo service = (WebServiceInfo) services.get(serviceId);
        if (service != null){
            service.setEnabled(true);
        }
    }
    
    public void disableService(String serviceId){
        WebServiceInfo service = (WebServiceInfo) services.get(serviceId);
        if (service != null){
            service.setEnabled(false);
        }
    }

    /**
     * An unknown id counts as disabled.
     */
    public boolean isServiceEnabled(String serviceId){
        WebServiceInfo service = (WebServiceInfo) services.get(serviceId);
        return (service != null)?service.isEnabled():false;
    }

    /**
     * Returns null rather than an empty array when no services are registered.
     */
    public String[] getServiceList(){
        Object[] ll = services.keySet().toArray();
        String[] tmp = null;
        if (ll == null || ll.length == 0){
            tmp = null;
        } else {
            tmp = new String[ll.length];
            for (int i = 0; i < ll.length; i ++){
                tmp[i] = ll[i].toString();
            }
        }
        return tmp;
    }
    
    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public void setSessionManager(SessionManager sessionManager) {
        this.sessionManager = sessionManager;
    }

    public AccessManager getAccessManager() {
        return accessManager;
    }

    public void setAccessManager(AccessManager accessManager) {
        this.accessManager = accessManager;
    }

}
