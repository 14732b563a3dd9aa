/*
 * Runs the member flow's SQL operations after adding member Ann, who becomes member 1 on the fresh
 * database. Each test passes its values in a context and reads the results and the return code
 * back from it.
 */
package com.obmerex.emp.jdbc.sql;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

import com.obmerex.emp.core.Context;
import com.obmerex.emp.data.IndexedCollection;
import com.obmerex.emp.jdbc.EMPDatabase;

/**
 * The SQL statements and the paged free query of the example application's member flow.
 */
public class SQLExecActionTest
{
	@Rule
	public EMPDatabase db = new EMPDatabase();

	@Before
	public void open() throws Exception
	{
		db.run(db.context("name", "Ann", "phone", "13800000001"), "addMember");
	}

	@Test
	public void runsTheConfiguredStatementsInOrder() throws Exception
	{
		Context context = db.context("memberId", "1", "name", "Anna");
		assertEquals("0", db.run(context, "renameMember"));
		// The phone was not given; a select that runs after the update fills it in.
		assertEquals("13800000001", context.getDataValue("phone"));
		assertEquals(Arrays.asList("Anna"), db.query("select NAME from MEMBER where MEMBER_ID=?", 1));
		// no member 9: the update changes nothing and the select finds nothing
		assertEquals("2", db.run(db.context("memberId", "9", "name", "Bob"), "renameMember"));
	}

	@Test
	public void rejectsAValueOfTheWrongTypeWithTheDefinesErrorCode() throws Exception
	{
		// Because memberId "one" is not a number, the statement fails, the define's error code is
		// set and the transaction rolls back.
		Context context = db.context("memberId", "one", "name", "Bob");
		db.runFailing(context, "renameMember");
		assertEquals("E_MEMBER", context.getDataValue("errorCode"));
		assertEquals(Arrays.asList("Ann"), db.query("select NAME from MEMBER"));
	}

	@Test
	public void pagesThroughAQueryAfterCountingIt() throws Exception
	{
		// With two rows per page, page 2 is rows 3 and 4 of the 4 counted.
		Context context = db.context("maxLine", "2", "targetPage", "2");
		assertEquals("0", db.run(context, "shopPage"));
		assertEquals("4", context.getDataValue("recordSize"));
		IndexedCollection shops = (IndexedCollection) context.getDataElement("shops");
		assertEquals(Arrays.asList("Flower Stall", "Fruit Market"), EMPDatabase.column(shops, "shopName"));

		context = db.context("maxLine", "2", "targetPage", "1");
		// The DB2 form of the same query, page 1.
		assertEquals("0", db.run(context, "shopPageDB2"));
		assertEquals(Arrays.asList("Tea House", "Noodle Bar"), EMPDatabase.column((IndexedCollection) context.getDataElement("shops"), "shopName"));
	}
}
