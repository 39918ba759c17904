/*
 * Re-geocodes addresses, points of interest, stops and trips when their recorded geocoding source
 * does not match what MapProxy reports as current. It copies the new latitude, longitude and
 * source onto the object. The static entry points dispatch on type, recurse into Vectors and trip
 * stop lists, and write refreshed addresses and points of interest back through AbManagerImp and
 * Telelocator. The instance path for recent stops and trips writes nothing per item. Instead, it
 * records in bRequiredGeocoding whether any item changed and saves the whole list once through
 * RecentTSManager. A failed lookup leaves the item unchanged.
 */
package com.belrebex.db;

import com.belrebex.db.address.AbManagerImp;
import com.belrebex.db.address.Address;
import com.belrebex.db.poi.Poi;
import com.belrebex.db.poi.Telelocator;
import com.belrebex.db.trip.RecentTSManager;
import com.belrebex.db.trip.Stop;
import com.belrebex.db.trip.Trip;
import com.belrebex.mapproxy.AddressStatus;
import com.belrebex.mapproxy.MapProxy;
import com.belrebex.mapproxy.datatypes.Country;
import com.belrebex.mapproxy.lookup.Lookup;
import com.belrebex.proxycommon.ProxyAddress;
import com.belrebex.util.Utl;

import java.sql.Connection;
import java.util.Enumeration;
import java.util.Vector;

public class DbGeocoder {

	/**
	 * The private Stop path sets this flag and the private Vector path combines it. The two public
	 * instance methods read it right after geocoding.
	 */
	private boolean bRequiredGeocoding = false;

	public DbGeocoder() {
	}

	/**
	 * A result is accepted when its status is 0. With no street given, it is also accepted when
	 * the status is 2 with a zip but no city or state, or when the status is 11 with city and
	 * state but no zip. Every other result, including a null one, is logged and thrown.
	 */
	public static ProxyAddress geocode(ProxyAddress paddr) throws Exception {
		try {
			AddressStatus addrStatus = Lookup.geocoding(paddr.getFirstLine(),
					paddr.getLastLine(), paddr.getCountry(), paddr
							.getGeocodingSource(), "");
			if (addrStatus == null
					|| addrStatus.getStatus() != 0
					&& (!Utl.isNullOrEmpty(paddr.getStreet())
							|| (addrStatus.getStatus() != 2
							|| Utl.isNullOrEmpty(paddr.getZip())
							|| !Utl.isNullOrEmpty(paddr.getCity()) || !Utl
							.isNullOrEmpty(paddr.getState())) && (
					// city and state given without zip
					addrStatus.getStatus() != 11
							|| !Utl.isNullOrEmpty(paddr.getZip())
							|| Utl.isNullOrEmpty(paddr.getCity()) || Utl
							.isNullOrEmpty(paddr.getState()))))
				throw new Exception("Could not geocode " + paddr + " "
						+ (addrStatus == null ? "" : addrStatus.getExplanation()) );
			return addrStatus.getFirstAddress();
		} catch (Exception e) {
			DbUtil.logError("DBGeocoder:geocode " + e);
			throw e;
		}
	}

	/**
	 * A null source counts as out of date. The source is trimmed before the comparison.
	 */
	public static boolean isGeocodingVersionMatched(String strGeoCodingSource) {
		if (strGeoCodingSource == null)
			return false;
		return MapProxy.isGeocodingVersionMatched(strGeoCodingSource.trim());
	}

	/**
	 * Addresses already at the current version are returned untouched. With a null connection, the
	 * address is updated in memory only.
	 */
	public static Address geocode(Connection conn, Address addr) {
		if (addr == null || isGeocodingVersionMatched(addr.getGeoCodingSource()))
			return addr;
		ProxyAddress paddr = new ProxyAddress(addr.getStreet(), addr.getCity(),
				addr.getProvince(), addr.getPostalCode());
		paddr.setCountry(Country.valueOf(addr.getCountry()));
		try {
			paddr = geocode(paddr);
			addr.setLat(paddr.getLat());
			addr.setLon(paddr.getLon());
			addr.setGeoCodingSource(paddr.getGeocodingSource());
			// update current database record
			if (conn != null)
				new AbManagerImp().updateAddress(conn, addr);
			return addr;
		} catch (Exception e) {
			// do nothing, use original address and have it logged the error.
			return addr;
		}
	}

	public static Poi geocode(Connection conn, Poi poi) {
		if (poi == null || isGeocodingVersionMatched(poi.getGeoCodingSource()))
			return poi;
		// A street number of null or "0" is left out. Otherwise the number and a space go in
		// front; for example, "12" gives "12 " followed by the street.
		String strStreet = (poi.getStreetNo() == null || "0".equals(poi
				.getStreetNo())) ? poi.getStreet() : poi.getStreetNo() + " "
				+ poi.getStreet();
		ProxyAddress paddr = new ProxyAddress(strStreet,
				poi.getCity(), poi.getProvince(),
				poi.getPostalCode());
		paddr.setCountry(Country.valueOf(poi.getCountry()));
		try {
			paddr = geocode(paddr);
			poi.setLat(paddr.getLat());
			poi.setLon(paddr.getLon());
			poi.setGeoCodingSource(paddr.getGeocodingSource());
			// Unlike the Address path, this update runs with whatever connection was passed.
			Telelocator.updatePoi(conn, poi);
			return poi;
		} catch (Exception e) {
			// do nothing, use original address and have it logged the error.
			return poi;
		}
	}

	/**
	 * Refreshes only the in-memory address. The flag is cleared first and set only after a
	 * successful lookup, so it describes this stop alone.
	 */
	private Stop geocode(Stop stop) {
		bRequiredGeocoding = false;
		Address addr = stop.getAddress();
		if (addr == null || isGeocodingVersionMatched(addr.getGeoCodingSource()))
			return stop;
		// get the latest version address
		ProxyAddress paddr = new ProxyAddress(addr.getStreet(), addr.getCity(),
				addr.getProvince(), addr.getPostalCode());
		paddr.setCountry(Country.valueOf(addr.getCountry()));
		try {
			paddr = geocode(paddr);
			addr.setLat(paddr.getLat());
			addr.setLon(paddr.getLon());
			addr.setGeoCodingSource(paddr.getGeocodingSource());
			stop.setAddress(addr);
			bRequiredGeocoding = true;
			return stop;
		} catch (Exception e) {
			// do nothing, use original address and have it logged the error.
			return stop;
		}
	}

	private Trip geocode(Trip trip) {
		if (trip == null)
			return trip;
		return trip.setStops(geocode(trip.getStops()));
	}

	/**
	 * Anything other than a Stop or a Trip becomes null in the result Vector.
	 */
	private Object geocode(Object recentTripStop) {
		if (recentTripStop instanceof Stop)
			return geocode((Stop) recentTripStop);
		else if (recentTripStop instanceof Trip)
			return geocode((Trip) recentTripStop);
		else
			return null;
	}

	public static Stop geocode(Connection conn, Stop stop) {
		if (stop == null)
			return stop;
		return stop.setAddress(geocode(conn, stop.getAddress()));
	}

	public static Trip geocode(Connection conn, Trip trip) {
		if (trip == null)
			return trip;
		return trip.setStops(geocode(conn, trip.getStops()));
	}

	/**
	 * Types not listed here become null. A Vector recurses, so nested lists are handled too.
	 */
	public static Object geocode(Connection conn, Object obj) {
		if (obj instanceof Stop)
			return geocode(conn, (Stop) obj);
		else if (obj instanceof Trip)
			return geocode(conn, (Trip) obj);
		else if (obj instanceof Vector)
			return geocode(conn, (Vector) obj);
		else if (obj instanceof Poi)
			return geocode(conn, (Poi) obj);
		else if (obj instanceof Address)
			return geocode(conn, (Address) obj);
		else
			return null;
	}

	/**
	 * Returns a new Vector in the same order, while the elements themselves are updated in place.
	 */
	public static Vector geocode(Connection conn, Vector v) {
		if (v == null)
			return v;
		Vector r = new Vector();
		Enumeration e = v.elements();
		while (e.hasMoreElements()) {
			r.addElement(geocode(conn, e.nextElement()));
		}
		return r;
	}

	/**
	 * ORs the per-item flag over all items. A trip's stop list therefore reports whether any of
	 * its stops changed, and the outer list reports whether anything did.
	 */
	private Vector geocode(Vector vRecentTripStop) {
		boolean bGeocoded = false;
		if (vRecentTripStop == null)
			return vRecentTripStop;
		Vector r = new Vector();
		Enumeration e = vRecentTripStop.elements();
		while (e.hasMoreElements()) {
			Object tripStop = geocode(e.nextElement());
			r.addElement(tripStop);
			bGeocoded |= bRequiredGeocoding;
		}
		bRequiredGeocoding = bGeocoded;
		return r;
	}

	/**
	 * The flag is read right after geocode on the same instance, so these two steps must stay
	 * together. If saving throws, the already geocoded list is still returned.
	 */
	public Vector geocodeRecentStops(long lUserId, Vector vStops) {
		try {
			if (vStops == null)
				return vStops;
			vStops = geocode(vStops);
			if (bRequiredGeocoding) {
				RecentTSManager tsm = new RecentTSManager();
				tsm.updateRecentStops(lUserId, vStops);
			}
			return vStops;
		} catch (Exception e) {
			return vStops;
		}
	}

	public Vector geocodeRecentTrips(long lUserId, Vector vTrips) {
		try {
			if (vTrips == null)
				return vTrips;
			vTrips = geocode(vTrips);
			// save the trips again when any stop was re-geocoded
			if (bRequiredGeocoding) {
				RecentTSManager tsm = new RecentTSManager();
				tsm.saveAllRecentTrip(lUserId, vTrips);
			}
			return vTrips;
		} catch (Exception e) {
			return vTrips;
		}
	}

}
