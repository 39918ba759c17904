/*
 * Mutable record carrying a ticket ID with a new phone number and plan beside the old ones, a
 * payment type and a change time, all behind plain getters and setters with no checks or derived
 * values.
 */
package com.belrebex.db.billing;

import java.util.Date;

public class TntPhoneTicketDetails {
	private long	ticketID;
	private String 	phoneNumber;
	private Date	changeTime;
	private String	paymentType;
	private String 	plan;
	private String 	oldPhoneNumber;
	private String 	oldPlan;
					
	/**
	 * Sets nothing, so ticketID starts at 0 and every other field at null; changeTime is stored
	 * and returned by reference rather than copied.
	 */
	public TntPhoneTicketDetails() {
		 
	}
				 	
	public Date getChangeTime() {	
	 	return changeTime;	
	} 
		
	public String getOldPhoneNumber() {
		return oldPhoneNumber;
	}

	public String getOldPlan() {
		return oldPlan;
	}

	public String getPaymentType() {
		return paymentType;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getPlan() {
		return plan;
	}

	public long getTicketID() {
		return ticketID;
	}

	public void setChangeTime(Date date) {
		changeTime = date;
	}

	public void setOldPhoneNumber(String string) {
		oldPhoneNumber = string;
	}

	public void setOldPlan(String string) {
		oldPlan = string;
	}

	public void setPaymentType(String string) {
		paymentType = string;
	}

	public void setPhoneNumber(String string) {
		phoneNumber = string;
	}

	public void setPlan(String string) {
		plan = string;
	}

	public void setTicketID(long l) {
		ticketID = l;
	}

}
