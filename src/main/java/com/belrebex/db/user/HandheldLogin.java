package com.belrebex.db.user;

import java.io.Serializable;

/**
 * Hand held login information for letting user login with just SubscriberNo or
 * with cookie 
 */
public class HandheldLogin implements Serializable {

    //----------------------------------------------- private data members ---
    /**
     * Prepare stream data.
     */
    static final long serialVersionUID = 240949326961447556L;

    /**
     * 0 means no user. Fields are package-private, so same-package code can read and set them
     * directly.
     */
    long m_lUserId = 0;
    String m_strSubscriberNo = "";

    String m_strCarrierId = "";

    //--------------------------------------------------- action method ---
    /**
     * @return Returns the user id.
     */
    public long getUserId()
        {
        return m_lUserId;
        }
    /**
     * @return Returns the subscriber number.
     */
    public String getSubscriberNo()
        {
        return m_strSubscriberNo;
        }
    /**
     * @return Returns the carrier id.
     */
    public String getCarrierId()
        {
        return m_strCarrierId;
        }
    /**
     * @param lId The user id to set.
     */
    public HandheldLogin setUserId( long lId )
        {
        m_lUserId = lId;
        return this;
        }
    /**
     * @param str The subscriber number to set.
     */
    public HandheldLogin setSubscriberNo( String str )
        {
        m_strSubscriberNo = str;
        return this;
        }

    /**
     * set carrier id
     * @param str
     * @return this
     */
    public HandheldLogin setCarrierId( String str )
        {
        m_strCarrierId = str;
        return this;
        }

    } // end class
