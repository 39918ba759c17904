/*
 * Represents an address-book contact with name, company and contact details, a home and a work
 * Address, and a list of Phone objects. The phone list is fetched lazily through
 * AbManagerImp.fetchAllPhone using the contact's id, so setAddressInfoId should be called before
 * the first getPhones. The per-category phone getters scan that list. Setters return this for
 * chaining and store values as given, including null.
 */
package com.belrebex.db.address;

import com.belrebex.db.DbUtil;

import java.io.Serializable;
import java.util.Vector;

public class AddressInfo implements Serializable {
	final static long serialVersionUID = 3654106178007422219L;

	public final static int CATEGORY_ALL = 1;
	public final static int CATEGORY_FRIEND = 2;
	public final static int CATEGORY_FAMILY = 3;
	public final static int CATEGORY_BUSINESS = 4;
	public final static int CATEGORY_COMMUNITY = 5;
	
	long	m_lAddressInfoId	= 0;
	int		m_nAppellationId	= 0;
	String	m_strFirstName		= "";
	String	m_strLastName		= "";
	String	m_strMiddleName		= "";
	String	m_strTitle			= "";
	String	m_strCompany		= "";
	String	m_strEmail			= "";
	String	m_strEmail2			= "";
	String	m_strUrl			= "";
	/**
	 * Defaults to CATEGORY_ALL, one of the five category constants above.
	 */
	int 	m_nCategoryId 		= CATEGORY_ALL;
	boolean m_bUserInd		= false;		// TODO define type
	long 	m_lUserId			= 0;
	
	Address m_addressHome = null;
	Address m_addressWork	= null;
	// phones are loaded lazily by getPhones()
	Vector 	m_vPhone		= null;

	/*
	* Getters
	*/
	public Address getHomeAddress() {return m_addressHome;}
	public Address getWorkAddress() {return m_addressWork;}
	
	public Vector getPhones(){
		// Loads only while the list is null; if the fetch throws, the trace is printed, the list
		// stays null and the next call tries again.
		if(m_vPhone == null){
			AbManager abManager = new AbManagerImp();
			try {
				m_vPhone = abManager.fetchAllPhone(getAddressInfoId());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return m_vPhone;
	}

	/*
	* Setters
	*/
	public AddressInfo setHomeAddress(Address addr) {
		m_addressHome = addr;
		return this;
	}

	public AddressInfo setWorkAddress(Address addr) {
		m_addressWork = addr;
		return this;
	}

	public AddressInfo setPhones(Vector phones) {
		m_vPhone = phones;
		return this;
	}

	public void addPhone(Phone phone){
		// Creates the list when absent, so calling this before getPhones means the stored phones
		// are never fetched for this object.
		if(null == m_vPhone)
			m_vPhone = new Vector();
		
		m_vPhone.addElement(phone);
	}
	
	/*
	* The DB mapping getters
	*/
	public long getAddressInfoId(){ return m_lAddressInfoId;}

	public int getAppellationId(){ return m_nAppellationId;}
	
	public String getFirstName(){ return m_strFirstName;}

	public String getLastName(){ return m_strLastName;}
		
	public String getMiddleName(){ return m_strMiddleName;}
	
	public String getTitle(){ return m_strTitle;}

	public String getCompany(){ return m_strCompany;}

	public String getEmail(){ return m_strEmail;}
	
	public String getEmail2(){ return m_strEmail2;}

	public String getUrl(){ return m_strUrl;}

	public int getCategoryId(){ return m_nCategoryId;}
	
	public boolean getUserInd(){ return m_bUserInd;}
	
	public long getUserId(){ return m_lUserId;}
	
	public long getHomeAddressId(){
		// -1 marks a missing address, distinct from the 0 id that a new Address starts with.
		if(m_addressHome!=null)
			return m_addressHome.getAddressId();
		else	
			return -1;
	}

	public long getWorkAddressId(){
		if(m_addressWork!=null)
			return m_addressWork.getAddressId();
		else
			return -1;
	}
	
	public String getLabel(){
		String strLabel ="";
		// First name gets a trailing space, so "Ann" with no last name gives "Ann ", and "Ann"
		// with "Lee" gives "Ann Lee". The company is used only when both names are empty.
		if(!DbUtil.isNullOrEmpty(getFirstName())){
			strLabel = strLabel + getFirstName() + " ";
		}
		if(!DbUtil.isNullOrEmpty(getLastName())){
			strLabel = strLabel + getLastName();
		}
		if(DbUtil.isNullOrEmpty(strLabel)){
			strLabel = strLabel + getCompany();
		}
		
		return strLabel;
	}

	/**
	 * The def phone getters, for convenience reason
	 * following the phone category ids
	 */
	public Phone getCellPhone(){ return getPhone(3);}
	
	public Phone getHomePhone(){ return getPhone(1);}

	public Phone getWorkPhone(){ return getPhone(2);}

	public Phone getHomeFaxPhone(){ return getPhone(4);}

	public Phone getWorkFaxPhone(){ return getPhone(5);}

	/*
	* The DB mapping setters
	*/
	public AddressInfo setAddressInfoId(long addressInfoId){ 
		m_lAddressInfoId = addressInfoId;
		return this;
	}

	public AddressInfo setAppellationId(int appellationId){ 
		m_nAppellationId = appellationId;
		return this;
	}
	
	public AddressInfo setFirstName(String firstName){ 
		m_strFirstName = firstName;
		return this;
	}

	public AddressInfo setLastName(String lastName){ 
		m_strLastName = lastName;
		return this;
	}
	
	public AddressInfo setMiddleName(String middleName){ 
		m_strMiddleName = middleName;
		return this;
	}
	
	public AddressInfo setTitle(String title){ 
		m_strTitle = title;
		return this;
	}

	public AddressInfo setCompany(String company){ 
		m_strCompany = company;
		return this;
	}

	public AddressInfo setEmail(String email){ 
		m_strEmail = email;
		return this;
	}
	
	public AddressInfo setEmail2(String email2){ 
		m_strEmail2 = email2;
		return this;
	}

	public AddressInfo setUrl(String url){ 
		m_strUrl = url;
		return this;
	}

	public AddressInfo setCategoryId(int categoryId){ 
		m_nCategoryId = categoryId;
		return this;
	}

	public AddressInfo setUserInd(boolean userInd){ 
		m_bUserInd = userInd;
		return this;
	}
	
	public AddressInfo setUserId(long userId){ 
		m_lUserId = userId;
		return this;
	}

	/*
	 * User defined methods
	 */
	public Phone getPhone(int nCategoryId){
		// Returns the first phone whose category matches, in list order, or null when the list
		// cannot be loaded or has no match; later phones of the same category are never reached.
		if (null == getPhones()) return null;
		for (int i = 0; i < getPhones().size(); i++){
			Phone phone = (Phone)getPhones().elementAt(i);
			if (nCategoryId == phone.getCategoryId()){
				return phone;
			}
		}
		return null;
	}	
}
