/*
 * Unit checks for the small utility classes, one test per area. The areas are string padding,
 * escaping and value parsing; symbol tables with parents, clones and read-only mode; fixed-width
 * text output; time periods; and name-value strings. They also cover the number cipher and
 * challenge responses, IP ACLs, byte and number helpers, properties, JDBC parameter building,
 * MBean registration, thread dumps, case-specific sorting and a bounded single-thread executor.
 * Only reflectionUtilBuildsJdbcParams needs a database, and mbeanHelperAndThreadDump leaves an
 * MBean registered in the platform server.
 */
package com.evdalor.common.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.sql.Clob;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.management.ObjectName;

import org.junit.Test;

import com.evdalor.common.jdbc.TestDatabase;
import com.evdalor.common.util.acl.IPAddressACL;

public class SmallUtilTest {

	@Test
	public void stringUtil() throws Exception {
		assertEquals("ab  ", StringUtil.rpad("ab", 4));
		assertEquals("  ab", StringUtil.lpad("ab", 4));
		// Each bare comma gains a backslash, while an already escaped one is not doubled, so
		// "a,b\,c" becomes "a\,b\,c".
		assertEquals("a\\,b\\,c", StringUtil.escape("a,b\\,c", ","));
		assertEquals("a,b,c", StringUtil.unescape("a\\,b\\,c", ","));
		// A regex metacharacter as the separator unescapes just like a comma.
		assertEquals("a|b", StringUtil.unescape("a\\|b", "|"));
		assertEquals(StringUtil.CAMELCASE, StringUtil.identifyStringCase("camelCase"));
		assertEquals(StringUtil.PROPERCASE, StringUtil.identifyStringCase("Proper"));
		// Surrounding spaces are accepted and M means 1048576 bytes, so " 3 M" gives 3145728.
		assertEquals(3 * 1048576L, StringUtil.getBytesValue(" 3 M"));
		// 90m is 90 × 60000 ms, which is 5400000 ms.
		assertEquals(90 * 60000L, StringUtil.getTimeValue("90m"));
		assertTrue(StringUtil.getBooleanValue("TRUE"));
		// Digits after the unit and an unknown unit both throw.
		for (String bad : new String[] { "3m4", "3x" }) {
			try {
				StringUtil.getBytesValue(bad);
				fail(bad);
			} catch (Exception e) {
				// expected
			}
		}
	}

	@Test
	public void symbolTable() throws Exception {
		SymbolTable table = new SymbolTable();
		table.putString("name", "value");
		table.addStringToList("list", "a");
		table.addStringToList("list", "b");
		assertEquals("b", table.getStringFromList("list", 1));
		// An index past the end of the list gives null instead of throwing.
		assertNull(table.getStringFromList("list", 2));
		SymbolTable child = new SymbolTable();
		child.setParentSymbolTable(table);
		// A name missing from the child is looked up in its parent.
		assertEquals("value", child.getString("name"));
		child.setList("linked", new LinkedList<Object>(Arrays.asList("x", "y")));
		assertEquals(2, child.getListSize("linked"));
		assertEquals("y", child.getStringFromList("linked", 1));
		// The clone, taken before setReadOnly, still returns the value, and putString on the
		// read-only original throws IllegalStateException.
		SymbolTable copy = (SymbolTable) table.clone();
		table.setReadOnly(true);
		try {
			table.putString("other", "x");
			fail("read-only");
		} catch (IllegalStateException e) {
			assertEquals("value", copy.getString("name"));
		}
	}

	@Test
	public void textOutputFormatter() throws Exception {
		TextOutputFormatter f = new TextOutputFormatter();
		f.addField("Name", 6);
		f.addField("Count", 5);
		// Values are cut to their field width, so "averylongname" prints as "averyl". Labels and
		// values are padded to the width, as "Name  " and "7    " show.
		f.setFieldValue(0, "averylongname");
		f.setFieldValue("Count", "7");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		f.printLabelLine(new PrintStream(out));
		f.printDataLine(new PrintStream(out));
		assertEquals("Name  Count\naveryl7    \n", out.toString());
	}

	@Test
	public void timeUtil() {
		// The period is counted in seconds, as 1 giving "1 second" shows; zero units in the middle
		// still print, and a count of 1 uses the singular.
		assertEquals("1 day, 2 hours, 0 minutes, 5 seconds", TimeUtil.timePeriodAsString(TimeUtil.DAY + 2 * TimeUtil.HOUR + 5));
		assertEquals("1 second", TimeUtil.timePeriodAsString(1));
	}

	@Test
	public void nvpBuildAndParse() {
		NVPStringBuilder b = new NVPStringBuilder();
		b.append("plain", "v");
		// The value holds '=', a newline and a backslash, which the builder must encode so that
		// the parser splits the pairs correctly and returns the value unchanged.
		b.append("tricky", "a=b\nc\\d");
		// A numeric value comes back from the parser as the string "42".
		b.append("count", 42);
		NVPStringParser p = new NVPStringParser(b.toString());
		List<String> seen = new ArrayList<String>();
		while (p.hasMore()) {
			NVP nvp = p.next();
			seen.add(nvp.getName() + ":" + nvp.getValue());
		}
		assertEquals(Arrays.asList("plain:v", "tricky:a=b\nc\\d", "count:42"), seen);
	}

	@Test
	public void securityUtil() {
		String encrypted = SecurityUtil.encryptNumberToString(9071234L);
		assertEquals(9071234L, SecurityUtil.decryptStringToLong(encrypted));
		// A string that does not decode gives -1.
		assertEquals(-1, SecurityUtil.decryptStringToLong("!!"));
		assertEquals(4, SecurityUtil.generatePin().length());
		// The same inputs give the same response, and changing only the password changes it.
		String r1 = SecurityUtil.generateChallengeResponse("u", "p", "realm", "n", "c", "00000001", "auth", "/x");
		assertEquals(r1, SecurityUtil.generateChallengeResponse("u", "p", "realm", "n", "c", "00000001", "auth", "/x"));
		assertFalse(r1.equals(SecurityUtil.generateChallengeResponse("u", "q", "realm", "n", "c", "00000001", "auth", "/x")));
	}

	@Test
	public void ipAddressAcl() throws Exception {
		IPAddressACL acl = new IPAddressACL();
		acl.addEntry("192.0.2.0/24");
		// Address and mask form; a full mask admits exactly that one address.
		acl.addEntry("198.51.100.7", "255.255.255.255");
		assertTrue(acl.isAddressValid("192.0.2.200"));
		assertTrue(acl.isAddressValid("198.51.100.7"));
		assertFalse(acl.isAddressValid("198.51.100.8"));
		// An IPv6 address is not admitted by IPv4 entries.
		assertFalse(acl.isAddressValid("::1"));
		acl.removeEntry("192.0.2.0/24");
		assertFalse(acl.isAddressValid("192.0.2.200"));
	}

	@Test
	public void bytesAndNumbers() throws Exception {
		UUID uuid = UUID.randomUUID();
		byte[] b = new byte[16];
		UUIDHelper.encodeUUID(uuid, b);
		assertEquals(uuid, UUIDHelper.decodeUUID(b));
		// Sixteen hex digits read big-endian: FFFFFFFFFFFFFFFB is -5 as a signed long.
		assertEquals(-5L, IOUtil.getLong(ByteUtil.fromHexString("FFFFFFFFFFFFFFFB"), 0));
		// Reads four bytes starting at offset 1, which are 01 02 03 04.
		assertEquals(0x01020304, IOUtil.readInt(new byte[] { 0, 1, 2, 3, 4 }, 1));
		// Bytes print unsigned, so (byte) 192 shows as 192 and not -64.
		assertEquals("192.0.2.255", NetworkUtil.getIpAddressString(new byte[] { (byte) 192, 0, 2, (byte) 255 }));
		// A zero remainder maps to the modulus itself, so 14 and 7 give 7; the next assert pins
		// -10 to 3.
		assertEquals(7, ModulusHelper.getNonZeroModulus(14, 7));
		assertEquals(3, ModulusHelper.getNonZeroModulus(-10, 7));
	}

	@Test
	public void propUtil() {
		Properties prop = new Properties();
		prop.setProperty("n", "12");
		prop.setProperty("bad", "x");
		prop.setProperty("flag", "true");
		assertEquals(12, PropUtil.INSTANCE.getIntProperty(prop, "n", 1));
		// A non-numeric value falls back to the default, just as a missing key does.
		assertEquals(1, PropUtil.INSTANCE.getIntProperty(prop, "bad", 1));
		assertEquals(5, PropUtil.INSTANCE.getIntProperty(prop, "missing", 5));
		assertTrue(PropUtil.INSTANCE.getBoolProperty(prop, "flag", false));
		assertEquals("d", PropUtil.INSTANCE.getStringProperty(prop, "missing", "d"));
	}

	@Test
	public void reflectionUtilBuildsJdbcParams() throws Exception {
		ReflectionUtil.setDateFormat(new SimpleDateFormat("yyyy-MM-dd"));
		Connection conn = TestDatabase.connect();
		try {
			// Each string is converted to the class at its position: "5" becomes Integer 5, hex
			// "0A0B" becomes bytes {10, 11}, text becomes a Clob made through the connection, and
			// the string "null" becomes a null parameter.
			Object[] params = ReflectionUtil.buildJDBCParams(new Class<?>[] { Integer.class, byte[].class, Clob.class, String.class },
				new String[] { "5", "0A0B", "long text", "null" }, conn);
			assertEquals(5, params[0]);
			assertArrayEquals(new byte[] { 10, 11 }, (byte[]) params[1]);
			assertEquals("long text", ((Clob) params[2]).getSubString(1, 9));
			assertNull(params[3]);
		} finally {
			conn.close();
		}
	}

	/**
	 * Standard MBean naming, the class name plus "MBean", lets the platform server expose getValue
	 * as the attribute "Value".
	 */
	public interface ProbeMBean {
		int getValue();
	}

	public static class Probe implements ProbeMBean {
		public int getValue() {
			return 7;
		}
	}

	@Test
	public void mbeanHelperAndThreadDump() throws Exception {
		MBeanHelper.register(new Probe(), "SmallUtilTest:probe", "Probe");
		// The lookup name shows the one MBeanHelper built: the colon in "SmallUtilTest:probe"
		// became an underscore, and the third argument became type=Probe.
		assertEquals(7, ManagementFactory.getPlatformMBeanServer().getAttribute(new ObjectName("SmallUtilTest_probe:type=Probe"), "Value"));

		File dump = File.createTempFile("threads", ".txt");
		ThreadUtil.dumpThreads(dump);
		String text = new String(Files.readAllBytes(dump.toPath()));
		// Each thread is listed as "Thread: " plus its name along with its stack frames, so this
		// method's own name appears in the dump.
		assertTrue(text.contains("Thread: " + Thread.currentThread().getName()) && text.contains("mbeanHelperAndThreadDump"));
	}

	@Test
	public void caseSpecificComparator() {
		List<String> names = new ArrayList<String>(Arrays.asList("b", "A", "a", "B"));
		Collections.sort(names, new CaseSpecificStringComparator(true));
		// With true, uppercase sorts before lowercase, as in character order; with false, case is
		// ignored and "Ab" equals "aB".
		assertEquals(Arrays.asList("A", "B", "a", "b"), names);
		assertEquals(0, new CaseSpecificStringComparator(false).compare("Ab", "aB"));
	}

	@Test
	public void boundedExecutorRunsTasksInOrderInOneThread() throws Exception {
		// Ten tasks go to an executor built with 2, and all ten must still run, in submission
		// order, on a single thread.
		BoundedSingleThreadExecutor exec = new BoundedSingleThreadExecutor(2);
		final List<String> ran = Collections.synchronizedList(new ArrayList<String>());
		final CountDownLatch done = new CountDownLatch(10);
		final Thread[] worker = new Thread[1];
		for (int i = 0; i < 10; i++) {
			final int n = i;
			exec.execute(new Runnable() {
				public void run() {
					ran.add(n + "@" + Thread.currentThread().getName());
					// Keeps the worker thread so the test can check afterwards that shutdown ends
					// it.
					worker[0] = Thread.currentThread();
					done.countDown();
				}
			});
		}
		assertTrue(done.await(10, TimeUnit.SECONDS));
		// Every index is a single digit, so the thread name starts after "n@" at position 2.
		String thread = ran.get(0).substring(2);
		for (int i = 0; i < 10; i++) {
			assertEquals(i + "@" + thread, ran.get(i));
		}
		// the worker waits on an empty queue; shutdown ends it
		exec.shutdown();
		// Joining with a timeout, then checking isAlive, fails the test if shutdown leaves the
		// worker waiting.
		worker[0].join(5000);
		assertFalse(worker[0].isAlive());
	}
}
