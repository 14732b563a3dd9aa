/*
 * Builds an EMPParamProvider from a parameterHandler collection holding one DB paramProvider, then
 * reads and writes parameters through the ParamProvider it yields. The EMPDatabase rule supplies
 * the example database, reached either through a driver URL or through a data source bound in
 * JNDI; one test points the driver at an empty database to see initialization fail.
 */
package com.obmerex.emp.param.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Arrays;

import javax.naming.InitialContext;

import org.junit.Rule;
import org.junit.Test;

import com.obmerex.emp.core.EMPException;
import com.obmerex.emp.data.KeyedCollection;
import com.obmerex.emp.jdbc.EMPDatabase;

/**
 * System parameters from the example database's table EMP_SRVPARAMS, through a JDBC driver or
 * a data source in JNDI (simple-jndi's in-memory context).
 */
public class EMPDataBaseParamProviderTest
{
	@Rule
	public EMPDatabase db = new EMPDatabase();

	/** the parameterHandler settings of a database provider */
	private ParamProvider provider(String... settings) throws Exception
	{
		// Settings alternate name and value; for example ("sourceType", "jndi", "jndiName",
		// "empDB") adds two fields. An odd count throws ArrayIndexOutOfBoundsException on
		// settings[i + 1].
		KeyedCollection paramProvider = new KeyedCollection("paramProvider");
		paramProvider.addDataField("providerType", "DB");
		paramProvider.addDataField("sourceName", "paramDB");
		for (int i = 0; i < settings.length; i += 2)
			paramProvider.addDataField(settings[i], settings[i + 1]);
		KeyedCollection handler = new KeyedCollection("parameterHandler");
		handler.addKeyedCollection(paramProvider);
		EMPParamProvider provider = new EMPParamProvider();
		provider.initialize(handler);
		return provider.getParamProvider();
	}

	private ParamProvider jdbc(String dbURL) throws Exception
	{
		return provider("sourceType", "jdbc", "driverName", "org.hsqldb.jdbc.JDBCDriver", "dbURL", dbURL, "userName", "SA", "password", "emp");
	}

	@Test
	public void readsAndUpdatesParametersThroughTheDriver() throws Exception
	{
		// The mem:emp URL reaches the rule's database; the options turn on Oracle syntax and MVCC
		// transactions.
		ParamProvider params = jdbc("jdbc:hsqldb:mem:emp;sql.syntax_ora=true;hsqldb.tx=mvcc");
		assertEquals("Zhongrentong Shop", params.getValue("shopName"));
		assertEquals("3", params.getValue("maxLine"));
		params.updateValue("shopName", "Tea Street");
		assertEquals("Tea Street", params.getValue("shopName"));
		// Reads the table directly, so the update is shown to be written to the database and not
		// only held by the provider.
		assertEquals(Arrays.asList("Tea Street"), db.query("select VALUE from EMP_SRVPARAMS where PARAM_ID=?", "shopName"));
	}

	@Test
	public void readsParametersThroughJNDI() throws Exception
	{
		// Shared mode lets the InitialContext that the provider creates see the binding made here;
		// both properties are cleared in finally so other tests keep the default naming setup.
		System.setProperty("java.naming.factory.initial", "org.osjava.sj.MemoryContextFactory");
		System.setProperty("org.osjava.sj.jndi.shared", "true");
		try {
			new InitialContext().rebind("empDB", db.service("empDB"));
			assertEquals("3", provider("sourceType", "jndi", "jndiName", "empDB").getValue("maxLine"));
		} finally {
			System.clearProperty("java.naming.factory.initial");
			System.clearProperty("org.osjava.sj.jndi.shared");
		}
	}

	@Test
	public void failsWithoutTheTable() throws Exception
	{
		try {
			// mem:empty opens a fresh database without EMP_SRVPARAMS, and initialization must
			// throw EMPException.
			jdbc("jdbc:hsqldb:mem:empty");
			fail();
		} catch (EMPException e) {
		}
	}
}
