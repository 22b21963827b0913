package com.evdalor.common.pool;

import com.evdalor.common.instrumentation.Counter;
import com.evdalor.common.logging.Logger;
import com.evdalor.common.logging.LoggerFactory;
import com.evdalor.common.util.MBeanHelper;
import com.evdalor.common.util.NamedThreadFactory;
import com.evdalor.common.util.Sleep;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Manages a pool of objects. Objects are created and destroyed using an supplied
 * ObjectLifecycle implementation.
 *
 *
 */
public class DefaultObjectPool implements ObjectPool, DefaultObjectPoolMBean {

    private static final Logger logger = LoggerFactory.getLogger(DefaultObjectPool.class);
    /**
     * Trace level is read once when the class loads, so changing the logger level later does not
     * turn the trace messages on or off.
     */
    private static final boolean TRACE = logger.isTraceEnabled();
    private int id;
    private String name;
    private static final Counter uniqueIdCounter = new Counter();
    /**
     * Each tracked object is in exactly one of idle, pending or active. Pending also holds
     * placeholder objects while a create is running, so those slots count against maxActive.
     */
    private final List<Object> idle = new LinkedList<Object>();
    private final List<Object> pending = new LinkedList<Object>();    // objects in the process of being created
    private final List<Object> active = new LinkedList<Object>();
    /**
     * Holds entries for idle and active objects, and is read by the expire check in housekeeping.
     */
    private final Map<Object, Long> lastUseTime = new HashMap<Object, Long>();
    private ObjectLifecycle objectLifecycle;
    protected ObjectPoolConfig config;

    // ~ Members
    protected String logPrefix;

    // ~ Constructors
    // ================================================================================================
    /**
     * Creates a new object pool instance using the specified settings.
     *
     * @param name the pool name
     * @param objectLifecycle the implementation that creates and destroys pooled objects
     * @param config configuration settings for the pool
     */
    public DefaultObjectPool(String name, ObjectLifecycle objectLifecycle,
    ObjectPoolConfig config) {
        this.id = (int) uniqueIdCounter.increment();
        this.name = name;
        this.objectLifecycle = objectLifecycle;
        this.config = config;
        logPrefix = "[ObjectPool #" + id + " - " + name + "] ";
        MBeanHelper.register(this, "DefaultObjectPool-" + id + "-" + name, "DefaultObjectPool");

        // The thread checks shutdownRequested every 250 ms, so it stops soon after close. It runs
        // housekeeping about every 5 seconds (20 sleeps of 250 ms).
        housekeepingExec = Executors.newSingleThreadExecutor(new NamedThreadFactory("DefaultObjectPool-" + name + "-Housekeeping"));
        housekeepingExec.execute(new Runnable() {

            public void run() {
                while (!shutdownRequested) {
                    int numSeconds = 5;
                    for (int i = 0; i < (numSeconds * 4) && !shutdownRequested; i++) {
                        Sleep.ms(250);
                    }
                    if (!shutdownRequested) {
                        try {
                            housekeeping();
                        } catch (Throwable th) {
                            logger.error("Error during housekeeping", th);
                        }
                    }
                }
            }
        });

        // borrow them all before returning any, so that each is a new object
        List<Object> initialObjects = new ArrayList<Object>();
        // If a create fails partway, the objects already borrowed are still returned below and the
        // constructor does not throw.
        try {
            for (int i = 0; i < config.getIntialSize(); i++) {
                initialObjects.add(borrowObject());
            }
        } catch (Throwable th) {
            logger.error("Failed to pre-populate pool", th);
        }
        for (Object obj : initialObjects) {
            returnObject(obj);
        }
    }

    // ~ Methods
    // ================================================================================================
    /**
     * Returns the unique ID of this pool.
     *
     * @return unique ID of this pool.
     */
    public int getId() {
        return id;
    }

    /**
     * Returns the name of this pool.
     *
     * @return name of this pool.
     */
    public String getName() {
        return name;
    }

    /**
     * Borrows an object from the pool.
     *
     * @return object instance
     */
    public Object borrowObject() throws Exception {
        return borrowObject(false);
    }

    /**
     * Borrows an object from the pool.
     *
     * @param ignoreMax override the pool's max size and ignore the configured range
     * @return object instance
     */
    public Object borrowObject(boolean ignoreMax) throws Exception {
        // Measured once, so maxWait bounds the whole call, including retries after objects fail
        // validation.
        long startTime = System.currentTimeMillis();
        Object ret = null;

        while (true) { // NOSONAR
            Object placeholder = null;
            synchronized (this) {
                if (idle.size() > 0) {
                    ret = idle.remove(0);
                    // The object is moved to pending before the lock is released, so it still
                    // counts toward pool size while it is validated outside the lock.
                    pending.add(ret); // going from idle to pending
                } else {
                    // With ignoreMax the size is not computed and a create always goes ahead, so
                    // the pool can grow past maxActive.
                    int currentPoolSize = ignoreMax ? 0 : idle.size() + pending.size() + active.size();
                    if (ignoreMax || currentPoolSize < config.getMaxActive()) {
                        // The placeholder reserves a slot while the create runs outside the lock,
                        // so a slow create does not block other borrowers or returns.
                        placeholder = new Object();
                        pending.add(placeholder); // placheholder representing in-process object creation
                    } else { // Pool full
                        long now = System.currentTimeMillis();
                        long waitTime = now - startTime;
                        // A maxWait of zero or less fails at once when the pool is full. Only a
                        // positive value waits.
                        if (config.getMaxWait() == 0 || waitTime >= config.getMaxWait()) {
                            String message = "Timed out (after " + waitTime + " ms) waiting for object from pool. Pool stats: " + getStats();
                            if (logger.isDebugEnabled()) {
                                dumpState();
                            }
                            throw new RuntimeException(message);
                        }
                        if (config.getMaxWait() > 0) {
                            // Waits in slices of a tenth of maxWait; for example, 1000 gives 100
                            // ms. A notify from a return, remove or failed validation wakes one
                            // waiter early.
                            wait(config.getMaxWait() / 10);
                        }
                        continue;
                    }
                }
            }

            if (ret == null && placeholder != null) { // not getting from the idle list, need to create an object

                try {
                    ret = objectLifecycle.create();
                } catch (Throwable th) {
                    // The placeholder is removed so its slot is freed. Exceptions are rethrown as
                    // they are, and other throwables are wrapped.
                    synchronized (this) { // remove placholder for aborted pending object
                        if (!pending.remove(placeholder)) {
                            throw new IllegalStateException();
                        }
                    }
                    if (th instanceof Exception) {
                        throw (Exception) th;
                    } else {
                        throw new RuntimeException("object create failed", th);
                    }
                }

                synchronized (this) {
                    // The placeholder is swapped for the real object, which stays in pending until
                    // it passes validation.
                    if (!pending.remove(placeholder)) {
                        throw new IllegalStateException();
                    }
                    pending.add(ret);
                }
            }

            // Newly created objects are validated as well. An invalid one has already been
            // destroyed, and the loop retries with the same start time.
            if (validateOrDestroy(ret)) { // the item is valid, move out of pending (only if successfully added to pending)
                synchronized (this) {
                    if (!pending.remove(ret)) {
                        throw new IllegalStateException();
                    }
                    active.add(ret);
                    lastUseTime.put(ret, System.currentTimeMillis());
                }
                if (TRACE) {
                    logger.trace(logPrefix + "After borrowObject(), pool stats: " + getStats());
                }
                return ret;
            } else { // object is NOT valid, remove from pending pool
                synchronized (this) {
                    lastUseTime.remove(ret);
                    if (pending.remove(ret)) {
                        // A slot was freed, so one waiting borrower is woken.
                        notify();
                        ret = null;
                    } else {
                        throw new IllegalStateException();
                    }
                }
            }
        }
    }

    /**
     * An exception from validate counts as invalid. Destroy failures are only logged, so the
     * caller always gets a plain boolean.
     */
    private boolean validateOrDestroy(Object obj) {
        boolean valid = false;
        try {
            valid = objectLifecycle.validate(obj);
        } catch (Throwable e) {
            logger.error("Error during validation", e);
        }
        if (!valid) {
            try {
                objectLifecycle.destroy(obj);
            } catch (Throwable e) {
                logger.error("Error destroying object", e);
            }
        }
        return valid;
    }

    /**
     * Returns an object to the pool.
     *
     * @param object instance to return to the pool
     */
    public void returnObject(Object object) {
        if (object == null) {
            return;
        }
        synchronized (this) {
            // Returning an object that is already idle does nothing. An object still pending, or
            // unknown to this pool, throws.
            if (active.remove(object)) {
                idle.add(object);
                lastUseTime.put(object, System.currentTimeMillis());

                if (TRACE) {
                    logger.trace(logPrefix + "After returnObject(), pool stats: " + getStats());
                }

                notify();
            } else if (!idle.contains(object)) {
                throw new IllegalStateException("Attempt to return object that is not currently checked out from this pool: " + object);
            }
        }
    }

    /**
     * Permanently removes an active object from the pool. This can be used to
     * remove a borrowed object when its operational state can no longer be
     * considered valid.
     *
     * @param object instance to return to the pool
     */
    public void removeObject(Object object) {
        if (object == null) {
            return;
        }
        synchronized (this) {
            // destroy is not called. The object just stops being tracked. An idle object passed
            // here is left in the pool without an error.
            if (active.remove(object)) {
                lastUseTime.remove(object);
                if (TRACE) {
                    logger.trace(logPrefix + "After returnObject(), pool stats: " + getStats());
                }
                notify();
            } else if (!idle.contains(object)) {
                throw new IllegalStateException("Attempt to remove object that is not currently checked out from this pool: " + object);
            }
        }
    }

    protected volatile boolean shutdownRequested = false;
    protected ExecutorService housekeepingExec;

    /**
     * Closes the pool and destroys all managed objects tracked by the pool.
     */
    public void close() {
        // The flag is set first so the housekeeping loop exits at its next check. shutdown does
        // not interrupt a pass already running.
        shutdownRequested = true;
        housekeepingExec.shutdown();

        synchronized (this) {

            // Only idle and active objects are destroyed and cleared here. The pending list is
            // left as it is.
            for (Object obj : idle) {
                try {
                    objectLifecycle.destroy(obj);
                } catch (Throwable th) {
                    logger.error("Failed to destory object in available pool", th);
                }
            }
            for (Object obj : active) {
                try {
                    objectLifecycle.destroy(obj);
                } catch (Throwable th) {
                    logger.error("Failed to destory object in checkedOut pool", th);
                }
            }
            idle.clear();
            active.clear();
            lastUseTime.clear();
        }
        try {
            // Allows up to 5 seconds for a housekeeping pass already in progress to finish.
            housekeepingExec.awaitTermination(5000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException ex) {
        }
    }

    /**
     * Returns the number of objects currently tracked by the pool.
     *
     * @return int number of objects being managed by the pool
     */
    public int poolSize() {
        int i;
        synchronized (this) {
            i = idle.size() + pending.size() + active.size();
        }
        return i;
    }

    /**
     * Returns an instance of stats common to all pools.
     *
     * @return ObjectPoolStats
     */
    public ObjectPoolStats getStats() {
        ObjectPoolStats stats;
        synchronized (this) {
            // Pending objects are counted together with active ones.
            stats = new ObjectPoolStats(pending.size() + active.size(), idle.size());
        }
        return stats;
    }
    /**
     * These lists are shared by every housekeeping call and hold state only for the length of one
     * pass.
     */
    private final List<Object> expiredObjects = new ArrayList<Object>();
    private final List<Object> objectsToDelete = new ArrayList<Object>();

    public void housekeeping() {
        // re-use member lists for tracking objects, so that we are not creating objects on each pass
        expiredObjects.clear();
        objectsToDelete.clear();

        // Check for objects that should be expired
        long now = System.currentTimeMillis();
        // Candidates are collected under one lock, then each is removed under a short lock. An
        // object borrowed between the two steps is no longer idle and is skipped.
        if (config.getExpireTimeout() > 0) { // approch is to avoid constantly locking the pool for the duration of the loop in case it times a long time to do actual cleanup
            synchronized (this) {
                for (Object obj : idle) {
                    Long tstamp = lastUseTime.get(obj);
                    // For example, with expireTimeout 60000, an object last used 61000 ms ago is
                    // expired.
                    if (tstamp != null && (now - tstamp) > config.getExpireTimeout()) {
                        if (TRACE) {
                            logger.trace("Removing object from idle list (expire timeout)");
                        }
                        expiredObjects.add(obj);
                    }
                }
            }

            for (Object obj : expiredObjects) { // second pass to make sure remove object from idle list
                synchronized (this) {
                    if (idle.remove(obj)) {
                        objectsToDelete.add(obj);
                    }
                }
            }
        }

        if (config.getMaxIdle() > 0) {
            synchronized (this) {
                while (idle.size() > config.getMaxIdle()) {
                    if (TRACE) {
                        logger.trace("Removing object from idle list (max idle)");
                    }
                    // Returns append to idle and borrows take index 0, so this trims the least
                    // recently returned objects. For example, maxIdle 4 with 6 idle removes the 2
                    // oldest.
                    objectsToDelete.add(idle.remove(0));
                }
            }
        }
        // Destroy runs outside the lock. The lastUseTime entry is dropped only when destroy
        // succeeds.
        for (Object obj : objectsToDelete) {
            try {
                objectLifecycle.destroy(obj);
                synchronized (this) {
                    lastUseTime.remove(obj);
                }
            } catch (Throwable e) {
                logger.warn("Failed to destroy expired object", e);
            }
        }

        if (config.getMinIdle() > 0) {
            try {
                int numToAdd;
                synchronized (this) {
                    // numToAdd only decides whether to act; the loop below borrows minIdle
                    // objects.
                    numToAdd = config.getMinIdle() - idle.size();
                }
                if (numToAdd > 0) {
                    // the idle objects are borrowed first, so borrow minIdle to create numToAdd new ones
                    List<Object> temp = new ArrayList<Object>();
                    // Idle objects are handed out first, so minIdle 5 with 3 idle takes those 3
                    // and creates 2. Borrowing also validates them, and returning resets their
                    // last-use time. These borrows obey maxActive and maxWait.
                    for (int i = 0; i < config.getMinIdle(); i++) {
                        temp.add(borrowObject()); // borrow and return so that objects refreshed
                    }
                    for (Object obj : temp) {
                        if (TRACE) {
                            logger.trace("Adding object to idle list (min idle)");
                        }
                        returnObject(obj);
                    }
                }
            } catch (Throwable th) {
                logger.error("Failed to maintain minIdle", th);
            }
        }
    }

    public void dumpState() {
        logger.debug(getPoolStats());
    }

    public String getPoolStats() {
        StringBuilder b = new StringBuilder();
        synchronized (this) {
            b.append("Idle: " + idle.size());
            b.append("; Pending: " + pending.size());
            b.append("; Active: " + active.size());
            b.append("; Total: " + (idle.size() + pending.size() + active.size()));
        }
        b.append("; Config: " + config);
        return b.toString();
    }
}
