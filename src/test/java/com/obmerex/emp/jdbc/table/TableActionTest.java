/*
 * Runs the member flow's table actions through the rule on a fresh database and checks each one
 * through the context or a direct query. A member added in a test becomes member 1, and later
 * steps address it by that key. The paging tests keep one context across runs and change only
 * targetPage between them.
 */
package com.obmerex.emp.jdbc.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Rule;
import org.junit.Test;

import com.obmerex.emp.core.Context;
import com.obmerex.emp.data.IndexedCollection;
import com.obmerex.emp.data.KeyedCollection;
import com.obmerex.emp.jdbc.EMPDatabase;

/**
 * The table actions of the example application's member flow over the table defines of MEMBER
 * and SHOP: a row written, read and deleted, a join, and the shops page by page.
 */
public class TableActionTest
{
	@Rule
	public EMPDatabase db = new EMPDatabase();

	private IndexedCollection shops(Context context) throws Exception
	{
		return (IndexedCollection) context.getDataElement("shops");
	}

	@Test
	public void insertsUpdatesRetrievesAndDeletesARow() throws Exception
	{
		Context context = db.context("name", "Ann", "phone", "13800000001");
		db.run(context, "addMember");
		// The first member on a fresh database gets key 1.
		assertEquals("1", context.getDataValue("memberId"));
		// Only the phone is given, so the name stays Ann.
		db.run(db.context("memberId", "1", "phone", "13900000001"), "updateMember");

		context = db.context("memberId", "1");
		assertEquals("0", db.run(context, "getMember"));
		assertEquals("Ann", context.getDataValue("name"));
		assertEquals("13900000001", context.getDataValue("phone"));

		db.run(db.context("memberId", "1"), "deleteMember");
		// Return code 2 once the row is deleted.
		assertEquals("2", db.run(db.context("memberId", "1"), "getMember"));
	}

	@Test
	public void aConditionNeedsItsData() throws Exception
	{
		// There is no memberId in the context, so getMember's condition cannot be filled and the
		// operation fails with a JDBC error.
		db.runFailing(db.context(), "getMember");
	}

	@Test
	public void enquiresOverJoinedTables() throws Exception
	{
		db.run(db.context("name", "Ann", "phone", "13800000001"), "addMember");
		Context context = db.context("memberId", "1");
		assertEquals("0", db.run(context, "memberShops"));
		// The names are compared as sets, so the order of the joined rows is not checked.
		assertEquals(new HashSet<Object>(Arrays.asList("Tea House", "Noodle Bar", "Fruit Market")), new HashSet<Object>(EMPDatabase.column(shops(context), "shopName")));
		// Each joined row carries the member's name as well as the shop's.
		assertEquals("Ann", ((KeyedCollection) shops(context).get(0)).getDataValue("name"));
	}

	@Test
	public void pagesDownAndUpByTheKeys() throws Exception
	{
		Context context = db.context();
		assertEquals("0", db.run(context, "shopKeyPage"));
		// With no target page given, this is the first page, and all 5 shops are counted.
		assertEquals("5", context.getDataValue("recordSize"));
		assertEquals(Arrays.asList("Tea House", "Noodle Bar"), EMPDatabase.column(shops(context), "shopName"));
		// the last column asked for, read after the sequence column that the query puts first
		assertEquals(Arrays.asList("open", "open"), EMPDatabase.column(shops(context), "status"));

		context.setDataValue("targetPage", "2");
		db.run(context, "shopKeyPage");
		assertEquals(Arrays.asList("Book Corner", "Flower Stall"), EMPDatabase.column(shops(context), "shopName"));
		assertEquals(Arrays.asList("closed", "open"), EMPDatabase.column(shops(context), "status"));

		context.setDataValue("targetPage", "1");
		// Paging back up to page 1 gives the first two shops again.
		db.run(context, "shopKeyPage");
		assertEquals(Arrays.asList("Tea House", "Noodle Bar"), EMPDatabase.column(shops(context), "shopName"));
		// the list's template row keeps none of these values for a later enquiry of other columns
		context.setDataValue("targetPage", "2");
		// Status comes back null here, because this enquiry does not fill it.
		db.run(context, "shopPageByKey");
		assertEquals(Arrays.asList("Book Corner", "Flower Stall"), EMPDatabase.column(shops(context), "shopName"));
		assertEquals(Arrays.asList(null, null), EMPDatabase.column(shops(context), "status"));
	}

	@Test
	public void pagesByRowNumber() throws Exception
	{
		Context context = db.context("maxLine", "2", "targetPage", "2");
		// With two rows per page, page 2 is rows 3 and 4 of the 4 counted.
		assertEquals("0", db.run(context, "shopRowPage"));
		assertEquals("4", context.getDataValue("recordSize"));
		assertEquals(Arrays.asList("Flower Stall", "Fruit Market"), EMPDatabase.column(shops(context), "shopName"));
		assertNull(((KeyedCollection) shops(context).getDataElement()).getDataValue("shopId"));
	}

	@Test
	public void buildsDB2sRowNumberQuery() throws Exception
	{
		Context context = db.context();
		assertEquals("0", db.run(context, "shopRowPageDB2"));
		// The last SELECT logged asks for rows 1 to 2, since no page was given.
		assertEquals("select *  from ( select ROW_NUMBER() over() as row_num, tbl.*  from ( select SHOP.SHOP_ID,SHOP.NAME  from SHOP"
				+ " order by SHOP.SHOP_ID ) as tbl ) as temp  where row_num between 1 and 2", db.selects.get(db.selects.size() - 1));
		assertEquals(Arrays.asList("Tea House", "Noodle Bar"), EMPDatabase.column(shops(context), "shopName"));
	}
}
