/*
 * Groups a nested ActionProcedure under a case condition inside a flow. isConditionTrue evaluates
 * the condition formula against context data, while execute runs the nested actions and returns
 * the procedure's result without checking the condition itself. The flow is passed down both when
 * an action is added and when setFlow runs, so actions added before the flow is known receive it
 * later.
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

public class CaseConditionAction extends EMPAction {

    /**
     * Formula text evaluated by isConditionTrue; initialize requires it to be set.
     */
    private String caseCondition;

    private ActionProcedure procedure = new ActionProcedure();

    public String execute(Context context) throws EMPException {
        try {
            EMPLog.log(EMPConstance.EMP_FLOW, EMPLog.DEBUG, 0, "Begin to Execute the Case Action procedure "+this.getName()+" ...");
            // Returns whatever the last nested action produced, or "0" when there are none.
            String retValue=procedure.execute(context);
            EMPLog.log(EMPConstance.EMP_FLOW, EMPLog.DEBUG, 0, "Execute the Case Action procedure "+this.getName()+" End.");
            return retValue;
        } catch (EMPException ee) {
            throw ee;
        } catch (Exception e) {
            throw new EMPException(e);
        }
    }

    
    /**
     * Evaluates the case condition formula against the context.
     * Returns true when no condition is set.
     */
    public boolean isConditionTrue(Context context) throws EMPException {
        boolean result = true;
        if (caseCondition != null) {
            Context aContext = context;
            try {
                final LexicalAnalyser lexical = new LexicalAnalyser();
                CFormula condFormula = new CFormula();
                // Resolves formula variables from the context each time the formula asks for one.
                VariableController vaController = new VariableController(){
                    public FormulaValue getVariableValue(String variableName) throws Exception {
                        String var = variableName;
                        FormulaValue formulaValue = new FormulaValue();
                        // A leading '$' is dropped, so "$amount" and "amount" name the same
                        // context element.
                        if (var.charAt(0) == '$') {
                            var = var.substring(1);
                        }
                        try {
                            DataElement element = aContext.getDataElement(var);
                            // Plain fields yield their value, with strings given string type; any
                            // other element kind is passed whole.
                            if (element instanceof DataField) {
                                Object value = aContext.getDataValue(var);
                                if (value instanceof String) {
                                    formulaValue.sStringValue((String) value);
                                }
                                else {
                                    formulaValue.setValue(value);
                                }
                            }
                            else {
                                formulaValue.setValue(element);
                            }
                        }catch (Exception e) {
                            EMPLog.log(EMPConstance.EMP_FORMULA, EMPLog.ERROR, 0,
                                    "Formula Error in Do transition formula for "
                                            + toString(), e);
                        }                        
                        return formulaValue;
                    }
                };                
                condFormula.setVariableController(vaController);
                // The text is tokenised first and the tokens then become the formula's content;
                // the variable controller must be set before getValue runs.
                lexical.parseTheFormula(caseCondition);
                condFormula.setContent(lexical);
                FormulaValue value = condFormula.getValue();
                // 3: boolean data type
                if (value.nDataType != 3) {
                    throw new EMPException(
                            "Case condition formula return not boolean data type formula:"
                                    + this.caseCondition);
                }
                // Only a false boolean clears the result, which otherwise stays true.
                if (!value.bBooleanValue()) {
                    result = false;
                }

            } catch (EMPException e1) {
                throw e1;
            } catch (Exception e1) {
                // Parse and evaluation errors are wrapped with this action's description.
                throw new EMPException(
                        "Failed to initialize the formula in execute the case condition Action "
                                + toString(), e1);
            }
        }
        return result;
    }

    public void addAction(Action action) {
        // The child takes the flow known now; setFlow later pushes any new flow to all children.
        action.setFlow(getFlow());
        procedure.addAction(action);
    }

    public String getCaseCondition() {
        return caseCondition;
    }

    public void setCaseCondition(String value) {
        caseCondition = value;
    }

    public void setFlow(Flow flow) {
        this.flow = flow;
        procedure.setFlow(flow);
    }

    
    public void initialize() throws Exception {
        if (this.caseCondition == null) {
            throw new EMPException(
                    " caseCondition not set for 'case' action!");
        }
    }

    /**
     * Renders the case as an XML-like element, with the nested actions' text between the tags.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("\t\t<Case id=\"");
        buf.append(getName());
        if (caseCondition != null) {
            buf.append("\" caseCondition=\"");
            buf.append(caseCondition);
        }
        buf.append("\">\n");
        buf.append(procedure.toString());
        buf.append("</Case>\n");
        return buf.toString();
    }

}
