package com.belrebex.db.billingproxy;

import java.util.Vector;

/**
* AbstractBillingResponse is an base class for building ...BillingResponse object.
* It stores a BAN and a vector of Device objects.
*/
public abstract class AbstractBillingResponse {
	/**
	 * vDevices stays null until a subclass assigns it, so readers must check it for null first.
	 */
	protected Vector vDevices = null;			// a vector of devices
	protected String BAN;						// the account the devices belong to

}
