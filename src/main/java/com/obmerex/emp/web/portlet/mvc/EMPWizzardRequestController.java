/*
 * Multi-page wizard controller that keeps one op context in the session across pages. The action
 * phase reads pageIndex and command, fills the op context using the current page's updater, runs
 * the flow on "submit", and then saves the page and command in the session. The render phase reads
 * them back and chooses the next page, the previous page, or the flow's destination JSP.
 * endRequest terminates the op context and clears the wizard state once the flow returns endValue;
 * otherwise it only unchains the context.
 */
package com.obmerex.emp.web.portlet.mvc;

import com.obmerex.emp.core.Context;
import com.obmerex.emp.core.EMPConstance;
import com.obmerex.emp.core.EMPException;
import com.obmerex.emp.datatype.InvalidDataException;
import com.obmerex.emp.flow.EMPFlow;
import com.obmerex.emp.log.EMPLog;
import com.obmerex.emp.session.Session;
import com.obmerex.emp.web.portlet.ModelAndView;
import com.obmerex.emp.web.portlet.view.JSPView;
import com.obmerex.emp.web.portlet.view.JSPWizzardView;
import com.obmerex.emp.web.portlet.view.View;

import java.util.HashMap;
import java.util.Map;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletRequest;
import javax.portlet.PortletResponse;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

public class EMPWizzardRequestController extends EMPRequestController {
	/**
	 * Flow return value that ends the wizard; it is compared by endRequest.
	 */
	private String endValue;
	
	/**
	 * Page views by page index; the array grows in blocks of 10, and viewSize counts
	 * registrations.
	 */
	protected Object[] views = new Object[10];	
	
	private int viewSize = 0;
	
	protected Map viewMap = new HashMap();
	
	/**
	 * Per-page updaters keyed by view name; a page without one uses the inherited modelUpdater.
	 */
	protected Map modelUpdators = new HashMap();
		
	protected String viewIdFieldName = "viewId";
	
	@Override
	public void doActionRequest(ActionRequest request, ActionResponse response) throws Exception {
		// Resumes an existing session first and creates one only if resuming fails.
		Session session = resumeSession(request);
		if(session == null){
			session = initSession(request, response);
		}
		Context context = (Context)session.getAttribute(EMPConstance.ATTR_OPCONTEXT);
		// On the first visit the op context is created and stored, but nothing is updated or run
		// yet.
		if(context == null){
			initSession(request, response);
			Map model = new HashMap();
			model.put(EMPConstance.ATTR_CONTEXT, context);
		}else{
			String pageIdx = request.getParameter("pageIndex");
			Map model = new HashMap();
			model.put(EMPConstance.ATTR_CONTEXT, context);
			String command = request.getParameter("command");
			// pageIndex must be numeric and below viewSize, otherwise an exception is thrown.
			int idx = Integer.parseInt(pageIdx);
			if(idx >= viewSize){
				throw new EMPException("Invalid pageIndex [" + pageIdx +"]parameter was post when execute the wizard controller [" + getName() +"]");
			}
			View curView = (View)views[idx];
			ModelUpdater updater = (ModelUpdater)modelUpdators.get(curView.getName());
			if(updater == null){
				updater = this.modelUpdater;
			}
			try{
				updater.updateModel(request, context, empFactory.getDataTypeDefine());
			}catch(InvalidDataException e){
				// Invalid input stops here before the page and command are saved, so the render
				// phase reuses whatever was stored earlier.
				return ;
			}
			// "submit" runs the flow now and leaves its return value in the session for the render
			// phase. Every command stores page and command so the render phase can navigate.
			if("submit".equals(command)){
				EMPFlow flow = getEMPFlow();
				// Runs the whole flow without an op id against the accumulated wizard context; the
				// return value is kept for rendering and for endRequest.
				String result = flow.execute(context);
				session.setAttribute(EMPConstance.ATTR_FLOW_RETVALUE, result);
				String dest = this.flowDef.getDest(context, result);
				JSPView retView = new JSPView();
				retView.setUrl(dest);
			}
			session.setAttribute("pageIdx", pageIdx);
			session.setAttribute("command", command);
		}
	}
	
	@Override
	public ModelAndView doRenderRequest(RenderRequest request, RenderResponse response) throws Exception {
		Session session = resumeSession(request);
		if(session == null){
			session = initSession(request, response);
		}
		Context context = (Context)session.getAttribute(EMPConstance.ATTR_OPCONTEXT);
		ModelAndView view;
		// With no op context, one is initialized and the wizard starts at page 0.
		if(context == null){
			initSession(request, response);
			context = (Context)session.getAttribute(EMPConstance.ATTR_OPCONTEXT);
			Map model = new HashMap();
			model.put(EMPConstance.ATTR_CONTEXT, context);
			view = new ModelAndView(model, this.views[0]);
		}else{
			Map model = new HashMap();
			model.put(EMPConstance.ATTR_CONTEXT, context);
			String pageIdx = (String)session.getAttribute("pageIdx");
			String command = (String)session.getAttribute("command");
			if(pageIdx == null){
				view = new ModelAndView(model, this.views[0]);
			}else{
				int idx = Integer.parseInt(pageIdx);
				if(idx >= viewSize){
					throw new EMPException("Invalid pageIndex [" + pageIdx +"]parameter was post when execute the wizard controller [" + getName() +"]");
				}
				View curView = (View)views[idx];
				// For example, with pageIdx "1", command "next" and viewSize 3, page 2 is shown;
				// "next" from page 2 throws, because that is the last page.
				if("next".equals(command)){
					if(idx == viewSize - 1){
						throw new EMPException("Invalid pageIndex [" + pageIdx +"]parameter was post when execute the wizard controller [" + getName() +"]");
					}
					View nextView = (View)this.views[idx + 1];
					if(nextView == null){
						throw new EMPException("Invalid pageIndex [" + pageIdx +"]parameter was post when execute the wizard controller [" + getName() +"]");
					}
					view = new ModelAndView(model, nextView);
				}else if("last".equals(command)){
					if(idx == 0){
						throw new EMPException("Invalid pageIndex [" + pageIdx +"]parameter was post when execute the wizard controller [" + getName() +"]");
					}
					View prevView = (View)this.views[idx - 1];
					if(prevView == null){
						throw new EMPException("Invalid pageIdx [" + pageIdx +"]parameter was post when execute the wizard controller [" + getName() +"]");
					}
					view = new ModelAndView(model, prevView);
				}else if("submit".equals(command)){
					EMPFlow flow = getEMPFlow();
					String result = (String)session.getAttribute(EMPConstance.ATTR_FLOW_RETVALUE);
					String dest = this.flowDef.getDest(context, result);
					JSPView retView = new JSPView();
					retView.setUrl(dest);
					view = new ModelAndView(model, retView);
				}else{
					// An unknown or missing command yields a null ModelAndView, which endRequest
					// ignores.
					view = null;
				}
			}
		}
		return view;
	}
	
	/**
	 * When the flow return value kept in the session equals endValue, the op context is ended
	 * and dropped from the session with the run's return value, page and command, so the next
	 * run starts from the first page. Otherwise it is only unchained, so it survives for the next
	 * page.
	 */
	public void endRequest(ModelAndView mv, PortletRequest request) {
		if(mv != null){
			try {
				Session session = sessionManager.getSession(request, null, false);
				if(session != null){
					Context sessionContext = (Context)session.getAttribute(EMPConstance.ATTR_CONTEXT);
					if(mv.getModel() != null){
						Context context = (Context)session.getAttribute(EMPConstance.ATTR_OPCONTEXT);
						String retValue = (String)session.getAttribute(EMPConstance.ATTR_FLOW_RETVALUE);
						if(retValue != null && retValue.equals(this.endValue)){
							if(context != null){
								context.terminate();							
							}
							session.removeAttribute(EMPConstance.ATTR_OPCONTEXT);
							session.removeAttribute(EMPConstance.ATTR_FLOW_RETVALUE);
							session.removeAttribute("pageIdx");
							session.removeAttribute("command");
						}else{
							if(context != null){
								context.unChain();							
							}
						}	
					}
				}				
			} catch (Exception e) {
				EMPLog.log(EMPConstance.EMP_MVC,EMPLog.ERROR,0,"Failed to end request for request: ",e);
			}
		}
	}
	/**
	 * Creates the session if needed, and replaces the op context with a clone of the flow's
	 * context when none exists or its name differs from the flow's context name; it then chains it
	 * to the session context, and any failure returns null.
	 */
	@Override
	protected Session initSession(PortletRequest request,PortletResponse response) {
		Session session = null;
		try {
			session  = this.sessionManager.getSession(request, response, false);
			if(session == null){
				session = this.sessionManager.getSession(request, response, true);
			}
			Context sessionContext = (Context)session.getAttribute(EMPConstance.ATTR_CONTEXT);
			Context opContext = (Context)session.getAttribute(EMPConstance.ATTR_OPCONTEXT);
			EMPFlow flow = getEMPFlow();
			String ctxName = flow.getContextName();
			if(opContext == null || !opContext.getName().equals(ctxName)){
				EMPLog.log(EMPConstance.EMP_MVC,EMPLog.INFO,0,"Initialize new wizard request for " + getName());
				opContext = (Context)flow.getContext().clone();
				session.setAttribute(EMPConstance.ATTR_OPCONTEXT, opContext);
			}
			if(sessionContext != null && opContext != null){
				opContext.chainedTo(sessionContext);
			}			
		} catch (Exception e) {
			EMPLog.log(EMPConstance.EMP_MVC,EMPLog.ERROR,0,"Failed to initialize session request for ",e);
			session = null;
		}
		return session;
	}
		
	/**
	 * Does not create a session, so any failure, including having no session, yields null and
	 * callers fall back to initSession; re-chaining is needed because endRequest unchains the op
	 * context after each request.
	 */
	protected Session resumeSession(PortletRequest request){
		Session session = null;
		try {
			session  = this.sessionManager.getSession(request, null, false);
			Context sessionContext = (Context)session.getAttribute(EMPConstance.ATTR_CONTEXT);
			Context opContext = (Context)session.getAttribute(EMPConstance.ATTR_OPCONTEXT);
			if(sessionContext != null && opContext != null){
				opContext.chainedTo(sessionContext);
			}
		} catch (Exception e) {
			EMPLog.log(EMPConstance.EMP_MVC,EMPLog.ERROR,0,"Failed to initialize session request for ",e);
			session = null;
		}
		return session;
	}
		
	/**
	 * Places the view at its own page index; viewSize counts calls rather than the highest index,
	 * so pages should use distinct indices starting at 0.
	 */
	public void addJSPWizzardView(JSPWizzardView view){
		int idx = view.getPageIndex();
		if(idx >= this.views.length){
			Object[] tmp = new Object[this.views.length + 10];
			System.arraycopy(views,0,tmp,0,views.length);
			views = tmp;
		}
		views[idx] = view;
		this.viewMap.put(view.getName(), view);
		viewSize++;
	}
	
	/**
	 * Appends the view at the next free slot, after the pages already registered.
	 */
	public void addView(View view){
		if(viewSize >= views.length){
			Object[] tmp = new Object[this.views.length + 10];
			System.arraycopy(views,0,tmp,0,views.length);
			views = tmp;			
		}
		views[viewSize] = view;
		this.viewMap.put(view.getName(), view);
		viewSize++;
	}
	

	/**
	 * Adds a page instead of replacing a single view.
	 */
	@Override
	public void setView(View view){
		addView(view);
	}
	
	public void addModelUpdater(ModelUpdater modelUpdater){
		modelUpdators.put(modelUpdater.getViewName(), modelUpdater);
	}
	/**
	 * Registers an updater for its view name instead of replacing the default updater.
	 */
	@Override
	public void setModelUpdater(ModelUpdater modelUpdater){
		addModelUpdater(modelUpdater);
	}

	/**
	 * @return 返回 endValue。
	 */
	public String getEndValue() {
		return endValue;
	}

	/**
	 * @param endValue 要设置的 endValue。
	 */
	public void setEndValue(String endValue) {
		this.endValue = endValue;
	}

	public String getViewIdFieldName() {
		return viewIdFieldName;
	}
	
	public void setViewIdFieldName(String viewFieldName) {
		this.viewIdFieldName = viewFieldName;
	}
}
