package com.obmerex.emp.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;

import com.obmerex.emp.core.Context;

/**
 * The database actions of a flow operation share one connection in the thread's transaction,
 * committed when the flow ends well and rolled back when it fails.
 */
public class FlowTransactionTest
{
	@Rule
	public EMPDatabase db = new EMPDatabase();

	@Test
	public void commitsTheActionsOfAFlowDoneOnOneConnection() throws Exception
	{
		Context context = db.context("name", "Ann", "phone", "13800000001");
		// the select finds the member that the insert has not committed yet: the same connection
		assertEquals("0", db.run(context, "addMember"));
		assertNotNull(context.getDataValue("memberId"));
		assertEquals(Arrays.asList("Ann"), db.query("select NAME from MEMBER where PHONE=?", "13800000001"));
		// a new member's shop is the new member's, not the context's member's
		context.setDataValue("name", "Bob");
		context.setDataValue("phone", "13800000002");
		context.setDataValue("shopId", "6");
		context.setDataValue("shopName", "Tea Garden");
		assertEquals("0", db.run(context, "addMemberShop"));
		assertEquals(Arrays.asList("Bob"), db.query("select MEMBER.NAME from SHOP, MEMBER where SHOP.MEMBER_ID=MEMBER.MEMBER_ID and SHOP.NAME=?", "Tea Garden"));
	}

	@Test
	public void rollsBackTheFlowWhenAnActionFails() throws Exception
	{
		// shop 1 exists, so its insert fails after the member's
		db.runFailing(db.context("name", "Bob", "phone", "13800000002", "shopId", "1", "shopName", "Tea Garden"), "addMemberShop");
		assertEquals(Collections.emptyList(), db.query("select NAME from MEMBER where PHONE=?", "13800000002"));
		// a phone is one member's: a second member with it is refused, and the shop with it
		db.run(db.context("name", "Ann", "phone", "13800000001"), "addMember");
		db.runFailing(db.context("name", "Bob", "phone", "13800000001", "shopId", "6", "shopName", "Tea Garden"), "addMemberShop");
		assertEquals(Arrays.asList("Ann"), db.query("select NAME from MEMBER where PHONE=?", "13800000001"));
		assertEquals(Arrays.asList("0"), db.query("select count(*) from SHOP where SHOP_ID=?", 6));
	}

	@Test
	public void commitsAnActionOfItsOwnTransactionAtOnce() throws Exception
	{
		db.runFailing(db.context("name", "Bob", "phone", "13800000002", "shopId", "1", "shopName", "Tea Garden"), "addMemberFirstShop");
		assertEquals(Arrays.asList("Bob"), db.query("select NAME from MEMBER where PHONE=?", "13800000002"));
	}
}
