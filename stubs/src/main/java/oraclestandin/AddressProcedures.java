/*
 * Part of the Oracle stand-in (see OracleStandInDriver, Procedures): stored procedures that the
 * address code calls.
 */
package oraclestandin;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

class AddressProcedures {

	/** mypna.delete_address_info(id): deletes the contact, its phones and its home and work addresses. */
	static void mypna_delete_address_info(Connection conn, Object[] args) throws SQLException {
		long id = Procedures.toLong(args[0]);
		Long home = null;
		Long work = null;
		PreparedStatement ps = conn.prepareStatement(
				"select home_address_id, work_address_id from tn_address_info where address_info_id = ?");
		try {
			ps.setLong(1, id);
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				home = (Long) rs.getObject(1, Long.class);
				work = (Long) rs.getObject(2, Long.class);
			}
		} finally {
			ps.close();
		}
		Object[] key = { Long.valueOf(id) };
		Procedures.update(conn, "delete from tn_phone where address_info_id = ?", key);
		Procedures.update(conn, "delete from tn_address_info where address_info_id = ?", key);
		Procedures.update(conn, "delete from tn_address where address_id in (?, ?)", new Object[] { home, work });
	}
}
