/*
 * Holds one user's profile as plain fields, from ids and name parts to email, traffic area,
 * carrier and device ids, a confirmation flag and an optional Login. Most setters store their
 * argument unchanged and return this, so calls can be chained; setLogin and setDeviceId return
 * void and end a chain. No setter checks its input, so the rules in the field comments hold only
 * if callers keep them.
 */
package com.belrebex.db.user;

import java.io.Serializable;

/** <code>User</code> represent an user instance in system.
 *
 * @see	UserManager
 */

public class User implements Serializable {

    //----------------------------------------------- private data members ---
	static final long serialVersionUID = 1240468820966143391L;

	/** Define CSR type user ID */
	public static final int CSR_TYPE_ID = 1;
	/** Define business user type user ID */
	public static final int USER_TYPE_ID = 2;
    /** Define a voice type user ID */
    public static final int VOICE_TYPE_ID = 4;

	/**
	 * This field starts as null and stays null until setLogin is called, so callers of getLogin
	 * must handle null.
	 */
	private Login login = null;
	
    // Must be unique among all users
    long m_lUserId = 0;
    // must be one of the defined ID constants
    int m_nUserTypeId = 0;
    // Refers to Appellation table.
    int m_nAppellationId = 1;
    /**
     * The String fields start as empty strings, but their setters accept null, so a getter can
     * still return null after a set.
     */
    String m_strFirstName = "";
    String m_strLastName = "";
    String m_strSuffix = "";
    String m_strMiddleName = "";
    String m_strInitl = "";
    String m_strTitle = "";
    // Active means can be login
    String m_strActiveInd = "";
    /** Password Question for security concern */
    String m_strPasswordQuestion = "";
    /** Password Answer for security concern */
    String m_strPasswordAnswer = "";

    /** email of user */
    String m_strEmail = "";
    
    String m_strTrafficState = "";
    String m_strTrafficMarket = "";
    
    /**
     * Both ids default to 0 until set. carrierId is a long here, while HandheldLogin keeps a
     * carrier id as a String, so moving a value between them needs a conversion.
     */
    long carrierId = 0L;
    long deviceId = 0L;
    
    /**
     * The flag stays false until setEmailConfirmed(true) is called. setEmail does not reset it, so
     * changing the address keeps the old flag.
     */
    boolean emailConfirmed = false;
    //--------------------------------------------------- action method ---
    public long getCarrierId() {
		return carrierId;
	}
    
	public long getUserId()
    {
    	return m_lUserId;
    }
	public int getUserTypeId()
    {
    	return m_nUserTypeId;
    }
	public int getAppellationId()
    {
    	return m_nAppellationId;
    }
	public String getFirstName()
    {
    	return m_strFirstName;
    }
	public String getLastName()
    {
    	return m_strLastName;
    }
	public String getSuffix()
    {
    	return m_strSuffix;
    }
	public String getMiddleName()
    {
    	return m_strMiddleName;
    }
	public String getInitl()
    {
    	return m_strInitl;
    }
	public String getTitle()
    {
    	return m_strTitle;
    }
	public String getActiveInd()
    {
    	return m_strActiveInd;
    }
	public String getPasswordQuestion()
    {
    	return m_strPasswordQuestion;
    }
	public String getPasswordAnswer()
    {
    	return m_strPasswordAnswer;
    }
	/** get email address */
	public String getEmail()
    {
    	return m_strEmail;
    }
	public String getTrafficState() {
		return m_strTrafficState;
	}
	public String getTrafficMarket() {
		return m_strTrafficMarket;
	}
	public User setUserId( long lId )
    {
		m_lUserId = lId;
		return this;
    }
	/**
	 * The value is stored as given; keeping it to CSR_TYPE_ID, USER_TYPE_ID or VOICE_TYPE_ID is
	 * the caller's job. The default of 0 matches none of them.
	 */
	public User setUserTypeId( int nTypeId )
    {
    	m_nUserTypeId = nTypeId;
	    return this;
    }
	/**
	 * Unlike the other numeric fields, this one defaults to 1, so a User that was never given an
	 * appellation still carries 1.
	 */
	public User setAppellationId( int nAppellationId )
    {
    	m_nAppellationId = nAppellationId;
	    return this;
    }
	public User setFirstName( String str )
    {
    	m_strFirstName = str;
	    return this;
    }
	public User setLastName( String str )
    {
    	m_strLastName = str;
	    return this;
    }
	public User setSuffix( String str )
    {
    	m_strSuffix = str;
	    return this;
    }
	public User setMiddleName( String str )
    {
    	m_strMiddleName = str;
	    return this;
    }
	public User setInitl( String str )
    {
    	m_strInitl = str;
	    return this;
    }
	public User setTitle( String str )
    {
    	m_strTitle = str;
	    return this;
    }
	public User setActiveInd( String str )
    {
    	m_strActiveInd = str;
	    return this;
    }
	public User setPasswordQuestion( String str )
    {
    	m_strPasswordQuestion = str;
	    return this;
    }
	public User setPasswordAnswer( String str )
    {
    	m_strPasswordAnswer = str;
	    return this;
    }
	public User setEmail( String str )
    {
    	m_strEmail = str;
	    return this;
    }
	
	public User setTrafficState(String str) {
		m_strTrafficState = str;
		return this;
	}
	public User setTrafficMarket(String str) {
		m_strTrafficMarket = str;
		return this;
	}
	
	public User setCarrierId(long carrierId) {
		this.carrierId = carrierId;
		return this;
	}

	public Login getLogin() {
		return login;
	}

	public void setLogin(Login login) {
		this.login = login;
	}
	public long getDeviceId()
    {
    	return deviceId;
    }
	public void setDeviceId(long deviceId)
    {
    	this.deviceId = deviceId;
    }
	

	public boolean isEmailConfirmed() {
		return emailConfirmed;
	}

	public User setEmailConfirmed(boolean emailConfirmed) {
		this.emailConfirmed = emailConfirmed;
		return this;
	}

} // end class
