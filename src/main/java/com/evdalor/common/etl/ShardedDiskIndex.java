package com.evdalor.common.etl;

import java.io.File;
import java.io.IOException;

/**
 *  
 * Provides a way to scale the I/O of the index out horizontally. This class wraps up a number
 * of DiskIndexes and hashes the keys across them. This means that writes are distributed across the different
 * shards (files).
 */
public class ShardedDiskIndex implements Index
{
	private int shardCount;
	private DiskIndex[] indexShard;
	
	/**
	 * shardCount must be positive, because zero makes every key lookup throw ArithmeticException
	 * from the modulo. Shards open as name-0 to name-(shardCount-1), e.g. idx-0 to idx-3 for four
	 * shards.
	 */
	public ShardedDiskIndex(final File dir, final String name, final int shardCount) throws IOException
	{
		this.shardCount = shardCount;
		indexShard = new DiskIndex[shardCount];
		for (int i=0; i<shardCount; ++i) {
			indexShard[i] = new DiskIndex();
			indexShard[i].open (dir, name+'-'+i);
		}
	}
	
	/** 
	 * Add a key/value pair to the index. Multiple threads may be calling this method concurrently! 
	 */
	public void addEntry (final Object key, final Object value) throws IOException
	{
		indexShard [getShardIndex (key)].addEntry (key, value);
	}

	/** 
	 * Remove a key/pair from the index. Multiple threads may be calling this method concurrently! 
	 */
	public void removeEntry (final Object key) throws IOException
	{
		indexShard [getShardIndex (key)].removeEntry (key);
	}

	/** 
	 * Commit all changes (insert/delete) since last commit.
	 */
	public void commit () throws IOException
	{
		// Shards commit one after another, so a failure part way leaves the earlier shards
		// committed and the later ones not.
		for (DiskIndex index : indexShard)
			index.commit();
	}
	
	/** 
	 * Returned value may be null. Multiple threads may be calling this method concurrently! 
	 * Must not return null if the key exists.
	 */
    public Object find (final Object key) throws IOException
	{
		return indexShard [getShardIndex (key)].find (key);
	}
	
	/** 
	 * Return the total number of keys in this index. 
	 */
    public long getSize ()
	{
		// Each key lives in exactly one shard, so summing the shards counts nothing twice.
		long ret = 0;
		for (DiskIndex index : indexShard)
			ret += index.getSize();
		return ret;
	}

	/**
	 * Close the index.
	 */
    public void close () throws IOException
	{
		for (DiskIndex index : indexShard)
			index.close();
	}
    
    private int getShardIndex (final Object key)
    {
    	// A key always maps to the same shard, so find and removeEntry reach the shard addEntry
    	// used. For reopened shards to line up, keys need a hashCode that is stable across runs.
    	// Example: hashCode Integer.MIN_VALUE with 3 shards gives -2 here, which is flipped to 2.
    	final int shard = Math.abs (key.hashCode()) % shardCount;
    	// Math.abs stays negative for Integer.MIN_VALUE
    	return shard < 0 ? -shard : shard;
    }
}
