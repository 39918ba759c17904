/*
 * Holds one saved location for a user: its id, label, address, recent-stop flag and sequence,
 * source flag, update time and POI id. Setters return this so calls can be chained, and setLabel
 * normalises its input. Two stops are equal when their addresses are equal.
 */
package com.belrebex.db.trip;

import com.belrebex.db.address.Address;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.Date;

public class Stop	implements	Serializable		
{
	static final long serialVersionUID = 3403946559465039606L;
	public static final int LABEL_SIZE	=	100;
	long		m_lStopId			= 0;
	String		m_strLabel			= "";
	long		m_lUserId			= 0;
	Address		m_address			= new Address();
	/**
	 * Kept apart from m_iRecentStopInd. The boolean overload of setRecentStopInd sets this flag,
	 * and the int overload sets the sequence, which stays -1 until set.
	 */
	boolean		bRecentStopInd		= false;
	int			m_iRecentStopInd	= -1;
	Date			updateTime;
	String		m_sourceFlag		= null;
	long			poiId					= 0;
	
	public String getSourceFlag()
	{
		return m_sourceFlag;
	}
	public long getStopId()
	{
		return m_lStopId;
	}
	public long getUserId()
	{
		return m_lUserId;
	}
	public String getLabel()
	{
		return m_strLabel;
	}
	public Address getAddress()
	{
		return m_address;
	}
	public boolean isRecentStop()
	{
		return bRecentStopInd;
	}
	public int getRecentStopInd()
	{
		return m_iRecentStopInd;
	}
	public Date getUpdateTime()
	{
		return updateTime;
	}

	//---for the setter
	public Stop setSourceFlag(String flag)
	{
		m_sourceFlag = flag;
		return this;
	}
	
	public Stop setStopId(long l)
	{
		m_lStopId = l;
		return this;
	}
	public Stop setUserId(long l)
	{
		m_lUserId = l;
		return this;
	}
	public Stop setLabel(String str)
	{
		// Null becomes an empty string, and anything over LABEL_SIZE is cut; for example, a
		// 150-character label keeps its first 100 characters.
		if (str ==   null)
		{
			str = "";
		}
		if (str.length() > LABEL_SIZE )
		{
			str = str.substring(0,LABEL_SIZE );
		}
		m_strLabel = str;
		
		return this;
	}
	public Stop setAddress(Address addr)
	{
		m_address = addr ;	
		return this;
	}
	public Stop setRecentStopInd(boolean b)
	{
		bRecentStopInd = b;
		return this;
	}
	public Stop setRecentStopInd(int seq)
	{
		m_iRecentStopInd = seq;
		return this;
	}
	public Stop setUpdateTime(Date d)
	{
		updateTime = d;
		return this;
	}	
	public String toString()
	{
		return getStopId() + ", "+getLabel()+","+getUserId()+","
			+ getUpdateTimeString()+","+getAddress().toString();
	}
	public String getUpdateTimeString()
	{
		// Returns null when no update time is set. Otherwise it returns the time in long
		// date-and-time form for the default locale.
		if (getUpdateTime() !=  null)
		{
			DateFormat df = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG);
			return df.format(getUpdateTime());
		}
		return null;
	}
	/**
	 * Delegates wholly to Address.equals on the two addresses; id, label, user and times play no
	 * part.
	 */
	public boolean equals(Object obj)
	{
		if (obj instanceof Stop)
		{
			Stop stop=(Stop)obj;
			return stop.getAddress().equals(getAddress());
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Address equality may rest on the id, the coordinates or the text alone, so no address field
	 * can feed the hash; every stop shares one.
	 */
	public int hashCode()
	{
		return 0;
	}
	
	public long getPoiId() {
		return poiId;
	}
	
	public void setPoiId(long poiId) {
		this.poiId = poiId;
	}
	
}
