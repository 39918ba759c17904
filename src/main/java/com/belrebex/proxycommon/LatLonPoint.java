package com.belrebex.proxycommon;

import java.awt.geom.Point2D;

/**
 * A point in degrees, latitude first: x holds the latitude and y the longitude, so a LatLonPoint
 * can stand wherever the route code expects a Point2D.Double of (lat, lon). Values are kept as
 * given (no clamping or wrapping), so it also serves as a plain 2-D vector.
 */
public class LatLonPoint extends Point2D.Double
{
	private static final long serialVersionUID = 1L;

	public LatLonPoint(double lat, double lon)
	{
		super(lat, lon);
	}

	public double getLat()
	{
		return x;
	}

	public double getLon()
	{
		return y;
	}

	/**
	 * @return a new point, the component-wise sum of this and p; this point is unchanged.
	 */
	public LatLonPoint add(LatLonPoint p)
	{
		return new LatLonPoint(x + p.x, y + p.y);
	}

	public String toString()
	{
		return "(" + x + ", " + y + ")";
	}
}
