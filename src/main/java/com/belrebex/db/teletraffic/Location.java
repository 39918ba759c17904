/*
 * Holds one location record as a flat set of fields: identifiers, names and cross streets,
 * aliases, direction and area text, coordinates and bookkeeping values. Each field has a setter
 * that replaces it and a getter that returns it, with no checks and no links between fields.
 * Strings start empty, whole numbers at 0 and the coordinates at 0.0 until set.
 */
package com.belrebex.db.teletraffic;

public class Location
{
	private long locationID = 0;
	/**
	 * Backs setMarket and getMarket; the accessor names differ from the field name, so search by
	 * accessor when tracing market values.
	 */
	private String strMarket = "";
	private long typeCode = 0;
	private String name = "";
	private String name2 = "";
	private String xStreet = "";
	private String xStreet2 = "";
	/**
	 * prevID and nextID are plain ids; nothing here fetches or checks the records they name, and 0
	 * is both the default and a value a caller may set.
	 */
	private long prevID = 0;
	private long nextID = 0;
	private long segmentID = 0;
	private String alias = "";
	private String alias2 = "";
	private String direction = "";
	private String oneWay = "";
	private long secondDir = 0;
	private String area = "";
	private String area2 = "";
	/**
	 * lat and lon start at 0.0, which a reader cannot tell apart from a coordinate actually set to
	 * 0.0.
	 */
	private double lat = 0.0;
	private double lon = 0.0;
	private long appliesTo = 0;
	private long vid = 0;
	private String geoKey = "";
	private String exitNO = "";
	private String areaRef = "";
	private String segmentText = "";
	private String locationTag = "";
	private String crossRoad1Alias = "";
	private String profile = "";
	private String locGroup = "";
	/**
	 * totalCount is stored as given; nothing here counts anything or keeps it in step with other
	 * fields.
	 */
	private long totalCount = 0;
	private String state = "";
	private String loadInd = "";
	/**
	 * nRamp has no initializer and so starts at 0 by Java's field default; it is an int, unlike
	 * the long fields, and is reached only through getRamp and setRamp.
	 */
	private int nRamp;

	public Location()
	{
	}

	/**
	 * Replaces the id outright; nothing keeps ids unique across Location objects.
	 */
	public void setLocationID(long inCode)
	{
		locationID = inCode;
	}

	public void setMarket(String value)
	{
		strMarket = value;
	}

	public void setTypeCode(long inCode)
	{
		typeCode = inCode;
	}

	public void setName(String inCode)
	{
		name = inCode;
	}

	public void setName2(String inCode)
	{
		name2 = inCode;
	}

	public void setXStreet(String inCode)
	{
		xStreet = inCode;
	}

	public void setXStreet2(String inCode)
	{
		xStreet2 = inCode;
	}

	public void setPrevID(long inCode)
	{
		prevID = inCode;
	}

	public void setNextID(long inCode)
	{
		nextID = inCode;
	}

	public void setSegmentID(long inCode)
	{
		segmentID = inCode;
	}

	public void setAlias(String inCode)
	{
		alias = inCode;
	}

	public void setAlias2(String inCode)
	{
		alias2 = inCode;
	}

	public void setDirection(String inCode)
	{
		direction = inCode;
	}

	public void setOneWay(String inCode)
	{
		oneWay = inCode;
	}

	public void setSecondDir(long inCode)
	{
		secondDir = inCode;
	}

	public void setArea(String inCode)
	{
		area = inCode;
	}

	public void setArea2(String inCode)
	{
		area2 = inCode;
	}

	/**
	 * Stores the value as given; no range check is made on latitude or longitude.
	 */
	public void setLat(double inCode)
	{
		lat = inCode;
	}

	public void setLon(double inCode)
	{
		lon = inCode;
	}

	public void setAppliesTo(long inCode)
	{
		appliesTo = inCode;
	}

	public void setVid(long inCode)
	{
		vid = inCode;
	}

	public void setGeoKey(String inCode)
	{
		geoKey = inCode;
	}

	public void setExitNO(String inCode)
	{
		exitNO = inCode;
	}

	public void setAreaRef(String inCode)
	{
		areaRef = inCode;
	}

	public void setSegmentText(String inCode)
	{
		segmentText = inCode;
	}

	public void setLocationTag(String inCode)
	{
		locationTag = inCode;
	}

	public void setCrossRoad1Alias(String inCode)
	{
		crossRoad1Alias = inCode;
	}

	public void setProfile(String inCode)
	{
		profile = inCode;
	}

	public void setLocGroup(String inCode)
	{
		locGroup = inCode;
	}

	public void setTotalCount(long inCode)
	{
		totalCount = inCode;
	}

	public void setState(String value)
	{
		state = value;
	}

	public void setLoadInd(String inCode)
	{
		loadInd = inCode;
	}

	public long getLocationID()
	{
		return locationID;
	}

	public String getMarket()
	{
		return strMarket;
	}

	public long getTypeCode()
	{
		return typeCode;
	}

	public String getName()
	{
		return name;
	}

	public String getName2()
	{
		return name2;
	}

	public String getXStreet()
	{
		return xStreet;
	}

	public String getXStreet2()
	{
		return xStreet2;
	}

	public long getPrevID()
	{
		return prevID;
	}

	public long getNextID()
	{
		return nextID;
	}

	public long getSegmentID()
	{
		return segmentID;
	}

	public String getAlias()
	{
		return alias;
	}

	public String getAlias2()
	{
		return alias2;
	}

	public String getDirection()
	{
		return direction;
	}

	public String getOneWay()
	{
		return oneWay;
	}

	public long getSecondDir()
	{
		return secondDir;
	}

	public String getArea()
	{
		return area;
	}

	public String getArea2()
	{
		return area2;
	}

	public double getLat()
	{
		return lat;
	}

	public double getLon()
	{
		return lon;
	}

	public long getAppliesTo()
	{
		return appliesTo;
	}

	public long getVid()
	{
		return vid;
	}

	public String getGeoKey()
	{
		return geoKey;
	}

	public String getExitNO()
	{
		return exitNO;
	}

	public String getAreaRef()
	{
		return areaRef;
	}

	public String getSegmentText()
	{
		return segmentText;
	}

	public String getLocationTag()
	{
		return locationTag;
	}

	public String getCrossRoad1Alias()
	{
		return crossRoad1Alias;
	}

	public String getProfile()
	{
		return profile;
	}

	public String getLocGroup()
	{
		return locGroup;
	}

	public long getTotalCount()
	{
		return totalCount;
	}

	public String getState()
	{
		return state;
	}

	public String getLoadInd()
	{
		return loadInd;
	}

	public int getRamp()
	{
		return nRamp;
	}

	/**
	 * Takes an int, so a long argument needs an explicit cast, unlike IncidentReport.setRamp,
	 * which takes a long.
	 */
	public void setRamp(int newNRamp)
	{
		this.nRamp = newNRamp;
	}
}
