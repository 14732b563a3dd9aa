package com.obmerex.util.formula;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

//class FormulaValue
//the value of a formula or of one of its parts. nDataType tells its type:
//0 int, 1 float, 2 string, 3 boolean, 4 date, 5 no value, 6 error, 7 decimal, 8 big integer,
//9 any other object (e.g. a data element of the caller)
public class FormulaValue
{
	public static String[] dataTypeStr = {"int", "float", "string", "boolean", "date", "none", "error", "decimal", "bigInteger", "object"};

	public int nDataType = 5;

	//the value is held as one object; each setter also sets nDataType, and each getter reads the
	//object, so a value read while nDataType is being changed is still the one last set
	private Object value = null;

	public FormulaValue()
	{}

	private void set(int nType, Object value)
	{
		this.nDataType = nType;
		this.value = value;
	}

	public int nIntValue()
	{
		return ((Number) value).intValue();
	}

	public void nIntValue(int v)
	{
		set(0, Integer.valueOf(v));
	}

	public double dFloatValue()
	{
		return ((Number) value).doubleValue();
	}

	public void dFloatValue(double v)
	{
		set(1, Double.valueOf(v));
	}

	//the text of the value of any type: numbers as plain decimal text, dates as yyyy-MM-dd, with
	//HH:mm:ss unless the time is midnight; null without a value
	public String sStringValue()
	{
		if (value instanceof BigDecimal)
		{
			return ((BigDecimal) value).toPlainString();
		}
		if (value instanceof Date)
		{
			Calendar c = Calendar.getInstance();
			c.setTime((Date) value);
			boolean midnight = c.get(Calendar.HOUR_OF_DAY) == 0 && c.get(Calendar.MINUTE) == 0 && c.get(Calendar.SECOND) == 0;
			return new SimpleDateFormat(midnight ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm:ss").format((Date) value);
		}
		return value == null ? null : value.toString();
	}

	public void sStringValue(String v)
	{
		set(2, v);
	}

	public boolean bBooleanValue()
	{
		return ((Boolean) value).booleanValue();
	}

	public void bBooleanValue(boolean v)
	{
		set(3, Boolean.valueOf(v));
	}

	public Date stDateValue()
	{
		return (Date) value;
	}

	public BigDecimal decimalValue()
	{
		return (BigDecimal) value;
	}

	public void dDecimalValue(BigDecimal v)
	{
		set(7, v);
	}

	public BigInteger bigIntegerValue()
	{
		return (BigInteger) value;
	}

	public void dBigIntegerValue(BigInteger v)
	{
		set(8, v);
	}

	public Object getValue()
	{
		return value;
	}

	//takes the type from the class of the value: Integer 0, Double or Float 1, String 2,
	//Boolean 3, Date 4, null 5, BigDecimal 7, BigInteger or Long 8, another FormulaValue is
	//copied, any other object 9
	public void setValue(Object v)
	{
		if (v instanceof FormulaValue)
		{
			set(((FormulaValue) v).nDataType, ((FormulaValue) v).value);
		}
		else if (v == null)
		{
			set(5, null);
		}
		else if (v instanceof Integer)
		{
			set(0, v);
		}
		else if (v instanceof Double || v instanceof Float)
		{
			set(1, Double.valueOf(((Number) v).doubleValue()));
		}
		else if (v instanceof String)
		{
			set(2, v);
		}
		else if (v instanceof Boolean)
		{
			set(3, v);
		}
		else if (v instanceof Date)
		{
			set(4, v);
		}
		else if (v instanceof BigDecimal)
		{
			set(7, v);
		}
		else if (v instanceof BigInteger)
		{
			set(8, v);
		}
		else if (v instanceof Long)
		{
			set(8, BigInteger.valueOf(((Long) v).longValue()));
		}
		else
		{
			set(9, v);
		}
	}
}
