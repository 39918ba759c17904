/*
 * Holds one user's membership in a community: the community and user ids, a WAP alert flag, an
 * email address, a subscriber number and the time the membership was created. Setters return the
 * instance for chaining and store whatever value they are given, null included.
 */
package com.belrebex.db.msg;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.Date;

public class CommunityMember implements Serializable
{
	static final long serialVersionUID = -2969197760791119571L;

    public CommunityMember()
    {
        m_lCommunityId = 0;
        m_lUserId = 0;
        m_bWapAlertInd = false;
        m_strEmail = "";
        m_strSubscriberNo = "";
        // The create time starts null, so getCreateTimeString returns null until setCreateTime
        // supplies a date.
        m_dateCreateTime = null;
    }

    long    m_lCommunityId;
    long    m_lUserId;
    boolean m_bWapAlertInd;
    String  m_strEmail;
    String  m_strSubscriberNo;
    Date    m_dateCreateTime;

    public long getCommunityId()
    {
        return m_lCommunityId;
    }

    public long getUserId()
    {
        return m_lUserId;
    }

    public boolean getWapAlertInd()
    {
        return m_bWapAlertInd;
    }

    public String getEmail()
    {
        return m_strEmail;
    }

    public String getSubscriberNo()
    {
        return m_strSubscriberNo;
    }

    public Date getCreateTime()
    {
        return m_dateCreateTime;
    }
   

	/**
	 * Formats the create time with the default locale's LONG date and LONG time styles, building a
	 * new DateFormat on each call. It returns null, not an empty string, when no time is set.
	 */
	public String getCreateTimeString()
	{
        if(getCreateTime() != null)
        {
            DateFormat df = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG);  		
            return df.format(getCreateTime());
        }

		return null;
	}

    public CommunityMember setCommunityId(long lCommunityId)
    {
        m_lCommunityId = lCommunityId;
        return this;
    }

    public CommunityMember setUserId(long lUserId)
    {
        m_lUserId = lUserId;
        return this;
    }

    public CommunityMember setWapAlertInd(boolean b)
    {
        m_bWapAlertInd = b;
        return this;
    }

    public CommunityMember setEmail(String strEmail)
    {
        m_strEmail = strEmail;
        return this;
    }

    public CommunityMember setSubscriberNo(String strNo)
    {
        m_strSubscriberNo = strNo;
        return this;
    }

    public CommunityMember setCreateTime(Date dt)
    {
        m_dateCreateTime = dt;
        return this;
    }
}
