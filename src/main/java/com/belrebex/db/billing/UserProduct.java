/*
 * Holds one user's ownership of a product: its date range, a pay-per-use trip limit and the number
 * of trips used so far. Apart from plain getters and setters, isDepleted decides whether the trip
 * count has reached the limit plus a soft buffer, which defaults to PPU_SOFT_BUFFER.
 */
package com.belrebex.db.billing;

import java.io.Serializable;
import java.util.Date;

public class UserProduct implements Serializable {
    static final long serialVersionUID = -404688209661433987L;

    // When doing soft Pay-Per-Use limit enforcement, limit only if
    // trips >= limit + PPU_SOFT_BUFFER.
    public static final int PPU_SOFT_BUFFER = 10;

    private long userProductId;
    private long userId;
    private long productId;
    private String productCode;
    /**
     * With the default of zero, or any value below one, isDepleted always returns false whatever
     * the trip count.
     */
    private int ppuLimit = 0;
    private Date startDate = null;
    private Date endDate = null;
    /**
     * Trips used so far, compared against ppuLimit plus the soft buffer in isDepleted.
     */
    private int numTrips = 0;
    private Date productEndDate = null;
    private boolean isRefill = false;
    /**
     * Written only by setIsDepleted; isDepleted() computes its answer from the trip count and the
     * limit instead of reading this flag.
     */
    private boolean isDepleted = false;

    /**
     * Default Constructor
     */
    public UserProduct() {
    }


    public Date getEndDate() {
      return endDate;
    }

    public boolean isRefill() {
        return isRefill;
    }

    public int getNumTrips() {
        return numTrips;
    }

    public int getPpuLimit() {
        return ppuLimit;
    }

    public String getProductCode() {
        return productCode;
    }

    public Date getProductEndDate() {
        return productEndDate;
    }

    public long getProductId() {
        return productId;
    }

    public Date getStartDate() {
        return startDate;
    }

    public long getUserId() {
        return userId;
    }

    public long getUserProductId() {
        return userProductId;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setIsRefill(boolean isRefill) {
        this.isRefill = isRefill;
    }

    public void setNumTrips(int numTrips) {
        this.numTrips = numTrips;
    }

    public void setPpuLimit(int ppuLimit) {
        this.ppuLimit = ppuLimit;
    }

    // product code setter
    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public void setProductEndDate(Date productEndDate) {
        this.productEndDate = productEndDate;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setUserProductId(long userProductId) {
        this.userProductId = userProductId;
    }


    /**
     * One field per line; the trip count comes last with no trailing newline, so callers joining
     * several entries must add their own separator.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append("user Porduct ID =  " + userProductId+"\n");

        sb.append("user Id = " + userId + "\n");

        sb.append("product Id = " + productId + "\n");

        sb.append("productCode: ");
        sb.append(productCode);
        sb.append("\n");

        sb.append("Start Date: ");
        sb.append(startDate);
        sb.append("\n");

        sb.append("End Date:  ");
        sb.append(endDate);
        sb.append("\n");

        sb.append("product End Date:  ");
        sb.append(productEndDate);
        sb.append("\n");

        sb.append("ppu limit: ");
        sb.append(ppuLimit);
        sb.append("\n");

        sb.append("num_trips:  ");
        sb.append(numTrips);

        return sb.toString();
    }

  /**
   * Uses the default buffer: with a limit of 100, the product counts as depleted from 110 trips
   * on.
   */
  public boolean isDepleted() {
    return isDepleted(PPU_SOFT_BUFFER);
  }

  /**
  * Returns whether PPU product is depleted using softLimit.
  * Use isDepleted() to use default softLimit PPU_SOFT_BUFFER.
  **/
  public boolean isDepleted(int softLimit) {
    // The limit must be above zero before trips are compared. With limit 50 and softLimit 0, 49
    // trips is not depleted and 50 is; a negative softLimit moves the cut-off below the limit.
    if ((getPpuLimit()>0) && (getNumTrips() >= (getPpuLimit()+softLimit))) {
      return true;
    }
    else {return false;}
  }

  public void setIsDepleted(boolean isDepleted) {
    this.isDepleted = isDepleted;
  }

}
