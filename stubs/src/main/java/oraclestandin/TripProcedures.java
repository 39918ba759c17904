/*
 * Part of the Oracle stand-in (see OracleStandInDriver, Procedures): stored procedures that the
 * trip code calls: mypna.delete_* (TripManagerImpBase), the standalone recent-stop procedures
 * (trip.RecentTSManager) and the packages pkg_recent_stop / pkg_my_favorite (trip.sync).
 */
package oraclestandin;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

class TripProcedures {

	/** A list of stops kept per user: its table, id and sequence columns, deletion log, cap. */
	private static class StopList {
		final String table, id, seq, deleted, sequence;
		final int cap;

		StopList(String table, String id, String seq, String deleted, String sequence, int cap) {
			this.table = table;
			this.id = id;
			this.seq = seq;
			this.deleted = deleted;
			this.sequence = sequence;
			this.cap = cap;
		}

		/** The 19 columns of the sync cursors (fetchRecentStopsSql's order). */
		String columns() {
			return id + ", label, " + seq + ", source_flag, create_time, update_time, street, street2, "
					+ "suite, pobox, city, province, postal_code, country, time_zone_id, lat, lon, "
					+ "valid_ind, geo_coding_source";
		}
	}

	/** Recent stops keep the ten most recent (RecentStops.SIZE); favourites have no cap. */
	private static final StopList RECENT = new StopList("tn_recent_stops", "recent_stop_id",
			"recent_seq", "tn_recent_stops_deleted", "recentstopid_seq", 10);
	private static final StopList FAVORITE = new StopList("tn_my_favorite", "my_favorite_id",
			"favorite_seq", "tn_my_favorite_deleted", "myfavoriteid_seq", 0);

	/** The 22 columns of the standalone procedures' cursors; the address id is the stop's id. */
	private static final String OLD_COLUMNS = "recent_stop_id, recent_stop_id address_id, label, "
			+ "recent_seq, source_flag, create_time, update_time, street, street2, suite, pobox, city, "
			+ "province, postal_code, country, time_zone_id, lat, lon, valid_ind, "
			+ "update_time a_update_time, create_time a_create_time, geo_coding_source";

	// ---- mypna.* (TripManagerImpBase) ----

	/** mypna.delete_trip(trip_id, OUT rows): the trip, its stops and their addresses. */
	static void mypna_delete_trip(Connection conn, Object[] args) throws SQLException {
		args[1] = Long.valueOf(deleteTrip(conn, Procedures.toLong(args[0])));
	}

	/** mypna.delete_stop(stop_id): the stop, its trip links and its address. */
	static void mypna_delete_stop(Connection conn, Object[] args) throws SQLException {
		deleteStops(conn, "select stop_id, address_id from tn_stop where stop_id = ?",
				new Object[] { Long.valueOf(Procedures.toLong(args[0])) });
	}

	/** mypna.delete_user_trip(user_id, ind): the user's trips flagged recent_trip_ind = ind. */
	static void mypna_delete_user_trip(Connection conn, Object[] args) throws SQLException {
		List ids = Procedures.longs(conn, "select trip_id from tn_trip where user_id = ? and recent_trip_ind = ?",
				new Object[] { Long.valueOf(Procedures.toLong(args[0])), Procedures.toStr(args[1]) });
		for (int i = 0; i < ids.size(); i++) {
			deleteTrip(conn, ((Long) ids.get(i)).longValue());
		}
	}

	/** mypna.delete_user_stop(user_id, ind): the user's stops flagged recent_stop_ind = ind. */
	static void mypna_delete_user_stop(Connection conn, Object[] args) throws SQLException {
		deleteStops(conn, "select stop_id, address_id from tn_stop where user_id = ? and recent_stop_ind = ?",
				new Object[] { Long.valueOf(Procedures.toLong(args[0])), Procedures.toStr(args[1]) });
	}

	private static long deleteTrip(Connection conn, long tripId) throws SQLException {
		Object[] trip = { Long.valueOf(tripId) };
		long rows = deleteStops(conn, "select s.stop_id, s.address_id from tn_stop s, tn_trip_stop t "
				+ "where t.trip_id = ? and t.stop_id = s.stop_id", trip);
		rows += Procedures.update(conn, "delete from tn_trip_stop where trip_id = ?", trip);
		return rows + Procedures.update(conn, "delete from tn_trip where trip_id = ?", trip);
	}

	/** Deletes the (stop_id, address_id) rows the query selects; returns the rows deleted. */
	private static long deleteStops(Connection conn, String query, Object[] params) throws SQLException {
		List pairs = new ArrayList();
		PreparedStatement ps = Procedures.prepare(conn, query, params);
		try {
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				pairs.add(new Object[] { Long.valueOf(rs.getLong(1)), Long.valueOf(rs.getLong(2)) });
			}
		} finally {
			ps.close();
		}
		long rows = 0;
		for (int i = 0; i < pairs.size(); i++) {
			Object[] pair = (Object[]) pairs.get(i);
			rows += Procedures.update(conn, "delete from tn_trip_stop where stop_id = ?", new Object[] { pair[0] });
			rows += Procedures.update(conn, "delete from tn_stop where stop_id = ?", new Object[] { pair[0] });
			rows += Procedures.update(conn, "delete from tn_address where address_id = ?", new Object[] { pair[1] });
		}
		return rows;
	}

	// ---- standalone recent-stop procedures (trip.RecentTSManager), on tn_recent_stops ----

	/** count_recent_stops(user_id, OUT count). */
	static void count_recent_stops(Connection conn, Object[] args) throws SQLException {
		args[1] = Long.valueOf(count(conn, RECENT, args[0]));
	}

	/** update_recent_stop(user_id, source_flag, address..., label, OUT status 0). */
	static void update_recent_stop(Connection conn, Object[] args) throws SQLException {
		upsert(conn, RECENT, args, System.currentTimeMillis());
		args[16] = Integer.valueOf(0);
	}

	/** delete_all_recent_stops(user_id, OUT status 0). */
	static void delete_all_recent_stops(Connection conn, Object[] args) throws SQLException {
		args[1] = Integer.valueOf(deleteAll(conn, RECENT, args[0], System.currentTimeMillis(), null));
	}

	/** delete_recent_stop(user_id, id, OUT status): 0 deleted, 1 no such stop of the user. */
	static void delete_recent_stop(Connection conn, Object[] args) throws SQLException {
		args[2] = Integer.valueOf(delete(conn, RECENT, args[0], args[1], System.currentTimeMillis(), null));
	}

	/** fetch_all_recent_stops(user_id, OUT cursor, OUT count), most recent first. */
	static void fetch_all_recent_stops(Connection conn, Object[] args) throws SQLException {
		cursor(conn, args, 1, 2, "select " + OLD_COLUMNS + " from tn_recent_stops where user_id = ? "
				+ "order by recent_seq desc", new Object[] { args[0] });
	}

	/** fetch_all_flagged_recent_stops(user_id, source_flag, OUT cursor, OUT count). */
	static void fetch_all_flagged_recent_stops(Connection conn, Object[] args) throws SQLException {
		cursor(conn, args, 2, 3, "select " + OLD_COLUMNS + " from tn_recent_stops where user_id = ? "
				+ "and source_flag = ? order by recent_seq desc", new Object[] { args[0], args[1] });
	}

	/** fetch_recent_stop(user_id, id, OUT cursor, OUT count). */
	static void fetch_recent_stop(Connection conn, Object[] args) throws SQLException {
		cursor(conn, args, 2, 3, "select " + OLD_COLUMNS + " from tn_recent_stops where user_id = ? "
				+ "and recent_stop_id = ?", new Object[] { args[0], args[1] });
	}

	// ---- pkg_recent_stop.* (sync.RecentTSManager) ----

	/** pkg_recent_stop.count_recent_stops(user_id, OUT count). */
	static void pkg_recent_stop_count_recent_stops(Connection conn, Object[] args) throws SQLException {
		args[1] = Long.valueOf(count(conn, RECENT, args[0]));
	}

	/** pkg_recent_stop.delete_all_recent_stops(user_id, ts, source, OUT status 0). */
	static void pkg_recent_stop_delete_all_recent_stops(Connection conn, Object[] args) throws SQLException {
		args[3] = Integer.valueOf(deleteAll(conn, RECENT, args[0], Procedures.toLong(args[1]), args[2]));
	}

	/** pkg_recent_stop.delete_recent_stop(user_id, id, ts, source, OUT status 0, or 1 if none). */
	static void pkg_recent_stop_delete_recent_stop(Connection conn, Object[] args) throws SQLException {
		args[4] = Integer.valueOf(delete(conn, RECENT, args[0], args[1], Procedures.toLong(args[2]), args[3]));
	}

	/** pkg_recent_stop.fetch_all_recent_stops(user_id, OUT cursor, OUT count). */
	static void pkg_recent_stop_fetch_all_recent_stops(Connection conn, Object[] args) throws SQLException {
		fetchAll(conn, RECENT, args);
	}

	/** pkg_recent_stop.fetch_all_flagged_recent_stops(user_id, source, OUT cursor, OUT count). */
	static void pkg_recent_stop_fetch_all_flagged_recent_stops(Connection conn, Object[] args) throws SQLException {
		fetchAllFlagged(conn, RECENT, args);
	}

	/** pkg_recent_stop.fetch_recent_stop(user_id, id, ts, source, IN OUT cursor, OUT count). */
	static void pkg_recent_stop_fetch_recent_stop(Connection conn, Object[] args) throws SQLException {
		fetchOne(conn, RECENT, args);
	}

	/** pkg_recent_stop.fetch_more_recent_stops(user_id, anchor id or -1, n, OUT cursor, OUT count). */
	static void pkg_recent_stop_fetch_more_recent_stops(Connection conn, Object[] args) throws SQLException {
		fetchMore(conn, RECENT, args);
	}

	/** pkg_recent_stop.update_recent_stop(user_id, ..., label, ts, OUT "I"/"P" + id, OUT status 0). */
	static void pkg_recent_stop_update_recent_stop(Connection conn, Object[] args) throws SQLException {
		update(conn, RECENT, args);
	}

	/** pkg_recent_stop.sync_recent_stops(user_id, ts, OUT cursor of (id, 'I'|'D'), OUT count). */
	static void pkg_recent_stop_sync_recent_stops(Connection conn, Object[] args) throws SQLException {
		sync(conn, RECENT, args);
	}

	// ---- pkg_my_favorite.* (FavoriteManager): the same on tn_my_favorite ----

	/** pkg_my_favorite.count_my_favorite(user_id, OUT count). */
	static void pkg_my_favorite_count_my_favorite(Connection conn, Object[] args) throws SQLException {
		args[1] = Long.valueOf(count(conn, FAVORITE, args[0]));
	}

	/** pkg_my_favorite.delete_all_my_favorite(user_id, ts, source, OUT status 0). */
	static void pkg_my_favorite_delete_all_my_favorite(Connection conn, Object[] args) throws SQLException {
		args[3] = Integer.valueOf(deleteAll(conn, FAVORITE, args[0], Procedures.toLong(args[1]), args[2]));
	}

	/** pkg_my_favorite.delete_my_favorite(user_id, id, ts, source, OUT status 0, or 1 if none). */
	static void pkg_my_favorite_delete_my_favorite(Connection conn, Object[] args) throws SQLException {
		args[4] = Integer.valueOf(delete(conn, FAVORITE, args[0], args[1], Procedures.toLong(args[2]), args[3]));
	}

	/** pkg_my_favorite.fetch_all_my_favorite(user_id, OUT cursor, OUT count). */
	static void pkg_my_favorite_fetch_all_my_favorite(Connection conn, Object[] args) throws SQLException {
		fetchAll(conn, FAVORITE, args);
	}

	/** pkg_my_favorite.fetch_all_flagged_my_favorite(user_id, source, OUT cursor, OUT count). */
	static void pkg_my_favorite_fetch_all_flagged_my_favorite(Connection conn, Object[] args) throws SQLException {
		fetchAllFlagged(conn, FAVORITE, args);
	}

	/** pkg_my_favorite.fetch_my_favorite(user_id, id, ts, source, IN OUT cursor, OUT count). */
	static void pkg_my_favorite_fetch_my_favorite(Connection conn, Object[] args) throws SQLException {
		fetchOne(conn, FAVORITE, args);
	}

	/** pkg_my_favorite.fetch_more_my_favorite(user_id, anchor id or -1, n, OUT cursor, OUT count). */
	static void pkg_my_favorite_fetch_more_my_favorite(Connection conn, Object[] args) throws SQLException {
		fetchMore(conn, FAVORITE, args);
	}

	/** pkg_my_favorite.update_my_favorite(user_id, ..., label, ts, OUT "I"/"P" + id, OUT status 0). */
	static void pkg_my_favorite_update_my_favorite(Connection conn, Object[] args) throws SQLException {
		update(conn, FAVORITE, args);
	}

	/** pkg_my_favorite.sync_my_favorite(user_id, ts, OUT cursor of (id, 'I'|'D'), OUT count). */
	static void pkg_my_favorite_sync_my_favorite(Connection conn, Object[] args) throws SQLException {
		sync(conn, FAVORITE, args);
	}

	// ---- the shared bodies ----

	private static long count(Connection conn, StopList l, Object user) throws SQLException {
		return ((Long) Procedures.longs(conn, "select count(*) from " + l.table + " where user_id = ?",
				new Object[] { user }).get(0)).longValue();
	}

	private static void fetchAll(Connection conn, StopList l, Object[] args) throws SQLException {
		cursor(conn, args, 1, 2, "select " + l.columns() + " from " + l.table + " where user_id = ? "
				+ "order by " + l.seq + " desc", new Object[] { args[0] });
	}

	private static void fetchAllFlagged(Connection conn, StopList l, Object[] args) throws SQLException {
		cursor(conn, args, 2, 3, "select " + l.columns() + " from " + l.table + " where user_id = ? "
				+ "and source_flag = ? order by " + l.seq + " desc", new Object[] { args[0], args[1] });
	}

	private static void fetchOne(Connection conn, StopList l, Object[] args) throws SQLException {
		cursor(conn, args, 4, 5, "select " + l.columns() + " from " + l.table + " where user_id = ? "
				+ "and " + l.id + " = ?", new Object[] { args[0], args[1] });
	}

	/** The next n rows below the anchor's seq (all rows for anchor -1), highest seq first. */
	private static void fetchMore(Connection conn, StopList l, Object[] args) throws SQLException {
		boolean top = Procedures.toLong(args[1]) == -1;
		cursor(conn, args, 3, 4, "select " + l.columns() + " from " + l.table + " where user_id = ? "
				+ (top ? "and -1 = ? " : "and " + l.seq + " < (select " + l.seq + " from " + l.table
						+ " where " + l.id + " = ?) ")
				+ "order by " + l.seq + " desc fetch first ? rows only",
				new Object[] { args[0], args[1], Long.valueOf(Procedures.toLong(args[2])) });
	}

	private static void update(Connection conn, StopList l, Object[] args) throws SQLException {
		args[17] = upsert(conn, l, args, Procedures.toLong(args[16]));
		args[18] = Integer.valueOf(0);
	}

	/** Ids changed after ts as 'I', then ids deleted after ts as 'D'. */
	private static void sync(Connection conn, StopList l, Object[] args) throws SQLException {
		Long ts = Long.valueOf(Procedures.toLong(args[1]));
		cursor(conn, args, 2, 3, "select " + l.id + ", 'I' op from " + l.table
				+ " where user_id = ? and sync_ts > ? union all select " + l.id + ", 'D' op from "
				+ l.deleted + " where user_id = ? and sync_ts > ?", new Object[] { args[0], ts, args[0], ts });
	}

	/**
	 * Moves the user's stop at the same place (same lat, lon, street and city) to the top with the
	 * new label, or inserts a new one there; then drops the oldest beyond the cap. Returns "P" or
	 * "I" followed by the id. args: user_id, source_flag, street, street2, suite, pobox, city,
	 * province, postal_code, country, time_zone_id, lat, lon, valid_ind, geo_coding_source, label.
	 */
	private static String upsert(Connection conn, StopList l, Object[] args, long ts) throws SQLException {
		Long user = Long.valueOf(Procedures.toLong(args[0]));
		double lat = ((Double) Procedures.convert(args[11], double.class)).doubleValue();
		double lon = ((Double) Procedures.convert(args[12], double.class)).doubleValue();
		long id = 0;
		PreparedStatement ps = Procedures.prepare(conn, "select " + l.id + ", lat, lon, street, city from " + l.table
				+ " where user_id = ?", new Object[] { user });
		try {
			ResultSet rs = ps.executeQuery();
			while (id == 0 && rs.next()) {
				if (rs.getDouble(2) == lat && rs.getDouble(3) == lon && same(rs.getString(4), args[2])
						&& same(rs.getString(5), args[6])) {
					id = rs.getLong(1);
				}
			}
		} finally {
			ps.close();
		}
		Long seq = (Long) Procedures.longs(conn, "select nvl(max(" + l.seq + "), 0) + 1 from " + l.table
				+ " where user_id = ?", new Object[] { user }).get(0);
		String result;
		if (id != 0) {
			Procedures.update(conn, "update " + l.table + " set label = ?, source_flag = ?, " + l.seq + " = ?, "
					+ "update_time = sysdate, sync_ts = ? where " + l.id + " = ?",
					new Object[] { args[15], args[1], seq, Long.valueOf(ts), Long.valueOf(id) });
			result = "P" + id;
		} else {
			id = ((Long) Procedures.longs(conn, "select " + l.sequence + ".nextval from dual", new Object[0]).get(0)).longValue();
			Procedures.update(conn, "insert into " + l.table + " (" + l.id + ", user_id, label, " + l.seq
					+ ", source_flag, create_time, update_time, street, street2, suite, pobox, city, "
					+ "province, postal_code, country, time_zone_id, lat, lon, valid_ind, "
					+ "geo_coding_source, sync_ts) values (?, ?, ?, ?, ?, sysdate, sysdate, ?, ?, ?, ?, "
					+ "?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
					new Object[] { Long.valueOf(id), user, args[15], seq, args[1], args[2], args[3],
							args[4], args[5], args[6], args[7], args[8], args[9], args[10], args[11],
							args[12], Procedures.toStr(args[13]), args[14], Long.valueOf(ts) });
			result = "I" + id;
		}
		if (l.cap > 0) {
			List ids = Procedures.longs(conn, "select " + l.id + " from " + l.table + " where user_id = ? order by "
					+ l.seq + " desc", new Object[] { user });
			for (int i = l.cap; i < ids.size(); i++) {
				delete(conn, l, user, ids.get(i), ts, args[1]);
			}
		}
		return result;
	}

	private static boolean same(String stored, Object given) {
		String g = Procedures.toStr(given);
		return (stored == null ? "" : stored.trim()).equalsIgnoreCase(g == null ? "" : g.trim());
	}

	/** Deletes one stop of the user and logs it; 0 when deleted, 1 when there was none. */
	private static int delete(Connection conn, StopList l, Object user, Object id, long ts, Object source)
			throws SQLException {
		Object[] key = { Long.valueOf(Procedures.toLong(user)), Long.valueOf(Procedures.toLong(id)) };
		if (Procedures.update(conn, "delete from " + l.table + " where user_id = ? and " + l.id + " = ?", key) == 0) {
			return 1;
		}
		Procedures.update(conn, "insert into " + l.deleted + " (" + l.id + ", user_id, source_flag, sync_ts) "
				+ "values (?, ?, ?, ?)", new Object[] { key[1], key[0], source, Long.valueOf(ts) });
		return 0;
	}

	private static int deleteAll(Connection conn, StopList l, Object user, long ts, Object source)
			throws SQLException {
		List ids = Procedures.longs(conn, "select " + l.id + " from " + l.table + " where user_id = ?",
				new Object[] { user });
		for (int i = 0; i < ids.size(); i++) {
			delete(conn, l, user, ids.get(i), ts, source);
		}
		return 0;
	}

	// ---- JDBC helpers ----

	/** Writes the query's open result into args[cur] and its row count into args[count]. */
	private static void cursor(Connection conn, Object[] args, int cur, int count, String query,
			Object[] params) throws SQLException {
		args[count] = Procedures.longs(conn, "select count(*) from (" + query + ")", params).get(0);
		PreparedStatement ps = Procedures.prepare(conn, query, params);
		ps.closeOnCompletion();
		args[cur] = ps.executeQuery();
	}
}
