/*
 * Parses formulas with LexicalAnalyser and CFormula, then evaluates them against a Context.
 * parse() connects variables to the context and sends unhandled functions to a controller that
 * echoes their name and first argument. The tests cover numeric widening, strings, date
 * differences, logic, built-in functions, identifier listing and rejected syntax.
 */
package com.obmerex.util.formula;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

import com.obmerex.emp.core.Context;
import com.obmerex.emp.data.IndexedCollection;
import com.obmerex.emp.data.KeyedCollection;

public class FormulaTest
{
	private final Context context = new Context();

	/** Parses and evaluates as ForAction and CaseConditionAction do, with variables from the context. */
	private CFormula parse(String text)
	{
		LexicalAnalyser lexical = new LexicalAnalyser();
		CFormula formula = new CFormula();
		formula.setVariableController(new VariableController()
		{
			public FormulaValue getVariableValue(String variableName) throws Exception
			{
				FormulaValue value = new FormulaValue();
				value.setValue(context.getDataValue(variableName.substring(1)));
				return value;
			}
		});
		formula.setFunctionController(new FunctionController()
		{
			public FormulaValue getFunctionValue(String functionName, Vector args) throws Exception
			{
				FormulaValue value = new FormulaValue();
				value.sStringValue(functionName + ":" + ((FormulaValue) args.get(0)).sStringValue());
				return value;
			}
		});
		lexical.parseTheFormula(text);
		// setContent returns false for text that does not form a formula, failing the test with
		// that text.
		assertTrue(text, formula.setContent(lexical));
		return formula;
	}

	private Object eval(String text) throws Exception
	{
		return parse(text).getValue().getValue();
	}

	@Test
	public void evaluateNumbersStringsDatesLogicVariablesAndFunctions() throws Exception
	{
		IndexedCollection rows = new IndexedCollection("rows");
		rows.add(new KeyedCollection());
		rows.add(new KeyedCollection());
		context.addDataElement(rows);
		context.addDataField("state", "1");
		context.addDataField("count", Integer.valueOf(5));

		assertEquals(11, eval("1 + 2 * 3 - -4"));
		assertEquals(9, eval("(1 + 2) * 3"));
		assertEquals(3.5, eval("7 / 2.0"));
		// The G suffix gives BigDecimal arithmetic, and 10.00/3 keeps the dividend's two decimals.
		assertEquals(new BigDecimal("3.34"), eval("10.00G / 3"));
		assertEquals(new BigDecimal("2.5"), eval("10 / 4.00G"));
		// The int range is exceeded, so the sum becomes a BigInteger.
		assertEquals(new BigInteger("10000000000"), eval("9999999999 + 1"));
		assertEquals("ab", eval("'a' + \"b\""));
		// Subtracting two dates gives the number of days between them.
		assertEquals(29, eval("#2015-07-30# - #2015-07-01#"));
		assertEquals(true, eval("($state = '1') && !($count < 3) || false"));
		assertEquals(false, eval("$count >= 6"));
		assertEquals("2015/07/30", eval("@ToString(#2015-07-30#, 'yyyy/MM/dd')"));
		assertEquals("壹圆伍角", eval("@ToChinessCurrencyStr(1.50G)"));
		assertEquals(2, eval("@SizeOfICollection($rows)"));
		assertEquals("ST_Sum:rows.amount", eval("@ST_Sum(rows.amount)"));
	}

	@Test
	public void listIdentifiersAndVariables()
	{
		CFormula formula = parse("$a + @ToString($b) > $a + @ST_Sum(rows.amount)");
		// getId lists names without '$', including function arguments, with each one once; getVar
		// lists only the $ variables.
		assertEquals(Arrays.asList("a", "b", "rows.amount"), formula.getId());
		assertEquals(Arrays.asList("$a", "$b"), formula.getVar());
	}

	@Test
	public void badFormulasAreRefused() throws Exception
	{
		LexicalAnalyser lexical = new LexicalAnalyser();
		// One analyser is reused; each parseTheFormula call replaces the text before it.
		for (String bad : new String[] { "1 +", "(1", "1 2", "'open", "#2015-13-01#", "1 ? 2" })
		{
			lexical.parseTheFormula(bad);
			assertFalse(bad, new CFormula().setContent(lexical));
		}
		try
		{
			parse("1 + 'a'").getValue();
			throw new AssertionError();
		}
		catch (FormulaException e)
		{
			assertEquals("Invalid operation: int + string", e.getMessage());
		}
		// Division by zero does not throw; it gives a value with type code 6.
		assertEquals(6, parse("1 / 0").getValue().nDataType);
	}
}
