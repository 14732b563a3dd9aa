package com.obmerex.util.formula;

//interface VariableController
//gives the value of a variable of a formula, by the name as it is written (e.g. "$amount")
public interface VariableController
{
	FormulaValue getVariableValue(String variableName) throws Exception;
}
