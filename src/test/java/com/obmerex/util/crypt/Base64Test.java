/*
 * Encodes and decodes a fixed string with the project's Base64 and compares both results.
 */
package com.obmerex.util.crypt;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Base64Test
{
	@Test
	public void encodeAndDecode()
	{
		assertEquals("dXNlcjpwYXNzPz8=", new String(Base64.encode("user:pass??".getBytes())));
		assertEquals("user:pass??", new String(Base64.decode("dXNlcjpwYXNzPz8=".getBytes())));
	}
}
