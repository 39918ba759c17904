package com.belrebex.db.datasource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;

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
		assertEquals(active, mgr.getInfo("mypna").activeNow);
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
