/*
 * Passes recent-stop requests for a user straight to one RecentTSManager from the sync package,
 * the same manager type RecentTrips uses. Unlike RecentStops, its delete, single fetch and update
 * calls carry a timeStamp and sourceFlag, and it adds array, paging, query, insert and sync calls.
 * Each method makes exactly one call and returns the manager's result unchanged, with no checks,
 * caching or error handling of its own.
 */
package com.belrebex.db.recent.sync;

import com.belrebex.db.trip.Stop;
import com.belrebex.db.trip.sync.RecentTSManager;
import com.belrebex.db.trip.sync.SyncInfo;

import java.util.Vector;

/**
 * SyncRecentStops delegates recent stop operations to the RecentTSManager.
 *
 */
public class SyncRecentStops {
  public static final int SIZE = 10;

  /**
   * Created once in the constructor and never reassigned, so every call on one SyncRecentStops
   * reaches the same manager instance.
   */
  private RecentTSManager recentStopDBProxy = null;

  /**
   * Constructor.
   */
  public SyncRecentStops() {
    recentStopDBProxy = new RecentTSManager();
  }

  public int countRecentStop(long lUserId) {
    // Returns the manager's count for the user as it is.
    return recentStopDBProxy.countRecentStop(lUserId);
  }

  /**
   * removes all items from the list.
   * @param lUserId - userId
   */
  public boolean deleteAllRecentStops(long lUserId,
                                      long timeStamp, String sourceFlag) {
    // Removes all of the user's recent stops through the manager, passing timeStamp and sourceFlag
    // along; the boolean is the manager's own.
    return recentStopDBProxy.
        deleteAllRecentStops(lUserId, timeStamp, sourceFlag);
  }

  /**
   * Removes a single recent stop from the list and  syncs to the database.
   * @param lUserId - userId
   * @param recentStopId
   */
  public boolean deleteRecentStop(long lUserId, long recentStopId,
                                  long timeStamp, String sourceFlag) {
    return recentStopDBProxy.deleteRecentStop(lUserId, recentStopId, timeStamp,
                                              sourceFlag);
  }

  /**
   * The id array is passed as it is, so an empty or null array is handled, if at all, by the
   * manager.
   */
  public boolean deleteRecentStops(long lUserId, long[] recentStopIds,
                                   long timeStamp, String sourceFlag) {
    return recentStopDBProxy.deleteRecentStops(lUserId, recentStopIds,
                                               timeStamp, sourceFlag);
  }

  public Vector fetchAllRecentStops(long lUserId) {
    return recentStopDBProxy.fetchAllRecentStops(lUserId);
  }

  public Stop[] fetchMoreRecentStops(long lUserId, long recentStopId,
                                     int number) {
    // recentStopId and number go through unchanged; the manager decides how they bound the
    // returned array.
    return recentStopDBProxy.fetchMoreRecentStops(lUserId, recentStopId,
                                                  number);
  }

  public Vector fetchAllRecentStops(long lUserId, String sourceFlag) {
    // Overload that adds a sourceFlag; the one-argument form above passes none.
    return recentStopDBProxy.fetchAllRecentStops(lUserId, sourceFlag);
  }

  public Stop fetchRecentStop(long lUserId, long lStopId,
                              long timeStamp, String sourceFlag) {
    return recentStopDBProxy.fetchRecentStop(lUserId, lStopId, timeStamp,
                                             sourceFlag);
  }

  public Stop[] fetchRecentStops(long lUserId, long[] lStops) {
    // Takes an array of stop ids and returns whatever array the manager builds for them.
    return recentStopDBProxy.fetchRecentStops(lUserId, lStops);
  }

  public SyncInfo insertRecentStops(long lUserId, long timeStamp,
                                    Stop[] stops) {
    // Returns the SyncInfo the manager builds for the inserted stops.
    return recentStopDBProxy.insertRecentStops(lUserId, timeStamp, stops);
  }

  public Stop[] queryRencentStop(long lUserId, long lRecentStopId,
                                 String name, int number) {
    // Keeps the manager's spelling, queryRencentStop, in both names.
    return recentStopDBProxy.queryRencentStop(lUserId, lRecentStopId, name,
                                              number);
  }

  public SyncInfo syncRecentStops(long lUserId, long timeStamp) {
    // Returns the manager's SyncInfo for the user and timeStamp; this class adds nothing to it.
    return recentStopDBProxy.syncRecentStops(lUserId, timeStamp);
  }

  public boolean updateRecentStop(long lUserId, long timeStamp,
                                  Stop stop) {
    return recentStopDBProxy.updateRecentStop(lUserId, timeStamp, stop);
  }

  public boolean updateRecentStops(long lUserId, long timeStamp,
                                   Stop[] stops) {
    return recentStopDBProxy.updateRecentStops(lUserId, timeStamp, stops);
  }

  public boolean updateRecentStops(long lUserId, long timeStamp,
                                   Vector vStops) {
    // The Vector form goes to the manager's Vector overload, the array form above to its array
    // overload.
    return recentStopDBProxy.updateRecentStops(lUserId, timeStamp, vStops);
  }

}
