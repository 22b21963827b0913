package com.evdalor.common.pool;

/**
 * Interface for MBeans that provide operational insight into DefaultObjectPool.
 *
 *
 */
public interface DefaultObjectPoolMBean {

    /**
     * Returns the name of this pool instance. The name should be unique within the
     * scope of the application server.
     *
     * @return String pool name
     */
    String getName();

    /**
     * Returns detailed internal state of the object pool.
     *
     * @return String
     */
    String getPoolStats();
}
