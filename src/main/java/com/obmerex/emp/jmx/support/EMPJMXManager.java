package com.obmerex.emp.jmx.support;

import com.obmerex.emp.core.EMPConstance;
import com.obmerex.emp.log.EMPLog;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.management.MBeanServer;
import javax.management.Notification;
import javax.management.NotificationBroadcasterSupport;
import javax.management.NotificationEmitter;
import javax.management.ObjectName;
import javax.management.StandardEmitterMBean;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;

/**
 * Sends EMP's log notifications to the JMX listeners added to it. The MBean file declares it inside
 * the mbeanExportor, with its connectors and adaptors. There is none until a manager has been
 * configured and initialized; getInstance is null till then and nothing is sent.
 */
public class EMPJMXManager extends NotificationBroadcasterSupport {

	private static EMPJMXManager instance;

	private static long sequence = 0;

	private List connectorInfos = new ArrayList();

	private List adaptorInfos = new ArrayList();

	public static EMPJMXManager getInstance() {
		return instance;
	}

	public void addConnectorInfo(ConnectorInfo info) {
		connectorInfos.add(info);
	}

	public void addAdaptorInfo(AdaptorInfo info) {
		adaptorInfos.add(info);
	}

	/**
	 * Makes this the manager that sends the notifications, registers it with the platform
	 * MBeanServer as "EMP:type=EMPJMXManager" for JMX clients to listen to, starts a connector
	 * server at each connector's serviceURL, with its password and access files, and registers
	 * and starts each adaptor.
	 */
	public void initialize() throws Exception {
		MBeanServer server = ManagementFactory.getPlatformMBeanServer();
		// initialized again, as by each factory that loads the MBean file, it replaces the earlier one
		for (int i = 0; instance != null && i < instance.connectorInfos.size(); i++) {
			((ConnectorInfo) instance.connectorInfos.get(i)).getJMXConnectorServer().stop();
		}
		register(server, new StandardEmitterMBean(this, NotificationEmitter.class, this), "EMP:type=EMPJMXManager");
		for (int i = 0; i < connectorInfos.size(); i++) {
			ConnectorInfo info = (ConnectorInfo) connectorInfos.get(i);
			// its clients log in with an account of the password file, at that account's level in the access file
			Map env = new HashMap();
			env.put("jmx.remote.x.password.file", info.getPasswordFile());
			env.put("jmx.remote.x.access.file", info.getAccessFile());
			JMXConnectorServer connector = JMXConnectorServerFactory.newJMXConnectorServer(new JMXServiceURL(info.getServiceURL()), env, server);
			connector.start();
			info.setJMXConnectorServer(connector);
			EMPLog.log(EMPConstance.EMP_JMX, EMPLog.INFO, 0, "JMX connector [" + info.getId() + "] started at " + connector.getAddress());
		}
		try {
			for (int i = 0; i < adaptorInfos.size(); i++) {
				AdaptorInfo info = (AdaptorInfo) adaptorInfos.get(i);
				Object adaptor = Class.forName(info.getAdaptorClassName()).newInstance();
				register(server, adaptor, info.getObjectName());
				if (info.getStartUpMethod() != null) {
					adaptor.getClass().getMethod(info.getStartUpMethod()).invoke(adaptor);
				}
				info.setAdaptor(adaptor);
				EMPLog.log(EMPConstance.EMP_JMX, EMPLog.INFO, 0, "JMX adaptor [" + info.getId() + "] started as " + info.getObjectName());
			}
		} catch (Exception e) {
			for (int i = 0; i < connectorInfos.size(); i++) {
				((ConnectorInfo) connectorInfos.get(i)).getJMXConnectorServer().stop();
			}
			throw e;
		}
		instance = this;
	}

	private static void register(MBeanServer server, Object mbean, String name) throws Exception {
		ObjectName objectName = new ObjectName(name);
		if (server.isRegistered(objectName)) {
			server.unregisterMBean(objectName);
		}
		server.registerMBean(mbean, objectName);
	}

	public static void sendLogNotification(Object source, String sourceName, String type, String message) {
		sendLogNotification(source, sourceName, type, message, null);
	}

	/**
	 * The notification's type is the log type ("ERROR", "WARNING" ...), its source the name of the
	 * logger, and its user data the exception, if any.
	 */
	public static void sendLogNotification(Object source, String sourceName, String type, String message, Throwable t) {
		EMPJMXManager manager = instance;
		if (manager != null) {
			Notification notification;
			synchronized (EMPJMXManager.class) {
				notification = new Notification(type, sourceName, ++sequence, message);
			}
			notification.setUserData(t);
			manager.sendNotification(notification);
		}
	}
}
