/*
 * Part of the Oracle stand-in (see OracleStandInDriver, Procedures): stored procedures that the
 * msg code calls.
 */
package oraclestandin;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

class MsgProcedures {

	/** mypna.delete_group(group id): the group's members and the group row. */
	static void mypna_delete_group(Connection conn, Object[] args) throws SQLException {
		Object[] id = { Long.valueOf(Procedures.toLong(args[0])) };
		Procedures.update(conn, "delete from tn_group_member where group_id = ?", id);
		Procedures.update(conn, "delete from tn_group where group_id = ?", id);
	}

	/** mypna.delete_community(community id): its members, its messages (as delete_message) and the row. */
	static void mypna_delete_community(Connection conn, Object[] args) throws SQLException {
		Long id = Long.valueOf(Procedures.toLong(args[0]));
		List messages = Procedures.longs(conn, "select message_id from tn_message where community_id = ?",
				new Object[] { id });
		for (int i = 0; i < messages.size(); i++) {
			deleteMessage(conn, (Long) messages.get(i));
		}
		Procedures.update(conn, "delete from tn_community_member where community_id = ?", new Object[] { id });
		Procedures.update(conn, "delete from tn_community where community_id = ?", new Object[] { id });
	}

	/** mypna.delete_message(message id): its recipients, mypna recipients, attachments, event address and the row. */
	static void mypna_delete_message(Connection conn, Object[] args) throws SQLException {
		deleteMessage(conn, Long.valueOf(Procedures.toLong(args[0])));
	}

	private static void deleteMessage(Connection conn, Long messageId) throws SQLException {
		Object[] id = { messageId };
		Procedures.update(conn, "delete from tn_mypna_recipient where message_id = ?", id);
		Procedures.update(conn, "delete from tn_recipient where message_id = ?", id);
		Procedures.update(conn, "delete from tn_attachment where message_id = ?", id);
		Procedures.update(conn, "delete from tn_address where address_id ="
				+ " (select event_address_id from tn_message where message_id = ?)", id);
		Procedures.update(conn, "delete from tn_message where message_id = ?", id);
	}
}
