/*
 * Carries one incident's fields between callers: road and cross-street text, three timestamps and
 * several numeric codes, each read and written through its own getter and setter pair. Nothing
 * here checks or links the values; each setter replaces one field and each getter returns it.
 */
package com.belrebex.db.teletraffic;

import java.sql.Timestamp;

public class IncidentReport
{
	private String mainRoad = "";
	/**
	 * The three Timestamp fields have no initializer, so they stay null until set, unlike the
	 * string fields, which start as empty strings, and the long fields, which start at 0.
	 */
	private Timestamp reportTime;
	private Timestamp updateTime;
	private Timestamp expectedEndTime;
	private String travelDir = "";
	private String crossStr = "";
	private String crossStr2 = "";
	/**
	 * Numeric codes default to 0, so a getter returning 0 cannot tell an unset field from one set
	 * to 0.
	 */
	private long ramp = 0;
	private String backUp = "";
	private long duration = 0;
	private long locQualifier = 0;
	private String areaName = "";
	private String ITIMsg = "";
	private long extendDir = 0;
	private long diversion = 0;
	private long impactType = 0;
	private String incidentDescr = "";

	public IncidentReport()
	{
	}

	public void setMainRoad(String aName)
	{
		mainRoad = aName;
	}

	/**
	 * Stores the given Timestamp object itself, not a copy, so later changes to that object show
	 * through getReportTime; the update and expected end setters work the same way.
	 */
	public void setReportTime(Timestamp aName)
	{
		reportTime = aName;
	}

	public void setUpdateTime(Timestamp aName)
	{
		updateTime = aName;
	}

	public void setExpectedEndTime(Timestamp aName)
	{
		expectedEndTime = aName;
	}

	public void setTravelDir(String aName)
	{
		travelDir = aName;
	}

	public void setCrossStr(String aName)
	{
		crossStr = aName;
	}

	public void setCrossStr2(String aName)
	{
		crossStr2 = aName;
	}

	public void setRamp(long aName)
	{
		ramp = aName;
	}

	public void setBackUp(String aName)
	{
		backUp = aName;
	}

	public void setDuration(long aName)
	{
		duration = aName;
	}

	public void setLocQualifier(long aName)
	{
		locQualifier = aName;
	}

	public void setAreaName(String aName)
	{
		areaName = aName;
	}

	public void setITIMsg(String aName)
	{
		ITIMsg = aName;
	}

	public void setExtendDir(long aName)
	{
		extendDir = aName;
	}

	public void setDiversion(long aName)
	{
		diversion = aName;
	}

	public void setImpactType(long aName)
	{
		impactType = aName;
	}

	public void setIncidentDescr(String aName)
	{
		incidentDescr = aName;
	}

	public String getMainRoad()
	{
		return mainRoad;
	}

	public Timestamp getReportTime()
	{
		return reportTime;
	}

	public Timestamp getUpdateTime()
	{
		return updateTime;
	}

	public Timestamp getExpectedEndTime()
	{
		return expectedEndTime;
	}

	public String getTravelDir()
	{
		return travelDir;
	}

	public String getCrossStr()
	{
		return crossStr;
	}

	public String getCrossStr2()
	{
		return crossStr2;
	}

	public long getRamp()
	{
		return ramp;
	}

	public String getBackUp()
	{
		return backUp;
	}

	public long getDuration()
	{
		return duration;
	}

	public long getLocQualifier()
	{
		return locQualifier;
	}

	public String getAreaName()
	{
		return areaName;
	}

	public String getITIMsg()
	{
		return ITIMsg;
	}

	public long getExtendDir()
	{
		return extendDir;
	}

	public long getDiversion()
	{
		return diversion;
	}

	public long getImpactType()
	{
		return impactType;
	}

	public String getIncidentDescr()
	{
		return incidentDescr;
	}
}
