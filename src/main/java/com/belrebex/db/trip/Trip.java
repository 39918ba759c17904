package com.belrebex.db.trip;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.Date;
import java.util.Vector;

/**
 * Class <code>Trip</code> is an encapsulation of an trip.
 */
public class Trip implements Serializable {
    /**
     * Fixed so that Trip objects serialized earlier still deserialize; changing it makes that
     * existing serialized data fail with an InvalidClassException.
     */
    static final long serialVersionUID = -9015637386111867579L;

    /** Maximum label size */
    public static final int LABEL_SIZE = 100;

    /** Routing options */
    public static final int FASTEST = 1;
    public static final int SHORTEST = 2;
    public static final int AVOID_HWY = 3;
    public static final int NO_HWY = 4;
    public static final int PREFER_HWY = 5;
    public static final int EASIEST = 6;

    /**
     * With m_lUserId and m_nTripSeq this forms the database key; all three stay 0 until a setter
     * or a load from the database sets them.
     */
    long m_lTripId = 0;     // database key 1
    long m_lUserId = 0;     // database key 2

    /**
     * @serial This field corresponds to the sequence field in tbTrip.
     */
    int m_nTripSeq = 0;     // database key 3
    /**
     * Holds one of the routing option constants above, FASTEST by default; the constants are int,
     * but this field and its accessors use long.
     */
    long m_lOptionId = FASTEST;
    String m_strLabel = null;
    /**
     * Null means the stops are not loaded yet. getStops then fetches them from the database by
     * trip id, while addStop starts a new empty list instead.
     */
    Vector m_vStop = null;
    boolean bRecentTripInd = false;

    /**
     * The trip information creation time. This corresponds to
     * the trip_ctime in tbTrip. It is only used to retrive from DB,
     * not used to create a new trip to DB.
     */
    Date createTime;

    /**
     * The trip information update time. This corresponds to
     * the trip_utime in tbTrip. It is only used to retrive from DB,
     * not used to create a new trip to DB.
     */
    Date updateTime;

    /**
     * The trip last access time. This corresponds to
     * an action such as navigating the trip. It is only used to retrieve from DB.
     */
    Date lastAccessTime;

    /**
     * Flag indicating whether the trip is saved by user
     */
    boolean bIsSaved = false;

    /**
     * Creates an empty Trip instance
     */
    public Trip() {
    }

    /**
     * Constructs an Trip instance using the specified
     * identifier.  Returns a partially-complete object.
     *
     * @param id trip identifier
     */
    public Trip(long id) {
        m_lTripId = id;
    }

    /**
     * Gets identifier
     * @return trip id
     */
    public long getTripId() {
        return m_lTripId;
    }

    /**
     * Gets the userid
     * @return the owner id
     */
    public long getUserId() {
        return m_lUserId;
    }

    /**
     * Gets the sequence number
     * @return the sequence number
     */
    public int getTripSeq() {
        return m_nTripSeq;
    }

    /**
     * Gets the optionid
     * @return the option id
     */
    public long getOptionId() {
        return m_lOptionId;
    }

    /**
     * Gets the trip label
     * @return the label
     */
    public String getLabel() {
        return m_strLabel;
    }

    /**
     * Gets the recent trip indicator
     * @return true/false
     */
    public boolean isRecentTrip() {
        return bRecentTripInd;
    }

    /**
     * Gets the trip information create time.
     * @return the trip information create time
     */
    public Date getCreateTime() {
        return createTime;
    }

    /**
     * Gets the last trip navigate time.
     * @return the last trip navigate time
     */
    public Date getLastAccessTime() {
        return lastAccessTime;
    }

    /**
     * Gets the trip information update time.
     * @return the trip information update time
     */
    public Date getUpdateTime() {
        return updateTime;
    }

    public boolean isSaved() {
        return bIsSaved;
    }

    /**
     * Updates the trip ID
     * @param tripId the new trip ID number
     * @return new trip setting
     */
    public Trip setTripId(long tripId) {
        m_lTripId = tripId;
        return this;
    }

    /**
     * Updates the user ID
     * @param userId the new user ID number
     * @return new trip setting
     */
    public Trip setUserId(long userId) {
        m_lUserId = userId;
        return this;
    }

    /**
     * Updates the sequence number.
     * @param newTripSeq the new trip sequence number
     * @return new trip setting
     */
    public Trip setTripSeq(int newTripSeq) {
        m_nTripSeq = newTripSeq;
        return this;
    }

    /**
     * Updates the option ID
     * @param newOptionId the new option number
     * @return new trip setting
     */
    public Trip setOptionId(long newOptionId) {
        m_lOptionId = newOptionId;
        return this;
    }

    /**
     * Assigns the label
     * @param label the new label
     * @return new trip setting
     */
    public Trip setLabel(String label) {
        // A null label is stored as an empty string, and longer labels are cut to LABEL_SIZE
        // characters, e.g. a 130-character label keeps its first 100.
        if (label == null) label = "";
        if (label.length() > LABEL_SIZE)
            m_strLabel = label.substring(0, LABEL_SIZE);
        else
            m_strLabel = label;

        return this;
    }

    /**
     * Assigns the recent trip flag
     * @param recentTripInd true/false
     * @return new trip setting
     */
    public Trip setRecentTripInd(boolean recentTripInd) {
        bRecentTripInd = recentTripInd;
        return this;
    }

    /**
     * Assigns the trip information create time.
     * It is only used to retrive from DB.
     * @param createTime the new trip information create time
     * @return new trip setting
     */
    public Trip setCreateTime(Date createTime) {
        this.createTime = createTime;
        return this;
    }

    /**
     * Assigns the trip last navigate time.
     * It is only used to retrive from DB.
     * @param lastAccessTime the new trip last navigate time
     * @return new trip setting
     */
    public Trip setLastAccessTime(Date lastAccessTime) {
        this.lastAccessTime = lastAccessTime;
        return this;
    }

    /**
     * Assigns the trip information update time.
     * It is only used to retrive from DB.
     * @param updateTime the new trip information update time
     * @return new trip setting
     */
    public Trip setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
        return this;
    }

    public Trip setSaved(boolean isSaved) {
        this.bIsSaved = isSaved;
        return this;
    }

    public String getCreateTimeString() {
        if (getCreateTime() != null) {
            // A new formatter on each call means no DateFormat instance, which is not thread-safe,
            // is shared; the text follows the default locale and time zone.
            DateFormat df = DateFormat.getDateTimeInstance(
                DateFormat.LONG, DateFormat.LONG);
            return df.format(getCreateTime());
        }
        return null;
    }

    public String getCreateTimeShortString() {
        if (getCreateTime() != null) {
            DateFormat df = DateFormat.getDateTimeInstance(
                DateFormat.SHORT, DateFormat.SHORT);
            return df.format(getCreateTime());
        }
        return null;
    }

    public String getUpdateTimeString() {
        if (getUpdateTime() != null) {
            DateFormat df = DateFormat.getDateTimeInstance(
                DateFormat.LONG, DateFormat.LONG);
            return df.format(getUpdateTime());
        }
        return null;
    }

    public String getUpdateTimeShortString() {
        if (getUpdateTime() != null) {
            DateFormat df = DateFormat.getDateTimeInstance(
                DateFormat.SHORT, DateFormat.SHORT);
            return df.format(getUpdateTime());
        }
        return null;
    }

    public String getLastAccessTimeString() {
        if (getLastAccessTime() != null) {
            DateFormat df = DateFormat.getDateTimeInstance(
                DateFormat.LONG, DateFormat.LONG);
            return df.format(getLastAccessTime());
        }
        return null;
    }

    public String getLastAccessTimeShortString() {
        if (getLastAccessTime() != null) {
            DateFormat df = DateFormat.getDateTimeInstance(
                DateFormat.SHORT, DateFormat.SHORT);
            return df.format(getLastAccessTime());
        }
        return null;
    }

    /**
     * Gets the stop list
     * @return the stop Vector
     */
    public Vector getStops() {
        // Loaded lazily by trip id. If the fetch throws, the error is printed and null is
        // returned, and the next call tries the database again.
        if (m_vStop == null) {
            TripManager tripManager = new TripManagerImp();
            try {
                m_vStop = tripManager.fetchAllStop(getTripId());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return m_vStop;
    }

    /**
     * Assigns the stop list
     * @param stops a Vector
     * @return new trip setting
     */
    public Trip setStops(Vector stops) {
        m_vStop = stops;
        return this;
    }

    /**
     * Adds a Stop
     * @param stop a stop to add
     */
    public void addStop(Stop stop) {
        // Starts an empty list when none is held, so stops already stored for this trip are not
        // loaded first and the list holds only the added stops.
        if (null == m_vStop)
             m_vStop = new Vector();
        m_vStop.addElement(stop);
    }

    /**
     * Equality method.
     * It only compares the sequence of stop in the two trips,
     * while ignoring other trip settings such as tripid, label, etc.
     *
     * @param obj the object to be compared
     * @return true if the object is identical to this object
     */
    public boolean equals(Object obj) {
        if( !( obj instanceof Trip) )
            return false;

        Trip t = (Trip)obj;

        // Either call may query the database when that trip's stops are not loaded yet, so the
        // result depends on each trip's id.
        Vector vStops_1 = this.getStops();
        Vector vStops_2 = t.getStops();

        // Two null stop lists are equal and one null list is not; otherwise both lists need the
        // same size and pairwise equal stops in the same order.
        if( vStops_1 != null && vStops_2 != null) {
            if( vStops_1.size() != vStops_2.size() )
                return false;

            for( int i=0; i< vStops_1.size(); i++) {
                // Every element must be a Stop, or the cast throws ClassCastException.
                Stop s1 = (Stop)vStops_1.elementAt(i);
                Stop s2 = (Stop)vStops_2.elementAt(i);

                if( !s1.equals( s2) )
                    return false;
            }
            return true;
        } else if( vStops_1 == null && vStops_2 == null)
            return true;

        return false;
    }

    /**
     * Hash code consistent with equals: based only on the number of stops.
     *
     * @return the hash code
     */
    public int hashCode() {
        Vector vStops = getStops();
        return (vStops == null) ? 0 : vStops.size();
    }

    public String toString() {
        // Trip id 42 with label "Home" gives "42, Home"; an unset label prints as null.
        return (new StringBuffer())
            .append(getTripId())
            .append(", ")
            .append(getLabel())
            .toString();
    }
}
