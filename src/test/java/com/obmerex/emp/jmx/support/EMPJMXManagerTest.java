/*
 * Starts the example application's flow factory with a log interceptor that captures the JMX
 * connector's address from its start-up message, then connects as a remote JMX client and drives
 * the factory's MBean by name. The first test checks that a connect without credentials is
 * refused. It then subscribes to the EMPJMXManager MBean and checks which log records become
 * notifications under a global and a per-component notify level. The second test builds managers
 * directly: one starts an adaptor MBean and becomes the static instance, while one with an unknown
 * connector protocol fails and leaves that instance in place. Static log state is restored in
 * finally so later tests start clean.
 */
package com.obmerex.emp.jmx.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.management.ManagementFactory;
import java.net.MalformedURLException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.management.MBeanServerConnection;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.apache.log4j.LogManager;
import org.junit.Test;

import com.obmerex.emp.accesscontrol.AccessInfo;
import com.obmerex.emp.component.factory.EMPFlowComponentFactory;
import com.obmerex.emp.core.EMPConstance;
import com.obmerex.emp.log.EMPLog;
import com.obmerex.emp.log.EMPLog4jLog;
import com.obmerex.emp.log.LogInterceptor;

/**
 * The MBeans of the example EMP application (mbean.xml), reached by a JMX client through its connector, and the
 * log's notifications at or above its notify levels.
 */
public class EMPJMXManagerTest
{
	/**
	 * The example application's configuration directory, relative to the working directory,
	 * holding emp.xml and log4j.properties.
	 */
	private static final String DIR = "src/main/webapp/WEB-INF/emp/";

	@Test
	public void manageFlowsThroughTheConnectorAndHearTheLogAtItsNotifyLevels() throws Exception
	{
		// the connector's address, as logged at start
		List<String> started = new CopyOnWriteArrayList<String>();
		// Only watches messages and returns false for every one of them.
		LogInterceptor logTap = new LogInterceptor()
		{
			public boolean log(String component, int type, int level, String message, Throwable te)
			{
				// The prefix "JMX connector [rmiConnector] started at " is 40 characters long, so
				// substring(40) leaves just the service URL.
				if (message.startsWith("JMX connector [rmiConnector] started at "))
					started.add(message.substring(40));
				return false;
			}
		};
		// Must be registered before init and the factory start, or the connector's start-up
		// message is missed and started stays empty.
		EMPLog.registLogInterceptor(logTap);
		EMPLog.init("com.obmerex.emp.log.EMPLog4jLog", DIR + "log4j.properties");
		EMPFlowComponentFactory f = new EMPFlowComponentFactory();
		JMXConnector client = null;
		try
		{
			// The connector starts during this call, so started holds its URL by the next line;
			// get(0) throws IndexOutOfBoundsException if no start was logged. The name jmxTest
			// reappears as the name key of the factory's ObjectName.
			f.initializeComponentFactory("jmxTest", DIR + "emp.xml");
			JMXServiceURL url = new JMXServiceURL(started.get(0));
			try
			{
				// Any exception other than SecurityException escapes and fails the test.
				JMXConnectorFactory.connect(url);
				fail("connected without an account");
			}
			catch (SecurityException e)
			{
			}
			// JMXConnector.CREDENTIALS takes a two-element String array of user and password.
			client = JMXConnectorFactory.connect(url, Collections.singletonMap(JMXConnector.CREDENTIALS, new String[] { "controlRole", "emp" }));
			MBeanServerConnection server = client.getMBeanServerConnection();

			ObjectName factoryName = new ObjectName("EMP:type=EMPFlowComponentFactory,name=jmxTest");
			// After loading, the example's definitions give exactly two instanced flows.
			server.invoke(factoryName, "loadAllBizDef", new Object[0], new String[0]);
			assertEquals(2, server.invoke(factoryName, "getInstancedFlowCount", new Object[0], new String[0]));
			// The signature names the primitive "boolean", so the boxed true matches an operation
			// taking a boolean.
			server.invoke(factoryName, "setFlowMonitorOpened", new Object[] { true }, new String[] { "boolean" });
			assertEquals("orderFlow", ((AccessInfo) server.invoke(factoryName, "getFlowAccessInfo", new Object[] { "orderFlow" },
					new String[] { String.class.getName() })).getName());
			// Asks for the top 3 entries ranked by access count and expects a full list of 3.
			assertEquals(3, ((List<?>) server.invoke(factoryName, "getTopAccessInfo", new Object[] { AccessInfo.ACCESS_COUNT, 3 },
					new String[] { "int", "int" })).size());

			List<Notification> heard = new CopyOnWriteArrayList<Notification>();
			NotificationListener listener = (notification, handback) -> heard.add(notification);
			// With a null filter and handback, every notification the MBean emits reaches the
			// listener.
			server.addNotificationListener(new ObjectName("EMP:type=EMPJMXManager"), listener, null, null);
			EMPLog4jLog log = (EMPLog4jLog) EMPLog.getLogInstance();
			// Trace of the five records below: flow INFO is under WARNING and is dropped; flow
			// WARNING is sent; schedule WARNING is under its component's ERROR and is dropped;
			// schedule ERROR is sent; flow FATAL is sent. That gives 3 notifications, in the order
			// WARNING, ERROR, FATAL.
			log.setNotifyLevel("WARNING");
			log.setComponentNotifyLevel(EMPConstance.EMP_SCHEDULE, "ERROR");
			assertEquals("WARNING", log.getNotifyLevel());
			EMPLog.log(EMPConstance.EMP_FLOW, EMPLog.INFO, 0, "flow info");
			EMPLog.log(EMPConstance.EMP_FLOW, EMPLog.WARNING, 0, "flow warning");
			EMPLog.log(EMPConstance.EMP_SCHEDULE, EMPLog.WARNING, 0, "schedule warning");
			EMPLog.log(EMPConstance.EMP_SCHEDULE, EMPLog.ERROR, 0, "schedule error");
			EMPLog.log(EMPConstance.EMP_FLOW, EMPLog.FATAL, 0, "flow fatal");
			// Notifications arrive asynchronously. The loop polls every 20 ms for up to 5 s, then
			// waits 200 ms more so that a surplus notification would break the exact count.
			long end = System.currentTimeMillis() + 5000;
			while (heard.size() < 3 && System.currentTimeMillis() < end)
				Thread.sleep(20);
			Thread.sleep(200);
			assertEquals(3, heard.size());
			assertEquals("WARNING", heard.get(0).getType());
			// Only the tail is checked (component, level, text), since the start of the message is
			// not fixed here.
			assertTrue(heard.get(0).getMessage().endsWith(" EMP.flow WARNING flow warning"));
			assertEquals("ERROR", heard.get(1).getType());
			assertTrue(heard.get(1).getMessage().endsWith(" EMP.schedule ERROR schedule error"));
			assertEquals("FATAL", heard.get(2).getType());
			// At FATAL the flow ERROR record is dropped, so only "flow fatal 2" adds a fourth
			// notification.
			log.setNotifyLevel("FATAL");
			EMPLog.log(EMPConstance.EMP_FLOW, EMPLog.ERROR, 0, "flow error");
			EMPLog.log(EMPConstance.EMP_FLOW, EMPLog.FATAL, 0, "flow fatal 2");
			end = System.currentTimeMillis() + 5000;
			while (heard.size() < 4 && System.currentTimeMillis() < end)
				Thread.sleep(20);
			Thread.sleep(200);
			assertEquals(4, heard.size());
			assertTrue(heard.get(3).getMessage().endsWith(" flow fatal 2"));
		}
		finally
		{
			// The client is closed before the factory that runs its connector.
			if (client != null)
				client.close();
			f.close();
			EMPLog.unregistLogInterceptor(logTap);
			// Clears the static log instance so the next EMPLog.init starts afresh.
			EMPLog.logInstance = null;
			LogManager.resetConfiguration();
		}
	}

	@Test
	public void startAdaptorsAndRefuseABadConnector() throws Exception
	{
		EMPJMXManager manager = new EMPJMXManager();
		AdaptorInfo adaptor = new AdaptorInfo();
		// The adaptor class is instantiated, and its start-up method "start" is invoked by name;
		// isActive below proves the invocation happened.
		adaptor.setAdaptorClassName("javax.management.timer.Timer");
		adaptor.setObjectName("EMP:type=Timer");
		adaptor.setStartUpMethod("start");
		manager.addAdaptorInfo(adaptor);
		manager.initialize();
		// A successful initialize makes this manager the static instance.
		assertSame(manager, EMPJMXManager.getInstance());
		assertTrue(((javax.management.timer.Timer) adaptor.getAdaptor()).isActive());
		assertTrue(ManagementFactory.getPlatformMBeanServer().isRegistered(new ObjectName("EMP:type=Timer")));

		EMPJMXManager bad = new EMPJMXManager();
		ConnectorInfo connector = new ConnectorInfo();
		// No connector provider exists for the protocol "nosuch", so initialize throws
		// MalformedURLException.
		connector.setServiceURL("service:jmx:nosuch://127.0.0.1");
		bad.addConnectorInfo(connector);
		try
		{
			bad.initialize();
			fail();
		}
		catch (MalformedURLException e)
		{
		}
		// The failed initialize did not replace the instance set by the first manager.
		assertSame(manager, EMPJMXManager.getInstance());
	}
}
