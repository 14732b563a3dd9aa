package com.obmerex.util.formula.function;

import com.obmerex.util.formula.FormulaException;
import com.obmerex.util.formula.FormulaValue;

import java.util.List;

/**
 * A formula function held by FunctionManager.
 */
public abstract class Function {

    public Function() {
    }

    /**
     * @param argList the arguments as unevaluated CFormulas, in order
     */
    public abstract FormulaValue getValue(List argList) throws FormulaException;

}
