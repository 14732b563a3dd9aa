/*
 * Runs a configured business logic operation from inside a flow action and moves data across the
 * boundary in both directions. execute clones the business logic's own context and passes it the
 * caller's transaction manager and each service added through addServiceInfo. It then copies the
 * input mapping from the caller's context into the clone, runs the operation, and copies the
 * output mapping back from the clone into the caller's context. The two copyData overloads share
 * one algorithm: the Context overload handles top-level names, and the KeyedCollection overload
 * walks nested levels, recursing once per nested keyed collection and once per indexed row.
 */
package com.obmerex.emp.processor;

import com.obmerex.emp.core.Context;
import com.obmerex.emp.core.EMPConstance;
import com.obmerex.emp.core.EMPException;
import com.obmerex.emp.data.DataElement;
import com.obmerex.emp.data.DataField;
import com.obmerex.emp.data.IndexedCollection;
import com.obmerex.emp.data.KeyedCollection;
import com.obmerex.emp.flow.EMPAction;
import com.obmerex.emp.flow.EMPBusinessLogic;
import com.obmerex.emp.log.EMPLog;
import com.obmerex.emp.transaction.EMPTransactionManager;

import java.util.ArrayList;
import java.util.List;

public class EMPBusinessLogicCaller extends EMPAction {
	/**
	 * Must be set through setEMPBusinessLogic before execute runs; a null value makes execute
	 * throw.
	 */
	private EMPBusinessLogic bizLogic;

	private String businessLogicId;

	/**
	 * Mapping used on the way in: each element's name is looked up in the caller's context and its
	 * dest name in the business logic's context.
	 */
	private KeyedCollection input;

	private String operationId;

	/**
	 * Mapping applied after the operation returns: each dest-named element of the business logic's
	 * context is copied back to its name in the caller's context.
	 */
	private KeyedCollection output;
   /**
    * ServiceInfo entries, created lazily by addServiceInfo; null means no services are forwarded.
    */
   private List services;

	public EMPBusinessLogicCaller() {
		
	}

	public String execute(Context context) throws EMPException {
		try {
			if (bizLogic == null) {
				throw new EMPException("businesslogic not initialize for businessLogicCaller: " + toString());
			}
			// Works on a clone of the business logic's context, so data copied in for this call
			// lands in the clone rather than in the context object held by bizLogic.
			Context bizCtx = (Context) bizLogic.getContext().clone();
			// The transaction manager is forwarded only when the caller's context provides one.
			EMPTransactionManager transactionManager = (EMPTransactionManager)context.getService(EMPConstance.TRX_SVC_NAME);
			if(transactionManager!=null){
				bizCtx.addService(EMPConstance.TRX_SVC_NAME, transactionManager);				
			}
			if (services != null) {
				for (int i = 0; i < services.size(); i++) {
					ServiceInfo svcInfo = (ServiceInfo) services.get(i);
					// Each listed service must exist in the caller's context. It is registered in
					// the clone under its dest id, so a service can be exposed to the business
					// logic under another name.
					if (context.getService(svcInfo.getServiceId()) == null) {
						throw new EMPException(
								"Required service ["
										+ svcInfo.getServiceId()
										+ "] for BusinessLogic ["
										+ businessLogicId
										+ "] in businessLogic caller "
										+ getName() + " not set!");
					}
					bizCtx.addService(svcInfo.getDestServiceId(), context
							.getService(svcInfo.getServiceId()));
				}
			}
			//copy data
			if (input != null) {
				// Direction 0 copies the input mapping from the caller's context into the clone
				// before the operation runs.
				copyData(context, bizCtx, input,0);
			}
			// The operation's return string becomes this action's result.
			String retValue = bizLogic.execute(bizCtx,  operationId);

			//copy data
			if (output != null) {
				// Direction 1 copies back from the clone into the caller's context; it is reached
				// only when the operation returns without throwing.
				copyData(context, bizCtx, output,1);
			}
			return retValue;			
		} catch (EMPException ee){
			// An EMPException passes through unchanged so its message is not wrapped twice; any
			// other exception is wrapped with the business logic and operation ids.
			throw ee;
		} catch (Exception e ) {
			throw new EMPException("Failed to call EMPBusinessLogic: " + businessLogicId	+ " Operation: " + operationId + " !", e);
		}
	}
	
	/**
	 * Copies the data listed in input between the two contexts: direction 0 copies
	 * from srcCtx to dstCtx, any other direction copies back from dstCtx to srcCtx.
	 */
	private void copyData(Context srcCtx,Context dstCtx, KeyedCollection input,
			int direction) throws EMPException {
		// Example: a mapping element named custNo with dest name customerId reads custNo from
		// srcCtx and customerId from dstCtx; direction 0 writes customerId, and direction 1 writes
		// custNo. The input parameter is the mapping, so on the return trip it holds the output
		// field.
		try {
			for (int i = 0; i < input.size(); i++) {
				DataElement element = input.getDataElement(i);
				DataElement srcElement = null;
				DataElement dstElement = null;
				// A lookup that throws is treated as absent, so a missing name surfaces through
				// the checks below rather than as a lookup error.
				try {
					srcElement = srcCtx.getDataElement(element.getName());
				}catch (Exception e1) {
				}
				try {
					dstElement = dstCtx.getDataElement(element.getDestName());
				} catch (Exception e2) {
				}
				 // The side being read from must exist: the source for direction 0 and the
				 // destination for direction 1. The side being written to may be created below.
				 if (direction==0) {
					if (srcElement == null) {
						throw new EMPException(
								"Src dataElement not defined in src Ctx while copy data [" 
										+ element.getName()
										+ "] to data [" + element.getDestName() + "]!");
					}					
				} else {
					//From dst to src
					if (dstElement == null) {
						throw new EMPException(
								"dst dataElement not defined in dst Ctx while copy data ["
										+ element.getName() + "] from data ["
										+ element.getDestName() + "]!");
					}					
				}
				// A keyed collection in the mapping is itself the mapping for its children, so it
				// is passed as the input of the recursive call.
				if (element instanceof KeyedCollection) {
					if (direction==0) {
						if (dstElement == null) {
							// A missing destination collection is built from a clone of the
							// mapping element, renamed to the dest name.
							dstElement = (DataElement) element.clone();
							dstElement.setName(element.getDestName());
							dstCtx.addDataElement(dstElement);
						}
						copyData((KeyedCollection) srcElement, (KeyedCollection) dstElement, (KeyedCollection)element,direction);
					} else {
						if (srcElement == null) {
							// On the way back the clone keeps the mapping element's own name,
							// which is the source name, so no rename is needed.
							srcElement = (DataElement) element.clone();
							srcCtx.addDataElement(srcElement);
						}
						copyData((KeyedCollection) srcElement, (KeyedCollection) dstElement, (KeyedCollection)element,direction);
					}
				} else if (element instanceof IndexedCollection) {
					if (direction == 0) {
						if (dstElement == null) {
							dstElement = (DataElement) element.clone();
							dstElement.setName(element.getDestName());
							dstCtx.addDataElement(dstElement);
						}
						IndexedCollection srcIColl = (IndexedCollection)srcElement;
						IndexedCollection dstIColl = (IndexedCollection)dstElement;
						// The mapping's row template drives each row's copy, while the
						// destination's own template is cloned once per source row to hold it. The
						// new rows are added alongside any rows the destination already has.
						KeyedCollection elementKColl = (KeyedCollection)((IndexedCollection)element).getDataElement();
						KeyedCollection dstKColl = (KeyedCollection)dstIColl.getDataElement();
						for (int k=0;k<srcIColl.size();k++) {
							KeyedCollection sKColl = (KeyedCollection)srcIColl.getElementAt(k);
							KeyedCollection dKColl = (KeyedCollection)dstKColl.clone();
							dstIColl.addDataElement(dKColl);
							copyData(sKColl,dKColl,elementKColl,direction);
						}
					} else {
						if (srcElement == null) {
							srcElement = (DataElement) element.clone();
							srcCtx.addDataElement(srcElement);
						}
						IndexedCollection srcIColl = (IndexedCollection)srcElement;
						IndexedCollection dstIColl = (IndexedCollection)dstElement;
						KeyedCollection elementKColl = (KeyedCollection)((IndexedCollection)element).getDataElement();
						KeyedCollection srcKColl = (KeyedCollection)srcIColl.getDataElement();
						// Mirrors the loop above: one clone of the source collection's template is
						// added per destination row and filled from that row. For example, three
						// rows in the business logic's context add three rows to the caller's
						// context.
						for (int k=0;k<dstIColl.size();k++) {
							KeyedCollection sKColl = (KeyedCollection)srcKColl.clone();
							KeyedCollection dKColl = (KeyedCollection)dstIColl.getElementAt(k);
							srcIColl.addDataElement(sKColl);
							copyData(sKColl,dKColl,elementKColl,direction);
						}
					}
				} else {
					// Anything else is handled as a single DataField.
					if (direction==0) {
						if (dstElement == null) {
							// With no destination field, the source field is cloned whole and
							// renamed; otherwise only its value is set, and the existing
							// destination field object is kept.
							dstElement = (DataElement) srcElement.clone();
							dstElement.setName(element.getDestName());
							dstCtx.addDataElement(dstElement);
						} else {
							dstCtx.setDataValue(element.getDestName(),
									((DataField) srcElement).getValue());
						}						
					} else {
						// A missing source field is created only when the mapping declares a
						// default value, and it takes the destination's value. Without a default,
						// the field is logged at INFO level and skipped.
						if (srcElement == null) {
							if (((DataField) element).getDefaultValue() != null) {
								srcCtx.addDataField(element.getName(),
										((DataField) dstElement).getValue());
							} else {
								EMPLog.log(
										EMPConstance.EMP_FLOW,
										EMPLog.INFO,
										0,
										"Src dataElement not defined in src Ctx while copy data ["
												+ element.getName()
												+ "] from data ["
												+ element.getDestName() + "] ignore it!");
							}
						} else {
							// A null value coming back is replaced by the mapping's default, so a
							// default of "0" turns a null result into "0".
							Object value = ((DataField) dstElement).getValue(); 
							if (value==null) {
								value = ((DataField)element).getDefaultValue();
							}
							srcCtx.setDataValue(element.getName(), value);
						}
					}
				}
			}
		} catch (EMPException ee) {
			throw ee;
		} catch (Throwable te) {
			throw new EMPException("Failed to copy data: " + toString(), te);
		}
		
	}
	/**
	 * Applies the same rules as the Context overload to one nesting level: srcKColl and dstKColl
	 * are the matching collections on each side, and input is the mapping element for that level.
	 * It has no catch of its own, so non-EMP exceptions reach the Context overload's handler.
	 */
	private void copyData(KeyedCollection srcKColl,KeyedCollection dstKColl,KeyedCollection input,int direction) throws EMPException{
		for (int i = 0; i < input.size(); i++) {
			DataElement element = input.getDataElement(i);
			DataElement srcElement = null;
			DataElement dstElement = null;
			try {
				srcElement = srcKColl.getDataElement(element.getName());
			}catch (Exception e1) {
			}
			try {
				dstElement = dstKColl.getDataElement(element.getDestName());
			} catch (Exception e2) {
			}
			if (direction == 0) {
				if (srcElement == null) {
					throw new EMPException(
							"Src dataElement not defined in src Ctx while copy data [" 
									+ element.getName()
									+ "] to data [" + element.getDestName() + "]!");
 				}
			} else {
				//From dst to src
				if (dstElement == null) {
					throw new EMPException(
							"dst dataElement not defined in dst Ctx while copy data ["
									+ element.getName() + "] from data ["
									+ element.getDestName() + "]!");
				}
			}
			if (element instanceof KeyedCollection) {
				if (direction == 0) {
					if (dstElement == null) {
						dstElement = (DataElement) element.clone();
						dstElement.setName(element.getDestName());
						dstKColl.addDataElement(dstElement);
					}
					copyData((KeyedCollection) srcElement,(KeyedCollection) dstElement, (KeyedCollection)element,direction);
				} else {
					if (srcElement == null) {
						srcElement = (DataElement) element.clone();
						srcKColl.addDataElement(srcElement);
					}
					copyData((KeyedCollection) srcElement, (KeyedCollection) dstElement, (KeyedCollection)element,direction);
				}
			} else if (element instanceof IndexedCollection) { 
				if (direction==0) {
					if (dstElement == null) {
						dstElement = (DataElement) element.clone();
						dstElement.setName(element.getDestName());
						dstKColl.addDataElement(dstElement);
					}
					IndexedCollection srcIColl = (IndexedCollection)srcElement;
					IndexedCollection dstIColl = (IndexedCollection)dstElement;
					KeyedCollection elementKColl = (KeyedCollection)((IndexedCollection)element).getDataElement();
					KeyedCollection dKColl = (KeyedCollection)dstIColl.getDataElement();
					// Each source row gets a fresh clone of the destination's row template, which
					// the recursive call fills using the mapping's row template.
					for (int k=0;k<srcIColl.size();k++) {
						KeyedCollection sKColl = (KeyedCollection)srcIColl.getElementAt(k);
						KeyedCollection ddKColl = (KeyedCollection)dKColl.clone();
						dstIColl.addDataElement(ddKColl);
						copyData(sKColl,ddKColl,elementKColl,direction);
					}
				} else {
					if (srcElement == null) {
						srcElement = (DataElement) element.clone();
						srcKColl.addDataElement(srcElement);
					}
					IndexedCollection srcIColl = (IndexedCollection)srcElement;
					IndexedCollection dstIColl = (IndexedCollection)dstElement;
					KeyedCollection elementKColl = (KeyedCollection)((IndexedCollection)element).getDataElement();
					KeyedCollection sKColl = (KeyedCollection)srcIColl.getDataElement();
					// In the back direction, one clone of the source template is made per
					// destination row and added to the source collection before it is filled.
					for (int k=0;k<dstIColl.size();k++) {
						KeyedCollection ssKColl = (KeyedCollection)sKColl.clone();
						KeyedCollection dKColl = (KeyedCollection)dstIColl.getElementAt(k);
						srcIColl.addDataElement(ssKColl);
						copyData(ssKColl,dKColl,elementKColl,direction);
					}
				}
			} else {
				if (direction == 0) {
					if (dstElement == null) {
						dstElement = (DataElement) srcElement.clone();
						dstElement.setName(element.getDestName());
						dstKColl.addDataElement(dstElement);
					} else {
						dstKColl.setDataValue(element.getDestName(),((DataField) srcElement).getValue());
					}
 				} else {
 					// As at the top level, a missing source field is added only when the mapping
 					// has a default, and it receives the destination's value.
 					if (srcElement == null) {
 						Object value = ((DataField) element).getDefaultValue(); 
 						if (value!=null) {
							srcKColl.addDataField(element.getName(),((DataField) dstElement).getValue());
						} else {
							EMPLog.log(EMPConstance.EMP_FLOW,EMPLog.INFO,0,"Src dataElement not defined in src Ctx while copy data ["
											+ element.getName()+ "] from data ["+ element.getDestName() + "] ignore it!");
						}
					} else {
						// A null returned value falls back to the mapping's default.
						Object value = ((DataField) dstElement).getValue(); 
						if (value==null) {
							value = ((DataField)element).getDefaultValue();
						}
						srcKColl.setDataValue(element.getName(), value);
					}
 				}
			}
		}
	}

	public void setEMPBusinessLogic(EMPBusinessLogic value) {
		this.bizLogic = value;
	}

	public EMPBusinessLogic getEMPBusinessLogic() {
		return this.bizLogic;
	}

	/**
	 * execute forwards services in the order they were added.
	 */
	public void addServiceInfo(ServiceInfo svc) {
		if (services == null) {
			services = new ArrayList();
		}
		services.add(svc);
	}


	/**
	 * Renders the caller as an XML-like element, with the mappings indented two levels followed by
	 * each service's own string; error messages use this text.
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("\t<BusinessLogicCaller id=\"");
		buf.append(getName());
		buf.append("\" businessLogicId=\"");
		buf.append(businessLogicId);
		buf.append("\" operationId=\"");
		buf.append(operationId);
		buf.append("\">\n");
		if (input != null) {
			buf.append(input.toString(2));
			buf.append("\n");
		}
		if (output != null) {
			buf.append(output.toString(2));
		}
		if (services != null) {
			for (int i = 0; i < services.size(); i++) {
				buf.append(services.get(i).toString());
			}
		}
		buf.append("\t</BusinessLogicCaller>");
		return buf.toString();
	}

	public String getBusinessLogicId() {
		return businessLogicId;
	}
	public void setBusinessLogicId(String businessLogicId) {
		this.businessLogicId = businessLogicId;
	}
	public KeyedCollection getInput() {
		return input;
	}
	public void setInput(KeyedCollection input) {
		this.input = input;
	}
	public String getOperationId() {
		return operationId;
	}
	public void setOperationId(String operationId) {
		this.operationId = operationId;
	}
	public KeyedCollection getOutput() {
		return output;
	}
	public void setOutput(KeyedCollection output) {
		this.output = output;
	}
	/**
	 * setBizId and setOpId write the same fields as setBusinessLogicId and setOperationId.
	 */
	public void setBizId(String bizId){
		this.businessLogicId = bizId;
	}
	public void setOpId(String opId){
		this.operationId = opId;
	}
}
