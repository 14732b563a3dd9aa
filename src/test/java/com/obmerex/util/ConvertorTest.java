/*
 * Tests the byte, BCD, hex, string-wrapping and EBCDIC/GBK converters with small fixed inputs.
 * writeTable builds a one-record conversion table in a temporary file and returns its path for the
 * EBCDIC tests.
 */
package com.obmerex.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

import com.obmerex.util.charset.Encode;

public class ConvertorTest
{
	/** One 11-byte record of the GBK/EBCDIC table: GBK 中 (D6 D0) is EBCDIC 4541. */
	public static String writeTable() throws Exception
	{
		// Deleted when the JVM exits, so each call leaves a new temporary file until then.
		File file = File.createTempFile("gbk_cvt", ".txt");
		file.deleteOnExit();
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[] { (byte) 0xD6, (byte) 0xD0 });
		// The record is the two GBK bytes, four hex digits, three blanks and CRLF: 2 + 4 + 3 + 2 =
		// 11 bytes.
		out.write("4541   \r\n".getBytes("ISO-8859-1"));
		out.close();
		return file.getPath();
	}

	@Test
	public void bcdAndHexText()
	{
		// Three digits are an odd count, so a leading 0 is added: "1a3" becomes bytes 01 A3.
		byte[] bcd = BCDASCIIConvertor.ASCII2BCD("1a3");
		assertArrayEquals(new byte[] { 0x01, (byte) 0xa3 }, bcd);
		assertEquals("01A3", BCDASCIIConvertor.BCD2ASCII(bcd));
		// Byte -1 is written as FF, in upper case.
		assertEquals("FF80", BCDASCIIConvertor.BString2ASCII(new byte[] { -1, (byte) 0x80 }));
		assertEquals("00FF7F", Encode.toHexString(new byte[] { 0, -1, 0x7f }));
	}

	@Test
	public void bytesAndNumbers()
	{
		assertArrayEquals(new byte[] { 0x1f, 0x5f }, ByteNumberConvertor.hexStringToByte("1f5F"));
		// The four bytes are read as unsigned, so 80 00 00 01 gives the positive 2147483649.
		assertEquals(0x80000001L, ByteNumberConvertor.bytes4ToLong(new byte[] { (byte) 0x80, 0, 0, 1 }));
		assertEquals(-2, ByteNumberConvertor.bytes4ToInt(ByteNumberConvertor.intToBytes4(-2)));
		assertEquals(258, ByteNumberConvertor.bytesToInt(ByteNumberConvertor.intToBytes(258)));
		assertEquals(-5L, ByteNumberConvertor.bytes8ToLong(ByteNumberConvertor.longToBytes8(-5L)));
		byte[] dest = new byte[4];
		ByteNumberConvertor.bytesCopy("abc".getBytes(), dest, 1, 4, 0);
		assertEquals("00bc", new String(dest));
	}

	@Test
	public void wrapBreaksAtBlanks()
	{
		// Wrapping at 7 breaks after the blank, which stays on the first line. Without blanks, as
		// in the second case, it breaks every 3 characters.
		assertEquals("hello \nworld", BaseStringFun.wrapString("hello world", 7));
		assertEquals("abc\ndef\ngh", BaseStringFun.wrapString("abcdefgh", 3));
	}

	@Test
	public void ebcdicAndGbkWithTableFile() throws Exception
	{
		String table = writeTable();
		byte[] ebcdic = EBCDIC2GBKConvertor.GBK2EBCDIC("A中".getBytes("GBK"), table);
		// 'A' becomes C1. The double-byte character from the table is wrapped in shift-out 0E and
		// shift-in 0F.
		assertArrayEquals(new byte[] { (byte) 0xC1, 0x0E, 0x45, 0x41, 0x0F }, ebcdic);
		// the shift-in byte comes back as two blanks, keeping the length of the run
		assertEquals("A中  ", new String(EBCDIC2GBKConvertor.EBCDIC2GBK(ebcdic, table), "GBK"));
	}
}
