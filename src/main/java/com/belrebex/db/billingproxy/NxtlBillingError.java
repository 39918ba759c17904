/*
 * Maps numeric status codes of billing operations to readable messages. Codes fall in two bands,
 * general ones from 0 to 99 and billing ones from 100 to 199. Each band is backed by a string
 * array indexed by the code minus the band's base, and -1 stands for no error. getErrorString
 * picks the band, checks the array bound and falls back to an "Unknown Error" text, while main
 * prints a sample of codes.
 */
package com.belrebex.db.billingproxy;

/**
* NxtlBillingError class defines errors status of Nexel Billing operations.
*/

public class NxtlBillingError {
	
	/**
	 * Band bases: a code c in [0,100) reads GENERAL_ERRORS[c], and a code in [100,200) reads
	 * BILLING_ERRORS[c - 100].
	 */
	private static final int GENERAL_ERROR_INDEX = 0;
	private static final int BILLING_ERROR_INDEX = 100;
	private static final int MAX_ERROR_INDEX = 200;
	
	
	public static final int FILTERED_ERROR_LEVEL = 6;

	/**
	 * Sits below both bands, so getErrorString handles it in a branch of its own.
	 */
	public static final int NO_ERROR = -1;
	
	// general errors
	public static final int XML_PARSE_ERR = 0;
	public static final int CONNECTION_TIMEOUT = 1;
	public static final int SOCKET_FAILED = 2;
	public static final int BAD_REQ_FORMAT = 3;
	public static final int BAD_REQ_ATTR = 4;



	/**
	 * General codes continue the same sequence, and each value must equal the position of its
	 * message in GENERAL_ERRORS.
	 */
	public static final int UNKNOWN_PRODUCT_CLASS = 5;
	public static final int FAILED_TO_UPDATE_CACHE = 6;
	public static final int FAILED_TO_FETCH_CACHE = 7;
	public static final int FAILED_TO_INSERT_CACHE = 8;
	public static final int FAILED_TO_DELETE_CACHE = 9;
	public static final int NO_CACHE_RECORD = 10;
	
	public static final int INVALID_CACHED_LAST_VISIT_TIME = 11;
	
	
	// billing operation errors
	public static final int SOC_FOUND = 100;
	/**
	 * Billing codes run upward from SOC_FOUND at 100, and each value minus 100 must equal the
	 * position of its message in BILLING_ERRORS.
	 */
	public static final int NO_SOC_FOUND = 101;
	public static final int TYR_LATER = 102;
	public static final int TTL_LIMIT_4HOUR = 103;
	public static final int TTL_LIMIT_7DAYS = 104;
	public static final int INVALID_DEVICE_PARAM = 105;
	public static final int NO_DEVICES_IN_BAN = 106;
	public static final int NXTL_SQL_ERROR = 107;

	
	
	// errors of the Nextel Web Service
	public static final int NEXTEL_BILLING_ERROR = 108;
	
	/**
	 * Web service codes 108 to 118 stay in the billing band and share BILLING_ERRORS, so they too
	 * must line up with its entries.
	 */
	public static final int NEXTELWS_CLIENT_ERROR = 109;
	public static final int NEXTELWS_SOAP_ERROR = 110;
	public static final int NEXTELWS_OBJNOTFOUND_ERROR = 111;
	public static final int NEXTELWS_DB_ERROR = 112;
	public static final int NEXTELWS_FORMAT_ERROR = 113;
	
	public static final int NEXTELWS_CREDENTIAL_ERROR = 114;
	public static final int NEXTELWS_UNKNOWN_ERROR = 115; 
	
	public static final int NEXTELWS_RESULTEXCEEDED_ERROR = 116; 
	public static final int NEXTELWS_UNDIFINDED_ERROR = 117; 
	public static final int NEXTELWS_SERVER_ERROR = 118; 
	
	/**
	 * Twelve entries cover codes 0 to 11; a new general code needs its message appended here in
	 * the matching position.
	 */
	private static final String GENERAL_ERRORS[] = {
		"XML Parsing Error",
		"Connection Timeout",
		"Socket error",
		"Bad Request Format",
		"Bad Reuqest Attribute",
		
		"Unknown Product Class",
		"Failed to update Nextel billing response",
		"Failed to retrieve cached Nextel billing response",
		"Failed to insert Nextel billing resposne",
		"Failed to delete cached Nextel billing response",

		"No cached Nextel billing response found",
		"Invalid cached last visit time to Nextel billing server"		
	};

	/**
	 * Nineteen entries cover codes 100 to 118.
	 */
	private static final String BILLING_ERRORS[] = {
		"SOC found",
		"No SOC found",
		"Connection Timeout, Try Later",
		"TTL limit - Previous query is less than 4 hours old",
		"TTL limit - Previous query is less than 7 days old",
		"The PTN/BAN specified is invalid or not found",		
		"No devices found under this BAN",
		"Fail to validate this PTN/BAN due to carrier DB (SQL) error",
		
		"Nextel Billing System error",
		"Engine error,Client-side service engine does not work normally",
		"Soap exception, Error element",
		"Object Not Found",
		"Database error",		
		"Invalid input data format error",
		
		"Invalid Vendor Credentials",
		"Unknown Exception.  If this error continues to occur, then please contact Nextel",
		"Maximum results exceeded.   Please refine the query",
		"Undefined Remote Error",
		"Severe Error.There is a serious unexpected failure in Nextel"		
	};

	/**
	* Method getErrorString
	* Inquiry error status string
	*/
	public static String getErrorString(int errorCode) {
		// Example: 105 gives index 5, "The PTN/BAN specified is invalid or not found"; 150 is
		// inside the band but past the array, so it falls through to the unknown text.
		if (errorCode >= BILLING_ERROR_INDEX  && errorCode < MAX_ERROR_INDEX) {
			if ((errorCode - BILLING_ERROR_INDEX) < BILLING_ERRORS.length)
				return BILLING_ERRORS[errorCode - BILLING_ERROR_INDEX];
		}
		else if (errorCode >= GENERAL_ERROR_INDEX && errorCode < BILLING_ERROR_INDEX) {
			// 12 is inside the general band but past the last index, 11, so it yields "Unknown
			// Error - 12".
			if (errorCode < GENERAL_ERRORS.length)
				return GENERAL_ERRORS[errorCode];
		}
		else if (errorCode == NO_ERROR) {
			return "No Error";
		}
		
		// Reached for codes below -1, codes of 200 and above, and in-band codes with no message.
		return "Unknown Error - " + errorCode;
	}

	public static void main (String[] args) {
		// GENERAL_ERROR_INDEX is 0, so this line shows the XML parsing message.
		System.out.println("--- " + GENERAL_ERROR_INDEX + " = " + getErrorString(GENERAL_ERROR_INDEX));
		System.out.println("--- " + CONNECTION_TIMEOUT + " = " + getErrorString(CONNECTION_TIMEOUT));
		System.out.println("--- " + SOCKET_FAILED + " = " + getErrorString(SOCKET_FAILED));
		System.out.println("--- " + BAD_REQ_FORMAT + " = " + getErrorString(BAD_REQ_FORMAT));		
		System.out.println("--- " + BAD_REQ_ATTR + " = " + getErrorString(BAD_REQ_ATTR));

		System.out.println("--- " + UNKNOWN_PRODUCT_CLASS + " = " + getErrorString(UNKNOWN_PRODUCT_CLASS));
		System.out.println("--- " + FAILED_TO_UPDATE_CACHE + " = " + getErrorString(FAILED_TO_UPDATE_CACHE));
		System.out.println("--- " + FAILED_TO_FETCH_CACHE + " = " + getErrorString(FAILED_TO_FETCH_CACHE));
		System.out.println("--- " + FAILED_TO_INSERT_CACHE + " = " + getErrorString(FAILED_TO_INSERT_CACHE));		
		System.out.println("--- " + FAILED_TO_DELETE_CACHE + " = " + getErrorString(FAILED_TO_DELETE_CACHE));
		System.out.println("--- " + NO_CACHE_RECORD + " = " + getErrorString(NO_CACHE_RECORD));
		System.out.println("--- " + INVALID_CACHED_LAST_VISIT_TIME + " = " + getErrorString(INVALID_CACHED_LAST_VISIT_TIME));		
		
		
		System.out.println("--- " + BILLING_ERROR_INDEX + " = " + getErrorString(BILLING_ERROR_INDEX)); 
		System.out.println("--- " + NO_SOC_FOUND + " = " + getErrorString(NO_SOC_FOUND)); 
		System.out.println("--- " + TYR_LATER + " = " + getErrorString(TYR_LATER)); 		
		System.out.println("--- " + TTL_LIMIT_4HOUR + " = " + getErrorString(TTL_LIMIT_4HOUR));
		System.out.println("--- " + TTL_LIMIT_7DAYS + " = " + getErrorString(TTL_LIMIT_7DAYS));
		System.out.println("--- " + INVALID_DEVICE_PARAM + " = " + getErrorString(INVALID_DEVICE_PARAM));
		System.out.println("--- " + NO_DEVICES_IN_BAN + " = " + getErrorString(NO_DEVICES_IN_BAN));
		
		// 200 lies outside both bands and prints "Unknown Error - 200".
		System.out.println("--- " + MAX_ERROR_INDEX + " = " + getErrorString(MAX_ERROR_INDEX));		
		
	}
}
