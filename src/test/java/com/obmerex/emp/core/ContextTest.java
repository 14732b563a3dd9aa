/*
 * Checks how a clone of a flow context behaves when chained to a session context. Names that only
 * the session holds are read and written through the chain into the session's data. Values, fields
 * and services added on the clone stay off the original. Services, attributes and nested contexts
 * are reached through the clone, and terminate detaches it from the session.
 */
package com.obmerex.emp.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.obmerex.emp.data.KeyedCollection;
import com.obmerex.emp.data.ObjectNotFoundException;

public class ContextTest
{
	@Test
	public void aRequestWorksOnAChainedCloneOfTheFlowContext() throws Exception
	{
		Context session = new Context();
		KeyedCollection sessionData = new KeyedCollection("session");
		sessionData.addDataField("user", "u1");
		session.setDataElement(sessionData);
		Object dataSource = new Object();
		session.addService("ds", dataSource);
		session.setAttribute("uri", "/task");

		Context flowCtx = new Context();
		flowCtx.setId("flowCtx");
		Context nested = new Context();
		nested.setId("inner");
		flowCtx.addContext(nested);
		KeyedCollection data = new KeyedCollection("data");
		data.addDataField("amount", "1");
		flowCtx.setDataElement(data);

		Context ctx = (Context) flowCtx.clone();
		ctx.chainedTo(session);
		assertEquals("u1", ctx.getDataValue("user"));
		ctx.setDataValue("user", "u2");
		// The write goes through the chain into the session's KeyedCollection.
		assertEquals("u2", sessionData.getDataValue("user"));
		ctx.setDataValue("amount", "2");
		ctx.addDataField("extra", "x");
		ctx.addService("trx", "t");
		// The clone's data is its own copy, so the flow context keeps amount 1.
		assertEquals("1", flowCtx.getDataValue("amount"));
		assertFalse(flowCtx.containsKey("extra"));
		assertNull(flowCtx.getService("trx"));
		assertSame(dataSource, ctx.getService("ds"));
		assertEquals("/task", ctx.getAttribute("uri"));
		assertTrue(ctx.containsKey("user"));
		assertSame(nested, ctx.getContextNamed("inner"));
		// Removing a name that doesn't exist does not throw.
		ctx.removeDataElement("nothing");

		ctx.terminate();
		// After terminate the clone no longer reaches the session's services, while the session
		// keeps them.
		assertNull(ctx.getService("ds"));
		assertNull(ctx.getParent());
		assertSame(dataSource, session.getService("ds"));
		try
		{
			ctx.getDataValue("user");
			throw new AssertionError();
		}
		catch (ObjectNotFoundException e)
		{
		}
	}
}
