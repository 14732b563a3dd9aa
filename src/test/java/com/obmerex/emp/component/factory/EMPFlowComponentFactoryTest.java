/*
 * Loads the example EMP application from the WEB-INF/emp settings and runs it as callers do.
 * load() builds an EMPFlowComponentFactory and beans() builds a plain ComponentFactory with a
 * GeneralComponentParser; each registers the factory under a test-specific name, and every factory
 * is closed after the test. Tests run operations by name on clones of a flow's context and check
 * return codes, fields, files and compressed outputs. export() prepares such a context around a
 * two-line temp file, and inflate() decodes a Base64 deflate result.
 */
package com.obmerex.emp.component.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.Inflater;
import java.util.zip.ZipFile;

import javax.management.ObjectName;

import org.apache.log4j.LogManager;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.obmerex.emp.accesscontrol.AccessInfo;
import com.obmerex.emp.accesscontrol.AccessManager;
import com.obmerex.emp.component.xml.GeneralComponentParser;
import com.obmerex.emp.core.Context;
import com.obmerex.emp.core.EMPConstance;
import com.obmerex.emp.core.EMPException;
import com.obmerex.emp.data.IndexedCollection;
import com.obmerex.emp.data.KeyedCollection;
import com.obmerex.emp.datatype.EMPDataType;
import com.obmerex.emp.flow.EMPAction;
import com.obmerex.emp.flow.EMPBusinessLogic;
import com.obmerex.emp.flow.EMPFlow;
import com.obmerex.emp.flow.EMPFlowException;
import com.obmerex.emp.flow.Operation;
import com.obmerex.emp.log.EMPLog;
import com.obmerex.emp.log.EMPLogInterceptor;
import com.obmerex.emp.param.provider.EMPParamProvider;
import com.obmerex.emp.param.provider.ParamProvider;
import com.obmerex.emp.session.EMPSessionManager;
import com.obmerex.emp.session.Session;
import com.obmerex.emp.session.SessionManager;
import com.obmerex.emp.transaction.EMPTransactionDef;

/**
 * The example EMP application (src/main/webapp/WEB-INF/emp) loaded and run as its callers do.
 */
public class EMPFlowComponentFactoryTest
{
	/**
	 * Relative path, so the tests must run with the project root as working directory.
	 */
	private static final String DIR = "src/main/webapp/WEB-INF/emp/";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final List<ComponentFactory> factories = new ArrayList<ComponentFactory>();

	@After
	public void closeFactories()
	{
		for (ComponentFactory factory : factories)
			factory.close();
	}

	private EMPFlowComponentFactory load(String name)
	{
		EMPFlowComponentFactory factory = new EMPFlowComponentFactory();
		factory.setRootContextName("rootCtx");
		factories.add(factory);
		// On success initializeComponentFactory returns the factory itself; mistakesAreReported
		// shows it returns null when the settings file is missing.
		assertSame(factory, factory.initializeComponentFactory(name, DIR + "emp.xml"));
		return factory;
	}

	private ComponentFactory beans(String name)
	{
		ComponentFactory factory = new ComponentFactory();
		factory.setComponentParser(new GeneralComponentParser());
		factories.add(factory);
		factory.initializeComponentFactory(name, DIR + "servletContext.xml");
		return factory;
	}

	private Context export(EMPFlow flow, String remark) throws Exception
	{
		File file = tmp.newFile();
		Files.write(file.toPath(), "order 1\norder 2\n".getBytes(StandardCharsets.UTF_8));
		// The flow's own context is cloned so each run gets fresh values and leaves the template
		// untouched.
		Context ctx = (Context) flow.getContext().clone();
		ctx.setDataValue("remark", remark);
		ctx.setDataValue("exportFile", file.getPath());
		return ctx;
	}

	private static String inflate(Object base64, boolean nowrap) throws Exception
	{
		// nowrap true expects raw deflate data with no zlib header or checksum; false expects the
		// zlib wrapper.
		Inflater inflater = new Inflater(nowrap);
		// The MIME decoder also accepts Base64 that contains line breaks.
		inflater.setInput(Base64.getMimeDecoder().decode((String) base64));
		byte[] buf = new byte[1000];
		int len = inflater.inflate(buf);
		// finished() holds only when the end of the deflate stream was reached. This also fails
		// the check if the output did not fit in the 1000-byte buffer.
		assertTrue(inflater.finished());
		return new String(buf, 0, len);
	}

	@Test
	public void loadTheApplicationAndGetItsPartsById() throws Exception
	{
		EMPFlowComponentFactory f = load("loadTest");
		// Initialization registered the factory under its name.
		assertSame(f, ComponentFactory.getComponentFactory("loadTest"));
		assertEquals("context.xml", f.getSettingValue("files.context"));
		assertEquals(2, ((KeyedCollection) f.getSettingElement("files.operations")).size());

		Context ctx = f.getContext(null, "orderCtx");
		// Each getContext call returns a new context instance.
		assertNotSame(ctx, f.getContext(null, "orderCtx"));
		assertEquals("orderCtx", ctx.getName());
		// A context's services are the factory's own shared instances, not copies.
		assertSame(f.getService(null, "transactionManager"), ctx.getService(EMPConstance.TRX_SVC_NAME));
		assertSame(f.getService(null, "sessionManager"), ctx.getService("EMPSessionManager"));
		ctx.setDataValue("memberId", "13800000001");
		assertEquals("<item><k>memberId</k><v>13800000001</v></item>", ctx.getFormat("memberFmt").format(ctx));
		assertEquals(ctx.getFormat("memberFmt").toString(), f.getFormatElement(null, "memberFmt").toString());
		KeyedCollection data = (KeyedCollection) f.getDataElement(null, "orderData");
		assertEquals("order", ((IndexedCollection) data.getDataElement("orders")).getDataElement().getName());

		EMPDataType amount = (EMPDataType) f.getDataTypeDefine().get("Amount");
		// The Amount type drops the grouping comma: "1,234.50" becomes "1234.50".
		assertEquals("1234.50", amount.convertFromString("1,234.50", null));
		assertTrue(amount.getDataTypeDef().getValidateJS().getScript().startsWith("function checkCurrency("));

		// the generic XML bean factory, on the beans of a servlet
		ComponentFactory beans = beans("beansTest");
		SessionManager sessions = (SessionManager) beans.getComponent("sessionManager");
		// A bean from the generic factory is a singleton: a second lookup returns the same object.
		assertSame(sessions, beans.getComponent("sessionManager"));
		assertEquals(600, ((EMPSessionManager) sessions).getSessionTimeout());
		Session session = sessions.getSession(null, null, true);
		// With create false, an existing session is found again by its id.
		assertSame(session, sessions.getSession(session.getId(), null, false));
	}

	@Test
	public void runAnOperationInOrderWithJumpsAndRoutedExceptions() throws Exception
	{
		EMPFlowComponentFactory f = load("runTest");
		EMPFlow flow = f.getEMPFlow("orderFlow");

		Context ctx = export(flow, "hello");
		String file = (String) ctx.getDataValue("exportFile");
		assertEquals("0", flow.execute(ctx, "export"));
		assertEquals("hello", inflate(ctx.getDataValue("remarkZip"), false));
		// The archive is written next to the export file with ".zip" added, and exportFile keeps
		// its old value.
		assertEquals(file + ".zip", ctx.getDataValue("archivedFile"));
		assertEquals(file, ctx.getDataValue("exportFile"));

		// no remark: zipRemark returns 1, which jumps to noRemark and back to archiveExport
		ctx = export(flow, null);
		assertEquals("0", flow.execute(ctx, "export"));
		assertEquals("no remark", inflate(ctx.getDataValue("remarkZip"), false));
		assertTrue(new File((String) ctx.getDataValue("archivedFile")).isFile());

		// the archive logic stopped: its EMPFlowException goes to zipHere
		f.stopFlow("archive");
		ctx = export(flow, "hello");
		file = (String) ctx.getDataValue("exportFile");
		assertEquals("0", flow.execute(ctx, "export"));
		assertNull(ctx.getDataValue("archivedFile"));
		// With archive stopped, the path through zipHere rewrites exportFile itself to the zip
		// name and sets no archivedFile.
		assertEquals(file + ".zip", ctx.getDataValue("exportFile"));
	}

	@Test
	public void loopBranchAndCallAnotherBusinessLogic() throws Exception
	{
		EMPFlow flow = load("summaryTest").getEMPFlow("orderFlow");
		for (String level : new String[] { "gold", "silver" })
		{
			Context ctx = export(flow, "remark of " + level);
			ctx.setDataValue("level", level);
			IndexedCollection orders = (IndexedCollection) ctx.getDataElement("orders");
			for (String note : new String[] { "first", "second" })
			{
				KeyedCollection order = (KeyedCollection) orders.getDataElement().clone();
				order.setDataValue("note", note);
				orders.addDataElement(order);
			}
			assertEquals("0", flow.execute(ctx, "summary"));
			assertEquals("first", inflate(((KeyedCollection) orders.getElementAt(0)).getDataValue("noteZip"), false));
			assertEquals("second", inflate(((KeyedCollection) orders.getElementAt(1)).getDataValue("noteZip"), false));
			// Gold members get raw deflate (nowrap true) and silver members zlib-wrapped data.
			assertEquals("remark of " + level, inflate(ctx.getDataValue("remarkZip"), level.equals("gold")));
			// remark went in as the archive's text, its packed came back as remarkPacked
			assertEquals("remark of " + level, inflate(ctx.getDataValue("remarkPacked"), false));
		}
	}

	@Test
	public void zipAFieldAndAFileInAFlowWithoutTransactionService() throws Exception
	{
		EMPBusinessLogic archive = (EMPBusinessLogic) load("zipTest").getEMPFlow("archive");
		Context ctx = (Context) archive.getContext().clone();
		assertNull(ctx.getService(EMPConstance.TRX_SVC_NAME));
		// The pack operation's first input element is text.
		assertEquals("text", archive.getInput("pack").getDataElement(0).getName());

		// a text whose compressed form ends in a zero byte
		String text = null;
		byte[] buf = new byte[100];
		// Tries "order 0", "order 1" and so on until the last byte that deflate writes is 0. The
		// inflate check below then proves that this trailing zero byte survived packing and
		// Base64.
		for (int i = 0; text == null; i++)
		{
			Deflater deflater = new Deflater();
			deflater.setInput(("order " + i).getBytes());
			deflater.finish();
			if (buf[deflater.deflate(buf) - 1] == 0)
				text = "order " + i;
		}
		ctx.addDataField("text", text);
		assertEquals("0", archive.execute(ctx, "pack"));
		assertEquals(text, inflate(ctx.getDataValue("packed"), false));

		File file = tmp.newFile("orders.txt");
		Files.write(file.toPath(), "order 1\n".getBytes(StandardCharsets.UTF_8));
		ctx.setDataValue("fileName", file.getPath());
		assertEquals("0", archive.execute(ctx, "zipFile"));
		// After zipFile, fileName names the zip, whose entry carries the original file's base
		// name.
		try (ZipFile zip = new ZipFile((String) ctx.getDataValue("fileName")))
		{
			assertEquals("order 1\n", new String(zip.getInputStream(zip.getEntry("orders.txt")).readAllBytes()));
		}
		ctx.setDataValue("fileName", file.getPath() + ".missing");
		// Zipping a file that doesn't exist returns 1.
		assertEquals("1", archive.execute(ctx, "zipFile"));
	}

	@Test
	public void systemParametersFromTheSettingsFile() throws Exception
	{
		EMPFlowComponentFactory f = new EMPFlowComponentFactory();
		// The parameter provider is set up from the same settings file before the component
		// factory is loaded.
		f.initializeParamProvider(DIR + "emp.xml");
		factories.add(f);
		f.initializeComponentFactory("paramTest", DIR + "emp.xml");

		ParamProvider params = f.getParamProvider().getParamProvider();
		assertEquals(EMPParamProvider.FILE_RESOURCETYPE, params.getResourceType());
		assertEquals("Zhongrentong Shop", params.getValue("shopName"));
		// data value "@shopName"
		assertEquals("Zhongrentong Shop", ((KeyedCollection) f.getDataElement(null, "orderData")).getDataValue("shopName"));
		params.updateValue("shopName", "Shop 2");
		// After updateValue the next lookup shows the new value, so the parameter is not fixed
		// when the factory loads.
		assertEquals("Shop 2", ((KeyedCollection) f.getDataElement(null, "orderData")).getDataValue("shopName"));
		// a plain component factory reads the same parameterHandler
		ComponentFactory beans = new ComponentFactory();
		beans.initializeParamProvider(DIR + "emp.xml");
		assertEquals(EMPParamProvider.FILE_RESOURCETYPE, beans.getParamProvider().getParamProvider().getResourceType());
	}

	@Test
	public void logToTheConsoleThroughLog4jAndTaggedPerRequest() throws Exception
	{
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Captures the console with autoflush, so every log line reaches the buffer.
		System.setOut(new PrintStream(buf, true));
		try
		{
			// Before init, EMPLog writes to the console in its own format, with " EMP.flow ERROR"
			// before the text.
			EMPLog.log(EMPConstance.EMP_FLOW, EMPLog.ERROR, 0, "console line");
			EMPLog.init("com.obmerex.emp.log.EMPLog4jLog", DIR + "log4j.properties");
			EMPLog.log(EMPConstance.EMP_FLOW, EMPLog.WARNING, 0, "log4j line");
			// The log4j.properties level filters out DEBUG, as the assertFalse below checks.
			EMPLog.log(EMPConstance.EMP_FLOW, EMPLog.DEBUG, 0, "debug line");

			// the access manager of a servlet around one request of session s1
			AccessManager accessManager = (AccessManager) beans("logTest").getComponent("accessManager");
			Context session = new Context();
			session.addDataField("sessionId", "s1");
			Object access = accessManager.checkAccess(session, null, "orderFlow.export");
			// Between beginAccess and endAccess, log lines carry the tag WS-s1-export, built from
			// the session id and the operation part of "orderFlow.export".
			accessManager.beginAccess(access);
			EMPLog.log(EMPConstance.EMP_FLOW, EMPLog.INFO, 0, "request line");
			accessManager.endAccess(access, System.currentTimeMillis());
			EMPLog.log(EMPConstance.EMP_FLOW, EMPLog.INFO, 0, "after line");
		}
		finally
		{
			System.setOut(out);
			// Resets the static logging state, so later tests start with the console logger, no
			// EMPLogInterceptor and a blank log4j setup.
			EMPLog.logInstance = null;
			EMPLog.logInterceptors.removeIf(i -> i instanceof EMPLogInterceptor);
			LogManager.resetConfiguration();
		}
		String log = buf.toString();
		assertTrue(log, log.contains(" EMP.flow ERROR console line"));
		assertTrue(log, log.contains("WARN  EMP.flow log4j line"));
		assertFalse(log, log.contains("debug line"));
		assertTrue(log, log.contains("INFO  EMP.flow WS-s1-export request line"));
		assertTrue(log, log.contains("INFO  EMP.flow after line"));
	}

	@Test
	public void manageFlowsAtRunTime() throws Exception
	{
		EMPFlowComponentFactory f = load("manageTest");
		// With the monitor open the factory counts runs per flow and per operation.
		f.setFlowMonitorOpened(true);
		EMPFlow flow = f.getEMPFlow("orderFlow");
		flow.execute(export(flow, "a"), "export");
		flow.execute(export(flow, "b"), "export");
		assertEquals(2, f.getFlowAccessInfo("orderFlow").getAccessValueOf(AccessInfo.ACCESS_COUNT));
		// Each export runs archive's zipFile once, so two exports count 2 there.
		assertEquals(2, f.getFlowAccessInfo("archive.zipFile").getAccessValueOf(AccessInfo.ACCESS_COUNT));
		List<?> top = f.getTopAccessInfo(AccessInfo.ACCESS_COUNT, 3);
		// Third in the top three by count is archive.pack, with count 0.
		assertEquals("archive.pack", ((AccessInfo) top.get(2)).getName());
		assertEquals(0, ((AccessInfo) top.get(2)).getAccessValueOf(AccessInfo.ACCESS_COUNT));

		// stop and start the flow as a JMX console does
		ObjectName name = new ObjectName("EMP:type=EMPFlowComponentFactory,name=manageTest");
		String[] signature = { String.class.getName() };
		ManagementFactory.getPlatformMBeanServer().invoke(name, "stopFlow", new Object[] { "orderFlow" }, signature);
		try
		{
			// A stopped flow throws EMPFlowException instead of running.
			flow.execute(export(flow, "c"), "export");
			fail();
		}
		catch (EMPFlowException e)
		{
		}
		ManagementFactory.getPlatformMBeanServer().invoke(name, "startFlow", new Object[] { "orderFlow" }, signature);
		assertEquals("0", flow.execute(export(flow, "d"), "export"));
		// Only the runs with a, b and d were counted, giving 3; the refused run with c was not.
		assertEquals(3, flow.getAccessInfo().getAccessValueOf(AccessInfo.ACCESS_COUNT));

		List<?> names = f.getFlowNameListInCache();
		// The list is sorted so the assertion doesn't depend on cache order.
		Collections.sort((List<String>) names);
		assertEquals("[archive.pack, archive.zipFile, orderFlow]", names.toString());
		f.reloadFlow("orderFlow");
		assertNotSame(flow, f.getEMPFlow("orderFlow"));
		f.reloadAllFlow();
		// reloadAllFlow leaves no flow instantiated, and loadAllBizDef brings the count back to 2.
		assertEquals(0, f.getInstancedFlowCount());
		f.loadAllBizDef();
		assertEquals(2, f.getInstancedFlowCount());
	}

	@Test
	public void mistakesAreReported() throws Exception
	{
		assertNull(new EMPFlowComponentFactory().initializeComponentFactory("badTest", DIR + "missing.xml"));
		// A failed initialization leaves nothing registered under the name.
		assertNull(ComponentFactory.getComponentFactory("badTest"));

		EMPFlowComponentFactory f = load("mistakeTest");
		try
		{
			f.getEMPFlow("noSuchFlow");
			fail();
		}
		catch (Exception e)
		{
		}
		EMPBusinessLogic archive = (EMPBusinessLogic) f.getEMPFlow("archive");
		try
		{
			archive.execute((Context) archive.getContext().clone(), "noSuchOp");
			fail();
		}
		catch (EMPFlowException e)
		{
			assertEquals("Operation [noSuchOp] not defined in EMPFlow [archive]!", e.getMessage());
		}

		// an action that needs a transaction fails where there is no transaction service
		Operation operation = new Operation();
		operation.setId("store");
		// This action asks for a new transaction and then throws, on a flow whose context has no
		// transaction service.
		operation.addAction(new EMPAction()
		{
			public EMPTransactionDef getTransactionDef()
			{
				return new EMPTransactionDef(EMPTransactionDef.TRX_REQUIRE_NEW);
			}

			public String execute(Context context) throws EMPException
			{
				throw new EMPException("database down");
			}
		});
		archive.addOperation(operation);
		try
		{
			archive.execute((Context) archive.getContext().clone(), "store");
			fail();
		}
		catch (EMPException e)
		{
			// The action's own exception reaches the caller with its message unchanged.
			assertEquals("database down", e.getMessage());
		}
	}
}
