/*
 * Breaks text into lines of about lineLength columns joined with "\n", preferring to cut after the
 * last space, CR or LF seen. Characters above code 160 count as two columns. A null src throws
 * NullPointerException.
 */
package com.obmerex.util;

public class BaseStringFun
{
	/**
	 * 换行
	 * @param src String
	 * @param lineLength int
	 * @return String
	 */
	public static String wrapString(String src, int lineLength)
	{
		int insertPosition = 0;
		int oldPosition = 0;
		String tmp = "";
		int len = src.length();
		int curPosition = 0;
		int curWidth = 0;

		while (curPosition < len)
		{
			char ch = src.charAt(curPosition);
			if (ch == ' ' || ch == '\r' || ch == '\n')
				insertPosition = curPosition; 
			// wide characters count as two columns
			if (ch > 160)
				curWidth++;
			curWidth++;
			curPosition++;
			if (curWidth >= lineLength)
			{
				// A zero insertPosition means no break character was seen, so a space at index 0
				// is never used. The line is also cut at the current character when the break
				// character lies less than two thirds of lineLength past the line start; with
				// lineLength 9 that threshold is 6.
				if (insertPosition == 0)
					insertPosition = curPosition - 1;
				else if (insertPosition - oldPosition < lineLength * 2 / 3)
					insertPosition = curPosition - 1;
				// Scanning resumes just after the break character, which stays at the end of the
				// emitted line.
				curPosition = insertPosition + 1;
				if (oldPosition != 0)
					tmp += "\n" + src.substring(oldPosition, Math.min(curPosition, len));
				else
					tmp = src.substring(oldPosition, Math.min(curPosition, len));
				oldPosition = curPosition;
				insertPosition = 0;
				curWidth = 0;
			}
		}

		// Appends whatever text remains after the last full line.
		if (oldPosition != curPosition)
		{
			if (oldPosition != 0)
				tmp += "\n" + src.substring(oldPosition, Math.min(curPosition, len));
			else
				tmp = src.substring(oldPosition, Math.min(curPosition, len));
		}
		return tmp;
	}
}
