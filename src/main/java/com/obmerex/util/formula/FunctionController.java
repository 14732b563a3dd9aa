package com.obmerex.util.formula;

import java.util.Vector;

//interface FunctionController
//gives the value of a function that FunctionManager does not hold: the name comes without its
//'@', the arguments as their evaluated FormulaValues, in order
public interface FunctionController
{
	FormulaValue getFunctionValue(String functionName, Vector args) throws Exception;
}
