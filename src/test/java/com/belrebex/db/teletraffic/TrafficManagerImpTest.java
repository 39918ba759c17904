/*
 * Exercises TrafficManagerImp through the TrafficManager interface and the class itself. It covers
 * incidents stored and listed by market, area, highway and update time, then the cleanups by
 * expected end and by duplicate report. It also covers queries by position, city centroid and
 * heading, and routes stored as location rows and searched for incidents. The last tests cover
 * area, road and market lookups and market time zones. Tests seed rows with exec and compare only
 * their own incident ids, filtered through ids().
 */
package com.belrebex.db.teletraffic;

import static com.belrebex.db.teletraffic.TrafficTestData.column;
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

import com.belrebex.db.address.Address;
import com.belrebex.proxycommon.ShapePts;

import java.util.Arrays;
import java.util.Collections;
import java.util.TreeSet;

import org.junit.Test;

/**
 * Incidents kept and listed by market, by position, along routes; lookup lists and markets.
 */
public class TrafficManagerImpTest
{
	private final TrafficManager mgr = new TrafficManagerImp();
	private final TrafficManagerImp imp = (TrafficManagerImp) mgr;

	@Test
	public void incidentsKeptAndListedByMarket() throws Exception
	{
		Long a = 12000001L, b = 12000002L, c = 12000003L;
		exec("insert into tn_itis_message (itis_msg_code, message) values (12001, 'Accident')");
		TrafficIncident ia = incident(a, "SFO", "MILPITAS", "I-880", 37.43, -121.9);
		ia.setItisMsgType(12001);
		// a is updated 60 minutes ago, so it sorts after b when the newest comes first.
		ia.setUpdateTime(minutes(-60));
		TrafficIncident ib = incident(b, "SJO", "MILPITAS", "US-101", 37.3, -121.9);
		ib.setImpactType(3);
		assertTrue(mgr.addTrafficIncident(ia) && mgr.addTrafficIncident(ib)
				&& mgr.addTrafficIncident(incident(c, "LAX", "LOS ANGELES", "I-405", 34.0, -118.4)));
		// Adding incidents leaves isDataUpdated true.
		assertTrue(imp.isDataUpdated());

		// SJO and SFO are one market; impact first, then region, road, newest first
		assertEquals(Arrays.asList(b, a), ids(mgr.getAllIncidents("sfo"), a, b, c));
		// Only b, the incident given impact 3, passes the threshold of 3.
		assertEquals(Arrays.asList(b), ids(mgr.getMajorIncidents("SJO", 3), a, b, c));
		assertEquals(Arrays.asList(b, a), ids(mgr.getAllIncidentsByArea("SFO"), a, b, c));
		// By highway the order follows the road names, I-880 before US-101.
		assertEquals(Arrays.asList(a, b), ids(mgr.getAllIncidentsByHighway("SFO"), a, b, c));
		// "880" matches the road I-880 by part of its name.
		assertEquals(Arrays.asList(a), ids(mgr.getHighwayIncidents("SFO", "880"), a, b, c));
		assertEquals(Arrays.asList(b, a), ids(mgr.getAreaIncidents("SJO", "milpitas"), a, b, c));
		// update time ascending and descending within the region
		assertEquals(Arrays.asList(a, b), ids(imp.getAllIncidents("SFO", 1, "asc"), a, b, c));
		// The direction word is accepted in any case; "asc" puts the older a first.
		assertEquals(Arrays.asList(b, a), ids(imp.getAllIncidents("SFO", 1, "DESC"), a, b, c));

		assertEquals("Accident", mgr.getTrafficIncident(a).getMessage());
		// b has no ITIS type, so it has no message.
		assertNull(mgr.getTrafficIncident(b).getMessage());
		ia.setImpactType(4);
		assertTrue(mgr.updTrafficIncident(ia));
		assertEquals(4, mgr.getTrafficIncident(a).getImpactType());
		ia.setMainRoad(null);
		// An update with a null main road returns false and leaves the stored impact at 4.
		assertFalse(mgr.updTrafficIncident(ia));
		assertEquals(4, mgr.getTrafficIncident(a).getImpactType());
		assertTrue(mgr.delTrafficIncident(mgr.getTrafficIncident(c)));
		assertNull(mgr.getTrafficIncident(c));

		// past its end in its own zone: -8 against now, -5 against now + 3 hours
		TrafficIncident over = incident(12000004L, "SFO", "MILPITAS", "CA-237", 0, 0);
		// Ended 60 minutes ago in its own zone, so the cleanup removes it.
		over.setExpectedEndtime(minutes(-60));
		TrafficIncident east = incident(12000005L, "NYC", "QUEENS", "I-495", 0, 0);
		east.setTimezone(-5);
		TrafficIncident mountain = incident(12000006L, "DEN", "AURORA", "I-225", 0, 0);
		mountain.setTimezone(-7);
		mgr.addTrafficIncident(over);
		mgr.addTrafficIncident(east);
		mgr.addTrafficIncident(mountain);
		assertTrue(mgr.cleanUpDatabaseByExpectedEndTimeStamp());
		// 12000005 in zone -5 goes while 12000006 in zone -7 stays, and a is kept.
		assertEquals(Arrays.asList("12000001", "12000006"), column("select incident_id from tn_traffic_incident "
				+ "where incident_id in (12000001, 12000004, 12000005, 12000006) order by 1"));

		// an older report of the same road, direction, cross road and region goes
		for (int i = 0; i < 2; i++) {
			TrafficIncident dup = incident(12000007L + i, "SFO", "SAN JOSE", "CA-87", 0, 0);
			dup.setTravelDirection("N");
			dup.setCrossRoad1("JULIAN ST");
			// i = 0 reports 12000007 60 minutes ago and i = 1 reports 12000008 30 minutes ago; the
			// cleanup keeps only the newer one.
			dup.setReportTime(minutes(i * 30 - 60));
			mgr.addTrafficIncident(dup);
		}
		assertTrue(imp.cleanUpDuplicates());
		assertEquals(Arrays.asList("12000008"),
				column("select incident_id from tn_traffic_incident where incident_id in (12000007, 12000008)"));
	}

	@Test
	public void sevenArgumentQueryMatchesAnyCase() throws Exception
	{
		Long id = 12000011L;
		mgr.addTrafficIncident(incident(id, "SDE", "LA JOLLA", "I-5", 32.8, -117.2));
		// Market and area match in any case; the six-argument form gives the same result as the
		// seven-argument one.
		assertEquals(Arrays.asList(id), ids(imp.getIncidents("sde", null, null, "la jolla", 0, 0), id));
		assertEquals(Arrays.asList(id), ids(imp.getIncidents("sde", null, null, "la jolla", 0, 0, "asc"), id));
		// A blank market gives null.
		assertNull(imp.getIncidents(" ", null, null, null, 0, 0, "asc"));
	}

	@Test
	public void incidentsByPositionAreaAndHeading() throws Exception
	{
		Long north = 12000012L, south = 12000013L, other = 12000014L, far = 12000015L;
		double lat = 37.54, lon = -122.02284;
		// The centroid row lets the city-name overload find a center for Newark.
		exec("insert into tn_city_centroid (city_name, state_name, city_lat, city_lon) values ('NEWARK', 'CA', ?, ?)", lat, lon);
		TrafficIncident n = incident(north, "SFO", "NEWARK", "I-880", lat + 0.04, lon);
		n.setImpactType(2);
		mgr.addTrafficIncident(n);
		TrafficIncident s = incident(south, "SFO", "NEWARK", "I-880", lat - 0.04, lon);
		s.setUpdateTime(minutes(-10));
		mgr.addTrafficIncident(s);
		TrafficIncident o = incident(other, "SFO", "FREMONT", "MOWRY AVE", lat + 0.04, lon + 0.01);
		o.setUpdateTime(minutes(-20));
		mgr.addTrafficIncident(o);
		// Half a degree north, far outside a 10-mile radius.
		mgr.addTrafficIncident(incident(far, "SFO", "NEWARK", "I-880", lat + 0.5, lon));

		// 10 miles = 0.16 degrees
		assertEquals(Arrays.asList(north, south, other),
				ids(imp.getAreaIncidents(lat, lon, 10, 0, 0), north, south, other, far));
		// The fourth argument filters by impact; only north was given impact 2.
		assertEquals(Arrays.asList(north), ids(imp.getAreaIncidents(lat, lon, 10, 2, 0), north, south, other, far));
		assertEquals(3, ids(imp.getAreaIncidents(lat, lon, 10), north, south, other, far).size());
		// Searching from the city centroid finds only incidents in NEWARK, so other, in FREMONT,
		// is left out.
		assertEquals(Arrays.asList(north, south), ids(imp.getAreaIncidents("Newark", "CA", 10), north, south, other, far));
		// heading north, 45 degrees either side, on road "880" (matches "I-880", not "MOWRY AVE")
		assertEquals(Arrays.asList(north), ids(imp.getHeadingIncidents(lat, lon, 0, "880", 10, 45), north, south, other, far));
		// Heading 90 with 100 degrees on each side covers 350 to 190 degrees, so both north (0)
		// and south (180) pass.
		assertEquals(Arrays.asList(north, south),
				ids(imp.getHeadingIncidents(lat, lon, 90, "I-880", 10, 100, 1, 0), north, south, other, far));
	}

	@Test
	public void routeSurveillance() throws Exception
	{
		long user = 12000201L, trip = 12000301L;
		Long onNew = 12000021L, onOld = 12000022L, off = 12000023L;
		location(12000101L, "SLC", "I-15", "LAYTON", 45.02, -110.0005);
		location(12000102L, "SLC", "I-15", "LAYTON", 45.08, -109.999);
		// This location is 0.01 degrees east and on MAIN ST, so it does not count as on the route
		// along longitude -110.
		location(12000103L, "SLC", "MAIN ST", "LAYTON", 45.05, -109.99);
		long[] loc = { 12000101L, 12000102L, 12000103L };
		Long[] inc = { onNew, onOld, off };
		for (int i = 0; i < 3; i++) {
			TrafficIncident ti = incident(inc[i], "SLC", "LAYTON", "I-15", 0, 0);
			ti.setLocationId(loc[i]);
			// Updates 0, 30 and 60 minutes ago make onNew the newest.
			ti.setUpdateTime(minutes(-30 * i));
			mgr.addTrafficIncident(ti);
		}
		ShapePts r = route(45.0, -110.0, 45.1, -110.0);
		assertTrue(mgr.definePersonalRoute(r, user, trip));
		assertEquals(Arrays.asList("12000101", "12000102"),
				column("select location_id from tn_traffic_route where trip_id = ? order by 1", trip));
		// No location lies near a route on the other side of the globe, so it returns false.
		assertFalse(mgr.definePersonalRoute(route(-45.0, 110.0, -45.1, 110.0), user, trip + 1));

		// on the route only, newest first (not in Hashtable order)
		assertEquals(Arrays.asList(onNew, onOld), ids(mgr.getRouteTraffic(r), onNew, onOld, off));
		assertEquals(Arrays.asList(onNew, onOld), ids(imp.getRouteTraffic(r, 0, 0), onNew, onOld, off));
		// Looked up by user and trip, with the same newest-first order.
		assertEquals(Arrays.asList(onNew, onOld), ids(mgr.getAllIncidentsAlongUserDefinedRoutes(user, trip)));
		assertEquals("SLC", imp.getRouteMarket(trip));
		assertTrue(mgr.deleteTrafficRoute(null, user, trip));
		assertEquals(Collections.emptyList(), column("select location_id from tn_traffic_route where trip_id = ?", trip));
		// With the rows already gone, a second delete returns false.
		assertFalse(mgr.deleteTrafficRoute(null, user, trip));
	}

	@Test
	public void listsAndMarkets() throws Exception
	{
		location(12000111L, "SAC", "I-80", "FOLSOM", 38.67, -121.17);
		location(12000112L, "SAC", "US-50", "FOLSOM", 38.65, -121.15);
		location(12000113L, "SAC", "I-5", "ELK GROVE", 38.4, -121.4);
		// area_2 'Folsom' is what getMarketCode("CA", "Folsom") matches below.
		exec("update tn_location set area_2 = 'Folsom', xstreet = 'HAZEL AVE' where location_id = 12000111");
		exec("insert into tn_areacode_market (area_code, market) values ('916', 'SAC')");
		exec("insert into tn_market_def (market, market_desc) values ('SAC', 'Sacramento')");
		// The stored name uses an underscore; getAreaCentroid("Elk Grove", "ca") still finds it.
		exec("insert into tn_city_centroid (city_name, state_name, city_lat, city_lon) values ('ELK_GROVE', 'CA', 38.4, -121.37)");

		// Areas starting with "f", with the market matched in any case.
		assertEquals(Arrays.asList("FOLSOM"), mgr.fetchAreaList("sac", "f"));
		assertEquals(Arrays.asList("ELK GROVE", "FOLSOM"), mgr.fetchAreaList("SAC", null));
		assertEquals(Arrays.asList("I-80"), mgr.fetchRoadList("SAC", "80", true));
		// With "i" and false, I-5 and I-80 match but US-50 does not.
		assertEquals(Arrays.asList("I-5", "I-80"), mgr.fetchRoadList("SAC", "i", false));
		assertTrue(imp.fetchMarketList().contains("SAC"));
		Location l = mgr.fetchLocation(12000111L, "SAC");
		assertEquals("I-80", l.getName());
		assertEquals("FOLSOM", l.getArea());
		assertEquals("CA", imp.getState("SAC"));
		assertEquals("SAC", mgr.getMarketCode("CA", "Folsom"));
		// The box from 38.6 to 38.7 and -121.2 to -121.1 holds both FOLSOM locations and not ELK
		// GROVE.
		assertEquals(new TreeSet(Arrays.asList("I-80", "US-50")), new TreeSet(imp.getRoadNamesForTrip(38.7, -121.1, 38.6, -121.2)));
		// The corners come in the opposite order, and the I-80 cross street is still returned.
		assertEquals("HAZEL AVE", ((Location) imp.getXRoadNamesForTrip(38.6, -121.2, 38.7, -121.1, "I-80").get(0)).getXStreet());
		Address centroid = imp.getAreaCentroid("Elk Grove", "ca");
		assertEquals(-121.37, centroid.getLon(), 1e-9);

		assertEquals("SAC", imp.getMarketForAreaCode("916"));
		// An unseeded area code gives null.
		assertNull(imp.getMarketForAreaCode("000"));
		assertEquals("Sacramento", imp.getMarketName("sac"));
		assertEquals("SAC", imp.getMarketCode("Sacramento"));
		assertTrue(imp.getAllMarketName().contains("Sacramento"));
		assertEquals("SAC", ((MarketName) imp.getAllMarket().get(0)).getAbbreviation());
		assertEquals("PST", imp.getTimeZone("SAC"));
		assertTrue(mgr.isTrafficMarketSupported("sjo"));
		// SAC is defined here yet not supported, so support does not follow from the market rows.
		assertFalse(mgr.isTrafficMarketSupported("SAC"));

		MarketNameManager names = MarketNameManager.getInstance();
		// The singleton knows LAX without any row seeded here; unknown names and codes give null.
		assertEquals("Los Angeles", names.getMarketName("lax"));
		assertEquals("LAX", names.getMarketCode("Los Angeles"));
		assertNull(names.getMarketName("XYZ"));
		assertNull(names.getMarketCode("Atlantis"));
	}

	@Test
	public void timeZonesOfLongIslandLasVegasAndSpokane()
	{
		assertEquals("EST", imp.getTimeZone("LIN"));
		assertEquals("PST", imp.getTimeZone("LVG"));
		// Each of the three markets maps to a fixed zone code without any seeded rows.
		assertEquals("PST", imp.getTimeZone("SPK"));
	}
}
