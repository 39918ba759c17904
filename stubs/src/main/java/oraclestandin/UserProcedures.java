/*
 * Part of the Oracle stand-in (see OracleStandInDriver, Procedures): stored procedures that the
 * user code calls.
 */
package oraclestandin;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

class UserProcedures {

	/** mypna.add_serviceuser(login, password, question, answer, type, email, carrier, OUT user_id): new tn_user and tn_login rows. */
	static void mypna_add_serviceuser(Connection conn, Object[] args) throws SQLException {
		ResultSet rs = conn.createStatement().executeQuery("select userid_seq.nextval from dual");
		rs.next();
		long userId = rs.getLong(1);
		rs.getStatement().close();
		PreparedStatement ps = conn.prepareStatement("insert into tn_user (user_id, user_type_id, password_question,"
				+ " password_answer, email, carrier_id, create_time) values (?, ?, ?, ?, ?, ?, sysdate)");
		ps.setLong(1, userId);
		ps.setLong(2, Procedures.toLong(args[4]));
		ps.setString(3, Procedures.toStr(args[2]));
		ps.setString(4, Procedures.toStr(args[3]));
		ps.setString(5, Procedures.toStr(args[5]));
		ps.setLong(6, Procedures.toLong(args[6]));
		ps.executeUpdate();
		ps.close();
		ps = conn.prepareStatement("insert into tn_login (user_id, login_name, password, create_time) values (?, ?, ?, sysdate)");
		ps.setLong(1, userId);
		ps.setString(2, Procedures.toStr(args[0]));
		ps.setString(3, Procedures.toStr(args[1]));
		ps.executeUpdate();
		ps.close();
		args[7] = Long.valueOf(userId);
	}

	/** mypna.delete_user(user_id): removes the user's tn_login and tn_user rows. */
	static void mypna_delete_user(Connection conn, Object[] args) throws SQLException {
		String[] tables = { "tn_login", "tn_user" };
		for (int i = 0; i < tables.length; i++) {
			PreparedStatement ps = conn.prepareStatement("delete from " + tables[i] + " where user_id = ?");
			ps.setLong(1, Procedures.toLong(args[0]));
			ps.executeUpdate();
			ps.close();
		}
	}
}
