/*
 * Fills a Poi from one row of a gas price query. BasePoiSetter sets the common fields first. Then
 * one GasPriceInfo is added for each price column that is not zero, with the update time taken
 * from that column's matching "_date" column.
 */
package com.belrebex.db.poi.tnf;

import com.belrebex.db.DbUtil;
import com.belrebex.db.poi.GasPriceInfo;
import com.belrebex.db.poi.Poi;

import java.sql.ResultSet;
import java.sql.SQLException;

class GasPricePoiSetter extends PoiSetter {

    /**
     * Handles the fields that are not prices; it is built from the same property as this setter.
     */
    private BasePoiSetter poisetter = null;

    GasPricePoiSetter(TnfProperty property) {
        super(property);
        poisetter = new BasePoiSetter(property);
    }

    void setPoi(ResultSet rs, Poi poi) throws SQLException {
        // With a null row or a null Poi, the call only logs, and the Poi is left unchanged.
        if (null == rs || null == poi) {
            DbUtil.logError("BasePoiSetter::setPoi, null parameter");
            return;
        }
        try {
            // Base fields are set before any price is added. In the checks below, getDouble
            // returns 0 for SQL NULL, so a missing price is skipped just like a zero price; a row
            // with only diesel_price set adds a single entry of type 3.
            this.poisetter.setPoi(rs, poi);
            // Gas types: 0 basic, 1 plus, 2 premium, 3 diesel
            if (0 != rs.getDouble("basic_price")) {
                GasPriceInfo gas = new GasPriceInfo();
                gas.setGasPrice(rs.getDouble("basic_price"));
                gas.setGasType(0);
                gas.setLastUpdateTime(rs.getDate("basic_price_date"));
                poi.addGasPrice(gas);
            }
            if (0 != rs.getDouble("plus_price")) {
                GasPriceInfo gas = new GasPriceInfo();
                gas.setGasPrice(rs.getDouble("plus_price"));
                gas.setGasType(1);
                gas.setLastUpdateTime(rs.getDate("plus_price_date"));
                poi.addGasPrice(gas);
            }
            if (0 != rs.getDouble("premium_price")) {
                GasPriceInfo gas = new GasPriceInfo();
                gas.setGasPrice(rs.getDouble("premium_price"));
                gas.setGasType(2);
                gas.setLastUpdateTime(rs.getDate("premium_price_date"));
                poi.addGasPrice(gas);
            }
            if (0 != rs.getDouble("diesel_price")) {
                GasPriceInfo gas = new GasPriceInfo();
                gas.setGasPrice(rs.getDouble("diesel_price"));
                gas.setGasType(3);
                gas.setLastUpdateTime(rs.getDate("diesel_price_date"));
                poi.addGasPrice(gas);
            }
        } catch (SQLException e) {
            // The exception is logged here and still rethrown, so the loop in
            // PoiExecutor.parseResultSet stops at the row that failed.
            e.printStackTrace();
            DbUtil.logError(
                    "GasPricePoiSetter::setPoi, " + e);
            throw e;
        }
    }

}
