/*
 * Turns each query row into a Vector of column values in column order, with Null standing in for
 * SQL NULL. It can also render the result as an HTML table or an XML-style response. Both
 * renderers write a header row from the metadata and then pull rows through hasMoreElements, so
 * they exhaust the enumeration and release its resources. Rows the caller has already read are
 * left out.
 */
package com.belrebex.db;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Vector;

public class DBVectorEnumeration extends DBEnumeration implements
		IVectorEnumeration {
	public DBVectorEnumeration(String strSql, String strPool)
			throws SQLException {
		super(strSql, strPool);
	}

	public DBVectorEnumeration(String sql, Connection connection)
			throws SQLException {
		super(sql, connection);
	}

	public DBVectorEnumeration(String sql, Connection connection,
			boolean shouldCloseConnection) throws SQLException {
		super(sql, connection, shouldCloseConnection);
	}

	/**
	 * Manual check: the connection is passed without the close flag, so the enumeration leaves it
	 * open and main closes it itself.
	 */
	public static void main(String[] args) throws Exception {
		Connection conn = DbUtil.getConnectionFromPool("mapadmin");
		DBVectorEnumeration db = new DBVectorEnumeration(
				"select * from TV_ALL "
						+ "where city = 'SUNNYVALE' and STREET like 'EL%' and state='CA' and country='USA'",
				conn);
		System.out.println(db.toXml());
		conn.close();
	}

	/**
	 * On any exception, resources are released and "<p> " plus the exception text is returned; any
	 * partly built table is discarded.
	 */
	public String toHtml() {
		StringBuffer strBuf = new StringBuffer();
		ResultSet rs = getResultSet();
		strBuf.append("<Table border=1 cellspacing=0>");
		strBuf.append("<tr>");
		try {
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
				strBuf.append("<td>" + rs.getMetaData().getColumnName(i)
						+ "</td>");
			}
			strBuf.append("</tr>");
			while (hasMoreElements()) {
				Vector next = (Vector) nextElement();
				strBuf.append("<tr>");
				Enumeration e = next.elements();
				while (e.hasMoreElements()) {
					strBuf.append("<td>" + e.nextElement() + "</td>");
				}
				strBuf.append("</tr>");
			}
			strBuf.append("</table>");
		} catch (Exception ex) {
			cleanUp();
			return "<p> " + ex.toString();
		}
		return strBuf.toString();
	}

	/**
	 * Uses the same row layout as toHtml, wrapped in a DBRESPONSE with a fixed OK status. A
	 * failure returns the same "<p> " text, not an error response.
	 */
	public String toXml() {
		StringBuffer strBuf = new StringBuffer();
		ResultSet rs = getResultSet();
		strBuf.append("<DBRESPONSE><STATUS>OK</STATUS><TABLE>");
		strBuf.append("<tr>");
		try {
			ResultSetMetaData metaData = rs.getMetaData();
			for (int i = 1; i <= metaData.getColumnCount(); i++) {
				strBuf.append("<td>" + metaData.getColumnName(i) + "</td>");
			}
			strBuf.append("</tr>");
			while (hasMoreElements()) {
				Vector next = (Vector) nextElement();
				strBuf.append("<tr>");
				Enumeration e = next.elements();
				while (e.hasMoreElements()) {
					strBuf.append("<td>" + e.nextElement() + "</td>");
				}
				strBuf.append("</tr>");
			}
			strBuf.append("</TABLE></DBRESPONSE>");
		} catch (Exception ex) {
			cleanUp();
			return "<p> " + ex.toString();
		}
		return strBuf.toString();
	}

	/**
	 * Reads every column of the current row, so it must follow a true hasMoreElements. A failure
	 * releases resources and is rethrown unchecked.
	 */
	public Object transform(Object o) {
		try {
			ResultSet rs = (ResultSet) o;
			Vector row = new Vector();
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
				Object next = rs.getObject(i);
				if (next == null)
					row.addElement(new Null());
				else
					row.addElement(next);
			}
			return row;
		} catch (Exception e) {
			cleanUp();
			throw new RuntimeException(e.toString());
		}
	}
}
