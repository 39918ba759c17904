/*
 * Holds one item attached to a message: a type code plus at most one of a trip, a point of
 * interest or an address entry. The type code decides which reference getLabel reads, so the type
 * id must be set to match whichever reference was filled. Setters return the instance so calls can
 * be chained.
 */
package com.belrebex.db.msg;

import com.belrebex.db.address.AddressInfo;
import com.belrebex.db.poi.Poi;
import com.belrebex.db.trip.Trip;

import java.io.Serializable;

public class Attachment implements Serializable
{
	static final long serialVersionUID = -3645020879429783196L;

	/**
	 * Type codes stored in m_nAttachmentTypeId, which getLabel and Message.hasAttachment compare
	 * against. Codes 3 to 6 all route to the address entry.
	 */
	public static final int AT_POI = 1;
	public static final int AT_TRIP = 2;
	public static final int AT_CONTACT_PERSONAL = 3;
	public static final int AT_CONTACT_HOME = 4;
	public static final int AT_CONTACT_ALL = 5;
	public static final int AT_CONTACT_PROFESSIONAL = 6;


    public Attachment()
    {
        // Type id 0 matches none of the AT_ constants, so a fresh instance's getLabel returns the
        // empty string.
        m_lMessaeId = 0;
        m_lAttachmentId = 0;
        m_nAttachmentTypeId = 0;
		m_trip = null;
		m_poi = null;
		m_addressInfo = null;
    }

    long m_lMessaeId;
    long m_lAttachmentId;
    int m_nAttachmentTypeId;
    Trip m_trip;
    Poi m_poi;
    AddressInfo m_addressInfo;

	public long getMessageId()
	{
		return m_lMessaeId;
	}

	public long getAttachmentId()
	{
		return m_lAttachmentId;
	}

	public int getAttachmentTypeId()
	{
		return m_nAttachmentTypeId;
	}

    public Trip getTrip()
    {
        return m_trip;
    }

    public Poi getPoi()
    {
        return m_poi;
    }

    public AddressInfo getAddressInfo()
    {
        return m_addressInfo;
    }

    public String getLabel()
    {
        // Picks the label source by type code: AT_POI reads the point's brand name, AT_TRIP the
        // trip label, any of the four contact codes the address label, and anything else gives an
        // empty string. The reference for the chosen type must be non-null or this throws
        // NullPointerException; for example, type 2 with no trip set fails even when a point is
        // set.
        if(getAttachmentTypeId() == AT_POI)
            return getPoi().getBrandName();
        else if(getAttachmentTypeId() == AT_TRIP)
            return getTrip().getLabel();
        else if(getAttachmentTypeId() == AT_CONTACT_PERSONAL ||
                getAttachmentTypeId() == AT_CONTACT_HOME ||
                getAttachmentTypeId() == AT_CONTACT_ALL ||
                getAttachmentTypeId() == AT_CONTACT_PROFESSIONAL)
            return getAddressInfo().getLabel();
        else
            return "";
    }

	public Attachment setMessageId(long lId)
	{
		m_lMessaeId = lId;
        return this;
	}

	public Attachment setAttachmentId(long lId)
	{
		m_lAttachmentId = lId;
        return this;
	}

	public Attachment setAttachmentTypeId(int nId)
	{
		m_nAttachmentTypeId = nId;
        return this;
	} 

    public Attachment setTrip(Trip trip)
    {
		m_trip = trip;
        return this;
	} 

    public Attachment setPoi(Poi poi)
    {
		m_poi = poi;
        return this;
	} 

    public Attachment setAddressInfo(AddressInfo addrInfo)
    {
		m_addressInfo = addrInfo;
        return this;
	} 
}
