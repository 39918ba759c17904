/*
 * Holds one device's identifiers and its per-device billing results as a plain serializable bean.
 * Callers fill it through the constructors or setters and read it back through the matching
 * getters, and it offers a full and a short text dump. Nothing is validated, so any string field
 * may stay null.
 */
package com.belrebex.db.billingproxy;

import java.io.Serializable;

/**
* Devices class encapsulates all information about a device (phone number).
*/
public class Device implements Serializable {
	private static final long serialVersionUID = -7387629713296233661L;
	private String ban = null;
	private String ptn = null;
	private String dc = null;
	private String upsid = null;
	private String imsi = null;
	private String ip = null;
	private String imei = null;
	private String fc = null;
	private String ttl = null;
	/**
	 * Both account statuses start at STATUS_IGNORE (-1) until a caller sets them.
	 */
	private int preAccountStatus = NxtlBillingAccountStatus.STATUS_IGNORE;
	private int postAccountStatus = NxtlBillingAccountStatus.STATUS_IGNORE;
	/**
	 * Starts at -1, the same value as NxtlBillingError.NO_ERROR.
	 */
	private int errorCode = -1;

	public Device() {
	}

	/**
	 * Sets only the phone number; every other string stays null.
	 */
	public Device(String TN) {
		this.ptn = TN;
	}

	/**
	 * Fills every string field except ttl, which stays null; the statuses and the error code keep
	 * their defaults.
	 */
	public Device(String BAN, String PTN, String DC, String Upsid, String IMSI,
			String IP, String IMEI, String FC) {
		this.ban = BAN;
		this.ptn = PTN;
		this.dc = DC;
		this.upsid = Upsid;
		this.imsi = IMSI;
		this.ip = IP;
		this.imei = IMEI;
		this.fc = FC;
	}

	public void setBan(String BAN) {
		this.ban = BAN;
	}

	public void setPtn(String PTN) {
		this.ptn = PTN;
	}

	public void setDc(String DC) {
		this.dc = DC;
	}

	public void setUpsId(String Upsid) {
		this.upsid = Upsid;
	}

	public void setImsi(String IMSI) {
		this.imsi = IMSI;
	}

	public void setIp(String IP) {
		this.ip = IP;
	}

	public void setImei(String IMEI) {
		this.imei = IMEI;
	}

	public void setFc(String FC) {
		this.fc = FC;
	}

	public void setTtl(String TTL) {
		this.ttl = TTL;
	}

	public void setPreAccountStatus(int status) {
		this.preAccountStatus = status;
	}

	public void setPostAccountStatus(int status) {
		this.postAccountStatus = status;
	}

	public void setErrorCode(int error) {
		this.errorCode = error;
	}

	public String getBan() {
		return ban;
	}

	public String getPtn() {
		return ptn;
	}

	public String getDc() {
		return dc;
	}

	public String getUpsId() {
		return upsid;
	}

	public String getImsi() {
		return imsi;
	}

	public String getIp() {
		return ip;
	}

	public String getImei() {
		return imei;
	}

	public String getFc() {
		return fc;
	}

	public String getTtl() {
		return ttl;
	}

	public int getPreAccountStatus() {
		return this.preAccountStatus;
	}

	public int getPostAccountStatus() {
		return this.postAccountStatus;
	}

	public int getErrorCode() {
		return this.errorCode;
	}

	/**
	 * Builds three lines, each ending in a newline; string concatenation prints unset fields as
	 * "null".
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("ban=" + ban + ", ptn=" + ptn + ", dc=" + dc + ", upsid="
				+ upsid + ", imsi=" + imsi + "\n");
		sb.append("ip=" + ip + ", imei=" + imei + ", fc=" + fc + ", ttl=" + ttl
				+ "\n");
		sb.append("preAccountStatus=" + preAccountStatus
				+ ", postAccountStatus=" + postAccountStatus + ", errorCode="
				+ errorCode + "\n");

		return sb.toString();
	}

	/**
	 * Short form limited to ban, ptn, dc and fc on one line, which
	 * NxtlBillingResponse.toDebugInfoString appends per device.
	 */
	public String toDebugInfoString() {
		StringBuffer sb = new StringBuffer();
		sb.append("ban=" + ban + ", ptn=" + ptn + ", dc=" + dc + ", fc=" + fc
				+ "\n");

		return sb.toString();
	}
}
