package com.belrebex.db.poi;

/**
 * Gas price types as stored in tn_gas_price.
 */
public class GasPriceTypeDef {

	public static String getPriceTypeDescription(int type) {
		switch (type) {
			case 0: return "basic";
			case 1: return "plus";
			case 2: return "premium";
			case 3: return "diesel";
			default: return "unknown";
		}
	}
}
