/*
 * Part of the Oracle stand-in (see OracleStandInDriver, Procedures): stored procedures that the
 * user code calls.
 */
package oraclestandin;

import java.sql.Connection;
import java.sql.SQLException;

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
		Procedures.update(conn, "delete from tn_phone where address_info_id in"
				+ " (select address_info_id from tn_address_info where user_id = ?)", id);
		Procedures.update(conn, "delete from tn_address_info where user_id = ?", id);
		Procedures.update(conn, "delete from tn_handheld_login where user_id = ?", id);
		Procedures.update(conn, "delete from tn_login where user_id = ?", id);
		Procedures.update(conn, "delete from tn_user where user_id = ?", id);
	}

	/** The user's tn_user, tn_login and (empty) tn_handheld_login rows; returns the new id. */
	private static long addUser(Connection conn, Object[] args, Object carrierId) throws SQLException {
		Long id = (Long) Procedures.longs(conn, "select userid_seq.nextval from dual", new Object[0]).get(0);
		Object carrier = carrierId == null ? null : Long.valueOf(Procedures.toLong(carrierId));
		Procedures.update(conn, "insert into tn_user (user_id, password_question, password_answer, user_type_id, email,"
				+ " carrier_id, create_time) values (?, ?, ?, ?, ?, ?, sysdate)",
				new Object[] { id, args[2], args[3], args[4], args[5], carrier });
		Procedures.update(conn, "insert into tn_login (user_id, login_name, password) values (?, ?, ?)",
				new Object[] { id, args[0], args[1] });
		Procedures.update(conn, "insert into tn_handheld_login (user_id, carrier_id) values (?, ?)",
				new Object[] { id, carrier });
		return id.longValue();
	}
}
