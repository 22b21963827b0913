/*
 * Tests the dump readers and writers that ETLFactory picks by DBMS. Text must come back unchanged
 * after a read and a write. A last line with no final line feed must keep its last field. Date
 * fields must convert consistently when several threads use them, and with Sybase's four
 * fractional digits. The DBMS choice is a static setting shared by all tests, so it is restored
 * after each one.
 */
package com.evdalor.common.etl;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.After;
import org.junit.Test;

public class DumpFileTest {

	/** reads the dump with the format's reader and writes it back with its writer */
	private static String roundTrip(int dbms, String dump) throws Exception {
		ETLFactory.setDbms(dbms);
		DumpReader reader = ETLFactory.getReader(new ByteArrayInputStream(dump.getBytes("UTF-8")));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DumpWriter writer = ETLFactory.getWriter(out);
		Record record = new Record();
		// The one Record is refilled on each pass, and the loop ends when readLine returns false.
		while (reader.readLine(record)) {
			writer.println(record);
		}
		writer.flush();
		reader.close();
		return out.toString("UTF-8");
	}

	@After
	public void resetDbms() {
		// Puts back MYSQL because setDbms changes a static setting that the other tests also
		// depend on.
		ETLFactory.setDbms(ETLFactory.MYSQL);
	}

	@Test
	public void eachFormatWritesBackWhatItReads() throws Exception {
		String escaped = "1\tplain\t\\N\ttab\\there\n2\tline\\nbreak\tback\\\\slash\t\n";
		assertEquals(escaped, roundTrip(ETLFactory.MYSQL, escaped));
		assertEquals(escaped, roundTrip(ETLFactory.POSTGRESQL, escaped));
		assertEquals(escaped, roundTrip(ETLFactory.GENERIC, escaped));
		assertEquals(escaped, roundTrip(ETLFactory.SYBASE, escaped));
		// DB2 fields are quoted, with embedded quotes doubled, so a tab inside quotes stays part
		// of its field and "" is an empty field.
		String db2 = "1\t\"quoted \"\"word\"\"\"\t\"with\ttab\"\t\n2\t\"\"\tplain\t3\n";
		assertEquals(db2, roundTrip(ETLFactory.DB2, db2));
	}

	@Test
	public void lastFieldKeptWithoutFinalLineFeed() throws Exception {
		int[] formats = { ETLFactory.MYSQL, ETLFactory.DB2, ETLFactory.POSTGRESQL, ETLFactory.GENERIC, ETLFactory.SYBASE };
		for (int dbms : formats) {
			// The input "a\tb" has no line feed. The output gains one, which shows that field b
			// was still read.
			assertEquals("format " + dbms, "a\tb\n", roundTrip(dbms, "a\tb"));
		}
		Record record = new Record();
		// With true as the third argument, the quoted "y,z" must come back as one field, giving
		// two fields rather than three.
		DelimitedFileReader reader = new DelimitedFileReader(new ByteArrayInputStream("x,\"y,z\"".getBytes()), ',', true);
		reader.readLine(record);
		assertEquals(2, record.getFieldCount());
		assertEquals("y,z", record.getField(1).getString());
	}

	@Test
	public void datesOnSeveralThreadsAndSybaseFractions() throws Exception {
		ETLFactory.setDbms(ETLFactory.GENERIC);
		ExecutorService exec = Executors.newFixedThreadPool(4);
		Future<?>[] runs = new Future<?>[4];
		for (int t = 0; t < runs.length; t++) {
			// Each thread gets its own date: 10 + 7t years of 365 days after the epoch, plus t
			// seconds. Threads converting different values at the same moment would show any
			// mixing between them as a failed assertion.
			final Date date = new Date(86400000L * 365 * (10 + 7 * t) + 1000L * t);
			runs[t] = exec.submit(() -> {
				Field field = ETLFactory.createField();
				for (int i = 0; i < 5000; i++) {
					field.setDateTime(date);
					assertEquals(date, field.getDateTime());
				}
				return null;
			});
		}
		for (Future<?> run : runs) {
			run.get();
		}
		exec.shutdown();

		// a Sybase datetime has four fractional digits
		ETLFactory.setDbms(ETLFactory.SYBASE);
		Field field = ETLFactory.createField();
		field.setString("2008-09-10 17:33:17.2954");
		Calendar c = Calendar.getInstance();
		c.setTime(field.getDateTime());
		assertEquals(17, c.get(Calendar.SECOND));
		// The fourth fractional digit is dropped, so .2954 becomes 295 ms, and writing it back
		// pads the value to .2950.
		assertEquals(295, c.get(Calendar.MILLISECOND));
		field.setDateTime(c.getTime());
		assertEquals("2008-09-10 17:33:17.2950", field.getString());
	}
}
