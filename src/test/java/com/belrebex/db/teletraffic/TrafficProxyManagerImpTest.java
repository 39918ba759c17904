/*
 * Seeds one ITIS message type, two locations and three incidents, then checks that the proxy
 * manager's market and highway queries return reports joined with their location and message text.
 * TrafficManagerImp writes the incidents and TrafficProxyManagerImp reads them back. byDescr keeps
 * only this test's rows, so other rows in the shared tables do not change the assertions.
 */
package com.belrebex.db.teletraffic;

import static com.belrebex.db.TestRows.exec;
import static com.belrebex.db.teletraffic.TrafficTestData.incident;
import static com.belrebex.db.teletraffic.TrafficTestData.location;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import org.junit.Test;

/**
 * Incident reports of a market and of a highway, with their ITIS message and location.
 */
public class TrafficProxyManagerImpTest
{
	private final TrafficProxyManager mgr = new TrafficProxyManagerImp();

	/** The reports of this test by their description. */
	private static Map<String, IncidentReport> byDescr(Vector v)
	{
		// A TreeMap sorts by description, so the keySet string is stable, e.g. "[descr 12000801,
		// descr 12000802]".
		Map<String, IncidentReport> out = new TreeMap<String, IncidentReport>();
		for (int i = 0; i < v.size(); i++) {
			IncidentReport r = (IncidentReport) v.elementAt(i);
			// The incident helper sets the description to "descr " + id, so this prefix matches
			// ids 12000801 to 12000803.
			if (r.getIncidentDescr().startsWith("descr 120008"))
				out.put(r.getIncidentDescr(), r);
		}
		return out;
	}

	@Test
	public void incidentReportsForAMarketAndItsHighways() throws Exception
	{
		TrafficManagerImp traffic = new TrafficManagerImp();
		exec("insert into tn_itis_msg_type (code, message) values (12003, 'Lane closed')");
		location(12000811L, "POR", "I-5", "TIGARD", 45.43, -122.77);
		location(12000812L, "POR", "I-84", "GRESHAM", 45.5, -122.43);
		exec("update tn_location set xstreet = 'HWY 217' where location_id = 12000811");
		// The third incident reuses location 12000811 but in market SEA, so the POR query has to
		// filter by market and not by location.
		long[] loc = { 12000811L, 12000812L, 12000811L };
		String[] market = { "POR", "POR", "SEA" };
		for (int i = 0; i < 3; i++) {
			TrafficIncident ti = incident(12000801L + i, market[i], "", "", 0, 0);
			ti.setLocationId(loc[i]);
			ti.setTravelDirection("S");
			ti.setItisMsgType(12003);
			traffic.addTrafficIncident(ti);
		}

		Map<String, IncidentReport> all = byDescr(mgr.getAllIncidents("POR"));
		assertEquals("[descr 12000801, descr 12000802]", all.keySet().toString());
		IncidentReport r = all.get("descr 12000801");
		assertEquals("I-5", r.getMainRoad());
		assertEquals("HWY 217", r.getCrossStr());
		assertEquals("TIGARD", r.getAreaName());
		assertEquals("Lane closed", r.getITIMsg());
		assertEquals("S", r.getTravelDir());
		// Impact 1 comes from the incident helper, not from this test.
		assertEquals(1, r.getImpactType());

		assertEquals("[descr 12000802]", byDescr(mgr.getHighwayIncidents("POR", "I-84")).keySet().toString());
		// A null market gives null, not an empty Vector.
		assertNull(mgr.getAllIncidents(null));
	}
}
