package com.obmerex.util.formula;

//class FormulaException
//an error in parsing or evaluating a formula
public class FormulaException extends Exception
{
	public FormulaException(String msg)
	{
		super(msg);
	}

	public FormulaException(String msg, Throwable cause)
	{
		super(msg, cause);
	}
}
