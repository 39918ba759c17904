/*
 * Tests every id class named in IDS in this package. Each is found by reflection, and its static
 * nextVal(Connection) is called twice on one connection from the mypna pool; the second value must
 * be greater. A null connection must surface as an SQLException, wrapped by reflection.
 */
package com.belrebex.db.sequence;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belrebex.db.DbUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.SQLException;

import org.junit.Test;

/**
 * Each XxxId.nextVal draws increasing values from its sequence.
 */
public class SequenceTest
{
	private static final String[] IDS = { "AddrCatId", "AddrInfoId", "AddressId", "CategoryId",
			"CommunityId", "GroupId", "GroupMemberId", "HierarchyId", "LgId", "MessageId", "OptionId",
			"PhoneCatId", "PhoneId", "PoiId", "StopId", "SyslogId", "TrafficAlertId", "TripId", "UserId" };

	private static Method nextVal(String id) throws Exception
	{
		// getMethod finds only public methods, so each class must expose nextVal(Connection)
		// publicly.
		return Class.forName("com.belrebex.db.sequence." + id).getMethod("nextVal", Connection.class);
	}

	@Test
	public void nextValIncreases() throws Exception
	{
		Connection conn = DbUtil.getConnectionFromPool("mypna");
		try {
			for (int i = 0; i < IDS.length; i++) {
				// The null target works because nextVal is static; the Long result is unboxed for
				// comparison.
				long first = ((Long) nextVal(IDS[i]).invoke(null, conn)).longValue();
				long second = ((Long) nextVal(IDS[i]).invoke(null, conn)).longValue();
				// The class name is the failure message, so a failing sequence is named.
				assertTrue(IDS[i], second > first);
			}
		} finally {
			DbUtil.cleanUp(conn);
		}
	}

	@Test
	public void nullConnectionThrows() throws Exception
	{
		try {
			// Wrapping null in an array passes one null argument rather than a null argument
			// array.
			nextVal("UserId").invoke(null, new Object[] { null });
			fail("null connection");
		} catch (InvocationTargetException e) {
			// Method.invoke wraps whatever nextVal throws, so the SQLException is checked as the
			// cause.
			assertTrue(e.getCause() instanceof SQLException);
		}
	}
}
