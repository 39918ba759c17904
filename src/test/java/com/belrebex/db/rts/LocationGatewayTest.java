/*
 * Tests three gateway stores. LocGwyMgrImpl defines gateways with sequence-drawn ids and maps
 * phones to them, including finding a carrier's default gateway from the phone id.
 * MinLocGwyDataMgr works with caller-chosen gateway type ids and phone mappings. LGLProxy adds,
 * lists and removes gateway types by name. Each test removes the rows it created before finishing.
 */
package com.belrebex.db.rts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/**
 * Location gateways and the phones mapped to them: LocGwyMgrImpl (pool mypna, tn_lg_def and
 * tn_min_lg), MinLocGwyDataMgr (pool myrts, tn_lg_type and tn_min_lg), and LGLProxy's gateway
 * types (TN_LGTYPE; its phone table is the older layout, not in the schema).
 */
public class LocationGatewayTest {

	/**
	 * Only name, carrier and default flag vary; "Y" marks the carrier's default gateway, which
	 * insertMinLgDefault looks up.
	 */
	private static LgData lg(String name, String carrier, String defaultInd) {
		LgData d = new LgData();
		d.setLgName(name);
		d.setLgType("Adapter");
		d.setLgIp("127.0.0.1");
		d.setLgPort(10006);
		d.setCarrierId(carrier);
		d.setIdentityName("id");
		d.setIdentityPwd("pwd");
		d.setDefaultInd(defaultInd);
		return d;
	}

	/**
	 * Looks up a gateway by name with a linear scan and returns null when none matches.
	 */
	private static LgData find(Vector lgs, String name) {
		for (int i = 0; i < lgs.size(); i++) {
			if (name.equals(((LgData) lgs.elementAt(i)).getLgName())) {
				return (LgData) lgs.elementAt(i);
			}
		}
		return null;
	}

	private static MinLgData minLg(String minId, String mapped, long lgId) {
		MinLgData m = new MinLgData();
		m.setMinId(minId);
		m.setMappedMin(mapped);
		m.setLgId(lgId);
		return m;
	}

	@Test
	public void gatewaysAndPhoneMappingsThroughLocGwyMgrImpl() throws Exception {
		LocGwyMgr mgr = new LocGwyMgrImpl();
		assertTrue(mgr.insertLg(lg("GW1000021", "C10A", "Y")));
		assertTrue(mgr.insertLg(lg("GW1000022", "C10A", "N")));
		// The list is ordered by lg_id, so the gateway inserted first comes first.
		Vector lgs = mgr.getLgList();
		LgData def = find(lgs, "GW1000021");
		LgData other = find(lgs, "GW1000022");
		assertTrue(lgs.indexOf(def) < lgs.indexOf(other));	// by lg_id, drawn from lg_seq

		other.setLgIp("127.0.0.2");
		other.setLgPort(10007);
		// The carrier change is sent with the update but, as the read-back shows, not stored.
		other.setCarrierId("ignored");
		assertTrue(mgr.updateLg(other));
		LgData read = mgr.getLgById(other.getLgId());
		assertEquals("127.0.0.2", read.getLgIp());
		assertEquals(10007, read.getLgPort());
		assertEquals("C10A", read.getCarrierId());	// an update never moves the carrier
		assertNotNull(read.getUpdateTime());

		// the carrier (before "_") gives the default gateway; the caller's lg_id is ignored
		assertTrue(mgr.insertMinLgDefault(minLg("C10A_1000021", "m1", 0)));
		// insertMinLg uses the lg_id it is given.
		assertTrue(mgr.insertMinLg(minLg("1000022", "m2", def.getLgId())));
		// The update moves phone 1000022 to a new mapped number and to the other gateway.
		assertTrue(mgr.updateMinLg(minLg("1000022", "m3", other.getLgId())));
		MinLgData byId = (MinLgData) mgr.getMinLgById("C10A_1000021", false).elementAt(0);
		assertEquals(def.getLgId(), byId.getLgId());
		assertNotNull(byId.getCreateTime());
		// With the pattern flag, "100002" matches both "C10A_1000021" and "1000022", so it is not
		// matched only as a prefix of the whole id.
		Vector byPattern = mgr.getMinLgById("100002", true);
		assertEquals(2, byPattern.size());
		MinLgData updated = (MinLgData) mgr.getMinLgById("1000022", false).elementAt(0);
		assertEquals("m3", updated.getMappedMin());
		assertEquals(other.getLgId(), updated.getLgId());
		Vector all = mgr.getMinLgList();
		// The list's text form contains the phone, then the mapped number, separated by commas.
		assertTrue(all.toString().indexOf("1000022,m3,") >= 0);

		assertTrue(mgr.deleteMinLg(byId));
		assertTrue(mgr.deleteMinLg(updated));
		assertEquals(0, mgr.getMinLgById("100002", true).size());
		assertTrue(mgr.deleteLg(def));
		assertTrue(mgr.deleteLg(other));
		assertEquals(0, mgr.getLgById(def.getLgId()).getLgId());	// an empty LgData, not null
		assertNull(find(mgr.getLgList(), "GW1000022"));
	}

	@Test
	public void invalidInputIsRefusedBeforeAnyWrite() throws Exception {
		LocGwyMgr mgr = new LocGwyMgrImpl();
		assertFalse(mgr.insertMinLgDefault(minLg("1000023", "m", 5)));	// no carrier part
		assertFalse(mgr.insertMinLgDefault(minLg("C10B_1000023", "m", 5)));	// no default gateway
		// A mapping with lg_id 0 is refused.
		assertFalse(mgr.insertMinLg(minLg("1000023", "m", 0)));
		LgData bad = lg("GW1000023", "C10B", "X");
		bad.setLgId(5);
		// A gateway with default flag "X" and an id this test never inserted is refused.
		assertFalse(mgr.updateLg(bad));
		// None of the refused calls wrote a mapping for 1000023.
		assertEquals(0, mgr.getMinLgById("1000023", false).size());
	}

	@Test
	public void gatewayTypesAndPhoneMappingsThroughMinLocGwyDataMgr() throws Exception {
		MinLocGwyDataMgr mgr = new MinLocGwyDataMgr();
		MinLocGwyData t = new MinLocGwyData();
		// This store takes the caller's id 1000031 instead of drawing one from a sequence.
		t.setLgId(1000031);
		t.setLgName("LG1000031");
		t.setLgType("Adapter");
		t.setLgIp("127.0.0.1");
		t.setLgPort(10008);
		assertTrue(mgr.addLgType(t));
		t.setLgIp("127.0.0.3");
		assertTrue(mgr.updateLgType(t));

		MinLocGwyData m = new MinLocGwyData();
		m.setMinId("1000032");
		m.setMappedMin("a");
		m.setLgId(1000031);
		assertTrue(mgr.addMinLg(m));
		m.setMappedMin("b");
		assertTrue(mgr.updateMinLg(m));
		// "000032" finds phone 1000032, so the lookup matches a fragment of the phone id.
		Vector found = mgr.fetchAllMinLg("000032");
		assertEquals(1, found.size());
		MinLocGwyData read = (MinLocGwyData) found.elementAt(0);
		assertEquals("b", read.getMappedMin());
		assertEquals(1000031, read.getLgId());
		assertNotNull(read.getMinUpdateTime());
		assertTrue(mgr.fetchAllMinLg().size() >= 1);

		MinLocGwyData type = null;
		// This snapshot's size is used later to check that exactly one type was removed.
		Vector types = mgr.fetchAllLgType();
		for (int i = 0; i < types.size(); i++) {
			if (((MinLocGwyData) types.elementAt(i)).getLgId() == 1000031) {
				type = (MinLocGwyData) types.elementAt(i);
			}
		}
		assertEquals("127.0.0.3", type.getLgIp());
		assertNotNull(type.getLgUpdateTime());

		assertTrue(mgr.deleteMinLg(m));
		assertTrue(mgr.deleteLgType(t));
		assertEquals(0, mgr.fetchAllMinLg("000032").size());
		assertEquals(types.size() - 1, mgr.fetchAllLgType().size());
	}

	@Test
	public void gatewayTypesThroughLGLProxy() throws Exception {
		LGLProxy proxy = new LGLProxy();
		// Adding the same type name again replaces the entry, and the port given as text reads
		// back as the number 10010.
		assertTrue(proxy.addNewLGType("LGT1000041", "127.0.0.1", "10009", "pwd", "user", "name"));
		assertTrue(proxy.addNewLGType("LGT1000041", "127.0.0.4", "10010", "pwd", "user", "name"));
		LocGwyData found = null;
		Vector table = proxy.getLGTable();
		for (int i = 0; i < table.size(); i++) {
			LocGwyData d = (LocGwyData) table.elementAt(i);
			if ("LGT1000041".equals(d.getStrLGTYPE())) {
				assertNull(found);	// the second add replaced the first
				found = d;
			}
		}
		LocGwyData byId = proxy.getLGIDInfo(found.getLGID());
		assertEquals("127.0.0.4", byId.getLGIP());
		assertEquals(10010, byId.getLGPort());
		assertTrue(proxy.getAllLG().contains("LGT1000041"));
		assertTrue(proxy.removeLGID(found.getLGID()));
		// After removal, the lookup by id returns null.
		assertNull(proxy.getLGIDInfo(found.getLGID()));
	}
}
