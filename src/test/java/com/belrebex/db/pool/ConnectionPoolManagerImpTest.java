/*
 * Drives the "local" pool through ConnectionPoolManagerImp: three connections are borrowed and
 * returned to the idle queue, a shrink retires those above the initial capacity, a refresh after a
 * failing test query closes idle connections, and an unknown pool name raises SQLException. The
 * tests read the fields m_hashPool and m_queue directly, which only code in the same package can
 * do. Each test closes what it borrows, so the next one can borrow three again.
 */
package com.belrebex.db.pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belrebex.db.DbUtil;

import java.sql.Connection;
import java.sql.SQLException;

import org.junit.Test;

/**
 * The project's own pool, pool "local" of pool.properties (initial 1, at most 3
 * connections), through ConnectionPoolManagerImp.
 */
public class ConnectionPoolManagerImpTest
{
	private static TNConnectionPool pool() throws SQLException
	{
		// Cast to TNConnectionPool to reach its fields and its shrink and refresh methods.
		return (TNConnectionPool) ConnectionPoolManagerImp.getInstance().getConnectionPool("local");
	}

	/**
	 * Borrowing three reaches the pool's limit, so no connection is left idle.
	 */
	private static Connection[] borrowThree() throws SQLException
	{
		ConnectionPoolManager mgr = ConnectionPoolManagerImp.getInstance();
		return new Connection[] { mgr.getConnectionFromPool("local"),
				mgr.getConnectionFromPool("local"), mgr.getConnectionFromPool("local") };
	}

	@Test
	public void handsOutAndTakesBack() throws Exception
	{
		TNConnectionPool pool = pool();
		Connection[] c = borrowThree();
		assertNotSame(c[0], c[1]);
		// Shows that the third connection works: a count over dual is 1.
		assertEquals(1, DbUtil.sqlCount(c[2], "select count(*) from dual"));
		assertEquals(3, pool.m_hashPool.size());
		assertEquals(0, pool.m_queue.size());
		assertFalse(pool.isExpandable());
		for (int i = 0; i < c.length; i++) {
			// Closing returns each connection to the queue: afterwards three are still tracked and
			// three are queued.
			c[i].close();
		}
		assertEquals(3, pool.m_hashPool.size());
		assertEquals(3, pool.m_queue.size());
	}

	/** A shrink retires the connections over the initial capacity: closed, no longer counted. */
	@Test
	public void shrinkClosesRetiredConnections() throws Exception
	{
		TNConnectionPool pool = pool();
		// The manager hands out PooledConnection objects, so the borrowed array can be copied into
		// one of that type.
		PooledConnection[] idle = (PooledConnection[]) java.util.Arrays.asList(borrowThree())
				.toArray(new PooledConnection[3]);
		for (int i = 0; i < idle.length; i++) {
			idle[i].close();
		}
		// With all three idle and an initial capacity of 1, the shrink retires 3 - 1 = 2
		// connections.
		pool.shrinkPool();
		// Borrowing three again makes the pool open new connections in place of the retired ones,
		// which brings the count back to 3.
		Connection[] c = borrowThree();
		int retired = 0;
		for (int i = 0; i < idle.length; i++) {
			// A retired connection reports isValid false, and its underlying connection is closed.
			if (!idle[i].isValid()) {
				retired++;
				assertTrue(idle[i].getConnection().isClosed());
			}
		}
		assertEquals(2, retired);
		assertEquals(3, pool.m_hashPool.size());
		for (int i = 0; i < c.length; i++) {
			assertTrue(((PooledConnection) c[i]).isValid());
			c[i].close();
		}
	}

	/** A refresh after a failed database test closes the idle connections it drops. */
	@Test
	public void refreshClosesIdleConnections() throws Exception
	{
		TNConnectionPool pool = pool();
		PooledConnection idle = (PooledConnection) ConnectionPoolManagerImp.getInstance().getConnectionFromPool("local");
		idle.close();
		// A missing table makes the refresh's test query fail; the finally block restores dual so
		// that later tests still pass the test query.
		pool.getProperties().put("TESTTABLE", "no_such_table");
		try {
			pool.refreshPool();
		} finally {
			pool.getProperties().put("TESTTABLE", "dual");
		}
		assertTrue(idle.getConnection().isClosed());
	}

	@Test
	public void unknownPool() throws Exception
	{
		try {
			ConnectionPoolManagerImp.getInstance().getConnectionFromPool("nosuchpool");
			// Reached only if no exception is thrown; the empty catch accepts the SQLException
			// this test expects.
			fail("unknown pool");
		} catch (SQLException e) {
		}
	}
}
