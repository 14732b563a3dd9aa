/*
 * Converts between bytes and hex-digit text. Each byte becomes two uppercase characters, high
 * nibble first, and ASCII2BCD reverses this at two characters per byte. The BCD2ASCII and
 * BString2ASCII variants have identical bodies. main prints sample conversions.
 */
package com.obmerex.util;

import com.obmerex.util.charset.Encode;

public class BCDASCIIConvertor
{

	/**
	 * 把字节中的数据转换成BCD码字符串
	 * @param bIn byte
	 * @return String 字符
	 */
	public static String BCD2ASCII(byte bIn)
	{
		// Masking before the shift keeps the sign of a negative byte out of h: for -1 (0xFF) h is
		// 15 and l is 15, giving "FF". Nibbles above 9 count up from 'A', so 12 becomes 'A' - 10 +
		// 12 = 'C'.
		int h = (bIn & 0xf0) >> 4;
		int l = bIn & 0x0f;
		byte[] bRet = new byte[2];
		bRet[0] = (byte) (((h > 9) ? 'A' - 10 : '0') + h);
		bRet[1] = (byte) (((l > 9) ? 'A' - 10 : '0') + l);

		return new String(bRet);
	}

	/**
	 * 把字节中的数据转换成BCD码字符串
	 * @param bIn byte[]
	 * @return String
	 */
	public static String BCD2ASCII(byte[] bIn)
	{
		String sRet = "";

		for (int n = 0; n < bIn.length; n++)
		{
			// A null array throws NullPointerException, and an empty array gives "".
			sRet += BCD2ASCII(bIn[n]);
		}

		return sRet;
	}

	/**
	 * 把字节中的数据转换成BCD码字符串
	 * @param bIn byte
	 * @return String 字符
	 */
	public static String BString2ASCII(byte bIn)
	{
		int h = (bIn & 0xf0) >> 4;
		int l = bIn & 0x0f;
		byte[] bRet = new byte[2];
		bRet[0] = (byte) (((h > 9) ? 'A' - 10 : '0') + h);
		bRet[1] = (byte) (((l > 9) ? 'A' - 10 : '0') + l);

		return new String(bRet);
	}

	/**
	 * 把字节中的数据转换成BCD码字符串, 高字节在前
	 * @param bIn byte[]
	 * @return String
	 */
	public static String BString2ASCII(byte[] bIn)
	{
		String sRet = "";

		for (int n = 0; n < bIn.length; n++)
		{
			sRet += BString2ASCII(bIn[n]);
		}

		return sRet;
	}

	/**
	 * 把字符形式的ASCII转换成BCD形式, 同样, 奇数长度的字符串将在头部添加一个"0"
	 * @param sValue String
	 * @return byte[]
	 */
	public static byte[] ASCII2BCD(String sValue)
	{
		byte[] bRet = null;

		// Null or empty input returns null rather than an empty array.
		if (sValue != null && sValue.length() >= 1)
		{
			String sClone = sValue;

			if (sClone.length() % 2 != 0)
			{
				// Odd lengths gain a leading zero: "ABC" becomes "0ABC" and then {0x0A, 0xBC}.
				sClone = "0" + sClone;
			}

			bRet = new byte[sClone.length() / 2];

			for (int n = 0; n < sClone.length(); n += 2)
			{
				byte hi = 0;
				byte lo = 0;

				// high character of hex
				if (sClone.charAt(n) >= '0' && sClone.charAt(n) <= '9')
				{
					// A character that is not a hex digit leaves its nibble at 0, so "G1" gives
					// 0x01.
					hi = (byte) ((sClone.charAt(n) - '0') * 16);
				}
				else if (sClone.charAt(n) >= 'a' && sClone.charAt(n) <= 'f')
				{
					hi = (byte) ((sClone.charAt(n) - 'a' + 10) * 16);
				}
				else if (sClone.charAt(n) >= 'A' && sClone.charAt(n) <= 'F')
				{
					hi = (byte) ((sClone.charAt(n) - 'A' + 10) * 16);
				}

				// lower character of hex
				if (sClone.charAt(n + 1) >= '0' && sClone.charAt(n + 1) <= '9')
				{
					lo = (byte) (sClone.charAt(n + 1) - '0');
				}
				else if (sClone.charAt(n + 1) >= 'a'
								&& sClone.charAt(n + 1) <= 'f')
				{
					lo = (byte) (sClone.charAt(n + 1) - 'a' + 10);
				}
				else if (sClone.charAt(n + 1) >= 'A'
								&& sClone.charAt(n + 1) <= 'F')
				{
					lo = (byte) (sClone.charAt(n + 1) - 'A' + 10);
				}

				// add up hi and lo to arr
				bRet[n / 2] = (byte) (hi + lo);
			}
		}

		return bRet;
	}

	public static void main(String[] args)
	{
		System.out.println(BCDASCIIConvertor.BString2ASCII(new byte[]
		{ 71,48,-122,-100,62,8,-9,74,-1, }));
		System.out.println("a".getBytes());
		System.out.println("A".getBytes());
		byte[] data = ASCII2BCD("FF");
		System.out.println(Encode.toHexString(data));
		System.out.println(BCD2ASCII(data));
	}
}
