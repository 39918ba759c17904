/*
 * Holds one tn_usage_log row plus, for trip usages, its list of TripDeviationLog entries.
 * UsageAuditManager fills the scalar fields through the chaining setters and attaches the list
 * with setTripData; addTripDeviationLog appends one entry at a time. The trip-only helpers check
 * usageDefId first and return 0 or null for any other usage type, whatever the list holds.
 */
package com.belrebex.db.provisioningproxy;

import java.util.Vector;

public class UsageLog {

	private long usageLogId;

	private long userId;

	private long tnpAdminId;

	private long usageDefId;

	private String logDetails;

	private java.util.Date logEventTime;

	private long userProductId;

	private long devFactorId;

	/**
	 * Holds TripDeviationLog objects only; the helpers below cast each element, so any other type
	 * throws ClassCastException. Null until data is set or added.
	 */
	private Vector vTripData = null;

	public UsageLog(){        
	}

	/**
	 * tnpAdminId is not a parameter and stays 0, and vTripData stays null.
	 */
	public UsageLog(long usageLogId, long userId,
					long usageDefId, String details, java.util.Date logTime,
					long userProdId, long devFactorId){

		this.usageLogId = usageLogId;
		this.userId = userId;
		this.usageDefId = usageDefId;
		this.logDetails = details;
		this.logEventTime = logTime;
		this.userProductId = userProdId;
		this.devFactorId = devFactorId;
	}

	//
	// Setters
	//
	public UsageLog setUsageLogId(long id) {
		usageLogId = id; return this;
	}
	public UsageLog setUserId(long id) {
		userId = id; return this;
	}
	public UsageLog setTnpAdminId(long id) {
		tnpAdminId = id; return this;
	}
	public UsageLog setUsageDefId(long id) {
		usageDefId = id; return this;
	}
	public UsageLog setUserProductId(long id) {
		userProductId = id; return this;
	}
	public UsageLog setDevFactorId(long id) {
		devFactorId = id; return this;
	}
	public UsageLog setLogDetails(String str) {
		logDetails = str; return this;
	}
	public UsageLog setlogEventTime(java.util.Date time) {
		logEventTime = time; return this;
	}

	//
	// Getters
	//
	public long getUsageLogId() {
		return usageLogId;
	}
	public long getUserId() {
		return userId;
	}
	public long getTnpAdminId() {
		return tnpAdminId;
	}
	public long getUsageDefId() {
		return usageDefId;
	}
	public long getUserProductId() {
		return userProductId;
	}
	public long getDevFactorId() {
		return devFactorId;
	}
	public String getLogDetails() {
		return logDetails;
	}
	public java.util.Date getlogEventTime() {
		return logEventTime;
	}

	public boolean isTripUsage(){

		return (usageDefId == UsageTypeDef.USAGE_TYPE_TRIP);

	}
	
	public Vector getDevTripData(){

		return vTripData;
		
	}

	public void setTripData(Vector tripData){

		vTripData = tripData;
		
	}
	
	public void addTripDeviationLog(TripDeviationLog tripDevLog){

		if(vTripData == null)
			vTripData = new Vector();

		vTripData.addElement(tripDevLog);
		
	}

	/**
	 * Counts entries whose trip flag is false. For example, a trip log holding one entry with
	 * trip_ind 1 and two with trip_ind 0 returns 2; a null list returns 0.
	 */
	public int getDeviationCount(){

		if(isTripUsage()){

			int count = 0;

			for(int i=0; vTripData!=null && i<vTripData.size(); i++){

				TripDeviationLog tlog = (TripDeviationLog)vTripData.elementAt(i);

				if(!tlog.isTripLog())
					++count;
			}

			return count;

	    }
		else
			return 0;

	}
	
	/**
	 * Returns the first entry with the trip flag set, in list order, or null if none has it, the
	 * list is null, or this is not a trip usage.
	 */
	public TripDeviationLog getRealTripDeviationLog(){

		if(isTripUsage()){
			
			for(int i=0; vTripData!=null && i<vTripData.size(); i++){
				
				TripDeviationLog tlog = (TripDeviationLog)vTripData.elementAt(i);
				
				if(tlog.isTripLog())
					return tlog;
			}
	    
	    }
		
		return null;
		
	}
	
	//
	// for debugging
	//
	public String toString(){

		StringBuffer sb = new StringBuffer();

		sb.append(">>>> UsageLog ---------\n");

		sb.append("Usage Log Id = "+getUsageLogId()+"\n");

		sb.append("User Id = "+getUserId()+"\n");

		sb.append("Usage Def Id = "+getUsageDefId()+"\n");

		sb.append("User Product Id = "+getUserProductId()+"\n");

		sb.append("Dev Factor Id = "+getDevFactorId()+"\n");

		sb.append("Log Details = "+getLogDetails()+"\n");

		if(getlogEventTime() != null)
			sb.append("Log Time = "+getlogEventTime().toString()+"\n");
		else
			sb.append("Log Time = UNKNOWN\n");

		// Each attached entry is printed after the log's own fields, numbered from 0.
		for(int i=0; vTripData!=null && i<vTripData.size(); i++){
			
			sb.append("TripDeviationLog "+i+"::\n"+
			          ((TripDeviationLog)vTripData.elementAt(i)).toString());
		        
		}
		
		return sb.toString();

	}

}
