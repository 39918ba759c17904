/*
 * Part of the Oracle stand-in (see OracleStandInDriver, Procedures): stored procedures that the
 * poi code calls.
 */
package oraclestandin;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

class PoiProcedures {

	/**
	 * mypoi.get_CategoryHeirarchyString(IN category id, OUT labels): the tn_category labels from
	 * the category up to its root along parent_category_id of tn_category_hierarchy (in the
	 * category's lowest hierarchy id), comma separated; PoiManagerImp reverses them. An unknown
	 * id gives NULL.
	 */
	static void mypoi_get_categoryheirarchystring(Connection conn, Object[] args) throws SQLException {
		PreparedStatement ps = conn.prepareStatement("select c.category_label, h.parent_category_id, "
				+ "h.hierarchy_id from tn_category c left join tn_category_hierarchy h "
				+ "on h.category_id = c.category_id and (? = -1 or h.hierarchy_id = ?) "
				+ "where c.category_id = ? order by h.hierarchy_id");
		try {
			String labels = null;
			long hierarchy = -1;
			Long id = Long.valueOf(Procedures.toLong(args[0]));
			for (int depth = 0; id != null && depth < 100; depth++) {
				ps.setLong(1, hierarchy);
				ps.setLong(2, hierarchy);
				ps.setLong(3, id.longValue());
				ResultSet rs = ps.executeQuery();
				if (!rs.next()) {
					break;
				}
				labels = labels == null ? rs.getString(1) : labels + "," + rs.getString(1);
				id = rs.getObject(2) == null ? null : Long.valueOf(rs.getLong(2));
				hierarchy = rs.getLong(3);
				rs.close();
			}
			args[1] = labels;
		} finally {
			ps.close();
		}
	}
}
