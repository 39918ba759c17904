/*
 * Exercises SQLExecutor on the mypna pool through an anonymous subclass that supplies the
 * connection and turns each row into an "eca_id:name" string. The first test inserts two rows with
 * one batch and then reads them back twice: once as a single named column, and once through the
 * subclass's row parser. The second test checks that a query matching no rows yields null rather
 * than an empty list.
 */
package com.belrebex.db.sqlutil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.belrebex.db.DbUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

/**
 * SQLExecutor runs SQLStatementWrapper's prepared queries and batches (pool mypna).
 */
public class SQLExecutorTest
{
	/** A subclass as poi/tnf's: a connection from the pool, each row's eca_id and name. */
	private final SQLExecutor executor = new SQLExecutor() {
		// The executor calls this to get the connection for each statement, so every test here
		// talks to the mypna pool.
		protected Connection getConnection() throws SQLException
		{
			return DbUtil.getConnectionFromPool("mypna");
		}

		protected Vector parseResultSet(ResultSet rs) throws SQLException
		{
			Vector v = new Vector();
			while (rs.next()) {
				// Builds strings such as "4000031:batch a"; the second query assertion in
				// batchThenPreparedQuery depends on this exact format.
				v.addElement(rs.getLong("eca_id") + ":" + rs.getString("name"));
			}
			return v;
		}
	};

	private static SQLStatementWrapper query()
	{
		// One bound id is a Long and the other an Integer. Both ids are the ones the batch
		// inserts, and the order by fixes the order of the returned list.
		return new SQLStatementWrapper().appendSql("select eca_id, name from tnp_eca where eca_id between ")
				.append("? and ", 4000031L).append("?", 4000032).appendSql(" order by eca_id");
	}

	@Test
	public void batchThenPreparedQuery() throws Exception
	{
		// append fills the first parameter set and each appendBatchParam adds to another, so the
		// assertion below expects two inserts of one row each.
		SQLStatementWrapper batch = new SQLStatementWrapper()
				.appendSql("insert into tnp_eca (eca_id, name) values (?, ?)")
				.append(4000031L).append("batch a").appendBatchParam(4000032L).appendBatchParam("batch b");
		assertArrayEquals(new int[] { 1, 1 }, executor.executeBatchUpdate(batch));

		// Passing a column name returns that column's values; the call without it on the next line
		// uses parseResultSet instead.
		assertEquals(Arrays.asList("batch a", "batch b"), executor.executeQuery(query(), "name"));
		assertEquals(Arrays.asList("4000031:batch a", "4000032:batch b"), executor.executeQuery(query()));
	}

	@Test
	public void queryWithoutRowsGivesNull() throws Exception
	{
		SQLStatementWrapper none = new SQLStatementWrapper()
				.append("select name from tnp_eca where eca_id = ?", 4000039L);
		// Id 4000039 lies outside the inserted range, so nothing matches and the named-column
		// query returns null, not an empty Vector.
		assertNull(executor.executeQuery(none, "name"));
	}
}
