package com.belrebex.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

/**
 * P5: one serialized object stored in a BLOB column and read back (table tnp_blob).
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
		Connection conn = DbUtil.getConnectionFromPool("mypna");
		assertEquals(1, blob.update(conn, "insert into tnp_blob (blob_id, blob_data) values (4000021, ?)", obj));
		// TNBlob gives the caller's connection back itself
		assertTrue(conn.isClosed());
		assertEquals(obj, blob.fetch(DbUtil.getConnectionFromPool("mypna"),
				"select blob_data from tnp_blob where blob_id = 4000021"));
	}

	@Test
	public void nothingToStoreOrFind() throws Exception
	{
		TNBlob blob = new TNBlob();
		Connection conn = DbUtil.getConnectionFromPool("mypna");
		try {
			assertEquals(0, blob.update(conn, "insert into tnp_blob (blob_id, blob_data) values (4000022, ?)", null));
			assertNull(blob.fetch(conn, "select blob_data from tnp_blob where blob_id = 4000022"));
		} finally {
			DbUtil.cleanUp(conn);
		}
	}
}
