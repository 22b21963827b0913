/*
 * Registers an object with the JVM's platform MBean server under the ObjectName "name:type=type".
 * Any failure, such as a bad name or a duplicate registration, is logged rather than thrown.
 */
package com.evdalor.common.util;

import com.evdalor.common.logging.Logger;
import com.evdalor.common.logging.LoggerFactory;

import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;
import javax.management.ObjectName;

public class MBeanHelper
{
	private static final Logger logger = LoggerFactory.getLogger(MBeanHelper.class);
	
	public static void register(Object obj, String name, String type)
	{
		// A ':' in the MBean name would break the ObjectName, so replace it.
		name = name.replace(':', '_');
		
		if (logger.isDebugEnabled()) {
			logger.debug("Registering MBean " + name);
		}
		
		// For example, name "db:main" with type "Pool" registers as "db_main:type=Pool".
		try {
			MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
			
	        // Unique identification of MBeans 
	        mbs.registerMBean(obj, new ObjectName(name + ":type=" + type));
		} catch (Throwable th) {
			logger.error("Failed to register MBean " + name + " - " + th.getClass().getName() + ": " + th.getMessage());
		}
	}
}
