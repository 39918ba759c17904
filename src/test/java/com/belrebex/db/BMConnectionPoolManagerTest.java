/*
 * Checks that the singleton pool manager gives a usable connection for a configured pool name and
 * rejects an undefined name with an SQLException that names it.
 */
package com.belrebex.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.SQLException;

import org.junit.Test;

/**
 * BMConnectionPoolManager over the bitmechanic pool, pool "mypna" of pool.properties.
 */
public class BMConnectionPoolManagerTest
{
	@Test
	public void givesWorkingConnection() throws Exception
	{
		Connection conn = BMConnectionPoolManager.getInstance().getConnectionFromPool("mypna");
		try {
			// A count of zero is expected, so the query only proves the connection works and needs
			// no seeded row.
			assertEquals(0, DbUtil.sqlCount(conn, "select count(*) from tnp_eca where eca_id = 4000099"));
		} finally {
			conn.close();
		}
	}

	@Test
	public void unknownPool() throws Exception
	{
		try {
			BMConnectionPoolManager.getInstance().getConnectionFromPool("nosuchpool");
			fail("unknown pool");
		} catch (SQLException e) {
			assertEquals("nosuchpool not defined in pool.properties file", e.getMessage());
		}
	}
}
