/*
 * Loads a map from root category id to POI table name out of tn_poi_index_table. It then finds a
 * category's table by climbing its ancestors in the category cache until one is mapped. The
 * constructor loads the map at once, and refresh clears and reloads it. The map is static, so
 * every instance shares the same data.
 */
package com.belrebex.db.poi.cache;

import com.belrebex.db.DbUtil;
import com.belrebex.util.Timer;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;

public class CategoryTableNameCache {
	private static HashMap categoryTableMap = new HashMap();
	public CategoryTableNameCache() {
		super();
		init();
	}

	public void refresh()
	{
	    // If the reload fails after this clear, the map stays empty or partly filled, and lookups
	    // return null until the next refresh.
	    categoryTableMap.clear();
	    init();
	}
	
	private void init() {
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		String strSql = null;

		try {

			conn = getConnection();
			strSql =
				"select root_category_id, poi_table_name from tn_poi_index_table";

			stmt = conn.createStatement();
			rs = stmt.executeQuery(strSql);

			DbUtil.logSelect(
				"CategoryTableNameCache::fetchCategoryTableName(), "
					+ strSql.toString());

			while (rs.next()) {
				long categoryID = rs.getLong("root_category_id");

				String tableName = rs.getString("poi_table_name");
				// A repeated root_category_id overwrites the table name from the earlier row.
				categoryTableMap.put((new Long(categoryID)), tableName);
			}

		} catch (SQLException e) {
			DbUtil.logError(strSql);
			DbUtil.logError(
				"CategoryTableNameCache:init(),the category table name cache initialize failed.");
			e.printStackTrace();
			return;
		} finally {
			DbUtil.cleanUp(conn, stmt, rs);
		}
	}

	/**
	 * Example: category 3 has parent 1, and 1 is mapped to table T. The lookup misses on 3, moves
	 * up to 1 and returns T.
	 */
	public String getCategoryTableName(
		long hierarchyID,
		String versionID,
		long categoryID) {

		ICategoryCache cache = CategoryCacheManager.getCategoryCache();
		CachedCategory category =
			cache.getCategoryByID(hierarchyID, versionID, categoryID);
		if (category == null) {
			return null;
		}
		CachedCategory parent = category;

		// walk up the tree until an ancestor with a mapped table is found
		while (parent != null) {
			String tableName =
				(String) categoryTableMap.get(new Long(parent.getCategoryId()));
			if (null != tableName) {
				return tableName;
			}

			parent = (CachedCategory) parent.getParent();
		}
		return null;
	}

	protected Connection getConnection() throws SQLException {
		try {
			Connection conn = null;
			Timer timer = new Timer();
			conn = DbUtil.getConnectionFromPool("teleatlas");
			timer.display(2, "conn to teleatlas");

			// A null connection from the pool becomes an SQLException, so the catch in init
			// handles it like a query failure.
			if (conn == null) {
				throw new SQLException("Could not get connection");
			}

			return conn;
		} catch (SQLException e) {
			throw e;
		}
	}
}
