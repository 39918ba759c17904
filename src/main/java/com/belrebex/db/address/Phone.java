/*
 * Holds one phone number of an address-book entry, with its owning ids, category and number parts,
 * and builds display strings from them. Setters return this so calls can be chained. Categories
 * come in two ranges, 1 to 5 and 11 to 13, and each range is named through its own array.
 */
package com.belrebex.db.address;

import java.io.Serializable;

public class Phone
    implements Serializable
{
    static final long serialVersionUID = 4758008024130018967L;
    
    public static final int CATEGORY_HOME = 1; 
	public static final int CATEGORY_WORK = 2; 
    public static final int CATEGORY_CELL = 3;
    public static final int CATEGORY_HOME_FAX = 4;
    public static final int CATEGORY_WORK_FAX = 5;
    
    public static final int CATEGORY_CELL_PHONE = 11; 
	public static final int CATEGORY_FIXLINE_PHONE = 12; 
	public static final int CATEGORY_FAX = 13; 

    /**
     * An index is the category id minus 1 in the first array and minus 11 in the second, so
     * getCategoryName relies on this order.
     */
    public static String[]  slCategoryName = { "Home", "Work", "Cell", "Home_Fax", "Work_Fax" };
    public static String[]  newCategoryName = { "Cell_Phone", "Fixline_Phone", "Fax" };

    long    m_lPhoneId      = 0L;
    long    m_lAddressInfoId  = 0L;
    long	addrbookId			  = 0L;
    int     m_nCategoryId     = 0;

    String  m_strCountryCode  = "";
    String  m_strAreaCode = "";
    String  m_strPhoneNumber     = "";
    String  m_strExtension = "";

    public long getPhoneId()
	{ 
	   return m_lPhoneId; 
	}
	
	public long getAddressInfoId()
	{ 
	   return m_lAddressInfoId; 
	}
	
	public long getAddrbookId()
	{ 
	   return addrbookId; 
	}

	public int getCategoryId()
	{ 
	   return m_nCategoryId; 
	}
	
	public String getCategoryName()
	{ 
		// Ids below 11 index slCategoryName from 1 and the rest index newCategoryName from 11: id
		// 4 gives "Home_Fax" and id 12 gives "Fixline_Phone". Valid ids are 1 to 5 and 11 to 13.
		if(m_nCategoryId<Phone.CATEGORY_CELL_PHONE)
			return slCategoryName[m_nCategoryId - 1];
		else
			return newCategoryName[m_nCategoryId - Phone.CATEGORY_CELL_PHONE];
	}
	
     public String getCountryCode()
	{
	   return m_strCountryCode; 
	}
     public String getAreaCode()
	{
	   return m_strAreaCode; 
	}	
	
	public String getPhoneNumber()
	{ 
	   return m_strPhoneNumber; 
	}	
	
	public String getExtension()
	{ 
	   return m_strExtension; 
	}			
	public Phone setPhoneId( long l )
	{ 
	   m_lPhoneId = l; 
	   return this;
	}
	
	public Phone setAddressInfoId( long l )
	{ 
	   m_lAddressInfoId = l; 
	   return this;
	}	
	
	public Phone setAddrbookId(long addrbookId)
	{
		this.addrbookId = addrbookId;
		return this;
	}

	public Phone setCategoryId( int n )
	{ 
	   m_nCategoryId = n;
	   return this; 
	}			
	
     public Phone setCountryCode( String str )
	{ 
	   m_strCountryCode = str;
	   return this; 
	}

	public Phone setAreaCode( String str )
	{ 
	   m_strAreaCode = str;
	   return this; 
	}
	
	public Phone setPhoneNumber( String str )
	{ 
	   m_strPhoneNumber = str;
	   return this; 
	}			

	public Phone setExtension( String str )
	{ 
	   m_strExtension = str;
	   return this; 
	}	
	
      /**
       * Adds " x" and the extension when one is set: area "123", number "4567" and extension "8"
       * give "1234567 x8".
       */
      public String getFullNumber()
      {
		String strPhone = getShortNumber();
		if ( getExtension() != null && getExtension().length() > 0 )
		{
			strPhone += " x" + getExtension();
		}
		
		return strPhone;
      }
      
      /**
       * Prepends the area code with no separator, and skips it when null or empty; the country
       * code is not used.
       */
      public String getShortNumber()
      {
		String strPhone = getPhoneNumber();
		if ( getAreaCode() != null && getAreaCode().length() > 0 )
		{
			strPhone = getAreaCode() + strPhone;
		}

		return strPhone;
      }	
}
