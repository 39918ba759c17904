/*
 * Fills a Poi from a per-fuel-type gas price row. The base setter copies the POI columns first,
 * then the price, fuel type and update time are added as one GasPriceInfo unless the price is
 * zero.
 */
package com.belrebex.db.poi.tnf;

import com.belrebex.db.DbUtil;
import com.belrebex.db.poi.GasPriceInfo;
import com.belrebex.db.poi.Poi;

import java.sql.ResultSet;
import java.sql.SQLException;

class GasPriceByTypePoiSetter extends PoiSetter{

	private BasePoiSetter poisetter = null;
	
	public GasPriceByTypePoiSetter(TnfProperty property) {
		super(property);
		poisetter = new BasePoiSetter( property );
	}
	
	@Override
	void setPoi(ResultSet rs, Poi poi) throws SQLException {
		if (rs == null || poi == null) {
			DbUtil.logError("BasePoiSetter::setPoi, null parameter");
			return;
		}

		try {
			poisetter.setPoi( rs, poi);
			/*
			 * gas price info, skipped when the price is zero
			 */
			if ( rs.getDouble("price") == 0 ) {
				// ignore
			} else {
				// Reached only for a non-zero price. getDouble reads SQL NULL as 0, so a row with
				// no price adds nothing.
				GasPriceInfo gas = new GasPriceInfo();
				gas.setGasPrice( rs.getDouble("price") );
				gas.setGasType(rs.getInt("gas_type_id"));
				gas.setLastUpdateTime(rs.getDate("last_update_time"));
				poi.addGasPrice(gas);
			}
		} catch ( SQLException e ) {
			e.printStackTrace();
			DbUtil.logError("GasPricePoiSetter::setPoi, " + e);
			throw e;
		}
		return;
	}

}
