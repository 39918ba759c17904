/*
 * Carries a billing lookup result: the device list inherited from AbstractBillingResponse, an
 * error code, the last visit time and an optional server message. NxtlBillingCacheManager builds
 * one from cached rows through addDevice and setLastVisitTime. The two string forms render it
 * using the messages from NxtlBillingError.
 */
package com.belrebex.db.billingproxy;

import java.util.Date;
import java.util.Vector;

public class NxtlBillingResponse extends AbstractBillingResponse {
	private Date lastVisitTime = null;
	/**
	 * Starts as NO_ERROR (-1), so a response with no error set reports "No Error".
	 */
	private int errorCode = NxtlBillingError.NO_ERROR;
	
	public String extErrorMessage = null;	//denote the error from Nextel billing server
	
	public Vector vCachedDevices = null;
	
	/**
	 * Copies from this object into the argument; the device vector is shared rather than
	 * duplicated, so later changes through either object show in both.
	 */
	public void copy(NxtlBillingResponse newObj) {
		newObj.setDevices(this.getDevices());
		newObj.setErrorCode(this.getErrorCode());				
		newObj.setLastVisitTime(this.getLastVisitTime());
		newObj.extErrorMessage = this.extErrorMessage;
	}
	
	/**
	 * Returns the first device's fc, or null when the list is null or empty; getFirstTtl works the
	 * same way for ttl.
	 */
	public String getFirstFeatureCode() {
		if (vDevices != null && vDevices.size() > 0) {
			return ((Device)vDevices.firstElement()).getFc();
		}
	
		return null;
	}
	
	public String getFirstTtl() {
		if (vDevices != null && vDevices.size() > 0) {
			return ((Device)vDevices.firstElement()).getTtl();
		}
	
		return null;
	}
	
	public void setErrorCode(int code) {
		errorCode = code;
	}
	
	public void setLastVisitTime(Date lastTime) {
		lastVisitTime = lastTime;
	}
	
	
	public void addDevice(Device d) {
		// The vector is created on the first add, so it stays null until a device is added.
		if (vDevices == null) vDevices = new Vector();
		vDevices.addElement(d);
	}
	
	public void setDevices(Vector v) {
		vDevices = v;
	}
	
	public int getErrorCode() {
		return errorCode;
	}
	
	public Vector getDevices() {
		return vDevices;
	}
	
	public Date getLastVisitTime() {
		return lastVisitTime;
	}
	
		
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(">>>> NxtlBillingResponse ---------\n");
		sb.append("ErrorCode = " + errorCode + ", " + NxtlBillingError.getErrorString(errorCode) + "\n");		
		if (this.extErrorMessage != null)
			sb.append("Nextel error message --- " + extErrorMessage + "\n");
			
		if (this.lastVisitTime != null)
			sb.append("LastVisitTime = " + lastVisitTime.toString() + "\n");
		else
			sb.append("LastVisitTime = UNKNOWN\n");			
		
		for (int i = 0; vDevices != null && i < vDevices.size(); i++) {
			sb.append("Device " + i + "::\n");
			sb.append(((Device)vDevices.elementAt(i)).toString());
		}		
		return sb.toString();
	}

	public String toDebugInfoString() {
		StringBuffer sb = new StringBuffer();
		sb.append(">>>> ErrorCode = " + errorCode + ", " + NxtlBillingError.getErrorString(errorCode) + "\n");		
		
		for (int i = 0; vDevices != null && i < vDevices.size(); i++) {			
			sb.append(((Device)vDevices.elementAt(i)).toDebugInfoString());
		}		

		return sb.toString();		
	}
	
	
}
