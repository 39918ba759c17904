/*
 * Keeps a user's most recent trips, at most SIZE of them, by filling in the hooks of RecentTS: the
 * base class calls getBufferFromDB to load trips from RecentTSManager into an LRUBuffer, touch to
 * stamp a trip before buffering it, and sendBufferToDB to save the whole buffer back. The base put
 * and delete always reload from the database first and save afterwards, so two instances for the
 * same user see each other's changes on their next load. Database failures are logged through
 * Global.P and turned into null or false results instead of being thrown. main runs a short
 * scenario with two instances sharing one user id.
 */
package com.belrebex.db.recent;

import com.belrebex.db.address.Address;
import com.belrebex.db.trip.Stop;
import com.belrebex.db.trip.Trip;
import com.belrebex.db.trip.sync.RecentTSManager;
import com.belrebex.util.Global;
import com.belrebex.util.LRUBuffer;

import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * RecentTrips is a keeper
 */
public class RecentTrips extends RecentTS
{
    /**
     * Maximum number of recent trips kept.
     */
    public static final int SIZE = 10;

    /**
     * Constructor.
     */
	public RecentTrips(long lUserId)
	{
        // Only stores the user id; nothing is read from the database until a method needs the
        // buffer.
        super(lUserId);
	}

    /**
     * Finds and returns a given trip by its id
     */
    public Trip findTrip(long lTripId)
    {
        try
        {
            // elements() goes through getVector, which fetches from the database only when no
            // buffer is cached; put clears that cache, so a search after a put sees fresh data.
            Enumeration e = super.elements();

            while (e.hasMoreElements())
            {
                // Every element is cast to Trip; a non-Trip element throws ClassCastException,
                // which the catch below logs before null is returned.
                Trip trip = (Trip)(e.nextElement());

                if (trip.getTripId() == lTripId)
                    return trip;
            }
        }
        catch (Exception ex)
        {
            Global.P(1, "RecentTrips::findTrip() - " + ex.getMessage());
            Global.P(ex);
        }

        // Reached both when no trip has the id and after a logged failure, so null does not tell
        // the two apart.
        return null;
    }

    /**
     * removes all items from the list
     * @param lUserId
     */
    public boolean deleteAll(long lUserId)
    {
        try
        {
            // Works in the database through a new manager for the id passed in, not through the
            // buffer, so a buffer already cached in this object keeps its old trips until it is
            // reloaded.
            return new RecentTSManager().deleteAllRecentTrip(lUserId);
        }
        catch (Exception ex)
        {
            Global.P(1, "RecentTrips::deleteAll() - " + ex.getMessage());
            Global.P(ex);
        }

        return false;
    }


    //  this merely returns a buffer of recent trips, sort order is not important
    // for it is maintained with the LRU
    protected LRUBuffer getBufferFromDB()
    {
        try
          {
           // Each call builds a fresh buffer capped at SIZE from the full fetch; put and delete in
           // the base class rely on this to start from the database's current state.
           return  new LRUBuffer(new RecentTSManager().fetchAllRecentTrip(lUserId),
                     SIZE);
          }
        catch (Exception ex)
           {
            Global.P(1, "RecentTrips::getBufferFromDB() - " +
                     ex.getMessage());
            Global.P(ex);
           }

         // Returned only after a failure has been logged.
         return null;

    }


    /**
     * Inserts a single recent trip into the list and  syncs to the database.
     */
    public Trip put(Trip trip)
    {
        // The base class gives the trip a temporary negative id if its id is 0, stamps it through
        // touch, buffers it, saves, and drops its cache; the object the buffer pushed out is cast
        // back to Trip.
        return (Trip)super.put(trip);
    }

    //overridden method from RecentTS
    protected void sendBufferToDB()
       {
       try
           {
           // super.getVector() returns the buffer that put or delete has just set, so the whole
           // current list is sent in one call.
           new RecentTSManager().saveAllRecentTrip(lUserId, super.getVector());
           }
       catch (Exception ex)
           {
           Global.P(1, "RecentTrips::syncToDB - " + ex.getMessage());
           Global.P(ex);
           }

       }


    protected Object touch(Object obj)
    {
          Trip trip = (Trip)obj;

          if(trip == null)
            return trip;

          // Each time comes from its own clock read, so the two can differ by a millisecond; both
          // mark when the trip was last put into the list.
          trip.setUpdateTime(new Date(System.currentTimeMillis()));
          trip.setLastAccessTime(new Date(System.currentTimeMillis()));

          return trip;
    }


    /**
     * Print the trips and all their stops. Used for debugging.
     */
    public void print()
    {
        Global.P(1, "-------- Recent Trip Details --------");

        // getBuffer fetches from the database when nothing is cached, so printing can trigger a
        // read.
        Vector v = super.getBuffer().getElementVector();
        for (int nX = 0; v != null && nX < v.size(); nX ++)
        {
            Trip trip = (Trip)v.elementAt(nX);

            Global.P(1, "    trip = " + trip + "/" +
                     trip.getUpdateTimeString() );

            // Print out the stops of the trip.
            Vector v2 = trip.getStops();
            for (int nIndex = 0; nIndex < v2.size(); nIndex++)
            {
                Stop stop = (Stop)v2.elementAt(nIndex);

                Global.P(1, "        stop = " + stop + "/" +
                         stop.getAddress().getLat() + ", " +
                         stop.getAddress().getLon());
            }
        }
    }

    /**
     * For testing!
     */
    public static void main(String[] args) throws Exception
    {
        // Number of trips to insert into the recent list
        int nTrips = 5;

        // Keeps the count at 4 or more because the scenario below reads trips 1, 2 and 3; an
        // argument of 2, for example, still gives 4 trips.
        if (args.length > 0)
            nTrips = Math.max(new Integer(args[0]).intValue(), 4);

        long lUserId = 100;
        // Two instances for user 100 stand for two clients of one account; each reloads from the
        // database on put and delete.
        RecentTrips webUser = new RecentTrips(lUserId);
        RecentTrips wapUser = new RecentTrips(lUserId);

        RecentTSManager recentTripDBProxy = new RecentTSManager();

        // Construct some test trips.
        Vector trips = new Vector();
        for (int nX = 0; nX < nTrips; nX ++)
        {
            // Ids run from 0 to nTrips - 1, and the stop and address reuse the same number, so
            // trip_1 has stop id 1 and address id 1.
            Trip trip = new Trip(nX);

            trip.setUserId(lUserId);
            trip.setLabel("trip_" + nX);
            trip.setUpdateTime(new Date(System.currentTimeMillis()));

            Stop s = new Stop();

            s.setStopId(nX);

            Address a = new Address();
            a.setAddressId(nX);
            a.setStreet((new Integer(nX)).toString());

            s.setAddress(a);
            trip.addStop(s);

            trips.addElement(trip);

            // The 10 ms pause gives each trip a distinct update time.
            Thread.sleep(10);
        }

        // Insert enough trips to fill the list without bumping.
        Vector db = new Vector();
        // Copied newest first, so with 5 trips db holds trip_4 down to trip_0.
        for (int nX = trips.size() - 1; nX >= 0; nX --)
            db.addElement(trips.elementAt(nX));

        // Seeds the database directly, bypassing any buffer; 5 trips fit under SIZE, so nothing is
        // bumped.
        recentTripDBProxy.saveAllRecentTrip(db);


        System.out.println("Wap user sees ");
        System.out.println(wapUser.getVector() + "\n");

        System.out.println("Wap user looks at trip_1 and now sees");
        // put reloads, touches trip_1 and saves, then clears wapUser's cache so its next getVector
        // fetches again.
        wapUser.put((Trip)trips.elementAt(1));
        System.out.println(wapUser.getVector() + "\n");

        Thread.sleep(10);

        System.out.println("Web user sees");
        // This is webUser's first read, so it fetches the list as saved after wapUser's put.
        System.out.println(webUser.getVector() + "\n");

        Thread.sleep(100);

        System.out.println("Web user looks at trip_2 and now sees");
        webUser.put((Trip)trips.elementAt(2));
        System.out.println(webUser.getVector() + "\n");

        Thread.sleep(10);

        System.out.println("Wap user sees");
        // wapUser's own put cleared its cache, so this read fetches and shows webUser's put of
        // trip_2.
        System.out.println(wapUser.getVector() + "\n");

        Thread.sleep(100);

        System.out.println("\nWeb user deletes trip_3 and now sees");
        // delete reloads, removes trip_3 and saves, but unlike put leaves the reloaded buffer
        // cached, so the next getVector shows it without fetching.
        webUser.delete(trips.elementAt(3));
        System.out.println(webUser.getVector() + "\n");

    }
}
