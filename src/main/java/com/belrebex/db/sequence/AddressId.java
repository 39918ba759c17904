/*
 * Returns the next number of the Oracle sequence addressid_seq via DbUtil.sqlLong, so each call
 * advances the sequence whether or not the caller uses the result.
 */
package com.belrebex.db.sequence;

import com.belrebex.db.DbUtil;

import java.sql.Connection;
import java.sql.SQLException;

public class AddressId
{
    public static long nextVal(Connection conn) throws SQLException
    {
	long val;

	if (conn == null)
	    throw new SQLException("Null connection in AddressId.nextVal()");
	try
	{
	    val = DbUtil.sqlLong(conn, "select addressid_seq.NextVal from dual");
	}
	catch (SQLException e)
	{
	    throw e;
	}
	return val;
    }
}
