package com.belrebex.db.trip;

import com.belrebex.db.DbGeocoder;
import com.belrebex.db.DbUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The class <code>TripManagerImp</code> deals
 * with communications to the tbtrip database.
 */
public class TripManagerImp extends TripManagerImpBase
{
    /**
     * Create a TripManager object
     */
    public TripManagerImp(){}

    /**
     * Create a TripManager object
     * @param userIdRW userid for detecting violation of RW access
     */
    public TripManagerImp(long userIdRW)
    {
        super(userIdRW);
    }

    /**
     * This allows the trip manager to populate a trip stop with
     * all of the data elements.
     * @param rs ResultSet
     * @param t Stop
     * @throws java.sql.SQLException
     */
    protected void setStop(ResultSet rs, Stop t) throws SQLException
    {
        // Must start as null because the finally block reads it, and the assignment inside try
        // never happens if getConnection throws.
        Connection conn = null;
        // The base class fills the stop first; only then is its address checked against the
        // current geocoding version.
        super.setStop(rs, t);

        if (t.getAddress() != null)
        {
            // Geocode the address with the latest version of geocoding data
            if (!DbGeocoder.isGeocodingVersionMatched(t.getAddress().getGeoCodingSource())) {
                // A connection is opened only when the stored geocoding is out of date, and the
                // finally block releases it even if geocoding throws.
                try {
                    conn = getConnection();
                    // The stored address is replaced, so callers get the address geocoded with the
                    // current data rather than the one saved with the stop.
                    t.setAddress(DbGeocoder.geocode(conn, t.getAddress()));
                } finally {
                    DbUtil.cleanUp(conn);
                }
            }
        }
   }

    /**
     * Manual check against a live database that prints the fetched trip and the counts, reporting
     * SQL errors by message only.
     */
    public static void main(String [] args)
    {
        TripManagerImp manager = new TripManagerImp(4664);

        try {
            System.out.println("Testing TripManagerImp.fetchOne()");

            Trip trip = manager.fetchOne(3531);
            manager.fetchAllStop(3531);
            if (trip != null) {
                System.out.println(""
                + "trip_id = " + trip.getTripId()
                + ", trip_seq = " + trip.getTripSeq()
                + ", option_id = " + trip.getOptionId()
                + ", label = " + trip.getLabel()

                + ", create_time = " + trip.getCreateTimeString()
                );
            } else {
                    System.out.println("Testing TripManagerImp.fetchOne(): return null");
            }

            System.out.println("Testing TripManagerImp.countTrips()");
            int nTrips = manager.countTrips();

            System.out.println("Testing TripManagerImp.countStops()");
            int nStops = manager.countStops(3531);

            System.out.println("Trips = " + nTrips + ", Stops = " + nStops);
        } catch (SQLException e) {
            System.out.println("trip test: " + e.getMessage());
        }
    }
}
