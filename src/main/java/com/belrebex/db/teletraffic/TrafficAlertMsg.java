/*
 * Carries the fields of one alert message, with getters, setters and a toString that joins all
 * thirteen values in a fixed order, separated by pipe characters.
 */
package com.belrebex.db.teletraffic;

public class TrafficAlertMsg
{
	/**
	 * String fields start null and long fields start at 0; there is no explicit constructor.
	 */
	private String name = null;
	private String email = null;
	private String mainRdCrossSt = null;
	private String city = null;
	private String desc = null;
	private long incident_id = 0;
	private long userId = 0;
	private long locationId = 0;
	private String market = null;
	private long tripId = 0;
	private long alertId = 0;
	private String status = null;
	/**
	 * updateTime is a String here, not a Timestamp, so its text is whatever the caller stored.
	 */
	private String updateTime = null;

	public String getName()
	{
		return name;
	}

	public String getEmail()
	{
		return email;
	}

	public String getMainRdCrossSt()
	{
		return mainRdCrossSt;
	}

	public String getCity()
	{
		return city;
	}

	public long getIncidentId()
	{
		return incident_id;
	}

	public String getDesc()
	{
		return desc;
	}

	public long getUserId()
	{
		return userId;
	}

	public long getLocationId()
	{
		return locationId;
	}

	public String getMarket()
	{
		return market;
	}

	public long getTripId()
	{
		return tripId;
	}

	public long getAlertId()
	{
		return alertId;
	}

	public String getStatus()
	{
		return status;
	}

	public String getUpdateTime()
	{
		return updateTime;
	}

	public void setName(String value)
	{
		name = value;
	}

	public void setEmail(String value)
	{
		email = value;
	}

	public void setMainRdCrossSt(String value)
	{
		mainRdCrossSt = value;
	}

	public void setCity(String value)
	{
		city = value;
	}

	public void setIncidentId(long in)
	{
		incident_id = in;
	}

	public void setDesc(String value)
	{
		desc = value;
	}

	public void setUserId(long in)
	{
		userId = in;
	}

	public void setLocationId(long in)
	{
		locationId = in;
	}

	public void setMarket(String value)
	{
		market = value;
	}

	public void setTripId(long in)
	{
		tripId = in;
	}

	public void setAlertId(long in)
	{
		alertId = in;
	}

	public void setStatus(String value)
	{
		status = value;
	}

	public void setUpdateTime(String value)
	{
		updateTime = value;
	}

	public String toString()
	{
		// Order is name, email, main road and cross street, city, incident id, desc, user id,
		// location id, market, trip id, alert id, status, update time; with only name set to A,
		// the result is A|null|null|null|0|null|0|0|null|0|0|null|null. Values go in without
		// escaping, so a pipe character inside one adds an extra separator.
		String msg =
			getName() + "|" +
			getEmail() + "|" +
			getMainRdCrossSt() + "|" +
			getCity() + "|" +
			getIncidentId() + "|" +
			getDesc() + "|" +
			getUserId() + "|" +
			getLocationId() + "|" +
			getMarket() + "|" +
			getTripId() + "|" +
			getAlertId() + "|" +
			getStatus() + "|" +
			getUpdateTime();
		return msg;
	}

}
