/*
 * Covers provisioning in pool mypna: referral codes are read and updated, device factor
 * definitions are resolved by their attributes or by id, the most recent trip log is read per
 * user, and usage and deviation logs are written and then read back. Rows are inserted with exec
 * and never removed, so each test uses ids of its own. The last test writes through LoggingManager
 * and reads through UsageAuditManager, so it checks that the two agree on how logs are stored.
 */
package com.belrebex.db.provisioningproxy;

import static com.belrebex.db.TestRows.exec;
import static com.belrebex.db.TestRows.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;



import org.junit.Test;

/**
 * Provisioning (pool mypna): referral code, device factors, usage audit reads and the usage
 * log writes. Ids of the 70008xx block.
 */
public class ProvisioningTest
{
	@Test
	public void referralCodeFetchedAndUpdated() throws Exception
	{
		exec("insert into tn_user_tempinfo (login_name, affiliate_id) values ('7000000801', 'REF7')");
		// A known login name gives its affiliate id, and an unknown one gives null.
		assertEquals("REF7", UserBillingManager.fetchUserRegisteredReferral("7000000801"));
		assertNull(UserBillingManager.fetchUserRegisteredReferral("7000000899"));
		exec("insert into tn_product (product_id, affiliate_id) values (7000801, 'OLD7')");
		// Returns true when a product row is changed, and false for an id that has no row.
		assertTrue(UserBillingManager.updateReferralCode(7000801, "NEW7"));
		assertEquals("NEW7", text("select affiliate_id from tn_product where product_id = 7000801"));
		assertFalse(UserBillingManager.updateReferralCode(7999999, "NEW7"));
	}

	@Test
	public void deviceFactorsLookedUp() throws Exception
	{
		// Carrier 77, app type and platform are fixed in the statement; the four placeholders take
		// id, version, active flag and factor.
		String sql = "insert into tn_dev_factor_def (dev_factor_id, carr_type_id, app_type, app_version,"
				+ " app_platform, active_ind, trip_dev_factor) values (?, 77, 'TELENAV', ?, 'J2ME', ?, ?)";
		// One active definition with factor 3 and one inactive definition with factor 5.
		exec(sql, 7000811, DevFactorDef.APP_VERSION_5_2, 1, 3);
		exec(sql, 7000812, DevFactorDef.APP_VERSION_5_0_01, 0, 5);
		// The search by carrier, type, version and platform returns the id of the active
		// definition.
		assertEquals(7000811, DevFactorDef.mapDevFactorId(77, DevFactorDef.APP_TYPE_TELENAV,
				DevFactorDef.APP_VERSION_5_2, DevFactorDef.APP_PLATFORM_J2ME));
		assertEquals(3, DevFactorDef.fetchDevFactor(77, DevFactorDef.APP_TYPE_TELENAV, DevFactorDef.APP_VERSION_5_2,
				DevFactorDef.APP_PLATFORM_J2ME));
		// an inactive definition is found by id only
		assertEquals(DevFactorDef.UNKNOWN_DEF_FACTOR_ID, DevFactorDef.mapDevFactorId(77,
				DevFactorDef.APP_TYPE_TELENAV, DevFactorDef.APP_VERSION_5_0_01, DevFactorDef.APP_PLATFORM_J2ME));
		assertEquals(5, DevFactorDef.fetchDevFactor(7000812L));
		// The unknown id gives factor 0.
		assertEquals(0, DevFactorDef.fetchDevFactor(DevFactorDef.UNKNOWN_DEF_FACTOR_ID));
	}

	/** Two users' trips logged at the same instant: each user reads back only their own. */
	@Test
	public void usageAuditReadsOneUsersLogOnly() throws Exception
	{
		String log = "insert into tn_usage_log (usage_log_id, user_id, usage_def_id, log_time, log_details)"
				+ " values (?, ?, 0, TIMESTAMP '2024-03-01 08:00:00', ?)";
		String dev = "insert into tn_trip_dev_log (trip_dev_id, usage_log_id, trip_ind, lat, lon, log_time)"
				+ " values (?, ?, 1, 37.5, -122.1, TIMESTAMP '2024-03-01 08:00:00')";
		// Each log id equals its user id, so a wrong user's row would show up as a wrong log id.
		exec(log, 7000821, 7000821, "mine");
		exec(dev, 7000821, 7000821);
		exec(log, 7000822, 7000822, "someone else's");
		exec(dev, 7000822, 7000822);
		// a map view in the same second is not a trip
		exec("insert into tn_usage_log (usage_log_id, user_id, usage_def_id, log_time, log_details)"
				+ " values (7000823, 7000821, ?, TIMESTAMP '2024-03-01 08:00:00', 'map')", UsageTypeDef.USAGE_TYPE_MAP);

		UsageLog last = UsageAuditManager.fetchMostRecentTripLog(7000821, false);
		// The map-view row 7000823 of the same user and second is passed over, so trip log 7000821
		// is returned.
		assertEquals(7000821, last.getUsageLogId());
		assertEquals("mine", last.getLogDetails());
		UsageLog original = UsageAuditManager.fetchMostRecentTripLog(7000821, true);
		assertEquals(7000821, original.getUsageLogId());
		// Passing true also loads the trip's deviation rows: one for this user.
		assertEquals(1, original.getDevTripData().size());
		// A user with no logs gives null.
		assertNull(UsageAuditManager.fetchMostRecentTripLog(7000829, false));
	}

	@Test
	public void usageLogWritesReadBack() throws Exception
	{
		// Returns the id of the new usage log, which the lines below use to read the trip back.
		long tripId = LoggingManager.addNewTripUsage(7000831, "to work", "on route", 7000832, 7000811, 37.25,
				-121.75, true);
		assertTrue(tripId > 0);
		UsageLog trip = UsageAuditManager.fetchUsageLogByLogId(tripId);
		assertEquals(7000831, trip.getUserId());
		assertEquals("to work", trip.getLogDetails());
		assertEquals(7000811, trip.getDevFactorId());
		// The trip is stored as trip usage with one deviation leg at latitude 37.25.
		assertTrue(trip.isTripUsage());
		TripDeviationLog leg = (TripDeviationLog) trip.getDevTripData().get(0);
		assertEquals(37.25, leg.getLat(), 1e-6);
		assertTrue(leg.isTripLog());
		// The new trip becomes the user's most recent trip log.
		assertEquals(tripId, UsageAuditManager.fetchMostRecentTripLog(7000831, true).getUsageLogId());

		long mapId = LoggingManager.addUsageLog(7000831, UsageTypeDef.USAGE_TYPE_MAP, "map view", 7000832, 0);
		// A later log gets a larger id than the trip.
		assertTrue(mapId > tripId);
		UsageLog map = UsageAuditManager.fetchUsageLogByLogId(mapId);
		assertEquals(UsageTypeDef.USAGE_TYPE_MAP, map.getUsageDefId());
		// A log that is not a trip has null deviation data, not an empty list.
		assertNull(map.getDevTripData());
		// A deviation logged with false against the map log is stored with trip_ind 0, which the
		// concatenation reads back as "off route 0".
		assertTrue(LoggingManager.addDeviationLog(null, mapId, false, "off route", 1.5, 2.5) > 0);
		assertEquals("off route 0", text("select log_details || ' ' || trip_ind from tn_trip_dev_log"
				+ " where usage_log_id = " + mapId));
	}
}
