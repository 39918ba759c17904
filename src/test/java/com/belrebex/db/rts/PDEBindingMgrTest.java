/*
 * Tests PDEBindingMgr on the myrts pool. A device row joins to three definition tables, and each
 * device owns phone bindings keyed by mobile id. Definition rows are seeded once before the tests
 * because the device fetches join to them. Adding a device with bindings is all or nothing: a
 * duplicate mobile id rolls back the device and its earlier bindings. A single added binding that
 * fails surfaces the duplicate error itself.
 */
package com.belrebex.db.rts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belrebex.db.DbUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * PDE devices and their phone bindings (pool myrts).
 */
public class PDEBindingMgrTest {

	private final PDEBindingMgr mgr = new PDEBindingMgr();

	/** The definition rows the device joins need; no job writes them. */
	@BeforeClass
	public static void seedDefinitions() throws SQLException {
		// The statement and connection are released in finally even if a seed statement fails.
		Connection conn = DbUtil.getConnectionFromPool("myrts");
		Statement st = conn.createStatement();
		try {
			// Old seed rows are deleted first so reruns do not hit duplicate keys.
			st.executeUpdate("delete from tn_pde_def where pde_id in (1000051, 1000052)");
			st.executeUpdate("delete from tn_pde_error_size_def where error_size_id in (1000051, 1000052)");
			st.executeUpdate("delete from tn_device_type_def where device_type_id in (1000051, 1000052)");
			// B is inserted before A, so the ordering test checks ordering by id rather than by
			// insertion order.
			st.executeUpdate("insert into tn_pde_def values (1000052, 'PDE B')");
			st.executeUpdate("insert into tn_pde_def values (1000051, 'PDE A')");
			st.executeUpdate("insert into tn_pde_error_size_def values (1000051, 'GPS30', 30)");
			st.executeUpdate("insert into tn_pde_error_size_def values (1000052, 'GPS10', 10)");
			st.executeUpdate("insert into tn_device_type_def values (1000051, 'AIRLINK')");
			st.executeUpdate("insert into tn_device_type_def values (1000052, 'ANCOR')");
		} finally {
			DbUtil.cleanUp(conn, st, null);
		}
	}

	private static MinPDEBinding binding(String mobileId) {
		MinPDEBinding b = new MinPDEBinding();
		b.setMobileId(mobileId);
		return b;
	}

	/**
	 * One id selects the PDE, error size and device type at once, matching the trios seeded above.
	 */
	private static PDEDevice device(int defId, String[] mobileIds) {
		PDEDevice d = new PDEDevice();
		d.setPort(7001);
		d.setPDEId(defId);
		d.setErrorSizeId(defId);
		d.setDeviceTypeId(defId);
		d.setRelayIp("127.0.0.1");
		d.setRelayPort(7002);
		d.setComment("device " + defId);
		Vector v = new Vector();
		for (int i = 0; i < mobileIds.length; i++) {
			v.addElement(binding(mobileIds[i]));
		}
		d.setMinBindings(v);
		return d;
	}

	/**
	 * Joins mobile ids with spaces; a null Vector gives "" instead of failing.
	 */
	private static String mobileIds(Vector bindings) {
		String s = "";
		for (int i = 0; bindings != null && i < bindings.size(); i++) {
			s += ((MinPDEBinding) bindings.elementAt(i)).getMobileId() + " ";
		}
		return s.trim();
	}

	@Test
	public void deviceIsAddedWithBindingsFetchedUpdatedAndDeleted() throws SQLException {
		PDEDevice d = device(1000051, new String[] { "1000054", "1000053" });
		// The new device id is positive and is also written into each binding object that was
		// passed in.
		long id = mgr.addPDEDevice(d);
		assertTrue(id > 0);
		assertEquals(id, ((MinPDEBinding) d.getMinBindings().elementAt(0)).getDeviceId());

		PDEDevice read = mgr.fetchPDEDevice(id);
		assertEquals(7001, read.getPort());
		assertEquals("PDE A", read.getPDEName());
		assertEquals("GPS30", read.getErrorSizeName());
		assertEquals(30, read.getErrorValue());
		assertEquals("AIRLINK", read.getDeviceTypeName());
		// The bindings read back in mobile id order, 1000053 first, although they were given
		// reversed.
		assertEquals("1000053 1000054", mobileIds(read.getMinBindings()));

		PDEDevice changed = device(1000052, new String[] { "1000055" });
		// The update targets the existing device, and its bindings replace the old ones.
		changed.setDeviceId(id);
		assertTrue(mgr.updatePDEDevice(changed));	// bindings replaced
		read = mgr.fetchPDEDevice(id);
		assertEquals("PDE B", read.getPDEName());
		assertEquals("ANCOR", read.getDeviceTypeName());
		assertEquals("1000055", mobileIds(read.getMinBindings()));
		// "100005" is a fragment of 1000055, and the result is a Vector of bindings.
		assertEquals("1000055", mobileIds(mgr.fetchMinBinding("100005")));

		MinPDEBinding extra = binding("1000056");
		extra.setDeviceId(id);
		assertTrue(mgr.addMinPDEBinding(extra));
		// The binding is identified by its mobile id alone; no device id is set.
		assertTrue(mgr.deleteMinPDEBinding(binding("1000055")));
		assertEquals("1000056", mobileIds(mgr.fetchMinBindings(id)));
		boolean listed = false;
		Vector all = mgr.fetchAllPDEDevice();
		for (int i = 0; i < all.size(); i++) {
			listed |= ((PDEDevice) all.elementAt(i)).getDeviceId() == id;
		}
		assertTrue(listed);

		assertTrue(mgr.deletePDEDevice(read));
		assertNull(mgr.fetchPDEDevice(id));
		assertNull(mgr.fetchMinBindings(id));	// the bindings went with the device
	}

	@Test
	public void definitionListsAreOrderedById() throws SQLException {
		Vector defs = mgr.fetchPDEDef();
		Vector sizes = mgr.fetchErrorSizeDef();
		Vector types = mgr.fetchDeviceTypeDef();
		// b == a + 1 shows the two seeded ids are adjacent in the list, with nothing between them.
		int a = -1, b = -1;
		for (int i = 0; i < defs.size(); i++) {
			PDEDef def = (PDEDef) defs.elementAt(i);
			if (def.getPDEId() == 1000051) a = i;
			if (def.getPDEId() == 1000052) b = i;
		}
		assertTrue(a >= 0 && b == a + 1);
		assertEquals("PDE B", ((PDEDef) defs.elementAt(b)).getPDEName());
		String size = null, type = null;
		for (int i = 0; i < sizes.size(); i++) {
			PDEErrorSizeDef def = (PDEErrorSizeDef) sizes.elementAt(i);
			if (def.getErrorSizeId() == 1000052) size = def.getErrorSizeName() + " " + def.getErrorValue();
		}
		for (int i = 0; i < types.size(); i++) {
			DeviceTypeDef def = (DeviceTypeDef) types.elementAt(i);
			if (def.getDeviceTypeId() == 1000052) type = def.getDeviceTypeName();
		}
		assertEquals("GPS10 10", size);
		assertEquals("ANCOR", type);
	}

	@Test
	public void aFailingBindingRollsBackTheWholeDevice() throws SQLException {
		// The first device holds 1000061, so the second device's second binding collides after
		// 1000062 was already written.
		long first = mgr.addPDEDevice(device(1000051, new String[] { "1000061" }));
		PDEDevice second = device(1000051, new String[] { "1000062", "1000061" });
		try {
			mgr.addPDEDevice(second);
			fail("phone 1000061 is already bound");
		} catch (SQLException e) {
			assertEquals("23505", e.getSQLState());	// the duplicate itself
		} finally {
			// The first device is deleted whatever the outcome, so its binding does not leak into
			// other tests.
			mgr.deletePDEDevice(first);
		}
		// Nothing of the second device remains: no device row, and 1000062 is unbound.
		assertNull(mgr.fetchPDEDevice(second.getDeviceId()));
		assertNull(mgr.fetchMinBinding("1000062"));
	}

	@Test
	public void aFailingSingleBindingReportsItsOwnError() throws SQLException {
		long id = mgr.addPDEDevice(device(1000051, new String[] { "1000063" }));
		MinPDEBinding dup = binding("1000063");
		dup.setDeviceId(id);
		try {
			mgr.addMinPDEBinding(dup);
			fail("phone 1000063 is already bound");
		} catch (SQLException e) {
			assertEquals("23505", e.getSQLState());	// not the error of a rollback in auto-commit
		} finally {
			mgr.deletePDEDevice(id);
		}
	}
}
