/*
 * Part of the Oracle stand-in (see OracleStandInDriver, Procedures): stored procedures that the
 * msg code calls.
 */
package oraclestandin;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

class MsgProcedures {

	/** mypna.delete_group(group id): the group's members and the group row. */
	static void mypna_delete_group(Connection conn, Object[] args) throws SQLException {
		Object[] id = { Long.valueOf(Procedures.toLong(args[0])) };
		update(conn, "delete from tn_group_member where group_id = ?", id);
		update(conn, "delete from tn_group where group_id = ?", id);
	}

	/** mypna.delete_community(community id): its members, its messages (as delete_message) and the row. */
	static void mypna_delete_community(Connection conn, Object[] args) throws SQLException {
		Long id = Long.valueOf(Procedures.toLong(args[0]));
		PreparedStatement ps = conn.prepareStatement("select message_id from tn_message where community_id = ?");
		try {
			ps.setLong(1, id.longValue());
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				deleteMessage(conn, Long.valueOf(rs.getLong(1)));
			}
		} finally {
			ps.close();
		}
		update(conn, "delete from tn_community_member where community_id = ?", new Object[] { id });
		update(conn, "delete from tn_community where community_id = ?", new Object[] { id });
	}

	/** mypna.delete_message(message id): its recipients, mypna recipients, attachments, event address and the row. */
	static void mypna_delete_message(Connection conn, Object[] args) throws SQLException {
		deleteMessage(conn, Long.valueOf(Procedures.toLong(args[0])));
	}

	private static void deleteMessage(Connection conn, Long messageId) throws SQLException {
		Object[] id = { messageId };
		update(conn, "delete from tn_mypna_recipient where message_id = ?", id);
		update(conn, "delete from tn_recipient where message_id = ?", id);
		update(conn, "delete from tn_attachment where message_id = ?", id);
		update(conn, "delete from tn_address where address_id ="
				+ " (select event_address_id from tn_message where message_id = ?)", id);
		update(conn, "delete from tn_message where message_id = ?", id);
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
