/*
 * Runs the flow's JDBC table actions on SHOP through the rule, each in its own committed
 * transaction, so each step sees the row the one before it left. The paging tests run one
 * operation twice on the same context. The Oracle and DB2 test calls the table service directly,
 * with an empty condition list and a connection of its own.
 */
package com.obmerex.emp.jdbc.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.sql.Connection;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;

import com.obmerex.emp.core.Context;
import com.obmerex.emp.data.IndexedCollection;
import com.obmerex.emp.data.KeyedCollection;
import com.obmerex.emp.jdbc.EMPDatabase;

/**
 * The JDBC table actions of the example application's member flow on SHOP, through its own
 * table service.
 */
public class JDBCTableActionTest
{
	@Rule
	public EMPDatabase db = new EMPDatabase();

	@Test
	public void insertsUpdatesRetrievesAndDeletesARow() throws Exception
	{
		db.run(db.context("shopId", "6", "shopName", "Tea Garden"), "addShop");
		db.run(db.context("shopId", "6", "shopName", "Tea Yard"), "renameShop");
		Context context = db.context("shopId", "6");
		assertEquals("0", db.run(context, "getShop"));
		assertEquals("Tea Yard", context.getDataValue("shopName"));
		// The status was not given on insert, yet it reads as open.
		assertEquals("open", context.getDataValue("status"));

		context = db.context();
		db.run(context, "openShops");
		// Shop 3 is not among the open shops listed.
		assertEquals(Arrays.asList("1", "2", "4", "5", "6"), EMPDatabase.column((IndexedCollection) context.getDataElement("shops"), "shopId"));

		db.run(db.context("shopId", "6"), "deleteShop");
		// Return code 2 once the row is gone.
		assertEquals("2", db.run(db.context("shopId", "6"), "getShop"));
	}

	@Test
	public void rejectsAValueOfTheWrongType() throws Exception
	{
		db.runFailing(db.context("shopId", "six", "shopName", "Tea Garden"), "addShop");
		// The rejected insert leaves the script's 5 shops unchanged.
		assertEquals(Arrays.asList("5"), db.query("select count(*) from SHOP"));
	}

	@Test
	public void pagesByTheLastKey() throws Exception
	{
		Context context = db.context();
		db.run(context, "shopPageByKey");
		// The first run, with no target page, counts all 5 shops.
		assertEquals("5", context.getDataValue("recordSize"));
		context.setDataValue("targetPage", "2");
		// Page 2 starts after the last key of page 1, giving shops 3 and 4.
		db.run(context, "shopPageByKey");
		// this page only
		assertEquals(Arrays.asList("3", "4"), EMPDatabase.column((IndexedCollection) context.getDataElement("shops"), "shopId"));
		// the list's template row stays as defined
		assertNull(((KeyedCollection) ((IndexedCollection) context.getDataElement("shops")).getDataElement()).getDataValue("shopId"));
	}

	@Test
	public void pagesByOracleAndDB2RowNumber() throws Exception
	{
		Context context = db.context();
		TableEnquiryInfo info = new TableEnquiryInfo();
		// With an empty Vector and nulls passed, the first page holds shops 1 and 2, and the info
		// counts all 5.
		try (Connection con = db.connection()) {
			((JDBCTableService) db.service("shopService")).retrieveRecordsForOracle(context, new Vector(), null, null, "shops", info, con);
		}
		IndexedCollection rows = (IndexedCollection) context.getDataElement("shops");
		assertEquals(Arrays.asList("1", "2"), EMPDatabase.column(rows, "shopId"));
		assertEquals(5, info.recordSize);
		// rows are filled on a clone: the template row stays as defined
		assertNull(((KeyedCollection) rows.getDataElement()).getDataValue("shopId"));
		// DB2's form of the same page
		Context db2Context = db.context();
		// A fresh context, so the DB2 rows cannot be the Oracle ones left over.
		try (Connection con = db.connection()) {
			((JDBCTableService) db.service("shopService")).retrieveRecordsForDB2(db2Context, new Vector(), null, null, "shops", new TableEnquiryInfo(), con);
		}
		assertEquals(Arrays.asList("1", "2"), EMPDatabase.column((IndexedCollection) db2Context.getDataElement("shops"), "shopId"));
	}
}
