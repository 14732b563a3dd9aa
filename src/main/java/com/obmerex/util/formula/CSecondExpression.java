/*
 * Parses and evaluates one level of a formula: a chain of CThirdExpression operands joined by '*',
 * '/' and the logical and (type -14). setContent reads the tokens into a left operand plus two
 * parallel lists holding one operator and one right operand per link. getValue folds the chain
 * left to right, so a*b/c is computed as (a*b)/c. The controllers must be set before setContent,
 * because that is when they are handed to each operand.
 */
package com.obmerex.util.formula;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.List;

//class CSecondExpression
//second level expression: third level expressions joined by '*', '/' and the logical and operator
public class CSecondExpression
{
	/**
	 * Operator i joins the running result to rExpressionVector entry i, so after a successful
	 * setContent both lists have the same size.
	 */
	List operatorVector = new ArrayList();
	List rExpressionVector = new ArrayList();
	
	private boolean bHaveRight;
	/**
	 * Only read in setContent, where they are passed to each new operand; setting them later does
	 * not reach operands already built.
	 */
	private VariableController variableCtrl = null;
	private FunctionController functionCtrl = null;
	
	/**
	 * First operand of the chain; null until setContent succeeds and again after any failed parse,
	 * so getValue, getId and getVar need a successful parse first.
	 */
	private CThirdExpression pLeft = null;

	/**
	 * Leaves pLeft null; setContent must run before the expression is used.
	 */
	public CSecondExpression()
	{}
	
	/**
	 * setContent runs here before any controller setter can be called, so operands built by this
	 * constructor get null controllers; on a parse failure only a message is printed and the
	 * object is left cleared.
	 */
	public CSecondExpression(LexicalAnalyser rTokens) 
	{
		if (!setContent(rTokens)) {
			System.out.println("General error in second level expression !");
			
		}
	}

	//remove all content
	private void clearContent()
	{
		//delete left class;
		if(pLeft != null)
		{
			pLeft = null;
		}

		//delete right class;
		operatorVector.clear();
		// Both lists are cleared together so they stay paired.
		rExpressionVector.clear(); 
		pLeft = null;
	}
	
	/**
	 * Starts from the left operand's IdArray and adds each right operand's IdArray to it in chain
	 * order.
	 */
	public IdArray getId()
	{
		IdArray l = pLeft.getId();
		
		for (int i = 0; i < rExpressionVector.size(); i++)
		{
			CThirdExpression pRight = (CThirdExpression) rExpressionVector.get(i);
			IdArray r = pRight.getId();
			l.addArray(r);
		}
		return l;
	}

	//Execute this expression, return it's value
	public FormulaValue getValue() throws Exception
	{
		// Without operators the value is just the left operand's value; otherwise each step
		// combines the running left value with the next operand and stores the result as the new
		// left value. For example, 8 / 2 * 3 with type 0 operands gives 4, then 12.
		CThirdExpression pRight;
		Token pOperator;
		FormulaValue stLValue, stRValue, stResult = new FormulaValue();

		try
		{
			int i = 0;
			if (operatorVector.size() > 0)
			{
				//process two leaf
				stLValue = new FormulaValue();
				stRValue = new FormulaValue();

				// The left operand is evaluated once, before the loop; after that the running
				// value comes from stResult.
				stLValue = pLeft.getValue();

				for(i = 0; i < operatorVector.size(); i++)
				{
					pOperator = (Token)operatorVector.get(i);
					pRight = (CThirdExpression)rExpressionVector.get(i);
					stResult = new FormulaValue();

					//the logical and (-14) evaluates its right side only when needed
					if(pOperator.getType() != -14)
					{
						// For '*' and '/' the right operand is always evaluated before checking
						// types; type 6 on either side is checked before type 5, so 6 wins when
						// both appear, and either one ends the whole chain at once.
						stRValue = pRight.getValue();
						//if have error
						if(stLValue.nDataType == 6 || stRValue.nDataType == 6)
						{
							stResult.nDataType = 6;
							return stResult;
						}
						else if(stLValue.nDataType == 5 || stRValue.nDataType == 5)
						{
							stResult.nDataType = 5;
							return stResult;
						}
					}
					else
					{
						// For the logical and only the left side is checked here; the right side
						// has not been evaluated yet.
						if(stLValue.nDataType == 6)
						{
							stResult.nDataType = 6;
							return stResult;
						}
						else if(stLValue.nDataType == 5)
						{
							stResult.nDataType = 5;
							return stResult;
						}
					}

					switch (pOperator.getType())
					{
						case -14:
							// The and works only on a type 3 left value. A false left gives false
							// without evaluating the right operand, so side effects or errors in
							// it never happen.
							if(stLValue.nDataType == 3)
							{
								stResult.nDataType = 3;
								if(!stLValue.bBooleanValue())
								{
									stResult.bBooleanValue(false);
								}
								else
								{
									//further to calculate
									stRValue = pRight.getValue();
									if(stRValue.nDataType == 6)
									{
										stResult.nDataType = 6;
										return stResult;
									}
									else if(stRValue.nDataType == 5)
									{
										stResult.nDataType = 5;
										return stResult;
									}
									//really calculate
									if(stRValue.nDataType == 3)
									{
										// Reached only with a true left, so the result equals the
										// right value; a right side that is not type 3 gives type
										// 6.
										stResult.bBooleanValue(stLValue.bBooleanValue() && stRValue.bBooleanValue());
									}
									else
									{
										stResult.nDataType = 6;
										return stResult;
									}
								}
							}
							else
							{
								// A left value that is not type 3 gives type 6 without returning;
								// the next step then returns type 6 through the checks above.
								stResult.nDataType = 6;
							}
							break;
						case '*':
							// opStr is declared here but the '/' case shares the switch's scope,
							// which is why it is only assigned there.
							String opStr = " * ";
							// With equal types the result keeps that type; types 5 and 6 cannot
							// get here because they returned earlier.
							if (stLValue.nDataType == stRValue.nDataType)
							{
								stResult.nDataType = stLValue.nDataType;
								switch (stLValue.nDataType)
								{
									case 1:
										stResult.dFloatValue(stLValue.dFloatValue() * stRValue.dFloatValue());
										break;

									// Types 2, 3 and 4 cannot be multiplied and give type 6
									// instead of throwing.
									case 2:
										stResult.nDataType = 6;
										break;

									case 3:
										stResult.nDataType = 6;
										break;

									case 4:
										stResult.nDataType = 6;
										break;

									case 0:
										stResult.nIntValue(stLValue.nIntValue() * stRValue.nIntValue());
										break;
									
									case 7:
										stResult.dDecimalValue(stLValue.decimalValue().multiply(stRValue.decimalValue()));
										break;		
										
									case 8:
										stResult.dBigIntegerValue(stLValue.bigIntegerValue().multiply(stRValue.bigIntegerValue()));
									
										break;		
										
									default:
										break;
								}
							}
							else
							{
								// Mixed types widen: 0 with 1 gives 1, any pairing of 7 with 0, 1
								// or 8 gives 7, 0 with 8 gives 8, and 1 with 8 gives 7. Any other
								// pairing throws FormulaException naming both types.
								if (stLValue.nDataType == 0)
								{
									if (stRValue.nDataType == 1)
									{
										stResult.nDataType = 1;
										stResult.dFloatValue(stLValue.nIntValue() * stRValue.dFloatValue());
									}
									else if(stRValue.nDataType == 7)
									{
										stResult.nDataType = 7;
										// The int operand is converted through its string form; a
										// string BigDecimal cannot parse throws
										// NumberFormatException, which the outer catch wraps in
										// FormulaException.
										BigDecimal lValue = new BigDecimal(stLValue.sStringValue());
										BigDecimal value = lValue.multiply(stRValue.decimalValue());
										stResult.dDecimalValue(value);
									}
									else if(stRValue.nDataType == 8)
									{
										stResult.nDataType = 8;
										BigInteger lValue = new BigInteger(stLValue.sStringValue());
										BigInteger value = lValue.multiply(stRValue.bigIntegerValue());
										stResult.dBigIntegerValue(value);
									}
									else
									{
										throw new FormulaException("Invalid operation: "
											+ FormulaValue.dataTypeStr[stLValue.nDataType]
											+ opStr
											+ FormulaValue.dataTypeStr[stRValue.nDataType]);
									}
								}
								else if (stLValue.nDataType == 1)
								{
									if (stRValue.nDataType == 0)
									{
										stResult.nDataType = 1;
										stResult.dFloatValue(stLValue.dFloatValue() * stRValue.nIntValue());
									}
									else if(stRValue.nDataType == 7)
									{
										stResult.nDataType = 7;
										BigDecimal lValue = new BigDecimal(stLValue.sStringValue());
										BigDecimal value = lValue.multiply(stRValue.decimalValue());
										stResult.dDecimalValue(value);
									}
									else
									{
					
										if(stRValue.nDataType == 8)
										{
											// A type 1 value times a type 8 value cannot stay
											// whole, so both are parsed from strings into
											// BigDecimal and the result is type 7.
											stResult.nDataType = 7;
											BigDecimal lValue = new BigDecimal(stLValue.sStringValue());
											BigDecimal rValue =new BigDecimal(stRValue.sStringValue());
											BigDecimal value = lValue.multiply(rValue);
										
											stResult.dDecimalValue(value);
										}
										else
										{
											throw new FormulaException("Invalid operation: "
												+ FormulaValue.dataTypeStr[stLValue.nDataType]
												+ opStr
												+ FormulaValue.dataTypeStr[stRValue.nDataType]);
										}
									}
								}
								else if(stLValue.nDataType == 7)
								{
								
									// Each right operand is parsed from its string form, so a type
									// 1 value whose string is not a plain number makes BigDecimal
									// throw, and that is wrapped below.
									BigDecimal value =stLValue.decimalValue();
									if (stRValue.nDataType == 0)
									{
										stResult.nDataType = 7;
										BigDecimal nvalue = value.multiply(new BigDecimal(stRValue.sStringValue()));
										stResult.dDecimalValue(nvalue);
									}
									else if(stRValue.nDataType == 1)
									{
										stResult.nDataType = 7;
										BigDecimal nvalue = value.multiply(new BigDecimal(stRValue.sStringValue()));
										stResult.dDecimalValue(nvalue);
									}
									else 
									{
										if(stRValue.nDataType == 8)
										{
											stResult.nDataType = 7;
											BigDecimal nvalue =  value.multiply(new BigDecimal(stRValue.sStringValue()));
											stResult.dDecimalValue(nvalue);
										}
										else 
										{
											throw new FormulaException("Invalid operation: "
													+ FormulaValue.dataTypeStr[stLValue.nDataType]
													+ opStr
													+ FormulaValue.dataTypeStr[stRValue.nDataType]);
										}
									}
								}
								else if(stLValue.nDataType == 8)
								{
								
								BigInteger value =stLValue.bigIntegerValue();
								if (stRValue.nDataType == 0)
								{
									stResult.nDataType = 8;
									BigInteger nvalue = value.multiply(new BigInteger(stRValue.sStringValue()));
									stResult.dBigIntegerValue(nvalue);
								}
								else if(stRValue.nDataType == 1)
								{
									// Type 8 times type 1 is promoted to type 7, mirroring the 1
									// times 8 case.
									stResult.nDataType = 7;
									BigDecimal lValue = new BigDecimal(stLValue.sStringValue());
									BigDecimal rValue =new BigDecimal(stRValue.sStringValue());
									BigDecimal nvalue =lValue.multiply(rValue);
								
									stResult.dDecimalValue(nvalue);
								}
								else 
								{
									if(stRValue.nDataType == 7)
									{
										stResult.nDataType = 7;
										BigDecimal lValue = new BigDecimal(stLValue.sStringValue());
										BigDecimal nvalue =lValue.multiply(stRValue.decimalValue());
									
										stResult.dDecimalValue(nvalue);
									}
									else 
									{
										throw new FormulaException("Invalid operation: "
												+ FormulaValue.dataTypeStr[stLValue.nDataType]
												+ opStr
												+ FormulaValue.dataTypeStr[stRValue.nDataType]);
									}
								}
								}
								else
								{
									// Types other than 0, 1, 7 and 8 on the left cannot mix with
									// another type.
									throw new FormulaException("Invalid operation: "
										+ FormulaValue.dataTypeStr[stLValue.nDataType]
										+ opStr
										+ FormulaValue.dataTypeStr[stRValue.nDataType]);
								}
							}
							break;
						case '/':
							// Mixed types follow the same widening rules as '*', but the rounding
							// depends on which side is type 7.
							opStr = " / ";
							if (stLValue.nDataType == stRValue.nDataType)
							{
								stResult.nDataType = stLValue.nDataType;
								switch (stLValue.nDataType)
								{
									case 1:
										try
										{
											// Float division by zero does not throw in Java; it
											// yields infinity or NaN as the float result.
											stResult.dFloatValue(stLValue.dFloatValue() / stRValue.dFloatValue());
										}
										catch (Exception e)
										{
											stResult.nDataType = 6;
											stResult.sStringValue(e.getMessage());
										}
										break;

									case 2:
										stResult.nDataType = 6;
										break;
									case 3:
										stResult.nDataType = 6;
										break;
									case 4:
										stResult.nDataType = 6;
										break;

									case 0:
										// A zero int divisor gives type 6 instead of reaching the
										// division.
										if (stRValue.nIntValue() == 0)
										{
											stResult.nDataType = 6;
										}
										else
										{
											stResult.nIntValue(stLValue.nIntValue() / stRValue.nIntValue());
										}
										break;
									case 7:
										// Dividing with only a rounding mode keeps the dividend's
										// scale and rounds away from zero, so 1.00 / 3 gives 0.34
										// and 10 / 4 gives 3. A zero divisor throws
										// ArithmeticException, which becomes a FormulaException.
										stResult.dDecimalValue(stLValue.decimalValue().divide(stRValue.decimalValue(),BigDecimal.ROUND_UP));
										break;
									case 8:
										// BigInteger division truncates toward zero, so 7 / 2
										// gives 3; a zero divisor throws ArithmeticException.
										stResult.dBigIntegerValue(stLValue.bigIntegerValue().divide(stRValue.bigIntegerValue()));
										break;
									default:
										break;
								}
							}
							else
							{
								if (stLValue.nDataType == 0)
								{
									if (stRValue.nDataType == 1)
									{
										stResult.nDataType = 1;
										stResult.dFloatValue(stLValue.nIntValue() / stRValue.dFloatValue());
									}
									else if(stRValue.nDataType == 7)
									{
										stResult.nDataType = 7;
										BigDecimal value;
										// The left operand is built from its string form, which
										// has scale 0. The quotient is not limited to that scale,
										// so 10 / 4 as int over decimal gives 2.5.
										BigDecimal lValue = new BigDecimal(stLValue.sStringValue());
										value = lValue.divide(stRValue.decimalValue(), MathContext.DECIMAL128);
										stResult.dDecimalValue(value);
									}
									else if(stRValue.nDataType == 8)
									{
										// Int over type 8 stays type 8 and truncates like the
										// same-type case.
										stResult.nDataType = 8;
										BigInteger value;
										BigInteger lValue = new BigInteger(stLValue.sStringValue());
										value = lValue.divide(stRValue.bigIntegerValue());
										stResult.dBigIntegerValue(value);
									}
									else
									{
										throw new FormulaException("Invalid operation: "
											+ FormulaValue.dataTypeStr[stLValue.nDataType]
											+ opStr
											+ FormulaValue.dataTypeStr[stRValue.nDataType]);
									}
								}
								else if (stLValue.nDataType == 1)
								{
									if (stRValue.nDataType == 0)
									{
										stResult.nDataType = 1;
										stResult.dFloatValue(stLValue.dFloatValue() / stRValue.nIntValue());
									}
									else if(stRValue.nDataType == 7)
									{
										stResult.nDataType = 7;
										BigDecimal lValue = new BigDecimal(stLValue.sStringValue());
										// DECIMAL128 rounds the quotient to 34 significant digits,
										// so a non-terminating result such as 1 / 3 does not
										// throw.
										BigDecimal value = lValue.divide(stRValue.decimalValue(), MathContext.DECIMAL128);
										stResult.dDecimalValue(value);
									}
									else if(stRValue.nDataType == 8)
									{
										stResult.nDataType = 7;
										BigDecimal lValue = new BigDecimal(stLValue.sStringValue());
										BigDecimal rValue =new BigDecimal(stRValue.sStringValue());
										BigDecimal value = lValue.divide(rValue, MathContext.DECIMAL128);
										stResult.dDecimalValue(value);
									}
									else
									{
										throw new FormulaException("Invalid operation: "
											+ FormulaValue.dataTypeStr[stLValue.nDataType]
											+ opStr
											+ FormulaValue.dataTypeStr[stRValue.nDataType]);
									}
								}
								else if(stLValue.nDataType == 7)
								{
								
									BigDecimal value =stLValue.decimalValue();
									if (stRValue.nDataType == 0)
									{
										stResult.nDataType = 7;
										// With a type 7 dividend the scale of the left value is
										// kept, unlike the DECIMAL128 paths. So decimal 1 over int
										// 3 gives 1 (rounded up at scale 0), while int 1 over
										// decimal 3 gives 0.333… to 34 digits.
										BigDecimal nvalue = value.divide(new BigDecimal(stRValue.sStringValue()), BigDecimal.ROUND_UP);
										stResult.dDecimalValue(nvalue);
									}
									else if(stRValue.nDataType == 1)
									{
										stResult.nDataType = 7;
										BigDecimal nvalue = value.divide(new BigDecimal(stRValue.sStringValue()), BigDecimal.ROUND_UP);
										stResult.dDecimalValue(nvalue);
									}
									else 
									{
										if(stRValue.nDataType == 8)
										{
											stResult.nDataType = 7;
											BigDecimal nvalue =  value.divide(new BigDecimal(stRValue.sStringValue()), BigDecimal.ROUND_UP);
											stResult.dDecimalValue(nvalue);
										}
										else 
										{
											throw new FormulaException("Invalid operation: "
													+ FormulaValue.dataTypeStr[stLValue.nDataType]
													+ opStr
													+ FormulaValue.dataTypeStr[stRValue.nDataType]);
										}
									}
								}
								else if(stLValue.nDataType == 8)
								{
								
									BigInteger value =stLValue.bigIntegerValue();
									if (stRValue.nDataType == 0)
									{
										stResult.nDataType = 8;
										BigInteger nvalue = value.divide(new BigInteger(stRValue.sStringValue()));
										stResult.dBigIntegerValue(nvalue);
									}
									else if(stRValue.nDataType == 1)
									{
										// Type 8 over type 1 is computed on BigDecimal copies of
										// both string forms and becomes type 7.
										stResult.nDataType = 7;
										BigDecimal lValue = new BigDecimal(stLValue.sStringValue());
										BigDecimal rValue =new BigDecimal(stRValue.sStringValue());
										BigDecimal nvalue =lValue.divide(rValue, MathContext.DECIMAL128);
									
										stResult.dDecimalValue(nvalue);
									}
									else 
									{
										if(stRValue.nDataType == 7)
										{
											stResult.nDataType = 7;
											BigDecimal lValue = new BigDecimal(stLValue.sStringValue());
											BigDecimal nvalue =lValue.divide(stRValue.decimalValue(), MathContext.DECIMAL128);
										
											stResult.dDecimalValue(nvalue);
										}
										else 
										{
											throw new FormulaException("Invalid operation: "
													+ FormulaValue.dataTypeStr[stLValue.nDataType]
													+ opStr
													+ FormulaValue.dataTypeStr[stRValue.nDataType]);
										}
									}
								}
								else
								{
									throw new FormulaException("Invalid operation: "
										+ FormulaValue.dataTypeStr[stLValue.nDataType]
										+ opStr
										+ FormulaValue.dataTypeStr[stRValue.nDataType]);
								}
							}
							break;
						default:
							// Any other stored operator gives type 6; the parser stores only '*',
							// '/' and -14.
							stResult.nDataType = 6;
							break;
					}
					//get the next left value
					stLValue = stResult;
				} //for each operator
			} //if operatorVector.size() > 0
			else
			{
				// A single operand passes its value through unchanged.
				stResult = pLeft.getValue();
			}
		}
		catch (FormulaException fe) //formula exception
		{
			// FormulaException is rethrown as is so its message reaches the caller unwrapped; any
			// other exception, such as a failed number parse or a division by zero, is wrapped
			// below.
			throw fe;
		}
		catch (Exception e)
		{
			String msg = "Exception in formula CSecondExpression ";
			throw new FormulaException(msg, e);
		}
		return stResult;
	}
	
	public Var getVar()
	{
		// Gathers variables like getId: the left operand's Var, then each right operand's Var
		// added in order.
		Var vl = pLeft.getVar();
		
		for (int i = 0; i < rExpressionVector.size(); i++)
		{
			CThirdExpression pRight = (CThirdExpression) rExpressionVector.get(i);
			Var vr = pRight.getVar();
			vl.addArray(vr);
		}
		return vl;
	}

	//According to the Tokens, initialize this expression.
	//return true on a normal ending, false on error.
	public boolean setContent(LexicalAnalyser rTokens)
	{
		// Any earlier content is dropped first, so calling this again reparses from scratch.
		clearContent();

		//the left operand is a third level expression
		pLeft = new CThirdExpression();
		// Controllers are copied into every operand at creation, which is why they must be set
		// before this call.
		pLeft.setVariableController(variableCtrl);
		pLeft.setFunctionController(functionCtrl);
		boolean bNoError = pLeft.setContent(rTokens);
		if (bNoError)
		{
			while (true)
			{
				//skip tokens of type -21
				if(rTokens.getCurrentToken().getType() == -21)
				{
					// Tokens of type -21 are stepped over between operands.
					rTokens.nextToken();
				}
				else
				{
					Token oOperator = rTokens.getCurrentToken();
					int nOperator = oOperator.getType();

					// Token types -9 and -19 end the parse with failure and clear everything.
					if (nOperator == -9 || nOperator == -19)
					{
						clearContent();
						return false;
					}

					//A normal ending
					if(nOperator == -1
						|| nOperator == ','
						|| nOperator == ')'
						|| nOperator == '='
						|| nOperator == '<'
						|| nOperator == '>'
						|| nOperator == -10
						|| nOperator == -11
						|| nOperator == -12
						|| nOperator == '+'
						|| nOperator == '-'
						|| nOperator == -15)
					{
						// The ending token is not consumed, so the caller can read it. Because '+'
						// and '-' stop this level, in a*b+c only a*b is gathered here.
						return true;
					}
					//a continuous expression, like a * b * c
					else if (nOperator == '*'
						|| nOperator == -14
						|| nOperator == '/')
					{
						// A new Token carrying only the type is stored, not the lexer's own token.
						// The operator is added before its right operand is parsed; if that parse
						// fails, clearContent drops both so the lists stay paired.
						Token pOperator = new Token();
						pOperator.setType(nOperator);
						operatorVector.add(pOperator);
						CThirdExpression pRight = new CThirdExpression();
						pRight.setVariableController(variableCtrl);
						pRight.setFunctionController(functionCtrl);

						rTokens.nextToken();

						if (pRight.setContent(rTokens))
						{
							rExpressionVector.add(pRight);
						}
						else
						{
							//error ending
							clearContent();
							return false;
						}
					}
					else
					{
						//unknown matched token
						clearContent();
						// Any token that neither ends nor continues the chain fails the parse and
						// clears the content.
						return false;
					}
				}
			}
		}
		else
		{
			//unknow matching error
			clearContent();
			return false;
		}
	}
	
	//set function controller
	public void setFunctionController(FunctionController functionCtrl)
	{
		// Takes effect only for operands created by a later setContent.
		this.functionCtrl = functionCtrl;
	}
	
	//set variable controller
	public void setVariableController(VariableController variableCtrl)
	{
		// Takes effect only for operands created by a later setContent.
		this.variableCtrl = variableCtrl;
	}

}
