/*
 * Parses and evaluates a left-associative chain of operands joined by '+', '-' or operator type
 * -15, where each operand is a CSecondExpression read from a LexicalAnalyser. setContent builds
 * the chain once: pLeft holds the first operand, and two parallel lists hold each following
 * operator and its right operand. setContent must succeed before getValue, getId or getVar is
 * called, because all three start from pLeft. getValue folds the chain from left to right, carries
 * each step's result forward as the next left operand, and converts between numeric data types as
 * it goes. Variable and function controllers are handed to each operand as it is parsed, so they
 * must be set before setContent runs.
 */
package com.obmerex.util.formula;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CExpression {
    
    /**
     * Operator tokens in source order. Entry i joins the running result to entry i of
     * rExpressionList, and after a successful parse both lists have the same size.
     */
    List operatorList = new ArrayList();
    /**
     * Right operands, matching operatorList index by index.
     */
    List rExpressionList = new ArrayList();
    
    /**
     * Copied into every operand that setContent creates. Setting it later does not reach operands
     * already parsed.
     */
    private VariableController variableCtrl = null; 
    private FunctionController functionCtrl = null;
    
    /**
     * First operand of the chain. It is null until setContent succeeds, and null again after any
     * failed parse.
     */
    CSecondExpression pLeft = null;
    
    public CExpression() {
    }
    
    /**
     * The controller fields are still null here, so operands built by this parse get null
     * controllers. A failed parse only prints a message and leaves an empty expression with a null
     * pLeft.
     */
    public CExpression(LexicalAnalyser rTokens) {
        if (!setContent(rTokens)) {
            // core: May need to display the exception string
            System.out.println("General error in expression");
        }
    }
    
    /**
     * Resets to an unparsed state. It runs at the start of every parse and on each failure path,
     * so a half-built chain never remains.
     */
    private void clearContent() {
        if (pLeft != null) {
            pLeft = null;
        }
        
        operatorList.clear();
        rExpressionList.clear();
        
        pLeft = null;
    }
    
    /**
     * Adds each right operand's identifiers into the array returned by the left operand, so that
     * array is extended in place and returned. It needs a parsed expression, because pLeft is read
     * without a check.
     */
    public IdArray getId() {
        IdArray ids = pLeft.getId();
        
        for (int i = 0; i < rExpressionList.size(); i++) {
            CSecondExpression pRight = (CSecondExpression)rExpressionList.
            get(i);
            
            IdArray rightIds = pRight.getId();
            
            ids.addArray(rightIds);
        }
        
        return ids;
    }
    
    /**
     * Applies operator i to the running left value and right operand i, so a + b - c is computed
     * as (a + b) - c. With no operators, the first operand's value is returned as it is.
     */
    public FormulaValue getValue() throws Exception{ 
        FormulaValue stResult = new FormulaValue();
        FormulaValue stRValue, stLValue;
        
        Token pOperator;
        CSecondExpression pRight;
        
        try {
            
            if (operatorList.size() > 0) {
                stRValue = null;
                // After the first step, stLValue is the stResult object itself, so later steps
                // read and write the same FormulaValue.
                stLValue = pLeft.getValue();
                
                for (int i = 0; i < operatorList.size(); i++) {
                    pOperator = (Token)operatorList.get(i);
                    pRight = (CSecondExpression)rExpressionList.get(i);
                    
                    // For every operator except -15, the right operand is evaluated up front. A
                    // type 6 on either side is checked before type 5, and either one ends the
                    // whole evaluation with a result carrying only that type.
                    if (pOperator.getType() != -15) {
                        stRValue = pRight.getValue();
                        
                        if ((stLValue.nDataType == 6 )
                        || (stRValue.nDataType == 6 )) {
                            stResult.nDataType = 6;
                            return stResult;
                        }
                        
                        if (stLValue.nDataType == 5
                        || stRValue.nDataType == 5) {
                            stResult.nDataType = 5;
                            return stResult;
                        }
                    } else {
                        // For -15 only the left operand is known yet. Its right side is checked
                        // after the short circuit below.
                        if (stLValue.nDataType == 6) {
                            stResult.nDataType = 6;
                            return stResult;
                        }
                        
                        if (stLValue.nDataType == 5) {
                            stResult.nDataType = 5;
                            return stResult;
                        }
                    }
                    
                    switch (pOperator.getType()) {
                        // Boolean OR with a short circuit: a true left operand gives true without
                        // evaluating pRight. A left operand that is not type 3 yields type 6 and
                        // the loop goes on, so the next step then returns type 6.
                        case -15:
                            if (stLValue.nDataType == 3 ) {
                                stResult.nDataType = 3 ;
                                // boolean means Or
                                if (stLValue.bBooleanValue() ) {
                                    stResult.bBooleanValue(true);
                                    break;
                                }
                                // The right operand is evaluated only when the left is false.
                                // Types 6 and 5 end evaluation here just as they do for the other
                                // operators.
                                stRValue = pRight.getValue();
                                
                                if (stRValue.nDataType == 6 ) {
                                    stResult.nDataType = 6;
                                    return stResult;
                                }
                                
                                if (stRValue.nDataType == 5) {
                                    stResult.nDataType = 5;
                                    return stResult;
                                }
                                
                                // Only boolean OR boolean is combined. A right operand of any
                                // other type ends evaluation with type 6.
                                if (stRValue.nDataType == 3 ) {
                                    stResult.bBooleanValue(stLValue.bBooleanValue() ||
                                    stRValue.bBooleanValue());
                                } else {
                                    stResult.nDataType = 6;
                                    return stResult;
                                }
                                break;
                                
                            } else {
                                stResult.nDataType = 6;
                            }
                            break;
                            
                        case '+':
                            
                            String opStr=" + " ;
                            // Matching types keep their type. Integers, floats, decimals and big
                            // integers are added, and strings are concatenated, so "ab" + "cd"
                            // gives "abcd". Two type 3 or two type 4 values give type 6.
                            if (stLValue.nDataType == stRValue.nDataType) {
                                stResult.nDataType = stLValue.nDataType;
                                switch (stLValue.nDataType) {
                                    case 0:
                                        stResult.nIntValue(stLValue.nIntValue() +
                                        stRValue.nIntValue());
                                        break;
                                    case 1:
                                        stResult.dFloatValue(stLValue.dFloatValue()
                                        + stRValue.dFloatValue());
                                        break;
                                    case 2:
                                        stResult.sStringValue(stLValue.sStringValue() +
                                        stRValue.sStringValue());
                                        break;
                                    case 3:
                                        stResult.nDataType = 6;
                                        break;
                                    case 4:
                                        stResult.nDataType = 6;
                                        break;
                                    case 7:
                                        // BigDecimal.add and BigInteger.add are exact, so these
                                        // two types never overflow or round on addition.
                                        stResult.dDecimalValue(stLValue.decimalValue().add(stRValue.decimalValue()));
                                        break;
                                    case 8:
                                        stResult.dBigIntegerValue(stLValue.bigIntegerValue().add(stRValue.bigIntegerValue()));
                                } // switch
                            break;
                            } // Other datatypes...
                            else {
                                if (stLValue.nDataType == 0) {
                                    if (stRValue.nDataType == 1) {
                                        stResult.nDataType = 1;
                                        stResult.dFloatValue(stRValue.dFloatValue() +
                                        stLValue.nIntValue());
                                    } else if (stRValue.nDataType == 7) {
                                        stResult.nDataType = 7;
                                        BigDecimal value = stRValue.decimalValue().add(
                                        new BigDecimal(stLValue.sStringValue()));
                                        stResult.dDecimalValue(value);
                                    }else if (stRValue.nDataType == 8) {
                                        stResult.nDataType = 8;
                                        BigInteger value = stRValue.bigIntegerValue().add(
                                        new BigInteger(stLValue.sStringValue()));
                                        stResult.dBigIntegerValue(value);
                                    }else {
                                        throw new FormulaException("Invalid operation: " +
                                        FormulaValue.dataTypeStr[stLValue.nDataType] +
                                                opStr +
                                        FormulaValue.dataTypeStr[stRValue.nDataType]);
                                    }
                                    break;
                                } else if (stLValue.nDataType == 1) {
                                    
                                    if (stRValue.nDataType == 0) {
                                        stResult.nDataType = 1;
                                        stResult.dFloatValue(stLValue.dFloatValue() +
                                        stRValue.nIntValue());
                                    } else if (stRValue.nDataType == 7) {
                                        stResult.nDataType = 7;
                                        BigDecimal value = stRValue.decimalValue().add(
                                        new BigDecimal(stLValue.sStringValue()));
                                        stResult.dDecimalValue(value);
                                    } else if (stRValue.nDataType == 8){
                                        stResult.nDataType = 7;
                                        //change bigInteger Value to String
                                        BigDecimal lValue = new BigDecimal(stLValue.sStringValue());
                                        BigDecimal rValue = new BigDecimal(stRValue.sStringValue());
                                        BigDecimal value= lValue.add(rValue);
                                        stResult.dDecimalValue(value);
                                        
                                    } else {
                                        throw new FormulaException("Invalid operation: " +
                                        FormulaValue.dataTypeStr[stLValue.nDataType] +
                                                opStr +
                                        FormulaValue.dataTypeStr[stRValue.nDataType]);
                                    }
                                    break;
                                } else if (stLValue.nDataType == 7) {
                                    //here can get value by decimalValue();
                                    BigDecimal value = stLValue.decimalValue();
                                    if (stRValue.nDataType == 0) {
                                        stResult.nDataType = 7;
                                        BigDecimal nvalue = value.add(
                                        new BigDecimal(stRValue.sStringValue()));
                                        stResult.dDecimalValue(nvalue);
                                    }else if (stRValue.nDataType == 1) {
                                        stResult.nDataType = 7;
                                        BigDecimal nvalue = value.add(
                                        new BigDecimal(stRValue.sStringValue()));
                                        stResult.dDecimalValue(nvalue);
                                    }else if (stRValue.nDataType == 8) {
                                        stResult.nDataType = 7;
                                        BigDecimal nvalue = value.add(
                                        new BigDecimal(stRValue.sStringValue()));
                                        stResult.dDecimalValue(nvalue);
                                    }else {
                                        throw new FormulaException("Invalid operation: " +
                                        FormulaValue.dataTypeStr[stLValue.nDataType] +
                                                opStr +
                                        FormulaValue.dataTypeStr[stRValue.nDataType]);
                                    }
                                    break;
                                } else if (stLValue.nDataType == 8) {
                                    
                                    BigInteger value = stLValue.bigIntegerValue();
                                    if (stRValue.nDataType == 0) {
                                        stResult.nDataType = 8;
                                        BigInteger nvalue = value.add(
                                        new BigInteger(stRValue.sStringValue()));
                                        stResult.dBigIntegerValue(nvalue);
                                    }else if (stRValue.nDataType == 1) {
                                        stResult.nDataType = 7;
                                        //change bigInteger Value to String
                                        BigDecimal lValue = new BigDecimal(stLValue.sStringValue());
                                        BigDecimal rValue = new BigDecimal(stRValue.sStringValue());
                                        BigDecimal nvalue= lValue.add(rValue);
                                        stResult.dDecimalValue(nvalue);
                                    }else if (stRValue.nDataType == 7) {
                                        stResult.nDataType = 7;
                                        //change bigInteger Value to String
                                        BigDecimal lValue = new BigDecimal(stLValue.sStringValue());
                                        BigDecimal nvalue= lValue.add(stRValue.decimalValue());
                                        stResult.dDecimalValue(nvalue);
                                    }else {
                                        throw new FormulaException("Invalid operation: " +
                                        FormulaValue.dataTypeStr[stLValue.nDataType] +
                                                opStr +
                                        FormulaValue.dataTypeStr[stRValue.nDataType]);
                                    }
                                    break;
                                } else {
                                    throw new FormulaException("Invalid operation: " +
                                    FormulaValue.dataTypeStr[stLValue.nDataType] +
                                            opStr +
                                    FormulaValue.dataTypeStr[stRValue.nDataType]);
                                    
                                }
                            }
                        // Subtraction always keeps left minus right and widens mixed types exactly
                        // as addition does, so integer 10 minus big integer 3 gives big integer 7.
                        // Matching types subtract in their own type, except strings and booleans,
                        // which give type 6.
                        case '-':
                            String opStr2=" - " ;
                            if (stLValue.nDataType == stRValue.nDataType) {
                                stResult.nDataType = stLValue.nDataType;
                                Calendar c1;
                                Calendar c2 ;
                                long m1;
                                long m2;
                                long nIntval;
                                
                                switch (stLValue.nDataType) {
                                    case 0:
                                        stResult.nIntValue(stLValue.nIntValue() -
                                        stRValue.nIntValue());
                                        break;
                                    
                                    case 1:
                                        stResult.dFloatValue(stLValue.dFloatValue()
                                        - stRValue.dFloatValue());
                                        break;
                                    
                                    case 2:
                                        stResult.nDataType = 6;
                                        break;
                                    
                                    case 3:
                                        stResult.nDataType = 6;
                                        break;
                                    
                                    case 4:
                                        // Two type 4 values subtract to a whole number of days of
                                        // type 0. The millisecond gap is divided by 86,400,000
                                        // with integer division, and a positive gap with a
                                        // remainder is rounded up. For example, 36 hours is
                                        // 129,600,000 ms, which divides to 1 with a remainder, so
                                        // the result is 2. A gap of -36 hours gives -1, because
                                        // negative gaps are only truncated toward zero.
                                        c1 = Calendar.getInstance();
                                        c2 = Calendar.getInstance();
                                        c1.setTime(stLValue.stDateValue());
                                        c2.setTime(stRValue.stDateValue());
                                        m1 = c1.
                                        getTime().getTime();
                                        m2 = c2.getTime().getTime();
                                        
                                        nIntval = (m1 - m2
                                        ) / (24 * 60 * 60 * 1000);
                                        
                                        // nIntval is a long, so the product is computed in long
                                        // arithmetic for the exact-multiple test.
                                        if ((24 * 60 * 60 * 1000 * nIntval != m1 - m2
                                        ) && m1 - m2 >= 0) {
                                            nIntval += 1;
                                        }
                                        stResult.nIntValue((int) nIntval);
                                        stResult.nDataType = 0;
                                        
                                        break;
                                        
                                    case 7:
                                        stResult.dDecimalValue(stLValue.decimalValue().subtract(stRValue.decimalValue()));
                                        break;
                                    case 8:
                                        stResult.dBigIntegerValue(stLValue.bigIntegerValue().subtract(stRValue.bigIntegerValue()));
                                        break;
                                } // switch
                            break;
                            }
                            else {
                                if (stLValue.nDataType == 0) {
                                    if (stRValue.nDataType == 1) {
                                        stResult.nDataType = 1;
                                        stResult.dFloatValue(stLValue.nIntValue() -
                                        stRValue.dFloatValue());
                                    } else if (stRValue.nDataType == 7) {
                                        stResult.nDataType = 7;
                                        BigDecimal lValue = new BigDecimal(stLValue.sStringValue());
                                        BigDecimal value = lValue.subtract(stRValue.decimalValue());
                                        stResult.dDecimalValue(value);
                                    }else if (stRValue.nDataType == 8) {
                                        stResult.nDataType = 8;
                                        BigInteger lValue = new BigInteger(stLValue.sStringValue());
                                        BigInteger value = lValue.subtract(stRValue.bigIntegerValue());
                                        stResult.dBigIntegerValue(value);
                                    }else {
                                        throw new FormulaException("Invalid operation: " +
                                        FormulaValue.dataTypeStr[stLValue.nDataType] +
                                                opStr2 +
                                        FormulaValue.dataTypeStr[stRValue.nDataType]);
                                    }
                                    break;
                                    
                                } else if (stLValue.nDataType == 1) {
                                    
                                    if (stRValue.nDataType == 0) {
                                        stResult.nDataType = 1;
                                        stResult.dFloatValue(stLValue.dFloatValue() -
                                        stRValue.nIntValue());
                                    } else if (stRValue.nDataType == 7) {
                                        stResult.nDataType = 7;
                                        BigDecimal lValue = new BigDecimal(stLValue.sStringValue());
                                        BigDecimal value = lValue.subtract(stRValue.decimalValue());
                                        stResult.dDecimalValue(value);
                                    } else if(stRValue.nDataType == 8){
                                        stResult.nDataType = 7;
                                        BigDecimal lValue = new BigDecimal(stLValue.sStringValue());
                                        BigDecimal rValue = new BigDecimal(stRValue.sStringValue());
                                        BigDecimal value = lValue.subtract(rValue) ;
                                        stResult.dDecimalValue(value);
                                        
                                    }else {
                                        throw new FormulaException("Invalid operation: " +
                                        FormulaValue.dataTypeStr[stLValue.nDataType] +
                                                opStr2 +
                                        FormulaValue.dataTypeStr[stRValue.nDataType]);
                                    }
                                    break;
                                } else if (stLValue.nDataType == 7) {
                                    BigDecimal value = stLValue.decimalValue();
                                    if (stRValue.nDataType == 0) {
                                        stResult.nDataType = 7;
                                        BigDecimal nvalue = value.subtract(
                                        new BigDecimal(stRValue.sStringValue()));
                                        stResult.dDecimalValue(nvalue);
                                    }else if (stRValue.nDataType == 1) {
                                        stResult.nDataType = 7;
                                        BigDecimal nvalue = value.subtract(
                                        new BigDecimal(stRValue.sStringValue()));
                                        stResult.dDecimalValue(nvalue);
                                    }else if (stRValue.nDataType == 8) {
                                        stResult.nDataType = 7;
                                        BigDecimal nvalue = value.subtract(
                                        new BigDecimal(stRValue.sStringValue()));
                                        stResult.dDecimalValue(nvalue);
                                    }else {
                                        throw new FormulaException("Invalid operation: " +
                                        FormulaValue.dataTypeStr[stLValue.nDataType] +
                                                opStr2 +
                                        FormulaValue.dataTypeStr[stRValue.nDataType]);
                                    }
                                    break;
                                }else if(stLValue.nDataType == 8){
                                    BigInteger value = stLValue.bigIntegerValue();
                                    if (stRValue.nDataType == 0) {
                                        stResult.nDataType = 8;
                                        BigInteger nvalue = value.subtract(
                                        new BigInteger(stRValue.sStringValue()));
                                        stResult.dBigIntegerValue(nvalue);
                                    }else if (stRValue.nDataType == 1) {
                                        stResult.nDataType = 7;
                                        BigDecimal lValue = new BigDecimal(stLValue.sStringValue());
                                        BigDecimal rValue = new BigDecimal(stRValue.sStringValue());
                                        BigDecimal nvalue = lValue.subtract(rValue);
                                        stResult.dDecimalValue(nvalue);
                                        
                                    }else if (stRValue.nDataType == 7) {
                                        stResult.nDataType = 7;
                                        BigDecimal lValue = new BigDecimal(stLValue.sStringValue());
                                        BigDecimal nvalue = lValue.subtract(stRValue.decimalValue());
                                        stResult.dDecimalValue(nvalue);
                                    }else {
                                        throw new FormulaException("Invalid operation: " +
                                        FormulaValue.dataTypeStr[stLValue.nDataType] +
                                                opStr2 +
                                        FormulaValue.dataTypeStr[stRValue.nDataType]);
                                    }
                                    break;
                                }else {
                                    throw new FormulaException("Invalid operation: " +
                                    FormulaValue.dataTypeStr[stLValue.nDataType] +
                                            opStr2 +
                                    FormulaValue.dataTypeStr[stRValue.nDataType]);
                                }
                            }
                            
                        // Any other operator type yields type 6, which then becomes the left value
                        // of the next step.
                        default:
                            stResult.nDataType = 6;
                    } // switch
                    
                    // This step's result becomes the left operand of the next operator.
                    stLValue = stResult;
                    
                } // for
            } // if
            else {
                stResult = pLeft.getValue();
            }
        } catch (FormulaException e){
            throw e;
        }catch (Exception e){
            String msg = "Exception in formula CExpression";
            
            throw new FormulaException(msg,e);
        }
        return stResult;
    }
    
    
    /**
     * Like getId, this extends the left operand's Var in place with every right operand's
     * variables and returns it.
     */
    public Var getVar() {
        Var vl = pLeft.getVar();
        Var vr;
        
        for (int i = 0; i < rExpressionList.size(); i++) {
            CSecondExpression pRight = (CSecondExpression)rExpressionList.get(i);
            
            vr = pRight.getVar();
            
            vl.addArray(vr);
        }
        
        return vl;
    }
    
    
    /**
     * Parses an operand followed by any number of operator and operand pairs, and returns true
     * only when a terminating token is reached. That terminator is left as the current token for
     * the caller. Any failure empties the expression and returns false.
     */
    public boolean setContent(LexicalAnalyser rTokens) {
        boolean result = false;
        boolean bNoError;
        int nOperator;
        
        Token oOperator;
        Token pOperator;
        CSecondExpression pRight;
        
        // Old content is dropped first so the same object can be parsed again.
        clearContent();
        pLeft = new CSecondExpression();
        
        pLeft.setVariableController(variableCtrl);
        pLeft.setFunctionController(functionCtrl);
        
        
        // The first operand must parse; otherwise the expression is cleared and false is returned.
        bNoError = pLeft.setContent(rTokens);
        
        if (bNoError) {
            // Read operator/operand pairs until a terminating token is reached
            while (true) {
                // Tokens of type -21 are skipped before every operator position.
                while (true) {
                    if (rTokens.getCurrentToken().getType() == -21
                    ) {
                        rTokens.nextToken();
                    } else {
                        break;
                    }
                }
                
                oOperator = rTokens.getCurrentToken();
                
                nOperator = oOperator.getType();
                
                // Token types -9 and -19 in operator position fail the parse.
                if (nOperator != -9 &&
                        nOperator != -19) {
                    
                    // These tokens end the expression without being consumed, so the caller can
                    // read them.
                    if (nOperator == -1 ||
                            nOperator == ',' ||
                            nOperator == ')' ||
                            nOperator == '=' ||
                            nOperator == '<' ||
                            nOperator == '>' ||
                            nOperator == -10 ||
                            nOperator == -11 ||
                            nOperator == -12
                            ) {
                        return true;
                    }
                    
                    if (nOperator == '+' ||
                            nOperator == '-' ||
                            nOperator == -15
                            ) {
                        
                        // A new Token carrying only the type is stored, not the analyser's own
                        // token object.
                        pOperator = new Token();
                        
                        pOperator.setType(nOperator);
                        
                        operatorList.add(pOperator);
                        
                        pRight = new CSecondExpression();
                        
                        
                        pRight.setVariableController(variableCtrl);
                        
                        pRight.setFunctionController(functionCtrl);
                        
                        // The operator is consumed here, so the right operand is parsed from the
                        // token after it.
                        rTokens.nextToken();
                        
                        bNoError = pRight.setContent(rTokens);
                        
                        // The operator is already in operatorList, so on failure clearContent
                        // removes it together with all earlier pairs.
                        if (bNoError) {
                            rExpressionList.add(pRight);
                        } else {
                            clearContent();
                            
                            return result;
                        }
                    } else {
                        clearContent();
                        
                        return result;
                    }
                } else {
                    clearContent();
                    
                    return result;
                }
            }
        }
        else {
            clearContent();
            
            return result;
        }
    }
    
    /**
     * Must be called before setContent for the controller to reach the operands it creates.
     */
    public void setFunctionController (FunctionController functionCtrl){
        this.functionCtrl = functionCtrl;
    }
    
    
    /**
     * Must be called before setContent for the controller to reach the operands it creates.
     */
    public void setVariableController(VariableController variableCtrl) {
        
        this.variableCtrl = variableCtrl;
        
    }
    
}
