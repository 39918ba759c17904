/*
 * The address helper builds addresses that differ only in street and geocoding source. The stored
 * helper reads a tn_address row directly, so each assertion can compare what AbManagerImp returns
 * with what it wrote. Both read paths are exercised: fetchOne for a whole contact and fetchAddress
 * for a single address.
 */
package com.belrebex.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.belrebex.db.address.AbManagerImp;
import com.belrebex.db.address.Address;
import com.belrebex.db.address.AddressInfo;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

/**
 * An address read through AbManagerImp whose geocoding source is out of date is re-geocoded
 * (map-server stand-in, current source GEO_2) and written back; a current one is left alone.
 */
public class DbGeocoderTest
{
	private static Address address(String street, String source)
	{
		// no country: Country.valueOf("") must not fail the read
		return new Address().setStreet(street).setCity("Sunnyvale").setProvince("CA")
				.setPostalCode("94086").setLat(37.1).setLon(-122.1).setGeoCodingSource(source);
	}

	/** geo_coding_source and update_time of one tn_address row. */
	private static Object[] stored(long addressId) throws Exception
	{
		Connection conn = DbUtil.getConnectionFromPool("mypna");
		try {
			Statement st = conn.createStatement();
			ResultSet rs = st.executeQuery(
					"select geo_coding_source, update_time from tn_address where address_id = " + addressId);
			rs.next();
			Object[] row = { rs.getString(1), rs.getTimestamp(2) };
			st.close();
			return row;
		} finally {
			DbUtil.cleanUp(conn);
		}
	}

	@Test
	public void aStaleAddressIsReGeocodedOnReadAndWrittenBack() throws Exception
	{
		AbManagerImp ab = new AbManagerImp(8000201);
		AddressInfo c = new AddressInfo().setFirstName("Geo").setHomeAddress(address("1 Old Rd", "GEO_1"))
				.setWorkAddress(address("2 New Rd", "GEO_2"));
		long id = ab.addAddressInfo(c);
		long homeId = c.getHomeAddressId();
		long workId = c.getWorkAddressId();

		AddressInfo read = ab.fetchOne(id);
		assertEquals("GEO_2", read.getHomeAddress().getGeoCodingSource());
		// A lat of 0.0 instead of the stored 37.1 shows that the returned coordinates came from
		// the new geocoding, not from the row.
		assertEquals(0.0, read.getHomeAddress().getLat(), 0.0);
		assertEquals("GEO_2", stored(homeId)[0]);
		assertEquals(-122.1, read.getWorkAddress().getLon(), 0.0);
		assertEquals("GEO_2", stored(workId)[0]);
		// The work address already matched GEO_2, so a null update_time is expected: the read did
		// not rewrite that row.
		assertNull(stored(workId)[1]);

		// the plain address reader re-geocodes too
		Connection conn = DbUtil.getConnectionFromPool("mypna");
		long other;
		try {
			// addAddress on the test's own connection writes a stale row outside any contact, for
			// the single-address read below.
			other = ab.addAddress(conn, address("3 Side St", "GEO_1"));
		} finally {
			DbUtil.cleanUp(conn);
		}
		assertEquals("GEO_2", ab.fetchAddress(other).getGeoCodingSource());
		assertEquals("GEO_2", stored(other)[0]);
	}

	@Test
	public void sourceCheckTreatsNullAsOutOfDate()
	{
		// Null counts as out of date, and surrounding blanks are ignored when comparing the
		// source.
		assertEquals(false, DbGeocoder.isGeocodingVersionMatched(null));
		assertEquals(true, DbGeocoder.isGeocodingVersionMatched(" GEO_2 "));
		assertEquals(false, DbGeocoder.isGeocodingVersionMatched("GEO_1"));
	}
}
