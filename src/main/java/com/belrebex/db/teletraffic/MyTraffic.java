/*
 * Describes one saved traffic selection for a user, with its ids, market and type, and loads its
 * incidents lazily through a TrafficManagerImp on the first getTrafficIncidents call.
 */
package com.belrebex.db.teletraffic;

import java.util.Vector;

public class MyTraffic
{
	/**
	 * Values for nType; the default 0 matches none of them, and setType accepts any int.
	 */
	public static final int TYPE_CITY = 0x01;
	public static final int TYPE_ROAD = 0x02;
	public static final int TYPE_TRIP = 0x03;

	private long lUserId = 0;
	private String strName = "";
	private int nType = 0;
	private long lAlertId = 0;
	private long lTripId = 0;
	private String strAlertFlag = "";
	private String strMarket = "";
	private Vector vTrafficIncident = null;

	public MyTraffic()
	{
	}

	public long getUserId()
	{
		return lUserId;
	}

	public String getName()
	{
		return strName;
	}

	public int getType()
	{
		return nType;
	}

	public long getAlertId()
	{
		return lAlertId;
	}

	public String getAlertFlag()
	{
		return strAlertFlag;
	}

	public long getTripId()
	{
		return lTripId;
	}

	public String getMarket()
	{
		return strMarket;
	}

	public Vector getTrafficIncidents()
	{
		// The fetch is passed this object, so the fields set before the first call are what it
		// sees; if it throws, the stack trace is printed, null is returned and the next call tries
		// again.
		if (vTrafficIncident == null)
		{
			TrafficManager trafficMgr = new TrafficManagerImp();
			try
			{
				vTrafficIncident = trafficMgr.fetchMyTrafficsIncidents(this);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return vTrafficIncident;
	}

	public void setUserId(long anInput)
	{
		lUserId = anInput;
	}

	public void setName(String anInput)
	{
		strName = anInput;
	}

	public void setType(int anInput)
	{
		nType = anInput;
	}

	public void setAlertId(long anInput)
	{
		lAlertId = anInput;
	}

	public void setAlertFlag(String anInput)
	{
		strAlertFlag = anInput;
	}

	public void setTripId(long anInput)
	{
		lTripId = anInput;
	}

	public void setMarket(String anInput)
	{
		strMarket = anInput;
	}

	/**
	 * Replaces the cached list; passing null makes the next getTrafficIncidents call fetch again.
	 */
	public void setTrafficIncidents(Vector v)
	{
		vTrafficIncident = v;
	}

}
