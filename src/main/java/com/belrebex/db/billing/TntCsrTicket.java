/*
 * Mutable ticket record holding ticket, user and company IDs, free-text fields, creation and
 * completion times, and integer action and status codes, each behind a plain getter and setter
 * with no validation or derived values.
 */
package com.belrebex.db.billing;

import java.util.Date;

public class TntCsrTicket {
	private long 		ticketID;
	private long 		userID;
	private long		companyID;
	private String 		comments;
	/**
	 * Both Date fields are stored and returned by reference, so changing a passed-in Date
	 * afterwards also changes what this ticket reports.
	 */
	private Date		createTime;
	private Date		completeTime;
	private String 		priority;
	private String 		requester;
	private String 		assignedTo;
	private int 		actionType;
	private String 		cause;
	private int statusTypeId;
					
	/**
	 * Sets nothing, so IDs and codes start at 0 and dates and strings at null until their setters
	 * run; an ID of 0 cannot be told apart from one never assigned.
	 */
	public TntCsrTicket() {
	 
	}
				 	
	public Date getCreateTime() {	
	 	return createTime;	
	} 
		
	public void setCreateTime(Date createTime) {
	 	this.createTime = createTime;
	} 	
	
	public long getUserID() {
		return userID;
	}
	
	public void setUserID(long userID){
		this.userID = userID;
	}

	public int getActionType() {
		return actionType;
	}

	public String getAssignedTo() {
		return assignedTo;
	}

	public String getCause() {
		return cause;
	}

	public String getComments() {
		return comments;
	}

	public long getCompanyID() {
		return companyID;
	}

	public Date getCompleteTime() {
		return completeTime;
	}

	public String getPriority() {
		return priority;
	}

	public String getRequester() {
		return requester;
	}

	public long getTicketID() {
		return ticketID;
	}

	public void setActionType(int i) {
		actionType = i;
	}

	public void setAssignedTo(String string) {
		assignedTo = string;
	}

	public void setCause(String string) {
		cause = string;
	}

	public void setComments(String string) {
		comments = string;
	}

	public void setCompanyID(long l) {
		companyID = l;
	}

	public void setCompleteTime(Date date) {
		completeTime = date;
	}

	public void setPriority(String string) {
		priority = string;
	}

	public void setRequester(String string) {
		requester = string;
	}

	public void setTicketID(long l) {
		ticketID = l;
	}

	/**
	 * @return the statusTypeId
	 */
	public int getStatusTypeId() {
		return statusTypeId;
	}

	/**
	 * @param statusTypeId the statusTypeId to set
	 */
	public void setStatusTypeId(int statusTypeId) {
		this.statusTypeId = statusTypeId;
	}
}
