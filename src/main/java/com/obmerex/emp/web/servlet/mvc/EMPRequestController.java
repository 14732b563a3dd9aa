/*
 * Answers a servlet request either by showing a configured input view or by running a configured
 * flow and choosing an output view from the flow's result. doRequest first runs doSessionCheck and
 * stores the session as a request attribute; a GET with an input view returns that view, while
 * other methods and a GET without an input view go through executeTheFlow. executeTheFlow calls
 * initSession and the optional duplicate-submit check, then executeEMPLogic, which clones the flow
 * context, chains it to the session context, copies request data in, checks the verify pin and
 * soft-keyboard pin, runs the flow and commits or rolls back. Duplicate-submit ids and pin data
 * live in the session and are consumed on use. endRequest terminates the per-request context
 * afterwards, unless it is the session context itself.
 */
package com.obmerex.emp.web.servlet.mvc;

import com.obmerex.emp.component.factory.EMPFlowComponentFactory;
import com.obmerex.emp.core.Context;
import com.obmerex.emp.core.EMPConstance;
import com.obmerex.emp.core.EMPException;
import com.obmerex.emp.data.KeyedCollection;
import com.obmerex.emp.flow.EMPFlow;
import com.obmerex.emp.log.EMPLog;
import com.obmerex.emp.session.InvalidSessionException;
import com.obmerex.emp.session.Session;
import com.obmerex.emp.session.SessionException;
import com.obmerex.emp.transaction.EMPTransactionManager;
import com.obmerex.emp.web.dynpassword.DynamicPasswordBean;
import com.obmerex.emp.web.servlet.ModelAndView;
import com.obmerex.emp.web.servlet.view.ExceptionView;
import com.obmerex.emp.web.servlet.view.JSPView;
import com.obmerex.emp.web.servlet.view.View;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Configured through its setters: the flow invoker, factory, views and check flags must be set
 * before requests arrive, because the request methods read them without further setup.
 */
public class EMPRequestController extends AbstractController implements
        EMPController {

    private String actionName;

    /**
	 * <p>
	 * to store the output view "result-dest" pair
	 * </p>
	 */
    protected Map outputViews = null;

    /**
     * Defaults to true. While true, a missing session manager, a missing session or a session
     * without a context attribute raises an exception; when false, the request goes on with a null
     * session context.
     */
    private boolean checkSession = true;

    // the indicate field name for combinning input softkeyboard result
    // if this indicate field have a '1' value,then the result of softkeyboard
    // input shold be updated to field of 'softKeyPinField'
    // when this attribute is null,then always to updated the result
    private String choiceField = null;

    /**
     * Supplies flows by id and the data type definitions given to the model updater;
     * executeEMPLogic and getEMPFlow call it directly, so it must be set before any flow runs.
     */
    protected EMPFlowComponentFactory empFactory;

    /**
     * When null, handleException returns null for every exception.
     */
    private ExceptionHandler exceptionHandler;

    private boolean enabled;

    /**
     * When null, executeTheFlow runs no flow and returns a view picked from outputViews or the
     * input view.
     */
    protected EMPFlowInvoker flowDef;

    // when use a dynamic data element to hold the model,
    // set this value to true
    private boolean dynamicDataModel = false;

    /**
     * May be set to null, in which case doUpdateModel copies nothing from the request into the
     * context.
     */
    protected ModelUpdater modelUpdater = new EMPModelUpdater();

    private String label;

    // whether to check the submitted verify pin against the one kept in the session
    private boolean checkVerifyPin = false;

    // the error message when can't verify the input pin
    private String verifyPinMessage = "Please input verify pin";

    // when duplicate submits should be rejected, set this value to true
    private boolean checkDuplicateSubmit = false;

    // use to generate the duplicate id for a session contls
    private int duplicateId = 0;

    protected String rootPath;

    // whether to update the result of softKeyboard input to other data field
    // if true,the 'softKeyPinField' must be set
    private boolean useSoftKeyPin = false;

    // the data filed name of the the field which should hold the real
    // password of the softkeyboard input
    private String softKeyPinField;

    // the data field whose value is the verify pin
    private String verifyPinField;

    /**
     * A GET request shows this view without running the flow; when it is null, a GET runs the flow
     * like a POST.
     */
    protected View inputView;

    protected String jspRootPath;

    /**
     * Returns the context stored in the session, or null when there is no session and checkSession
     * is false.
     */
    protected Context getSessionContext(HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        // With checkSession on, a missing session manager is a configuration error and fails
        // before any lookup.
        if (checkSession && sessionManager == null) {
            throw new EMPException(
                    "Session manager not set for the EMP component factory! please set it in common Service and set aliasName as [EMPSessionManager] parameter in web.xml");
        }

        Session session = this.getSession(request, response);
        if (session == null && checkSession) {
            throw new SessionException("Session not established or timeout!");
        }
        Context sessionContext = null;
        if (session != null)
            sessionContext = (Context) session
                    .getAttribute(EMPConstance.ATTR_CONTEXT);
        return sessionContext;
    }

    /**
     * Looks in the request attribute first, so repeated lookups within one request reuse the
     * session already found; it asks the manager with create=false, so it never opens a new
     * session.
     */
    protected Session getSession(HttpServletRequest request,
            HttpServletResponse response) throws EMPException {
        Session session = (Session) request
                .getAttribute(EMPConstance.EMP_SESSION);
        if (session == null) {

            if (sessionManager != null) {
                session = sessionManager.getSession(request, response, false);
                // Under the servlet API, setting a null attribute value removes the attribute, so
                // a null result is not cached and the next call asks the manager again.
                request.setAttribute(EMPConstance.EMP_SESSION, session);
            } else
                session = null;
        }
        return session;
    }

    /**
     * Validates the session before doRequest decides anything and returns it, or null when no
     * manager is set or no session is needed.
     */
    protected Session doSessionCheck(HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        if (checkSession && sessionManager == null) {
            throw new EMPException(
                    "Session manager not set for the EMP component factory! please set it in common Service and set aliasName as [EMPSessionManager] parameter in web.xml");
        }
        // The verify pin and soft-keyboard key order are kept in the session, so these features
        // need a manager even when checkSession is false.
        if ((isCheckVerifyPin() || isUseSoftKeyPin()) && sessionManager == null) {
            throw new EMPException(
                    "Session manager not set for the EMP component factory! please set it in common Service and set aliasName as [EMPSessionManager] parameter in web.xml，the EMP verifyPin and keyboard use the session to keep server side infos, please set the session manager!");
        }

        Session session;
        if (sessionManager != null) {
            // 先检查session
            session = sessionManager.getSession(request, response, false);
            if (session == null) {
                // With checkSession off, a session is created only when a pin feature needs
                // somewhere to keep its server-side data; otherwise the request goes on without
                // one.
                if (checkSession) {
                    throw new SessionException(
                            "Session not established or timeout!");
                } else if (isCheckVerifyPin() || isUseSoftKeyPin()) {
                    session = sessionManager.getSession(request, response, true);
                }
            }
            if (session != null) {
                Context sessionContext = (Context) session
                        .getAttribute(EMPConstance.ATTR_CONTEXT);
                // A session without a stored context counts as not established when checkSession
                // is on.
                if (sessionContext == null && checkSession) {
                    throw new SessionException(
                            "Session not established or timeout!");
                }
            }
        } else {
            session = null;
        }

        return session;
    }

    @Override
    public ModelAndView doRequest(HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        // openMonitor and accessInfo come from the superclass; endRequest closes the access that
        // is opened here.
        if (openMonitor)
            accessInfo.newAccess();
        String method = request.getMethod();

        Session session = doSessionCheck(request, response);
        // Cached here so that later getSession calls in this request, including those that pass a
        // null response, reuse this session.
        request.setAttribute(EMPConstance.EMP_SESSION, session);

        Context sessionContext = null;
        if (session != null)
            sessionContext = (Context) session
                    .getAttribute(EMPConstance.ATTR_CONTEXT);

        // Only GET can show the input view; POST and every other method go straight to the flow.
        if ("GET".equalsIgnoreCase(method)) {

            // if inputView is null,then automitically execute flow
            if (inputView == null) {
                return executeTheFlow(request, response);
            } else {
                Map model = new HashMap();
                model.put(EMPConstance.ATTR_CONTEXT, sessionContext);

                // A duplicate-submit id is issued only when a session exists, because it is kept
                // in a session map that the submit is later checked against.
                if (checkDuplicateSubmit && session != null) {
                    Integer dpId = doGenerateTheDuplicateId(session);
                    model.put(EMPConstance.ATTR_DPID, dpId);
                }

                ModelAndView mav = new ModelAndView(model, inputView);
                return mav;
            }
        } else {// if the request is posted
            return executeTheFlow(request, response);
        }
    }

    /**
	 * order this session controller. use this Id to handle duplicate submit.
	 */
    protected Integer doGenerateTheDuplicateId(Session session) {
        Map dpMap = (Map) session.getAttribute(EMPConstance.ATTR_DPID_MAP);
        if (dpMap == null) {
            dpMap = new HashMap();
            session.setAttribute(EMPConstance.ATTR_DPID_MAP, dpMap);
        }
        Integer dpId;
        synchronized (this) {
            duplicateId++;
            dpId = new Integer(duplicateId);
        }

        dpMap.put(this.getName(), dpId);

        return dpId;
    }

    /**
     * Runs before the flow, so a rejected submit never reaches business logic.
     */
    protected void doCheckDuplicateSubmit(HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        Session session = getSession(request, response);
        if (session == null)
            throw new SessionException(
                    "Session not established!");
        Map dpMap = (Map) session.getAttribute(EMPConstance.ATTR_DPID_MAP);
        if (dpMap == null)
            throw new EMPException(
                    "Duplicate check not initialize yet in check duplicate submit for action "
                            + getName() + "!");
        // The saved id is removed before comparing, which makes it single-use: if 5 was saved,
        // submitting "5" passes once, and resubmitting "5" finds null and is rejected. It is
        // removed even when the check then fails.
        Integer dpId = (Integer) dpMap.remove(getName());
        String subDpId = request.getParameter(EMPConstance.ATTR_DPID);

        if (subDpId == null) {
            EMPLog
                    .log(
                            EMPConstance.EMP_MVC,
                            EMPLog.WARNING,
                            0,
                            "The duplicateId not submited in check duplicate submit for action "
                                    + getName() + "!");
            throw new DuplicateSubmitException("Duplicate submit for action " + getName() + " the duplicate id is not submitted!");
        } else {
            if (dpId == null)
                throw new DuplicateSubmitException("Duplicate submit for action " + getName());

            int savValue = dpId.intValue();
            // A parameter that is not a number makes Integer.parseInt throw NumberFormatException
            // instead of DuplicateSubmitException.
            if (savValue != Integer.parseInt(subDpId)) {
                throw new DuplicateSubmitException("Duplicate submit for action " + getName() + " the submit duplicate id is not equal to saved one!");
            }
        }
    }

    /**
     * Returns null when no handler is set or when the handler has no view for this exception;
     * otherwise it returns the handler's view with the exception in the model under
     * ATTR_EXCEPTION.
     */
    @Override
    public ModelAndView handleException(HttpServletRequest request,
            HttpServletResponse response, Exception e) {
        ModelAndView view = null;
        if (exceptionHandler != null) {
            ExceptionView view1 = exceptionHandler.getExceptionView(e);
            if (view1 != null) {
                Map model = new HashMap();
                model.put(EMPConstance.ATTR_EXCEPTION, e);
                view = new ModelAndView(model, view1);
            }
        }

        return view;
    }

    /**
	 * construct the model and view for input view
	 */
    protected ModelAndView getInputModelAndView(HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        Context sessionContext = getSessionContext(request, response);

        Map model = null;
        if (sessionContext != null) {
            model = new HashMap();
            model.put(EMPConstance.ATTR_CONTEXT, sessionContext);
        }
        ModelAndView mv = new ModelAndView(model, inputView);
        return mv;
    }

    /**
     * Looks the session up again through initSession rather than the request cache, and applies
     * the checkSession rule there.
     */
    protected ModelAndView executeTheFlow(HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        Context sessionContext = null;
        Session session = initSession(request, response);
        if (session != null) {
            sessionContext = (Context) session
                    .getAttribute(EMPConstance.ATTR_CONTEXT);
        }
        // Done before the model is built, so a duplicate submit throws without running the flow.
        if (checkDuplicateSubmit) {// handle duplicate submit
            doCheckDuplicateSubmit(request, response);
        }

        Map model = new HashMap();
        model.put(EMPConstance.ATTR_CONTEXT, sessionContext);
        ModelAndView mv;

        // if no flow definition then directly return the input view
        if (flowDef == null) {// just return input view
            // Without a flow, the view is chosen in this order: "default", then "output", then the
            // first value the map's iteration yields. The input view is used only when outputViews
            // is null or empty.
            View retView = inputView;
            // get the default dest
            if (outputViews != null && outputViews.size() > 0) {
                retView = (View) outputViews.get("default");
                if (retView == null) {
                    retView = (View) outputViews.get("output");
                }
				if (retView == null)//get the first one
					retView = (View) (outputViews.values().toArray())[0];

            }
            if (retView == null)
                throw new EMPException(
                        "required to execute flow, but no flow defined, and no input/out view defined! " + toString());
            mv = new ModelAndView(model, retView);
        } else {

            // executet flow;
            EMPFlowExecuteResult result = executeEMPLogic(sessionContext,
                    request, response);
            // Replaces the session context with the flow's own context, which may be null if the
            // flow could not be obtained, so the view and endRequest see the per-request context.
            model.put(EMPConstance.ATTR_CONTEXT, result.context);
            if (result.e != null) {

                // handle exception
                if (result.e instanceof InvalidInputException) {
                    // The input view shown again takes a fresh duplicate id, so the corrected form can be submitted.
                    if (checkDuplicateSubmit && session != null)
                        model.put(EMPConstance.ATTR_DPID, doGenerateTheDuplicateId(session));
                    ((InvalidInputException) result.e).setModel(model);// add
                    // the
                    // model
                    throw result.e;
                } else if (result.e instanceof InvalidSessionException) {
                    // invalid session,destroy session
                    if (sessionManager != null && session != null)
                        sessionManager.removeSession(session);
                    // The session is removed before the wrapped exception is thrown, so the next
                    // request from this client finds no session.
                    throw new BizLogicException(model, result.e);
                } else {
                    throw new BizLogicException(model, result.e);
                }
            } else { // return corresponding view;
                // The flow invoker maps the flow's result string to a destination; if it has no
                // mapping, the request fails with the flow and operation ids in the message.
                String dest = flowDef.getDest(result.context, result.result);
                if (dest == null) {
                    throw new BizLogicException(model, new EMPException(
                            "Dest not found for result of " + result.result
                                    + " in execute flow "
                                    + flowDef.getFlowId() + "."
                                    + flowDef.getOpId()));
                }
                // A destination missing from outputViews that ends with ".jsp" becomes a JSPView
                // with that URL; for example "acct/list.jsp" gives a JSPView whose url is
                // "acct/list.jsp". Any other unmatched destination leaves the view null.
                View outputView = null;
                if (outputViews != null)
                    outputView = (View) outputViews.get(dest);
                if (outputView == null) {
                    if (dest.endsWith(".jsp")) {
                        outputView = new JSPView();
                        ((JSPView) outputView).setUrl(dest);
                    }
                }
                View retView = outputView;
                mv = new ModelAndView(model, retView);
            }
        }
        return mv;
    }

    // just execute the EMP logic without view handling.
    protected EMPFlowExecuteResult executeEMPLogic(Context sessionContext,
            HttpServletRequest request, HttpServletResponse response) {
        EMPFlowExecuteResult result = new EMPFlowExecuteResult();
        EMPTransactionManager transactionManager = null;
        try {
            EMPLog.log(EMPConstance.EMP_MVC, EMPLog.DEBUG, 0,
                    "begin to execute flow " + flowDef.getFlowId() + " ...");
            if (flowDef == null)
                throw new EMPException("FlowInvoker not defined for controller "
                        + getName());

            String flowId = flowDef.getFlowId();
            String opId = flowDef.getOpId();
            EMPLog.log(EMPConstance.EMP_MVC, EMPLog.DEBUG, 0, "Get flow "
                    + flowDef.getFlowId() + "  from factory...");
            EMPFlow flow = empFactory.getEMPFlow(flowId);
            result.flow = flow;
            // Each request works on a clone rather than on the context object held by the flow.
            Context context = (Context) flow.getContext().clone();
            result.context = context;
            // The clone is chained to the session context only when it names no parent. The else
            // branch logs at error level both when there is no session context and when a parent
            // is already named.
            if (sessionContext != null
                    && context.getParentContextName() == null) {
                context.chainedTo(sessionContext);
            } else {
                EMPLog.log(EMPConstance.EMP_MVC, EMPLog.ERROR, 0,
                        "The sessionContext is null , maybe a unvalid session request ...");
            }
            // Fetched before the model is updated, so an exception from the update, the pin checks
            // or the flow itself causes a rollback.
            transactionManager = (EMPTransactionManager) context
                    .getService(EMPConstance.TRX_SVC_NAME);
            // using the ModelUpdater to update the data model
            EMPLog.log(EMPConstance.EMP_MVC, EMPLog.DEBUG, 0,
                    "Update the request data ...");
            // Order matters: request data is copied in first, then the pin checks read and
            // overwrite fields, and the servlet request is added last so flow steps can reach it.
            doUpdateModel(request, context, flow, opId);
            doPreprocessModelData(request, context, flow, opId);
            addDataField(context, EMPConstance.SERVLET_REQUEST, request);

            // Commit runs only after the flow returns normally; if the commit throws, the catch
            // block rolls back.
            String retValue = flow.execute(context, opId);
            if (transactionManager != null)
                transactionManager.commit();

            result.result = retValue;
        } catch (Exception e) {
            EMPLog.log(EMPConstance.EMP_MVC, EMPLog.ERROR, 0,
                    "Failed to execute flow " + flowDef.getFlowId(), e);
            result.e = e;
            if (transactionManager != null)
                transactionManager.rollback();
        }
        return result;
    }

    protected void doUpdateModel(HttpServletRequest request, Context context,
            EMPFlow flow, String opId) throws EMPException {
        if (modelUpdater != null)
            modelUpdater.updateModel(request, context, flow, opId, empFactory
                    .getDataTypeDefine(), dynamicDataModel);
    }

    /**
     * Runs after the model update and before the flow. An InvalidInputException thrown here
     * reaches executeTheFlow, which sends the error messages back with the model.
     */
    protected void doPreprocessModelData(HttpServletRequest request,
            Context context, EMPFlow flow, String opId) throws EMPException {
        if (checkVerifyPin) {// check the verify pin before call the business
            // logic
            Session session = getSession(request, null);
            if (session == null)
                throw new SessionException(
                        "Session not established!");

            if (verifyPinField == null)
                throw new EMPException("verifyPinField not set for controller "
                        + getName() + " but required to check VerfyPin!");

            // check the verifyPin field
            String pinValue = request.getParameter(verifyPinField);
            // A missing or empty pin records verifyPinMessage under the pin field's name in the
            // error collection before failing.
            if (pinValue == null || pinValue.length() == 0) {
                addErrorMessage(context, verifyPinField, verifyPinMessage);
                throw new InvalidInputException("verify pin not input!");
            }

            String savePinValue = (String) session
                    .getAttribute(EMPConstance.ATTR_VERIFY_PIN);
            // The saved pin is removed before comparing, so each issued pin can be checked only
            // once: if "4821" was saved, the first submission of "4821" passes, and any later one
            // compares against null and fails.
            session.removeAttribute(EMPConstance.ATTR_VERIFY_PIN);

            if (!pinValue.equals(savePinValue)) {
                EMPLog.log(EMPConstance.EMP_DYN_PASSWORD, EMPLog.DEBUG,
                        0,
                        "Invalid verify pin input for controller " + getName() + "!");
                addErrorMessage(context, verifyPinField, verifyPinMessage);
                throw new InvalidInputException("verify pin not equal!");
            }
        }

        // The choice field is read from the request first and then from the context; only the
        // value "1" goes on. With choiceField null, the conversion always runs.
        if (useSoftKeyPin) {
            // get the choice value
            if (choiceField != null) {
                String value = request.getParameter(choiceField);
                if (value == null)
                    value = (String) context.getDataValue(choiceField);
                if (!"1".equals(value))
                    return;
            }

            Session session = getSession(request, null);

            if (session == null)
                throw new SessionException(
                        "Session not established!");

            if (softKeyPinField == null)
                throw new EMPException("attribute 'softKeyPinField' not set for controller "
                        + getName() + " but required to change softkeyboard pin!");

            // read the soft keyboard input
            String inputPin = request.getParameter(softKeyPinField);
            if (inputPin == null)
                inputPin = (String) context.getDataValue(softKeyPinField);

            int[] keySerial = (int[]) null;
            if (session != null) {
                keySerial = (int[]) session
                        .getAttribute(EMPConstance.ATTR_DYN_PASS_ORDER);
                // The key order is single-use, like the verify pin, so a new keyboard layout is
                // needed for each submission.
                session.removeAttribute(EMPConstance.ATTR_DYN_PASS_ORDER);
            }
            String targetPassword = inputPin;
            // Without a stored key order, the input is stored unchanged; with one, it is
            // translated through DynamicPasswordBean.getPassword before being written back to the
            // same field.
            if (keySerial != null) {
                targetPassword = DynamicPasswordBean.getPassword(keySerial,
                        inputPin);
            }
            context.setDataValue(softKeyPinField, targetPassword);
            EMPLog.log(EMPConstance.EMP_DYN_PASSWORD, EMPLog.DEBUG, 0,
                    "Change input pin of field [" + softKeyPinField + "]!");
        }
    }

    /**
     * If adding the field throws, it sets the value of an existing field instead; if that fails
     * too, it only logs, and the flow runs without the value.
     */
    protected void addDataField(Context context, String dataName, Object value) {
        try {
            context.addDataField(dataName, value);
        } catch (Exception e) {
            try {
                context.setDataValue(dataName, value);
            } catch (Exception ee) {
                EMPLog.log(EMPConstance.EMP_MVC, EMPLog.ERROR, 0,
                        "Failed to add data Field of " + dataName
                                + " to context!!", ee);
            }
        }
    }

    /**
     * Finds the error collection in the context or creates and adds one if the lookup throws.
     * Every failure is swallowed, so recording a message never interrupts the pin check that calls
     * it.
     */
    protected void addErrorMessage(Context context, String dataName, String msg) {
        KeyedCollection errorKColl;

        try {
            errorKColl = (KeyedCollection) context
                    .getDataElement(EMPConstance.ERROR_MSG_KCOLL);
        } catch (Exception e1) {
            try {
                errorKColl = new KeyedCollection(EMPConstance.ERROR_MSG_KCOLL);
                try {
                    context.addDataElement(errorKColl);
                } catch (Exception e) {// will not occure
                    return;
                }
            } catch (Exception e) {// will not occure
                return;
            }
        }
        try {
            errorKColl.addDataField(dataName, msg);
        } catch (Exception e) {// will not occure

        }
    }

    /**
     * Terminates the context held in the model, which shuts down the services in it, unless that
     * context is the session context. When no flow ran, the model holds the session context and it
     * is kept.
     */
    @Override
    public void endRequest(ModelAndView mv, HttpServletRequest request,
            long timeUsed) {
        try {
            if (openMonitor)
                accessInfo.endAccess(timeUsed);
            Session session = getSession(request, null);
            Context sessionContext = null;
            if (session != null)
                sessionContext = (Context) session
                        .getAttribute(EMPConstance.ATTR_CONTEXT);

            Context context = null;
            if (mv != null && mv.getModel() != null)
                context = (Context) mv.getModel().get(
                        EMPConstance.ATTR_CONTEXT);
            if (context != null && context != sessionContext) {// clear the
                // context
                context.terminate(); // clear all the serivces in it
            }
        } catch (Exception e) {
            // All exceptions are logged and swallowed, so cleanup problems never reach the
            // response.
            EMPLog.log(EMPConstance.EMP_MVC, EMPLog.ERROR, 0,
                    "Failed to end request of " + toString(), e);
        }
    }

    /**
     * Unlike getSession, this skips the request cache and asks the manager directly with
     * create=false. With checkSession off, a missing manager or missing session gives null.
     */
    protected Session initSession(HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        Session session;
        if (sessionManager == null) {
            if (checkSession)
                throw new SessionException(
                        "SessionManager not set for session request of: "
                                + toString());
            session = null;
        } else {
            session = sessionManager.getSession(request, response, false);
            if (checkSession && session == null) {
                throw new SessionException(
                        "Session time out or session not established!");
            }
        }
        return session;
    }

    /**
     * Sets the input view, which decides whether a GET shows a form or runs the flow.
     */
    public void setView(View view) {
        this.inputView = view;
    }

    public ModelUpdater getModelUpdater() {
        return modelUpdater;
    }

    public void setModelUpdater(ModelUpdater modelUpdater) {
        this.modelUpdater = modelUpdater;
    }

    public void setEMPFlowInvoker(EMPFlowInvoker flowDef) {
        this.flowDef = flowDef;
    }

    /**
     * Performs the same factory lookup as executeEMPLogic but returns the flow without cloning its
     * context or running it.
     */
    protected EMPFlow getEMPFlow() throws EMPException, Exception {
        EMPFlow flow;
        if (flowDef == null)
            throw new EMPException("FlowInvoker not defined for controller "
                    + getName());

        String flowId = flowDef.getFlowId();
        EMPLog.log(EMPConstance.EMP_MVC, EMPLog.DEBUG, 0, "Get flow "
                + flowDef.getFlowId() + "  from factory...");
        flow = empFactory.getEMPFlow(flowId);
        return flow;
    }

    public View getView() {
        return inputView;
    }

    @Override
    public void setEMPFlowComponentFactory(EMPFlowComponentFactory factory) {
        this.empFactory = factory;
    }

    public EMPFlowComponentFactory getEMPFlowComponentFactory() {
        return empFactory;
    }

    @Override
    public void setRootPath(String value) {
        this.rootPath = value;
    }

    public String getRootPath() {
        return rootPath;
    }

    /**
     * Used in exception and log messages to identify the controller by name.
     */
    @Override
    public String toString() {
        return "EMPRequestController for [" + getName() + "]";
    }

    public boolean isCheckSession() {
        return checkSession;
    }

    public void setCheckSession(boolean checkSession) {
        this.checkSession = checkSession;
    }

    public boolean isCheckVerifyPin() {
        return checkVerifyPin;
    }

    public void setCheckVerifyPin(boolean checkVerifyPin) {
        this.checkVerifyPin = checkVerifyPin;
    }

    public String getSoftKeyPinField() {
        return softKeyPinField;
    }

    public void setSoftKeyPinField(String softKeyPinField) {
        this.softKeyPinField = softKeyPinField;
    }

    public boolean isUseSoftKeyPin() {
        return useSoftKeyPin;
    }

    public void setUseSoftKeyPin(boolean useSoftKeyPin) {
        this.useSoftKeyPin = useSoftKeyPin;
    }

    public String getVerifyPinField() {
        return verifyPinField;
    }

    public void setVerifyPinField(String verifyPinField) {
        this.verifyPinField = verifyPinField;
    }

    public ExceptionHandler getExceptionHandler() {
        return exceptionHandler;
    }

    public void setExceptionHandler(ExceptionHandler exceptionHandler) {
        this.exceptionHandler = exceptionHandler;
    }

    public Map getOutputViews() {
        return outputViews;
    }

    /**
     * Maps destination names, plus the optional "default" and "output" keys, to views;
     * executeTheFlow uses these keys to choose a view.
     */
    public void setOutputViews(Map outputViews) {
        this.outputViews = outputViews;
    }

    public String getVerifyPinMessage() {
        return verifyPinMessage;
    }

    public void setVerifyPinMessage(String verifyPinMessage) {
        this.verifyPinMessage = verifyPinMessage;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getActionName() {
        return actionName;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isDynamicDataModel() {
        return dynamicDataModel;
    }

    public void setDynamicDataModel(boolean dynamicDataModel) {
        this.dynamicDataModel = dynamicDataModel;
    }

    public boolean isCheckDuplicateSubmit() {
        return checkDuplicateSubmit;
    }

    /**
     * When enabled, GET requests with an input view issue an id and every flow submission must
     * return it.
     */
    public void setCheckDuplicateSubmit(boolean checkDuplicateSubmit) {
        this.checkDuplicateSubmit = checkDuplicateSubmit;
    }

    public String getChoiceField() {
        return choiceField;
    }

    public void setChoiceField(String choiceField) {
        this.choiceField = choiceField;
    }

    public String getJspRootPath() {
        return jspRootPath;
    }

    @Override
    public void setJspRootPath(String jspRootPath) {
        this.jspRootPath = jspRootPath;
    }
}
