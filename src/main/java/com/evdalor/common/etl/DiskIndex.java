/*
 * Keeps a persistent string-keyed map in a JDBM B-tree on disk, and uses a lock file to stop two
 * processes from opening the same index. open must run before addEntry, removeEntry, find and
 * commit, which otherwise throw IOException. Adds and removes share one counter and trigger a
 * commit every batchSizeEntryCount calls, and close commits the rest and removes the lock. The
 * entry count is read from the B-tree at open and then kept in memory.
 */
package com.evdalor.common.etl;

import com.evdalor.common.logging.Logger;
import com.evdalor.common.logging.LoggerFactory;
import com.evdalor.common.util.ProcessUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Properties;

import jdbm.RecordManager;
import jdbm.RecordManagerFactory;
import jdbm.btree.BTree;
import jdbm.helper.StringComparator;

public class DiskIndex implements Index {
	
	/** Logging **/
	private static final Logger logger = LoggerFactory.getLogger(DiskIndex.class);
	
	private File dir;
	private String indexName;
	private boolean open;
	private RecordManager recordManager;
	private BTree bTree;
	private int batchCounter;
	private int batchSizeEntryCount = 10000;
	/**
	 * Read only inside open, so a change takes effect only if made before opening.
	 */
	private int cacheSize = 1000;
	private long size;
	
	public String getIndexName() {
		return indexName;
	}
	
	public int getCacheSize() {
		return cacheSize;
	}

	public void setCacheSize(int cacheSize) {
		this.cacheSize = cacheSize;
	}

	public synchronized boolean exists(File dir, String indexName) throws IOException {
		return new File(dir, indexName + ".ndx.db").exists();
	}

	public synchronized boolean delete(File dir, String indexName) throws IOException {
		boolean success = true;
		new File(dir, indexName + ".ndx.db").delete();
		new File(dir, indexName + ".ndx.lg").delete();
		// Files that were already missing count as success; it fails only if either file still
		// exists afterward.
		success = !exists(dir, indexName) && !new File(dir, indexName + ".ndx.lg").exists();
		return success;
	}

	public synchronized void open(File dir, String indexName) throws IOException {

		if (dir == null) {
			throw new IllegalArgumentException("dir cannot be null");
		}

		if (open) {
			throw new IOException("Index is already open (" + indexName + ")");
		}

		this.dir = dir;
		this.indexName = indexName;

		if (!dir.exists()) {
			dir.mkdirs();
		}

		File lockFile = new File(dir, indexName + ".lock");

		// An existing lock means refusal, and reading the PID from it is best effort, leaving
		// "N/A" if the read fails.
		if (lockFile.exists()) {

			String pid = "N/A";

			try {
				BufferedReader reader = new BufferedReader(new FileReader(lockFile));
				pid = reader.readLine();
				reader.close();
			} catch (Throwable t) {
			}
			throw new IOException("Index in use by another process (PID " + pid + "). Delete lock file "
					+ lockFile.getAbsolutePath() + " if the other process is no longer running.");
		}

		FileWriter writer = new FileWriter(lockFile);
		writer.write(ProcessUtil.getCurrentPID());
		writer.close();

		Properties prop = new Properties();
		prop.put("jdbm.cache.type", "normal");
		prop.put("jdbm.cache.size", String.valueOf(cacheSize));
		
		File file = new File(dir, indexName + ".ndx");

		recordManager = RecordManagerFactory.createRecordManager(file.getAbsolutePath(), prop);
		// A recid of 0 means no B-tree is registered under this name yet, so a new one is created
		// and its recid stored under the name for later opens.
		long recid = recordManager.getNamedObject(indexName);

		if (recid == 0) {
			logger.info("Creating new index: " + file.getAbsolutePath());
			bTree = BTree.createInstance(recordManager, new StringComparator());
			recordManager.setNamedObject(indexName, bTree.getRecid());
		} else {
			logger.info("Using existing index: " + file.getAbsolutePath());
			bTree = BTree.load(recordManager, recid);
		}

		// Commits so that a newly created tree and its name binding are persisted at once.
		recordManager.commit();
		size = bTree.size();

		open = true;
	}

	public synchronized void addEntry(Object key, Object value) throws IOException {

		if (!open) {
			throw new IOException("Index is not currently open");
		}

		// Keys become strings, so 1 and "1" are the same key; a null return means no earlier
		// value, so only new keys raise the size, while replacements leave it unchanged.
		if (bTree.insert(String.valueOf(key), value, true) == null) {
			size++;
		}
		++batchCounter;

		// With the default of 10000, commits happen at the 10000th, 20000th and later calls,
		// counting adds and removes together.
		if (batchCounter % batchSizeEntryCount == 0) {
			commit();
		}

	}
	
	public synchronized void removeEntry(Object key) throws IOException {

		if (!open) {
			throw new IOException("Index is not currently open");
		}

		// Only a removal that found a value lowers the size.
		if (bTree.remove(String.valueOf(key)) != null) {
			size--;
		}
		++batchCounter;

		if (batchCounter % batchSizeEntryCount == 0) {
			commit();
		}
	}

	public synchronized void commit() throws IOException {

		if (!open) {
			throw new IOException("Index is not currently open");
		}

		recordManager.commit();
	}

	public synchronized Object find(Object key) throws IOException {
		if (!open) {
			throw new IOException("Index is not currently open");
		}
		return bTree.find(String.valueOf(key));
	}
	
	public synchronized long getSize() {
		return size;
	}

	public synchronized void close() throws IOException {
		// Throws through commit if the index is not open, before touching the record manager or
		// the lock file.
		commit();
		recordManager.close();

		File lockFile = new File(dir, indexName + ".lock");

		if (lockFile.exists()) {
			lockFile.delete();
		}

		open = false;
	}
	
	public BTree getBTree() {
		return bTree;
	}

}
