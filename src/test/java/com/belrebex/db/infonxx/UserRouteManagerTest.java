/*
 * Opens a session for u5000001 and maps its id back to the user, then saves two routes for the
 * same user and shows that the later one is what getRoute returns, with a single tn_user_route row
 * left.
 */
package com.belrebex.db.infonxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;

import org.junit.Test;

import com.belrebex.db.DbUtil;

/** Sessions and saved routes on pool infonxx; user ids u5000001. */
public class UserRouteManagerTest {

	@Test
	public void sessionAndRoute() throws Exception {
		// The test only requires a positive session id back.
		long sessionId = UserRouteManager.addSessionID("u5000001", 123);
		assertTrue(sessionId > 0);
		assertEquals("u5000001", UserRouteManager.getUserID(sessionId));

		assertTrue(UserRouteManager.saveRoute("u5000001", 444, "ORIG", "DEST", 4, "STEP1", 3));
		assertTrue(UserRouteManager.saveRoute("u5000001", 555, "ORIG2", "DEST2", 5, "STEP2", 1));
		UserRoute route = UserRouteManager.getRoute("u5000001");
		assertEquals("ORIG2", route.getOrig());
		assertEquals("DEST2", route.getDest());
		assertEquals("STEP2", route.getRoute());
		assertEquals(5, route.getRouteType());
		assertEquals(1, route.getStatus());
		assertEquals(555, route.getTimestamp());
		Connection conn = DbUtil.getConnectionFromPool("infonxx");
		try {
			// One row after two saves, so saveRoute overwrites the user's route instead of
			// appending.
			assertEquals(1, DbUtil.sqlCount(conn, "select count(*) from tn_user_route where user_id = 'u5000001'"));
		} finally {
			DbUtil.cleanUp(conn);
		}
	}
}
