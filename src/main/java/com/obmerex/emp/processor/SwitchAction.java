/*
 * Chooses one branch from an ordered list of case actions. execute runs the first case whose
 * condition holds for the context and returns that case's result, or "0" when no case matches.
 * setFlow passes the flow to each case already added.
 */
package com.obmerex.emp.processor;

import com.obmerex.emp.core.Context;
import com.obmerex.emp.core.EMPException;
import com.obmerex.emp.flow.EMPAction;
import com.obmerex.emp.flow.Flow;

import java.util.ArrayList;
import java.util.List;

public class SwitchAction extends EMPAction {
	List caseActionList = new ArrayList();
	
	public SwitchAction() {
	}

	public String execute(Context context) throws EMPException {
		String retValue = "0";
		for (int i = 0; i < caseActionList.size(); i++) {
			CaseConditionAction ca = (CaseConditionAction) caseActionList.get(i);
			// Cases are tested in the order they were added, and later matches are not checked.
			if (ca.isConditionTrue(context)) {
				retValue = ca.execute(context);
				break;
			}			
		}
		return retValue;
	}

	public void setFlow(Flow flow) {
		super.setFlow(flow);
		for (int i = 0; i < caseActionList.size(); i++) {
			CaseConditionAction ca = (CaseConditionAction) caseActionList.get(i);
			ca.setFlow(flow);
		}
	}

	/**
	 * The flow is not set here, so a case added after setFlow does not receive it through this
	 * class.
	 */
	public void addCaseConditionAction(CaseConditionAction cca) {
		caseActionList.add(cca);
	}
	
	public String toString() {
		StringBuffer buf = new StringBuffer("\t<Switch id=\"");
		buf.append(this.getName()).append("\">\n\t\t");
		for (int i = 0; i < caseActionList.size(); i++) {
			CaseConditionAction ca = (CaseConditionAction) caseActionList.get(i);
			buf.append("\t\t").append(ca.toString()).append("\n");
		}
		buf.append("\t</Switch>\n");
		return buf.toString();
	}

}
