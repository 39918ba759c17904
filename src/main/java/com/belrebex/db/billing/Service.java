/*
 * Maps numeric service and product indexes to product code strings, and product codes to display
 * descriptions, through static tables built once when the class loads. A Service instance holds
 * one service index; getProductCodes picks that service's row of the code matrix, and
 * getProductCode picks one entry of that row by product index. getProductDesc is static and looks
 * up a code in a separate table. Out-of-range indexes give null, and unknown codes give an empty
 * description.
 */
package com.belrebex.db.billing;

import java.util.Hashtable;

// TODO needs to move it to major code
public class Service {
	// global service, stored in broker table among major code
	public static final int TELENAV = 0;
	public static final int CSR = 1;
	public static final int TDBREW = 2;
	public static final int TELEPRO = 3;
	public static final int TNFLEET = 4;
	public static final int TNFAMILY = 5;

	/**
	 * One row per service, indexed by the service constants above. Rows exist only for TELENAV,
	 * CSR, TDBREW and TELEPRO, so TNFLEET and TNFAMILY fall outside the matrix and get null codes.
	 * The static block below fills it, and static initializers run in textual order, so that block
	 * must stay after the four arrays it reads or it would store null rows.
	 */
	private static final String[][] PRODUCTS;

	// product specific, each service has its own product count
	//   the order of product specific counts and strings can't be changed
	public static final int TELENAV_DEVICE = 0;
	public static final int TELENAV_HFK = 1;
	public static final int TELENAV_HOLDER = 2;
	public static final int TELENAV_SUBSCRIPTION_1_2_0 = 3;
	public static final int TELENAV_SUBSCRIPTION_1_4_1 = 4;
	public static final int TELENAV_SUBSCRIPTION_1_9_2 = 5;
	public static final int TELENAV_RENEWAL_3 = 6;
	public static final int TELENAV_RENEWAL_6 = 7;
	public static final int TELENAV_RENEWAL_12 = 8;
	public static final int TELENAV_SHIPPING_1 = 9;
	public static final int TELENAV_SHIPPING_2 = 10;
	public static final int TELENAV_SHIPPING_3 = 11;
	public static final int TELENAV_CSR_EXTENSION = 12;
	public static final int TELENAV_SALES_TAX = 13;
	public static final int TELENAV_FREE_FOR_LIFE = 14;
	public static final int TELENAV_3_MONTHS_DISCOUNT = 15;
	public static final int TELENAV_1_MONTH_FREE = 16;
	public static final int TELENAV_ACTIVATION = 17;
	public static final int TELENAV_BUSINESS_YY = 18;
	public static final int TELENAV_BUSINESS_MM = 19;
	public static final int TELENAV_SUBSCRIPTION_1_23_0 = 20;
	public static final int TELENAV_FREE_TRIAL = 21;
	public static final int TELENAV_FREE_TRIAL_21 = 22;
	public static final int TELENAV_FREE_TRIAL_30 = 23;
	public static final int TELENAV_NEXTEL_FLAT = 24;
	public static final int TELENAV_NEXTEL_10_TRIPS = 25;
        public static final int TELENAV_20_TRIPS = 26;
        public static final int TELENAV_50_TRIPS = 27;
        public static final int TELEVAV_FLAT_ONEYEAR_SUBS = 28;  
        public static final int TELEVAV_FLAT_ONEYEAR_RENEW = 29;

	/**
	 * Positions must match the TELENAV_ index constants, for example TELENAV_CSR_EXTENSION (12)
	 * selects the thirteenth entry; inserting or reordering entries shifts every later index and
	 * its description.
	 */
	private static final String[] TELENAV_PRODUCTS =
		{ "tn0001", "tn0002", "tn0003", // 3
		  "tn0011", "tn0012", "tn0014", // 3
		  "tn0031", "tn0032", "tn0034", // 3
		  "tn0091", "tn0092", "tn0095", // 3
                                "csr001" , "tn0021", "tn0015", // 3
      "tn0101", "tn0102", "tn0201", "tnt_4011", "tnt_4101", "tn0024", // TNT products
      "tn0401", "tn0402", "tn0403", "tn0107", "tn0108",
                                "nx_tn0100", "nx_tnppu0110",
                                "tn_ppu1220", "tn_ppu1250",
                                "tn1200", "tn1230", "nx_tn0201", "nx_tn4100", "nx_tnppu4110",
                                "tvb_nx_tn0100", "tvb_nx_tnppu0110", "tvb_nx_tc0001", "tvb_nx_tc0005",
                                "tn0404", "tn0412"};
	
	public static final int CSR_SERVICE_REFUND = 0;
	public static final int CSR_HW_REFUND = 1;
	private static final String[] CSR_PRODUCTS = {"csr010", "csr011"};
	
	public static final int TDBREW_DEMO = 0;
	public static final int TDBREW_SERVICE = 1;
	private static final String[] TDBREW_PRODUCTS = {"tdb001", "tdb002"};
	
	public static final int TELEPRO_DEMO = 0;
	public static final int TELEPRO_SERVICE = 1;
	private static final String[] TELEPRO_PRODUCTS = {"tp0001", "tp0002"};
	
	static {
		// static matrix to hold product codes for
		// all the services
		PRODUCTS = new String[][] {
			Service.TELENAV_PRODUCTS,
			Service.CSR_PRODUCTS,
			Service.TDBREW_PRODUCTS,
			Service.TELEPRO_PRODUCTS
		};
	}
	
    /**
     * Keyed by product code string, not by index. Only the codes put in the block below have
     * descriptions; any other code, including the later TELENAV entries with no put, yields ""
     * from getProductDesc.
     */
    private static Hashtable productDesc = new Hashtable();
    static {
        // Each key is read from the code arrays through the index constants, so a description
        // follows its code if the array order and constants are kept in step.
        productDesc.put(Service.TELENAV_PRODUCTS[TELENAV_DEVICE], "TeleNav GPS Kit");
        productDesc.put(Service.TELENAV_PRODUCTS[TELENAV_HFK], "TeleNav handsfree kit");
        productDesc.put(Service.TELENAV_PRODUCTS[TELENAV_HOLDER], "TeleNav phone holder");
        productDesc.put(Service.TELENAV_PRODUCTS[TELENAV_SUBSCRIPTION_1_2_0], "TeleNav 1+2+0 Months Subscription");
        productDesc.put(Service.TELENAV_PRODUCTS[TELENAV_SUBSCRIPTION_1_4_1], "TeleNav 1+4+1 Months Subscription");
        productDesc.put(Service.TELENAV_PRODUCTS[TELENAV_SUBSCRIPTION_1_9_2], "TeleNav 1+9+2 Months Subscription");
        productDesc.put(Service.TELENAV_PRODUCTS[TELENAV_RENEWAL_3], "TeleNav 3 Months Subscription Renewal");
        productDesc.put(Service.TELENAV_PRODUCTS[TELENAV_RENEWAL_6], "TeleNav 6 Months Subscription Renewal");
        productDesc.put(Service.TELENAV_PRODUCTS[TELENAV_RENEWAL_12], "TeleNav 12 Months Subscription Renewal");
        productDesc.put(Service.TELENAV_PRODUCTS[TELENAV_SHIPPING_1], "Shipping Method - UPS Ground");
        productDesc.put(Service.TELENAV_PRODUCTS[TELENAV_SHIPPING_2], "Shipping Method - UPS Orange (3-Day)");
	    	  productDesc.put(Service.TELENAV_PRODUCTS[TELENAV_SHIPPING_3], "Shipping Method - DHL 1 day");
        productDesc.put(Service.TELENAV_PRODUCTS[TELENAV_CSR_EXTENSION], "CSR service extension");
        productDesc.put(Service.TELENAV_PRODUCTS[TELENAV_SALES_TAX], "Sales Tax for TeleNav hardware");
        productDesc.put(Service.TELENAV_PRODUCTS[TELENAV_FREE_FOR_LIFE], "TeleNav free for life (1000+0+0 Years)");
        productDesc.put(Service.TELENAV_PRODUCTS[TELENAV_3_MONTHS_DISCOUNT], "TeleNav 3 months discount");
        productDesc.put(Service.TELENAV_PRODUCTS[TELENAV_1_MONTH_FREE], "TeleNav 1 month free");
	    	  productDesc.put(Service.TELENAV_PRODUCTS[TELENAV_ACTIVATION], "TeleNav activation");	    	
        productDesc.put(Service.TELENAV_PRODUCTS[TELENAV_BUSINESS_YY], "TeleNav BUSINESS Yearly");
        productDesc.put(Service.TELENAV_PRODUCTS[TELENAV_BUSINESS_MM], "TeleNav BUSINESS Monthly");
        productDesc.put(Service.TELENAV_PRODUCTS[TELENAV_SUBSCRIPTION_1_23_0], "TeleNav 24 Months Subscription");
        productDesc.put(Service.TELENAV_PRODUCTS[TELENAV_FREE_TRIAL], "TeleNav Free Trial 14 days");
        productDesc.put(Service.TELENAV_PRODUCTS[TELENAV_FREE_TRIAL_21], "TeleNav Free Trial 21 days");
        productDesc.put(Service.TELENAV_PRODUCTS[TELENAV_FREE_TRIAL_30], "TeleNav Free Trial 30 days");
    
        productDesc.put(Service.CSR_PRODUCTS[CSR_SERVICE_REFUND], "CSR service refund");
	    	  productDesc.put(Service.CSR_PRODUCTS[CSR_HW_REFUND], "CSR hardware refund");
	    	
	    	  productDesc.put(Service.TDBREW_PRODUCTS[TDBREW_DEMO], "TD.BREW Demo");
	    	  productDesc.put(Service.TDBREW_PRODUCTS[TDBREW_SERVICE], "TD.BREW Monthly Service Subscription");
	    	
	    	  productDesc.put(Service.TELEPRO_PRODUCTS[TELEPRO_DEMO], "TelePro 1 month demo");
	    	  productDesc.put(Service.TELEPRO_PRODUCTS[TELEPRO_SERVICE], "TelePro 6-months subscription");
    }
    /**
	 * serviceInd is determined by the actual service provisioned to the user. The qualifying
	 * factor is only the major code of the service. In other words, 2 different services sharing
	 * the same major code will seem to be the same according to the product code list.
	 */
	private int serviceInd;

	/**
	 * Any int is accepted here; an index outside the PRODUCTS rows only shows up later as null
	 * from getProductCodes.
	 */
	public Service(int serviceInd) {
		this.serviceInd = serviceInd;
	}

	/**
	 * Returns the shared static row itself, so a caller that writes into the returned array
	 * changes the codes seen by every Service.
	 */
	public String[] getProductCodes() {
		if(serviceInd >= 0 && serviceInd < PRODUCTS.length)
			return PRODUCTS[serviceInd];
		return null;
	}

	/**
	 * Null when the service has no row or the index is outside that row. Example: new
	 * Service(Service.CSR).getProductCode(Service.CSR_HW_REFUND) returns "csr011", while index 2
	 * on the same service returns null because the CSR row has two entries.
	 */
	public String getProductCode(int productInd) {
		if(this.getProductCodes() != null && productInd >= 0 && productInd < this.getProductCodes().length)
			return this.getProductCodes()[productInd];
		return null;
	}

	/**
	 * Hashtable rejects a null key, so prodCode must not be null. Any code with no entry maps to
	 * "", so callers can print the result without a null check.
	 */
	public static String getProductDesc(String prodCode) {
	
	    String desc = (String)productDesc.get(prodCode);
	    if(desc == null) return "";
	    else return desc;
	}
}
