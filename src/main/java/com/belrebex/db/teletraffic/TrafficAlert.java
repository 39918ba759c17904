/*
 * Holds an alert's weekly schedule as a start and end Timestamp for each day of the week, plus an
 * overall start and end, an email address and a time zone string. Each field has its own getter
 * and setter with no checks, and every field starts null except the id, which starts at 0.
 */
package com.belrebex.db.teletraffic;

import java.sql.Timestamp;

public class TrafficAlert
{

	/**
	 * The id is read and written through getAlert and setAlert, not through names ending in Id.
	 */
	private long lAlertId = 0;
	/**
	 * Each day's start and end are separate fields; nothing checks that a start comes before its
	 * end or that both are set together.
	 */
	private Timestamp monS = null;
	private Timestamp monE = null;
	private Timestamp tueS = null;
	private Timestamp tueE = null;
	private Timestamp wedS = null;
	private Timestamp wedE = null;
	private Timestamp thuS = null;
	private Timestamp thuE = null;
	private Timestamp friS = null;
	private Timestamp friE = null;
	private Timestamp satS = null;
	private Timestamp satE = null;
	private Timestamp sunS = null;
	private Timestamp sunE = null;
	/**
	 * startTime and endTime are separate from the per-day fields and are not derived from them.
	 */
	private Timestamp startTime = null;
	private Timestamp endTime = null;
	private String email = null;
	/**
	 * timeZone is a plain string; nothing here applies it to the stored Timestamps.
	 */
	private String timeZone = null;

	public TrafficAlert()
	{
	}

	public long getAlert()
	{
		return lAlertId;
	}

	public Timestamp getMonStartTime()
	{
		return monS;
	}

	public Timestamp getMonEndTime()
	{
		return monE;
	}

	public Timestamp getTueStartTime()
	{
		return tueS;
	}

	public Timestamp getTueEndTime()
	{
		return tueE;
	}

	public Timestamp getWedStartTime()
	{
		return wedS;
	}

	public Timestamp getWedEndTime()
	{
		return wedE;
	}

	public Timestamp getThuStartTime()
	{
		return thuS;
	}

	public Timestamp getThuEndTime()
	{
		return thuE;
	}

	public Timestamp getFriStartTime()
	{
		return friS;
	}

	public Timestamp getFriEndTime()
	{
		return friE;
	}

	public Timestamp getSatStartTime()
	{
		return satS;
	}

	public Timestamp getSatEndTime()
	{
		return satE;
	}

	public Timestamp getSunStartTime()
	{
		return sunS;
	}

	public Timestamp getSunEndTime()
	{
		return sunE;
	}

	public Timestamp getStartTime()
	{
		return startTime;
	}

	public Timestamp getEndTime()
	{
		return endTime;
	}

	public String getEmail()
	{
		return email;
	}

	public String getTimeZone()
	{
		return timeZone;
	}

	public void setAlert(long l)
	{
		lAlertId = l;
	}

	/**
	 * Stores the given Timestamp itself, not a copy; the other day setters do the same.
	 */
	public void setMonStartTime(Timestamp In)
	{
		monS = In;
	}

	public void setMonEndTime(Timestamp In)
	{
		monE = In;
	}

	public void setTueStartTime(Timestamp In)
	{
		tueS = In;
	}

	public void setTueEndTime(Timestamp In)
	{
		tueE = In;
	}

	public void setWedStartTime(Timestamp In)
	{
		wedS = In;
	}

	public void setWedEndTime(Timestamp In)
	{
		wedE = In;
	}

	public void setThuStartTime(Timestamp In)
	{
		thuS = In;
	}

	public void setThuEndTime(Timestamp In)
	{
		thuE = In;
	}

	public void setFriStartTime(Timestamp In)
	{
		friS = In;
	}

	public void setFriEndTime(Timestamp In)
	{
		friE = In;
	}

	public void setSatStartTime(Timestamp In)
	{
		satS = In;
	}

	public void setSatEndTime(Timestamp In)
	{
		satE = In;
	}

	public void setSunStartTime(Timestamp In)
	{
		sunS = In;
	}

	public void setSunEndTime(Timestamp In)
	{
		sunE = In;
	}

	public void setStartTime(Timestamp In)
	{
		startTime = In;
	}

	public void setEndTime(Timestamp In)
	{
		endTime = In;
	}

	public void setEmail(String e)
	{
		email = e;
	}

	public void setTimeZone(String e)
	{
		timeZone = e;
	}
}
