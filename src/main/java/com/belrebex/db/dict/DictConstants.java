/*
 * Holds dictionary codes grouped by dictionary type. Each nested class pairs a DICT_TYPE key
 * naming one dictionary with the codes it contains. Currencies and payment gateways use string
 * codes, while address and group types use ints.
 */
package com.belrebex.db.dict;

public class DictConstants {
	public static class CurrencyUnit {
		/**
		 * The codes below are three-letter ISO currency codes.
		 */
		public static final String DICT_TYPE = "TN_CUURENCY_UNIT_DEF";
		
		public static final String USD = "USD";
		public static final String EUR = "EUR";
		public static final String GBP = "GBP";
	}
	
	public static class AddrBookAddrType {
		public static final String DICT_TYPE = "ADDRBOOK_ADDR_TYPE";
		
		/**
		 * Values 1 to 4 are distinct, so each address type maps to one int code.
		 */
		public static final int HOME = 1;
		public static final int WORK = 2;
		public static final int POI = 3;
		public static final int GENERAL = 4;
	}
	
	public static class AddrBookGroupType {
		public static final String DICT_TYPE = "ADDRBOOK_GROUP_TYPE";
		
		public static final int COMMINUTY = 1;
		public static final int FAMILY = 2;
		public static final int FRIEND = 3;
	}
	
	public static class PaymentGateway {
		public static final String DICT_TYPE = "PAYMENT_GATEWAY_TYPE";
		
		/**
		 * These codes are zero-padded strings and must be compared as strings: "001" is not equal
		 * to "1".
		 */
		public static final String LINKPOINT = "001";
		public static final String VERISIGN = "002";
		public static final String FREE = "101";
	}
}
