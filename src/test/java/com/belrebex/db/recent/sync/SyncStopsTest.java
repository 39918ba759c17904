/*
 * Tests the handset sync of recent stops (SyncRecentStops) and favourites (SyncFavorite). Each
 * call carries a user and a time stamp. Inserts and syncs return a SyncInfo whose insert and
 * delete lists tell the handset which stops to add and which to drop. syncRecentStops and
 * syncFavorites report every change after a given time, so the tests write at increasing times
 * (2000, 3000, ...) and query between them.
 */
package com.belrebex.db.recent.sync;

import static org.junit.Assert.*;

import com.belrebex.db.address.Address;
import com.belrebex.db.trip.Stop;
import com.belrebex.db.trip.sync.SyncInfo;
import com.belrebex.mapproxy.MapProxy;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

/** Recent stops and favourites synced with a handset (pkg_recent_stop, pkg_my_favorite). */
public class SyncStopsTest {

	/**
	 * Stops share city, longitude and source flag "H", so street and latitude alone decide whether
	 * two stops are the same address.
	 */
	static Stop stop(String label, String street, double lat) {
		Address a = new Address();
		a.setStreet(street);
		a.setCity("Springfield");
		a.setLat(lat);
		a.setLon(-89.65);
		a.setValidInd(1);
		a.setGeoCodingSource(MapProxy.getGeocodingSource());
		return new Stop().setLabel(label).setAddress(a).setSourceFlag("H");
	}

	/**
	 * Sorting makes the id lists comparable no matter what order the server returns them in.
	 */
	static long[] ids(Stop[] stops) {
		long[] ids = new long[stops.length];
		for (int i = 0; i < stops.length; i++) {
			ids[i] = stops[i].getStopId();
		}
		Arrays.sort(ids);
		return ids;
	}

	@Test
	public void recentStops() {
		long user = 9000301L;
		SyncRecentStops sync = new SyncRecentStops();
		SyncInfo in = sync.insertRecentStops(user, 2000, new Stop[] {
				stop("home", "1 Elm St", 39.1), stop("school", "2 Oak St", 39.2) });
		assertEquals(0, in.getDeleteStops().length);
		assertEquals(2, in.getInsertStops().length);
		// Inserted stops come back newest first: school, given second, sits at index 0 and home at
		// index 1.
		long school = in.getInsertStops()[0].getStopId();
		long home = in.getInsertStops()[1].getStopId();
		assertEquals("school", in.getInsertStops()[0].getLabel());

		// the same address again is promoted: the handset deletes its copy and inserts the new one
		in = sync.insertRecentStops(user, 3000, new Stop[] { stop("home 2", "1 Elm St", 39.1) });
		assertArrayEquals(new long[] { home }, in.getDeleteStops());
		assertEquals("home 2", in.getInsertStops()[0].getLabel());
		assertTrue(sync.updateRecentStop(user, 3500, stop("gym", "3 Ash St", 39.3)));
		assertEquals(3, sync.countRecentStop(user));

		// A start id of -1 pages from the top. Two per page gives gym (3500) and then home 2
		// (3000).
		Stop[] page = sync.fetchMoreRecentStops(user, -1, 2);
		assertEquals("gym", page[0].getLabel());
		assertEquals("home 2", page[1].getLabel());
		// Paging from home's id returns only school, the oldest entry, even though up to 5 were
		// allowed.
		page = sync.fetchMoreRecentStops(user, home, 5);
		assertEquals(1, page.length);
		assertEquals(school, page[0].getStopId());
		assertEquals("school", sync.fetchRecentStop(user, school, 3600, "H").getLabel());
		assertEquals(3, sync.fetchAllRecentStops(user, "H").size());
		// The search text " elm " finds "1 Elm St" although the case differs.
		assertEquals("1 Elm St", sync.queryRencentStop(user, -1, " elm ", 5)[0].getAddress().getStreet());

		assertTrue(sync.deleteRecentStop(user, school, 4000, "H"));
		// Changes after time 2500: home 2 (3000) and gym (3500) were inserted, and school was
		// deleted at 4000.
		SyncInfo since = sync.syncRecentStops(user, 2500);
		assertEquals(2, since.getInsertStops().length);
		assertArrayEquals(new long[] { school }, since.getDeleteStops());
		assertEquals(0, sync.syncRecentStops(user, 5000).getInsertStops().length);

		// a source flag is required; one stop that fails ends the insert with null
		assertFalse(sync.deleteAllRecentStops(user, 6000, ""));
		// A null entry in the array makes the whole insert return null.
		assertNull(sync.insertRecentStops(user, 6000, new Stop[] { null }));
		assertTrue(sync.deleteAllRecentStops(user, 6000, "H"));
		assertEquals(0, sync.countRecentStop(user));
		// The delete-all at 6000 lists every remaining stop as deleted since 5000. These are
		// exactly the two stops reported as inserted since 2500.
		long[] deleted = sync.syncRecentStops(user, 5000).getDeleteStops();
		Arrays.sort(deleted);
		assertArrayEquals(ids(since.getInsertStops()), deleted);
	}

	@Test
	public void favorites() {
		long user = 9000302L;
		SyncFavorite sync = new SyncFavorite();
		SyncInfo in = sync.insertFavorites(user, 100, new Stop[] {
				stop("mom", "7 Birch Rd", 38.1), stop("dad", "8 Birch Rd", 38.2) });
		// Newest first again, so mom, given first, is at index 1.
		long mom = in.getInsertStops()[1].getStopId();
		// The same address relabels the existing favourite rather than adding one, so the count
		// stays 2.
		assertTrue(sync.updateFavorite(user, 200, stop("mother", "7 Birch Rd", 38.1)));
		assertEquals(2, sync.countFavorite(user));
		assertEquals("mother", sync.fetchFavorite(user, mom, 300, "H").getLabel());
		Stop[] more = sync.fetchMoreFavorites(user, mom, 5);
		assertEquals("dad", more[0].getLabel());
		// Searching from mom's id with "birch" finds only dad, though both streets contain Birch.
		assertEquals(1, sync.queryFavorite(user, mom, "birch", 5).length);

		assertTrue(sync.deleteFavorite(user, more[0].getStopId(), 400, "H"));
		// Since 150, mom counts as inserted because of the update at 200, and dad as deleted at
		// 400.
		SyncInfo since = sync.syncFavorites(user, 150);
		assertEquals(mom, since.getInsertStops()[0].getStopId());
		assertArrayEquals(new long[] { more[0].getStopId() }, since.getDeleteStops());
		assertTrue(sync.deleteAllFavorite(user, 500, "H"));
		assertEquals(0, sync.fetchAllFavorites(user).size());
	}

	/** Slip: the address id was never set, so every fetched stop had address id -1. */
	@Test
	public void fetchedStopsKeepTheirOwnAddressIds() {
		long user = 9000303L;
		SyncFavorite sync = new SyncFavorite();
		sync.insertFavorites(user, 100, new Stop[] { stop("a", "1 Pine St", 37.1), stop("b", "2 Pine St", 37.2) });
		Vector all = sync.fetchAllFavorites(user);
		// Fetched favourites come newest first, so b is at index 0.
		Stop b = (Stop) all.elementAt(0);
		Stop a = (Stop) all.elementAt(1);
		// For these stops the fetched address id equals the stop id.
		assertEquals(b.getStopId(), b.getAddress().getAddressId());
		assertFalse(a.equals(b));
	}
}
