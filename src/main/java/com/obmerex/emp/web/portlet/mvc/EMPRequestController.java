/*
 * Portlet controller that runs one configured flow during the action phase and passes its outcome
 * to the render phase through the session. The action phase goes through executeTheFlow. It reads
 * the session and its context, optionally requires a verify pin that matches the one saved in the
 * session, and then calls executeEMPLogic. That method clones the flow's context, chains it to the
 * session context, fills it from the request, runs the flow, and commits or rolls back. When a
 * session exists the result is stored under ATTR_EXE_RESULT. doRenderRequest reads that result
 * once and picks a JSP or the configured view, and endRequest terminates the per-request context.
 */
package com.obmerex.emp.web.portlet.mvc;

import com.obmerex.emp.component.factory.EMPFlowComponentFactory;
import com.obmerex.emp.core.Context;
import com.obmerex.emp.core.EMPConstance;
import com.obmerex.emp.core.EMPException;
import com.obmerex.emp.datatype.InvalidDataException;
import com.obmerex.emp.flow.EMPFlow;
import com.obmerex.emp.log.EMPLog;
import com.obmerex.emp.session.Session;
import com.obmerex.emp.session.SessionException;
import com.obmerex.emp.transaction.EMPTransactionManager;
import com.obmerex.emp.web.dynpassword.DynamicPasswordBean;
import com.obmerex.emp.web.portlet.ModelAndView;
import com.obmerex.emp.web.portlet.view.JSPView;
import com.obmerex.emp.web.portlet.view.View;
import com.obmerex.emp.web.servlet.mvc.EMPController;
import com.obmerex.emp.web.servlet.mvc.EMPFlowExecuteResult;
import com.obmerex.emp.web.servlet.mvc.EMPFlowInvoker;

import java.util.HashMap;
import java.util.Map;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletRequest;
import javax.portlet.PortletResponse;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

public class EMPRequestController extends AbstractController implements
		EMPController {
	
	/**
	 * Supplies flows by id and the data type definitions handed to the model updater.
	 */
	protected EMPFlowComponentFactory empFactory;
	
	protected String exceptionDest;
	
	/**
	 * Gives the flow id and op id and maps a flow return value to a JSP destination; while it is
	 * null the action phase does nothing.
	 */
	protected EMPFlowInvoker flowDef;
	
	protected String jspRootPath;
	
	private String softKeyPinField;
	
	private String verifyPinField;
	
	/**
	 * View used when there is no flow result, and also for results that failed with
	 * InvalidDataException, so the input page is shown again.
	 */
	View view;
	
	/**
	 * When true, a missing session or session context makes both phases throw SessionException;
	 * when false, render shows the configured view with no model.
	 */
	private boolean checkSession = true;
	
	/**
	 * When true, the flow runs only if the request parameter named by verifyPinField equals the
	 * pin saved in the session under ATTR_VERIFY_PIN.
	 */
	private boolean checkVerifyPin = false;
	
	private boolean useSoftKeyPin = false;
	
	/**
	 * Copies request data into the flow context before execution; when set to null, that step is
	 * skipped.
	 */
	protected ModelUpdater modelUpdater = new EMPModelUpdater();
	
	
	
	@Override
	public void doActionRequest(ActionRequest request, ActionResponse response)
			throws Exception {
		// With no flow invoker, an action request is a no-op and the render phase falls back to
		// the session context.
		if (flowDef != null) {			
			executeTheFlow(request, response);
		}
	}
	
	@Override
	public ModelAndView doRenderRequest(RenderRequest request,
			RenderResponse response) throws Exception {
		EMPFlowExecuteResult result = null;
		ModelAndView view;
		// Passing false means no session is created here, so a render without one either throws or
		// shows the bare view, depending on checkSession.
		Session session = this.sessionManager.getSession(request,response,false);
		if(session != null){
			// The result is read and then cleared, so only the first render after an action sees
			// it; a repeated render falls through to the session-context branch.
			result = (EMPFlowExecuteResult)session.getAttribute(EMPConstance.ATTR_EXE_RESULT);
			session.setAttribute(EMPConstance.ATTR_EXE_RESULT, null);
			session.removeAttribute(EMPConstance.ATTR_EXE_RESULT);
			EMPLog.log(EMPConstance.EMP_PORTAL_MVC,EMPLog.INFO,0,"Render in session: " + session);
		}
		if(result != null && flowDef != null){
			View retView = null;
			// A validation failure returns to the configured view, and retView stays null if none
			// is set; every other exception renders error.jsp.
			if(result.e != null){
				if(result.e instanceof InvalidDataException){
					if(this.view != null){
						retView = this.view;						
					}
				}else{
					String dest = "error.jsp";
					JSPView jspView = new JSPView();
					jspView.setUrl(dest);
					retView = jspView;
				}
			}else{
				// On success the flow's return value selects the JSP; for example, a return of
				// "ok" becomes whatever flowDef.getDest maps "ok" to.
				String dest = flowDef.getDest(result.context, result.result);
				JSPView jspView = new JSPView();
				jspView.setUrl(dest);
				retView = jspView;
			}
			// The model holds the per-request cloned context, which endRequest later terminates
			// because it is not the session context.
			Map model = new HashMap();
			model.put(EMPConstance.ATTR_CONTEXT, result.context);
			if(result.e != null){
				model.put(EMPConstance.ATTR_EXCEPTION, result.e);				
			}
			view = new ModelAndView(model, retView);			
		}else{
			if(session == null){
				if(checkSession){
					throw new SessionException("Session not established or timeout!");				
				}else{
					view = new ModelAndView(null,this.view);
				}
			}else{
				Context sessionContext = (Context)session.getAttribute(EMPConstance.ATTR_CONTEXT);
				if(sessionContext == null){
					if(checkSession){
						throw new SessionException("Session not established or timeout!");										
					}else{
						view = new ModelAndView(null,this.view);
					}					
				}else{
					Map model = new HashMap();
					model.put(EMPConstance.ATTR_CONTEXT, sessionContext);					
					view = new ModelAndView(model, this.view);					
				}
			}
		}
		return view;
	}
	
	/**
	 * The pin check runs before any flow work, and a rejected pin stores no result, so the
	 * following render shows the configured view.
	 */
	protected void executeTheFlow(ActionRequest request, ActionResponse response) throws Exception{
		Context sessionContext = null;
		Session session = initSession(request, response);
		if(checkSession && session == null){
			throw new SessionException("Session time out or session not established!");
		}
		if(session != null){
			sessionContext = (Context)session.getAttribute(EMPConstance.ATTR_CONTEXT);			
		}
		if(this.checkVerifyPin){
			Map model = new HashMap();
			model.put(EMPConstance.ATTR_CONTEXT, sessionContext);
			// checkVerifyPin is a configuration error without a field name, and this is reported
			// as an exception rather than skipped.
			if(this.verifyPinField == null){
				throw new EMPException("verifyPinField not set for controller " + getName() + " but required to checkVerfyPin!");				
			}
			String pinValue = request.getParameter(verifyPinField);
			// A missing or empty pin returns quietly, without running the flow and without storing
			// a result.
			if(pinValue == null || pinValue.length() == 0){
				return;
			}
			// Without a session the saved pin is null, so any non-empty pin fails the comparison
			// below.
			String savePinValue = session == null ? null : (String)session.getAttribute(EMPConstance.ATTR_VERIFY_PIN);
			if(!pinValue.equals(savePinValue)){
				EMPLog.log(EMPConstance.EMP_DYN_PASSWORD,EMPLog.INFO,0,"Invalid verify pin input for controller [" + getName() + "]!");
				return;
			}
		}
		EMPFlowExecuteResult result = executeEMPLogic(sessionContext, request, response);
		// Without a session the result is dropped and the render phase cannot show it.
		if(session != null){
			session.setAttribute(EMPConstance.ATTR_EXE_RESULT, result);
		}
	}

	/**
	 * Terminates the context carried in the model only when it differs from the session context,
	 * so the long-lived session context survives; failures are logged and swallowed.
	 */
	public void endRequest(ModelAndView mv, PortletRequest request) {
		if(mv != null){
			try {
				Session session = sessionManager.getSession(request, null, false);
				if(session != null){
					Context sessionContext = (Context)session.getAttribute(EMPConstance.ATTR_CONTEXT);
					if(mv.getModel() != null){
						Context context = (Context)mv.getModel().get(EMPConstance.ATTR_CONTEXT);
						if(context != null && context != sessionContext){
							context.terminate();
						}
					}
				}
				
			} catch (Exception e) {
				EMPLog.log(EMPConstance.EMP_MVC,EMPLog.ERROR,0,"Failed to end request!",e);
			}
		}
	}

	/**
	 * Looks up an existing session without creating one; any exception is logged and turned into
	 * null, which executeTheFlow treats as no session.
	 */
	protected Session initSession(PortletRequest request,
			PortletResponse response) {
		Session session = null;
		try {
			session = this.sessionManager.getSession(request, response, false);
		} catch (Exception e) {
			EMPLog.log(EMPConstance.EMP_MVC, EMPLog.ERROR, 0, "Failed to initialize session for request of ",e);
		}
		return session;
	}

	public void setView(View view) {
		this.view = view;
	}
		
	/**
	 * @return 返回 modelUpdater。
	 */
	public ModelUpdater getModelUpdater() {
		return modelUpdater;
	}
	
	/**
	 * @param modelUpdater 要设置的 modelUpdater。
	 */
	public void setModelUpdater(ModelUpdater modelUpdater) {
		this.modelUpdater = modelUpdater;
	}
	
	public void setEMPFlowInvoker(EMPFlowInvoker flowDef){
		this.flowDef = flowDef;
	}
	
	/**
	 * Never throws: any failure is caught, recorded in result.e and followed by a rollback, so the
	 * render phase decides the error page from the result.
	 */
	protected EMPFlowExecuteResult executeEMPLogic(Context sessionContext,ActionRequest request,ActionResponse response){
		EMPFlowExecuteResult result = new EMPFlowExecuteResult();
		EMPTransactionManager transactionManager = null;
		try {
			EMPLog.log(EMPConstance.EMP_MVC,EMPLog.DEBUG,0,"begin to execute flow " + flowDef.getFlowId() + " ...");
			if(flowDef == null){
				throw new EMPException("FlowInvoker not defined for controller " + getName());
			}
			String flowId = flowDef.getFlowId();
			String opId = flowDef.getOpId();
			EMPLog.log(EMPConstance.EMP_MVC,EMPLog.DEBUG,0,"Get flow " + flowDef.getFlowId() + "  from factory...");
			EMPFlow flow = empFactory.getEMPFlow(flowId);
			result.flow = flow;
			// Cloning gives each request its own copy of the flow's template context, so requests
			// do not write into shared data.
			Context context = (Context)flow.getContext().clone();
			result.context = context;
			// The session context is attached only when the clone names no parent of its own,
			// making session data reachable from the flow.
			if(sessionContext != null && context.getParentContextName() == null){
				context.chainedTo(sessionContext);
			}
			// The transaction service is fetched before the update and execute steps, so a failure
			// in either one still reaches the rollback.
			transactionManager = (EMPTransactionManager)context.getService(EMPConstance.TRX_SVC_NAME);
			EMPLog.log(EMPConstance.EMP_MVC,EMPLog.DEBUG,0,"Update the request data ...");
			doUpdateModel(request, context, flow, opId);
			// Runs after the update so that a decoded soft-keyboard pin overwrites the raw value
			// the updater copied in.
			doPreprocessModelData(request, context, flow, opId);
			String retValue = flow.execute(context, opId);
			if(transactionManager != null){
				transactionManager.commit();
			}
			result.result = retValue;
		} catch (Exception e) {
			EMPLog.log(EMPConstance.EMP_MVC,EMPLog.ERROR,0,"Failed to execute flow " + flowDef.getFlowId(),e);
			result.e = e;
			if(transactionManager != null){
				transactionManager.rollback();
			}			
		}
		return result;
	}

	protected void doUpdateModel(ActionRequest request, Context context,
			EMPFlow flow, String opId) throws EMPException {
		if(modelUpdater != null){
			modelUpdater.updateModel(request, context, flow, opId, empFactory.getDataTypeDefine());			
		}
	}
	
	/**
	 * 模型数据更新后的预处理,目前用于将软键盘输入的动态密码转换为实际密码
	 * @param request  页面请求
	 * @param context  流程数据
	 * @param flow   将要执行的流程
	 * @param opId  流程中的操作实例
	 * @throws EMPException
	 */
	protected void doPreprocessModelData(ActionRequest request, Context context,EMPFlow flow, String opId) throws EMPException{
		// Maps the typed pin through the key order saved in the session under ATTR_DYN_PASS_ORDER
		// and writes the result back under the same field name; an existing session is required
		// because none is created here.
		if(this.useSoftKeyPin){
			if(this.softKeyPinField == null){
				throw new EMPException("attribute 'softKeyPinField' not set for controller " + getName() + " but required to change softkeyboard pin!");				
			}
			String inputPin = request.getParameter(softKeyPinField);
			Session session = getSessionManager().getSession(request, null, false);
			int[] keySerial = (int[])session.getAttribute(EMPConstance.ATTR_DYN_PASS_ORDER);
			String targetPassword = DynamicPasswordBean.getPassword(keySerial, inputPin);
			context.setDataValue(softKeyPinField, targetPassword);
			EMPLog.log(EMPConstance.EMP_DYN_PASSWORD,EMPLog.INFO,0,"Change input pin of field [" + softKeyPinField + "]!");
		}
	}
	
	/**
	 * Same flow lookup as executeEMPLogic but without running it; the wizard subclass uses it.
	 */
	protected EMPFlow getEMPFlow() throws EMPException,Exception{
		if(flowDef == null){
			throw new EMPException("FlowInvoker not defined for controller " + getName());
		}
		String flowId = flowDef.getFlowId();
		EMPLog.log(EMPConstance.EMP_MVC,EMPLog.DEBUG,0,"Get flow " + flowDef.getFlowId() + "  from factory...");
		EMPFlow flow = empFactory.getEMPFlow(flowId);
		return flow;
	}

	/**
	 * @return 返回 view。
	 */
	public View getView() {
		return this.view;
	}

	@Override
	public void setEMPFlowComponentFactory(EMPFlowComponentFactory factory) {
		this.empFactory = factory;
	}
	
	public EMPFlowComponentFactory getEMPFlowComponentFactory(){
		return this.empFactory;
	}
	
	@Override
	public String toString(){
		return "EMPRequestController for [" + getName() + "]";
	}

	/**
	 * Accepts and ignores the value; the JSP root is set through setJspRootPath.
	 */
	@Override
	public void setRootPath(String value) {
	}

	/**
	 * @return 返回 checkSession。
	 */
	public boolean isCheckSession() {
		return checkSession;
	}

	/**
	 * @param checkSession 要设置的 checkSession。
	 */
	public void setCheckSession(boolean checkSession) {
		this.checkSession = checkSession;
	}

	/**
	 * @return 返回 checkVerifyPin。
	 */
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

	/**
	 * @return 返回 jspRootPath。jsp页面的根目录
	 */
	public String getJspRootPath() {
		return jspRootPath;
	}

	@Override
	public void setJspRootPath(String rootPath) {
		this.jspRootPath = rootPath;
	}
	
	
	
}
