/*
 * Holds one addressee of a message: a type code (group, community, email or phone), a numeric
 * recipient id and a recipient string. equals compares the message id, type and recipient id for
 * every type. It compares the string only for types other than group and community.
 */
package com.belrebex.db.msg;

import java.io.Serializable;

public class Recipient implements Serializable
{
	static final long serialVersionUID = -2065552617054763173L;

	/**
	 * Type codes for m_lRecipientTypeId, which is held as a long although these constants are int.
	 */
	public static final int RT_GROUP = 1;
	public static final int RT_COMMUNITY = 2;
	public static final int RT_EMAIL = 3;
	public static final int RT_PHONE = 4;

    public Recipient()
    {
        m_lMessageId = 0;
        m_lRecipientTypeId = 0;
        m_lRecipientId = 0;
        m_strRecipient = null;
    }

	long m_lMessageId;
	long m_lRecipientTypeId;
	long m_lRecipientId;
	String m_strRecipient;

    public long getMessageId()
    {
        return m_lMessageId;
    }

    public long getRecipientTypeId()
    {
        return m_lRecipientTypeId;
    }

    public long getRecipientId()
	{
		return m_lRecipientId;
	}

	public String getRecipient()
	{
		return m_strRecipient;
	}

	public Recipient setMessageId(long lId)
	{
		m_lMessageId = lId;
		return this;
	}

	public Recipient setRecipientTypeId(long typeId)
	{
		m_lRecipientTypeId = typeId;
		return this;
	}

	public Recipient setRecipientId(long reciId)
	{
		m_lRecipientId = reciId;
		return this;
	}

	public Recipient setRecipient(String recipient)
	{
		m_strRecipient = recipient;
		return this;
	}

	public boolean equals(Recipient rcp)
	{
		if(rcp == null)
			return false;

		boolean bReturn = getMessageId() == rcp.getMessageId()
			    && getRecipientTypeId() == rcp.getRecipientTypeId()
				&& getRecipientId() == rcp.getRecipientId();

		// For group and community types the string is ignored; for any other type, including the
		// default 0, both strings must be non-null and equal. Two RT_EMAIL entries with the same
		// ids but null strings are unequal, while two RT_GROUP entries with the same ids and
		// different strings are equal.
		if(getRecipientTypeId() != RT_GROUP && getRecipientTypeId() != RT_COMMUNITY)
			bReturn = bReturn && (getRecipient() != null 
			    && rcp.getRecipient() != null
				&& getRecipient().equals(rcp.getRecipient()));
		
		return bReturn;
	}
}
