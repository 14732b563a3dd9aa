/*
 * Runs an ordered list of flow actions, choosing each next step from what the previous one
 * returned or threw. addAction fills both the list and a by-name map used for jumps, and setFlow
 * passes the owning flow to every action. execute starts at the first action and wraps each one in
 * a transaction when the action defines one and a transaction service exists. It stores each
 * result under retValue in the context. The loop ends at the end of the list or on "end",
 * returning the last action's result.
 */
package com.obmerex.emp.processor;

import com.obmerex.emp.core.Context;
import com.obmerex.emp.core.EMPConstance;
import com.obmerex.emp.core.EMPException;
import com.obmerex.emp.data.DataField;
import com.obmerex.emp.flow.Action;
import com.obmerex.emp.flow.EMPAction;
import com.obmerex.emp.flow.EMPFlowException;
import com.obmerex.emp.flow.Flow;
import com.obmerex.emp.log.EMPLog;
import com.obmerex.emp.transaction.EMPTransaction;
import com.obmerex.emp.transaction.EMPTransactionDef;
import com.obmerex.emp.transaction.EMPTransactionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActionProcedure {
	private Flow flow;

    /**
     * Keeps declaration order, which decides the first action and what follows when no destination
     * is named.
     */
    private List actions = new ArrayList();

    /**
     * Keyed by action name; with duplicate names the map keeps the last one added.
     */
    private Map actionMap = new HashMap();

    public String execute(Context context) throws EMPException{
    	EMPTransactionManager transactionManager = (EMPTransactionManager) context.getService(EMPConstance.TRX_SVC_NAME); 
        EMPLog.log(EMPConstance.EMP_FLOW, EMPLog.DEBUG, 0, "Begin to Execute Action procedure ...");

        String retValue;
        if (actions.size() == 0) {
            // An empty procedure counts as success with result "0" and touches no transaction.
            return "0";
        }
        try {
            Action action;
            action = (Action) actions.get(0);

            EMPTransaction transaction = null;
            // Index of the current action, kept so that after a jump the run continues from the
            // target's position.
            int curIdx = 0;
            while (true) {
                EMPLog.log(EMPConstance.EMP_FLOW, EMPLog.DEBUG, 0, "Execute the action [" + action.getFullName()
                        + "]...", null);
                
                EMPTransactionDef transactionDef = action.getTransactionDef();
                if (transactionDef !=null && transactionManager!=null){
                	transaction = transactionManager.getTransaction(transactionDef);
                }
                
                String dst;
                try {
                	retValue = action.execute(context);
                	setRetValue(context, retValue);
                } catch (Exception e) {
                    EMPLog.log(EMPConstance.EMP_FLOW, EMPLog.DEBUG, 0, 
                    		"Execute the action ["
                            + action.getFullName() + "] end dure to Exception : " + e, e);
                    	
                    // A required transaction is rolled back at once; otherwise the surrounding one
                    // is only marked to roll back.
                    if (transactionDef != null && transactionManager != null) {
                        // 1: transaction required
                        if(transactionDef.getTrsactionReq()==1){
                        	transactionManager.rollback();
                        }else{
                        	transactionManager.setRollBackOnly();
                        }
                    }
                    // The action may route the exception to a named handler action; with no route
                    // the exception leaves the procedure.
                    dst = action.getDestAction(context, e);
                    if (dst == null) {
                        throw e;
                    }
                    action = (Action) actionMap.get(dst);
                    if (action == null) {
                        EMPLog.log(EMPConstance.EMP_FLOW, EMPLog.ERROR, 0, 
                                "Dest action [" + dst + "] not defined in flow [" + flow.getName()
                                        + "]!");
                        throw new EMPFlowException("Dest action " + dst
                                + " not defined in flow [" + flow.getName() + "]!");
                    }
                    curIdx = actions.indexOf(action);
                    continue;
                }

                if (transactionDef != null && transactionManager != null) {
                	if(transactionDef.getTrsactionReq()==1){
                		transactionManager.commit(transaction);
                	}
                }

                EMPLog.log(EMPConstance.EMP_FLOW, EMPLog.DEBUG, 0, "The step ["
                        + action.getFullName() + "] returns value: " + retValue, null);

                // Null and "next" advance by one position, for example from index 1 to 2, and
                // moving past the last action ends the run; "end" stops at once; any other text
                // names the action to jump to.
                dst = action.getDestAction(context, retValue);
                if (dst == null) {
                    curIdx++;
                    if (curIdx < actions.size()) {
                        action = (Action) actions.get(curIdx);
                        continue;
                    }
                    break;
                }
                else if ("next".equalsIgnoreCase(dst)) {
                	curIdx++;
                    if (curIdx < actions.size()) {
                        action = (Action) actions.get(curIdx);
                        continue;
                    }
                    break;
				}
                
                else if ("end".equalsIgnoreCase(dst)) {
                    break;
                }
                action = (Action) actionMap.get(dst);
                if (action == null) {
                    EMPLog.log(EMPConstance.EMP_FLOW, EMPLog.ERROR, 0, "Dest action ["
                            + dst + "] not defined in flow [" + flow.getName() + "]!");
                    throw new EMPFlowException("Dest action " + dst
                            + " not defined in flow [" + flow.getName() + "]!");
                }
                // A target earlier in the list makes the following actions run again from there.
                curIdx = actions.indexOf(action);
            }
            EMPLog.log(EMPConstance.EMP_FLOW, EMPLog.DEBUG, 0, "Action procedure, retValue="+retValue);
            return retValue;
        } catch (EMPException ee) {
            throw ee;
        } catch (Exception e) {
            // Non-EMP exceptions, including those rethrown from a failed action, are wrapped in
            // EMPException.
            throw new EMPException(e);
        }
    }

    public void setFlow(Flow flow) {
        this.flow = flow;
        // Every action must be an EMPAction, or the cast fails.
        for (int i = 0; i < actions.size(); i++) {
            EMPAction action = (EMPAction) actions.get(i);
            action.setFlow(flow);
        }
    }

    public void addAction(Action action) {
        actions.add(action);
        actionMap.put(action.getName(), action);
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < actions.size(); i++) {
            EMPAction action = (EMPAction) actions.get(i);
            buf.append("\t\t");
            buf.append(action.toString());
            buf.append("\n");
        }
        return buf.toString();
    }

	/**
	 * Creates the retValue field on first use and overwrites it afterwards; lookup and write
	 * errors are ignored, so a context that rejects the field never stops the procedure.
	 */
	public void setRetValue(Context context, String retValue) {
		DataField field = null;
		try {
			field = (DataField) context.getDataElement("retValue");
		} catch (EMPException ex1) {
			// do nothing
		}
		try {
			if (field != null) {
				context.setDataValue("retValue", retValue);
			} else {
				context.addDataField("retValue", retValue);
			}
		} catch (EMPException ex) {
			// do nothing
		}
	}
}
