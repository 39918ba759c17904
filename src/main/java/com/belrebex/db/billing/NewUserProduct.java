package com.belrebex.db.billing;

/**
 * Adds share-address counts to UserProduct; both start at 0.
 */
public class NewUserProduct extends UserProduct {


	/**
	 * Keep unchanged so serialized instances stay readable.
	 */
	static final long serialVersionUID = -404688209661433987L;
	private int shareAddressNumTrips = 0;
	private int shareAddressLimit = 0;
	/**
	 * @return Returns the shareAddressLimit.
	 */
	public int getShareAddressLimit() {
		return shareAddressLimit;
	}
	/**
	 * @param shareAddressLimit The shareAddressLimit to set.
	 */
	public void setShareAddressLimit(int shareAddressLimit) {
		this.shareAddressLimit = shareAddressLimit;
	}
	/**
	 * @return Returns the shareAddressNumTrips.
	 */
	public int getShareAddressNumTrips() {
		return shareAddressNumTrips;
	}
	/**
	 * @param shareAddressNumTrips The shareAddressNumTrips to set.
	 */
	public void setShareAddressNumTrips(int shareAddressNumTrips) {
		this.shareAddressNumTrips = shareAddressNumTrips;
	}

    
	/**
	 * Appends both counts with no separator, e.g. limit 5 and trips 2 end in "shareAddressLimit =
	 * 5shareAddressNumTrips = 2".
	 */
	public String toString(){
		String result = super.toString();
		result +="shareAddressLimit = "+shareAddressLimit;
	    result +="shareAddressNumTrips = "+shareAddressNumTrips;
		return result;
	}    

}
