package com.evdalor.common.pool;

/**
 * Interface that defines operations for creating and destroying pooled objects.
 *
 *
 */
public interface ObjectLifecycle {

    /**
     * Create an object instance.
     *
     * @return new object instance
     */
    public Object create() throws Exception;

    /**
     * Destroy an object created by this instance.
     *
     * @param obj object instance to destroy
     */
    public void destroy(Object obj) throws Exception;

    /**
     * Checks whether an object may be handed out by the pool.
     *
     * @param obj object instance to validate
     * @return whether obj is valid and can be borrowed
     */
    public boolean validate(Object obj) throws Exception;
}
