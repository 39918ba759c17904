/*
 * Describes a path along a named road in a market and direction, as parallel latitude and
 * longitude arrays. The two arrays are set separately, and nothing checks that they have equal
 * length.
 */
package com.belrebex.db.teletraffic;

import java.lang.reflect.Array;

public class TravelPath{
	private String strRoadName;
	private String strMarketName;
	private String strTravelDir;
	private double[] dLat;
	private double[] dLon;
	
	/**
	 * Stores the caller's array itself, not a copy, so later writes to that array show through
	 * getLat.
	 */
	public void setLat(double[] aLatSet){
		int nLength = Array.getLength( aLatSet);
		dLat = new double[nLength];
		dLat = aLatSet;
	}
	/**
	 * Like setLat, keeps the caller's array, so the lat and lon arrays stay independent
	 * references.
	 */
	public void setLon(double[] aLonSet){
		int nLength = Array.getLength( aLonSet);
		dLon = new double[nLength];
		dLon = aLonSet;
	}
	public void setMarketName(String aMarket){strMarketName = aMarket;}
	public void setRoadName(String aRoadName){strRoadName = aRoadName;}
	public void setTravelingDir(String aDirection){strTravelDir = aDirection;}
	public String getMarketName(){return strMarketName;}
	public String getRoadName(){return strRoadName;}
	public String getTravelingDir(){return strTravelDir;}
	public double[] getLat(){return dLat;}
	public double[] getLon(){return dLon;}
}
