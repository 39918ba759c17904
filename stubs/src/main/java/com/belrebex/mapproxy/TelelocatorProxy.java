// Stand-in for the map server's client: route summaries. Written from its caller
// (DrivingDistanceFilter); the map server can't be had here, so the "driving" distance is the
// great-circle distance between the two points.
package com.belrebex.mapproxy;

import com.belrebex.proxycommon.LatLonPoint;
import com.belrebex.proxycommon.ProxyAddress;

public class TelelocatorProxy
{
	/** Mean Earth radius in miles. */
	private static final double EARTH_RADIUS_MILES = 3958.8;

	/**
	 * @param opt route option, ignored
	 * @return error code 0 and the great-circle distance in miles from o to d
	 * @throws ProxySocketException when a point is missing
	 */
	public static TlRoute getRouteSummary(LatLonPoint o, LatLonPoint d, int opt)
			throws ProxySocketException
	{
		if (o == null || d == null)
			throw new ProxySocketException("route needs an origin and a destination");
		return new TlRoute(0, miles(o.getLat(), o.getLon(), d.getLat(), d.getLon()));
	}

	/**
	 * The same, from the addresses' coordinates.
	 */
	public static TlRoute getRouteSummary(ProxyAddress o, ProxyAddress d, int opt)
			throws ProxySocketException
	{
		if (o == null || d == null)
			throw new ProxySocketException("route needs an origin and a destination");
		return new TlRoute(0, miles(o.getLat(), o.getLon(), d.getLat(), d.getLon()));
	}

	/** Haversine distance in miles between two (lat, lon) points in degrees. */
	private static double miles(double lat1, double lon1, double lat2, double lon2)
	{
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * EARTH_RADIUS_MILES * Math.asin(Math.min(1, Math.sqrt(a)));
	}
}
