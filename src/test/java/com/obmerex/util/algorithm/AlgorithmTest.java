/*
 * Checks Arithmetic.compute on decimals, unary minus, implicit products and malformed input, and
 * RandomStringUtils.random on ranged units.
 */
package com.obmerex.util.algorithm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class AlgorithmTest
{
	@Test
	public void computeWithDecimalsParenthesesAndImplicitProducts() throws Exception
	{
		assertEquals(3.5, Arithmetic.compute("1.5+2"), 1e-9);
		// 3(4) is 12, 12/5*6 is 14.4, and 1+2+14.4-7 is 10.4; negated and times 8, that gives
		// -83.2.
		assertEquals(-83.2, Arithmetic.compute("-(1 +  2+3(4)/5*6-7)*8"), 1e-9);
		assertEquals(-6, Arithmetic.compute("2*-3"), 1e-9);
		assertEquals(6, Arithmetic.compute("(1+1)(2+1)"), 1e-9);
	}

	@Test
	public void computeRejectsUnbalancedParenthesesAndStrangeCharacters()
	{
		for (String bad : new String[] { "(1+2", "1+x" })
		{
			try
			{
				Arithmetic.compute(bad);
				fail(bad);
			}
			catch (Exception e)
			{
			}
		}
	}

	@Test
	public void randomUnitsStayInTheirRanges()
	{
		// Twenty units joined by commas, each drawn from the range 10-100 or the letters A-D.
		String[] units = RandomStringUtils.random(20, "10-100|A-D", ",").split(",");
		assertEquals(20, units.length);
		for (String unit : units)
			assertTrue(unit, unit.matches("[A-D]") || Integer.parseInt(unit) >= 10 && Integer.parseInt(unit) <= 100);
	}
}
