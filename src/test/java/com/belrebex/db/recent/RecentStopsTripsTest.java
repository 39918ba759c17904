/*
 * Tests recent stops and recent trips against the database, each under its own user id.
 * RecentStops is driven call by call: update, count, fetch, delete. RecentTrips keeps one stored
 * list of trips. Every put or delete is saved, so a fresh RecentTrips instance reads back the same
 * order. The last test replaces RecentTS's database hooks with an in-memory buffer, so only the id
 * handling in put runs.
 */
package com.belrebex.db.recent;

import static org.junit.Assert.*;

import com.belrebex.db.address.Address;
import com.belrebex.db.trip.RecentTSManager;
import com.belrebex.db.trip.Stop;
import com.belrebex.db.trip.Trip;
import com.belrebex.mapproxy.MapProxy;
import com.belrebex.util.LRUBuffer;

import java.util.Vector;

import org.junit.Test;

/** Recent stops through the standalone procedures, recent trips as one stored LRU list. */
public class RecentStopsTripsTest {

	/**
	 * City, longitude, validity and geocoding source are fixed. Two stops built with the same
	 * street and latitude therefore carry the same address, which is what the update and put
	 * matching tests rely on.
	 */
	static Stop stop(String label, String street, double lat, String flag) {
		Address a = new Address();
		a.setStreet(street);
		a.setCity("Springfield");
		a.setLat(lat);
		a.setLon(-89.65);
		a.setValidInd(1);
		a.setGeoCodingSource(MapProxy.getGeocodingSource());
		return new Stop().setLabel(label).setAddress(a).setSourceFlag(flag);
	}

	@Test
	public void recentStops() {
		long user = 9000201L;
		RecentStops recent = new RecentStops();
		// Clearing first makes the counts below start from zero, whatever an earlier run left for
		// this user.
		assertTrue(recent.deleteAllRecentStops(user));
		// A null stop is refused with false rather than an exception.
		assertFalse(recent.updateRecentStop(user, null));
		assertTrue(recent.updateRecentStop(user, stop("home", "1 Oak St", 39.1, "H")));
		assertTrue(recent.updateRecentStop(user, stop("work", "2 Oak St", 39.2, "W")));
		// the same address again: moved to the top with its new label, no new row
		assertTrue(recent.updateRecentStop(user, stop("home again", "1 Oak St", 39.1, "H")));
		// Two rows, not three: the third update matched the first address and replaced it.
		assertEquals(2, recent.countRecentStop(user));

		// The newest stop comes first, so index 0 is the "home again" update.
		Vector all = recent.fetchAllRecentStops(user);
		assertEquals(2, all.size());
		Stop top = (Stop) all.elementAt(0);
		assertEquals("home again", top.getLabel());
		assertEquals("1 Oak St", top.getAddress().getStreet());
		assertEquals(39.1, top.getAddress().getLat(), 1e-9);
		assertEquals(1, top.getAddress().getValidInd());
		// With a source flag, only stops carrying that flag are returned.
		Vector work = recent.fetchAllRecentStops(user, "W");
		assertEquals(1, work.size());
		long workId = ((Stop) work.elementAt(0)).getStopId();
		assertEquals("work", recent.fetchRecentStop(user, workId).getLabel());

		assertTrue(recent.deleteRecentStop(user, workId));
		// The stop is already gone, so a second delete matches nothing and returns false.
		assertFalse(recent.deleteRecentStop(user, workId));
		assertNull(recent.fetchRecentStop(user, workId));
		assertEquals(1, recent.countRecentStop(user));
		assertTrue(recent.deleteAllRecentStops(user));
		assertEquals(0, recent.countRecentStop(user));
		assertEquals(0, recent.fetchAllRecentStops(user).size());
	}

	/**
	 * The division is in doubles, so each trip gets a distinct latitude, for example trip(11)
	 * gives 40.11. Calling trip(2) again rebuilds exactly the stop of t[2].
	 */
	static Trip trip(int n) {
		Trip t = new Trip().setLabel("trip " + n).setUserId(9000202L).setStops(new Vector());
		t.addStop(stop("stop " + n, n + " Pine St", 40.0 + n / 100.0, "H"));
		return t;
	}

	@Test
	public void recentTripsKeepTheTenMostRecent() throws Exception {
		long user = 9000202L;
		RecentTrips trips = new RecentTrips(user);
		Trip[] t = new Trip[13];
		for (int i = 1; i <= 10; i++) {
			t[i] = trip(i);
			// Each put returns null while the list has room and returns the evicted trip once it
			// is full.
			assertNull(trips.put(t[i]));
		}
		// Trips not yet saved under a database id get negative temporary ids.
		assertTrue(t[1].getTripId() < 0);
		// the 11th pushes out the oldest; a trip put again (same stops) moves to the top
		assertEquals(t[1].getTripId(), trips.put(trip(11)).getTripId());
		// The rebuilt trip 2 matches t[2] by its stops and moves to the top, so nothing is
		// evicted. The order is now 2, 11, 10 down to 3, which puts trip 3 at index 9.
		assertNull(trips.put(trip(2)));
		// A new instance loads from the database, which proves the puts were stored.
		Vector v = new RecentTrips(user).getVector();
		assertEquals(10, v.size());
		assertEquals("trip 2", ((Trip) v.elementAt(0)).getLabel());
		assertEquals("trip 11", ((Trip) v.elementAt(1)).getLabel());
		assertEquals("trip 3", ((Trip) v.elementAt(9)).getLabel());
		assertEquals("trip 5", trips.findTrip(t[5].getTripId()).getLabel());
		assertEquals(10, new RecentTSManager().fetchAllRecentTrip(user).size());

		// The delete is stored at once, so a fresh instance no longer finds t[5].
		trips.delete(t[5]);
		assertNull(new RecentTrips(user).findTrip(t[5].getTripId()));
		assertEquals(9, new RecentTrips(user).getVector().size());
		assertTrue(trips.deleteAll(user));
		assertEquals(0, new RecentTrips(user).getVector().size());
	}

	/** Slip (RecentTS.put): a stop with a temporary id kept it when its address had a real id. */
	@Test
	public void stopWithTemporaryIdTakesItsAddressId() {
		// The overrides keep the list in a 10-entry buffer in memory and make saving a no-op, so
		// put runs without a database.
		RecentTS list = new RecentTS(9000203L) {
			private final LRUBuffer stored = new LRUBuffer(new Vector(), 10);
			protected void sendBufferToDB() { }
			protected Object touch(Object obj) { return obj; }
			protected LRUBuffer getBufferFromDB() { return stored; }
			public void print() { }
		};
		Stop fresh = stop("fresh", "3 Elm St", 41.0, "H");
		list.put(fresh);
		// The first temporary id handed out here is -100, and the stop's address gets the same
		// value.
		assertEquals(-100, fresh.getStopId());
		assertEquals(-100, fresh.getAddress().getAddressId());
		// The stop has a temporary id, but its address already has the real id 5001, which put
		// must copy onto the stop.
		Stop saved = stop("saved", "4 Elm St", 41.1, "H").setStopId(-101);
		saved.getAddress().setAddressId(5001);
		list.put(saved);
		assertEquals(5001, saved.getStopId());
		assertEquals(2, list.getVector().size());
	}
}
