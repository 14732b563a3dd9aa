/*
 * Parses a function call of the form name(argument, ...) from a LexicalAnalyser into a list of
 * CFormula arguments, and evaluates it. getValue first looks the name up in FunctionManager and
 * hands a found function the unevaluated argument formulas. Otherwise it asks the
 * FunctionController, passing the name without its first character and the arguments already
 * evaluated. Controllers must be set before setContent, since they are copied into each argument
 * formula as it is parsed.
 */
package com.obmerex.util.formula;

import com.obmerex.util.formula.function.Function;
import com.obmerex.util.formula.function.FunctionManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;

public class CFunction {
    /**
     * Argument formulas in source order. The list is empty for a call written with empty
     * parentheses.
     */
    List argList = new ArrayList();
    boolean isSubTableFunction = false;
    Token subTableField = null;
    
    private VariableController variableCtrl = null;
    private FunctionController functionCtrl = null;
    
    private String sName = "";
    
    public CFunction() {
        
    }
    
    /**
     * Unlike CExpression, a failed parse here throws an IllegalArgumentException after printing.
     * The controllers are still null during this parse.
     */
    public CFunction(LexicalAnalyser rTokens) {
        if (!setContent(rTokens)) {
            // core:
            // may need to display error message
            System.out.println("General error in function!");
            throw new IllegalArgumentException("General error in function!");
        }
    }
    
    /**
     * Never resets sName, isSubTableFunction or subTableField; only the argument list is emptied.
     */
    private void clearContent() {
        if (sName != "") {
            argList.clear();
        }
    }
    
    /**
     * Builds a fresh IdArray from the identifiers of all arguments in order. A call with no
     * arguments gives an empty array.
     */
    public IdArray getId() {
        CFormula pFormula;
        IdArray next;
        
        IdArray ids = new IdArray();
        
        for (int i = 0; i < argList.size(); i++) {
            pFormula = (CFormula)argList.get(i);
            
            next = pFormula.getId();
            
            ids.addArray(next);
        }
        
        return ids;
    }

    /**
     * Counts calendar months from the year and month fields only, ignoring days, and is negative
     * when endDate is earlier. For example, month 11 of year Y to month 0 of year Y+1 gives 1*12 +
     * 0 - 11 = 1.
     */
    public int getInterMonth(Calendar startDate, Calendar endDate){
        int year = endDate.get(Calendar.YEAR)-startDate.get(Calendar.YEAR);
        int month = year*12+endDate.get(Calendar.MONTH)-startDate.get(Calendar.MONTH);
        return month;
    }
    
    /**
     * FunctionManager is consulted first, so a registered function takes precedence over a
     * controller function with the same name. A registered function receives the raw CFormula
     * list. The controller path evaluates every argument in order first, so a failing argument
     * stops the call before the controller runs.
     */
    public FormulaValue getValue() throws Exception{
        FormulaValue value = new FormulaValue();
        try {
            
            Function	function;
            value.nDataType = 5;
            // Call function
            function = FunctionManager.getFunction(sName);
            
            if (function == null) {
                if (functionCtrl == null){
                    throw new Exception("Function [" + sName + "] not defined!");
                }else{
                    // Drops the first character of sName; a one-character name gives an empty
                    // string.
                    String functionName = sName.substring(1);
                    Vector  args = new Vector(10);
                    
                    for (int j = 0; j < argList.size(); j++){
                        CFormula pFormula = (CFormula)argList.get(j);
                        FormulaValue fv = pFormula.getValue();
                        args.addElement(fv);
                    }
                    return functionCtrl.getFunctionValue(functionName,args);
                }
            }
            
            return function.getValue(argList);
            
            
        } catch (Exception e){
            throw e;
        }
    }
    
    public Var getVar() {
        CFormula pFormula;
        Var next;
        
        Var vars = new Var();
        
        for (int i = 0; i < argList.size(); i++) {
            pFormula = (CFormula)argList.get(i);
            
            next = pFormula.getVar();
            
            vars.addArray(next);
        }
        
        return vars;
    }
    
    /**
     * Returns true only if every character left after trimming is an ASCII digit. Signs and
     * decimal points give false, while an empty or blank string gives true.
     */
    public boolean isAllNumber(String numberString){
        String s = numberString.trim();
        for (int i = 0; i <s.length(); i++){
            char curchar = s.charAt(i);
            if ((curchar < '0') || (curchar > '9')){
                return false;
            }
        }
        return true;
    }
    
    /**
     * Expects a token of type -8 holding the name, then '(', then a comma-separated argument list
     * ending in ')'. Tokens of type -21 are skipped after the name and after '('. On success the
     * closing ')' is consumed, so the caller continues after the call.
     */
    public boolean setContent(LexicalAnalyser rTokens) {
        int  nOperator, nOperator1;
        Token  oOperator;
        
        
        CFormula pFormula;
        
        boolean	result = false;
        
        clearContent();
        
        if (rTokens.getCurrentToken().getType() !=  -8){
            return result;
        }
        
        sName = rTokens.getCurrentToken().getTokenName();
        // A sub-table function takes exactly one token of type -7 as its argument; it reaches the
        // function as a formula whose value is the field's name.
        if ((sName.length() >= 4) && (sName.substring(0,4).compareTo("@ST_")==0)){
            isSubTableFunction = true;
        }
        rTokens.nextToken();
        
        while (rTokens.getCurrentToken().getType() == -21){
            rTokens.nextToken();
        }
        
        oOperator = rTokens.getCurrentToken();
        
        nOperator = oOperator.getType();
        
        if (nOperator == -9 ||
        nOperator == -19	)  {
            clearContent();
            
            return result;
        }
        
        // A name not followed by '(' returns false and leaves that token unconsumed.
        if (rTokens.getCurrentToken().getType() != '(') {
            return result;
        }
        
        rTokens.nextToken();
        
        while (rTokens.getCurrentToken().getType() == -21){
            rTokens.nextToken();
        }
        
        if (isSubTableFunction){ //Read sub table list
            subTableField = rTokens.getCurrentToken();
            
            if (subTableField.getType() != -7){
                clearContent();
                return result;
            }
            
            pFormula = new CFormula();
            pFormula.setVariableController(variableCtrl);
            pFormula.setFunctionController(functionCtrl);
            argList.add(pFormula);
            if (!pFormula.setContent(rTokens)) {
                clearContent();
                return result;
            }
            
            while (rTokens.getCurrentToken().getType() == -21){
                rTokens.nextToken();
            }
            
            if (rTokens.getCurrentToken().getType() ==  ')'){
                rTokens.nextToken();
                return true;
            }else{
                clearContent();
                return result;
            }
        } // end if
        
        nOperator1 = rTokens.getCurrentToken().getType();
        
        if (nOperator1 == -9 ||
        nOperator1 == -19) {
            clearContent();
            
            return result;
        }
        
        // An empty argument list "()" succeeds with no arguments.
        if (rTokens.getCurrentToken().getType() == ')') {
            rTokens.nextToken();
            
            return true;
        }
        
        while (true) {
            pFormula = new CFormula();
            
            pFormula.setVariableController(variableCtrl);
            pFormula.setFunctionController(functionCtrl);
            
            argList.add(pFormula);
            
            if (!pFormula.setContent(rTokens)) {
                clearContent();
                
                return result;
            }
            
            nOperator1 = rTokens.getCurrentToken().getType();
            
            // Any token other than ',' ends the list, and it must then be ')' or the whole call
            // fails.
            if (nOperator1 != ',') {
                break;
            }
            
            rTokens.nextToken();
        }
        
        if (nOperator1 == ')') {
            rTokens.nextToken();
            
            return true;
        }
        
        clearContent();
        
        return result;
    }
    
    public void setFunctionController(FunctionController functionCtrl) {
        this.functionCtrl = functionCtrl;
    }
    
    public void setVariableController(VariableController variableCtrl) {
        this.variableCtrl = variableCtrl;
    }
    
    /**
     * Adds add to s read as an int, treating an unparseable s as 0. It then left-pads the sum with
     * zeros and keeps only its last len characters, so the width stays that of s. For example,
     * "007" with 5 gives "012", and "99" with 1 gives "100" cut to "00".
     */
    private String stringAddInt(String s, int add){
        int i = 0;
        try{
            i = Integer.parseInt(s);
        }catch(Exception ee){
            
        }
        String n = String.valueOf(i+add);
        int len = s.length();
        int newLen = n.length();
        for (int j = 0; j < len - newLen; j++){
            n = "0" + n;
        }
        return n.substring(n.length()-len);
    }
    
    /**
     * Passes both strings to EChannelsMath.addBigDecimal, with s first, and returns its result
     * unchanged.
     */
    private String stringAddBigInt(String s, String bigInt){
        
        return EChannelsMath.addBigDecimal(s, bigInt);
        
    }
    
}
