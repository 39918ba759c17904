/*
 * Exercises My Traffic entries and their alert schedules through both the TrafficManager interface
 * and the TrafficManagerImp class. The first test fills one user up to the limit of eight entries
 * and checks that area, road and trip entries each find a seeded incident. It then ties an alert
 * to the trip entry and deletes that entry along with its alert. The second test covers standalone
 * and entry-bound alerts through update and delete. The last test runs the dispatch batch, which
 * moves each due incident's status through NEW, CONFIRMED and SENT, or FAILED.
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belrebex.db.MyTrafficAlreadyExistingException;
import com.belrebex.db.MyTrafficUpperLimitException;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Vector;

import org.junit.Assume;
import org.junit.Test;

/**
 * My Traffic entries and their alert schedules; the alert dispatch batch.
 */
public class MyTrafficAlertTest
{
	private final TrafficManager mgr = new TrafficManagerImp();
	/**
	 * Casts the same manager object so that tests can reach methods that exist only on
	 * TrafficManagerImp.
	 */
	private final TrafficManagerImp imp = (TrafficManagerImp) mgr;

	@Test
	public void entriesUpToEightWithTheirIncidents() throws Exception
	{
		long user = 12000501L, trip = 12000502L;
		Long inc = 12000501L;
		location(12000511L, "DEN", "I-25", "AREA1", 39.7, -105.0);
		TrafficIncident ti = incident(inc, "DEN", "AREA1", "I-25", 39.7, -105.0);
		ti.setLocationId(12000511L);
		mgr.addTrafficIncident(ti);
		// The route from latitude 39.69 to 39.71 passes the incident's location at 39.7, which is
		// how the trip entry later finds the incident.
		assertTrue(mgr.definePersonalRoute(route(39.69, -105.0, 39.71, -105.0), user, trip));

		// Six city entries plus the road entry make seven; the trip entry below is the eighth.
		for (int i = 1; i <= 6; i++)
			assertTrue(mgr.addMyTraffic(entry(user, "AREA" + i, "DEN", MyTraffic.TYPE_CITY, 0)));
		assertTrue(mgr.addMyTraffic(entry(user, "I-25", "DEN", MyTraffic.TYPE_ROAD, 0)));
		try {
			// A second entry named AREA1 for the same user throws before the limit is reached.
			mgr.addMyTraffic(entry(user, "AREA1", "DEN", MyTraffic.TYPE_CITY, 0));
			fail("repeated name");
		} catch (MyTrafficAlreadyExistingException e) {
		}
		assertTrue(mgr.addMyTraffic(entry(user, "commute", "DEN", MyTraffic.TYPE_TRIP, trip)));
		try {
			// A ninth entry throws the upper-limit exception.
			mgr.addMyTraffic(entry(user, "AREA9", "DEN", MyTraffic.TYPE_CITY, 0));
			fail("ninth entry");
		} catch (MyTrafficUpperLimitException e) {
		}
		assertEquals(8, mgr.countMyTraffics(user));
		Vector all = mgr.fetchMyTraffics(user);
		assertEquals("AREA1", ((MyTraffic) all.firstElement()).getName());
		// I-25 comes last although the commute entry was added after it, so fetch order is not
		// insertion order.
		assertEquals("I-25", ((MyTraffic) all.lastElement()).getName());

		// each kind finds the incident: by area, by road, along the trip's route
		for (String name : new String[] { "AREA1", "I-25", "commute" })
			assertEquals(name, Arrays.asList(inc), ids(mgr.fetchMyTraffics(user, name, "DEN").getTrafficIncidents(), inc));

		MyTraffic commute = mgr.fetchMyTraffics(user, "commute", "DEN");
		assertTrue(imp.addTrafficAlert(everyDay(minutes(0), minutes(60), "PST"), commute));
		// Fetched again because the alert id is read from the stored entry.
		commute = mgr.fetchMyTraffics(user, "commute", "DEN");
		long alert = commute.getAlertId();
		// Tying an alert to a trip entry copies its id onto every route row of that trip.
		assertEquals(Arrays.asList(alert + ""), column("select distinct alert_id from tn_traffic_route where trip_id = ?", trip));
		assertTrue(mgr.deleteMyTraffic(commute));
		assertNull(mgr.fetchMyTraffics(user, "commute", "DEN"));
		// Deleting the trip entry removes its route rows and its alert, and the count drops from 8
		// to 7.
		assertEquals(Collections.emptyList(), column("select location_id from tn_traffic_route where trip_id = ?", trip));
		assertNull(imp.fetchTrafficAlert(alert));
		assertEquals(7, mgr.countMyTraffics(user));
	}

	@Test
	public void alertSchedules() throws Exception
	{
		long user = 12000503L;
		TrafficAlert ta = everyDay(Timestamp.valueOf("2024-01-01 07:00:00"), Timestamp.valueOf("2024-01-01 09:00:00"), "PST");
		// A standalone alert, not tied to any entry.
		assertTrue(mgr.addTrafficAlert(ta));
		TrafficAlert got = imp.fetchTrafficAlert(ta.getAlert());
		assertEquals(Timestamp.valueOf("2024-01-01 07:00:00"), got.getWedStartTime());
		assertEquals("PST", got.getTimeZone());

		mgr.addMyTraffic(entry(user, "DOWNTOWN", "DEN", MyTraffic.TYPE_CITY, 0));
		TrafficAlert other = everyDay(null, null, "MST");
		assertTrue(imp.addTrafficAlert(other, mgr.fetchMyTraffics(user, "DOWNTOWN", "DEN")));
		// Sets the flag directly; updating the alert then resets it to "No".
		exec("update tn_my_traffic set alert_flag = 'YES' where user_id = ?", user);
		other.setEmail("new@example.com");
		other.setFriEndTime(Timestamp.valueOf("2024-01-05 18:30:00"));
		assertTrue(mgr.updateTrafficAlert(other));
		got = imp.fetchTrafficAlert(other.getAlert());
		assertEquals("new@example.com", got.getEmail());
		assertEquals(Timestamp.valueOf("2024-01-05 18:30:00"), got.getFriEndTime());
		assertEquals("No", mgr.fetchMyTraffics(user, "DOWNTOWN", "DEN").getAlertFlag());

		assertTrue(mgr.deleteTrafficAlert(other.getAlert()));
		assertNull(imp.fetchTrafficAlert(other.getAlert()));
		// Deleting the alert zeroes the entry's alert id instead of removing the entry.
		assertEquals(0, mgr.fetchMyTraffics(user, "DOWNTOWN", "DEN").getAlertId());
		assertTrue(mgr.deleteTrafficAlert(ta.getAlert()));
	}

	@Test
	public void alertsDueNowAreConfirmedAndSent() throws Exception
	{
		// the day windows compare clock times: none may cross midnight
		Calendar now = Calendar.getInstance();
		// Minutes since local midnight. Above 150, the window 130 minutes back stays on today;
		// below 1425, the window 10 minutes ahead does too.
		int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		Assume.assumeTrue(minute > 150 && minute < 24 * 60 - 15);
		long user = 12000601L;
		exec("insert into tn_itis_message (itis_msg_code, message) values (12002, 'Stall')");
		TrafficIncident ends = incident(12000601L, "PHX", "TEMPE", "US-60", 33.4, -111.9);
		ends.setItisMsgType(12002);
		ends.setTravelDirection("E");
		ends.setCrossRoad1("RURAL RD");
		TrafficIncident open = incident(12000602L, "PHX", "TEMPE", "I-10", 33.4, -111.9);
		// This incident has no expected end, so its description lacks the "Expected to end at"
		// part.
		open.setExpectedEndtime(null);
		mgr.addTrafficIncident(ends);
		mgr.addTrafficIncident(open);
		mgr.addTrafficIncident(incident(12000603L, "PHX", "MESA", "US-60", 33.4, -111.8));
		mgr.addMyTraffic(entry(user, "TEMPE", "PHX", MyTraffic.TYPE_CITY, 0));
		mgr.addMyTraffic(entry(user, "MESA", "PHX", MyTraffic.TYPE_CITY, 0));
		// The window now-10 to now+10 makes the TEMPE entry due, so its incidents are picked up.
		imp.addTrafficAlert(everyDay(minutes(-10), minutes(10), "PST"), mgr.fetchMyTraffics(user, "TEMPE", "PHX"));
		// not due now
		imp.addTrafficAlert(everyDay(minutes(-130), minutes(-70), "PST"), mgr.fetchMyTraffics(user, "MESA", "PHX"));

		// Creates NEW status rows only for incidents of due entries; the MESA incident gets none.
		imp.addNewAlerts();
		String status = "select status from tn_alert_status where incident_id = ?";
		assertEquals(Arrays.asList("NEW"), column(status, 12000601L));
		assertEquals(Collections.emptyList(), column(status, 12000603L));

		// Returns the pending messages and moves each sent one to CONFIRMED.
		Vector alerts = imp.getAlerts();
		TrafficAlertMsg sent = null;
		for (int i = 0; i < alerts.size(); i++) {
			TrafficAlertMsg tam = (TrafficAlertMsg) alerts.elementAt(i);
			if (tam.getUserId() != user)
				continue;
			if (tam.getDesc().indexOf("descr 12000601") >= 0)
				sent = tam;
			else // no expected end time
				assertEquals("null <br> descr 12000602", tam.getDesc());
		}
		assertEquals(Arrays.asList("CONFIRMED"), column(status, 12000601L));
		assertTrue(sent.getDesc().startsWith("Stall <br> descr 12000601 <br> Expected to end at "));
		// Road, direction and "at" cross road make up the main-road field.
		assertEquals("US-60 E at RURAL RD", sent.getMainRdCrossSt());
		assertEquals("TEMPE", sent.getCity());
		// The lowercase "sent" is stored as SENT.
		assertTrue(imp.setAlertStatus(sent, "sent"));
		assertEquals(Arrays.asList("SENT"), column(status, 12000601L));
		imp.getAlerts();
		// The second pass marks the still-unconfirmed 12000602 FAILED and leaves the SENT row as
		// it is.
		assertEquals(Arrays.asList("FAILED"), column(status, 12000602L));
		assertEquals(Arrays.asList("SENT"), column(status, 12000601L));
	}
}
