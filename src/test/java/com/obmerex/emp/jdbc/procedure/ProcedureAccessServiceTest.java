/*
 * Calls the SHOPS_AFTER procedure through the procedure service and the define that the flow's
 * context provides. It is called once on a context and once for each row of a list. Each call
 * reads minId from the context or the row, then writes retCode and a shops list back into the same
 * place. The tests read the results with the rule's column helper.
 */
package com.obmerex.emp.jdbc.procedure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

import com.obmerex.emp.core.Context;
import com.obmerex.emp.data.IndexedCollection;
import com.obmerex.emp.data.KeyedCollection;
import com.obmerex.emp.jdbc.EMPDatabase;
import com.obmerex.emp.jdbc.InvalidParamException;

/**
 * The example application's procedure SHOPS_AFTER, called through its define with an IN and an
 * OUT parameter and a result set of shops.
 */
public class ProcedureAccessServiceTest
{
	@Rule
	public EMPDatabase db = new EMPDatabase();

	private ProcedureAccessService service;

	private JDBCProcedureDefine define;

	@Before
	public void open() throws Exception
	{
		service = (ProcedureAccessService) db.service("procedureService");
		define = (JDBCProcedureDefine) db.service("shopsAfterProc");
	}

	@Test
	public void callsAProcedure() throws Exception
	{
		// With minId 3 the shops found are 4 and 5, and with minId 4 only shop 5, as the next test
		// shows.
		Context context = db.context("minId", "3");
		try (Connection con = db.connection()) {
			assertEquals("0", service.executeProcedure(define, context, con));
		}
		assertEquals("0", context.getDataValue("retCode"));
		IndexedCollection shops = (IndexedCollection) context.getDataElement("shops");
		assertEquals(Arrays.asList("4", "5"), EMPDatabase.column(shops, "shopId"));
		assertEquals(Arrays.asList("Flower Stall", "Fruit Market"), EMPDatabase.column(shops, "shopName"));
	}

	@Test
	public void callsAProcedureForEachRow() throws Exception
	{
		Context context = db.context();
		IndexedCollection requests = (IndexedCollection) context.getDataElement("requests");
		for (String minId : new String[] { "3", "4" }) {
			// Each request row is cloned from the list's template element and given its own minId.
			KeyedCollection request = (KeyedCollection) requests.getDataElement().clone();
			request.setDataValue("minId", minId);
			requests.addDataElement(request);
		}
		try (Connection con = db.connection()) {
			// The service is called over the requests list, and each row gets its own shops and
			// retCode.
			assertEquals("0", service.executeProcedure(define, "requests", true, context, con));
		}
		assertEquals(Arrays.asList("4", "5"), EMPDatabase.column((IndexedCollection) ((KeyedCollection) requests.get(0)).getDataElement("shops"), "shopId"));
		assertEquals(Arrays.asList("5"), EMPDatabase.column((IndexedCollection) ((KeyedCollection) requests.get(1)).getDataElement("shops"), "shopId"));
		assertEquals("0", ((KeyedCollection) requests.get(1)).getDataValue("retCode"));
	}

	@Test
	public void needsRowsToCallFor() throws Exception
	{
		try (Connection con = db.connection()) {
			// The requests list is empty in a fresh context, so there is no row to call for.
			service.executeProcedure(define, "requests", true, db.context(), con);
			fail();
		} catch (InvalidParamException e) {
		}
	}
}
