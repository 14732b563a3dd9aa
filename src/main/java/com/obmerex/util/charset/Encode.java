/*
 * Turns bytes into uppercase hexadecimal text, two digits per byte.
 */
package com.obmerex.util.charset;

public class Encode
{
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/**
	 * 把字节数组转换成十六进制字符串, 每个字节两位, 大写
	 * @param data byte[]
	 * @return String
	 */
	public static String toHexString(byte[] data)
	{
		StringBuffer buffer = new StringBuffer(data.length * 2);
		for (int i = 0; i < data.length; i++)
		{
			// Masking before the shift keeps a negative byte in range: -1 gives HEX[15] twice,
			// "FF".
			buffer.append(HEX[(data[i] & 0xf0) >> 4]);
			buffer.append(HEX[data[i] & 0x0f]);
		}
		return buffer.toString();
	}
}
