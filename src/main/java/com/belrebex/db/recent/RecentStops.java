package com.belrebex.db.recent;

import com.belrebex.db.trip.RecentTSManager;
import com.belrebex.db.trip.Stop;

import java.util.Vector;

/**
 * RecentStops is a keeper
 */
public class RecentStops
{
    /**
     * Same cap of 10 as RecentTrips.SIZE and SyncRecentStops.SIZE.
     */
    public static final int SIZE = 10;

    private RecentTSManager recentStopDBProxy = null;

    /**
     * Constructor.
     */
	public RecentStops()
	{
        // Every method below forwards its arguments unchanged to this one manager, so return
        // values and failures are the manager's own.
        recentStopDBProxy = new RecentTSManager();
	}

   public int countRecentStop(long lUserId)
    {
    return recentStopDBProxy.countRecentStop(lUserId);
    }



  /**
   * Uses the db.trip RecentTSManager, not the db.trip.sync one that RecentTrips and the sync
   * classes use.
   */
  public  boolean updateRecentStop(long lUserId, Stop stop)
  {
  return recentStopDBProxy.updateRecentStop(lUserId, stop);
  }

   /**
    * removes all items from the list
    * @param lUserId - userId
    */
    public boolean deleteAllRecentStops(long lUserId)
    {
        return recentStopDBProxy.deleteAllRecentStops(lUserId);
    }

    /**
    * Removes a single recent stop from the list and  syncs to the database.
    * @param lUserId - userId
    * @param recentStopId
    */
    public boolean deleteRecentStop(long lUserId, long recentStopId)
    {
        return recentStopDBProxy.deleteRecentStop(lUserId, recentStopId);
    }

    public Vector fetchAllRecentStops(long lUserId)
    {
        return recentStopDBProxy.fetchAllRecentStops(lUserId);
    }
    /**
     * sourceFlag is passed through as given; this class gives it no meaning.
     */
    public Vector fetchAllRecentStops(long lUserId, String sourceFlag)
    {
        return recentStopDBProxy.fetchAllRecentStops(lUserId, sourceFlag) ;
    }

    public Stop fetchRecentStop(long lUserId,long lStopId)
    {
        return recentStopDBProxy.fetchRecentStop(lUserId, lStopId);
    }

 }
