/*
 * Keeps index entries in a HashMap. The add, find, remove, size and commit methods synchronize on
 * the instance, so concurrent callers are serialized. commit does nothing because changes apply at
 * once.
 */
package com.evdalor.common.etl;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * In-memory index backed by a map.
 */
public class MemoryIndex implements Index
{	
	protected Map map = new HashMap();
	
	public synchronized void addEntry (final Object key, final Object value) throws IOException
	{
		map.put (key, value);
	}
	
    public synchronized void commit () throws IOException					{}
	
	public synchronized Object find (final Object key) throws IOException
	{
		return map.get (key);
	}

	public synchronized void removeEntry (final Object key) throws IOException
	{		
		map.remove (key);
	}
	
	public synchronized long getSize()
	{
		return map.size();
	}
	
    public void close () throws IOException									{}
    
    /**
     * Returns the backing map itself, so access through it skips that synchronization.
     */
    public Map getMap ()													{ return map; }  
}
