/*
 * A mutable record for one traffic incident, holding ids, timestamps, road names, coordinates and
 * many numeric codes, each with a plain getter and setter. Fields start at 0, 0.0, "" or null, so
 * a new instance is a valid but empty incident. The public constants give meaning to some of the
 * codes. getLocQualifierString and getRampString use those constants to turn the stored location
 * qualifier and ramp codes into English phrases, and return null for any code they do not know. An
 * optional TrafficSegment and a free-text message are kept next to the incident data.
 */
package com.belrebex.db.teletraffic;

import java.sql.Timestamp;

public class TrafficIncident{
	public TrafficIncident(){
	}
	/**
	 * Location qualifier codes read by getLocQualifierString. BETWEEN (-2) is rendered as "near",
	 * not "between". A fresh incident has lLocQualifier 0, which is AT.
	 */
	final static public long LOC_QUALIFIER_BEFORE	= -1;
	final static public long LOC_QUALIFIER_AT	= 0;
	final static public long LOC_QUALIFIER_AFTER	= 1;
	final static public long LOC_QUALIFIER_BETWEEN	= -2;
	
	// extend direction
	final static public long AFFECTED_DIRECTION_SINGLE	= 1;
	/**
	 * Extent direction codes: 1 means one direction and 0 means both. Because lExtentDirection
	 * starts at 0, an incident whose extent was never set reads as affecting both directions.
	 */
	final static public long AFFECTED_DIRECTION_BOTH	= 0;
	// ramp direction
	final static public long AFFECTED_RAMP_NORTH	= 1;
	/**
	 * Ramp codes 1 to 6 each have a phrase in getRampString. The default lRamp of 0 matches none
	 * of them, so an unset ramp yields null rather than a phrase.
	 */
	final static public long AFFECTED_RAMP_SOUTH	= 2;
	final static public long AFFECTED_RAMP_EAST	    = 3;
	final static public long AFFECTED_RAMP_WEST	    = 4;
	final static public long AFFECTED_RAMP_NORTHANDSOUTH	    = 5;
	final static public long AFFECTED_RAMP_EASTANDWEST	    = 6;
	
	//impact type
	final static public int IMPACT_TYPE_IMPACT = 0;
    /**
     * Impact codes are ints while lImpactType is a long, so comparing getImpactType() against them
     * widens the int. Any other long, such as 7, is stored as given but matches no constant.
     */
    final static public int IMPACT_TYPE_LOW = 1;
    final static public int IMPACT_TYPE_MEDIUM = 2;
    final static public int IMPACT_TYPE_LARGE = 3;
    final static public int IMPACT_TYPE_CLOSED = 4;

    /**
     * The segment reference is stored as passed, so the incident and the caller share the same
     * TrafficSegment object, and null means no segment.
     */
    protected TrafficSegment segment = null;
    
    public TrafficSegment getTrafficSegment() {
    	return this.segment;
    }
    
    public void setTrafficSegment(TrafficSegment ts) {
    	this.segment = ts;
    }
    
    /**
     * The message starts as "", not null, so getMessage returns null only after setMessage(null).
     */
    protected String strMsg = "";
    
    public String getMessage() {
    	return this.strMsg;
    }
    
    public void setMessage(String message) {
    	strMsg = message;
    }

	/**
	 * Getters return the fields directly. The Timestamp getters hand out the stored mutable
	 * objects, so changing a returned Timestamp changes this incident.
	 */
	public long getIncId(){return lIncId;}
	public long getExternIncId(){return lExternIncId;}
	public long getLocationId(){return lLocationId;}
	public long getBackupLocId(){return lBackupLocId;}
	public long getIncidentType(){return lIncidentType;}
	public Timestamp getUpdateTime(){return tsUpdateTime;}
	public Timestamp getExpectedEndtime(){return tsExpectedEndtime;}
	public Timestamp getReportTime(){return tsReportTime;}
	/**
	 * Only the main road is trimmed on read. A stored " US-101 " comes back as "US-101", a null
	 * stays null, and the other road getters return their text untrimmed.
	 */
	public String getMainRoad(){
		if(null != strMainRoad)
			return strMainRoad.trim();
		else
			return null;
	}
	public String getCrossRoad1(){return strCrossRoad1;}
	public String getCrossRoad1Alias(){return strCrossRoad1Alias;}
	public String getCrossRoad2(){return strCrossRoad2;}
	public String getBackupRoad(){return strBackupRoad;}
	public long getRamp(){return lRamp;}
	public double getLat(){return dLat;}
	public double getLon(){return dLon;}
	public double getBackupLat(){return dBackupLat;}
	public double getBackupLon(){return dBackupLon;}
	public String getReportedBy(){return strReportedBy;}
	public long getImpactType(){return lImpactType;}
	public String getIncidentDescr(){return strIncidentDescr;}
	public String getRegionName(){return strRegionName;}
	public long getDuration(){return lDuration;}
	public String getTravelDirection(){return strTravelDirection;}
	public long getLocQualifier(){return lLocQualifier;}
	public long getItisMsgType(){return lItisMsgType;}
	public long getExtentDirection(){return lExtentDirection;}
	public long getExtentValue(){return lExtentValue;}
	public long getDiversion(){return lDiversion;}
	public long getLocationGroup(){return lLocationGroup;}
	public long getPriorityCode(){return lPriorityCode;}
	public long getRegionCode(){return lRegionCode;}
	public long getTemplate(){return lTemplate;}
	public long getRwa(){return lRwa;}
	public long getNews(){return lNews;}
	/**
	 * Returns the stored market as is, which is "" until setMarket is called and null if null was
	 * set.
	 */
	public String getMarket(){
		if(null != strMarket)
			return strMarket;
		else
			return null;
	}
	public int getTimezone(){return nTimezone;}
	public long getDelay(){return lDelay;}
	public String getText1(){return strText1;}
	public String getText2(){return strText2;}
	public String getItisMsg(){return strItisMsg;}


	/**
	 * Setters do no checking. Any long is accepted for code fields even when no constant matches
	 * it, and null is accepted for strings and timestamps.
	 */
	public void setIncId(long incId){lIncId = incId;}
	public void setExternIncId(long externIncId){lExternIncId = externIncId;}
	public void setLocationId(long locationId){lLocationId = locationId;}
	public void setBackupLocId(long backupLocId){lBackupLocId = backupLocId;}
	public void setIncidentType(long incidentType){lIncidentType = incidentType;}
	public void setUpdateTime(Timestamp ts){tsUpdateTime = ts;}
	public void setExpectedEndtime(Timestamp ts){tsExpectedEndtime = ts;}
	public void setReportTime(Timestamp ts){tsReportTime = ts;}
	public void setMainRoad(String mainRoad){strMainRoad = mainRoad;}
	public void setCrossRoad1(String crossRoad1){strCrossRoad1 = crossRoad1;}
	public void setCrossRoad1Alias(String crossRoad1Alias){strCrossRoad1Alias = crossRoad1Alias;}
	public void setCrossRoad2(String crossRoad2){strCrossRoad2 = crossRoad2;}
	public void setBackupRoad(String backupRoad){strBackupRoad = backupRoad;}
	public void setRamp(long ramp){lRamp = ramp;}
	public void setLat(double lat){dLat = lat;}
	public void setLon(double lon){dLon = lon;}
	public void setBackupLat(double backupLat){dBackupLat = backupLat;}
	public void setBackupLon(double backupLon){dBackupLon = backupLon;}
	public void setReportedBy(String reportedBy){strReportedBy = reportedBy;}
	public void setImpactType(long impactType){lImpactType = impactType;}
	public void setIncidentDescr(String incidentDescr){strIncidentDescr = incidentDescr;}
	public void setRegionName(String regionName){strRegionName = regionName;}
	public void setDuration(long duration){lDuration = duration;}
	public void setTravelDirection(String travelDirection){strTravelDirection = travelDirection;}
	public void setLocQualifier(long locQualifier){lLocQualifier = locQualifier;}
	public void setItisMsgType(long itisMsgType){lItisMsgType = itisMsgType;}
	public void setExtentDirection(long extentDirection){lExtentDirection = extentDirection;}
	public void setExtentValue(long extentValue){lExtentValue = extentValue;}
	public void setDiversion(long diversion){lDiversion = diversion;}
	public void setLocationGroup(long locationGroup){lLocationGroup = locationGroup;}
	public void setPriorityCode(long priorityCode){lPriorityCode = priorityCode;}
	public void setRegionCode(long regionCode){lRegionCode = regionCode;}
	public void setTemplate(long template){lTemplate = template;}
	public void setRwa(long rwa){lRwa = rwa;}
	public void setNews(long news){lNews = news;}
	public void setMarket(String market){strMarket = market;}
	public void setTimezone(int timezone){nTimezone = timezone;}
	public void setDelay(long delay){lDelay = delay;}
	public void setText1(String text1){strText1 = text1;}
	public void setText2(String text2){strText2 = text2;}
	public void setItisMsg(String itisMsg){strItisMsg = itisMsg;}


	/**
	 * Compares the stored qualifier against the four constants in order. For example, -1 gives
	 * "before", 1 gives "after" and -2 gives "near". Any other value, such as 5, falls through to
	 * null, so callers building text must handle a null.
	 */
	public String getLocQualifierString(){
		if(this.getLocQualifier() == LOC_QUALIFIER_BEFORE)
			return "before";
		else if(this.getLocQualifier() == LOC_QUALIFIER_AT)
			return "at";
		else if(this.getLocQualifier() == LOC_QUALIFIER_AFTER)
			return "after";
		else if(this.getLocQualifier() == LOC_QUALIFIER_BETWEEN)
			return "near";
		else
			return null;
	}
	/**
	 * Maps ramp codes to phrases. For example, 5 gives "both north and southbound ramps" and 3
	 * gives "eastbound ramp". Codes outside 1 to 6, including the default 0, return null.
	 */
	public String getRampString(){
		if(this.getRamp() == AFFECTED_RAMP_NORTH)
			return "north bound ramp";
		else if(this.getRamp() == AFFECTED_RAMP_SOUTH)
			return "southbound ramp";
		else if(this.getRamp() == AFFECTED_RAMP_EAST)
			return "eastbound ramp";
		else if(this.getRamp() == AFFECTED_RAMP_WEST)
			return "westbound ramp";
		else if(this.getRamp() == AFFECTED_RAMP_NORTHANDSOUTH)
			return "both north and southbound ramps";
		else if(this.getRamp() == AFFECTED_RAMP_EASTANDWEST)
			return "both east and west bound ramps";
		else
			return null;
	}

	/**
	 * Numeric ids default to 0, so an incident that has not been loaded or assigned an id reports
	 * 0 from getIncId.
	 */
	protected long lIncId                  = 0;
	protected long lExternIncId            = 0;
	protected long lLocationId             = 0;
	protected long lBackupLocId            = 0;
	protected long lIncidentType           = 0;
	/**
	 * The three timestamps start as null, unlike the string fields, so callers must null-check
	 * them before formatting or comparing.
	 */
	protected Timestamp tsUpdateTime       = null;
	protected Timestamp tsExpectedEndtime  = null;
	protected Timestamp tsReportTime       = null;
	/**
	 * Road and text fields start as the empty string, so getMainRoad on a fresh incident returns
	 * "" after trimming, not null.
	 */
	protected String strMainRoad           = "";
	protected String strCrossRoad1         = "";
	protected String strCrossRoad1Alias    = "";
	protected String strCrossRoad2         = "";
	protected String strBackupRoad         = "";
	protected long lRamp                   = 0;
	protected double dLat                  = 0.0;
	protected double dLon                  = 0.0;
	protected double dBackupLat            = 0.0;
	protected double dBackupLon            = 0.0;
	protected String strReportedBy         = "";
	protected long   lImpactType           = 0;
	protected String strIncidentDescr      = "";
	protected String strRegionName         = "";
	protected long   lDuration             = 0;
	protected String strTravelDirection    = "";
	/**
	 * 0 here equals LOC_QUALIFIER_AT, so an unset qualifier is reported as "at".
	 */
	protected long   lLocQualifier         = 0;
	protected long   lItisMsgType          = 0;
	protected long   lExtentDirection      = 0;
	protected long   lExtentValue          = 0;
	protected long   lDiversion            = 0;
	protected long   lLocationGroup        = 0;
	protected long   lPriorityCode         = 0;
	protected long   lRegionCode           = 0;
	protected long   lTemplate             = 0;
	protected long   lRwa                  = 0;
	protected long   lNews                 = 0;
	protected String strMarket             = "";
	/**
	 * The timezone is an int, unlike the other numeric codes, and getTimezone returns it
	 * unchanged.
	 */
	protected int   nTimezone              = 0;
	protected long lDelay                  = 0;
	protected String strText1              = "";
	protected String strText2              = "";
	protected String strItisMsg            = "";
}
