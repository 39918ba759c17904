package com.belrebex.db.trip;

import com.belrebex.db.StopUpperLimitException;
import com.belrebex.db.TripUpperLimitException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;

/**
 * The interface <code>TripManager</code> (prototype) deals
 * with communications to the tbtrip database.
 *
 */
public interface TripManager   
{
     /**
      * Add a trip.  If there are no errors, then the abstract trip
      * data object will be updated with the newly-assigned id that
      * identifies the trip as a database key.
      * Preconditions: the abstract data object is populated.
      * Postconditions: the abstract data object will contain the
      * primary key (i.e., tripid, if dynamically generated).  Do not add
      * that primary key to the data object with setTripId.
      * @return true if add was successful
      * @param trip A trip
      * @throws StopUpperLimitException when stops upper limit is reached
      * @throws TripUpperLimitException when trips upper limit is reached
      */
     public boolean addTrip( Trip trip)
        throws SQLException,
               TripUpperLimitException,
               StopUpperLimitException;

     /**
      * @return true if update was successful
      */
     public boolean updateTrip( Trip trip) throws SQLException;

     /**
      * Takes the trip's database id as returned by Trip.getTripId, not its sequence number; the
      * boolean reports the outcome, and database errors come as SQLException.
      */
     public boolean deleteTrip( long tripid) throws SQLException;

     /**
      * Fetch all the trips in the database (abstracted SQL).
      * @param whereClause SQL command for the WHERE clause (without the "WHERE")
      * @return a Vector of Trips
      */
     public Vector fetchAll(String whereClause) throws SQLException;

     /**
      * Fetch all the trips in the database (abstracted SQL).
      * SQL command is an ORDER BY clause.
      * @param orderByClause SQL command for the ORDER BY clause (without the "ORDER BY")
      * @param incomingTripsOnly true if only incoming trips should be retrieved, false all
      * @return a Vector of Trips
      */
     public Vector fetchAllOrder(String orderByClause, boolean incomingTripsOnly) throws SQLException;

     /**
      * Fetch all the trip labels in the database.
      * @return a Vector of trip labels (Strings)
      */
     public Vector fetchAllLabel() throws SQLException;

     /**
      * Fetch all the trips in the database, for quick lookup.
      * The trip names and stop names are not loaded.
      * @param userId the userId
      * @return a Vector of Trips
      */
     public Vector fetchLightTrips(long userId) throws SQLException;

     /**
      * Fetches the details of the trip with the given tripid.
      */
     public Trip fetchOne(long tripid) throws SQLException;

     /**
      * Fetches the details of the trip with the given tripid.
      * The owner of the trip is checked against the given user id.
      * Otherwise it is considered as a security breach anmoly and returns null.
      */
     public Trip fetchOneSecure(long tripid, long userId) throws SQLException;

     /**
      * Check whether a trip label is existing for a user
      * @param tripLabel (trim and case in-senstive)
      * @return a boolean value: true -- label existing, false -- no existing
      */
     public boolean isTripExistingForUser(String tripLabel, long userId) throws SQLException;


     ///////////////////////////////////////////////////////////////////////////
     // STOP BASED FUNCTIONS
     ///////////////////////////////////////////////////////////////////////////

     public boolean addTripStop(Connection conn, long tripid, int trip_seq, Stop stop)
        throws SQLException, StopUpperLimitException;

     /**
      * The caller passes in the connection, as with addTripStop, so the update can run on that
      * connection and within its transaction. The stop is addressed by trip id plus trip sequence,
      * the same pair Trip keeps in m_lTripId and m_nTripSeq. Unlike addTripStop, this method
      * declares no StopUpperLimitException.
      */
     public boolean updateTripStop(Connection conn, long tripid, int trip_seq, Stop stop) throws SQLException;

     /**
      * Takes the id of a single stop, not of its trip. It takes no Connection, so unlike
      * addTripStop and updateTripStop it cannot run on a caller's connection.
      */
     public boolean deleteStop( long tripStopId) throws SQLException;

     /**
      * Fetch all stops for a trip.
      * @return Vector a Vector of com.belrebex.db.trip.Stops (if all is successful).
      * The Vector will be return with the information properly ordered (stopseq).
      * @param tripId the trip ID number
      * @exception SQLException if a database access error occurs
      */
     public Vector fetchAllStop(long tripId) throws SQLException;

     /**
      * @return A Stop (if successful) else NULL
      */
     public Stop fetchOneStop(long flattripstop) throws SQLException;

     /**
      * Count the number of trips in the database.
      */
     public int countTrips() throws SQLException;

     /**
      * Count the number of stops in the database.
      */
     public int countStops(long tripId) throws SQLException;

     /**
      * Delete all recent trips for a user.
      *
      * @exception SQLException if a database access error occurs
      */
     public boolean deleteAllRecentTrips(long userId) throws SQLException;

     /**
      * Add a recent trip.  If there are no errors, then the abstract trip
      * data object will be updated with the trip id that
      * identifies the trip as a database key.
      * Preconditions: the abstract data object is populated.
      * @return trip id (<= 0 if add failed)
      * @param trip A trip
      * @throws TripUpperLimitException when trips upper limit is reached
      */
     public long addRecentTrip( Trip trip)
        throws SQLException, TripUpperLimitException;

     /**
      * Fetch a list of recent trips.
      *
      * @param userId the userId
      * @return a Vector of Trips (if all is successful).
      * The Vector will be return with the trips properly ordered.
      * @exception SQLException if a database access error occurs
      */
     public Vector fetchAllRecentTrip(long userId) throws SQLException;

     /**
      * Update last naviagtion time to current time for a recent trip.
      *
      * @param trip A trip to update
      * @return true if update was success.
      * @exception SQLException if a database access error occurs
      */
     public boolean touchRecentTrip( Trip trip) throws SQLException;

     /**
      * Delete all recent stops for a user.
      *
      * @exception SQLException if a database access error occurs
      */
     public boolean deleteAllRecentStops(long userId) throws SQLException;

     /**
      * Add a recent stop.  If there are no errors, then the abstract stop
      * data object will be updated with the stop id that
      * identifies the stop as a database key.
      * Preconditions: the abstract data object is populated.
      * @return stop id (<= 0 if failed)
      * @param stop A stop
      */
     public long addRecentStop( Stop stop)
        throws SQLException;

     /**
      * Fetch a list of recent stops.
      *
      * @param userId the userId
      * @return a Vector of Stops (if all is successful).
      * The Vector will be return with the stops properly ordered.
      * @exception SQLException if a database access error occurs
      */
     public Vector fetchAllRecentStops(long userId) throws SQLException;
     /**
      * Update last naviagtion time to current time for a recent stop.
      *
      * @param stop A stop to update
      * @return true if update was success.
      * @exception SQLException if a database access error occurs
      */
     public boolean touchRecentStop(Stop stop) throws SQLException;}
