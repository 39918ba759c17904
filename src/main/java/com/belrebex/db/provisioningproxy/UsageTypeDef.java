/*
 * Integer usage type codes; USAGE_TYPE_TRIP is the one the audit queries filter on and that
 * UsageLog.isTripUsage compares against.
 */
package com.belrebex.db.provisioningproxy;

public class UsageTypeDef {

	// Values for tn_usage_def
	public final static int USAGE_TYPE_TRIP     = 0;
	public final static int USAGE_TYPE_MAP      = 1;
	public final static int USAGE_TYPE_DD       = 2;
	public final static int USAGE_TYPE_YP       = 3;
	public final static int USAGE_TYPE_WEB_LOGIN     = 4;
	public final static int USAGE_TYPE_DEVICE_LOGIN  = 5;

    // Values other than tn_usage_def
    public final static int USAGE_TYPE_SHARE_ADDRESS = 10; // share address
        
}
