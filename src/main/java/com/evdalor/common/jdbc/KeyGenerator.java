package com.evdalor.common.jdbc;

/**
 * Interface defining an unique long id generator
 *
 */
public interface KeyGenerator {

	/**
	 * Returns a new unique (within table) Long
	 *
	 * @param tableName table for which Long is being returned
	 * @throws Exception if the id cannot be generated
	 */
	public long getNextKey(String tableName)
		throws Exception;

}
