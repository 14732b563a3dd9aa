/*
 * Drives the order DAO against a freshly built database in each test. Order rows are built as
 * keyed collections and written through the DAO on one connection, and the tables are then checked
 * through the rule's own queries on separate connections. Most tests start with insertOrder,
 * because later reads, updates and deletes need the keys it generates. The paging tests read the
 * counts that the DAO writes back into PageInfo, and the DB2 test compares the SQL text the
 * services logged.
 */
package com.obmerex.emp.dbmodel.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.sql.Connection;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

import com.obmerex.emp.data.IndexedCollection;
import com.obmerex.emp.data.KeyedCollection;
import com.obmerex.emp.dbmodel.PageInfo;
import com.obmerex.emp.jdbc.EMPDatabase;
import com.obmerex.emp.jdbc.EMPJDBCException;

/**
 * The example application's order DAO: orders with their delivery (1-1) and items (1-n), keys
 * made by the generator, remarks encoded; and the shops' logos as BLOBs.
 */
public class TableModelDAOTest
{
	@Rule
	public EMPDatabase db = new EMPDatabase();

	private TableModelDAO dao;

	/**
	 * Opened after the rule's setup and closed after each test, this connection is passed to each
	 * DAO call here.
	 */
	private Connection con;

	@Before
	public void open() throws Exception
	{
		dao = (TableModelDAO) db.service("orderDAO");
		con = db.connection();
	}

	@After
	public void close() throws Exception
	{
		con.close();
	}

	/**
	 * Fields come in name, value pairs, so an odd count would make values[i + 1] run past the
	 * array.
	 */
	private KeyedCollection row(String name, String... values) throws Exception
	{
		KeyedCollection kColl = new KeyedCollection(name);
		for (int i = 0; i < values.length; i += 2)
			kColl.addDataField(values[i], values[i + 1]);
		return kColl;
	}

	/** a new order of member 1 with a delivery and items, inserted */
	private String insertOrder(String remark, String... notes) throws Exception
	{
		// The order id is left empty so the DAO's key generator fills it in; it is read back after
		// the insert.
		KeyedCollection order = row("orders", "orderId", "", "memberId", "1", "remark", remark);
		order.addKeyedCollection(row("delivery", "address", "1 Main St"));
		IndexedCollection items = new IndexedCollection("orderItem");
		for (String note : notes)
			items.addDataElement(row("item", "note", note));
		order.addIndexedCollection(items);
		// The insert counts 1 for the order, though its delivery and items are written too.
		assertEquals(1, dao.insert(order, con));
		return (String) order.getDataValue("orderId");
	}

	@Test
	public void insertsAndReadsAnOrderWithItsDeliveryAndItems() throws Exception
	{
		String id = insertOrder("ring twice", "tea", "cake");
		assertEquals(32, id.length());
		// The remark is stored in an encoded form rather than as typed, and both items carry the
		// new order's key.
		assertEquals(Arrays.asList("cmluZyB0d2ljZQ=="), db.query("select REMARK from ORDERS"));
		assertEquals(Arrays.asList(id, id), db.query("select ORDER_ID from ORDER_ITEM"));

		KeyedCollection order = dao.queryAllDetail("orders", id, con);
		assertEquals("ring twice", order.getDataValue("remark"));
		assertEquals("1 Main St", order.getDataValue("delivery.address"));
		assertEquals(2, ((IndexedCollection) order.getDataElement("orderItem")).size());
		assertEquals("1", dao.queryDetail("orders", id, con).getDataValue("memberId"));

		// A delivery column is named by the child collection's dotted path, and the same path
		// reads it back.
		IndexedCollection list = dao.queryList("orders", Arrays.asList("remark", "delivery.address"), "WHERE MEMBER_ID = 1", con);
		assertEquals("1 Main St", ((KeyedCollection) list.get(0)).getDataValue("delivery.address"));
		assertEquals("ring twice", ((KeyedCollection) list.get(0)).getDataValue("remark"));
		// No order matches, yet queryFirst still gives a row, with its key unset.
		assertNull(dao.queryFirst("orders", null, "WHERE MEMBER_ID = 2", con).getDataValue("orderId"));
	}

	@Test
	public void updatesAnOrderAndReplacesItsItems() throws Exception
	{
		String id = insertOrder("ring twice", "tea", "cake");
		// The update gives only the fields to change; the first item keeps the id i1, and the
		// second has none.
		KeyedCollection order = row("orders", "orderId", id, "remark", "knock");
		order.addKeyedCollection(row("delivery", "address", "2 Side St"));
		IndexedCollection items = new IndexedCollection("orderItem");
		items.addDataElement(row("item", "itemId", "i1", "note", "juice"));
		items.addDataElement(row("item", "note", "bun"));
		order.addIndexedCollection(items);
		assertEquals(1, dao.update(order, con));
		assertEquals("knock", dao.queryDetail("orders", id, con).getDataValue("remark"));
		assertEquals(Arrays.asList("2 Side St"), db.query("select ADDRESS from DELIVERY"));
		// The old items, tea and cake, are gone, replaced by the two given.
		assertEquals(Arrays.asList("bun", "juice"), db.query("select NOTE from ORDER_ITEM order by NOTE"));
		// The item given without an id got a 32-character generated key.
		assertEquals(32, db.query("select ITEM_ID from ORDER_ITEM where NOTE = ?", "bun").get(0).length());
	}

	@Test
	public void deletesARowOrAnOrderWithAllItsRows() throws Exception
	{
		String id = insertOrder("ring twice", "tea");
		String other = insertOrder("leave it", "cake");
		String itemId = db.query("select ITEM_ID from ORDER_ITEM where NOTE = ?", "cake").get(0);
		assertEquals(1, dao.deleteByPk("orderItem", itemId, con));
		// Deleting the order by key counts 1 but also removes its delivery and items.
		assertEquals(1, dao.deleteAllByPk("orders", id, con));
		assertEquals(Arrays.asList(other), db.query("select ORDER_ID from ORDERS"));
		assertEquals(Arrays.asList(other), db.query("select ORDER_ID from DELIVERY"));
		// Empty, because tea went with its order and cake was deleted by its own key.
		assertEquals(Collections.emptyList(), db.query("select NOTE from ORDER_ITEM"));
	}

	@Test
	public void listsAPage() throws Exception
	{
		insertOrder("first");
		insertOrder("second");
		insertOrder("third");
		PageInfo page = new PageInfo();
		// Page 2 of size 2 over 3 orders starts at row (2 - 1) * 2 + 1 = 3 and holds only the
		// third order.
		page.pageIdx = 2;
		page.pageSize = 2;
		IndexedCollection list = dao.queryList("orders", null, "WHERE MEMBER_ID = 1", page, con);
		assertEquals(3, page.recordSize);
		assertEquals(3, page.beginIdx);
		assertEquals(1, list.size());
		assertEquals("1", ((KeyedCollection) list.get(0)).getDataValue("memberId"));
	}

	@Test
	public void buildsDB2sPageQuery() throws Exception
	{
		TableModelDAO4DB2 db2 = new TableModelDAO4DB2();
		// The DB2 DAO is built by hand and reuses the configured DAO's model loader; with no page
		// index set, it asks for rows 1 to 2.
		db2.setTableModelLoader(dao.modelLoader);
		insertOrder("ring twice");
		PageInfo page = new PageInfo();
		page.pageSize = 2;
		IndexedCollection list = db2.queryList("delivery", null, null, page, con);
		// In the last logged SELECT, each column is aliased with a running number and the page is
		// cut by ROW_NUMBER.
		assertEquals("SELECT *  FROM ( SELECT ROW_NUMBER() OVER() AS row_num, tbl.*  FROM ( SELECT DELIVERY.ORDER_ID ORDER_ID0,"
				+ "DELIVERY.ADDRESS ADDRESS1  FROM DELIVERY  ) AS tbl ) AS temp  WHERE row_num BETWEEN 1 AND 2", db.selects.get(db.selects.size() - 1));
		assertEquals("1 Main St", ((KeyedCollection) list.get(0)).getDataValue("address"));
	}

	@Test
	public void refusesAConditionWithACommentAfterAQuote() throws Exception
	{
		try {
			// A condition with a comment marker after a quote is refused with a JDBC exception.
			dao.queryList("orders", "WHERE REMARK = 'x' --'", con);
			fail();
		} catch (EMPJDBCException e) {
		}
	}

	@Test
	public void writesAndReadsABlob() throws Exception
	{
		TableBlobOpService blobs = (TableBlobOpService) db.service("blobService");
		byte[] logo = { 1, 2, 3 };
		assertEquals(1, blobs.updateBlob("SHOP", "LOGO", "WHERE SHOP_ID = 1", new ByteArrayInputStream(logo), logo.length, con));
		assertArrayEquals(logo, blobs.queryBlob("SHOP", "LOGO", "WHERE SHOP_ID = 1", con).readAllBytes());
		// With no shop 9, the query gives null.
		assertNull(blobs.queryBlob("SHOP", "LOGO", "WHERE SHOP_ID = 9", con));
	}
}
