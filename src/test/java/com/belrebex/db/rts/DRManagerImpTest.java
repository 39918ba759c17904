/*
 * Tests DRManagerImp, which stores string values under a phone and key on the myrts pool. setData
 * inserts or overwrites one key. addData adds a key. getData reads it. removeData and
 * removeAllData return how many rows they deleted. Another phone's row checks that removals stay
 * within one phone.
 */
package com.belrebex.db.rts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * String key/value pairs per phone (pool myrts, tn_resource_map).
 */
public class DRManagerImpTest {

	private final DRManager dr = new DRManagerImp();

	@Test
	public void keysAreSetReadAddedAndRemovedPerPhone() {
		String min = "1000011";
		// Starts clean; the returned count is not checked since an earlier run may have left rows.
		dr.removeAllData(min);
		assertTrue(dr.setData(min, "LG_IP", "10.0.0.1"));	// no row yet: inserted
		assertTrue(dr.setData(min, "LG_IP", "10.0.0.2"));	// the row updated
		assertTrue(dr.addData(min, "RTNS_IP", "10.0.0.3"));
		assertTrue(dr.addData(min, "MEASGWY_IP", "10.0.0.4"));
		assertTrue(dr.setData("1000012", "LG_IP", "other phone"));
		assertEquals("10.0.0.2", dr.getData(min, "LG_IP"));
		assertEquals("10.0.0.3", dr.getData(min, "RTNS_IP"));

		assertEquals(1, dr.removeData(min, "RTNS_IP"));
		assertNull(dr.getData(min, "RTNS_IP"));
		// Two keys remain for this phone, LG_IP and MEASGWY_IP, after RTNS_IP was removed.
		assertEquals(2, dr.removeAllData(min));
		assertNull(dr.getData(min, "LG_IP"));
		// The other phone's LG_IP survives the removeAllData on min.
		assertEquals("other phone", dr.getData("1000012", "LG_IP"));
		assertEquals(1, dr.removeAllData("1000012"));
	}

	@Test
	public void emptyArgumentsAreRefusedWithoutSql() {
		String min = "1000013";
		// An empty value or a null key is refused, and nothing is stored.
		assertFalse(dr.setData(min, "LG_IP", ""));
		assertFalse(dr.addData(min, null, "x"));
		assertNull(dr.getData(min, "LG_IP"));
		assertEquals(0, dr.removeData(min, "LG_IP"));
		// an empty phone never reaches the delete, which would otherwise have no min condition
		assertTrue(dr.setData(min, "LG_IP", "kept"));
		// The empty phone returns 0, and the "kept" row is read back to show it was untouched.
		assertEquals(0, dr.removeAllData(""));
		assertEquals("kept", dr.getData(min, "LG_IP"));
		assertEquals(1, dr.removeAllData(min));
	}
}
