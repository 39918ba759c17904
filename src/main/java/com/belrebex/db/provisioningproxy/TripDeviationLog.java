/*
 * Holds one row of tn_trip_dev_log as filled by UsageAuditManager.setTripDeviationLog, which
 * copies each column through the chaining setters. UsageLog keeps a list of these and uses the
 * trip flag to tell its single trip entry (flag true) from deviation entries (flag false).
 */
package com.belrebex.db.provisioningproxy;

public class TripDeviationLog {

	
	private long tripDevId;

	private long usageLogId;

	private String logDetails;

	private java.util.Date logEventTime;

	private double lat;

	private double lon;

	/**
	 * True only when the row's trip_ind column equals 1; any other value, including a SQL NULL
	 * read back as 0, gives false.
	 */
	private boolean bIsTrip;


	public TripDeviationLog(){
		
	}

	public TripDeviationLog(long tripDevId, long usageLogId,
							String details, java.util.Date logTime,
							double lat, double lon, boolean tripInd){
	
		this.tripDevId = tripDevId;
		this.usageLogId = usageLogId;
		this.logDetails = details;
		this.logEventTime = logTime;
		this.lat = lat;
		this.lon = lon;
		this.bIsTrip = tripInd;	
	}
	//
	// Setters
	//
	public TripDeviationLog setTripDevId(long id) {
		// Each setter returns this so a whole row can be copied in one chained call.
		tripDevId = id; return this;
	}
	public TripDeviationLog setUsageLogId(long id) {
		usageLogId = id; return this;
	}
	public TripDeviationLog setLat(double value) {
		lat = value; return this;
	}
	public TripDeviationLog setLon(double value) {
		lon = value; return this;
	}
	public TripDeviationLog setLogDetails(String str) {
		logDetails = str; return this;
	}
	public TripDeviationLog setlogEventTime(java.util.Date time) {
		logEventTime = time; return this;
	}
	public TripDeviationLog setTripInd(boolean flag) {
		bIsTrip = flag; return this;
	}
	
	//
	// Getters
	//
	public long getTripDevId() {
		return tripDevId;
	}
	public long getUsageLogId() {
		return usageLogId;
	}
	public double getLat() {
		return lat;
	}
	public double getLon() {
		return lon;
	}
	public String getLogDetails() {
		return logDetails;
	}
	public java.util.Date getlogEventTime() {
		return logEventTime;
	}
	public boolean isTripLog() {
		return bIsTrip;
	}

	//
	// for debugging
	//
	public String toString(){

		StringBuffer sb = new StringBuffer();

		sb.append(">>>> TripDeviationLog ---------\n");

		sb.append("TripDevId="+getTripDevId()+", "+
				  "isTrip="+isTripLog()+", "+
				  "usageLogId = "+getUsageLogId()+"\n");

		sb.append("LatLon = "+getLat()+", "+getLon()+"\n");

		sb.append("Log Details = "+getLogDetails()+"\n");

		// logEventTime is null when the log_time column was NULL, so it is checked before calling
		// toString on it.
		if(getlogEventTime() != null)
			sb.append("Log Time = "+getlogEventTime().toString()+"\n");
		else
			sb.append("Log Time = UNKNOWN\n");

		return sb.toString();

	}

}
