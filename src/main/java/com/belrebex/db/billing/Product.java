/*
 * Holds one billing product record: its code, price, quantity, refund settings, dates and a term
 * made of pre, paid and post periods counted in one unit. Instances are filled through setters or
 * copied from an ItemInfo catalogue entry. The expiration date anchors all date arithmetic:
 * getStartDate walks back over the whole term, getDaysLeft measures from that start or from now,
 * and getAmountLeft turns the remaining days into a pro-rated refund amount. The static getEndDate
 * and getStartDate shift any date by whole calendar units and need no instance.
 */
package com.belrebex.db.billing;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

/**
 * A Product is a definition for billing.
 */


public class Product implements Serializable {
  static final long serialVersionUID = 12404688209661431L;

  /**
   * 24 hours times 3600 seconds times 1000 ms gives 86,400,000; millisecond differences are
   * divided by this with integer division to get whole days.
   */
  public static final long MILLISEC_IN_DAY = 86400000;
  // Billing Codes
  public static final String BILLING_TVB = "TVB";
  public static final String BILLING_TVB_NXB = "TVB_NXB";
  public static final String BILLING_NXB = "NXB";
  public static final String BILLING_VZB = "VZB";
  public static final String BILLING_BXB = "BXB";
  public static final String BILLING_SPRINTB = "SPRINTB";

  /**
   * Term units stored in periodUnits; getPeriodInDays turns them into approximate day counts and
   * getEndDate into Calendar fields.
   */
  public static final int TERM_YEARS = 0;
  public static final int TERM_MONTHS = 1;
  public static final int TERM_WEEKS = 2;
  public static final int TERM_DAYS = 3;
  public static final int TERM_HOURS = 4;
  /**
   * Values for productGroup; Products picks service items by comparing against GROUP_SERVICE.
   */
  public static final long GROUP_HARDWARE = 0;
  public static final long GROUP_SERVICE = 1;
  public static final long GROUP_CSR = 2;

  private long productID = 0;
  private long billingID = 0;
  private String productCode = null;
  private double price = 0.0;
  private double refundFee = 0.0;
  /**
   * Starts at 1, so a product built with the no-argument constructor counts one unit when
   * getAmountLeft multiplies price by quantity.
   */
  private long quantity = 1;
  /**
   * Lengths of the three consecutive parts of the term, each in periodUnits; their sum is how far
   * the start lies before the expiration date.
   */
  private long prePeriod = 0;
  private long paidPeriod = 0;
  private long postPeriod = 0;
  private long productGroup = 0L;

  // one of the TERM_* constants; together with the pre, paid and post
  // periods it gives the number of days and the start and end dates
  private long periodUnits = 1;

  /**
   * Both flags gate getAmountLeft: a refund amount is computed only while the product is
   * refundable and not yet refunded.
   */
  private boolean isRefundable = false;
  private boolean isRefunded = false;

  /**
   * getDaysLeft and getStartDate read this without a null check, so it must be set before either
   * is called.
   */
  private Date expirationDate = null;
  private Date createTime = null;
  private Date updateTime = null;
  private String referralNotes = null;
  private String affiliateId = null;

  private String productType; //product_type
  private String billingSource = null; //billing_source
  private String productFamily = null; //product_family
  private int PPULimit = 0; //ppu_limit
  private String productCategory; //product_category
  private boolean isRefill = false; //is_refill flag.
  private boolean isRecurring = false;// is_recurring flag.

  public Product() {
  }

  /**
   * Copies the catalogue entry's values, with the item's period term becoming periodUnits;
   * productID, billingID, isRefunded, isRefill, isRecurring, referralNotes and affiliateId are not
   * copied and keep their defaults.
   */
  public Product(ItemInfo item) {
    setProductCode(item.getItemCode());
    setPrice(item.getPrice());
    setQuantity(item.getQuantity());
    setPrePeriod(item.getPrePeriod());
    setPaidPeriod(item.getPaidPeriod());
    setPostPeriod(item.getPostPeriod());
    setPeriodUnits(item.getPeriodTerm());
    setIsRefundable(item.isRefundable());
    setExpirationDate(item.getExpirationDate());
    setRefundFee(item.getRefundFee());
    setProductCategory(item.getProductCategory());
    setProductGroup(item.getProductGroup());
    setProductFamily(item.getProductFamily());
    setProductType(item.getProductType());
    setBillingSource(item.getBillingSource());
    setPPULimit(item.getPPULimit());
    setCreateTime(item.getCreateTime());
    setUpdateTime(item.getLastUpdateTime());
  }

  public long getBillingID() {

    return this.billingID;
  }

  public void setBillingID(long id) {

    this.billingID = id;
  }

  public Date getCreateTime() {

    return this.createTime;
  }

  public void setCreateTime(Date tm) {

    this.createTime = tm;
  }

  public Date getExpirationDate() {

    return this.expirationDate;
  }

  public void setExpirationDate(Date dt) {

    this.expirationDate = dt;
  }

  public boolean getIsRefundable() {

    return this.isRefundable;
  }

  public void setIsRefundable(boolean b) {

    this.isRefundable = b;
  }

  public boolean getIsRefunded() {

    return this.isRefunded;
  }

  public void setIsRefunded(boolean b) {

    this.isRefunded = b;
  }

  public long getPaidPeriod() {

    return this.paidPeriod;
  }

  public void setPaidPeriod(long n) {

    this.paidPeriod = n;
  }

  public long getPeriodUnits() {

    return this.periodUnits;
  }

  public void setPeriodUnits(long n) {

    this.periodUnits = n;
  }

  public long getPostPeriod() {

    return this.postPeriod;
  }

  public void setPostPeriod(long n) {

    this.postPeriod = n;
  }

  public long getPrePeriod() {

    return this.prePeriod;
  }

  public void setPrePeriod(long n) {

    this.prePeriod = n;
  }

  public double getPrice() {

    return this.price;
  }

  public void setPrice(double pr) {

    this.price = pr;
  }

  public long getProductID() {

    return productID;
  }

  public void setProductID(long pid) {

    productID = pid;
  }

  public long getQuantity() {

    return this.quantity;
  }

  public void setQuantity(long n) {

    this.quantity = n;
  }

  public String getProductCode() {

    return productCode;
  }

  public void setProductCode(String strProductCode) {

    productCode = strProductCode;
  }

  public Date getUpdateTime() {

    return this.updateTime;
  }

  public void setUpdateTime(Date tm) {

    this.updateTime = tm;
  }

  public double getRefundFee() {

    return this.refundFee;
  }

  public void setRefundFee(double pr) {

    this.refundFee = pr;
  }

  public long getProductGroup() {

    return this.productGroup;
  }

  public void setProductGroup(long n) {

    this.productGroup = n;
  }

  /**
   * Counts whole days remaining. Once the start has passed it measures from now to expiration and
   * subtracts the post period, so the trailing period is not counted; before the start it returns
   * the whole span from start to expiration. Example: expiration 40 days ahead and a post period
   * of 1 in TERM_WEEKS gives 40 - 7 = 33. Partial days are dropped and a negative result becomes
   * 0.
   */
  public long getDaysLeft() {

    long nDaysLeft;
    Date today = new Date();
    if (today.after(getStartDate())) {
      long lToday = today.getTime();

      nDaysLeft = (getExpirationDate().getTime() - lToday) / MILLISEC_IN_DAY -
          getPeriodInDays(getPostPeriod());
    }
    else {
      nDaysLeft = (getExpirationDate().getTime() - getStartDate().getTime()) /
          MILLISEC_IN_DAY;
    }

    if (nDaysLeft > 0) {
      return nDaysLeft;
    }
    else {
      return 0;
    }
  }

  /**
   * Pro-rates the amount paid by days left over paid days. Example: price 10.0, quantity 3, paid
   * period 1 in TERM_MONTHS (30 days) and 10 days left gives 30.0 * 10 / 30 = 10.0. It is 0 unless
   * the product is refundable, not refunded and has days left.
   */
  public double getAmountLeft() {

    long nDaysLeft = getDaysLeft();
    double amountLeft = 0.0;
    if (getIsRefundable() && !getIsRefunded() && nDaysLeft > 0) {

      double amountPaid = getPrice() * getQuantity();
      long nDaysPaid = getPeriodInDays(getPaidPeriod());

      if (nDaysPaid > 0) {
        amountLeft = amountPaid * nDaysLeft / nDaysPaid;
      }
      else {
        amountLeft = amountPaid;
      }

      // Days left can exceed paid days, for instance before the start when the span also holds the
      // pre and post periods, so the ratio can pass 1 and is capped at the amount paid.
      if (amountLeft < 0.0) {
        amountLeft = 0.0;
      }
      else if (amountLeft > amountPaid) {
        amountLeft = amountPaid;
      }
      return amountLeft;
    }
    else {
      return 0.0;
    }
  }

  /**
   * Converts n periods to days with fixed lengths: 1 for days, 7 for weeks, 30 for months, 365 for
   * years; hours and any other unit fall back to 1 day per period. Example: n = 2 with TERM_MONTHS
   * gives 60. These approximations can differ from the calendar arithmetic in getEndDate.
   */
  public long getPeriodInDays(long n) {

    long periodDays = 1;
    long nUnits = getPeriodUnits();

    if (nUnits == Product.TERM_DAYS) {
      periodDays = 1;
    }
    else if (nUnits == Product.TERM_WEEKS) {
      periodDays = 7;
    }
    else if (nUnits == Product.TERM_MONTHS) {
      periodDays = 30;
    }
    else if (nUnits == Product.TERM_YEARS) {
      periodDays = 365;
    }

    return n * periodDays;

  }

  /**
   * Example: periods 0, 12 and 1 in TERM_MONTHS put the start 13 calendar months before
   * expiration.
   */
  public Date getStartDate() {

    return getStartDate(getExpirationDate(),
                        (getPrePeriod() + getPaidPeriod() + getPostPeriod()),
                        getPeriodUnits());
  }

  /**
   * Negates the count so one shifting routine serves both directions.
   */
  public static Date getStartDate(Date endDate, long nTime, long periodUnits) {

    return getEndDate(endDate, -nTime, periodUnits);
  }

  /**
   * Returns a new Date nTime units after startDate, or before it when negative, using the default
   * time zone of Calendar.getInstance. Adding months clamps to the last valid day, so one month
   * after a 31st can land on the 30th or earlier.
   */
  public static Date getEndDate(Date startDate, long nTime, long periodUnits) {

    Calendar cal = Calendar.getInstance();
    cal.setTime(startDate);
    // shift by nTime units of the term; any term other than days,
    // weeks or months is treated as years
    if (periodUnits == Product.TERM_DAYS) {
      cal.add(Calendar.DATE, (int)nTime);
    }
    else if (periodUnits == Product.TERM_WEEKS) {
      cal.add(Calendar.WEEK_OF_YEAR, (int)nTime);
    }
    else if (periodUnits == Product.TERM_MONTHS) {
      cal.add(Calendar.MONTH, (int)nTime);
    }
    else {
      cal.add(Calendar.YEAR, (int)nTime);
    }

    return cal.getTime();
  }

  public String getReferralNotes() {

    return this.referralNotes;
  }

  public void setReferralNotes(String str) {

    this.referralNotes = str;
  }

  /**
   * Builds a multi-line dump, one name = value pair per line after a leading newline; null fields
   * print as null.
   */
  public String toString() {

    StringBuffer buf = new StringBuffer();
    buf.append("\nproduct id = " + getProductID() + "\n");
    buf.append("code = " + getProductCode() + "\n");
    buf.append("group = " + getProductGroup() + "\n");
    buf.append("price = " + getPrice() + "\n");
    buf.append("refundFee = " + getRefundFee() + "\n");
    buf.append("quantity = " + getQuantity() + "\n");
    buf.append("prePeriod = " + getPrePeriod() + "\n");
    buf.append("paidPeriod = " + getPaidPeriod() + "\n");
    buf.append("postPeriod = " + getPostPeriod() + "\n");
    buf.append("isRefundable = " + getIsRefundable() + "\n");
    buf.append("isRefunded = " + getIsRefunded() + "\n");
    buf.append("expirationDate = " + getExpirationDate() + "\n");
    buf.append("createTime = " + getCreateTime() + "\n");
    buf.append("updateTime = " + getUpdateTime() + "\n");
    buf.append("referralNotes = " + getReferralNotes() + "\n");
    buf.append("affiliateId = " + getAffiliateId() + "\n");
    buf.append("billingSource = " + getBillingSource() + "\n");
    buf.append("PPULimit = " + getPPULimit() + "\n");
    buf.append("productType = " + getProductType() + "\n");
    buf.append("productFamily = " + getProductFamily() + "\n");
    buf.append("productCategory = " + getProductCategory() + "\n");
    return buf.toString();
  }

  public String getAffiliateId() {
    return affiliateId;
  }

  public void setAffiliateId(String affiliateId) {
    this.affiliateId = affiliateId;
  }

  /**
   * Prints sample shifts: four months ahead and back from now (unit 1 is TERM_MONTHS), four months
   * back from a fixed end-of-January date to show month-end clamping, four weeks ahead (unit 2)
   * and four days back (unit 3).
   */
  public static void main(String[] args) {

    System.out.println("end date for 31 oct = " +
                       Product.getEndDate(new Date(), 4, 1));
    System.out.println("start date for oct 31 = " +
                       Product.getStartDate(new Date(), 4, 1));
    System.out.println("start date for jan 31 = " +
                       Product.getStartDate(new Date(103, 0, 31), 4, 1));
    System.out.println("end date for 31 oct = " +
                       Product.getEndDate(new Date(), 4, 2));
    System.out.println("start date for jan 31 = " +
                       Product.getStartDate(new Date(103, 0, 31), 4, 3));
  }

  /**
   * @return Returns the billingSource.
   */
  public String getBillingSource() {
    return billingSource;
  }

  /**
   * @return Returns the pPULimit.
   */
  public int getPPULimit() {
    return PPULimit;
  }

  /**
   * @return Returns the productFamily.
   */
  public String getProductFamily() {
    return productFamily;
  }

  /**
   * @return Returns the productType.
   */
  public String getProductType() {
    return productType;
  }

  /**
   * @param billingSource The billingSource to set.
   */
  public void setBillingSource(String billingSource) {
    this.billingSource = billingSource;
  }

  /**
   * @param limit The pPULimit to set.
   */
  public void setPPULimit(int limit) {
    PPULimit = limit;
  }

  /**
   * @param productFamily The productFamily to set.
   */
  public void setProductFamily(String productFamily) {
    this.productFamily = productFamily;
  }

  /**
   * @param productType The productType to set.
   */
  public void setProductType(String productType) {
    this.productType = productType;
  }

  /**
   * @return Returns the productCategory.
   */
  public String getProductCategory() {
    return productCategory;
  }

  /**
   * @param productCategory The productCategory to set.
   */
  public void setProductCategory(String productCategory) {
    this.productCategory = productCategory;
  }

  /**
   * @return Returns the isRefill.
   */
  public boolean isRefill() {
    return isRefill;
  }
  
  /**
   * @param isRefill The isRefill to set.
   */
  public void setIsRefill(boolean isRefill) {
    this.isRefill = isRefill;
  }
  
  /**
   * @return Returns the isRecurring.
   */
  public boolean isRecurring() {
    return isRecurring;
  }
  
  /**
   * @param isRecurring The isRecurring to set.
   */
  public void setIsRecurring(boolean isRecurring) {
    this.isRecurring = isRecurring;
  }
}
