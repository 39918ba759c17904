/*
 * Tests MySQLDBProxy's per-phone route session and destination on the mysqlrts pool. The contract
 * matches the Oracle proxy: an update inserts or overwrites, a null value empties an existing row,
 * and a null on a missing row returns false and inserts nothing. The pool's active-connection
 * count must be the same after those refused updates.
 */
package com.belrebex.db.rts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belrebex.db.datasource.DataSourceMgr;

import java.util.Vector;

import org.junit.Test;

/**
 * Phone data on MariaDB (pool mysqlrts): one serialized route session and destination per phone.
 */
public class MySQLDBProxyTest {

	private final MySQLDBProxy db = new MySQLDBProxy();

	@Test
	public void routeSessionIsInsertedUpdatedFetchedClearedAndDeleted() {
		String min = "1000071";
		// The same Vector is changed between the two updates, so the fetch only equals it if the
		// second update was stored.
		Vector session = new Vector();
		session.addElement("leg 1");
		// Clears leftovers from an earlier run; the result is not checked.
		db.deleteRouteSession(min);
		assertTrue(db.updateRouteSession(min, session));	// no row yet: inserted
		session.addElement("leg 2");
		assertTrue(db.updateRouteSession(min, session));	// the same row updated
		assertEquals(session, db.fetchRouteSession(min));
		assertTrue(db.updateRouteSession(min, null));	// cleared: reads back as missing
		assertNull(db.fetchRouteSession(min));
		assertTrue(db.deleteRouteSession(min));
		assertFalse(db.deleteRouteSession(min));
	}

	@Test
	public void destinationIsUpsertedFetchedAndDeleted() {
		String min = "1000072";
		db.deleteDestination(min);
		assertTrue(db.updateDestination(min, "dest A"));
		assertTrue(db.updateDestination(min, "dest B"));
		assertEquals("dest B", db.fetchDestination(min));
		assertTrue(db.deleteDestination(min));
		assertNull(db.fetchDestination(min));
	}

	@Test
	public void clearingAMissingRowInsertsNothingAndHandsEveryConnectionBack() {
		String min = "1000073";
		// activeNow is compared before and after to show the refused updates returned their
		// connections.
		int active = DataSourceMgr.getInstance().getInfo("mysqlrts").activeNow;
		assertFalse(db.updateRouteSession(min, null));
		assertFalse(db.updateDestination(min, null));
		assertEquals(active, DataSourceMgr.getInstance().getInfo("mysqlrts").activeNow);
		assertFalse(db.deleteRouteSession(min));
		assertFalse(db.deleteDestination(min));
	}
}
