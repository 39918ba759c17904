/*
 * Holds one message with sender names, subject, body, event details (location name and phone,
 * contact, time, address), creation time, an unread flag and three optional lists: attachments,
 * recipients and MypnaRecipient entries. Each list is null until its add method creates it or a
 * setter assigns one. Every reader here checks for null before iterating. hasAttachment and
 * getContacts scan the attachment list by the type codes from Attachment, while the time helpers
 * format the two dates in LONG or SHORT styles of the default locale. Setters return the instance
 * for chaining.
 */
package com.belrebex.db.msg;

import com.belrebex.db.address.Address;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

public class Message implements Serializable
{
	static final long serialVersionUID = 3254554049873820472L;

    public Message()
    {
        m_lMessageId = 0;
        m_lCommunityId = 0;
        m_lUserId = 0;
        m_strEventLocationName = "";
        m_strEventLocationPhone = "";
        m_strSubject = "";
        m_strContactName = "";
        m_strContactPhone = "";
		m_strSender = "";
		m_strSenderFname = "";
		m_strSenderLname = "";
        m_dateEventTime = null;
        m_dateCreateTime = null;
        m_strMessage = "";
		m_bWapAlertInd = false;
        // The three lists start null rather than empty, so callers of getAttachments,
        // getRecipients and getMypnaRecipients must handle null.
        m_vAttachments = null;
        m_vRecipients = null;
        m_vMypnaRecipients = null;
        m_cEventAddress = null;
        m_bNewMessage = false;
    }

    long    m_lMessageId;
    long 	m_lCommunityId;
    long    m_lUserId;
    String	m_strEventLocationName;
    String	m_strEventLocationPhone;
    String	m_strSubject;
    String	m_strContactName;
    String	m_strContactPhone;
    String	m_strSender;
	String	m_strSenderFname;
	String  m_strSenderLname;
    Date	m_dateEventTime;
    Date	m_dateCreateTime;
    String	m_strMessage;
    boolean	m_bWapAlertInd;
    Vector  m_vAttachments;     //vector of Attachment
    Vector  m_vRecipients;      //vector of Recipient
    Vector  m_vMypnaRecipients; //vector of MypnaRecipient
    Address	m_cEventAddress;
    boolean	m_bNewMessage;

    public long getMessageId()
    {
        return m_lMessageId;
    }

    public long getCommunityId()
    {
        return m_lCommunityId;
    }

    public long getUserId()
    {
        return m_lUserId;
    }

    public String getEventLocationName()
    {
        return m_strEventLocationName;
    }

    public String getEventLocationPhone()
    {
        return m_strEventLocationPhone;
    }

    public String getSubject()
    {
		return m_strSubject;
    }

    public String getContactName()
    {
        return m_strContactName;
    }

    public String getContactPhone()
    {
        return m_strContactPhone;
    }

    public Date getEventTime()
    {
        return m_dateEventTime;
    }

    public Date getCreateTime()
    {
        return m_dateCreateTime;
    }

   public String getMessage()
    {
        return m_strMessage;
    }

    public boolean getWapAlertInd()
    {
        return m_bWapAlertInd;
    }

    public Vector getAttachments()
    {
        return m_vAttachments;
    }

    public Vector getRecipients()
    {
        return m_vRecipients;
    }

    public Vector getMypnaRecipients()
    {
        return m_vMypnaRecipients;
    }

    public Address getEventAddress()
    {
        return m_cEventAddress;
    }

    public boolean getNewMessageInd()
    {
        return m_bNewMessage;
    }

    public String getSender()
    {
        return m_strSender;
    }

    public String getSenderFirst()
    {
        return m_strSenderFname;
    }

    public String getSenderLast()
    {
        return m_strSenderLname;
    }


    /**
     * Returns how many attachments carry the given type code, not a yes/no answer; for example, a
     * list of two trips and one point gives hasAttachment(AT_TRIP) == 2. A null list gives 0, and
     * every element must be an Attachment or the cast throws ClassCastException.
     */
    public int hasAttachment(int nTypeId)
    {
		if(null == getAttachments())
			return 0;

		int nCount = 0;

        for(int i = 0; i < getAttachments().size(); i++)  
        {
            Attachment attc = (Attachment) getAttachments().elementAt(i);
            if(nTypeId == attc.getAttachmentTypeId())
                nCount++;
        }

		return nCount;
    }

    /**
     * Each has-method returns a count for one type code, so callers test the result against 0.
     */
    public int hasTrip()
    {
        return this.hasAttachment(Attachment.AT_TRIP); 
    }

    /**
     * Counts only attachments typed AT_CONTACT_ALL; the personal, home and professional contact
     * codes are not included.
     */
    public int hasContact()
    {
        return this.hasAttachment(Attachment.AT_CONTACT_ALL); 
    }

    public int hasPoi()
    {
        return this.hasAttachment(Attachment.AT_POI); 
    }

    /**
     * Each of the four time helpers builds a fresh DateFormat in the default locale and returns
     * null when its date is unset. The event and create variants differ only in which date they
     * read. The Short variants differ only in using SHORT instead of LONG styles.
     */
    public String getEventTimeString()
    {
        if(getEventTime() != null)
        {
            DateFormat df = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG);  		
            return df.format(getEventTime());
        }

		return null;
    }

	public String getCreateTimeString()
	{
        if(getCreateTime() != null)
        {
            DateFormat df = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG);  		
            return df.format(getCreateTime());
        }

		return null;
	}

    public String getEventTimeShortString()
    {
        if(getEventTime() != null)
        {
            DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);  		
            return df.format(getEventTime());
        }

		return null;
    }

	public String getCreateTimeShortString()
	{
        if(getCreateTime() != null)
        {
            DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);  		
            return df.format(getCreateTime());
        }

		return null;
	}

    /**
     * Collects the AT_CONTACT_ALL attachments into a new Vector in list order; for example, one
     * trip plus two contacts yields a Vector of the two contacts. It returns null both when there
     * is no attachment list and when nothing matches, never an empty Vector.
     */
    public Vector getContacts()
    {
	if(null == getAttachments())
            return null;

	Vector vCon = null;

        for(int i = 0; i < getAttachments().size(); i++)  
        {
            Attachment attc = (Attachment) getAttachments().elementAt(i);
            if(Attachment.AT_CONTACT_ALL == attc.getAttachmentTypeId())
            {
                // The result Vector is created only on the first match, which is why no match
                // leaves it null.
                if(vCon == null)
                    vCon = new Vector();

		vCon.addElement(attc);
	    }
        }

	return vCon;
    }

    /**
     * Creates the list on first use and appends the argument as given, a null included, without
     * any duplicate check.
     */
    public void addAttachments(Attachment attachment)
    {
        if(null==m_vAttachments)
        {
            m_vAttachments = new Vector();
        }

        m_vAttachments.addElement(attachment);
    }

    /**
     * Null recipients are dropped, while any other recipient is appended even if an equal one is
     * already present.
     */
    public void addRecipient(Recipient recipient)
    {
		if(recipient == null)
			return;

        if(null==m_vRecipients)
        {
            m_vRecipients = new Vector();
        }

        m_vRecipients.addElement(recipient);
    }

    /**
     * Adds a user recipient only if no existing entry matches it, so repeated calls with equal
     * values leave a single entry.
     */
    public void addMypnaRecipient(MypnaRecipient rcp)
    {
		if(rcp == null)
			return;

        if(null==m_vMypnaRecipients)
        {
            m_vMypnaRecipients = new Vector();
        }

		Enumeration e = m_vMypnaRecipients.elements();

        while(e.hasMoreElements()) 
        {
            MypnaRecipient r = (MypnaRecipient) e.nextElement();
            // r has static type MypnaRecipient, so this binds to
            // MypnaRecipient.equals(MypnaRecipient), which matches on message id, user id and the
            // new-message flag. Two entries for the same user that differ only in that flag are
            // both kept.
            if(rcp.equals(r))
				return;
        }

        m_vMypnaRecipients.addElement(rcp);
    }

    /**
     * The list setters store the given Vector itself, null included, replacing whatever the add
     * methods built.
     */
    public Message setAttachments(Vector v)
    {
        m_vAttachments = v;
        return this;
    }

    public Message setRecipients(Vector v)
    {
        m_vRecipients = v;
        return this;
    }

    /**
     * Entries set here bypass the duplicate check that addMypnaRecipient applies.
     */
    public Message setMypnaRecipients(Vector v)
    {
        m_vMypnaRecipients = v;
        return this;
    }

    public Message setEventAddress(Address addr)
    {
        m_cEventAddress = addr;
        return this;
    }

    public Message setMessageId(long lId)
    {
        m_lMessageId = lId;
        return this;
    }

    public Message setCommunityId(long lId)
    {
        m_lCommunityId = lId;
        return this;
    }

    public Message setUserId(long lId)
    {
        m_lUserId = lId;
        return this;
    }

    public Message setEventLocationName(String strName)
    {
        m_strEventLocationName = strName;
        return this;
    }

    public Message setEventLocationPhone(String str)
    {
        m_strEventLocationPhone = str;
        return this;
    }

    public Message setSubject(String str)
    {
        m_strSubject = str;
        return this;
    }

    public Message setContactName(String str)
    {
        m_strContactName = str;
        return this;
    }

    public Message setContactPhone(String str)
    {
        m_strContactPhone = str;
        return this;
    }

	public Message setMessage(String str)
	{
        m_strMessage = str;
        return this;
	}

    public Message setEventTime(Date dt)
    {
        m_dateEventTime = dt;
        return this;
    }

	public Message setCreateTime(Date dt)
	{
        m_dateCreateTime = dt;
        return this;
	}

	public Message setWapAlertInd(boolean b)
	{
        m_bWapAlertInd = b;
        return this;
	}

    public Message setSender(String s)
    {
        m_strSender = s;
        return this;
    }

	public Message setSenderFirst(String s)
    {
        m_strSenderFname = s;
        return this;
    }

    public Message setSenderLast(String s)
	{
        m_strSenderLname = s;
        return this;
	}

	public Message setNewMessageInd(boolean b)
	{
        m_bNewMessage = b;
        return this;
	}
}
