package com.belrebex.proxycommon;

import com.belrebex.db.teletraffic.Location;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.Vector;

/**
 * The corridor of half-width tol (planar degrees) around a route polyline: every point within
 * Euclidean distance tol of a segment. Segment i runs from shape point i to i + 1; a route of one
 * point is the disc of radius tol around it. Made by ShapePts.createStrip.
 */
public class Strip
{
	private final double[] lats;
	private final double[] lons;
	private final double tol;

	Strip(Vector<? extends Point2D> latLonPts, double tol)
	{
		lats = new double[latLonPts.size()];
		lons = new double[latLonPts.size()];
		for (int i = 0; i < lats.length; i++) {
			Point2D p = latLonPts.elementAt(i);
			lats[i] = p.getX();
			lons[i] = p.getY();
		}
		this.tol = tol;
	}

	/**
	 * @return true when the location's (lat, lon) lies in the corridor.
	 */
	public boolean contains(Location l)
	{
		return !get(new Point2D.Double(l.getLat(), l.getLon())).isEmpty();
	}

	/**
	 * @param p x = latitude, y = longitude
	 * @return the Integer indices of the segments whose corridor holds p, in route order; empty
	 *         when p is outside the corridor.
	 */
	public Vector<Integer> get(Point2D p)
	{
		Vector<Integer> v = new Vector<Integer>();
		int nSegs = Math.max(lats.length - 1, lats.length == 1 ? 1 : 0);
		for (int i = 0; i < nSegs; i++) {
			int j = Math.min(i + 1, lats.length - 1);
			if (Line2D.ptSegDist(lats[i], lons[i], lats[j], lons[j], p.getX(), p.getY()) <= tol)
				v.addElement(Integer.valueOf(i));
		}
		return v;
	}
}
