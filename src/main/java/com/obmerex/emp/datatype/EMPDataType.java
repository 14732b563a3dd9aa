package com.obmerex.emp.datatype;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParsePosition;
import java.util.Locale;

/**
 * 数据类型 (from the data type define file): a kind of data (its EMPDataTypeDef, with the
 * client-side scripts) with its own settings. The pages fill the "$name;" variables of the
 * scripts and messages from the getters of this class ($format;, $min;, $max;).
 * <p>
 * On the server a type with a format (a java.text.DecimalFormat pattern such as "#,##0.00") or
 * a range (min, max) holds numbers: the text of a request must be such a number, and is kept as
 * its plain decimal text ("1,234.5" gives "1234.5"); getStringValue shows it in the format again.
 * Without format and range the text is kept as it is.
 */
public class EMPDataType implements DataType {

	private String id;

	private EMPDataTypeDef dataTypeDef;

	private String format;

	private String min;

	private String max;

	private String formatErrorMsg;

	private String rangeErrorMsg;

	public Object convertFromString(String text, Locale locale) throws InvalidDataException {
		if (text == null || text.length() == 0 || (format == null && min == null && max == null)) {
			return text;
		}
		BigDecimal number = null;
		try {
			if (format == null) {
				number = new BigDecimal(text.trim());
			} else {
				DecimalFormat decimalFormat = getDecimalFormat(locale);
				decimalFormat.setParseBigDecimal(true);
				ParsePosition pos = new ParsePosition(0);
				number = (BigDecimal) decimalFormat.parse(text.trim(), pos);
				if (pos.getIndex() != text.trim().length()) {
					number = null;
				}
			}
		} catch (NumberFormatException e) {
		}
		if (number == null) {
			throw new InvalidDataException(formatErrorMsg != null ? formatErrorMsg
					: "[" + text + "] is not a number" + (format == null ? "" : " of format [" + format + "]") + "!");
		}
		if ((min != null && number.compareTo(new BigDecimal(min)) < 0) || (max != null && number.compareTo(new BigDecimal(max)) > 0)) {
			throw new InvalidDataException(rangeErrorMsg != null ? rangeErrorMsg
					: "[" + text + "] is out of range [" + min + ", " + max + "]!");
		}
		return number.toPlainString();
	}

	/**
	 * The value as a page shows it: a number in the type's format, else the value itself.
	 */
	public String getStringValue(String value, Locale locale) {
		if (format == null || value == null || value.length() == 0) {
			return value;
		}
		return getDecimalFormat(locale).format(new BigDecimal(value));
	}

	private DecimalFormat getDecimalFormat(Locale locale) {
		return new DecimalFormat(format, DecimalFormatSymbols.getInstance(locale == null ? Locale.ROOT : locale));
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public EMPDataTypeDef getDataTypeDef() {
		return dataTypeDef;
	}

	public void setDataTypeDef(EMPDataTypeDef dataTypeDef) {
		this.dataTypeDef = dataTypeDef;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getMin() {
		return min;
	}

	public void setMin(String min) {
		this.min = min;
	}

	public String getMax() {
		return max;
	}

	public void setMax(String max) {
		this.max = max;
	}

	public String getFormatErrorMsg() {
		return formatErrorMsg;
	}

	public void setFormatErrorMsg(String formatErrorMsg) {
		this.formatErrorMsg = formatErrorMsg;
	}

	public String getRangeErrorMsg() {
		return rangeErrorMsg;
	}

	public void setRangeErrorMsg(String rangeErrorMsg) {
		this.rangeErrorMsg = rangeErrorMsg;
	}
}
