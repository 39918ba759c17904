/*
 * Serializes a Hashtable holding a Vector into tn_hmf_config through TNBlob.update, then compares
 * it with what fetch deserializes. It also checks the empty cases: a null object updates nothing,
 * and a missing row fetches null.
 */
package com.belrebex.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

/**
 * One serialized object stored in a BLOB column and read back (DiagnosticsManager's table tn_hmf_config).
 */
public class TNBlobTest
{
	@Test
	public void storesAndReadsBackAnObject() throws Exception
	{
		Hashtable obj = new Hashtable();
		Vector v = new Vector();
		v.addElement("stop");
		v.addElement(Long.valueOf(4000021L));
		obj.put("stops", v);

		TNBlob blob = new TNBlob();
		Connection conn = DbUtil.getConnectionFromPool("myhmf");
		assertEquals(1, blob.update(conn, "insert into tn_hmf_config (hmf_instance_id, hmf_data) values ('4000021', ?)", obj));
		// TNBlob gives the caller's connection back itself
		assertTrue(conn.isClosed());
		// fetch needs a fresh connection because update already closed the first one.
		assertEquals(obj, blob.fetch(DbUtil.getConnectionFromPool("myhmf"),
				"select hmf_data from tn_hmf_config where hmf_instance_id = '4000021'"));
	}

	@Test
	public void nothingToStoreOrFind() throws Exception
	{
		TNBlob blob = new TNBlob();
		Connection conn = DbUtil.getConnectionFromPool("myhmf");
		try {
			// With a null object no row is inserted, so the following fetch finds nothing and
			// returns null.
			assertEquals(0, blob.update(conn, "insert into tn_hmf_config (hmf_instance_id, hmf_data) values ('4000022', ?)", null));
			assertNull(blob.fetch(conn, "select hmf_data from tn_hmf_config where hmf_instance_id = '4000022'"));
		} finally {
			DbUtil.cleanUp(conn);
		}
	}
}
