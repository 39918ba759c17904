package com.belrebex.db.user;

import java.io.Serializable;

/**
 * Login represents login user which support userId, login name and password. 
 */
public class Login implements Serializable {
    
	static final long serialVersionUID = -8655758114169718633L;

	public Login(){}
	
	/**
	 * Sets only name and plain password. The user id stays 0, which marks the login as not
	 * validated.
	 */
	public Login(String userName, String password){
	    this.m_strLoginName = userName;
	    this.m_strPassword = password;
	}
    //----------------------------------------------- private data members ---
	/** Login name. Can not be NULL */
    String m_strLoginName = "";
    /** User ID of login user. 0 means login failed. */
    long m_lUserId = 0;
    /** Plain text password. Can be NULL. */
    String m_strPassword = "";
    /** Encrypted password. Can be NULL. */
    String m_strEQPassword = "";
    
    //--------------------------------------------------- action method ---
    /**
     * Get loginName.
     * @return loginName
     */
    public String getLoginName(){
        return m_strLoginName;
    }

    /**
     * User ID, 0 represent a failure login. 
     * @return userId
     */
    public long getUserId(){
        return m_lUserId;
    }

    /**
     * Get plain text decoded password. 
     * May be null.
     * @return password
     */
    public String getPassword(){
        return m_strPassword;
    }

    /**
     * Get encoded password. Can be null.
     * @return password
     */
    public String getEQPassword(){
        return m_strEQPassword;
    }

    /**
     * Set login name by builder paradigm.
     * @param str
     * @return this
     */
    public Login setLoginName(String str){
        m_strLoginName = str;
        return this;
    }
    
    /**
     * Set user ID.
     * @param lId
     * @return this
     */
    public Login setUserId(long lId){
        m_lUserId = lId;
        return this;
    }

    /**
     * Set plain text password.
     * @param str
     * @return this
     */
    public Login setPassword(String str){
        m_strPassword = str;
        return this;
    }
    
    /**
     * Set encrypted password.
     * @param str
     * @return this
     */
    public Login setEQPassword(String str){
        m_strEQPassword = str;
        return this;
    }

	public void setCarrierId(String carrierId) {
		// carrier id is not kept on Login
	}

	public int getStatus() {
		return -1;
	}

	public String getEpin() {
		return "";
	}

    } // end class
