/*
 * Exercises NxtlBillingCacheManager on pool mypna by storing a one-device response, reading it
 * back by ptn and by ban, replacing it, and removing its last-visit entry, then checks
 * NxtlBillingError's texts. The cache test's steps depend on their order: each fetch reads what
 * the previous udpateCache left, and the null device list at the end only appears after
 * removeLastVisitEntry.
 */
package com.belrebex.db.billingproxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/** Nextel billing-response cache (pool mypna) and NxtlBillingError texts. */
public class NxtlBillingCacheManagerTest
{
	/**
	 * Builds a Device from ban, ptn and soc, with the soc going into fc; ip is derived from ptn,
	 * so "7000000601" gives "ip-of-7000000601", which the cache test checks after the round trip.
	 */
	private static Device device(String ban, String ptn, String soc)
	{
		Device d = new Device();
		d.setBan(ban);
		d.setPtn(ptn);
		d.setFc(soc);
		d.setIp("ip-of-" + ptn);
		d.setDc("DC7");
		return d;
	}

	@Test
	public void cacheStoresFetchesAndForgetsAResponse() throws Exception
	{
		NxtlBillingCacheManager mgr = new NxtlBillingCacheManager();
		String ptn = "7000000601";
		Vector devices = new Vector();
		devices.add(device("7BAN601", ptn, "SOC7"));
		// With true the entry is keyed by the ptn; the fetch with false below finds the same
		// response by the ban instead.
		assertEquals(NxtlBillingError.NO_ERROR, mgr.udpateCache(ptn, true, devices, 0));

		NxtlBillingResponse cached = mgr.fetchCachedResponse(null, ptn, true, 0);
		assertEquals(1, cached.getDevices().size());
		Device d = (Device) cached.getDevices().get(0);
		assertEquals("SOC7", d.getFc());
		assertEquals("ip-of-" + ptn, d.getIp());
		assertNotNull(cached.getLastVisitTime());
		assertEquals(1, mgr.fetchCachedResponse(null, "7BAN601", false, 0).getDevices().size());
		// Same ptn but last argument 1 rather than 0 is a separate entry, so a response carrying
		// NO_CACHE_RECORD comes back rather than null.
		assertEquals(NxtlBillingError.NO_CACHE_RECORD, mgr.fetchCachedResponse(null, ptn, true, 1).getErrorCode());
		assertNotNull(mgr.getLastVisitTime(ptn, true, 0));

		// a new response replaces the cached one
		devices.set(0, device("7BAN601", ptn, "SOC8"));
		assertEquals(NxtlBillingError.NO_ERROR, mgr.udpateCache(ptn, true, devices, 0));
		cached = mgr.fetchCachedResponse(null, ptn, true, 0);
		assertEquals(1, cached.getDevices().size());
		assertEquals("SOC8", ((Device) cached.getDevices().get(0)).getFc());
		// Passing null devices yields FAILED_TO_INSERT_CACHE rather than NO_ERROR.
		assertEquals(NxtlBillingError.FAILED_TO_INSERT_CACHE, mgr.udpateCache(ptn, true, null, 0));

		// Removing the last-visit entry also drops the cached devices: the later fetch returns a
		// response whose device list is null, not empty.
		assertTrue(mgr.removeLastVisitEntry(ptn, true, 0));
		assertNull(mgr.getLastVisitTime(ptn, true, 0));
		assertNull(mgr.fetchCachedResponse(null, ptn, true, 0).getDevices());
	}

	@Test
	public void errorTextsForKnownAndUnknownCodes()
	{
		assertEquals("No Error", NxtlBillingError.getErrorString(NxtlBillingError.NO_ERROR));
		assertEquals("No cached Nextel billing response found",
				NxtlBillingError.getErrorString(NxtlBillingError.NO_CACHE_RECORD));
		assertEquals("No SOC found", NxtlBillingError.getErrorString(NxtlBillingError.NO_SOC_FOUND));
		assertEquals("Severe Error.There is a serious unexpected failure in Nextel",
				NxtlBillingError.getErrorString(NxtlBillingError.NEXTELWS_SERVER_ERROR));
		// Codes without a text, 50, 150 and negative -2 alike, fall back to the prefix followed by
		// the number as written.
		assertEquals("Unknown Error - 50", NxtlBillingError.getErrorString(50));
		assertEquals("Unknown Error - 150", NxtlBillingError.getErrorString(150));
		assertEquals("Unknown Error - -2", NxtlBillingError.getErrorString(-2));
	}
}
