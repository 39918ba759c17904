/*
 * Holds a dealer's profile: the affiliate fields inherited from AffiliateInfo, reached through
 * named getters and setters, plus suite, bank, manager, store, sales and promotion details, a fax
 * and logo image, and links to TntReferences objects. Most accessors read or write a field
 * directly, but getTrialDays and isMaster build a new BillingManager on each call and query it
 * with the inherited id, so their results depend on id having been set first. A non-master dealer
 * keeps one TntReferences in tntRef, while a master dealer keeps a Hashtable of them in
 * masterTntRef.
 */
package com.belrebex.db.billing;

import com.belrebex.db.DbUtil;

import java.sql.SQLException;
import java.util.Hashtable;

public class Dealer  extends AffiliateInfo{

    private String suite; 
    private String contact; 
    private String referral; 
    private String bankName; 
    private String bankStreet; 
    private String bankContact; 
    private String bankCity; 
    private String bankState; 
    private String bankPhone; 
    private String bankZip;
    
    private int freeset=0; 
    private int typeId=0;
    
    private String managerName;
	private String managerEmail;
	private String managerPhone;
	private String managerFax;
	
	/**
	 * fax and logoImage start as empty strings, so their getters return "" rather than null until
	 * set, unlike the other String fields here, which read null.
	 */
	private String fax="";
	private String logoImage = "";
	
	private String storeNum;
	private String nextelPhoneSold;
	private String nonNextelPhoneSold;
	private String clientIndustry;
	private String authorized;
	private String carriers;
	private String promoChannel;
	/**
	 * Written only by setIsMaster; the isMaster() method does not read it.
	 */
	protected boolean isMaster = false;
	private String DemoAccount;
	
	//This is the tntRef of a non-master dealer associating with a master dealer
	private TntReferences tntRef = null;
	//This is the mapping table of a master dealer associating with non-master dealers
	private Hashtable masterTntRef = new Hashtable();
	
    /**
     * The dealer id is the inherited id field under another name, so setDealerId and a direct
     * write to id change the same value that getTrialDays and isMaster send to BillingManager.
     */
    public void setDealerId(String dealerId) {
        this.id = dealerId;
    }

    public String getDealerId() {
        return this.id;
    }

    public String getBankCity() {
        return bankCity;
    }

    public String getBankContact() {
        return bankContact;
    }

    public String getBankName()
    {
        return bankName;
    }

    public String getBankPhone()
    {
        return bankPhone;
    }

    public String getBankState()
    {
        return bankState;
    }

    public String getBankStreet()
    {
        return bankStreet;
    }

    public String getBankZip()
    {
        return bankZip;
    }

    /**
     * Among the accessors from here through setZip, those for city, email, name, numReferences,
     * pass, phone, state, street, taxid and zip use the inherited AffiliateInfo public fields, so
     * AffiliateInfo.toString shows what these setters store.
     */
    public String getCity()
    {
        return city;
    }

    public String getContact()
    {
        return contact;
    }

    public String getEmail()
    {
        return email;
    }

    public int getFreeset()
    {
        return freeset;
    }

    public String getName()
    {
        return name;
    }

    public int getNumReferences()
    {
        return numReferences;
    }

    public String getPass()
    {
        return pass;
    }

    public String getPhone()
    {
        return phone;
    }

    public String getReferral()
    {
        return referral;
    }

    public String getState()
    {
        return state;
    }

    public String getStreet()
    {
        return street;
    }

    public String getTaxid()
    {
        return taxid;
    }

    public int getTypeId()
    {
        return typeId;
    }

    public String getZip()
    {
        return zip;
    }

    public void setBankCity(String bankCity)
    {
        this.bankCity = bankCity;
    }

    public void setBankContact(String bankContact)
    {
        this.bankContact = bankContact;
    }

    public void setBankName(String bankName)
    {
        this.bankName = bankName;
    }

    public void setBankPhone(String bankPhone)
    {
        this.bankPhone = bankPhone;
    }

    public void setBankState(String bankState)
    {
        this.bankState = bankState;
    }

    public void setBankStreet(String bankStreet)
    {
        this.bankStreet = bankStreet;
    }

    public void setBankZip(String bankZip)
    {
        this.bankZip = bankZip;
    }

    public void setCity(String city)
    {
        this.city = city;
    }

    public void setContact(String contact)
    {
        this.contact = contact;
    }

    public void setEmail(String email)
    {
        this.email = email;
    }

    public void setFreeset(int freeset)
    {
        this.freeset = freeset;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setNumReferences(int numReferences)
    {
        this.numReferences = numReferences;
    }

    public void setPass(String pass)
    {
        this.pass = pass;
    }

    public void setPhone(String phone)
    {
        this.phone = phone;
    }

    public void setReferral(String referral)
    {
        this.referral = referral;
    }

    public void setState(String state)
    {
        this.state = state;
    }

    public void setStreet(String street)
    {
        this.street = street;
    }

    public void setTaxid(String taxid)
    {
        this.taxid = taxid;
    }

    public void setTypeId(int typeId)
    {
        this.typeId = typeId;
    }

    public void setZip(String zip)
    {
        this.zip = zip;
    }

	public String getManagerEmail() {
		return managerEmail;
	}

	public String getManagerFax() {
		return managerFax;
	}

	public String getManagerName() {
		return managerName;
	}

	public String getManagerPhone() {
		return managerPhone;
	}

	public void setManagerEmail(String string) {
		managerEmail = string;
	}

	public void setManagerFax(String string) {
		managerFax = string;
	}

	public void setManagerName(String string) {
		managerName = string;
	}

	public void setManagerPhone(String string) {
		managerPhone = string;
	}
	
    public String getNextelPhoneSold() {
		return nextelPhoneSold;
	}

	public String getStoreNum() {
		return storeNum;
	}

	/**
	 * @param nextelPhoneSold The nextelPhoneSold to set.
	 */
	public void setNextelPhoneSold(String nextelPhoneSold) {
		this.nextelPhoneSold = nextelPhoneSold;
	}

	/**
	 * @param storeNum The storeNum to set.
	 */
	public void setStoreNum(String storeNum) {
		this.storeNum = storeNum;
	}
	
	/**
	 * Returns the dealer's trial days as reported by the billing manager;
	 * 0 if the lookup fails.
	 */
	public int getTrialDays()throws SQLException {
		// The result starts at 0 and is replaced only when the lookup returns, so a SQLException
		// from getDealerTrialDays is logged through DbUtil.logError and the caller receives 0
		// instead of the exception.
		int days = 0;
		BillingManager mgr = new BillingManager();
		try{
			days = mgr.getDealerTrialDays(id);
		}catch(SQLException ex){
			DbUtil.logError("Dealer::getTrialsDays - SQL exception" + ex);
		}
		return days;
	}
	
	public String getAuthorized(){
		return authorized;
	}
	
	public String getCarriers(){
		return carriers;
	}
	
	public String getClientIndustry(){
		return clientIndustry;
	}
		
	public String getNonNextelPhoneSold(){
		return nonNextelPhoneSold;
	}
	
	public String getPromoChannel(){
		return promoChannel;
	}
	
	public void setAuthorized(String authorized){
		this.authorized = authorized;
	}
	
	public void setCarriers(String carriers){
		this.carriers = carriers;
	}
	
	public void setClientIndustry(String clientIndustry){
		this.clientIndustry = clientIndustry;
	}
	
	public void setNonNextelPhoneSold(String nonNextelPhoneSold){
		this.nonNextelPhoneSold = nonNextelPhoneSold;
	}
	
	public void setPromoChannel(String promoChannel){
		this.promoChannel = promoChannel;
	}
	
	/**
	 * @return Returns the suite.
	 */
	public String getSuite() {
		return suite;
	}
	/**
	 * @param suite The suite to set.
	 */
	public void setSuite(String suite) {
		this.suite = suite;
	}
	
	public boolean isMaster(){
		// Asks a new BillingManager on every call whether the inherited id belongs to a master
		// dealer, so the answer is not cached and does not depend on the isMaster field set by
		// setIsMaster.
		BillingManager mgr = new BillingManager();
		return mgr.isMasterDealer(id);
	}
	/**
	 * @return Returns the masterTntRef.
	 */
	public Hashtable getMasterTntRef() {
		// Returns the dealer's own table, not a copy, so entries a caller adds or removes change
		// this dealer; it starts empty and is null only after setMasterTntRef(null).
		return masterTntRef;
	}
	
	/**
	 * @return Returns the tntRef.
	 */
	public TntReferences getTntRef() {
		// null until setTntRef is called, so callers must check for null before using it.
		return tntRef;
	}
	
	/**
	 * @param masterTntRef The masterTntRef to set.
	 */
	public void setMasterTntRef(Hashtable masterTntRef) {
		// Replaces the whole table reference with the caller's Hashtable, so later changes the
		// caller makes to it show through getMasterTntRef.
		this.masterTntRef = masterTntRef;
	}
	
	/**
	 * @param tntRef The tntRef to set.
	 */
	public void setTntRef(TntReferences tntRef) {
		this.tntRef = tntRef;
	}
    
    public String getFax(){
    	return fax;
    }
    
    public String getLogoImage(){
    	return logoImage;	
    }
    
    public void setFax(String fax){
    	this.fax = fax;
    }
    
    public void setLogoImage(String logoImage){
    	this.logoImage = logoImage;
    }
    
    /**
     * Sets the protected field that package code and subclasses can read, which may differ from
     * what isMaster() reports from BillingManager.
     */
    public void setIsMaster(boolean ifMaster){
    	this.isMaster = ifMaster;
    }
    
    public String getDemoAccount(){
    	return DemoAccount;
    }
    
    public void setDemoAccount(String demoAccount){
    	DemoAccount = demoAccount;
    }
	
}
