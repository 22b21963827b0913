package com.evdalor.common.pool;

import com.evdalor.common.logging.Logger;
import com.evdalor.common.logging.LoggerFactory;

/**
 * Creates ObjectPool instances.
 *
 *
 */
public class ObjectPoolFactory {

    private static final Logger logger = LoggerFactory.getLogger(ObjectPoolFactory.class);

    /**
     * Creates a new returns an instance of ObjectPool.
     * 
     * @param name the pool name
     * @param lifecycle the implementation that creates and destroys pooled objects
     * @param config configuration settings for the pool
     * @return the new pool
     */
    public static ObjectPool create(String name, ObjectLifecycle lifecycle, ObjectPoolConfig config) {
        if (logger.isDebugEnabled()) {
            logger.debug("Creating Object Pool '" + name + "'; config=" + config);
        }
        // Before this returns, the pool starts its housekeeping thread, registers an MBean and
        // borrows its initial objects. close stops the thread.
        return new DefaultObjectPool(name, lifecycle, config);
    }
}
