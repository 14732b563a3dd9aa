/*
 * Exercises KeyedCollection and IndexedCollection: dotted paths into nested collections, rows
 * cloned from a template, deep clones, insertion order, the XML-like toString with escaping, and
 * refusal of unknown or duplicate names.
 */
package com.obmerex.emp.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class DataModelTest
{
	@Test
	public void buildReadWalkCopyAndPrintARecord() throws Exception
	{
		KeyedCollection input = new KeyedCollection("input");
		input.put("masterId", "2000311146");
		// 2 * 10.5 is stored as the Double 21.0, which prints as "21.0".
		input.put("amount", 2 * 10.5);
		KeyedCollection payer = new KeyedCollection("payer");
		payer.addDataField("name", "A&B");
		input.addDataElement(payer);
		// "payer.name" is a dotted path into the nested payer collection.
		input.setDataValue("payer.name", "A&\"B\"");
		assertEquals("A&\"B\"", input.getDataValue("payer.name"));
		assertEquals(21.0, input.getValueAt("amount"));
		assertSame(payer, input.get("payer"));

		// rows made from the template; a clone is deep
		IndexedCollection rows = new IndexedCollection("rows");
		KeyedCollection template = new KeyedCollection("row");
		template.addDataField("sku", null);
		rows.setDataElement(template);
		for (String sku : new String[] { "a", "b" })
		{
			KeyedCollection row = (KeyedCollection) template.clone();
			row.setDataValue("sku", sku);
			rows.add(row);
		}
		input.addIndexedCollection(rows);
		KeyedCollection copy = (KeyedCollection) input.clone();
		((KeyedCollection) ((IndexedCollection) copy.getDataElement("rows")).getElementAt(0)).setDataValue("sku", "z");
		// Changing the copy's first row leaves the original row at "a", so clone copies nested
		// rows too.
		assertEquals("a", ((KeyedCollection) rows.get(0)).getDataValue("sku"));
		assertEquals(null, template.getDataValue("sku"));

		// insertion order; values() are the elements, get() the field values
		assertEquals(Arrays.asList("masterId", "amount", "payer", "rows"), new ArrayList(input.keySet()));
		// Elements keep insertion order, so index 3 is rows, the fourth key.
		assertSame(rows, input.getDataElement(3));
		assertEquals("amount", ((DataElement) new ArrayList(input.values()).get(1)).getName());

		// rows is removed so the printed text covers only the three remaining entries.
		input.remove("rows");
		String text = input.toString();
		// & becomes &amp; and " becomes &quot;, with one tab per nesting level.
		assertEquals("<kColl id=\"input\">\n\t<field id=\"masterId\" value=\"2000311146\"/>\n\t<field id=\"amount\" value=\"21.0\"/>\n"
				+ "\t<kColl id=\"payer\">\n\t\t<field id=\"name\" value=\"A&amp;&quot;B&quot;\"/>\n\t</kColl>\n</kColl>\n", text);
		// the bank pay screen signs it on one line
		assertEquals("<kColl id=\"input\"><field id=\"masterId\" value=\"2000311146\"/><field id=\"amount\" value=\"21.0\"/>"
				+ "<kColl id=\"payer\"><field id=\"name\" value=\"A&amp;&quot;B&quot;\"/></kColl></kColl>", text.replace("\n", "").replace("\t", ""));
	}

	@Test
	public void missingAndDuplicateNamesAreRefused() throws Exception
	{
		KeyedCollection kColl = new KeyedCollection("k");
		kColl.addDataField("a", "1");
		// "a.b" fails because a is a field, not a collection.
		for (String name : new String[] { "b", "a.b" })
		{
			try
			{
				kColl.getDataValue(name);
				throw new AssertionError(name);
			}
			catch (ObjectNotFoundException e)
			{
			}
		}
		try
		{
			kColl.setDataValue("b", "2");
			throw new AssertionError();
		}
		catch (ObjectNotFoundException e)
		{
		}
		try
		{
			kColl.addDataField("a", "2");
			throw new AssertionError();
		}
		catch (InvalidArgumentException e)
		{
			// The refused duplicate leaves the first value in place.
			assertEquals("1", kColl.getDataValue("a"));
		}
	}
}
