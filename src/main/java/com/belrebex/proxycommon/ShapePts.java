package com.belrebex.proxycommon;

import java.awt.geom.Point2D;
import java.math.BigDecimal;
import java.util.List;
import java.util.Vector;

/**
 * An ordered route polyline in planar degrees: shape points from origin to destination, each a
 * Point2D.Double with x = latitude and y = longitude.
 */
public class ShapePts
{
	/**
	 * Slack in degrees (about 0.1 mm) added to every SQL box, so that rounding can never make the
	 * clause stricter than the Strip built with the same tolerance.
	 */
	private static final double SLACK = 1e-9;

	private final Vector<Point2D.Double> pts = new Vector<Point2D.Double>();

	/**
	 * @param latLonPts the route's points in order, x = latitude, y = longitude (a LatLonPoint
	 *        fits). They are copied.
	 */
	public ShapePts(List<? extends Point2D> latLonPts)
	{
		for (Point2D p : latLonPts)
			pts.addElement(new Point2D.Double(p.getX(), p.getY()));
	}

	/**
	 * @return a copy of the point list, Point2D.Double elements (x = lat, y = lon), origin first.
	 */
	public Vector<Point2D.Double> getLatLonPts()
	{
		return new Vector<Point2D.Double>(pts);
	}

	/**
	 * @return the corridor of half-width tol degrees around the route; never null.
	 */
	public Strip createStrip(double tol)
	{
		return new Strip(pts, tol);
	}

	/**
	 * Builds a SQL pre-filter for the rows within tol degrees of the route: an OR of
	 * "(latCol BETWEEN a AND b AND lonCol BETWEEN c AND e)" boxes with literal numbers only.
	 * Segments longer than sqrt(d) are cut into equal pieces no longer than that; runs of
	 * consecutive pieces share a box while its squared diagonal stays within d. Each box is the
	 * bounding box of its run widened by tol on every side, so it holds every point within tol
	 * of the run. A d that is not positive gives one box per segment.
	 *
	 * @param d the largest squared diagonal (degrees squared) of a box before widening
	 * @return the clause, or "1=0" when there are no points
	 */
	public String toWhereClause(double tol, String latCol, String lonCol, double d)
	{
		if (pts.isEmpty())
			return "1=0";
		Vector<Point2D> run = pieces(d > 0 ? Math.sqrt(d) : java.lang.Double.POSITIVE_INFINITY);
		StringBuffer sb = new StringBuffer();
		Point2D p = run.elementAt(0);
		double minLat = p.getX(), maxLat = minLat, minLon = p.getY(), maxLon = minLon;
		int nInBox = 1;
		for (int i = 1; i < run.size(); i++) {
			p = run.elementAt(i);
			double lo0 = Math.min(minLat, p.getX()), hi0 = Math.max(maxLat, p.getX());
			double lo1 = Math.min(minLon, p.getY()), hi1 = Math.max(maxLon, p.getY());
			double w = hi0 - lo0, h = hi1 - lo1;
			if (nInBox > 1 && !(w * w + h * h <= d)) {
				// close the box; the next one starts at the last point, sharing it
				appendBox(sb, tol, latCol, lonCol, minLat, maxLat, minLon, maxLon);
				Point2D q = run.elementAt(i - 1);
				lo0 = Math.min(q.getX(), p.getX()); hi0 = Math.max(q.getX(), p.getX());
				lo1 = Math.min(q.getY(), p.getY()); hi1 = Math.max(q.getY(), p.getY());
				nInBox = 1;
			}
			minLat = lo0; maxLat = hi0; minLon = lo1; maxLon = hi1;
			nInBox++;
		}
		appendBox(sb, tol, latCol, lonCol, minLat, maxLat, minLon, maxLon);
		return sb.toString();
	}

	/**
	 * @return the shape points with every segment longer than maxLen cut into equal pieces.
	 */
	private Vector<Point2D> pieces(double maxLen)
	{
		Vector<Point2D> v = new Vector<Point2D>();
		Point2D prev = pts.elementAt(0);
		v.addElement(prev);
		for (int i = 1; i < pts.size(); i++) {
			Point2D next = pts.elementAt(i);
			int n = (int) Math.max(1, Math.ceil(prev.distance(next) / maxLen));
			for (int k = 1; k < n; k++) {
				double t = (double) k / n;
				v.addElement(new Point2D.Double(prev.getX() + t * (next.getX() - prev.getX()),
						prev.getY() + t * (next.getY() - prev.getY())));
			}
			v.addElement(next);
			prev = next;
		}
		return v;
	}

	private static void appendBox(StringBuffer sb, double tol, String latCol, String lonCol,
			double minLat, double maxLat, double minLon, double maxLon)
	{
		double pad = tol + SLACK;
		if (sb.length() > 0)
			sb.append(" OR ");
		sb.append("(").append(latCol).append(" BETWEEN ").append(num(minLat - pad))
			.append(" AND ").append(num(maxLat + pad)).append(" AND ").append(lonCol)
			.append(" BETWEEN ").append(num(minLon - pad)).append(" AND ")
			.append(num(maxLon + pad)).append(")");
	}

	/**
	 * A SQL literal: '.' decimals in every locale, no exponent. Each literal follows a space, so
	 * a minus sign never makes "--".
	 */
	private static String num(double v)
	{
		return BigDecimal.valueOf(v).toPlainString();
	}
}
