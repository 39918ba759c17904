/*
 * Takes one pooled connection through an insert, lookups, an update and a delete of a test row,
 * checking DbUtil's literal builders against the database. It then reaches a second pool and
 * finally the failure paths for an unknown pool and invalid SQL.
 */
package com.belrebex.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.junit.Test;

/**
 * A pooled connection by pool name and DbUtil's SQL helpers, through DataSourceMgr and
 * pool.properties to the Oracle stand-in (pool mypna) and to MariaDB (pool mysqlrts).
 */
public class DbUtilTest
{
	@Test
	public void borrowsFromPoolAndRoundTripsARow() throws Exception
	{
		Connection conn = DbUtil.getConnectionFromPool("mypna");
		try {
			// Pooled connections are expected in auto-commit mode, so each statement below takes
			// effect without an explicit commit.
			assertTrue(conn.getAutoCommit());
			assertEquals(1, DbUtil.execSql(conn, "insert into tnp_eca (eca_id, name) values (4000001, "
					+ DbUtil.toValue("O'Neil ") + ")"));
			assertEquals(1, DbUtil.sqlCount(conn, "select count(*) from tnp_eca where eca_id = 4000001 and "
					+ DbUtil.toSetValue("name", "O'Neil")));
			assertEquals(4000001L, DbUtil.sqlLong(conn, "select eca_id from tnp_eca where name = 'O''Neil'"));
			// toSetValue with an empty string is expected to store NULL, which the next count
			// checks with is null.
			assertEquals(1, DbUtil.execSql(conn, "update tnp_eca set " + DbUtil.toSetValue("name", "")
					+ " where eca_id = 4000001"));
			assertEquals(1, DbUtil.sqlCount(conn, "select count(*) from tnp_eca where eca_id = 4000001 and name is null"));
			assertEquals(1, DbUtil.execSql(conn, "delete from tnp_eca where eca_id = 4000001"));
			// a Timestamp as an Oracle date literal, to the second
			Timestamp ts = Timestamp.valueOf("2004-01-05 15:04:05.25");
			// The .25 s in ts must be cut, otherwise the comparison with 15:04:05 finds no row and
			// the count is 0.
			assertEquals(1, DbUtil.sqlCount(conn, "select count(*) from dual where "
					+ DbUtil.toOracleDateTime(ts) + " = timestamp '2004-01-05 15:04:05'"));
		} finally {
			DbUtil.cleanUp(conn);
		}
	}

	@Test
	public void reachesMariaDbPool() throws Exception
	{
		Connection conn = DbUtil.getConnectionFromPool("mysqlrts");
		try {
			assertEquals(0, DbUtil.sqlCount(conn, "select count(*) from tn_data_repository where min = '4000001'"));
		} finally {
			DbUtil.cleanUp(conn);
		}
	}

	@Test
	public void unknownPoolAndBadSqlFail() throws Exception
	{
		try {
			DbUtil.getConnectionFromPool("nosuchpool");
			fail("unknown pool");
		} catch (TnConnectionException e) {
		}
		Connection conn = DbUtil.getConnectionFromPool("mypna");
		try {
			DbUtil.execSql(conn, "update nosuchtable set x = 1");
			fail("bad SQL");
		} catch (SQLException e) {
		} finally {
			DbUtil.cleanUp(conn);
		}
	}
}
