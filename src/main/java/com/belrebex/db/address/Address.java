/*
 * Holds one postal address with coordinates and a geocoding source, plus optional overrides for
 * its two display lines. Setters return this for chaining. The id, coordinate and text setters
 * raise isModified only when the value actually changes, and the string setters ignore null.
 * equals matches by id, then by coordinates when both sides are geocoded, then by postal code or
 * city and province together with street. Because those routes share no common field, hashCode is
 * a constant. getFirst, getLast and getLabel build display text from the street fields when no
 * override is set.
 */
package com.belrebex.db.address;

import com.belrebex.db.DbUtil;
import com.belrebex.util.Utl;

import java.io.Serializable;

public class Address implements Serializable
{
	static final long		serialVersionUID			= -3400246387098867418L;
	
	public static final int	FROM_AB					= 1;
	public static final int	FROM_POI				= 2;
	public static final int	FROM_BILL_SHIP				= 3;
	public static final int	FROM_ADDRBOOK				= 4;
	
	long	m_lAddressId				= 0;
	double	m_dLat						= 0.0;
	double	m_dLon						= 0.0;
	String	m_strStreet					= "";
	String	m_strStreet2				= new String();
 	String	m_strSuite					= "";
	String	m_strPobox					= "";
	String	m_strCity					= "";
	String	m_strProvince				= new String();
	String	m_strPostalCode				= "";
	String	m_strCountry				= "";
	String	m_strGeoCodingSource		= "";

	
	/**
	 * Becomes true the first time setAddressId, setLat, setLon or a string setter from setStreet
	 * through setLast stores a different value; nothing here clears it.
	 */
	boolean isModified = false;
	

	
	int		m_nFromId	= 0;
	
	String	m_strFirst	= "";
	String	m_strLast	= "";

	String 	strLabel	= null;
	
	private String landmark;
	
	String county = "";
	

	private Street streetInfo;
	int		m_nValidInd					= 0;

	int m_nTimeZoneId = 0;
 	
	public String getCounty() {
		return county;
	}

	public void setCounty(String county) {
		this.county = county;
	}

	public boolean isModified(){
		return isModified;
	}
 	public String toString()
	{
		return Long.toString(getAddressId()) + "/" + getGeoCodingSource() + "/" + getStreet() + "/"
				+ getCity() + ", " + getProvince() + "/" + getPostalCode() + "/" + getCountry();
	}
	
	public Object clone(){
		
		// Copies through the setters onto a fresh instance, so the copy's isModified is true
		// whenever a copied value differs from the defaults; label, county, landmark, street info,
		// validity and time zone are not copied.
		Address addr = new Address();
		addr.setAddressId(getAddressId());
		addr.setLat(getLat());
		addr.setLon(getLon());
		addr.setStreet(getStreet());
		addr.setStreet2(getStreet2());
		addr.setSuite(getSuite());
		addr.setPobox(getPobox());
		addr.setCity(getCity());
		addr.setProvince(getProvince());
		addr.setPostalCode(getPostalCode());
		addr.setCountry(getCountry());
		addr.setFirst(m_strFirst);
		addr.setLast(m_strLast);
		addr.setFromId(getFromId());
		addr.setGeoCodingSource(getGeoCodingSource());
		
		return addr;
	}
	
	public boolean equals(Object obj)
	{
		if(!(obj instanceof Address))
			return false;
		
		Address addrObj = (Address)obj;
		
		// A matching non-zero id decides equality, but differing ids do not rule it out;
		// comparison falls through to coordinates and text.
		if(getAddressId()!=0 && addrObj.getAddressId()!=0 && getAddressId() == addrObj.getAddressId())
			return true;
		
		// When both sides are geocoded, coordinates alone decide, even if their text differs.
		if(isValidAddress() && addrObj.isValidAddress()) {
			return (getLon() == addrObj.getLon()) && (getLat() == addrObj.getLat());
		}
		
		// Postal codes must both be present and match ignoring case, or else city and province
		// must all be present and match ignoring case.
		boolean bSameCityOrZip =
			(!Utl.isNullOrEmpty(getPostalCode()) && !Utl.isNullOrEmpty(addrObj.getPostalCode()) && getPostalCode().equalsIgnoreCase(addrObj.getPostalCode())) ||
			(!Utl.isNullOrEmpty(getCity()) && !Utl.isNullOrEmpty(addrObj.getCity()) && getCity().equalsIgnoreCase(addrObj.getCity()) && !Utl.isNullOrEmpty(getProvince()) && !Utl.isNullOrEmpty(addrObj.getProvince()) && getProvince().equalsIgnoreCase(addrObj.getProvince()));

		if(bSameCityOrZip) {
			// Streets match when both are empty or both present and equal ignoring case; street2,
			// suite and country are not compared.
			return (Utl.isNullOrEmpty(getStreet()) && Utl.isNullOrEmpty(addrObj.getStreet())) ||
			(!Utl.isNullOrEmpty(getStreet()) && !Utl.isNullOrEmpty(addrObj.getStreet()) && getStreet().equalsIgnoreCase(addrObj.getStreet())); 
		}
		
		return false;
	}
	
	/**
	 * Equal addresses may share only the id, the coordinates or the text, so no field can feed
	 * the hash; every address shares one.
	 */
	public int hashCode()
	{
		return 0;
	}
	
	public int getValidInd() { return m_nValidInd; }
	
	public int  getTimeZoneId() { return m_nTimeZoneId;}
	
	public long  getAddressId() { return m_lAddressId; }
	
	public double  getLat() { return m_dLat; }
	
	public double  getLon() { return m_dLon; }
	
	public String  getStreet() { return m_strStreet; }
	
	public String  getStreet2() { return m_strStreet2; }
	
	public String  getSuite() { return m_strSuite; }
	
	public String  getPobox() { return m_strPobox; }
	
	public String  getCity() { return m_strCity; }
	
	public String  getProvince() { return m_strProvince; }
	
	public String  getPostalCode() { return m_strPostalCode; }
	
	public String  getCountry() { return m_strCountry; }
	
	public  String  getGeoCodingSource() { return m_strGeoCodingSource; }
	
	public String  getFirst() { 
		String strOut = "";
		// Without a first-line override, joins street and street2 and trims, e.g. "12 Oak Rd" and
		// "" give "12 Oak Rd".
		if(!DbUtil.isNullOrEmpty(m_strFirst)) {
			strOut = m_strFirst;
		} else {
			strOut = (getStreet() + " " + getStreet2()).trim();
		}
		return strOut; 
	}
	
	public String  getLast()
	{
		String strOut = "";
		if(!DbUtil.isNullOrEmpty(m_strLast)) {
			strOut = m_strLast;
		} else {
			// city, province, zip
			String strHead = getCity().trim();
			// Trimming the joined pair drops the gap when one side is empty; e.g. city "Ottawa",
			// province "ON", postal "" gives "Ottawa, ON", and an empty city gives just "ON".
			String strTail = (getProvince() + " " + getPostalCode()).trim();
		
			if("".equals(strTail)) {
				strOut = strHead;
			} else if("".equals(strHead)) {
				strOut = strTail;
			} else {
				strOut = strHead + ", " + strTail;
			}
		}
		return strOut; 
	}
	
	public int  getFromId() { return m_nFromId; }
	
	public String  getLabel() { 
		// Computed once and cached in strLabel, so a later setStreet does not change it unless
		// setLabel is called again.
		if((strLabel==null)){
			String strAddress = getStreet().trim();
			strLabel = strAddress;

			int ind = strAddress.indexOf(" ");
			
			// A leading house number is dropped: in "123 Main St" the first space at index 3
			// follows the digit '3', giving "Main St"; "Main St" stays as is because 'n' is not a
			// digit.
			if(ind> 0){
				char ch = strAddress.charAt(ind-1);
				
				if(Character.isDigit(ch)){
					setLabel(strAddress.substring(ind+1).trim());
				}
				
			}

		}
		
		return strLabel; 
		
	}
	
	public Address  setValidInd(int validInd) { 
		m_nValidInd = validInd; 
		return this; 
	}
	
	public Address  setTimeZoneId(int timeZoneId) { 
		m_nTimeZoneId = timeZoneId; 
		return this; 
	}
	
	public Address setLabel(String label){
		strLabel = label;
		return this;
	}
	
	public Address  setGeoCodingSource(String geoCodingSource) { 
		m_strGeoCodingSource = geoCodingSource; 
		return this; 
	}
	
	public Address  setFromId(int fromId) { 
		m_nFromId = fromId; 
		return this; 
	}
	
	public Address  setAddressId(long addressId) { 
		// Comparing first keeps isModified false when the same value is set again.
		if(addressId != m_lAddressId) {
			m_lAddressId = addressId;
			isModified = true;
		}
		return this; 
	}
	
	public Address  setLat(double lat) { 
		if(lat != m_dLat){
			m_dLat = lat;
			isModified=true;
		}
		return this; 
	}
	
	public Address  setLon(double lon) { 
		if(lon != m_dLon){
			m_dLon = lon;
			isModified=true;
		}
		return this; 
	}
	
	public Address setStreet(String street) { 
		// A null argument is ignored rather than stored, so these string fields keep their
		// previous value and never become null through the setters.
		if(street != null && !street.equals(m_strStreet)){
			m_strStreet = street;
			isModified=true;
		}
		return this; 
	}
	
	public Address  setStreet2(String street2) { 
		if(street2 != null && !street2.equals(m_strStreet2)){
			m_strStreet2 = street2;
			isModified=true;
		}
		return this; 
	}
	
	public Address setSuite(String suite) { 
		if(suite != null && !suite.equals(m_strSuite)){
			m_strSuite = suite;
			isModified = true;
		}
		return this; 
	}
	
	public Address  setPobox(String pobox) { 
		if(pobox != null && !pobox.equals(m_strPobox)){
			m_strPobox = pobox;
			isModified = true;
		}
		return this; 
	}
	
	public Address  setCity(String city) { 
		if(city != null && !city.equals(m_strCity)){
			m_strCity = city;
			isModified = true;
		}
		return this; 
	}
	
	public Address  setProvince(String province) { 
		if(province != null && !province.equals(m_strProvince)){
			m_strProvince = province;
			isModified = true;
		}
		return this; 
	}
	
	public Address  setPostalCode(String postalCode) { 
		if(postalCode != null && !postalCode.equals(m_strPostalCode)){
			m_strPostalCode = postalCode;
			isModified = true;
		}
		return this; 
	}
	
	public Address  setCountry(String country) { 
		if(country != null && !country.equals(m_strCountry)){
			m_strCountry = country;
			isModified = true;
		}
		return this; 
	}
	
	public Address  setFirst(String first) { 
		if(first != null && !first.equals(m_strFirst)){
			m_strFirst = first;
			isModified = true;
		}
		return this; 
	}
	
	public Address setLast(String last) { 
		if(last != null && !last.equals(m_strLast)){
			m_strLast = last;
			isModified = true;
		}
		return this; 
	}

	public boolean isValidAddress() {
		// Counts as geocoded only with a non-empty source and both coordinates non-zero, so a
		// latitude or longitude of exactly 0 does not qualify.
		return !Utl.isNullOrEmpty(getGeoCodingSource()) && getLon() != 0 && getLat() != 0;
	}
	
	public static void main(String[] args){
		double value = 12.12345;
		
		String s = Double.toString(value);
		
		System.out.println(s);

	}

	public String getLandmark() {
		return landmark;
	}

	public void setLandmark(String landmark) {
		this.landmark = landmark;
	}

	public Street getStreetInfo() {
		// Built lazily from the street text on the first call and then kept, so later street
		// changes do not rebuild it.
		if(streetInfo == null){
			streetInfo = new Street(getStreet());
		}
		
		return streetInfo;
	}

	public void setStreetInfo(Street streetInfo) {
		this.streetInfo = streetInfo;
	}

}
