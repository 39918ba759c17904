/*
 * A TrafficIncident that also carries a Location object, which stays null until setLocation is
 * called.
 */
package com.belrebex.db.teletraffic;

public class XMLTrafficIncident extends TrafficIncident {


	private Location location = null;
	
	public void setLocation(Location l) {
		this.location = l;
	}
	
	public Location getLocation() {
		return this.location;
	}
	
}
