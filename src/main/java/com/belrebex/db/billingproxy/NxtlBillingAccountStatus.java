/*
 * Adds the STATUS_IGNORE value of -1 to ServiceUser; Device uses it as its default status.
 */
package com.belrebex.db.billingproxy;

import com.belrebex.db.billing.ServiceUser;

public class NxtlBillingAccountStatus extends ServiceUser {
	private static final long serialVersionUID = -1077545467792970801L;
	public static final int STATUS_IGNORE = -1;
}
