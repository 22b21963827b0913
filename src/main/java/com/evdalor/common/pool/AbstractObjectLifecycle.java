package com.evdalor.common.pool;

/**
 * Default implementation of the ObjectLifecycle interface which optionally
 * extends by all managed objects.
 *
 *
 */
public abstract class AbstractObjectLifecycle implements ObjectLifecycle {

    /**
     * Optional implementation of interface method, default is no-op.
     *
     * @param o object to destroy
     */
    public void destroy(Object o) throws Exception {
    }

    /**
     * Optional implementation of interface method, default behavior is to
     * always return <code>true</code>.
     *
     * @param o object to validate
     * @return true if object is valid
     */
    public boolean validate(Object o) throws Exception {
        // Every object passes validation unless a subclass overrides this, so borrowObject never
        // destroys an object and retries on that account.
        return true;
    }
}
