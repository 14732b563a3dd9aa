package pingan.bank.apps.test.payweb;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 金额格式化
 */
public class StringUtils {

	/**
	 * The amount rounded half up to scale decimals, with thousands commas when grouping: ("1234.5", 2, true) gives
	 * "1,234.50".
	 */
	public static String formatAmt(String amount, int scale, boolean grouping) {
		DecimalFormat format = new DecimalFormat("#,##0", DecimalFormatSymbols.getInstance(Locale.US));
		format.setGroupingUsed(grouping);
		format.setMinimumFractionDigits(scale);
		format.setMaximumFractionDigits(scale);
		return format.format(new BigDecimal(amount.trim()).setScale(scale, RoundingMode.HALF_UP));
	}
}
