/*
 * Checks that a currency-formatted data type turns grouped request text into a plain number and
 * shows a plain number back in the format. It also checks that it refuses text that is not a
 * number or that is over its maximum.
 */
package com.obmerex.emp.datatype;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DataTypeTest
{
	@Test
	public void requestTextIsConvertedCheckedAndShown() throws Exception
	{
		EMPDataType currency = new EMPDataType();
		currency.setFormat("#,##0.00");
		currency.setMax("10000");
		currency.setRangeErrorMsg("too much");
		DataType type = currency;
		assertEquals("1234.5", type.convertFromString("1,234.5", null));
		assertEquals("1,234.50", currency.getStringValue("1234.5", null));
		for (String bad : new String[] { "12a", "20000" })
		{
			try
			{
				type.convertFromString(bad, null);
				throw new AssertionError(bad);
			}
			catch (InvalidDataException e)
			{
				assertEquals(bad.equals("12a") ? "[12a] is not a number of format [#,##0.00]!" : "too much", e.getMessage());
			}
		}
	}
}
