/*
 * A mutable record linking a user's trip to one incident at a location in a market, with an alert
 * number and a separate alert flag string. It has no constructor logic, so numeric fields start at
 * 0 and strings at null until set.
 */
package com.belrebex.db.teletraffic;

public class TrafficRoute{
	private long lUID;
	private long lTripID;
	private String strMarket;
	private long lLocationID;
	private long lIncID;
	/**
	 * The alert is held twice: as a long here and as a String in strAlertFlag. The two are set
	 * independently and nothing keeps them consistent.
	 */
	private long lAlert;
	private String strAlertFlag;

	public long getUID(){return lUID;}
	public long getTripID(){return lTripID;}
	public String getMarket(){return strMarket;}
	public long getLocationID(){return lLocationID;}
	public long getIncID(){return lIncID;}
	public long getAlert(){return lAlert;}
	public String getAlertFlag(){return strAlertFlag;}
	
	public void setUID(long anInput){lUID = anInput;}
	public void setTripID(long anInput){lTripID = anInput;}
	public void setMarket(String anInput){strMarket = anInput;}
	public void setLocationID(long anInput){lLocationID = anInput;}
	public void setIncID(long anInput){lIncID = anInput;}
	public void setAlert(long anInput){lAlert = anInput;}
	public void setAlertFlag(String anInput){strAlertFlag = anInput;}		
}
