/*
 * Checks DefaultObjectPool through ObjectPoolFactory with lifecycles that count creates or
 * destroys. In a pool of two, a third borrow blocks for the max wait and then fails. Returned
 * objects are reused, removed ones leave the counts, and housekeeping destroys idle objects older
 * than the expire timeout. The initial size and minIdle make the pool create objects ahead of any
 * borrow.
 */
package com.evdalor.common.pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class ObjectPoolTest {

	@Test
	public void borrowReturnWaitAndExpire() throws Exception {
		ObjectPoolConfig config = new ObjectPoolConfig(2);
		config.setMaxWait(300);
		config.setExpireTimeout(100);
		// A one-element array lets the anonymous lifecycle increment a counter the test reads,
		// since captured locals must be effectively final.
		final int[] destroyed = new int[1];
		ObjectPool pool = ObjectPoolFactory.create("test", new AbstractObjectLifecycle() {
			public Object create() throws Exception {
				return new Object();
			}
			@Override
			public void destroy(Object o) throws Exception {
				destroyed[0]++;
			}
		}, config);

		Object a = pool.borrowObject();
		Object b = pool.borrowObject();
		assertNotSame(a, b);
		assertEquals(2, pool.getStats().getNumActive());

		long start = System.currentTimeMillis();
		try {
			pool.borrowObject();
			fail("expected a timeout at maxActive");
		} catch (Exception e) {
			// At least 300 ms passed, so the borrow waited out the whole max wait before failing.
			assertTrue(System.currentTimeMillis() - start >= 300);
		}

		pool.returnObject(a);
		assertSame(a, pool.borrowObject());
		pool.returnObject(a);
		// Removing b drops it from the active objects without making it idle, which leaves one
		// idle (a) and none active.
		pool.removeObject(b);
		assertEquals(1, pool.getStats().getNumIdle());
		assertEquals(0, pool.getStats().getNumActive());

		// Sleeping 200 ms outlasts the 100 ms expire timeout, so housekeeping destroys the idle a.
		Thread.sleep(200);
		((DefaultObjectPool) pool).housekeeping();
		assertEquals(0, pool.getStats().getNumIdle());
		assertTrue(destroyed[0] >= 1);
		((DefaultObjectPool) pool).close();
	}

	@Test
	public void initialSizeAndMinIdleCreateDistinctObjects() throws Exception {
		ObjectPoolConfig config = new ObjectPoolConfig(10);
		config.setIntialSize(3);
		final int[] created = new int[1];
		DefaultObjectPool pool = (DefaultObjectPool) ObjectPoolFactory.create("initial", new AbstractObjectLifecycle() {
			public Object create() throws Exception {
				created[0]++;
				return new Object();
			}
		}, config);
		assertEquals(3, created[0]);
		assertEquals(3, pool.getStats().getNumIdle());

		// minIdle is raised on the config after the pool exists. The next housekeeping tops the
		// idle objects up from 3 to 5, creating exactly two more.
		config.setMinIdle(5);
		pool.housekeeping();
		assertEquals(5, created[0]);
		assertEquals(5, pool.getStats().getNumIdle());
		pool.close();
	}
}
