/*
 * Runs POI queries through SQLExecutor, taking connections from the "teleatlas" pool and turning
 * each result row into a Poi. The row setter is picked once by TnfFactory in the constructor, so
 * it matches the property for the executor's whole lifetime.
 */
package com.belrebex.db.poi.tnf;

import com.belrebex.db.DbUtil;
import com.belrebex.db.poi.Poi;
import com.belrebex.db.sqlutil.SQLExecutor;
import com.belrebex.util.Timer;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

class PoiExecutor extends SQLExecutor {
    private TnfProperty property = null;
    private PoiSetter poisetter = null;

    public PoiExecutor(TnfProperty property) {
        this.property = property;
        this.poisetter = TnfFactory.createPoiSetter(property);
    }

    protected Connection getConnection() throws SQLException {
        try {
            Connection ret = null;
            Timer t = new Timer();
            // The wait is timed and reported at level 2. A null connection becomes an
            // SQLException, so callers never receive null.
            ret = DbUtil.getConnectionFromPool("teleatlas");
            t.display(2, "conn to teleatlas");
            if (ret == null) {
                throw new SQLException("Could not get connection");
            }
            return ret;
        } catch (SQLException e) {
            throw e;
        }
    }

    protected Vector parseResultSet(ResultSet rs) throws SQLException {
        Vector vPoi = new Vector();
        // Creates one Poi per row, in result set order; an empty result gives an empty Vector.
        while (rs.next()) {
            Poi poi = new Poi();
            this.poisetter.setPoi(rs, poi);
            vPoi.addElement(poi);
        }
        return vPoi;
    }

    public static void main(String[] args) throws SQLException {
    }
}
