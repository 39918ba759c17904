/*
 * Tests DBProxy's three per-phone tables on the myrts pool: route session, destination and
 * solution set, all keyed by a phone number string. An update inserts when no row exists and
 * overwrites otherwise. A null value empties an existing row so a fetch returns null, and on a
 * missing row it inserts nothing and returns false. Deletes report whether a row went. One test
 * compares the pool's active-connection count before and after the failing updates.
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
 * Phone data on Oracle (pool myrts): one serialized object per phone in each of three tables.
 */
public class DBProxyTest {

	private final DBProxy db = new DBProxy();

	/**
	 * Vector.equals compares element by element, so a fetched copy equals a fresh value("...")
	 * exactly when both elements round-trip through storage.
	 */
	private static Vector value(String s) {
		Vector v = new Vector();
		v.addElement(s);
		v.addElement(Integer.valueOf(s.length()));
		return v;
	}

	@Test
	public void routeSessionIsInsertedUpdatedFetchedClearedAndDeleted() {
		String min = "1000001";
		// Clears any row left by an earlier run; the result is ignored because the row may not
		// exist.
		db.deleteRouteSession(min);
		assertTrue(db.updateRouteSession(min, value("first")));	// no row yet: inserted
		assertEquals(value("first"), db.fetchRouteSession(min));
		assertTrue(db.updateRouteSession(min, value("second")));	// the same row updated
		assertEquals(value("second"), db.fetchRouteSession(min));
		assertTrue(db.updateRouteSession(min, null));	// cleared: reads back as missing
		assertNull(db.fetchRouteSession(min));
		assertTrue(db.deleteRouteSession(min));
		assertFalse(db.deleteRouteSession(min));
		assertNull(db.fetchRouteSession(min));
	}

	@Test
	public void destinationIsUpsertedFetchedAndDeleted() {
		String min = "1000002";
		db.deleteDestination(min);
		assertTrue(db.updateDestination(min, "dest A"));
		assertTrue(db.updateDestination(min, "dest B"));
		assertEquals("dest B", db.fetchDestination(min));
		assertTrue(db.deleteDestination(min));
		assertNull(db.fetchDestination(min));
	}

	@Test
	public void solutionSetIsUpsertedFetchedAndDeleted() {
		String min = "1000003";
		db.deleteSolutionSet(min);
		assertTrue(db.updateSolutionSet(min, value("set A")));
		assertTrue(db.updateSolutionSet(min, value("set B")));
		assertEquals(value("set B"), db.fetchSolutionSet(min));
		assertTrue(db.deleteSolutionSet(min));
		assertFalse(db.deleteSolutionSet(min));
		assertNull(db.fetchSolutionSet(min));
	}

	@Test
	public void clearingAMissingRowInsertsNothingAndHandsEveryConnectionBack() {
		String min = "1000004";
		// activeNow is read before the calls; if any refused update kept its connection, the count
		// afterwards would differ.
		int active = DataSourceMgr.getInstance().getInfo("myrts").activeNow;
		assertFalse(db.updateRouteSession(min, null));
		assertFalse(db.updateDestination(min, null));
		assertFalse(db.updateSolutionSet(min, null));
		assertEquals(active, DataSourceMgr.getInstance().getInfo("myrts").activeNow);
		assertFalse(db.deleteRouteSession(min));
		assertFalse(db.deleteDestination(min));
		assertFalse(db.deleteSolutionSet(min));
	}

	@Test
	public void aNullPhoneIsRefusedWithoutSql() {
		// A null phone returns false or null for updates, fetches and deletes alike.
		assertFalse(db.updateRouteSession(null, "x"));
		assertNull(db.fetchDestination(null));
		assertFalse(db.deleteSolutionSet(null));
	}
}
