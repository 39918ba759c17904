/*
 * Picks the SQL generator and the row setter with the same tests, so a query and the parsing of
 * its rows match. YP50 gas price searches whose category is not the gas price root use the by-type
 * pair, other gas price searches use the gas price pair, and all other searches use the plain POI
 * pair.
 */
package com.belrebex.db.poi.tnf;

class TnfFactory {
    static CommonSql createCommonGenerator(TnfProperty property) {
        if (property.isGasPriceSearch()) {
            if ("YP50".equals(property.getVersion()) && TnfConstant.YP50_GAS_PRICE_ROOT != property.getCategoryId())
                return new GasPriceByTypeCommonSql(property);
            return new GasPriceCommonSql(property);
        }
        return new PoiCommonSql(property);
    }

    static PoiSetter createPoiSetter(TnfProperty property) {
        if (property.isGasPriceSearch()) {
            if ("YP50".equals(property.getVersion()) && TnfConstant.YP50_GAS_PRICE_ROOT != property.getCategoryId())
                return new GasPriceByTypePoiSetter(property);
            return new GasPricePoiSetter(property);
        }
        return new BasePoiSetter(property);
    }
}
