/*
 * Part of the Oracle stand-in (see OracleStandInDriver, Procedures): stored procedures that the
 * user code calls.
 */
package oraclestandin;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

class UserProcedures {

	/** mypna.add_user(login, password, question, answer, user type, email, OUT user id). */
	static void mypna_add_user(Connection conn, Object[] args) throws SQLException {
		args[6] = Long.valueOf(addUser(conn, args, null));
	}

	/** mypna.add_serviceuser(login, password, question, answer, user type, email, carrier id, OUT user id). */
	static void mypna_add_serviceuser(Connection conn, Object[] args) throws SQLException {
		args[7] = Long.valueOf(addUser(conn, args, args[6]));
	}

	/** mypna.delete_user(user id): the user's contact book (tn_address_info, its phones), handheld login, logins and user row. */
	static void mypna_delete_user(Connection conn, Object[] args) throws SQLException {
		Object[] id = { Long.valueOf(Procedures.toLong(args[0])) };
		update(conn, "delete from tn_phone where address_info_id in"
				+ " (select address_info_id from tn_address_info where user_id = ?)", id);
		update(conn, "delete from tn_address_info where user_id = ?", id);
		update(conn, "delete from tn_handheld_login where user_id = ?", id);
		update(conn, "delete from tn_login where user_id = ?", id);
		update(conn, "delete from tn_user where user_id = ?", id);
	}

	/** The user's tn_user, tn_login and (empty) tn_handheld_login rows; returns the new id. */
	private static long addUser(Connection conn, Object[] args, Object carrierId) throws SQLException {
		long userId;
		Statement st = conn.createStatement();
		try {
			ResultSet rs = st.executeQuery("select userid_seq.nextval from dual");
			rs.next();
			userId = rs.getLong(1);
		} finally {
			st.close();
		}
		Long id = Long.valueOf(userId);
		Object carrier = carrierId == null ? null : Long.valueOf(Procedures.toLong(carrierId));
		update(conn, "insert into tn_user (user_id, password_question, password_answer, user_type_id, email,"
				+ " carrier_id, create_time) values (?, ?, ?, ?, ?, ?, sysdate)",
				new Object[] { id, args[2], args[3], args[4], args[5], carrier });
		update(conn, "insert into tn_login (user_id, login_name, password) values (?, ?, ?)",
				new Object[] { id, args[0], args[1] });
		update(conn, "insert into tn_handheld_login (user_id, carrier_id) values (?, ?)",
				new Object[] { id, carrier });
		return userId;
	}

	private static void update(Connection conn, String sql, Object[] values) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(sql);
		try {
			for (int i = 0; i < values.length; i++) {
				ps.setObject(i + 1, values[i]);
			}
			ps.executeUpdate();
		} finally {
			ps.close();
		}
	}
}
