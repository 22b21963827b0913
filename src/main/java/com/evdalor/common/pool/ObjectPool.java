package com.evdalor.common.pool;

/**
 * Interface that defines behavior of an object pool.
 *
 *
 */
public interface ObjectPool {

    /**
     * Borrows an object from the pool.
     *
     * @return object instance
     */
    public Object borrowObject() throws Exception;

    /**
     * Returns an object to the pool.
     *
     * @param object instance to return to the pool
     */
    public void returnObject(Object object);

    /**
     * Remove the specified object from the pool.
     *
     * @param object object to remove
     */
    public void removeObject(Object object);

    /**
     * Closes the pool and destroys all managed objects tracked by the pool.
     */
    public void close();

    /**
     * Returns the number of objects currently tracked by the pool.
     *
     * @return int number of objects being managed by the pool
     */
    public int poolSize();

    /**
     * Returns an instance of stats common to all pools.
     *
     * @return ObjectPoolStats
     */
    public ObjectPoolStats getStats();

    /**
     * Dump state of the object pool to logger out at debug level.
     */
    public void dumpState();

    /**
     * Borrows an object from the pool.
     *
     * @param ignoreMax override the pool's max size and ignore the configured range
     * @return object instance
     */
    public Object borrowObject(boolean ignoreMax) throws Exception;
}
