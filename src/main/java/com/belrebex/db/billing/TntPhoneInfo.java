/*
 * Holds a phone entry's number, pin, label, product settings, owner, lifecycle dates and flags,
 * and prices it by period. Both getCharge methods resolve a product code, the explicit one or else
 * one mapped from the numeric type, look up its price through the Products singleton, and multiply
 * a third of that price by the fractional month count from getTimePeriodInMonth. Which dates bound
 * that span depends on the deleted flag and delete time, and in the two-argument form on the
 * caller's paid-to and end dates.
 */
package com.belrebex.db.billing;

import java.util.Calendar;
import java.util.Date;

public class TntPhoneInfo {
	private String label;
	private String pin;
	private String tntPhoneNum;
	/**
	 * Defaults to 1, so an entry built without a type still maps to the first product code.
	 */
	private long tntProductType = 1;
	private String tntProductCode;
	
	private ItemInfo item = null;
	private long userId = 0;
	private Date signupDate = null;
	private Date expirationDate = null;
	private Date chargedDate = null;
	private Date paidToDate = null;
	private boolean isRefunded = false;
	private boolean pingable = false;
	private boolean isProcessed = false;
	private boolean isDeleted = false;
	private long companyId = 0;
	private Date deleteTime = null;
	
	public TntPhoneInfo() {
		
	}
	public TntPhoneInfo(String phoneNum, String pass, String lab, long prodType) {
		this.tntProductType = prodType;
		this.tntPhoneNum = phoneNum;
		this.pin = pass;
		this.label = lab;
	}
	
	public TntPhoneInfo(String phoneNum, String pass, String lab, long prodType, boolean allowPing) {
		this.tntProductType = prodType;
		this.tntPhoneNum = phoneNum;
		this.pin = pass;
		this.label = lab;
		this.pingable = allowPing;
	}
	
	public String getLabel() {
		return label;
	}
	public String getPin() {
		return pin;
	}
	public String getTntPhoneNum() {
		return tntPhoneNum;
	}
	public long getTntProductType() {
		return tntProductType;
	}
	public void setLabel(String lab) {
		this.label = lab;
	}
	public void setPin(String pin) {
		this.pin = pin;
	}
	public void setTntPhoneNum(String tntPhoneNum) {
		this.tntPhoneNum = tntPhoneNum;
	}
	public void setTntProductType(long tntProductType) {
		this.tntProductType = tntProductType;
	}

	public ItemInfo getItem() {
		return item;
	}
	public void setItem(ItemInfo item) {
		this.item = item;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public Date getSignupDate() {
		return signupDate;
	}

	public void setSignupDate(Date date) {
		signupDate = date;
	}
	
	public boolean isRefunded() {
		return isRefunded;
	}
	
	public void setIsRefunded(boolean isRefunded) {
		this.isRefunded = isRefunded;
	}
	
	public Date getExpirationDate() {
		return expirationDate;
	}
	
	public void setExpirationDate(Date expirationDate) {
		this.expirationDate = expirationDate;
	}
	
	public String getTntProductCode() {
		// fall back to the code derived from the product type
		if (tntProductCode != null) {
			return tntProductCode;
		}
		else {
			// Unlike getCharge, this fallback does not store the mapped code, and it returns null
			// for a type outside 1 to 4.
			return mapProductTypeToCode(getTntProductType());
		}
	}
	
	public void setTntProductCode(String tntProductCode) {
		this.tntProductCode = tntProductCode;
	}
	
	public boolean isPingable() {
		return pingable;
	}
	
	public void setPingable(boolean pingable) {
		this.pingable = pingable;
	}
	
	public boolean isProcessed() {
    return isProcessed;
  }

  public void setIsProcessed(boolean isProcessed) {
    this.isProcessed = isProcessed;
  }
	
	public boolean isDeleted() {
		return isDeleted;
	}
	
	public void setIsDeleted(boolean isDeleted) {
		this.isDeleted = isDeleted;
	}
	
	/**
	 * Any type other than 1 to 4 yields null, which makes both getCharge methods skip the price
	 * lookup and return 0.
	 */
	public String mapProductTypeToCode(long nCode) {
		if (nCode == 1)
			return "tnt_1011";
		else if (nCode == 2)
			return "tnt_2011";
		else if (nCode == 3)
			return "tnt_3011";
		else if (nCode == 4)
			return "tnt_4011";

		return null;
	}
	
	public double getCharge() {
		ItemInfo prod;
		double price=0;
		double charge = 0;
		
		// The mapped code is cached in the field, so a later setTntProductType no longer changes
		// the code used here or returned by getTntProductCode.
		if (tntProductCode == null) {
			tntProductCode = mapProductTypeToCode(getTntProductType());
		}
		
		if (tntProductCode != null) {
			prod = Products.getInstance().getItemByCode(tntProductCode);
			// If no item matches the code, price stays 0 and so does the charge.
			if (prod != null) {
				price = prod.getPrice();
			}
		}

		// A deleted entry is priced from signup to its delete time, or 0 without one; any other
		// entry runs from signup to its expiration date, and both dates must be non-null. With a
		// price of 30 over 1.5 months the charge is 10 × 1.5 = 15.
		if (isDeleted()) {
			if (getDeleteTime() == null) {
				charge = 0;  // no charge to deleted tnt.
			}
			else {
				charge = (price/3)*getTimePeriodInMonth(getDeleteTime(), getSignupDate()); 
			}
		}
		else {
			charge = (price/3)*getTimePeriodInMonth(getExpirationDate(), getSignupDate());
		}
		
		return charge;
	}
	
	public Date getChargedDate() {
		return chargedDate;
	}

	public void setChargedDate(Date date) {
		chargedDate = date;
	}


	public long getCompanyId() {
		return companyId;
	}

	public void setCompanyId(long companyId) {
		this.companyId = companyId;
	}

	public Date getDeleteTime() {
		return deleteTime;
	}

	public void setDeleteTime(Date deleteTime) {
		this.deleteTime = deleteTime;
	}

	/**
	 * Returns a new Date on the same day as pdate in the default time zone, set to 12:00:00;
	 * milliseconds carry over from pdate since they are not reset.
	 */
	public Date getAbdate(Date pdate) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(pdate);
		
		cal.set(Calendar.HOUR_OF_DAY, 12);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		
		return cal.getTime();
	}


	
	public Date getPaidToDate() {
		return paidToDate;
	}
	public void setPaidToDate(Date paidToDate) {
		this.paidToDate = paidToDate;
	}
	
	/**
	 * Starts the span at the paidToDate argument rather than the signup date or the paidToDate
	 * field, and prints the price and period to standard output.
	 */
	public double getCharge(Date paidToDate, Date endDate) {
		ItemInfo prod;
		double price=0;
		double charge = 0;
		
		
		if (tntProductCode == null)
			tntProductCode = mapProductTypeToCode(getTntProductType());
		
		if (tntProductCode != null) {
			prod = Products.getInstance().getItemByCode(tntProductCode);
			if (prod != null)
				price = prod.getPrice();
			System.out.println("Price: " + price);
		}
		
		if (isDeleted()) {
			if (getDeleteTime() == null) {
				charge = 0;  // no charge to deleted tnt.
			}
			else {
				// A signup later than paidToDate moves the start to signup so months before signup
				// are not counted; signup must be non-null on this path.
				if (getDeleteTime() != null && getSignupDate().after(paidToDate)) {	
					charge = (price/3)*getTimePeriodInMonth(getDeleteTime(), getSignupDate()); 
				}
				else {
					charge = (price/3)*getTimePeriodInMonth(getDeleteTime(), paidToDate);
				}
			}
		}
		else {
			// For an entry not deleted the span runs from paidToDate to the caller's endDate; the
			// expiration date is not read.
			charge = (price/3)*getTimePeriodInMonth(endDate, paidToDate);
			System.out.println("period: " + getTimePeriodInMonth(endDate, paidToDate));
		}

		return charge;
	}
	
	/**
	 * Adds the whole months between the two dates to a day fraction over the end month's length,
	 * using the default calendar; returns 0 when start is after end and throws if either date is
	 * null.
	 */
	public static double getTimePeriodInMonth(Date endDate, Date startDate) {
		Calendar startCal;
		Calendar endCal;
		double numofMonth = 0;
		
		if (startDate.after(endDate)) return 0;
		
		startCal = Calendar.getInstance();
		endCal = Calendar.getInstance();

		startCal.setTime(startDate);
		endCal.setTime(endDate);

		// From day 20 of December to day 19 of January the next year this gives 12 + (0 - 11) = 1,
		// plus (19 - 20 + 1)/31 = 0, so 1.0.
		if (endCal.get(Calendar.YEAR) > startCal.get(Calendar.YEAR))
			numofMonth += (endCal.get(Calendar.YEAR) - startCal.get(Calendar.YEAR))*12;
		
		numofMonth = numofMonth + (endCal.get(Calendar.MONTH) - startCal.get(Calendar.MONTH));
		// The +1 counts both days, so equal dates give 1/length, such as 1/30 in a 30-day month; a
		// smaller end day subtracts, as in 2 + (10 - 15 + 1)/31 ≈ 1.87 from day 15 of month 1 to
		// day 10 of month 3.
		numofMonth = numofMonth + (double)((endCal.get(Calendar.DAY_OF_MONTH) - startCal.get(Calendar.DAY_OF_MONTH)) + 1)/endCal.getActualMaximum(Calendar.DAY_OF_MONTH);
		
		return numofMonth;
	}
}
