package com.obmerex.emp.jdbc;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import com.obmerex.emp.component.factory.EMPFlowComponentFactory;
import com.obmerex.emp.core.Context;
import com.obmerex.emp.core.EMPConstance;
import com.obmerex.emp.data.IndexedCollection;
import com.obmerex.emp.data.KeyedCollection;
import com.obmerex.emp.flow.EMPFlow;
import com.obmerex.emp.log.EMPLog;
import com.obmerex.emp.log.LogInterceptor;
import com.obmerex.emp.transaction.EMPTransactionManager;

import org.junit.rules.ExternalResource;

/**
 * The example application's member flow (operations/memberFlow.xml) on a fresh copy of its
 * database (db/emp-db.sql), run as the web controller runs flows: a rule of each test.
 */
public class EMPDatabase extends ExternalResource
{
	public static final String DIR = "src/main/webapp/WEB-INF/emp/";

	public final EMPFlowComponentFactory factory = new EMPFlowComponentFactory();

	public EMPFlow flow;

	/** the SELECT statements that the services logged */
	public final List<String> selects = new ArrayList<String>();

	private final LogInterceptor sqlLog = (component, type, level, message, te) -> {
		if (message != null && message.startsWith("SELECT SQL: "))
			selects.add(message.substring(12));
		return type < EMPLog.ERROR;
	};

	protected void before() throws Exception
	{
		EMPLog.registLogInterceptor(sqlLog);
		factory.setRootContextName("rootCtx");
		factory.initializeComponentFactory("EMPFlow", DIR + "emp.xml");
		flow = factory.getEMPFlow("memberFlow");
		try (Connection con = connection(); Statement s = con.createStatement()) {
			s.execute("DROP SCHEMA PUBLIC CASCADE");
			String script = new String(Files.readAllBytes(Paths.get(DIR + "db/emp-db.sql")), StandardCharsets.UTF_8);
			for (String sql : script.split(";\\s*\\n(?=\\S)"))
				s.execute(sql);
		}
	}

	protected void after()
	{
		EMPLog.unregistLogInterceptor(sqlLog);
		factory.close();
	}

	public Object service(String name) throws Exception
	{
		return flow.getContext().getService(name);
	}

	/** a connection of its own from the application's data source */
	public Connection connection() throws Exception
	{
		return ((DataSource) service("empDB")).getConnection();
	}

	/** a clone of the flow's context, with the given name, value pairs set */
	public Context context(String... values) throws Exception
	{
		Context context = (Context) flow.getContext().clone();
		for (int i = 0; i < values.length; i += 2)
			context.setDataValue(values[i], values[i + 1]);
		return context;
	}

	/** the operation run, then its transaction committed, or rolled back when it fails */
	public String run(Context context, String opId) throws Exception
	{
		EMPTransactionManager transactionManager = (EMPTransactionManager) context.getService(EMPConstance.TRX_SVC_NAME);
		try {
			String retValue = flow.execute(context, opId);
			transactionManager.commit();
			return retValue;
		} catch (Exception e) {
			transactionManager.rollback();
			throw e;
		}
	}

	/** the operation run, which must fail with a database error, and rolled back */
	public void runFailing(Context context, String opId) throws Exception
	{
		try {
			run(context, opId);
		} catch (EMPJDBCException e) {
			return;
		}
		throw new AssertionError("[" + opId + "] did not fail");
	}

	/** the first column of the rows a query finds, read on a connection of its own */
	public List<String> query(String sql, Object... params) throws Exception
	{
		List<String> values = new ArrayList<String>();
		try (Connection con = connection(); PreparedStatement ps = con.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++)
				ps.setObject(i + 1, params[i]);
			ResultSet rs = ps.executeQuery();
			while (rs.next())
				values.add(rs.getString(1));
		}
		return values;
	}

	/** the values of one field in each row of a collection */
	public static List<Object> column(IndexedCollection iColl, String name) throws Exception
	{
		List<Object> values = new ArrayList<Object>();
		for (int i = 0; i < iColl.size(); i++)
			values.add(((KeyedCollection) iColl.get(i)).getDataValue(name));
		return values;
	}
}
