/*
 * Checks how LoggerFactory assigns levels from a properties file. A logger created before
 * configure() starts at INFO. After configure it takes the most specific matching entry: its
 * class, then its package, then the default. Configuring again with an empty file puts it back to
 * INFO.
 */
package com.evdalor.common.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

import com.evdalor.common.pool.DefaultObjectPool;
import com.evdalor.common.util.StringUtil;

public class LoggerFactoryTest {

	@Test
	public void levelsFromProperties() throws Exception {
		Logger early = LoggerFactory.getLogger(StringUtil.class);
		assertEquals("INFO", early.getLevelName());

		File prop = File.createTempFile("log", ".properties");
		prop.deleteOnExit();
		FileWriter w = new FileWriter(prop);
		// StringUtil matches both its class entry and its package entry, and the class entry TRACE
		// wins. IOUtil matches only the package, so it gets DEBUG. DefaultObjectPool matches
		// neither and falls back to the default WARN.
		w.write("default=WARN\ncom.evdalor.common.util=DEBUG\ncom.evdalor.common.util.StringUtil=TRACE\n");
		w.close();
		LoggerFactory.configure(prop);

		// applied to a logger made before configure(), most specific name first
		assertEquals("TRACE", early.getLevelName());
		assertTrue(early.isTraceEnabled());
		assertEquals("DEBUG", LoggerFactory.getLogger(com.evdalor.common.util.IOUtil.class).getLevelName());
		Logger other = LoggerFactory.getLogger(DefaultObjectPool.class);
		assertEquals("WARN", other.getLevelName());
		assertFalse(other.isInfoEnabled());

		prop.delete();
		w = new FileWriter(prop);
		// Opening a FileWriter on the deleted path creates an empty file, so the second configure
		// sees no entries at all.
		w.close();
		LoggerFactory.configure(prop);
		assertEquals("INFO", early.getLevelName());
	}
}
