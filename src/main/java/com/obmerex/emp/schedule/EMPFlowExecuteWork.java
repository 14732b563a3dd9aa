/*
 * Scheduled work that runs one operation of an EMPFlow inside a cloned context and ends the
 * transaction found there. The flow is looked up from a named EMPFlowComponentFactory on the first
 * run and kept in theFlow for later runs. Each run clones the flow's context, executes opId,
 * commits through the context's transaction service when there is one, rolls back on any exception
 * and terminates the clone in every case.
 */
package com.obmerex.emp.schedule;

import com.obmerex.emp.component.factory.EMPFlowComponentFactory;
import com.obmerex.emp.core.Context;
import com.obmerex.emp.core.EMPConstance;
import com.obmerex.emp.flow.EMPFlow;
import com.obmerex.emp.log.EMPLog;
import com.obmerex.emp.transaction.EMPTransactionManager;

public class EMPFlowExecuteWork implements EMPWork {

	private EMPFlow theFlow;
	private String factoryName;
	private String flowId;
	private String opId;
	
	public void execute() {
		Context ctx = null;
		EMPTransactionManager transactionManager = null;
		try{
			EMPLog.log(EMPConstance.EMP_SCHEDULE, EMPLog.INFO , 0, "Begin to execute the scheduled flow: "+flowId+"...");
			// factoryName and flowId must be set before the first run; later changes to them have
			// no effect once the flow is cached.
			if(theFlow == null){
				EMPFlowComponentFactory factory = (EMPFlowComponentFactory) EMPFlowComponentFactory.getComponentFactory(factoryName);
		    	theFlow = factory.getEMPFlow(flowId);
			}
			// Each run uses its own clone, and only that clone is terminated below, never the
			// flow's own context.
			ctx = (Context)theFlow.getContext().clone();
			transactionManager = (EMPTransactionManager)ctx.getService(EMPConstance.TRX_SVC_NAME);
			theFlow.execute(ctx, opId);
			if(transactionManager != null){
				transactionManager.commit();
			}
			EMPLog.log(EMPConstance.EMP_SCHEDULE, EMPLog.INFO , 0, "Execute the scheduled flow: "+flowId+" OK!");
		}catch(Exception e){
			EMPLog.log(EMPConstance.EMP_SCHEDULE, EMPLog.ERROR, 0, "Failed to execute scheduled EMPFlow "+flowId, e);
			if(transactionManager != null){
				transactionManager.rollback();
			}
		}finally{
			if(ctx != null){
				ctx.terminate();
			}
		}
	}
	
	public String toString(){
		StringBuffer buf = new StringBuffer("<EMPFlowExecWork factoryName=\"");
		buf.append(factoryName);
		buf.append("\" flowId=\"");
		buf.append(flowId);
		buf.append("\" opId=\"");
		buf.append(opId);
		buf.append("\"/>");
		return buf.toString();
	}

	public String getOpId() {
		return opId;
	}

	public void setOpId(String opId) {
		this.opId = opId;
	}

	public String getFlowId() {
		return flowId;
	}

	public void setFlowId(String flowId) {
		this.flowId = flowId;
	}

	public String getFactoryName() {
		return factoryName;
	}

	public void setFactoryName(String factoryName) {
		this.factoryName = factoryName;
	}
}
