/*
 * Runs a nested action procedure in a loop driven by three formulas, in the manner of a for
 * statement. execute parses the counter, condition and updator formulas and stores the counter's
 * initial value in the context under _forCt_ plus this action's name. It then repeatedly evaluates
 * the condition, runs the procedure while the condition is true, and stores the updator's result
 * as the new counter. Formulas read the counter through the name counterValue and other context
 * data by its own name. The counter entry is removed when the loop ends, including on failure.
 */
package com.obmerex.emp.processor;

import com.obmerex.emp.core.Context;
import com.obmerex.emp.core.EMPConstance;
import com.obmerex.emp.core.EMPException;
import com.obmerex.emp.data.DataElement;
import com.obmerex.emp.data.DataField;
import com.obmerex.emp.flow.Action;
import com.obmerex.emp.flow.EMPAction;
import com.obmerex.emp.flow.Flow;
import com.obmerex.emp.log.EMPLog;
import com.obmerex.util.formula.CFormula;
import com.obmerex.util.formula.FormulaValue;
import com.obmerex.util.formula.LexicalAnalyser;
import com.obmerex.util.formula.VariableController;

public class ForAction extends EMPAction {

	private String cycleCondition;
	private String cycleCounter;
	private String cycleUpdator;
	/**
	 * Holds the actions added through addAction; it runs once per loop iteration.
	 */
	private ActionProcedure procedure = new ActionProcedure();

	
	public ForAction() {
		super();
	}

	public String execute(Context context) throws EMPException {
		EMPLog.log(EMPConstance.EMP_FLOW, EMPLog.DEBUG, 0, "Begin to Execute the For Action procedure " + getName() + " ...");
		String retValue = null;
		final Context aContext = context;
		
		//initialize counter variable
		final String ctName = "_forCt_" + getName();
		CFormula cycleCounterFormula, cycleConditionFormula, cycleUpdatorFormula;
		try {
			VariableController vaController = new VariableController() {
				public FormulaValue getVariableValue(String variableName) throws Exception {
					String var = variableName;
					// A leading $ is stripped, so $counterValue and counterValue resolve the same
					// way.
					if(var.charAt(0) == '$') {
						var = var.substring(1);
					}
					FormulaValue formulaValue = new FormulaValue();
					formulaValue.nDataType = 6;
					if (var.equals("counterValue")) {
						// The counter is stored as a FormulaValue, so it is returned as it is
						// instead of being wrapped.
						formulaValue = (FormulaValue)aContext.getDataValue(ctName);
					} else {
						try {
							DataElement element = aContext.getDataElement(var);
							if (element instanceof DataField) {
								Object value = aContext.getDataValue(var);
								// String data is set with sStringValue and other field values with
								// setValue; a non-field element such as a collection is passed as
								// the element itself.
								if (value instanceof String) {
									formulaValue.sStringValue((String) value);
								} else {
									formulaValue.setValue(value);
								}
							} else {
								formulaValue.setValue(element);
							}
						} catch (Exception e) {
							// A failed lookup is logged, and the partly filled value is still
							// returned, so the formula keeps evaluating.
							EMPLog.log(EMPConstance.EMP_FORMULA, EMPLog.ERROR, 0, "Formula Error in Do transition formula for " + toString(), e);
						}
					}
					return formulaValue;
				}
			};
			LexicalAnalyser lexical = new LexicalAnalyser();

			cycleCounterFormula = new CFormula();
			cycleCounterFormula.setVariableController(vaController);
			lexical.parseTheFormula(this.cycleCounter);
			cycleCounterFormula.setContent(lexical);

			cycleConditionFormula = new CFormula();
			cycleConditionFormula.setVariableController(vaController);
			lexical.parseTheFormula(this.cycleCondition);
			cycleConditionFormula.setContent(lexical);

			cycleUpdatorFormula = new CFormula();
			cycleUpdatorFormula.setVariableController(vaController);
			lexical.parseTheFormula(this.cycleUpdator);
			cycleUpdatorFormula.setContent(lexical);
		} catch (Exception e1) {
			throw new EMPException(
					"Failed to initialize the formula in execute the for Action "
							+ toString(), e1);
		}
		try {
			//initialize counter value
			FormulaValue counterValue = cycleCounterFormula.getValue();
			aContext.addDataField(ctName, counterValue);
			while (true) {
				FormulaValue value = cycleConditionFormula.getValue();
				// 3 is the boolean data type
				if (value.nDataType != 3) {
					throw new EMPException("For condition formula return not boolean data type formula:" + this.cycleCondition);
				}
				if (value.bBooleanValue()) {
					// Only the last iteration's result is kept; if the condition is false at the
					// start, the method returns null.
					retValue = procedure.execute(context);
				} else {
					break;
				}
				FormulaValue aValue = cycleUpdatorFormula.getValue();
				// The updator is evaluated after the procedure, and its result replaces the
				// counter before the next condition test.
				aContext.setDataValue(ctName, aValue);
			}
		} catch (EMPException e1) {
			throw e1;
		} catch (Exception e1) {
			throw new EMPException(e1);
		} finally {
			try {
				// Removal errors are ignored so they cannot hide an exception from the loop.
				context.removeDataElement(ctName);
			} catch (Exception e1) {}
		}
		EMPLog.log(EMPConstance.EMP_FLOW, EMPLog.DEBUG, 0, "Execute the For Action procedure " + getName() + " End.");
		return retValue;
	}

	public void addAction(Action action) {
		// The action gets the flow known at the time it is added; setFlow passes any later flow to
		// the procedure.
		action.setFlow(getFlow());
		procedure.addAction(action);
	}

	public String getCycleCondition() {
		return cycleCondition;
	}

	public void setCycleCondition(String cycleCondition) {
		this.cycleCondition = cycleCondition;
	}

	public String getCycleCounter() {
		return cycleCounter;
	}

	public void setCycleCounter(String cycleCounter) {
		this.cycleCounter = cycleCounter;
	}

	public String getCycleUpdator() {
		return cycleUpdator;
	}

	public void setCycleUpdator(String cycleUpdator) {
		this.cycleUpdator = cycleUpdator;
	}

	public void setFlow(Flow flow) {
		this.flow = flow;
		procedure.setFlow(flow);
	}

	/**
	 * The three formulas are checked for presence here, not in execute.
	 */
	public void initialize() throws Exception {
		if (cycleCounter == null) {
			throw new EMPException(" cucleCounter not set for 'For' action!");
		}
		if (cycleCondition == null) {
			throw new EMPException(" cycleCondition not set for 'For' action!");
		}
		if (cycleUpdator == null) {
			throw new EMPException(" cycleUpdator not set for 'For' action!");
		}
	}

	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("<For cycleConter=\"");
		buf.append(this.cycleCounter);
		buf.append("\" cycleCondition=\"");
		buf.append(this.cycleCondition);
		buf.append("\" cycleUpdator=\"");
		buf.append(this.cycleUpdator);
		buf.append("\">\n");
		buf.append(this.procedure.toString());
		buf.append("</For>\n");
		return buf.toString();
	}

}
