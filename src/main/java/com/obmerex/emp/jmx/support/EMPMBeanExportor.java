/*
 * exportMBean wraps the bean in a RequiredModelMBean that describes operations only, with no
 * attributes, constructors or notifications. It points the MBean at the bean as an object
 * reference, so JMX calls run on that same instance. Failures are logged rather than thrown, so a
 * bean that can't be registered doesn't stop its caller.
 */
package com.obmerex.emp.jmx.support;

import com.obmerex.emp.core.EMPConstance;
import com.obmerex.emp.log.EMPLog;

import java.lang.management.ManagementFactory;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.modelmbean.ModelMBeanAttributeInfo;
import javax.management.modelmbean.ModelMBeanConstructorInfo;
import javax.management.modelmbean.ModelMBeanInfoSupport;
import javax.management.modelmbean.ModelMBeanNotificationInfo;
import javax.management.modelmbean.ModelMBeanOperationInfo;
import javax.management.modelmbean.RequiredModelMBean;

/**
 * Registers plain objects (the component factory, servlets) with the platform MBeanServer as
 * "&lt;domain&gt;:type=&lt;class&gt;,name=&lt;name&gt;", each public method of their own classes an MBean
 * operation. A bean registered again under the same name replaces the earlier one.
 */
public class EMPMBeanExportor {

	/**
	 * The domain part of each ObjectName; set it before exporting, since beans already registered
	 * keep the domain they were given.
	 */
	private String domain = "EMP";

	/** the JMX manager declared inside the exportor, initialized before it is set */
	private EMPJMXManager jmxManager;

	public void exportMBean(Object bean, String name) {
		try {
			MBeanServer server = ManagementFactory.getPlatformMBeanServer();
			// Example: a bean of class Foo exported as "main" in the default domain becomes
			// EMP:type=Foo,name=main. A name that ObjectName rejects fails here and is only
			// logged.
			ObjectName objectName = new ObjectName(domain + ":type=" + bean.getClass().getSimpleName() + ",name=" + name);
			List operations = new ArrayList();
			Method[] methods = bean.getClass().getMethods();
			for (int i = 0; i < methods.length; i++) {
				// getMethods also returns inherited public methods, so those of superclasses are
				// exposed too; only the ones declared by Object, such as wait and notify, are left
				// out.
				if (methods[i].getDeclaringClass() != Object.class) {
					operations.add(new ModelMBeanOperationInfo(methods[i].getName(), methods[i]));
				}
			}
			RequiredModelMBean mbean = new RequiredModelMBean(new ModelMBeanInfoSupport(bean.getClass().getName(), name,
					new ModelMBeanAttributeInfo[0], new ModelMBeanConstructorInfo[0],
					(ModelMBeanOperationInfo[]) operations.toArray(new ModelMBeanOperationInfo[operations.size()]),
					new ModelMBeanNotificationInfo[0]));
			mbean.setManagedResource(bean, "ObjectReference");
			if (server.isRegistered(objectName)) {
				server.unregisterMBean(objectName);
			}
			server.registerMBean(mbean, objectName);
			EMPLog.log(EMPConstance.EMP_JMX, EMPLog.INFO, 0, "MBean [" + objectName + "] registered.");
		} catch (Exception e) {
			EMPLog.log(EMPConstance.EMP_JMX, EMPLog.ERROR, 0, "Failed to register MBean [" + name + "]!", e);
		}
	}

	public void setEMPJMXManager(EMPJMXManager jmxManager) {
		this.jmxManager = jmxManager;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}
}
