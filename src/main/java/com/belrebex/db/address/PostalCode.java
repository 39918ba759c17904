/*
 * Serializable value object tying a postal code to its city, province and country. All four start
 * as empty strings, and each setter returns this so calls can be chained.
 */
package com.belrebex.db.address;

import java.io.Serializable;

public class PostalCode
	implements Serializable
{
    static final long serialVersionUID = -226371784275253620L;

    /**
     * Fields are package-private, so classes in this package can read them without the getters.
     */
    String  m_strPostalCode   = "";
	String  m_strCity         = "";
    String  m_strProvince = "";
    String  m_strCountry       = "";
    
    
    public String getPostalCode()			
    {
	   return m_strPostalCode;
    }
    public String getCity()	
    {
	   return m_strCity;
    }
    public String getProvince()
    {
	   return m_strProvince;
    }
    public String getCountry()
    {
	   return m_strCountry;
    }
    
    public PostalCode setPostalCode( String str )
    {
       m_strPostalCode = str; 
       return this;
    }

    public PostalCode setCity( String strCity )			
    {
       m_strCity = strCity; 
       return this;
    }
    public PostalCode setProvince( String strProvince )
    {
       m_strProvince = strProvince; 
       return this;
    }
    public PostalCode setCountry( String cnt )
    {
       m_strCountry = cnt; 
       return this;
    }
}
