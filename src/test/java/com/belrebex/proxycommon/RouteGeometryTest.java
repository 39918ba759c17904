/*
 * Checks the corridor geometry of ShapePts. createStrip(tol) gives a Strip that lists, earliest
 * first, the segment indexes whose band of half-width tol holds a point. toWhereClause gives an
 * SQL filter that has to keep every point the Strip accepts and reject a point just outside. The
 * SQL check runs on in-memory H2 under a German locale, where a decimal comma in the numbers would
 * break the SQL.
 */
package com.belrebex.proxycommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belrebex.db.teletraffic.Location;

import java.awt.geom.Point2D;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.Vector;

import org.junit.Test;

/**
 * The corridor rules the route jobs rest on: Strip membership and segment order, and the SQL
 * pre-filter of ShapePts covering the corridor.
 */
public class RouteGeometryTest
{
	/**
	 * Corridor half-width in degrees.
	 */
	private static final double TOL = 0.004;

	/** East along lat 37 for 0.1 degree, then north-east diagonally. */
	private final ShapePts route = new ShapePts(Arrays.asList(new LatLonPoint(37.0, -122.0),
			new LatLonPoint(37.0, -121.9), new LatLonPoint(37.1, -121.8)));

	private static Location at(double lat, double lon)
	{
		Location l = new Location();
		l.setLat(lat);
		l.setLon(lon);
		return l;
	}

	@Test
	public void pointOnBesideAndBeyondTheCorridor()
	{
		Strip strip = route.createStrip(TOL);
		// (37.0, -121.95) lies midway along segment 0.
		assertEquals(Arrays.asList(0), strip.get(new LatLonPoint(37.0, -121.95)));
		// The perpendicular offsets 0.9 tol and 1.1 tol fall just inside and just outside the
		// band.
		assertTrue(strip.contains(at(37.0 + 0.9 * TOL, -121.95)));
		assertFalse(strip.contains(at(37.0 + 1.1 * TOL, -121.95)));
		// 0.05 north of segment 0, which is also far from the diagonal.
		assertTrue(strip.get(new LatLonPoint(37.05, -121.95)).isEmpty());
		// one point: a disc of radius tol
		Strip disc = new ShapePts(Arrays.asList(new LatLonPoint(37.0, -122.0))).createStrip(TOL);
		// An offset of 0.7 tol on each axis is about 0.99 tol away, so the point is just inside
		// the disc.
		assertEquals(Arrays.asList(0), disc.get(new LatLonPoint(37.0 - 0.7 * TOL, -122.0 + 0.7 * TOL)));
		assertFalse(disc.contains(at(37.0, -122.0 - 1.1 * TOL)));
	}

	@Test
	public void segmentsComeEarliestFirst()
	{
		Strip strip = route.createStrip(TOL);
		// This point lies within tol of the joint at (37.0, -121.9), so both segments hold it, in
		// order [0, 1].
		assertEquals(Arrays.asList(0, 1), strip.get(new LatLonPoint(37.001, -121.9005)));
		assertEquals(Arrays.asList(1), strip.get(new LatLonPoint(37.05, -121.85)));
		// the next-to-last segment index is the last one a point can get
		assertEquals(Arrays.asList(1), strip.get(new LatLonPoint(37.1 + 0.5 * TOL, -121.8)));
	}

	@Test
	public void whereClauseKeepsTheCorridorInAnyLocale() throws Exception
	{
		Locale saved = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try (Connection conn = DriverManager.getConnection("jdbc:h2:mem:")) {
			// The clause must hold no comma, such as a locale decimal separator, and no SQL
			// comment marker.
			String clause = route.toWhereClause(TOL, "lat", "lon", 2 * 0.016 * 0.016);
			assertFalse(clause, clause.contains(",") || clause.contains("--"));
			conn.createStatement().execute("create table pts (lat double, lon double, near int)");
			PreparedStatement ins = conn.prepareStatement("insert into pts values (?, ?, ?)");
			Vector<Point2D.Double> pts = route.getLatLonPts();
			Strip strip = route.createStrip(TOL);
			int nNear = 0;
			// For each segment, t runs from -0.2 to 1.2, past both ends, and the offset runs from
			// -1 to 1 times 0.999 tol along the unit normal; only points the Strip accepts are
			// inserted as near = 1.
			for (int i = 0; i + 1 < pts.size(); i++) {
				Point2D.Double a = pts.get(i), b = pts.get(i + 1);
				double len = a.distance(b), nLat = -(b.y - a.y) / len, nLon = (b.x - a.x) / len;
				for (double t = -0.2; t <= 1.2; t += 0.05)
					for (double off = -1; off <= 1; off += 0.25) {
						double lat = a.x + t * (b.x - a.x) + off * 0.999 * TOL * nLat;
						double lon = a.y + t * (b.y - a.y) + off * 0.999 * TOL * nLon;
						if (!strip.get(new LatLonPoint(lat, lon)).isEmpty()) {
							insert(ins, lat, lon, 1);
							nNear++;
						}
					}
			}
			// 0.03 off the middle of the diagonal: one unsplit box would hold it
			insert(ins, 37.05 - 0.03 * Math.sqrt(0.5), -121.85 + 0.03 * Math.sqrt(0.5), 0);
			// Every accepted sample passes the clause, more than 100 are tried, and the far point
			// passes none.
			assertEquals(nNear, count(conn, "near = 1 and (" + clause + ")"));
			assertTrue(nNear > 100);
			assertEquals(0, count(conn, "near = 0 and (" + clause + ")"));
		} finally {
			Locale.setDefault(saved);
		}
		// An empty route gives "1=0", which matches no row.
		assertEquals("1=0", new ShapePts(Collections.<LatLonPoint>emptyList())
				.toWhereClause(TOL, "lat", "lon", 1));
	}

	private static void insert(PreparedStatement ins, double lat, double lon, int near) throws Exception
	{
		ins.setDouble(1, lat);
		ins.setDouble(2, lon);
		ins.setInt(3, near);
		ins.executeUpdate();
	}

	private static int count(Connection conn, String where) throws Exception
	{
		// Counts the pts rows that match the given condition.
		ResultSet rs = conn.createStatement().executeQuery("select count(*) from pts where " + where);
		rs.next();
		return rs.getInt(1);
	}
}
