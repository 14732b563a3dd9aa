package com.obmerex.util.formula;

import java.math.BigDecimal;

//class EChannelsMath
//exact arithmetic on numbers written as text
public class EChannelsMath
{
	//the sum of two decimal numbers, as plain decimal text
	public static String addBigDecimal(String a, String b)
	{
		return new BigDecimal(a.trim()).add(new BigDecimal(b.trim())).toPlainString();
	}
}
