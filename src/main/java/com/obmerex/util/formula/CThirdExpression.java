/*
 * Parses and evaluates one operand of a formula. setContent reads tokens from a LexicalAnalyser
 * and fills just one part: a function, a bracketed sub-formula, a unary operator with its nested
 * operand, a variable or sub table field token, or a literal. Every failed parse clears all parts.
 * getValue, getId and getVar check the parts in the same order and hand off to the filled one.
 * Controllers must be set before setContent, since each nested part gets them when it is built.
 */
package com.obmerex.util.formula;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

//class CThirdExpression
//third level expression: one operand, that is a literal, a variable, a sub table field, a
//function, a formula in brackets, or '-' (negative) or '!' (not) before an operand
public class CThirdExpression
{
	/**
	 * Handed down to nested parts during setContent; variableCtrl is read again when a variable is
	 * evaluated.
	 */
	private VariableController variableCtrl = null;
	private FunctionController functionCtrl = null;

	//a variable or sub table field
	private Token pToken = null;
	private FormulaValue literal = null;
	private CFunction pFunction = null;
	private CFormula pFormula = null;
	//'-' or '!' before pOperand
	private int nUnary = 0;
	private CThirdExpression pOperand = null;

	public CThirdExpression()
	{}

	//remove all content
	private void clearContent()
	{
		// Runs at the start of setContent and on every failure, so a failed parse never leaves a
		// part that getValue would pick up.
		pToken = null;
		literal = null;
		pFunction = null;
		pFormula = null;
		nUnary = 0;
		pOperand = null;
	}

	public IdArray getId()
	{
		if (pFunction != null)
		{
			return pFunction.getId();
		}
		if (pFormula != null)
		{
			return pFormula.getId();
		}
		if (pOperand != null)
		{
			return pOperand.getId();
		}
		// Leaf case: a token gives its name without one leading '$' ("$amount" gives "amount"),
		// sub table fields included; a literal gives an empty list.
		IdArray ids = new IdArray();
		if (pToken != null)
		{
			String name = pToken.getTokenName();
			ids.add(name.charAt(0) == '$' ? name.substring(1) : name);
		}
		return ids;
	}

	public Var getVar()
	{
		if (pFunction != null)
		{
			return pFunction.getVar();
		}
		if (pFormula != null)
		{
			return pFormula.getVar();
		}
		if (pOperand != null)
		{
			return pOperand.getVar();
		}
		Var vars = new Var();
		// Only variable tokens count here, with the name as written; sub table fields (-7) are
		// left out.
		if (pToken != null && pToken.getType() == -6)
		{
			vars.add(pToken.getTokenName());
		}
		return vars;
	}

	//Execute this expression, return it's value
	public FormulaValue getValue() throws Exception
	{
		if (pFunction != null)
		{
			return pFunction.getValue();
		}
		if (pFormula != null)
		{
			return pFormula.getValue();
		}
		FormulaValue stResult = new FormulaValue();
		if (pOperand != null)
		{
			FormulaValue stValue = pOperand.getValue();
			// The result is preset to error. Only a none or error operand passes its own type
			// through; '!' negates only a boolean, and '-' negates only int, float, decimal or big
			// integer, so !5 or -'abc' yields error.
			stResult.nDataType = 6;
			if (stValue.nDataType == 5 || stValue.nDataType == 6)
			{
				stResult.nDataType = stValue.nDataType;
			}
			else if (nUnary == '!')
			{
				if (stValue.nDataType == 3)
				{
					stResult.bBooleanValue(!stValue.bBooleanValue());
				}
			}
			else if (stValue.nDataType == 0)
			{
				stResult.nIntValue(-stValue.nIntValue());
			}
			else if (stValue.nDataType == 1)
			{
				stResult.dFloatValue(-stValue.dFloatValue());
			}
			else if (stValue.nDataType == 7)
			{
				stResult.dDecimalValue(stValue.decimalValue().negate());
			}
			else if (stValue.nDataType == 8)
			{
				stResult.dBigIntegerValue(stValue.bigIntegerValue().negate());
			}
			return stResult;
		}
		if (pToken == null)
		{
			//a copy, so that the caller may change it
			stResult.setValue(literal);
		}
		else if (pToken.getType() == -7)
		{
			//a sub table field is passed by its name
			stResult.sStringValue(pToken.getTokenName());
		}
		else if (variableCtrl == null)
		{
			throw new FormulaException("Variable [" + pToken.getTokenName() + "] not defined!");
		}
		else
		{
			stResult = variableCtrl.getVariableValue(pToken.getTokenName());
		}
		return stResult;
	}

	//read one operand, and stand on the token after it
	public boolean setContent(LexicalAnalyser rTokens)
	{
		clearContent();
		while (rTokens.getCurrentToken().getType() == -21)
		{
			rTokens.nextToken();
		}
		Token oToken = rTokens.getCurrentToken();
		int nType = oToken.getType();
		String text = oToken.getTokenName();
		if (nType == -8)
		{
			pFunction = new CFunction();
			pFunction.setVariableController(variableCtrl);
			pFunction.setFunctionController(functionCtrl);
			if (pFunction.setContent(rTokens))
			{
				return true;
			}
		}
		else if (nType == '(')
		{
			rTokens.nextToken();
			pFormula = new CFormula();
			pFormula.setVariableController(variableCtrl);
			pFormula.setFunctionController(functionCtrl);
			// Both the sub-formula and a closing ')' after it are needed; only then is the ')'
			// consumed.
			if (pFormula.setContent(rTokens) && rTokens.getCurrentToken().getType() == ')')
			{
				rTokens.nextToken();
				return true;
			}
		}
		else if (nType == '-' || nType == '!')
		{
			rTokens.nextToken();
			// nUnary keeps the operator's char code, which getValue compares with '!'; "--5" nests
			// two operands and gives 5.
			nUnary = nType;
			pOperand = new CThirdExpression();
			pOperand.setVariableController(variableCtrl);
			pOperand.setFunctionController(functionCtrl);
			if (pOperand.setContent(rTokens))
			{
				return true;
			}
		}
		else if (nType == -6 || nType == -7)
		{
			// The token is kept, not its value, so a variable is looked up each time getValue
			// runs.
			pToken = oToken;
			rTokens.nextToken();
			return true;
		}
		else
		{
			literal = new FormulaValue();
			try
			{
				// Token text becomes a typed value: "12G" arrives as -17 with text "12" and gives
				// BigInteger 12, while "1.50G" arrives as -16 and keeps scale 2 in its BigDecimal.
				switch (nType)
				{
					case -2:
						literal.nIntValue(Integer.parseInt(text));
						break;
					case -3:
						literal.dFloatValue(Double.parseDouble(text));
						break;
					case -4:
						literal.sStringValue(text);
						break;
					case -5:
						literal.setValue(parseDate(text));
						break;
					case -13:
						literal.bBooleanValue(text.equals("true"));
						break;
					case -16:
						literal.dDecimalValue(new BigDecimal(text));
						break;
					case -17:
						literal.dBigIntegerValue(new BigInteger(text));
						break;
					default:
						//an operator, the end or a lexical error: no operand here
						clearContent();
						return false;
				}
				rTokens.nextToken();
				return true;
			}
			catch (ParseException e)
			{
				//not a date
			}
		}
		clearContent();
		return false;
	}

	//a date written yyyy-MM-dd or yyyy-MM-dd HH:mm:ss, strictly
	private Date parseDate(String text) throws ParseException
	{
		// The pattern is chosen by length, with time included past 10 chars. The round-trip check
		// then rejects text that a strict parse still accepts: "2015-7-30" parses, but formats
		// back as "2015-07-30".
		SimpleDateFormat fmt = new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd");
		fmt.setLenient(false);
		Date date = fmt.parse(text);
		if (!fmt.format(date).equals(text))
		{
			throw new ParseException(text, 0);
		}
		return date;
	}

	//set function controller
	public void setFunctionController(FunctionController functionCtrl)
	{
		this.functionCtrl = functionCtrl;
	}

	//set variable controller
	public void setVariableController(VariableController variableCtrl)
	{
		this.variableCtrl = variableCtrl;
	}
}
