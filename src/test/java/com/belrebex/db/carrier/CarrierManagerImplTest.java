/*
 * Checks CarrierManagerImpl's lookups against three carriers inserted once before the tests into
 * tncon_admin.tn_carrier: two in country Z7, valid C7A and invalid C7B, and valid C7C in Z8. Both
 * tests only read these fixed ids and nothing deletes the rows, so the tests do not depend on each
 * other's order.
 */
package com.belrebex.db.carrier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belrebex.db.DbUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** Carrier lookups in tncon_admin.tn_carrier (pool mypna). Countries Z7 and Z8 are ours. */
public class CarrierManagerImplTest
{
	private final CarrierManager mgr = new CarrierManagerImpl();

	@BeforeClass
	public static void carriers() throws Exception
	{
		// cleanUp in finally returns the pooled connection even when an insert throws.
		Connection conn = DbUtil.getConnectionFromPool("mypna");
		try {
			PreparedStatement ps = conn.prepareStatement("insert into tncon_admin.tn_carrier (carrier_id,"
					+ " carrier_code, carrier_name, country, display_seq, is_valid, status, sms_gateway, create_time)"
					+ " values (?, ?, ?, ?, ?, ?, 1, ?, sysdate)");
			// Each row follows the placeholders in order: id, code, name, country, display_seq,
			// is_valid and sms gateway; status is fixed at 1 and create_time at sysdate. is_valid
			// 0 makes C7B the invalid carrier.
			Object[][] rows = { { 7000701L, "C7A", "Seven Mobile", "Z7", 1, 1, "sms.seven.example" },
					{ 7000702L, "C7B", "Seven Old", "Z7", 2, 0, null },
					{ 7000703L, "C7C", "Eight Mobile", "Z8", 1, 1, null } };
			for (int i = 0; i < rows.length; i++) {
				for (int j = 0; j < rows[i].length; j++)
					ps.setObject(j + 1, rows[i][j]);
				ps.executeUpdate();
			}
			ps.close();
		} finally {
			DbUtil.cleanUp(conn);
		}
	}

	/**
	 * Reduces carriers to boxed Long ids so contains and equals can compare them with long
	 * literals, which autobox to Long.
	 */
	private static List ids(List carriers)
	{
		List ids = new ArrayList();
		for (Iterator it = carriers.iterator(); it.hasNext();)
			ids.add(Long.valueOf(((Carrier) it.next()).getCarrierId()));
		return ids;
	}

	@Test
	public void carriersListedByValidityAndCountry() throws Exception
	{
		List all = ids(mgr.fetchCarriers());
		assertTrue(all.contains(7000701L) && all.contains(7000702L) && all.contains(7000703L));
		List valid = ids(mgr.fetchValidCarriers());
		assertTrue(valid.contains(7000701L) && valid.contains(7000703L));
		assertFalse(valid.contains(7000702L));
		// By country both Z7 rows count regardless of validity, while the valid variant accepts "
		// Z7 " with spaces and keeps only C7A; a blank country finds nothing.
		assertEquals(2, mgr.fetchCarriers("Z7").size());
		assertEquals(Arrays.asList(7000701L), ids(mgr.fetchValidCarriers(" Z7 ")));
		assertEquals(0, mgr.fetchValidCarriers(" ").size());
	}

	@Test
	public void carrierFoundByIdCodeAndName() throws Exception
	{
		Carrier c = mgr.fetchCarrier(7000701L);
		assertEquals("C7A", c.getCarrierCode());
		assertEquals("Seven Mobile", c.getCarrierName());
		assertEquals("sms.seven.example", c.getSmsGateway());
		assertTrue(c.isValid());
		assertFalse(mgr.fetchCarrier(7000702L).isValid()); // by id: invalid ones too
		assertEquals(7000703L, mgr.fetchCarrier("C7C").getCarrierId());
		// By code the invalid C7B is not found; by name the country must match too, so Z8 misses
		// Seven Mobile, and an unused id gives null.
		assertNull(mgr.fetchCarrier("C7B"));
		assertEquals(7000701L, mgr.fetchCarrier("Seven Mobile", "Z7").getCarrierId());
		assertNull(mgr.fetchCarrier("Seven Mobile", "Z8"));
		assertNull(mgr.fetchCarrier(7999999L));
	}
}
