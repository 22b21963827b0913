package com.evdalor.common.etl;

import java.io.IOException;

/** 
 * Abstract all index functionality.
 */
public interface Index 
{	
	/** 
	 * Add a key/value pair to the index. Multiple threads may be calling this method concurrently! 
	 */
	public void addEntry (final Object key, final Object value) throws IOException;

	/** 
	 * Remove a key/pair from the index. Multiple threads may be calling this method concurrently! 
	 */
	public void removeEntry (final Object key) throws IOException;

	/** 
	 * Commit all changes (insert/delete) since last commit.
	 */
	public void commit () throws IOException;
	
	/** 
	 * Returned value may be null. Multiple threads may be calling this method concurrently! 
	 * Must not return null if the key exists.
	 */
    public Object find (final Object key) throws IOException;
	
	/** 
	 * Return the total number of keys in this index. 
	 */
    public long getSize ();

	/**
	 * Close the index.
	 */
    public void close () throws IOException;
}
