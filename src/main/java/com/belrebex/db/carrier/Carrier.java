/*
 * Holds one carrier record as a mutable bean: identity and display text, contact numbers, an SMS
 * gateway string, ordering, validity and status flags, a linked representative id and two
 * timestamps. Every field has a paired getter and setter that store and return values unchanged,
 * with no checks, so any consistency between fields is left to the code that fills them.
 */
package com.belrebex.db.carrier;

import java.util.Date;

/**
 * One row of tncon_admin.tn_carrier.
 */
public class Carrier {

	private long carrierId;
	private String carrierCode;
	private String carrierName;
	private String carrierDesc;
	private String logoImgUrl;
	private String country;
	private String address;
	private String fax;
	private String tel;
	private String salesTel;
	private String smsGateway;
	/**
	 * Primitive int, so an unset sequence reads as 0.
	 */
	private int displaySeq;
	/**
	 * valid and status are stored independently, and nothing here keeps them in agreement.
	 */
	private boolean valid;
	private int status;
	/**
	 * Primitive, so a carrier with no linked id reads as 0.
	 */
	private long csrRepId;
	/**
	 * The Date setters keep the caller's object rather than a copy, so changing it later also
	 * changes this bean, and the getters hand out that same object.
	 */
	private Date createTime;
	private Date updateTime;

	public long getCarrierId() { return carrierId; }
	public void setCarrierId(long carrierId) { this.carrierId = carrierId; }
	public String getCarrierCode() { return carrierCode; }
	public void setCarrierCode(String carrierCode) { this.carrierCode = carrierCode; }
	public String getCarrierName() { return carrierName; }
	public void setCarrierName(String carrierName) { this.carrierName = carrierName; }
	public String getCarrierDesc() { return carrierDesc; }
	public void setCarrierDesc(String carrierDesc) { this.carrierDesc = carrierDesc; }
	public String getLogoImgUrl() { return logoImgUrl; }
	public void setLogoImgUrl(String logoImgUrl) { this.logoImgUrl = logoImgUrl; }
	public String getCountry() { return country; }
	public void setCountry(String country) { this.country = country; }
	public String getAddress() { return address; }
	public void setAddress(String address) { this.address = address; }
	public String getFax() { return fax; }
	public void setFax(String fax) { this.fax = fax; }
	public String getTel() { return tel; }
	public void setTel(String tel) { this.tel = tel; }
	public String getSalesTel() { return salesTel; }
	public void setSalesTel(String salesTel) { this.salesTel = salesTel; }
	public String getSmsGateway() { return smsGateway; }
	public void setSmsGateway(String smsGateway) { this.smsGateway = smsGateway; }
	public int getDisplaySeq() { return displaySeq; }
	public void setDisplaySeq(int displaySeq) { this.displaySeq = displaySeq; }
	public boolean isValid() { return valid; }
	public void setValid(boolean valid) { this.valid = valid; }
	public int getStatus() { return status; }
	public void setStatus(int status) { this.status = status; }
	public long getCsrRepId() { return csrRepId; }
	public void setCsrRepId(long csrRepId) { this.csrRepId = csrRepId; }
	public Date getCreateTime() { return createTime; }
	public void setCreateTime(Date createTime) { this.createTime = createTime; }
	public Date getUpdateTime() { return updateTime; }
	public void setUpdateTime(Date updateTime) { this.updateTime = updateTime; }
}
