/*
 * Records one payment made for a company account: the company it applies to, what kind of payment
 * it was and how it was paid, the amount and date, and a free-text note. The class only stores
 * values. The string fields default to empty strings and payDate defaults to null, so readers must
 * allow for an unset date.
 */
package com.belrebex.db.billing;

import java.util.Date;

public class TNTPaymentLog {
    private long paymentLogId = 0;
    /**
     * Zero means no company has been assigned yet; nothing here checks that the ID exists in the
     * fleet companies table.
     */
    private long companyId = 0; /*should match company_id of fleet comapnies table */
    /**
     * Stored as free text, so the value is compared as a plain string rather than against a fixed
     * set of types.
     */
    private String paymentType = ""; /*create/reafill */
    private double amount = 0;
    private Date payDate = null; 
    private String paymentMethod = ""; /*check/credit card */
    private String note = "";
    
    public double getAmount() {
        return amount;
    }

    public long getCompanyId() {
        return companyId;
    }

    public String getNote() {
        return note;
    }

    public Date getPayDate() {
        return payDate;
    }

    public long getPaymentLogId() {
        return paymentLogId;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setPayDate(Date payDate) {
        this.payDate = payDate;
    }

    public void setPaymentLogId(long paymentLogId) {
        this.paymentLogId = paymentLogId;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }
    
}
