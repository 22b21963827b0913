/*
 * Tests two disk-backed Index implementations. The same add, replace, remove and commit sequence
 * runs against each. The index is then closed and reopened from the same directory, to show that
 * the 49 remaining entries and their values persist.
 */
package com.evdalor.common.etl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;

public class DiskIndexTest {

	/** adds, replaces, finds and removes entries, and checks the size */
	private static void exercise(Index index) throws Exception {
		for (int i = 0; i < 50; i++) {
			index.addEntry("key" + i, "value" + i);
		}
		index.addEntry("key7", "seven"); // a replaced key is no new entry
		index.removeEntry("key8");
		index.commit();
		assertEquals("seven", index.find("key7"));
		assertNull(index.find("key8"));
		// Fifty keys are added, key7 is replaced in place and key8 is removed, so 50 - 1 = 49
		// entries remain.
		assertEquals(49, index.getSize());
	}

	@Test
	public void diskIndexKeepsEntriesAcrossReopen() throws Exception {
		File dir = Files.createTempDirectory("index").toFile();
		DiskIndex index = new DiskIndex();
		index.open(dir, "test");
		exercise(index);
		index.close();

		index = new DiskIndex();
		index.open(dir, "test");
		assertEquals(49, index.getSize());
		assertEquals("value3", index.find("key3"));
		index.close();
		try {
			// Once the index is closed, a write is expected to throw IOException rather than
			// succeed.
			index.removeEntry("key3");
			fail("removed an entry from a closed index");
		} catch (IOException expected) {
		}
	}

	@Test
	public void shardedDiskIndexSpreadsAndReopens() throws Exception {
		File dir = Files.createTempDirectory("index").toFile();
		ShardedDiskIndex index = new ShardedDiskIndex(dir, "sharded", 4);
		exercise(index);
		index.close();
		// Four shards are expected to leave exactly four files ending in .db in the directory.
		assertEquals(4, dir.listFiles((d, name) -> name.endsWith(".db")).length);

		index = new ShardedDiskIndex(dir, "sharded", 4);
		assertEquals(49, index.getSize());
		assertEquals("value42", index.find("key42"));
		index.close();
	}
}
