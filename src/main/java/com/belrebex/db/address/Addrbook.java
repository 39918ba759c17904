/*
 * Holds one address-book entry: name fields, company, contact details, category, a linked Address
 * and a list of Phone objects, and it is Serializable. The phone list is loaded lazily.
 * getPhoneList asks an AddrbookManager for the entry's phones the first time they are needed, and
 * getPhone and its cell, fixed-line and fax shortcuts search that list by phone category.
 * needLoadPhone and phoneList together decide whether a database read happens, so setting either
 * one beforehand stops the load.
 */
package com.belrebex.db.address;

import com.belrebex.db.DbUtil;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

public class Addrbook implements Serializable {
    private static final long serialVersionUID = 3257845463603426096L;

    protected long addrbookId = 0;
    /**
     * New entries start in AddrbookDefs.CATEGORY_ALL, the value 1, rather than 0.
     */
    protected int categoryId = AddrbookDefs.CATEGORY_ALL;
    protected int addressType = 4;
    protected int appellationId = 0;
    protected long regInfoUserId = 0;

    protected String firstName = null;
    protected String middleName = null;
    protected String lastName = null;
    protected String title = null;
    protected String company = null;
    protected String email = null;
    protected String url = null;

    protected Address address = null;
    /**
     * Null until it is loaded or set. If it stays null after a load attempt, callers of
     * getPhoneList receive null and getPhone returns null.
     */
    protected List phoneList = null;

    /**
     * Cleared after a successful phone load. While it is false, getPhoneList never goes to the
     * database, even if phoneList is null.
     */
    protected boolean needLoadPhone = true;

    public Addrbook()
    {
    }

    public String toString()
    {
        StringBuffer buffer = new StringBuffer();

        buffer.append( "Addrbook[" );

        buffer.append( "address = " ).append( address );
        buffer.append( " addrbookId = " ).append( addrbookId );
        buffer.append( " addressType = " ).append( addressType );
        buffer.append( " appellationId = " ).append( appellationId );
        buffer.append( " categoryId = " ).append( categoryId );
        buffer.append( " company = " ).append( company );
        buffer.append( " email = " ).append( email );
        buffer.append( " firstName = " ).append( firstName );
        buffer.append( " lastName = " ).append( lastName );
        buffer.append( " middleName = " ).append( middleName );
        buffer.append( " phoneList = " ).append( phoneList );
        buffer.append( " needLoadPhone = " ).append( needLoadPhone );
        buffer.append( " title = " ).append( title );
        buffer.append( " url = " ).append( url );
        buffer.append( " regInfoUserId = " ).append( regInfoUserId );
        
        buffer.append( "]" );
        return buffer.toString();
    }

    public Address getAddress()
    {
        return address;
    }

    public long getAddrbookId()
    {
        return addrbookId;
    }

    public int getAddressType()
    {
        return addressType;
    }

    public int getAppellationId()
    {
        return appellationId;
    }

    public int getCategoryId()
    {
        return categoryId;
    }

    public String getCompany()
    {
        return company;
    }

    public String getEmail()
    {
        return email;
    }

    public String getFirstName()
    {
        return firstName;
    }

    public String getLastName()
    {
        return lastName;
    }

    public String getMiddleName()
    {
        return middleName;
    }

    public String getTitle()
    {
        return title;
    }

    public String getUrl()
    {
        return url;
    }

    public void setAddress( Address address )
    {
        this.address = address;
    }

    public void setAddrbookId( long addrbookId )
    {
        this.addrbookId = addrbookId;
    }

    public void setAddressType( int addressType )
    {
        this.addressType = addressType;
    }

    public void setAppellationId( int appellationId )
    {
        this.appellationId = appellationId;
    }

    public void setCategoryId( int categoryId )
    {
        this.categoryId = categoryId;
    }

    public void setCompany( String company )
    {
        this.company = company;
    }

    public void setEmail( String email )
    {
        this.email = email;
    }

    public void setFirstName( String firsName )
    {
        this.firstName = firsName;
    }

    public void setLastName( String lastName )
    {
        this.lastName = lastName;
    }

    public void setMiddleName( String middleName )
    {
        this.middleName = middleName;
    }

    public void setPhoneList( List phoneList )
    {
        this.phoneList = phoneList;
    }

    public void setTitle( String title )
    {
        this.title = title;
    }

    public void setUrl( String url )
    {
        this.url = url;
    }

    public long getRegInfoUserId()
    {
        return regInfoUserId;
    }

    public void setRegInfoUserId( long regInfoUserId )
    {
        this.regInfoUserId = regInfoUserId;
    }

    /**
     * True only for a positive registered-user id, so the default of 0 or any negative id gives
     * false.
     */
    public boolean isUserInd()
    {
        if ( regInfoUserId > 0 )
            return true;

        return false;
    }

    public List getPhoneList()
    {
        // Passes a null connection, leaving the choice of connection to
        // AddrbookManager.fetchAllPhone.
        return getPhoneList( null );
    }

    public List getPhoneList( Connection conn )
    {
        // Loads only when the flag is set and no list is present; a list given through
        // setPhoneList is returned as it is.
        if ( needLoadPhone &&
	     phoneList == null ) {
            AddrbookManager manager = new AddrbookManager();

            try {
                phoneList = manager.fetchAllPhone( conn, getAddrbookId() );
                needLoadPhone = false;
            }
            catch ( SQLException e ) {
                DbUtil.logError( "Addrbook::getPhoneList database error" );
		e.printStackTrace();
            }
        }

        return phoneList;
    }

    /**
     * Linear scan that returns the first phone whose category equals nCategoryId, or null when
     * none matches or no list could be loaded. For example, with phones of categories 12 and 11 in
     * that order, getPhone(11) returns the second.
     */
    public Phone getPhone( int nCategoryId )
    {
        List tmpPhones = getPhoneList();

        if ( null == tmpPhones )
            return null;

        for ( int i = 0; i < tmpPhones.size(); i++ ) {
            Phone phone = ( Phone ) tmpPhones.get( i );
            if ( nCategoryId == phone.getCategoryId() )
                return phone;
        }

        return null;
    }

    // phone category 11: cell phone
    public Phone getCellPhone()
    {
        return getPhone( 11 );
    }

    // phone category 12: fixed line
    public Phone getFixlinePhone()
    {
        return getPhone( 12 );
    }

    // phone category 13: fax
    public Phone getFax()
    {
        return getPhone( 13 );
    }

    public boolean isNeedLoadPhone()
    {
	return needLoadPhone;
    }

    /**
     * Setting this to true does not clear phoneList, so a reload happens only if the list is also
     * null.
     */
    public void setNeedLoadPhone( boolean needLoadPhone )
    {
	this.needLoadPhone = needLoadPhone;
    }
}
