/*
 * Passes favorite-stop requests for a user straight to one FavoriteManager, whose methods carry
 * recent-stop names for the same operations. Each method makes exactly one call and returns its
 * result unchanged, with timeStamp, sourceFlag and id arrays handed through as given; nothing here
 * checks, caches or catches errors.
 */
package com.belrebex.db.recent.sync;

import com.belrebex.db.trip.Stop;
import com.belrebex.db.trip.sync.FavoriteManager;
import com.belrebex.db.trip.sync.SyncInfo;

import java.util.Vector;

/**
 * SyncFavorite delegates favorite operations to the FavoriteManager.
 */
public class SyncFavorite {
  /**
   * Created once in the constructor and never reassigned, so every call on one SyncFavorite
   * reaches the same manager instance.
   */
  private FavoriteManager myFavoriteDBProxy = null;

  /**
   * Constructor.
   */
  public SyncFavorite() {
    myFavoriteDBProxy = new FavoriteManager();
  }

  public int countFavorite(long lUserId) {
    // Returns the manager's countRecentStop result for the user as it is.
    return myFavoriteDBProxy.countRecentStop(lUserId);
  }

  public boolean deleteAllFavorite(long lUserId, long timeStamp,
                                   String sourceFlag) {
    return myFavoriteDBProxy.deleteAllRecentStops(lUserId, timeStamp,
                                                  sourceFlag);
  }

  /**
   * Single-id delete; timeStamp and sourceFlag go to deleteRecentStop untouched.
   */
  public boolean deleteFavorite(long lUserId, long recentStopId,
                                long timeStamp, String sourceFlag) {
    return myFavoriteDBProxy.deleteRecentStop(lUserId, recentStopId, timeStamp,
                                              sourceFlag);
  }

  /**
   * The array is passed as it is, so an empty or null array is handled, if at all, by the
   * manager's deleteRecentStops.
   */
  public boolean deleteFavorites(long lUserId, long[] recentStopIds,
                                 long timeStamp, String sourceFlag) {
    return myFavoriteDBProxy.deleteRecentStops(lUserId, recentStopIds,
                                               timeStamp, sourceFlag);
  }

  public Vector fetchAllFavorites(long lUserId) {
    return myFavoriteDBProxy.fetchAllRecentStops(lUserId);
  }

  /**
   * Overload that adds a sourceFlag; the one-argument form above passes none.
   */
  public Vector fetchAllFavorites(long lUserId, String sourceFlag) {
    return myFavoriteDBProxy.fetchAllRecentStops(lUserId, sourceFlag);
  }

  public Stop fetchFavorite(long lUserId, long lStopId, long timeStamp,
                            String sourceFlag) {
    return myFavoriteDBProxy.fetchRecentStop(lUserId, lStopId, timeStamp,
                                             sourceFlag);
  }

  public Stop[] fetchFavorites(long lUserId, long[] lStops) {
    return myFavoriteDBProxy.fetchRecentStops(lUserId, lStops);
  }

  /**
   * recentStopId and number go to fetchMoreRecentStops unchanged, so how they bound the result is
   * decided by the manager.
   */
  public Stop[] fetchMoreFavorites(long lUserId, long recentStopId,
                                   int number) {
    return myFavoriteDBProxy.fetchMoreRecentStops(lUserId, recentStopId,
                                                  number);
  }

  /**
   * Returns the SyncInfo the manager builds for the insert.
   */
  public SyncInfo insertFavorites(long lUserId,
                                  long timeStamp, Stop[] stops) {
    return myFavoriteDBProxy.insertRecentStops(lUserId, timeStamp, stops);
  }

  public Stop[] queryFavorite(long lUserId, long lRecentStopId,
                              String name, int number) {
    // Calls the manager method under its own spelling, queryRencentStop.
    return myFavoriteDBProxy.queryRencentStop(lUserId, lRecentStopId, name,
                                              number);
  }

  public SyncInfo syncFavorites(long lUserId, long timeStamp) {
    return myFavoriteDBProxy.syncRecentStops(lUserId, timeStamp);
  }

  public boolean updateFavorite(long lUserId, long timeStamp,
                                Stop stop) {
    return myFavoriteDBProxy.updateRecentStop(lUserId, timeStamp, stop);
  }

  public boolean updateFavorites(long lUserId, long timeStamp,
                                 Stop[] stops) {
    return myFavoriteDBProxy.updateRecentStops(lUserId, timeStamp, stops);
  }

  /**
   * The Vector form goes to the manager's Vector overload of updateRecentStops, the array form
   * above to its array overload.
   */
  public boolean updateFavorites(long lUserId, long timeStamp,
                                 Vector vStops) {
    return myFavoriteDBProxy.updateRecentStops(lUserId, timeStamp, vStops);
  }

}
