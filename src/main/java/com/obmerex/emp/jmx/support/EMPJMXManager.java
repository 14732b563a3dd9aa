package com.obmerex.emp.jmx.support;

import javax.management.Notification;
import javax.management.NotificationBroadcasterSupport;

/**
 * Sends EMP's log notifications to the JMX listeners added to it. There is none until a manager
 * has been configured and initialized; getInstance is null till then and nothing is sent.
 */
public class EMPJMXManager extends NotificationBroadcasterSupport {

	private static EMPJMXManager instance;

	private static long sequence = 0;

	public static EMPJMXManager getInstance() {
		return instance;
	}

	/**
	 * Makes this the manager that sends the notifications.
	 */
	public void initialize() {
		instance = this;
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
