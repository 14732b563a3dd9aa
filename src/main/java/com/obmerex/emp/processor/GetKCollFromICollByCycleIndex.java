/*
 * Binds one row of an indexed collection under a fixed name, choosing the row with the counter of
 * an enclosing ForAction. cycleId must equal that ForAction's name, because the counter is read
 * from _forCt_ plus cycleId, and that entry exists only while the loop runs.
 */
package com.obmerex.emp.processor;

import com.obmerex.emp.core.Context;
import com.obmerex.emp.core.EMPException;
import com.obmerex.emp.data.DataElement;
import com.obmerex.emp.data.IndexedCollection;
import com.obmerex.emp.flow.EMPAction;
import com.obmerex.util.formula.FormulaValue;

public class GetKCollFromICollByCycleIndex extends EMPAction {

	private String collectionName;
	private String cycleId;
	private String iCollName;

	public GetKCollFromICollByCycleIndex() {
		super();
	}
	
	public String execute(Context context) throws EMPException {
		
		String ctName = "_forCt_" + cycleId;
		FormulaValue counterValue = (FormulaValue)context.getDataValue(ctName);
		// The counter's integer value is the row index passed to getElementAt, so counter 2
		// selects element 2.
		int	idx = counterValue.nIntValue();
			
		IndexedCollection iColl = (IndexedCollection)context.getDataElement(iCollName);
		DataElement element =iColl.getElementAt(idx);
		// The row is renamed, and any earlier entry under collectionName is removed before the row
		// is added, so each iteration replaces the binding left by the previous one.
		element.setName(this.collectionName);
		context.removeDataElement(collectionName);
		context.addDataElement(element);
		
		// Always returns "0", whichever row was bound.
		return "0";
	}

	public String getCollectionName() {
		return collectionName;
	}

	public void setCollectionName(String collectionName) {
		this.collectionName = collectionName;
	}
	
	public String getCycleId() {
		return cycleId;
	}

	public void setCycleId(String cycleId) {
		this.cycleId = cycleId;
	}

	public String getICollName() {
		return this.iCollName;
	}

	public void setICollName(String collName) {
		this.iCollName = collName;
	}
	
	public void initialize() throws EMPException{
		if (iCollName == null) {
			throw new EMPException("paramater 'iCollName' not set for Action:" + super.getFullName());
		}
		if (this.collectionName == null) {
			throw new EMPException("paramater 'collectionName' not set for Action:" + super.getFullName());
		}
		if (this.cycleId == null) {
			throw new EMPException("paramater 'cycleId' not set for Action:" + super.getFullName());
		}
	}
}
