/*
 * Checks conversion between GBK and EBCDIC through a code table file, including a failed load from
 * a missing file, then checks that XMLUtil loads a GBK document and DomdocumentSerializer writes
 * it back out.
 */
package com.obmerex.emp.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.w3c.dom.Document;

import com.obmerex.emp.format.xml.dom.XMLUtil;
import com.obmerex.emp.log.EMPLog;
import com.obmerex.emp.log.LogInterceptor;
import com.obmerex.util.ConvertorTest;

public class EmpUtilTest
{
	@Test
	public void ebcdicAndGbkWithTableFile() throws Exception
	{
		List<String> logged = new ArrayList<String>();
		LogInterceptor tap = (component, type, level, message, te) -> logged.add(message);
		EMPLog.registLogInterceptor(tap);
		// A missing table is logged, not thrown; the tap is removed right after so that only this
		// load's messages are kept.
		EBCDIC2GBKConvertor.initialize(ConvertorTest.writeTable() + ".missing");
		EMPLog.unregistLogInterceptor(tap);
		assertTrue(logged.toString(), logged.get(0).startsWith("EBCDIC2GBKConvertor failed to load ["));
		EBCDIC2GBKConvertor.initialize(ConvertorTest.writeTable());
		byte[] ebcdic = EBCDIC2GBKConvertor.GBK2EBCDIC("中A".getBytes("GBK"));
		// The double-byte character is wrapped in shift-out 0x0E and shift-in 0x0F, and 'A'
		// becomes 0xC1.
		assertArrayEquals(new byte[] { 0x0E, 0x45, 0x41, 0x0F, (byte) 0xC1 }, ebcdic);
		assertEquals("中A", new String(EBCDIC2GBKConvertor.EBCDIC2GBK(ebcdic), "GBK"));
	}

	@Test
	public void loadAndSerializeXml() throws Exception
	{
		Document doc = XMLUtil.loadXMLDocument("<?xml version=\"1.0\" encoding=\"GBK\"?><a x=\"1&lt;2\"><b>中&amp;</b><c/></a>");
		assertEquals("中&", XMLUtil.getNodeText(XMLUtil.findElementNode(doc, "b")));
		assertEquals("1<2", XMLUtil.getNodeAttr(doc.getDocumentElement(), "x"));
		// The output declares UTF-8 whatever the source encoding, puts a newline after each start
		// tag and element, and escapes < and & again.
		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<a x=\"1&lt;2\">\n<b>\n中&amp;</b>\n<c/>\n</a>\n",
				DomdocumentSerializer.serializeDocument(doc.getDocumentElement(), "UTF-8"));
	}
}
