/*
 * Checks DataSourceMgr's singleton against pool mypna as pool.properties sets it up: the reported
 * figures, the active count moving with a held connection, defaults for unset settings, and the
 * answers for a pool name that does not exist. One test borrows until the pool is spent and
 * expects the static CheckThread.COUNT to rise by one after a TestThread has run.
 */
package com.belrebex.db.datasource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * DataSourceMgr's pools of pool.properties and their figures.
 */
public class DataSourceMgrTest
{
	@Test
	public void reportsPoolFigures() throws Exception
	{
		DataSourceMgr mgr = DataSourceMgr.getInstance();
		// Taken before borrowing because other connections may already be active; the assertions
		// compare with this baseline, not with zero.
		int active = mgr.getInfo("mypna").activeNow;
		Connection conn = mgr.getConnection("mypna");
		try {
			DataSourceMgr.DataSourceInformation info = mgr.getInfo("mypna");
			assertEquals("mypna", info.name);
			assertEquals("jdbc/mypna", info.jndiname);
			assertEquals(active + 1, info.activeNow);
			// configured in pool.properties
			assertEquals(24, info.activeMax);
			assertEquals(10000, info.maxWait);
			assertTrue(mgr.getDatasourceInfo("mypna").startsWith("DataSourceName:mypna<br/>MaxActiveNumber:24<br/>"));
		} finally {
			conn.close();
		}
		// Closing hands the connection back, so the count returns to the baseline.
		assertEquals(active, mgr.getInfo("mypna").activeNow);
	}

	/** A load-test thread that gets no connection from the spent pool is still counted. */
	@Test
	public void aThreadWithoutAConnectionIsCounted() throws Exception
	{
		DataSourceMgr mgr = DataSourceMgr.getInstance();
		List held = new ArrayList();
		try {
			// Borrows until activeNow reaches activeMax, 24 by the configuration, so the thread's
			// request finds no free connection.
			while (mgr.getInfo("mypna").activeNow < mgr.getInfo("mypna").activeMax) {
				held.add(mgr.getConnection("mypna"));
			}
			int count = CheckThread.COUNT;
			TestThread t = new TestThread();
			t.start();
			// ends the wait for a free connection
			t.interrupt();
			// A bounded join of 20000 ms keeps a stuck thread from hanging the test.
			t.join(20000);
			assertEquals(count + 1, CheckThread.COUNT);
		} finally {
			// The held connections go back in finally so later tests do not find the pool spent.
			for (int i = 0; i < held.size(); i++) {
				((Connection) held.get(i)).close();
			}
		}
	}

	/** Settings pool.properties leaves out take DataSourceMgr's defaults. */
	@Test
	public void unsetSettingsTakeDefaults()
	{
		DataSourceMgr.DataSourceInformation info = DataSourceMgr.getInstance().getInfo("mypna");
		assertEquals(6000000, info.minEvictableIdleTimeMillis);
		assertEquals(9000000, info.timeBetweenEvictionRunsMillis);
	}

	@Test
	public void unknownPool()
	{
		DataSourceMgr mgr = DataSourceMgr.getInstance();
		assertNull(mgr.getConnection("nosuchpool"));
		assertNull(mgr.getInfo("nosuchpool"));
		assertEquals("No such datasource associated!", mgr.getDatasourceInfo("nosuchpool"));
	}
}
