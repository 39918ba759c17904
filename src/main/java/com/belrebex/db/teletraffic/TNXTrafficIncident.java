/*
 * Extends TrafficIncident with one Location, which stays null until setLocation is called.
 */
package com.belrebex.db.teletraffic;

public class TNXTrafficIncident extends TrafficIncident
{
	private Location location = null;

	public TNXTrafficIncident()
	{
	}

	public void setLocation(Location l)
	{
		location = l;
	}

	public Location getLocation()
	{
		return location;
	}

}
