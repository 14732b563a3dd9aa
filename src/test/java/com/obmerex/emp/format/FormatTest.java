/*
 * Exercises the commFlow's formats through contexts from a shared fixture. Each format is fetched
 * by name from the context. It packs the context's data with format, and fills a context back
 * either with unFormat on a whole document or with unformat from an offset. The offset form
 * returns where it stopped, so several formats can read one message in turn. Both XML paths escape
 * and unescape entities, and the ISO 8583 fields are padded or given a length prefix.
 */
package com.obmerex.emp.format;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.time.LocalTime;

import org.junit.Test;

import com.obmerex.emp.comm.CommFixture;
import com.obmerex.emp.core.Context;
import com.obmerex.emp.core.EMPException;
import com.obmerex.emp.data.IndexedCollection;
import com.obmerex.emp.data.KeyedCollection;

/**
 * The XML and ISO 8583 formats of the example application's commFlow (operations/commFlow.xml).
 */
public class FormatTest
{
	/**
	 * The packed order has the member id as an attribute, the remark escaped, and one item element
	 * for each row of orders.
	 */
	private static final String ORDER = "<order><memberId value=\"m1\"/><remark>fresh &amp; fast</remark><orders>"
			+ "<item><shop>s1</shop><note>note of s1</note></item><item><shop>s2</shop><note>note of s2</note></item></orders></order>";

	@Test
	public void packsAndUnpacksXmlByDom() throws Exception
	{
		Context ctx = CommFixture.order();
		assertEquals(ORDER, ctx.getFormat("orderXml").format(ctx));

		// A fresh context, so the values read back cannot be left over from packing.
		Context back = CommFixture.context();
		back.getFormat("orderXml").unFormat(ORDER, back);
		assertEquals("m1", back.getDataValue("memberId"));
		assertEquals("fresh & fast", back.getDataValue("remark"));
		IndexedCollection orders = (IndexedCollection) back.getDataElement("orders");
		assertEquals(2, orders.size());
		assertEquals("s2", ((KeyedCollection) orders.get(1)).getDataValue("shop"));
		assertEquals("note of s1", ((KeyedCollection) orders.get(0)).getDataValue("note"));
	}

	@Test
	public void unpacksXmlByScanning() throws Exception
	{
		Context ctx = CommFixture.context();
		String remark = "<remark>a &lt; b</remark>";
		// unformat returns the offset just past what it read, which here is the whole string read
		// from 0.
		assertEquals(remark.length(), ctx.getFormat("remarkTag").unformat(remark, 0, ctx));
		assertEquals("a < b", ctx.getDataValue("remark"));
		assertEquals(remark, ctx.getFormat("remarkTag").format(ctx));

		String notes = "<orders><note>x</note><note>y</note></orders>";
		assertEquals(notes.length(), ctx.getFormat("noteList").unformat(notes, 0, ctx));
		IndexedCollection orders = (IndexedCollection) ctx.getDataElement("orders");
		assertEquals(2, orders.size());
		assertEquals("y", ((KeyedCollection) orders.get(1)).getDataValue("note"));

		String hash = "<item><k>memberId</k><v>m&amp;9</v></item>";
		assertEquals(hash.length(), ctx.getFormat("memberHash").unformat(hash, 0, ctx));
		assertEquals("m&9", ctx.getDataValue("memberId"));
		assertEquals(hash, ctx.getFormat("memberHash").format(ctx));

		String head = (String) ctx.getFormat("xmlHead").format(ctx);
		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>", head);
		// Reading stops at the end of the header and leaves the following element unread.
		assertEquals(head.length(), ctx.getFormat("xmlHead").unformat(head + "<a/>", 0, ctx));
	}

	@Test
	public void timeTagUsesTheDaysHours() throws Exception
	{
		Context ctx = CommFixture.context();
		// The hour is read both before and after packing, so a change of hour during the call
		// still passes.
		int before = LocalTime.now().getHour();
		String time = (String) ctx.getFormat("timeTag").format(ctx);
		int hour = Integer.parseInt(time.substring("<time>".length(), "<time>".length() + 2));
		assertTrue(time, hour == before || hour == LocalTime.now().getHour());
	}

	@Test
	public void refusesMalformedXml() throws Exception
	{
		Context ctx = CommFixture.context();
		try
		{
			ctx.getFormat("orderXml").unFormat("<order><remark>x</order>", ctx);
			fail();
		}
		catch (EMPException e)
		{
		}
		try
		{
			// The closing orders tag is missing.
			ctx.getFormat("noteList").unformat("<orders><note>x</note>", 0, ctx);
			fail();
		}
		catch (EMPFormatException e)
		{
		}
	}

	@Test
	public void packsAndUnpacksIso8583Fields() throws Exception
	{
		Context ctx = CommFixture.context();
		ctx.setDataValue("txnAmount", "12345");
		ctx.setDataValue("pan", "6222001234");
		byte[] amount = (byte[]) ctx.getFormat("isoAmount").format(ctx);
		// The 5-digit amount is padded with zeros to 12 digits.
		assertEquals("000000012345", new String(amount));
		byte[] pan = (byte[]) ctx.getFormat("isoPan").format(ctx);
		// Two digits of length, 10, come first, then the 10 digits of the PAN.
		assertEquals("106222001234", new String(pan));
		byte[] ebcdic = (byte[]) ctx.getFormat("isoPanEbcdic").format(ctx);
		// Only the first three bytes of the EBCDIC form are compared.
		assertArrayEquals(new byte[] { (byte) 0xF1, (byte) 0xF0, (byte) 0xF6 }, java.util.Arrays.copyOf(ebcdic, 3));

		Context back = CommFixture.context();
		byte[] message = new byte[amount.length + ebcdic.length];
		System.arraycopy(ebcdic, 0, message, 0, ebcdic.length);
		System.arraycopy(amount, 0, message, ebcdic.length, amount.length);
		// The EBCDIC PAN and then the amount are read from one buffer; the amount starts where the
		// PAN's unformat returned.
		assertEquals(ebcdic.length, back.getFormat("isoPanEbcdic").unformat(message, 0, back));
		assertEquals(amount.length, back.getFormat("isoAmount").unformat(message, ebcdic.length, back));
		assertEquals("6222001234", back.getDataValue("pan"));
		assertEquals("12345", back.getDataValue("txnAmount"));
		// a one-digit amount: all the zeros before its digit are padding
		back.getFormat("isoAmount").unformat("000000000005".getBytes(), 0, back);
		assertEquals("5", back.getDataValue("txnAmount"));
	}

	@Test
	public void refusesBadIso8583Lengths() throws Exception
	{
		Context ctx = CommFixture.context();
		try
		{
			// The length prefix is not all digits.
			ctx.getFormat("isoPan").unformat("9x1234".getBytes(), 0, ctx);
			fail();
		}
		catch (EMPFormatException e)
		{
		}
		// A 100-digit PAN is more than a two-digit length prefix can state.
		ctx.setDataValue("pan", new String(new char[100]).replace('\0', '1'));
		try
		{
			ctx.getFormat("isoPan").format(ctx);
			fail();
		}
		catch (EMPFormatException e)
		{
		}
	}
}
