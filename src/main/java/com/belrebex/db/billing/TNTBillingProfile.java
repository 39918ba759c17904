/*
 * Holds one company's billing profile: contact details, billing and shipping addresses, cutoff
 * dates, its transactions and its tracked phones. It derives invoice figures from these. Phone
 * lists are built lazily in stages: allPhones is deduplicated into phones and dupPhones, then
 * phones is split into active and deleted lists. Each list is cached in its field until a setter
 * replaces it, so allPhones must be set before the first phone getter runs. Payments, credits,
 * per-product charges, activations and hardware lines are summed by scanning the in-memory
 * transactions. createCreditTransaction and createTransactionToDate add to that list after
 * BillingManager stores a new transaction.
 */
package com.belrebex.db.billing;

import com.belrebex.db.DbUtil;
import com.belrebex.db.address.AbManagerImpBase;
import com.belrebex.db.address.Address;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public class TNTBillingProfile
{
	
	public static final String TT_TYPE_DEMO = "DEMO";
	public static final String TT_TYPE_TRIAL = "TRIAL";
	public static final String TT_TYPE_PAID = "PAID";
	
	private long profileId = 0;
	private long companyId = 0;
	/**
	 * In-memory transaction list that every aggregate below scans and both create methods append
	 * to, so it must be set before a create method runs.
	 */
	private Vector transactions = null;
	private String companyName = "";
	private String contactPrefix = "";
	private String contactfName = "";
	private String contactlName = "";
	private String contactEmail = "";
	private String contactPhone = "";
	private String contactFax = "";
	private String contactTitle = "";
	private String referral = "";
	private String payMethod = null;
	private long dummyUserId = 0;
	private long numTrackable = 0;
	/**
	 * Deduplicated phones; null means processAllPhones has not run yet, and getPhones then builds
	 * it.
	 */
	private Vector phones = null;
	/**
	 * Raw phone list that processAllPhones deduplicates; it starts as an empty Vector, so caches
	 * built before setAllPhones come out empty and stay cached.
	 */
	private Vector allPhones = new Vector();
	/**
	 * Phones that processAllPhones rejected, either because the number has a non-digit character
	 * or because an earlier phone has the same user id.
	 */
	private Vector dupPhones = null;
	/**
	 * Active and deleted splits of phones, both filled together by processPhones.
	 */
	private Vector activePhones = null;
	private Vector delPhones = null;
	/**
	 * Cached hardware summary lines built by getHds; null means not yet built.
	 */
	private Vector hds = null;
	private int prorate = 0;
	/**
	 * End of the last billed period; createTransactionToDate rejects earlier dates and moves this
	 * forward after it stores a transaction.
	 */
	private Date billCutoffDate = null;
	private Date lastBillCutoffDate = null;
	private Date createTime = null;
	/**
	 * Id used to load bAddr on demand; bAddr stays null until getBillingAddr or setBAddr fills it.
	 */
	private long bAddrId = 0;
	private Address bAddr = null;
	private boolean ifbAddrUpdated = false;
	private boolean isThroughCarrier = false;
	private String billingPartyId;
	private String notes;
	private String companyType;
	private String companyWebsite;
	private Date updateTime = null;
	private long sAddrId = 0;
	private Address sAddr = null;
	/**
	 * Starts at 1 when no setter has run.
	 */
	private int paymentPeriod = 1;
	private long lastBillingId = 0;
	private String invoiceSendingOption;
	private Vector paymentLogs = null;
	private double previousBalance = 0;
	private Date invoiceStartTime = null; 
	private Date invoiceEndTime = null;
	
	public TNTBillingProfile()
	{
	}

	/**
	 * Loads the address by bAddrId on first use and keeps it; if the fetch throws, the stack trace
	 * is printed and null is returned, and the next call tries the fetch again because bAddr is
	 * still null.
	 */
	public Address getBillingAddr()
	{
		if (bAddr == null)
		{		
			AbManagerImpBase abMgr = new AbManagerImpBase();
			try
			{
				bAddr = abMgr.fetchAddress(bAddrId);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
				
		}
		
		return bAddr;
	}
	
	/**
	 * Same lazy fetch as getBillingAddr, using sAddrId and caching into sAddr.
	 */
	public Address getShippingAddr()
	{
		if (sAddr == null)
		{
			AbManagerImpBase abMgr = new AbManagerImpBase();
			try
			{
				sAddr = abMgr.fetchAddress(sAddrId);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}		
		}
		
		return sAddr;
	}
	
	public long getBAddrId()
	{
		return bAddrId;
	}
	
	public Date getBillCutoffDate()
	{
		return billCutoffDate;
	}

	public long getCompanyId()
	{
		return companyId;
	}

	public String getCompanyName()
	{
		return companyName;
	}

	public String getContactEmail()
	{
		return contactEmail;
	}

	public String getContactFax()
	{
		return contactFax;
	}

	public String getContactfName()
	{
		return contactfName;
	}

	public String getContactlName()
	{
		return contactlName;
	}

	public String getContactPhone()
	{
		return contactPhone;
	}

	public String getContactTitle()
	{
		return contactTitle;
	}

	public Date getCreateTime()
	{
		return createTime;
	}

	public long getDummyUserId()
	{
		return dummyUserId;
	}

	public boolean isIfbAddrUpdated()
	{
		return ifbAddrUpdated;
	}

	public long getNumTrackable()
	{
		return numTrackable;
	}

	public String getPayMethod()
	{
		return payMethod;
	}

	/**
	 * On first call this runs processAllPhones, which also fills dupPhones as a side effect.
	 */
	public Vector getPhones()
	{
		if (phones != null) return phones;
		processAllPhones();
		return phones;
	}

	public String getReferral()
	{
		return referral;
	}
	
	public Vector getTransactions()
	{
		return transactions;
	}

	public void setBAddrId(long bAddrId)
	{
		this.bAddrId = bAddrId;
	}

	public void setBillCutoffDate(Date billCutoffDate)
	{
		this.billCutoffDate = billCutoffDate;
	}

	/**
	 * Unlike the contact setters below, a null name is stored as null.
	 */
	public void setCompanyName(String companyName)
	{
		this.companyName = companyName;
	}

	/**
	 * These contact setters store null as an empty string, so toString prints nothing for a
	 * missing value instead of the word null.
	 */
	public void setContactEmail(String email)
	{
		contactEmail = (email == null) ? "" : email;
	}

	public void setContactFax(String fax)
	{
		contactFax = (fax == null) ? "" : fax;
	}

	public void setContactfName(String fName)
	{
		contactfName = (fName == null) ? "" : fName;
	}

	public void setContactlName(String lName)
	{
		contactlName = (lName == null) ? "" : lName;
	}

	public void setContactPhone(String phone)
	{
		contactPhone = (phone == null) ? "" : phone;
	}

	public void setContactTitle(String title)
	{
		contactTitle = (title == null) ? "" : title;
	}

	public void setCreateTime(Date createTime)
	{
		this.createTime = createTime;
	}

	public void setDummyUserId(long dummyUserId)
	{
		this.dummyUserId = dummyUserId;
	}

	public void setIfbAddrUpdated(boolean ifbAddrUpdated)
	{
		this.ifbAddrUpdated = ifbAddrUpdated;
	}

	public void setNumTrackable(long numTrackable)
	{
		this.numTrackable = numTrackable;
	}

	public void setPayMethod(String payMethod)
	{
		this.payMethod = payMethod;
	}

	public void setPhones(Vector phones)
	{
		this.phones = phones;
	}

	public void setReferral(String refer)
	{
		// A null referral becomes "mypna", the same affiliate id that both create methods stamp on
		// their products.
		referral = (refer == null) ? "mypna" : refer;
	}

	public void setTransactions(Vector transactions)
	{
		this.transactions = transactions;
	}

	public void setCompanyId(long companyId)
	{
		this.companyId = companyId;
	}
		
	public String getBillingPartyId() {
		return billingPartyId;
	}
	
	public boolean isThroughCarrier() {
		return isThroughCarrier;
	}
	public void setBillingPartyId(String billingPartyId) {
		this.billingPartyId = billingPartyId;
	}
	public void setIsThroughCarrier(boolean isThroughCarrier) {
		this.isThroughCarrier = isThroughCarrier;
	}
	
	public String getCompanyType()
	{
		return companyType;
	}
	public String getCompanyWebsite()
	{
		return companyWebsite;
	}
	public String getContactPrefix()
	{
		return contactPrefix;
	}
	public String getNotes()
	{
		return notes;
	}
	public void setCompanyType(String type)
	{
		companyType = (type == null) ? "" : type;
	}
	public void setCompanyWebsite(String website)
	{
		companyWebsite = (website == null) ? "" : website;
	}
	public void setContactPrefix(String prefix)
	{
		contactPrefix = (prefix == null) ? "" : prefix;
	}
	public void setNotes(String note)
	{
		notes = (note == null) ? "" : note;
	}
	
	public Date getUpdateTime() {
		return updateTime;
	}
	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}
	
	public long getSAddrId() {
		return sAddrId;
	}
	public void setSAddrId(long sAddrId) {
		this.sAddrId = sAddrId;
	}
	
	/**
	 * Calling this triggers the lazy billing address fetch, so printing a profile can reach the
	 * database.
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("Company Name =  " + companyName + "\n");
		sb.append("Company Id = " + companyId + "\n");
		sb.append("User Id = " + dummyUserId + "\n");
		sb.append("Billing Contact Person: " + contactPrefix + " " + contactfName + " " + contactlName + "\n");
		sb.append("Contact Phone: " + contactPhone + "\n");
		sb.append("Contact Fax:  " + contactFax + "\n");
		sb.append("Contact Email:  " + contactEmail + "\n");
		sb.append("Billing Party: " + billingPartyId + "\n");
		sb.append("Billing Address:  " + this.getBillingAddr().toString());
		return sb.toString();
	}

	// create credit transaction
	public boolean createCreditTransaction(long userId, double amount) 
	{
		// Builds a one-product credit transaction for the given amount, stores it through
		// BillingManager and, if it gets an id, appends it to the in-memory list so the credit
		// totals see it right away.
		Date expDate = Calendar.getInstance().getTime();
		BillingManager bm = new BillingManager();
		long transID = 0;
		ItemInfo item = Products.getInstance().getItem("credit_tnt");

		//Create transaction
		Transaction t = new Transaction();
		t.setUserID(userId);
		t.setCodeDesc(",,,,," + amount + ",Credit,,");
		// Billing type 6 is how every aggregate in this class tells credits apart: the
		// getCreditIssued methods count only type 6, and the charge, activation, hardware and
		// last-id scans skip it.
		t.setBillingTypeID(6L);		
		t.setAmount(amount);
		
		// Create product
		Product prod = new Product();
		prod.setIsRefundable(item.isRefundable());
		prod.setIsRefunded(false);
		prod.setProductCode(item.getItemCode());
		prod.setProductGroup(item.getProductGroup());
		// The credit product expires at the moment of creation.
		prod.setExpirationDate(expDate);
		prod.setPostPeriod(item.getPostPeriod());
		prod.setPrePeriod(item.getPrePeriod());
		prod.setPaidPeriod(item.getPaidPeriod());
		prod.setPeriodUnits(item.getPeriodTerm());
		prod.setAffiliateId("mypna");
		prod.setPrice(amount);
		prod.setQuantity(1);
		prod.setReferralNotes("");
		t.getProducts().addElement(prod);

		try
		{
			transID = bm.addBillingTransaction(t);
			// Only a positive id is recorded locally; otherwise the transaction is dropped from
			// memory.
			if ( transID > 0 )
			{
				t.setBillingID(transID);
				getTransactions().add(t);
			}
				
		}
		catch (SQLException ex)
		{
			DbUtil.logError("TNTBillingProfile::createCreditTransaction - SQLException" + ex);
		}
		// True for any non-zero id; after an SQLException transID is still 0, so the result is
		// false.
		return (transID != 0);
	}
	
	// get phones for a specific product
	public Vector getPhonesByProduct(String productCode, boolean ifDeleted)
	{
		// Keeps phones whose product code equals productCode exactly and whose deleted flag equals
		// ifDeleted; null entries are skipped.
		Vector subPhones = new Vector();
		
		Vector phones = getPhones();
		for (int i = 0; phones != null && phones.size() > i; i++)
		{
			TntPhoneInfo phone = (TntPhoneInfo) phones.elementAt(i);
			// Each phone's product code must be non-null, because equals is called on it.
			if (phone != null && phone.getTntProductCode().equals(productCode) && phone.isDeleted() == ifDeleted )
			{
				subPhones.add(phone);
			}
		}
		
		return subPhones;
	}

	// get phones for a specific product
	public Vector getPhonesByProduct(String productCode)
	{
		// Same filter without the deleted test, so deleted and active phones are both returned.
		Vector subPhones = new Vector();
		
		Vector phones = getPhones();
		for (int i = 0; phones != null && phones.size() > i; i++)
		{
			TntPhoneInfo phone = (TntPhoneInfo) phones.elementAt(i);
			if (phone != null && phone.getTntProductCode().equals(productCode ) )
			{
				subPhones.add(phone);
			}
		}
		
		return subPhones;
	}
	
	// create a purchase order transaction for the charges up to the given date
	public boolean createTransactionToDate(Date toDate)
	{		
		boolean transCreated = false;
		// Billing cannot go back before the current cutoff; billCutoffDate must be set, since
		// before is called with it.
		if ( toDate.before(getBillCutoffDate()) )
			return false;
		
		double amount = 0;
		com.belrebex.db.billing.BillingManager bm = new com.belrebex.db.billing.BillingManager();
				
		//Retrieve the info for tnt product codes
		Vector prodCodes = Products.getInstance().getProductCodesByCategory("TELENAVTRACK");
		
		//Create transaction
		Transaction t = new Transaction();
		t.setUserID(this.getDummyUserId());
		t.setCodeDesc(",,,,,0.0,purchase order,invoice uptodate,");
		t.setBillingTypeID(2L);		
			
		for (int i = 0; prodCodes != null && prodCodes.size() > i; i++)
		{
			Vector subPhones = null;
			String prodCode = (String) prodCodes.elementAt(i);
			if (prodCode != null)
			{
				double prodCharge = 0;
				// Includes deleted phones of this product as well as active ones.
				subPhones = this.getPhonesByProduct(prodCode);
				for (int j = 0; subPhones != null && subPhones.size() > j; j++)
				{
					TntPhoneInfo phone = (TntPhoneInfo) subPhones.elementAt(j);
					if ( phone != null )
					{
						// Each phone's expiration is moved to toDate before its charge is read,
						// and the phone keeps that expiration afterwards.
						phone.setExpirationDate(toDate);
						prodCharge += phone.getCharge();
					}
				}
				
				// Subtract what has already been charged for this product
				if (prodCharge != 0)
				{
					
					// Subtracts the price times quantity already billed for this code by
					// non-credit transactions. The test above runs before this subtraction, so a
					// code whose remainder is zero or negative still adds a line and still changes
					// amount.
					double chargedAmount = this.getChargesByProduct(prodCode);
					prodCharge -= chargedAmount;
					amount += prodCharge;
					
					// The remainder is spread evenly so that price times quantity gives it back;
					// for example 3 phones charging 30 with 12 already billed leave 18, which is
					// billed as price 6 at quantity 3.
					double price = prodCharge / subPhones.size();					
					
					ItemInfo item = Products.getInstance().getItemByCode(prodCode);
				
					// Create transaction product
					Product prod = new Product();
					prod.setIsRefundable(item.isRefundable());
					prod.setIsRefunded(false);
					prod.setProductCode(item.getItemCode());
					prod.setProductGroup(item.getProductGroup());
					prod.setExpirationDate(toDate);
					prod.setPostPeriod(item.getPostPeriod());
					prod.setPrePeriod(item.getPrePeriod());
					prod.setPaidPeriod(item.getPaidPeriod());
					prod.setPeriodUnits(item.getPeriodTerm());
					prod.setAffiliateId("mypna");
					prod.setPrice(price);
					prod.setQuantity(subPhones.size());
					prod.setReferralNotes("");
					t.getProducts().addElement(prod);
				}		
			}
		} // All TNT products
		
		// The total is the sum of the per-product remainders and is never recomputed from the
		// product lines.
		t.setAmount(amount);
		System.out.println("-----------amount: " + amount);
		try 
		{
			// Nothing is stored when the total is zero or negative, and the method then returns
			// false.
			if (amount > 0)
			{
				long transId = bm.addBillingTransaction(t);	
				System.out.println("------------transId: " + transId);
				if ( transId > 0 )
				{
					// The database cutoff is updated first, then the purchase order is logged.
					// Only after both do the in-memory id, cutoff and transaction list change, so
					// later calls see the new cutoff.
					bm.updateBillingCutOffDate(this.getCompanyId(), transId, toDate, null);
					transCreated = bm.logPurchaseOrder(this, transId);
					t.setBillingID(transId);
					this.setLastBillingId(transId);
					this.setBillCutoffDate(toDate);
					getTransactions().add(t);
				}
			} //if (amount > 0)
		}
		catch (SQLException ex)
		{
			DbUtil.logError("TNTBillingProfile::createTransactionToDate - SQLException" + ex);
			System.out.println("TNTBillingProfile::createTransactionToDate - SQLException" + ex.getMessage());
		}	
		// Reflects only logPurchaseOrder, so a stored transaction whose log call returns false
		// still gives false.
		return transCreated;
	}
	
	public double getReceivedPayment()
	{
		// Adds the amounts of every transaction whose payment status is 2, with no date limit.
		double payment = 0.00;
		
		Vector trans = getTransactions();
		
		for ( int i = 0; trans != null && trans.size() > i; i++)
		{
			Transaction t = (Transaction) trans.elementAt(i);
			if ( t!= null && t.getPaymentStatus() == 2  )
				payment += t.getAmount();
		}
		
		return payment;
	}
	
	public double getRecentPayment(Date startTime, Date endTime)
	{
		// Both bounds are exclusive and use the update time, which must be non-null for each
		// non-null transaction scanned.
		double payment = 0.00;
		
		Vector trans = getTransactions();
		
		for ( int i = 0; trans != null && trans.size() > i; i++)
		{
			Transaction t = (Transaction) trans.elementAt(i);
			if ( t!= null && t.getUpdateTime().after(startTime) && t.getUpdateTime().before(endTime) && t.getPaymentStatus() == 2  )
				payment += t.getAmount();
		}
		
		return payment;
	}
	
	public double getReceivedPayment(Date endTime)
	{
		// Status-2 amounts updated strictly before endTime; the update time must be non-null.
		double payment = 0.00;
		
		Vector trans = getTransactions();
		
		for ( int i = 0; trans != null && trans.size() > i; i++)
		{
			Transaction t = (Transaction) trans.elementAt(i);
			if ( t!= null && t.getUpdateTime().before(endTime) && t.getPaymentStatus() == 2  )
				payment += t.getAmount();
		}
		
		return payment;
	}
	
	public double getCreditIssued(Date startTime, Date endTime)
	{
		// Sums type-6 amounts whose create time lies strictly between the two dates.
		double credit = 0.00;
		
		Vector trans = getTransactions();
		
		for ( int i = 0; trans != null && trans.size() > i; i++)
		{
			Transaction t = (Transaction) trans.elementAt(i);
			if ( t!= null && t.getCreateTime().after(startTime) &&  t.getCreateTime().before(endTime) && t.getBillingTypeID() == 6L  )
				credit += t.getAmount();
		}
		
		return credit;
	}
	
	public double getCreditIssued(Date endTime)
	{
		// Sums type-6 amounts created strictly before endTime.
		double credit = 0.00;
		
		Vector trans = getTransactions();
		
		for ( int i = 0; trans != null && trans.size() > i; i++)
		{
			Transaction t = (Transaction) trans.elementAt(i);
			if ( t!= null && t.getCreateTime().before(endTime) && t.getBillingTypeID() == 6L  )
				credit += t.getAmount();
		}
		
		return credit;
	}
	
	public double getCreditIssued()
	{
		// Sums every type-6 amount, with no date limit.
		double credit = 0.00;
		
		Vector trans = getTransactions();
		
		for ( int i = 0; trans != null && trans.size() > i; i++)
		{
			Transaction t = (Transaction) trans.elementAt(i);
			if ( t!= null && t.getBillingTypeID() == 6L  )
				credit += t.getAmount();
		}
		
		return credit;
	}
	
	public double getChargesByProduct(String productCode)
	{
		// Adds price times quantity for lines with this product code in all non-credit
		// transactions, whatever their payment status. createTransactionToDate uses this result to
		// avoid billing the same charge twice.
		double charge = 0.00;
		
		Vector trans = getTransactions();
		
		for ( int i = 0; trans != null && trans.size() > i; i++)
		{
			Transaction t = (Transaction) trans.elementAt(i);
			if ( t!= null &&  t.getBillingTypeID() != 6L  )
			{
				Vector prods = t.getProducts();
				for (int j = 0; prods != null && j < prods.size(); j++)
				{
					Product p = (Product) prods.elementAt(j);
					if ( p.getProductCode().equals(productCode))
						charge += p.getPrice() * p.getQuantity();
				}
			}
		}

		return charge;
	}
	
	// How many phones have been enrolled and charged
	public int phonesChargedActivation()
	{
		// Adds the quantities of lines with code tnt_0201 across all non-credit transactions.
		int numPhones = 0;
		
		Vector trans = getTransactions();
		
		for ( int i = 0; trans != null && trans.size() > i; i++)
		{
			Transaction t = (Transaction) trans.elementAt(i);
			if ( t!= null &&  t.getBillingTypeID() != 6L  )
			{
				Vector prods = t.getProducts();
				for (int j = 0; prods != null && j < prods.size(); j++)
				{
					Product p = (Product) prods.elementAt(j);
					if ( p.getProductCode().equals("tnt_0201"))
						numPhones += p.getQuantity();
				}
			}
		}

		return numPhones;
	}
	
	// How many phones have been enrolled within the given period
	public int phonesActivation(Date startTime, Date endTime)
	{
		// Same count as phonesChargedActivation, limited to transactions created strictly inside
		// the period.
		int numPhones = 0;
		
		Vector trans = getTransactions();
		
		for ( int i = 0; trans != null && trans.size() > i; i++)
		{
			Transaction t = (Transaction) trans.elementAt(i);
			if ( t!= null && t.getCreateTime().after(startTime) && t.getCreateTime().before(endTime) && t.getBillingTypeID() != 6L  )
			{
				Vector prods = t.getProducts();
				for (int j = 0; prods != null && j < prods.size(); j++)
				{
					Product p = (Product) prods.elementAt(j);
					if ( p.getProductCode().equals("tnt_0201"))
						numPhones += p.getQuantity();
				}
			}
		}

		return numPhones;
	}
	

	public Vector getAllPhones()
	{
		return allPhones;
	}

	public Vector getDupPhones()
	{
		if (dupPhones != null)
			return dupPhones;
		else
		{
			processAllPhones();
			return dupPhones;
		}
	}

	public void setAllPhones(Vector allPhones)
	{
		this.allPhones = allPhones;
	}

	public void setDupPhones(Vector dupPhones)
	{
		this.dupPhones = dupPhones;
	}
	
	/**
	 * Dedups all phones by user id; phones with non-numeric numbers and
	 * duplicates go to the dup list.
	 */
	public void processAllPhones()
	{
		// Works on a copy, so allPhones keeps its order and contents; the results replace phones
		// and dupPhones.
		Vector dups = new Vector();
		Vector temp = new Vector();
		Vector all = getAllPhones();
		for (int k = 0 ; all !=null && k < all.size(); k++)
		{
			temp.add(k, (TntPhoneInfo)all.elementAt(k));
		}
		
		if (all != null && all.size() > 0)
		{
			
			for (int i = 0; i < temp.size(); i++)
			{
				TntPhoneInfo phone = (TntPhoneInfo) temp.elementAt(i);
				if ( phone != null )
				{
					// A phone is rejected outright when its number has a non-digit character; i is
					// stepped back because remove shifts the next phone into slot i.
					if (! isNumeric(phone.getTntPhoneNum()) ) 
					{
						dups.add(phone);
						temp.remove(i);
						i--;
					}
					else
					{
						// Compares this phone with every later one. Later phones with the same
						// user id go to the duplicate list and are removed, so the earliest
						// numeric phone for each user is kept.
						for (int j = i+1; j < temp.size(); j++)
						{
							TntPhoneInfo phoneInfo = (TntPhoneInfo) temp.elementAt(j);
							if (phoneInfo != null && phone.getUserId() == phoneInfo.getUserId())
							{
								// If the kept phone is deleted but a later duplicate is active,
								// the kept phone is marked not deleted. For example, user 5 with
								// phone A deleted then phone B active keeps A, now active, and
								// puts B in the duplicates.
								if (phone.isDeleted())
								{
									if ( phoneInfo.isDeleted() )
										dups.add(phoneInfo);
									else
									{
										phone.setIsDeleted(false);
										dups.add(phoneInfo);
									}
								}
								else
								{
									dups.add(phoneInfo);
								}
								
								temp.remove(j);
								j--;
							}
						}
					}
				}
			}
		}
		
		// Null entries stay in the kept list, because they are neither tested nor removed.
		this.setPhones(temp);
		this.setDupPhones(dups);
	}
	
	public static boolean isNumeric(String str) { 
		// Returns true only when every character is a digit; str must be non-null, since length is
		// called on it.
		for (int i = 0; i < str.length(); i++)
			if (!Character.isDigit(str.charAt(i)))
				return false;

		return true;
	}

	public String getInvoiceSendingOption() {
		return invoiceSendingOption;
	}
	
	public long getLastBillingId() {
		// Computed from the transactions as the highest billing id among non-credit ones, giving 0
		// when there are none.
		long billingId = 0;
		
		Vector trans = this.getTransactions();
		
		for ( int i = 0; trans != null && trans.size() > i; i++)
		{
			Transaction t = (Transaction) trans.elementAt(i);
			if ( t!= null &&  t.getBillingTypeID() != 6L  && t.getBillingID() > billingId )
				billingId = t.getBillingID();
		}
		
		return billingId;
	}	

	/**
	 * Returns the stored period, 1 unless a setter has changed it.
	 */
	public int getPaymentPeriod() {
		return paymentPeriod;
	}

	public void setInvoiceSendingOption(String invoiceSendingOption) {
		this.invoiceSendingOption = invoiceSendingOption;
	}

	public void setLastBillingId(long lastBillingId) {
		this.lastBillingId = lastBillingId;
	}

	public void setPaymentPeriod(int paymentPeriod) {
		this.paymentPeriod = paymentPeriod;
	}

	public double getAppraisedAmountToDate()
	{
		// Moves every phone's expiration to now, sums their charges, then adds 19.99 per entry in
		// the phone list. For example, two phones charging 10 and 5 give 15 + 2 × 19.99 = 54.98.
		double appraisedAmount = 0;
		Date today = Calendar.getInstance().getTime();
		
    	// getPhones builds the list if needed, then the loop reads the phones field directly.
    	for (int k = 0; this.getPhones() != null && k < this.getPhones().size(); k++)
    	{
    		TntPhoneInfo ph = (TntPhoneInfo) phones.elementAt(k); 
    		if (ph != null)
    		{
    			ph.setExpirationDate(today);
    			appraisedAmount += ph.getCharge();
    		}	
    	}		
    	// Add 19.99 for each phone
    	if (this.getPhones() != null)
    		appraisedAmount += this.getPhones().size() * 19.99;
    	
    	return appraisedAmount;
	}

	public double getAppraisedAmountToDate(Date toDate)
	{
		// Same as the no-argument version but with the expiration set to toDate; the 19.99 counts
		// every entry in the phone list, deleted ones included.
		double appraisedAmount = 0;
		
    	for (int k = 0; this.getPhones() != null && k < this.getPhones().size(); k++)
    	{
    		TntPhoneInfo ph = (TntPhoneInfo) phones.elementAt(k); 
    		if (ph != null)
    		{
    			ph.setExpirationDate(toDate);
    			appraisedAmount += ph.getCharge();
    		}	
    	}		
    	
    	// Add 19.99 for each phone
    	if (this.getPhones() != null)
    		appraisedAmount += this.getPhones().size() * 19.99;
    	
    	return appraisedAmount;
	}
	
	public double getAppraisedAmountToDate(Date fromDate, Date endDate)
	{
		// Reads each phone's charge for the period without changing its expiration, and adds 19.99
		// per tnt_0201 unit activated strictly inside the period rather than per phone.
		double appraisedAmount = 0;
		
    	for (int k = 0; this.getPhones() != null && k < this.getPhones().size(); k++)
    	{
    		TntPhoneInfo ph = (TntPhoneInfo) phones.elementAt(k); 
    		if (ph != null)
    		{
    			// getCharge is called twice per phone, once for the printed line and once for the
    			// sum.
    			System.out.println(ph.getTntPhoneNum() + ": " + ph.getCharge(fromDate, endDate));
    			appraisedAmount += ph.getCharge(fromDate, endDate);
    		}	
    	}		
    	
    	// Add 19.99 for each phone activated in the period
    	int newActivation = phonesActivation(fromDate, endDate);
    	if (newActivation > 0)
    		appraisedAmount += newActivation * 19.99;
    	
    	return appraisedAmount;
	}
	
	/*
	 * 	This is used to return all phones that are not deleted 	 
	 */
	public Vector getActivePhones()
	{
		// Calling either this or getDelPhones fills both caches at once through processPhones.
		if (activePhones != null)
			return activePhones;
		else
		{
			processPhones();
			return activePhones;
		}
	}
	

	public Vector getDelPhones()
	{
		if (delPhones != null)
			return delPhones;
		else
		{
			processPhones();
			return delPhones;
		}
	}
	
	public void processPhones()
	{
		// Splits the deduplicated phones by their deleted flag and drops null entries.
		Vector v = getPhones();
		Vector active = new Vector();
		Vector del = new Vector();
		for ( int i = 0; v != null && i < v.size(); i++ )
		{
			TntPhoneInfo ph = (TntPhoneInfo) v.elementAt(i);
			if ( ph != null )
			{
				if ( ph.isDeleted() )
					del.add(ph);
				else
					active.add(ph);
			}
		}
		setActivePhones(active);
		setDelPhones(del);
	}
	
	public void setActivePhones(Vector activePhones) {
		this.activePhones = activePhones;
	}
	public void setDelPhones(Vector delPhones) {
		this.delPhones = delPhones;
	}
	public Vector getHds() {
		// Builds one summary Product per hardware code from non-credit transactions whose payment
		// status is not 2, then caches the list.
		if (hds != null)
			return hds;
		else
		{
			Vector prodCodes = Products.getInstance().getProductCodesByCategory("HARDWARE");
			
			Vector temp = new Vector();
			for ( int k = 0; prodCodes != null && prodCodes.size() > k; k++ )
			{
				String prodCode = (String) prodCodes.elementAt(k);
				
				Product hd = null;
				if (prodCode != null)
				{
					Vector trans = this.getTransactions();
					double charge = 0;
					int quantity = 0;
					for ( int i = 0; trans != null && trans.size() > i; i++)
					{
						Transaction t = (Transaction) trans.elementAt(i);
						// Status-2 and credit transactions are left out of the hardware lines.
						if ( t!= null && t.getPaymentStatus() != 2 && t.getBillingTypeID() != 6L  )
						{
							Vector prods = t.getProducts();
							for (int j = 0; prods != null && j < prods.size(); j++)
							{
								Product p = (Product) prods.elementAt(j);
								if ( p.getProductCode().equals(prodCode))
								{
									charge += p.getPrice() * p.getQuantity();
									// For a TAX-type item, the quantity stays 1 and the matched
									// line's price is overwritten with the running total. For
									// example, prices 1.50 then 2.00 leave the second line priced
									// 3.50.
									if (Products.getInstance().getItemByCode(prodCode).getProductType().equals("TAX"))
									{
										quantity = 1;
										p.setPrice(charge);
									}
									else
										quantity += p.getQuantity();
									// The last matching Product from the transactions is used as
									// the summary line and changed in place, so the transactions'
									// own lines change too.
									hd = p;
									hd.setQuantity(quantity);
								}
							}
						}
					}					
					if ( hd != null )
					{
						temp.add(hd);
					}
				}
			}
			
			this.setHds(temp);
			return temp;
		}
		
	}

	public void setHds(Vector hds) {
		this.hds = hds;
	}

	public void setBAddr(Address bAddr) {
		this.bAddr = bAddr;
	}
	
	public double getPreviousBalance() {
		return previousBalance;
	}

	public void setPreviousBalance(double previousBalance) {
		this.previousBalance = previousBalance;
	}

	public Date getLastBillCutoffDate() {
		return lastBillCutoffDate;
	}

	public void setLastBillCutoffDate(Date lastBillCutoffDate) {
		this.lastBillCutoffDate = lastBillCutoffDate;
	}

	public Date getInvoiceEndTime() {
		return invoiceEndTime;
	}

	public Date getInvoiceStartTime() {
		return invoiceStartTime;
	}

	public void setInvoiceEndTime(Date invoiceEndTime) {
		this.invoiceEndTime = invoiceEndTime;
	}

	public void setInvoiceStartTime(Date invoiceStartTime) {
		this.invoiceStartTime = invoiceStartTime;
	}
}
