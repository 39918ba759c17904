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
import java.util.ArrayList;
import java.util.List;

class UserProcedures {

	/** mypna.add_user(login, password, question, answer, user type, email, OUT user id). */
	static void mypna_add_user(Connection conn, Object[] args) throws SQLException {
		args[6] = Long.valueOf(addUser(conn, args, null));
	}

	/** mypna.add_serviceuser(login, password, question, answer, user type, email, carrier id, OUT user id). */
	static void mypna_add_serviceuser(Connection conn, Object[] args) throws SQLException {
		args[7] = Long.valueOf(addUser(conn, args, args[6]));
	}

	/** mypna.delete_user(user id): the user's rows in every table with a user_id column, then tn_user. */
	static void mypna_delete_user(Connection conn, Object[] args) throws SQLException {
		long userId = Procedures.toLong(args[0]);
		List tables = new ArrayList();
		Statement st = conn.createStatement();
		try {
			ResultSet rs = st.executeQuery("select c.table_schema, c.table_name"
					+ " from information_schema.columns c join information_schema.tables t"
					+ " on t.table_schema = c.table_schema and t.table_name = c.table_name"
					+ " where c.column_name = 'USER_ID' and t.table_type = 'BASE TABLE'"
					+ " and c.table_schema <> 'INFORMATION_SCHEMA' and c.table_name <> 'TN_USER'");
			while (rs.next()) {
				tables.add("\"" + rs.getString(1) + "\".\"" + rs.getString(2) + "\"");
			}
		} finally {
			st.close();
		}
		tables.add("tn_user");
		for (int i = 0; i < tables.size(); i++) {
			update(conn, "delete from " + tables.get(i) + " where user_id = ?", new Object[] { Long.valueOf(userId) });
		}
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
