package com.belrebex.db.teletraffic;

import static com.belrebex.db.TestRows.exec;

import com.belrebex.db.DbUtil;
import com.belrebex.proxycommon.LatLonPoint;
import com.belrebex.proxycommon.ShapePts;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 * Rows for the traffic tests, on pool mypna; ids in the range 12000000-12999999.
 */
class TrafficTestData
{
	/** The first column of every row, as text. */
	static List<String> column(String sql, Object... args) throws SQLException
	{
		Connection conn = DbUtil.getConnectionFromPool("mypna");
		try {
			PreparedStatement ps = conn.prepareStatement(sql);
			for (int i = 0; i < args.length; i++)
				ps.setObject(i + 1, args[i]);
			ResultSet rs = ps.executeQuery();
			List<String> out = new ArrayList<String>();
			while (rs.next())
				out.add(rs.getString(1));
			return out;
		} finally {
			DbUtil.cleanUp(conn);
		}
	}

	/** Now moved by the given minutes, whole seconds. */
	static Timestamp minutes(int n)
	{
		return new Timestamp((System.currentTimeMillis() / 1000 + n * 60L) * 1000);
	}

	/** An incident of impact 1, updated now, ending in two hours, Pacific (-8). */
	static TrafficIncident incident(long id, String market, String region, String road, double lat, double lon)
	{
		TrafficIncident ti = new TrafficIncident();
		ti.setIncId(id);
		ti.setMarket(market);
		ti.setRegionName(region);
		ti.setMainRoad(road);
		ti.setLat(lat);
		ti.setLon(lon);
		ti.setImpactType(1);
		ti.setUpdateTime(minutes(0));
		ti.setReportTime(minutes(0));
		ti.setExpectedEndtime(minutes(120));
		ti.setTimezone(-8);
		ti.setIncidentDescr("descr " + id);
		return ti;
	}

	static void location(long id, String market, String name, String area, double lat, double lon)
			throws SQLException
	{
		exec("insert into tn_location (location_id, market, name, area, lat, lon, direction, state) "
				+ "values (?, ?, ?, ?, ?, ?, '1', 'CA')", id, market, name, area, lat, lon);
	}

	/** An alert open every day of the week from start to end, in the given zone. */
	static TrafficAlert everyDay(Timestamp start, Timestamp end, String zone)
	{
		TrafficAlert ta = new TrafficAlert();
		ta.setMonStartTime(start); ta.setMonEndTime(end);
		ta.setTueStartTime(start); ta.setTueEndTime(end);
		ta.setWedStartTime(start); ta.setWedEndTime(end);
		ta.setThuStartTime(start); ta.setThuEndTime(end);
		ta.setFriStartTime(start); ta.setFriEndTime(end);
		ta.setSatStartTime(start); ta.setSatEndTime(end);
		ta.setSunStartTime(start); ta.setSunEndTime(end);
		ta.setEmail("alert@example.com");
		ta.setTimeZone(zone);
		return ta;
	}

	static MyTraffic entry(long user, String name, String market, int type, long trip)
	{
		MyTraffic mt = new MyTraffic();
		mt.setUserId(user);
		mt.setName(name);
		mt.setMarket(market);
		mt.setType(type);
		mt.setTripId(trip);
		return mt;
	}

	/** A straight route from (lat0, lon0) to (lat1, lon1). */
	static ShapePts route(double lat0, double lon0, double lat1, double lon1)
	{
		return new ShapePts(Arrays.asList(new LatLonPoint(lat0, lon0), new LatLonPoint(lat1, lon1)));
	}

	/** The incident ids of a Vector of TrafficIncident, in order, keeping only those given. */
	static List<Long> ids(Vector v, Long... only)
	{
		List<Long> keep = Arrays.asList(only);
		List<Long> out = new ArrayList<Long>();
		for (int i = 0; i < v.size(); i++) {
			Long id = Long.valueOf(((TrafficIncident) v.elementAt(i)).getIncId());
			if (keep.isEmpty() || keep.contains(id))
				out.add(id);
		}
		return out;
	}
}
