package com.obmerex.util.crypt;

/**
 * Base64 编码与解码 (standard alphabet, with padding, without line breaks), on the JDK's coder.
 */
public class Base64
{
	public static byte[] encode(byte[] data)
	{
		return java.util.Base64.getEncoder().encode(data);
	}

	public static byte[] decode(byte[] data)
	{
		return java.util.Base64.getDecoder().decode(data);
	}
}
