/*
 * Seeds two tnp_eca rows once. It then reads them through DBHashtableEnumeration on the
 * enumeration's own pooled connection and through DBVectorEnumeration on a connection the test
 * owns. The checks cover the values, how null is handled, the XML and HTML renderings, and which
 * side closes each connection.
 */
package com.belrebex.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.sql.Connection;
import java.util.Hashtable;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Walking a query's rows as Hashtables and Vectors.
 */
public class DBEnumerationTest
{
	/**
	 * Ordering by eca_id fixes which row comes first, and the assertions rely on that order.
	 */
	private static final String SQL =
		"select eca_id, name from tnp_eca where eca_id between 4000011 and 4000012 order by eca_id";

	@BeforeClass
	public static void seed() throws Exception
	{
		Connection conn = DbUtil.getConnectionFromPool("mypna");
		try {
			DbUtil.execSql(conn, "insert into tnp_eca (eca_id, name) values (4000011, 'first')");
			// The null name shows how each reader renders SQL NULL: as a Null object in a row
			// Hashtable, and as the text null in markup.
			DbUtil.execSql(conn, "insert into tnp_eca (eca_id, name) values (4000012, null)");
		} finally {
			DbUtil.cleanUp(conn);
		}
	}

	@Test
	public void hashtableRowsOnPooledConnection() throws Exception
	{
		DBHashtableEnumeration e = new DBHashtableEnumeration(SQL, "mypna");
		assertTrue(e.hasMoreElements());
		Hashtable row = (Hashtable) e.nextElement();
		// Keys are upper-case column names and the numeric id comes back as a BigDecimal, so
		// comparing against a Long would fail.
		assertEquals(new BigDecimal(4000011), row.get("ECA_ID"));
		assertEquals("first", row.get("NAME"));
		assertTrue(e.hasMoreElements());
		assertTrue(((Hashtable) e.nextElement()).get("NAME") instanceof Null);
		assertFalse(e.hasMoreElements());
		// the enumeration's own connection goes back once the rows run out
		assertTrue(e.getConnection().isClosed());
	}

	@Test
	public void vectorRowsAsXmlOnCallersConnection() throws Exception
	{
		Connection conn = DbUtil.getConnectionFromPool("mypna");
		try {
			assertEquals("<DBRESPONSE><STATUS>OK</STATUS><TABLE><tr><td>ECA_ID</td><td>NAME</td></tr>"
					+ "<tr><td>4000011</td><td>first</td></tr><tr><td>4000012</td><td>null</td></tr>"
					+ "</TABLE></DBRESPONSE>", new DBVectorEnumeration(SQL, conn).toXml());
			assertFalse(conn.isClosed());
			assertTrue(new DBVectorEnumeration(SQL, conn).toHtml().endsWith(
					"<tr><td>4000012</td><td>null</td></tr></table>"));
		} finally {
			DbUtil.cleanUp(conn);
		}
	}
}
