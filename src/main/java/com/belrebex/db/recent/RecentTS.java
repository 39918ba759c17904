package com.belrebex.db.recent;

import com.belrebex.db.trip.Stop;
import com.belrebex.db.trip.Trip;
import com.belrebex.util.LRUBuffer;

import java.util.Enumeration;
import java.util.Vector;

/**
 * This abstract class manages a fixed size list of objects using a LRU buffer.
 * The list is sync'ed to the db after any add or delete.
 */
public abstract class RecentTS
{
    /**
     * Null means not loaded. getVector and getBuffer load it lazily, put clears it after saving,
     * and delete reloads it.
     */
    private LRUBuffer LRU;
    protected long lUserId;
    private long lNextId = 0;

	public RecentTS(long lUserId)
	{
        this.lUserId = lUserId;
	}

    // creates a unique id based on the list.
    // this is a temporary device until this list is synced to the database.
    // once it is synced, the item id's are whatever is returned from the db.
    public long getNextId()
    {
        // if this is first time or a stale list, then fill it up
        Vector v = getVector();
        if (v != null)  // obj can be Stop or Trip
          for (int nIndex = 0; nIndex < v.size(); nIndex++)
            {
                long lId = 0;
                Object obj = v.elementAt(nIndex);

                if(obj instanceof Stop)
                    lId = ((Stop)obj).getStopId();
                else if(obj instanceof Trip)
                    lId = ((Trip)obj).getTripId();

                // The field is used as a running minimum, with 0 meaning none found yet. The field
                // keeps its value between calls.
                if (lNextId == 0 || lNextId > lId)
                    {
                        lNextId = lId;
                    }
            }

        // if less than zero, decrement it.  otherwise set it to -100
        if (lNextId >= 0)
        {
            // Temp ids are always negative, so they never clash with positive ids from the db.
            // Example: list ids {3, 8} give -100; list ids {5, -100} give -101.
            lNextId = -100;
        }
        else
        {
            lNextId--;
        }

        // Returns the value, then steps the field one lower. Example: a return of -100 leaves -101
        // stored.
        return lNextId--;

    }


    abstract protected void sendBufferToDB();

    /**
     * Override to adjust LU/LA/... times.  Called before put puts it in the buffer.
     */
    abstract protected Object touch(Object obj);

    /**
     * Fills the buffer with trips from the db.
     * Sort order is not important.
     */
    abstract protected LRUBuffer getBufferFromDB();

	/**
	 * Used for debugging
	 */
	public abstract void print();

    /**
     * Deletes a single item and syncs to the database.
     */
    public void delete(Object t)
    {
        if (t == null)
            return;

        // Reloads from the db first, so the delete acts on the stored list and not on a stale
        // cached copy.
        LRU = getBufferFromDB();
        LRU.delete(t);
        sendBufferToDB();
    }

    /**
	 * Returns enumerator of elements in the buffer.
	 */
	public Enumeration elements()
	{
        return getVector().elements();
	}

    public Vector getVector()
    {
        if (LRU == null)
            LRU = getBufferFromDB();

        return LRU.getElementVector();
    }

    public long getUserId()
    {
        return lUserId;
    }

    // for testing
    protected LRUBuffer getBuffer()
    {
        if (LRU == null)
            LRU = getBufferFromDB();

        return LRU;
    }


    /**
     * inserts an object into the buffer and syncs to the database.
     * @return the object bumped.
     */
	protected Object put(Object obj)
	{
        // A null is ignored. Nothing is read or written and null is returned.
        if (obj == null)
            return null;

        // lets always get a fresh list from the db.
        LRU = getBufferFromDB();

        // depending on whether it is a trip or a stop
        // we need to make sure the id is set with a proper negative number
        if(obj instanceof Stop)
        {
        Stop stop = (Stop)obj;

        // Id 0 marks a new stop. A positive address id is reused as the stop id. Otherwise a
        // negative temp id is set on both the stop and its address so the two match.
        if(stop.getStopId() == 0)  // new stop
          {
          // use the address id if it is a real one
          if(stop.getAddress().getAddressId() > 0)
            stop.setStopId( stop.getAddress().getAddressId());
            else
            {
            stop.setStopId( getNextId());
            stop.getAddress().setAddressId(stop.getStopId());
            }
          }
          else
            if(stop.getStopId() < 0)  // stop has temp id.
              if(stop.getAddress().getAddressId()  > 0)  // real id is in address
               stop.setStopId(stop.getAddress().getAddressId());
            }
            else
            if(obj instanceof Trip)
                {
                // Only trips with id 0 get a temp id. Any other id, including a negative one, is
                // kept.
                if(((Trip)obj).getTripId() == 0)
                  ((Trip)obj).setTripId(getNextId());
                }

        // now adjust the recents stops as needed
        Object tBumped = LRU.put(touch(obj));
        // The whole buffer is saved after the put. The cache is then dropped so the next read sees
        // db changes from other instances.
        sendBufferToDB();
        LRU = null; // reset recent trip
        return tBumped;
    }

    public String toString()
    {
        return getVector().toString();
    }
}
