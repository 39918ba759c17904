/*
 * Holds one return or exchange record for a billed product: who and what it concerns, how much and
 * how many, why it came back, and the time each stage was reached. The class only stores values;
 * setters take whatever they are given, and nothing checks that returnType or updateType hold one
 * of the declared constants.
 */
package com.belrebex.db.billing;

import java.util.Date;

public class RXMAInfo {
    private long RXMAid;
    private long billingId;
    private long userId;
    private long issuedBy;
    private String prodCode;
    private long prodId;
    private int quantity;
    private float amount;
    /**
     * Starts as an empty string rather than null, so a record that never had a condition set still
     * yields a usable string; a setter call with null does replace it.
     */
    private String returnCondition = "";
    /**
     * Meant for RETURN_FOR_CREDIT or EXCHANGE, but the default of 0 matches neither, so an unset
     * record reads as having no return type.
     */
    private int returnType;
    private String comments = "";
    private Date issuedTime; // time product is specified
    private Date receivedTime; // time product is received
    private Date refundedTime; // time refund is made
    private Date exchangedTime; // time exchange is completed;
   	
    //for update type
    private int updateType = 0;
    
    public static final int RETURN_FOR_CREDIT = 1;
    public static final int EXCHANGE = 2;
    
    //for rxma update type
    public static final int UPDATE_RECEIVE = 0;
    /**
     * Each update type lines up with one timestamp field: receive with receivedTime, refund with
     * refundedTime, exchange with exchangedTime.
     */
    public static final int UPDATE_REFUND = 1;
    public static final int UPDATE_EXCHANGE = 2;
    
        
	public RXMAInfo() {
	}
	
public float getAmount() {
    return amount;
}

public String getComments() {
    return comments;
}

public Date getExchangedTime() {
    return exchangedTime;
}

public long getIssuedBy() {
    return issuedBy;
}

public Date getIssuedTime() {
    return issuedTime;
}

public String getProdCode() {
    return prodCode;
}

public Date getReceivedTime() {
    return receivedTime;
}

public Date getRefundedTime() {
    return refundedTime;
}

public String getReturnCondition() {
    return returnCondition;
}

public int getReturnType() {
    return returnType;
}

public long getRXMAid() {
    return RXMAid;
}

public long getBillingId() {
    return billingId;
}

public long getUserId() {
    return userId;
}

public void setAmount(float amount) {
    this.amount = amount;
}

public void setComments(String comments) {
    this.comments = comments;
}

public void setExchangedTime(Date exchangedTime) {
    this.exchangedTime = exchangedTime;
}

public void setIssuedBy(long issuedBy) {
    this.issuedBy = issuedBy;
}

public void setIssuedTime(Date issuedTime) {
    this.issuedTime = issuedTime;
}

public void setProdCode(String prodCode) {
    this.prodCode = prodCode;
}

public void setReceivedTime(Date receivedTime) {
    this.receivedTime = receivedTime;
}

public void setRefundedTime(Date refundedTime) {
    this.refundedTime = refundedTime;
}

public void setReturnCondition(String returnCondition) {
    this.returnCondition = returnCondition;
}

public void setReturnType(int returnType) {
    this.returnType = returnType;
}

public void setRXMAid(long RXMAid) {
    this.RXMAid = RXMAid;
}

public void setBillingId(long billingId) {
    this.billingId = billingId;
}

public void setUserId(long userId) {
    this.userId = userId;
}

public long getProdId() {
    return prodId;
}

public int getQuantity() {
    return quantity;
}

public void setProdId(long prodId) {
    this.prodId = prodId;
}

public void setQuantity(int quantity) {
    this.quantity = quantity;
}

public int getUpdateType() {
    return updateType;
}

public void setUpdateType(int updateType) {
    this.updateType = updateType;
}

}
