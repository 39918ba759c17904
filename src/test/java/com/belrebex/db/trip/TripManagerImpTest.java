/*
 * Runs TripManagerImp on pool mypna for the users 9000101 to 9000104, one per test, so counts such
 * as countTrips see only that test's rows. The tests add, fetch, reorder, update and delete trips
 * and stops, check the limits of 20 trips and 10 stops, and handle recent trips and stops. The
 * trip and stop helpers build the fixtures, and rows() counts table rows directly to show that
 * deletes also remove address rows.
 */
package com.belrebex.db.trip;

import static org.junit.Assert.*;

import com.belrebex.db.DbUtil;
import com.belrebex.db.datasource.DataSourceMgr;
import com.belrebex.db.StopUpperLimitException;
import com.belrebex.db.TripUpperLimitException;
import com.belrebex.db.address.Address;
import com.belrebex.mapproxy.MapProxy;

import java.sql.Connection;
import java.util.Vector;

import org.junit.Test;

/** Saved trips with their stops, and recent trips and stops kept as flags (pool mypna). */
public class TripManagerImpTest {

	/**
	 * Every address is in the same city at lon -89.65; only the street and the lat vary.
	 */
	static Stop stop(String label, String street, double lat) {
		Address a = new Address();
		a.setStreet(street);
		a.setCity("Springfield");
		a.setProvince("IL");
		a.setPostalCode("62701");
		a.setLat(lat);
		a.setLon(-89.65);
		a.setGeoCodingSource(MapProxy.getGeocodingSource());
		return new Stop().setLabel(label).setAddress(a);
	}

	/**
	 * Stop i gets label "label-i", street "i Main St" and lat 39 + i/100, so trip("Home", 2) holds
	 * Home-1 at 39.01 and Home-2 at 39.02.
	 */
	static Trip trip(String label, int stops) {
		Trip t = new Trip().setLabel(label).setStops(new Vector());
		for (int i = 1; i <= stops; i++) {
			t.addStop(stop(label + "-" + i, i + " Main St", 39.0 + i / 100.0));
		}
		return t;
	}

	/**
	 * The pooled connection is given back in finally, even when the count throws.
	 */
	static int rows(String sql) throws Exception {
		Connection conn = DbUtil.getConnectionFromPool("mypna");
		try {
			return DbUtil.sqlCount(conn, sql);
		} finally {
			DbUtil.cleanUp(conn);
		}
	}

	@Test
	public void tripsAndStops() throws Exception {
		// The manager is bound to user 9000101, so fetchOneSecure for user 9000199 returns null.
		TripManager mgr = new TripManagerImp(9000101L);
		Trip home = trip("Home", 2);
		assertTrue(mgr.addTrip(home));
		assertTrue(mgr.addTrip(trip("airport", 1)));
		// addTrip has written the generated id into home.
		long id = home.getTripId();

		assertEquals("Home", mgr.fetchOne(id).getLabel());
		assertNull(mgr.fetchOneSecure(id, 9000199L));
		assertEquals(2, mgr.fetchAll("trip_id").size());
		// an order name that is no column of tn_trip falls back to trip_seq
		assertEquals(2, mgr.fetchAll("1; delete from tn_trip").size());
		// The boolean reverses the label order: one setting puts "Home" first, the other
		// "airport".
		assertEquals("Home", ((Trip) mgr.fetchAllOrder("label", false).elementAt(0)).getLabel());
		assertEquals("airport", ((Trip) mgr.fetchAllOrder("label", true).elementAt(0)).getLabel());
		// The pool's active count is taken before the two calls, so the later equality shows that
		// each call returned its connection.
		int active = DataSourceMgr.getInstance().getInfo("mypna").activeNow;
		assertTrue(mgr.fetchAllLabel().contains("airport"));
		assertEquals(2, mgr.fetchLightTrips(9000101L).size());
		// both give their connection back to the pool
		assertEquals(active, DataSourceMgr.getInstance().getInfo("mypna").activeNow);
		assertTrue(mgr.isTripExistingForUser("Home", 9000101L));
		Vector stops = mgr.fetchAllStop(id);
		assertEquals("2 Main St", ((Stop) stops.elementAt(1)).getAddress().getStreet());
		assertEquals(2, mgr.countTrips());
		assertEquals(2, mgr.countStops(id));

		// update: new label, stops in reverse order, one stop relabelled
		Stop first = (Stop) stops.elementAt(0);
		Stop second = (Stop) stops.elementAt(1);
		// updateTrip stores the stops in the new order, so the former second stop comes back
		// first.
		home.setLabel("Home again").setStops(new Vector());
		home.addStop(second);
		home.addStop(first);
		assertTrue(mgr.updateTrip(home));
		first.setLabel("renamed");
		// This relabels the first stop in place; fetchOneStop then reads the new label.
		assertTrue(mgr.updateTripStop(null, id, 2, first));
		assertEquals("Home again", mgr.fetchOne(id).getLabel());
		stops = mgr.fetchAllStop(id);
		assertEquals(second.getStopId(), ((Stop) stops.elementAt(0)).getStopId());
		assertEquals("renamed", mgr.fetchOneStop(first.getStopId()).getLabel());

		// delete a stop (with its address), then the trip
		assertTrue(mgr.deleteStop(second.getStopId()));
		assertNull(mgr.fetchOneStop(second.getStopId()));
		// deleteStop also removes the stop's address row.
		assertEquals(0, rows("select count(*) from tn_address where address_id = "
				+ second.getAddress().getAddressId()));
		assertEquals(1, mgr.countStops(id));
		assertTrue(mgr.deleteTrip(id));
		assertNull(mgr.fetchOne(id));
		// Deleting the trip also removes its remaining stop, and a second delete of the same id
		// returns false.
		assertNull(mgr.fetchOneStop(first.getStopId()));
		assertFalse(mgr.deleteTrip(id));
	}

	@Test
	public void limitsOfTwentyTripsAndTenStops() throws Exception {
		TripManager mgr = new TripManagerImp(9000102L);
		// The ten-stop trip is the first of 20; the loop adds trips 2 to 20.
		Trip full = trip("ten stops", 10);
		mgr.addTrip(full);
		for (int i = 2; i <= 20; i++) {
			mgr.addTrip(trip("trip " + i, 0));
		}
		try {
			// The 21st trip throws TripUpperLimitException and the count stays at 20.
			mgr.addTrip(trip("trip 21", 0));
			fail("21st trip stored");
		} catch (TripUpperLimitException e) {
			assertEquals(20, mgr.countTrips());
		}
		try {
			// An 11th stop throws StopUpperLimitException and the trip keeps 10 stops.
			mgr.addTripStop(null, full.getTripId(), 11, stop("eleventh", "11 Main St", 39.5));
			fail("11th stop stored");
		} catch (StopUpperLimitException e) {
			assertEquals(10, mgr.countStops(full.getTripId()));
		}
		try {
			new TripManagerImp().countTrips();
			fail("counted the trips of no user");
		} catch (java.sql.SQLException e) {
			// a manager without a user id refuses, so it can add no trip either
		}
	}

	/** Slip: the stop limit was counted on another connection, so addTrip stored all 11 stops. */
	@Test
	public void addTripRefusesTheEleventhStop() throws Exception {
		TripManager mgr = new TripManagerImp(9000103L);
		// addTrip throws on the 11th stop, but the trip id is set and 10 stops stay stored.
		Trip trip = trip("eleven stops", 11);
		try {
			mgr.addTrip(trip);
			fail("trip with 11 stops accepted");
		} catch (StopUpperLimitException e) {
			assertEquals(10, mgr.countStops(trip.getTripId()));
		}
	}

	@Test
	public void recentTripsAndStops() throws Exception {
		TripManager mgr = new TripManagerImp(9000104L);
		// Each trip carries the user id itself, besides the manager's.
		Trip older = trip("older", 1).setUserId(9000104L);
		Trip newer = trip("newer", 1).setUserId(9000104L);
		// Slip: a trip not marked recent was stored without the flag and never listed.
		assertTrue(mgr.addRecentTrip(older) > 0);
		assertTrue(mgr.addRecentTrip(newer) > 0);
		assertEquals(2, mgr.fetchAllRecentTrip(9000104L).size());
		// Recent trips are not listed among saved trips, so fetchAll sees none.
		assertEquals(0, mgr.fetchAll(null).size());
		// Slip: touching set update_time, while recent trips are ordered by last_access_time
		// (never touched ones last).
		assertTrue(mgr.touchRecentTrip(newer));
		// The touched trip now comes first and has a last access time.
		Trip first = (Trip) mgr.fetchAllRecentTrip(9000104L).elementAt(0);
		assertEquals(newer.getTripId(), first.getTripId());
		assertNotNull(first.getLastAccessTime());
		assertTrue(mgr.deleteAllRecentTrips(9000104L));
		assertEquals(0, mgr.fetchAllRecentTrip(9000104L).size());
		// deleteAllRecentTrips also removes the stop rows of the trips.
		assertEquals(0, rows("select count(*) from tn_trip_stop where trip_id = " + older.getTripId()));

		Stop s = stop("cafe", "5 Elm St", 40.1).setUserId(9000104L).setRecentStopInd(true);
		assertTrue(mgr.addRecentStop(s) > 0);
		assertTrue(mgr.touchRecentStop(s));
		Vector recent = mgr.fetchAllRecentStops(9000104L);
		assertEquals(1, recent.size());
		assertEquals("5 Elm St", ((Stop) recent.elementAt(0)).getAddress().getStreet());
		assertTrue(mgr.deleteAllRecentStops(9000104L));
		assertEquals(0, mgr.fetchAllRecentStops(9000104L).size());
		// Clearing the recent stops also removes their address rows.
		assertEquals(0, rows("select count(*) from tn_address where address_id = "
				+ s.getAddress().getAddressId()));
	}
}
