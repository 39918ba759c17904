/*
 * Writes system log rows through DiagnosticsManager's static insertLog and reads them back with
 * getLogs, filtered by severity, system and app-time range, then stores a list for one id with
 * updateHmfData, overwrites it, and reads the second list back.
 */
package com.belrebex.db.hmf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

/** System log and hmf config on pool myhmf; system and instance ids u5000001. */
public class DiagnosticsManagerTest {

	@Test
	public void logsBySystemAndRange() throws Exception {
		assertTrue(DiagnosticsManager.insertLog("C1", "u5000001", 150, "localhost", "TEST", 1, "first"));
		DiagnosticsManager.insertLog("C1", "u5000001", 170, "localhost", "TEST", 1, "second");
		DiagnosticsManager.insertLog("C1", "u5000001", 200, "localhost", "TEST", 1, "at the bound");
		DiagnosticsManager.insertLog("C1", "u5000001", 160, "localhost", "TEST", 2, "other severity");
		DiagnosticsManager.insertLog("C1", "u5000002", 160, "localhost", "TEST", 1, "other system");

		// Of the five rows only two match: severity 1, system u5000001 and app time from 100 up to
		// 200; 150 and 170 pass, 200 is left out so the upper bound is exclusive, and the two 160
		// rows fail on severity or system.
		Vector logs = DiagnosticsManager.getLogs(1, "u5000001", 100, 200);
		assertEquals(2, logs.size());
		// Returned in descending app time: 170 before 150.
		SystemLog newest = (SystemLog) logs.get(0);
		assertEquals("second", newest.getMessage());
		assertEquals(170, newest.getAppTime());
		assertEquals("localhost", newest.getHostIP());
		assertNotNull(newest.getCreateTime());
		assertEquals("first", ((SystemLog) logs.get(1)).getMessage());
	}

	@Test
	public void configObjectStoredAndReplaced() throws Exception {
		DiagnosticsManager dm = new DiagnosticsManager();
		assertTrue(dm.updateHmfData("u5000001", new ArrayList(Arrays.asList(new String[] { "a" }))));
		ArrayList second = new ArrayList(Arrays.asList(new String[] { "b", "c" }));
		// A second update for the same id replaces the first, since the fetch returns a list equal
		// to the second.
		assertTrue(dm.updateHmfData("u5000001", second));
		assertEquals(second, dm.fetchHmfData("u5000001"));
	}
}
