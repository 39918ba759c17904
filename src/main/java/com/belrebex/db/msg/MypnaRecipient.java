/*
 * Links one message to one user id, with a flag for whether the message is new to that user, and
 * compares two such links field by field. Setters return the instance for chaining.
 */
package com.belrebex.db.msg;

import java.io.Serializable;

public class MypnaRecipient implements Serializable
{
	static final long serialVersionUID = 2923777482882118309L;

    public MypnaRecipient()
    {
        m_lMessageId = 0;
        m_lUserId = 0;
        m_bNewMessageInd = false;
    }

    long    m_lMessageId;
    long    m_lUserId;
    boolean m_bNewMessageInd;

    public long getMessageId()
    {
        return m_lMessageId;
    }

    public long getUserId()
    {
        return m_lUserId;
    }

    public boolean isNewMessage()
    {
        return m_bNewMessageInd;
    }

    public MypnaRecipient setMessageId(long lId)
    {
        m_lMessageId = lId;
        return this;
    }

    public MypnaRecipient setUserId(long lId)
    {
        m_lUserId = lId;
        return this;
    }

    public MypnaRecipient setNewMessageInd(boolean b)
    {
        m_bNewMessageInd = b;
        return this;
    }

	/**
	 * Takes a MypnaRecipient parameter, so it is chosen only where the argument's static type is
	 * MypnaRecipient, as in Message.addMypnaRecipient. All three fields must match, the new flag
	 * included.
	 */
	public boolean equals(MypnaRecipient rcp)
	{
		if(rcp == null)
			return false;

		return (getMessageId() == rcp.getMessageId()
			&& getUserId() == rcp.getUserId()
			&& isNewMessage() == rcp.isNewMessage());
	}
}
