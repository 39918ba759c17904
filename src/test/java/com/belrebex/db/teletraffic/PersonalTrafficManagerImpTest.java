/*
 * Exercises PersonalTrafficManagerImp, the personal-route and My Traffic alert batch, with
 * TrafficManagerImp used for setup. The route test finds a route hit by an incident and flags it,
 * attaches a second incident and verifies it by alert id, then runs the reset and midnight passes.
 * The flag test does the same for a city entry's alert_flag. The zone tests build each alert
 * window from the current wall clock of each zone, using local(), and check that verifyAlert
 * selects it for that zone's offset.
 */
package com.belrebex.db.teletraffic;

import static com.belrebex.db.teletraffic.TrafficTestData.column;
import static com.belrebex.db.teletraffic.TrafficTestData.entry;
import static com.belrebex.db.teletraffic.TrafficTestData.everyDay;
import static com.belrebex.db.TestRows.exec;
import static com.belrebex.db.teletraffic.TrafficTestData.ids;
import static com.belrebex.db.teletraffic.TrafficTestData.incident;
import static com.belrebex.db.teletraffic.TrafficTestData.location;
import static com.belrebex.db.teletraffic.TrafficTestData.minutes;
import static com.belrebex.db.teletraffic.TrafficTestData.route;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

import org.junit.Assume;
import org.junit.Test;

/**
 * The personal-route alert batch.
 */
public class PersonalTrafficManagerImpTest
{
	private final PersonalTrafficManagerImp p = new PersonalTrafficManagerImp();
	private final TrafficManagerImp mgr = new TrafficManagerImp();

	@Test
	public void affectedRoutesFoundMarkedAndCleared() throws Exception
	{
		long user = 12000701L, trip = 12000702L;
		// The traffic_market column is what getPersonalMarket returns for this user.
		exec("insert into tn_user (user_id, traffic_market) values (?, 'SEA')", user);
		location(12000711L, "SEA", "I-5", "SEATTLE", 47.60, -122.33);
		location(12000712L, "SEA", "I-5", "SEATTLE", 47.62, -122.33);
		// Both locations lie on the route from 47.59 to 47.63, so the trip gets two route rows.
		mgr.definePersonalRoute(route(47.59, -122.33, 47.63, -122.33), user, trip);
		TrafficIncident first = incident(12000701L, "SEA", "SEATTLE", "I-5", 47.60, -122.33);
		first.setLocationId(12000711L);
		mgr.addTrafficIncident(first);
		// Each row prints as "location incident flag", with "-" standing for a null alert_flag.
		String routeRows = "select location_id || ' ' || incident_id || ' ' || nvl(alert_flag, '-') "
				+ "from tn_traffic_route where trip_id = ? order by location_id";

		TrafficRoute affected = null;
		// Lists affected routes of all users, so the test picks its own trip out of the list.
		Vector v = p.getAllUsersWithAffectedRoutes();
		for (int i = 0; i < v.size(); i++)
			if (((TrafficRoute) v.elementAt(i)).getTripID() == trip)
				affected = (TrafficRoute) v.elementAt(i);
		assertEquals(12000711L, affected.getLocationID());
		assertEquals(12000701L, affected.getIncID());
		assertTrue(p.setAffectedPersonalRouteStatus(affected));
		// Only the affected row is flagged "No"; the other keeps incident 0 and no flag.
		assertEquals(Arrays.asList("12000711 12000701 No", "12000712 0 -"), column(routeRows, trip));
		assertEquals(1, p.getIncidentIDPersonalRouteStatus(12000701L).size());
		assertEquals(1, p.getAffectedPersonalRoute(user).size());
		assertEquals(1, p.verifyTrafficRoute(first).size());

		TrafficRoute second = new TrafficRoute();
		second.setUID(user);
		second.setTripID(trip);
		second.setMarket("SEA");
		second.setLocationID(12000712L);
		second.setIncID(12000702L);
		// Attaches incident 12000702, which was never added as an incident, to the second
		// location.
		assertTrue(p.setIncidentIDAlongPersonalRoute(second));
		MyTraffic commute = entry(user, "commute", "SEA", MyTraffic.TYPE_TRIP, trip);
		mgr.addMyTraffic(commute);
		mgr.addTrafficAlert(everyDay(null, null, "PST"), commute);
		// Verifying by the trip entry's alert id returns both affected rows and sets their flags
		// to YES.
		assertEquals(2, p.verifyPreviouslyAffectedRoute(mgr.fetchMyTraffics(user, "commute", "SEA").getAlertId()).size());
		assertEquals(Arrays.asList("12000711 12000701 YES", "12000712 12000702 YES"), column(routeRows, trip));

		assertFalse(p.hasAlert(12000701L));
		assertTrue(p.setSenttoIncident(12000701L));
		// hasAlert turns true only after setSenttoIncident marks the incident.
		assertTrue(p.hasAlert(12000701L));
		assertEquals("SEA", p.getPersonalMarket(user));
		assertEquals("SEATTLE", p.checkCityName("SEA", 12000711L));
		assertEquals("I-5", p.checkRoadName("SEA", 12000711L));
		// An unknown location gives null rather than an empty name.
		assertNull(p.checkRoadName("SEA", 12000719L));

		// incidents gone: the batch resets its route rows, midnight clears the flag too
		assertTrue(p.deleteIncidentIDFromPersonalRoute());
		// The row holding the nonexistent incident 12000702 goes back to 0 and "No". The row whose
		// incident still exists is left alone.
		assertEquals(Arrays.asList("12000711 12000701 YES", "12000712 0 No"), column(routeRows, trip));
		mgr.delTrafficIncident(first);
		assertTrue(p.midnightMyRouteCleanup());
		// With the incident deleted, the midnight pass clears the first row's incident and flag,
		// while the second row keeps "No".
		assertEquals(Arrays.asList("12000711 0 -", "12000712 0 No"), column(routeRows, trip));
	}

	@Test
	public void myTrafficFlags() throws Exception
	{
		long user = 12000703L;
		mgr.addTrafficIncident(incident(12000721L, "SEA", "BELLEVUE", "I-405", 47.61, -122.2));
		mgr.addTrafficIncident(incident(12000722L, "SEA", "BELLEVUE", "SR-520", 47.63, -122.2));
		MyTraffic mt = entry(user, "BELLEVUE", "SEA", MyTraffic.TYPE_CITY, 0);
		mgr.addMyTraffic(mt);
		mgr.addTrafficAlert(everyDay(null, null, "PST"), mt);
		long alert = mgr.fetchMyTraffics(user, "BELLEVUE", "SEA").getAlertId();
		String flag = "select nvl(alert_flag, '-') from tn_my_traffic where user_id = ?";

		// Returns the entry with its matching incidents and sets its alert_flag to YES.
		MyTraffic verified = (MyTraffic) p.verifyMyTraffic(alert).firstElement();
		assertEquals("BELLEVUE", verified.getName());
		assertEquals(Arrays.asList(12000721L, 12000722L), ids(verified.getTrafficIncidents(), 12000721L, 12000722L));
		assertEquals(Arrays.asList("YES"), column(flag, user));
		MyTraffic listed = null;
		// Lists entries of all users, so the user's entry is picked out by id.
		Vector v = p.updateMyTrafficAlertFlag();
		for (int i = 0; i < v.size(); i++)
			if (((MyTraffic) v.elementAt(i)).getUserId() == user)
				listed = (MyTraffic) v.elementAt(i);
		assertEquals(2, ids(listed.getTrafficIncidents(), 12000721L, 12000722L).size());
		// Passing null sets the flag to "No"; the midnight cleanup then makes it null.
		assertTrue(p.setMyTrafficAlertFlag(user, alert, null));
		assertEquals(Arrays.asList("No"), column(flag, user));
		assertTrue(p.midnightMyTrafficCleanup());
		assertEquals(Arrays.asList("-"), column(flag, user));
	}

	/** The minute now in the zone moved by n minutes, as a timestamp of that zone's clock. */
	private static Timestamp local(String zone, int n, int days)
	{
		// Seconds are fixed at 00, so the windows of plus and minus two minutes are whole minutes.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:00");
		f.setTimeZone(TimeZone.getTimeZone(zone));
		// 1440L keeps the day offset in long arithmetic. The text is the zone's wall clock and is
		// parsed back as a plain Timestamp.
		return Timestamp.valueOf(f.format(new Date(System.currentTimeMillis() + (n + days * 1440L) * 60000L)));
	}

	private static void assumeNotNearMidnight(String zone)
	{
		// Characters 11 to 16 of the timestamp text are HH:mm.
		String hm = local(zone, 0, 0).toString().substring(11, 16);
		// Zero-padded HH:mm compares correctly as text. Skipping 00:00–00:03 and 23:56–23:59 keeps
		// the plus and minus two minute window on a single day.
		Assume.assumeTrue(hm.compareTo("00:03") > 0 && hm.compareTo("23:56") < 0);
	}

	@Test
	public void verifyAlertInEachZoneWithDaylightTime() throws Exception
	{
		String[] zones = { "America/Los_Angeles", "America/Denver", "America/Chicago", "America/New_York" };
		String[] codes = { "PST", "MST", "CST", "EST" };
		for (int i = 0; i < 4; i++) {
			assumeNotNearMidnight(zones[i]);
			TrafficAlert ta = everyDay(local(zones[i], -2, 0), local(zones[i], 2, 0), codes[i]);
			mgr.addTrafficAlert(ta);
			// -8 + i gives -8, -7, -6 and -5, in step with PST, MST, CST and EST.
			assertTrue(codes[i], p.verifyAlert(-8 + i).contains(ta.getAlert() + ""));
		}
		// No alert here uses offset -4, so the result is null, not an empty list.
		assertNull(p.verifyAlert(-4));
	}

	@Test
	public void datedAlertFiresFromItsFirstDay() throws Exception
	{
		String zone = "America/Los_Angeles";
		assumeNotNearMidnight(zone);
		TrafficAlert ta = everyDay(null, null, "PST");
		ta.setStartTime(local(zone, -2, 0));
		// The end is one day plus two minutes away, so the alert spans two days and must fire on
		// its first.
		ta.setEndTime(local(zone, 2, 1));
		mgr.addTrafficAlert(ta);
		assertTrue(p.verifyAlert(-8).contains(ta.getAlert() + ""));
	}
}
