/*
 * String codes for payment gateways; DEFAULT is the same code as LINK_POINT.
 */
package com.belrebex.db.billing;

public class PaymentGateway {

    public static final String LINK_POINT = "001";
    public static final String VERI_SIGN = "002";
	public static final String FREE = "101";

    public static final String DEFAULT = LINK_POINT;
}
