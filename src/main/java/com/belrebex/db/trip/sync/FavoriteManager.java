/*
 * Supplies the SQL text for the favorites data. Most methods return a stored-procedure call in
 * pkg_my_favorite. Two methods build SELECT statements on tn_my_favorite each time they are
 * called. Each ? in a string is a parameter that a caller binds in order, so changing a string
 * means changing every bind that uses it. The class holds only static fields.
 */
package com.belrebex.db.trip.sync;

import com.belrebex.log.TVCategory;

import java.io.Serializable;

public class FavoriteManager extends AbstractSyncManager implements
		Serializable {

	private static final long serialVersionUID = -1156427487153152979L;
	private static TVCategory log = (TVCategory) TVCategory.getInstance("com.belrebex.db.trip.sync.FavoriteManager");

	/**
	 * Stored Procedure: PKG_MY_FAVORITE.COUNT_MY_FAVORITE
	 * 
	 * @return String
	 */
	protected String countRecentStopSql() {
		return "pkg_my_favorite.count_my_favorite(?,?)";
	}

	/**
	 * Stored Procedure: PKG_MY_FAVORITE.DELETE_ALL_MY_FAVORITE
	 * 
	 * @return String
	 */
	protected String deleteAllRecentStopsSql() {
		return "pkg_my_favorite.delete_all_my_favorite(?,?,?,?)";
	}

	/**
	 * Stored Procedure: PKG_MY_FAVORITE.DELETE_MY_FAVORITE
	 * 
	 * @return String
	 */
	protected String deleteRecentStopSql() {
		return "pkg_my_favorite.delete_my_favorite(?,?,?,?,?)";
	}

	/**
	 * Stored Procedure: PKG_MY_FAVORITE.FETCH_ALL_MY_FAVORITE
	 * 
	 * @return String
	 */
	protected String fetchAllRecentStopsSql() {
		return "pkg_my_favorite.fetch_all_my_favorite(?,?,?)";
	}

	/**
	 * Stored Procedure: PKG_MY_FAVORITE.FETCH_ALL_FLAGGED_MY_FAVORITE
	 * 
	 * @return String
	 */
	protected String fetchAllFlagRecentStopsSql() {
		return "pkg_my_favorite.fetch_all_flagged_my_favorite(?,?,?,?)";
	}

	/**
	 * Stored Procedure: PKG_MY_FAVORITE.FETCH_MY_FAVORITE
	 * 
	 * @return String
	 */
	protected String fetchRecentStopSql() {
		return "pkg_my_favorite.fetch_my_favorite(?,?,?,?,?,?)";
	}

	/**
	 * Stored Procedure: PKG_MY_FAVORITE.UPDATE_MY_FAVORITE
	 * 
	 * @return String
	 */
	protected String updateRecentStopSql() {
		// The procedure's parameter list and every caller's binds must match this placeholder list
		// in count and order.
		return "pkg_my_favorite.update_my_favorite(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	}

	/**
	 * Stored Procedure: PKG_MY_FAVORITE.SYNC_MY_FAVORITE
	 * 
	 * @return String
	 */
	protected String syncRecentStopsSql() {
		return "pkg_my_favorite.sync_my_favorite(?,?,?,?)";
	}

	/**
	 * Stored Procedure: PKG_MY_FAVORITE.FETCH_MORE_MY_FAVORITE
	 * 
	 * @return String
	 */
	protected String fetchMoreRecentStopsSql() {
		return "pkg_my_favorite.fetch_more_my_favorite(?,?,?,?,?)";
	}

	/**
	 * @see AbstractSyncManager#fetchRecentStopsSql(long, int)
	 */
	protected String fetchRecentStopsSql(long lUserId, int number) {

		// The loop adds number - 1 entries of "?, " and the closing "? )" adds the last, so number
		// 3 gives "in ( ?, ?, ? )". A number of 0 or less still yields one placeholder. lUserId is
		// never written into the text; the first ? takes it, so a caller binds number + 1 values.
		StringBuffer strSql = new StringBuffer();

		strSql.append("select my_favorite_id,label,favorite_seq,source_flag, ");
		strSql.append("     create_time,update_time,street,street2,suite,pobox, ");
		strSql.append("     city,province,postal_code,country,time_zone_id, ");
		strSql.append("     lat,lon,valid_ind,geo_coding_source ");
		strSql.append("from tn_my_favorite ");
		strSql.append("where user_id = ? ");
		strSql.append("and my_favorite_id in ( ");

		for (int i = 0; i < (number - 1); i++) {
			strSql.append("?, ");
		}

		strSql.append("? ) ");
		strSql.append("order by favorite_seq desc");

		return strSql.toString();
	}

	/**
	 * @see AbstractSyncManager#searchRencentStopSql(long)
	 */
	protected String searchRencentStopSql(long lRecentStopId) {

		// The subquery sorts by favorite_seq descending and rownum is applied to that sorted
		// result, so the limit keeps the highest-sequence matches. Binds are the user id, then the
		// favorite id only when it is not -1, then six LIKE patterns, then the limit. Columns are
		// upper-cased, so only upper-case patterns match.
		StringBuffer strSql = new StringBuffer();

		strSql.append("select * from ");
		strSql.append(" (select my_favorite_id,label,favorite_seq, ");
		strSql.append("\tsource_flag,create_time screat_time,update_time supdate_time, ");
		strSql.append("\tstreet,street2,suite,pobox,city,province,postal_code,country, ");
		strSql.append("\ttime_zone_id,lat,lon,valid_ind,geo_coding_source ");
		strSql.append(" from tn_my_favorite ");
		strSql.append(" where user_id = ? ");

		// Any id other than -1 keeps rows whose favorite_seq is below that favorite's, letting a
		// caller page on from the last row seen.
		if (lRecentStopId != -1) {
			strSql
					.append(" and favorite_seq < (select favorite_seq from tn_my_favorite where my_favorite_id = ?) ");
		}

		strSql
				.append("\t and (UPPER(label) like ? or UPPER(label) like ? or ");
		strSql
				.append("  UPPER(street) like ? or UPPER(street) like ? or ");
		strSql.append("  UPPER(city) like ? or UPPER(city) like ?) ");

		strSql.append("order by favorite_seq desc) ");
		strSql.append("where rownum <= ? ");
		return strSql.toString();
	}
	
	/**
	 * Prints the search SQL for id 100, which takes the branch with the favorite_seq subquery.
	 */
	public static void main(String[] args) {
		FavoriteManager f = new FavoriteManager();
		System.out.println(f.searchRencentStopSql(100));
	}
	

}
