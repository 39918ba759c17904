/*
 * Reads and writes a user's recent stops through database calls whose SQL text each subclass
 * supplies through the abstract ...Sql methods. Each public method takes a pooled connection from
 * getConnection, binds parameters by position, runs the statement, and releases connection,
 * statement and result set with DbUtil.cleanUp in a finally block. Returned rows become Stop
 * objects through processRecentStopResultset, which copies each row into instance fields that
 * generateRecentStop then reads, so the two share per-row state and must run in that order. The
 * sync methods get id lists from a procedure and then load the full stops through
 * fetchRecentStops. SQLExceptions in the public methods are logged and turned into null, -1 or
 * false rather than thrown.
 */
package com.belrebex.db.trip.sync;

import com.belrebex.db.DbUtil;
import com.belrebex.db.TNBlob;
import com.belrebex.db.address.Address;
import com.belrebex.db.address.Street;
import com.belrebex.db.trip.Stop;
import com.belrebex.log.TVCategory;
import com.belrebex.util.Timer;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Enumeration;
import java.util.Vector;

import oracle.jdbc.OracleTypes;

/**
 * Base class holding the JDBC plumbing for recent stops; a subclass only provides the call or
 * query text for each operation, and every positional parameter bound here must match that text.
 */
abstract public class AbstractSyncManager extends TNBlob {

    // a shared logger for all of the instances
    private static TVCategory log = (TVCategory) TVCategory.getInstance(
            AbstractSyncManager.class.getName());

    /**
     * The insert flag is "I".
     */
    private final static String INSERT_FLAG = "I";

    /**
     * The delete flag is "D".
     */
    private final static String DELETE_FLAG = "D";

    /**
     * The promote flag is "P".
     */
    private final static String PROMOT_FLAG = "P";

    // recent stops
    private long sStopId = -1;

    private long sAddressId = -1;

    private String sLabel = null;

    /**
     * Holds the row's sequence value, which generateRecentStop passes to setRecentStopInd.
     */
    private int sSeq = -1;

    private String sFlag = null;

    private Date sCreateTime = null;

    private Date sUpdateTime = null;

    // address
    private String aStreet = null, aStreet2 = null, aSuite = null,
            aPobox = null, aCity = null, aProvince = null, aPostal = null,
            aCountry = null;

    private int aTimeZoneId = -1;

    /**
     * ResultSet.getDouble returns 0 for an SQL NULL, so a row without coordinates yields 0.0 here.
     */
    private double aLat = 0.0, aLon = 0.0;

    private String aValid = null;

    private Date aUpdateTime = null;

    private Date aCreateTime = null;

    private String aGeoCoding = null;

    /**
     * Count the total number of recent stops for a user.
     *  
     */
    public int countRecentStop(long lUserId) {
        CallableStatement cs = null;
        ResultSet rs = null;
        Connection conn = null;
        // Stays -1 when the call fails, so callers can tell a failure apart from a real count of
        // zero.
        int nRecentStops = -1;
        try {
            String callable = countRecentStopSql();
            conn = this.getConnection();
            cs = conn.prepareCall("{call " + callable + "}");
            cs.setLong(1, lUserId);
            // The count comes back in out parameter 2, registered as NUMERIC with scale 2 and read
            // with getInt.
            cs.registerOutParameter(2, Types.NUMERIC, 2);
            cs.executeQuery();
            nRecentStops = cs.getInt(2);
        } catch (SQLException se) {
            log.error("failed to countRecentStop", se);
        } finally {
            DbUtil.cleanUp(conn, cs, rs);
        }

        return nRecentStops;
    }

    /**
     * Returns the text placed inside {call ...}; it must take the user id as parameter 1 and
     * return the count in parameter 2.
     */
    abstract protected String countRecentStopSql();

    /**
     * Delete all the recent stops for a user.
     * 
     * @param lUserId
     * @param timeStamp
     * @param sourceFlag
     */
    public boolean deleteAllRecentStops(long lUserId, long timeStamp,
            String sourceFlag) {
        // Rejected before any connection is taken, so an empty flag costs no database round trip.
        if (sourceFlag == null || sourceFlag.length() == 0) {
            log.error("The sourceFlag is null or empty.");
            return false;
        }

        CallableStatement cs = null;
        ResultSet rs = null;
        Connection conn = null;
        // Stays -1 if the call throws, which makes the method return false.
        int nDeleted = -1;
        try {
            String callable = deleteAllRecentStopsSql();
            conn = this.getConnection();
            cs = conn.prepareCall("{call " + callable + "}");
            cs.setLong(1, lUserId);
            cs.setLong(2, timeStamp);
            cs.setString(3, sourceFlag);
            cs.registerOutParameter(4, Types.NUMERIC);
            cs.executeQuery();
            nDeleted = cs.getInt(4);
        } catch (SQLException se) {
            log.error("failed to countRecentStop", se);
        } finally {
            DbUtil.cleanUp(conn, cs, rs);
        }

        // Only a status of exactly 0 counts as success; the -1 left by a failed call, or any other
        // status, gives false.
        return (nDeleted == 0);
    }

    /**
     * Must accept user id, timestamp and source flag as parameters 1 to 3 and return a status in
     * parameter 4.
     */
    abstract protected String deleteAllRecentStopsSql();

    /**
     * Delete a recent stop record from DB.
     * 
     * @param lUserId
     * @param recentStopId
     * @param timeStamp
     * @param sourceFlag
     */
    public boolean deleteRecentStop(long lUserId, long recentStopId,
            long timeStamp, String sourceFlag) {
        // Unlike deleteAllRecentStops, sourceFlag is passed to the procedure without a null or
        // empty check.
        int nDeleted = -1;
        CallableStatement cs = null;
        ResultSet rs = null;
        Connection conn = null;
        try {
            String callable = deleteRecentStopSql();
            conn = this.getConnection();
            cs = conn.prepareCall("{call " + callable + "}");
            cs.setLong(1, lUserId);
            cs.setLong(2, recentStopId);
            cs.setLong(3, timeStamp);
            cs.setString(4, sourceFlag);
            cs.registerOutParameter(5, Types.NUMERIC);
            cs.executeQuery();
            nDeleted = cs.getInt(5);
        } catch (SQLException se) {
            log.error("failed to countRecentStop", se);
        } finally {
            DbUtil.cleanUp(conn, cs, rs);
        }

        return (nDeleted == 0);
    }

    abstract protected String deleteRecentStopSql();

    /**
     * Delete recent stops from DB.
     * 
     * @param lUserId
     * @param recentStopIds
     * @param timeStamp
     * @param sourceFlag
     * @return true for successful, otherwise false.
     */
    public boolean deleteRecentStops(long lUserId,
            long[] recentStopIds, long timeStamp, String sourceFlag) {
        // Each id gets its own call and connection, and the loop keeps going after a failure so
        // every id is tried; the result is true only if all calls succeed, and an empty array
        // gives true.
        boolean isSuccess = true;
        boolean isTemp = true;
        for (int i = 0; i < recentStopIds.length; i++) {
            isTemp = deleteRecentStop(lUserId, recentStopIds[i], timeStamp,
                    sourceFlag);
            if (!isTemp)
                isSuccess = false;
        }

        return isSuccess;
    }

    /**
     * Fetch all the recent stops for a user.
     *  
     */
    public Vector fetchAllRecentStops(long lUserId) {
        CallableStatement cs = null;
        ResultSet rs = null;
        Connection conn = null;
        // The count in out parameter 3 decides whether the cursor in parameter 2 is read; a count
        // of 0 or less leaves rs null, so processRecentStopResultset returns an empty vector
        // rather than null.
        Vector vStops = new Vector();
        try {
            String callable = fetchAllRecentStopsSql();
            conn = this.getConnection();
            cs = conn.prepareCall("{call " + callable + "}");
            cs.setLong(1, lUserId);
            cs.registerOutParameter(2, OracleTypes.CURSOR);
            cs.registerOutParameter(3, Types.NUMERIC);
            cs.execute();
            int counter = cs.getInt(3);
            if (counter > 0) {
                rs = (ResultSet) cs.getObject(2);
            } else {
                rs = null;
            }

            vStops = processRecentStopResultset(lUserId, rs);
        } catch (SQLException se) {
            log.error("failed to fetchAllRecentStops", se);
            // null here, as well as a null from processRecentStopResultset on a read error, is how
            // callers tell a failure from an empty list.
            vStops = null;
        } finally {
            DbUtil.cleanUp(conn, cs, rs);
        }

        return vStops;
    }

    abstract protected String fetchAllRecentStopsSql();

    /**
     * Fetch all the recent stops for a user, with a specified source flag.
     *  
     */
    public Vector fetchAllRecentStops(long lUserId, String sourceFlag) {
        CallableStatement cs = null;
        ResultSet rs = null;
        Connection conn = null;
        try {
            String callable = fetchAllFlagRecentStopsSql();
            conn = this.getConnection();
            cs = conn.prepareCall("{call " + callable + "}");
            cs.setLong(1, lUserId);
            cs.setString(2, sourceFlag);
            cs.registerOutParameter(3, OracleTypes.CURSOR);
            cs.registerOutParameter(4, Types.NUMERIC);
            cs.execute();
            int counter = cs.getInt(4);
            if (counter > 0) {
                rs = (ResultSet) cs.getObject(3);
            } else {
                rs = null;
            }

            // Returning from inside try is fine here: the stops are fully built before the finally
            // block closes the cursor.
            Vector vStops = processRecentStopResultset(lUserId, rs);
            return vStops;
        } catch (SQLException se) {
            log.error("failed to fetchAllRecentStops", se);
            return null;
        } finally {
            DbUtil.cleanUp(conn, cs, rs);
        }
    }

    abstract protected String fetchAllFlagRecentStopsSql();

    /**
     * Fetch more recent stops for a user.
     * 
     * @param lUserId
     * @param recentStopId
     * @param number
     */
    public Stop[] fetchMoreRecentStops(long lUserId, long recentStopId,
            int number) {
        CallableStatement cs = null;
        ResultSet rs = null;
        Connection conn = null;
        try {
            String callable = fetchMoreRecentStopsSql();
            conn = this.getConnection();
            cs = conn.prepareCall("{call " + callable + "}");
            cs.setLong(1, lUserId);
            cs.setLong(2, recentStopId);
            cs.setInt(3, number);
            cs.registerOutParameter(4, OracleTypes.CURSOR);
            cs.registerOutParameter(5, Types.NUMERIC);
            cs.executeQuery();
            int counter = cs.getInt(5);
            if (counter > 0) {
                rs = (ResultSet) cs.getObject(4);
            } else {
                rs = null;
            }

            Vector vStops = processRecentStopResultset(lUserId, rs);
            if (vStops == null) {
                return null;
            }
            // An empty vector becomes a zero-length array, while a read error in
            // processRecentStopResultset gives null, so the two cases stay distinct.
            Stop[] res = new Stop[vStops.size()];
            vStops.toArray(res);
            return res;
        } catch (SQLException se) {
            log.error("failed to fetchMoreRecentStops", se);
            return null;
        } finally {
            DbUtil.cleanUp(conn, cs, rs);
        }
    }

    abstract protected String fetchMoreRecentStopsSql();

    /**
     * Fetch a recent stop for a user.
     *  
     */
    public Stop fetchRecentStop(long lUserId, long lStopId, long timeStamp,
            String sourceFlag) {
        CallableStatement cs = null;
        ResultSet rs = null;
        Connection conn = null;
        try {
            String callable = fetchRecentStopSql();
            conn = this.getConnection();
            cs = conn.prepareCall("{call " + callable + "}");
            cs.setLong(1, lUserId);
            cs.setLong(2, lStopId);
            cs.setLong(3, timeStamp);
            cs.setString(4, sourceFlag);
            cs.setObject(5, rs, OracleTypes.CURSOR);
            cs.registerOutParameter(5, OracleTypes.CURSOR);
            cs.registerOutParameter(6, Types.NUMERIC);
            cs.executeQuery();
            int counter = cs.getInt(6);
            if (counter > 0) {
                rs = (ResultSet) cs.getObject(5);
            } else {
                rs = null;
            }

            Vector vStops = processRecentStopResultset(lUserId, rs);
            // Only the first row is used; no rows or a read error both give null.
            if (vStops == null || vStops.size() == 0) {
                return null;
            }

            return (Stop) vStops.get(0);
        } catch (SQLException se) {
            log.error("failed to fetchRecentStop", se);
            return null;
        } finally {
            DbUtil.cleanUp(conn, cs, rs);
        }
    }

    abstract protected String fetchRecentStopSql();

    /**
     * Fetch the recent stops with the given ids for a user.
     *  
     */
    public Stop[] fetchRecentStops(long lUserId, long[] stopIds) {
        // stopIds must not be null; an empty array returns an empty result without touching the
        // database.
        if (stopIds.length == 0) {
            return new Stop[0];
        }

        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        Stop[] vStops = null;
        try {
            // The subclass builds the SQL with one placeholder for the user id followed by one per
            // stop id, so it needs the id count.
            String strsql = fetchRecentStopsSql(lUserId, stopIds.length);
            conn = this.getConnection();
            pstmt = conn.prepareStatement(strsql);
            pstmt.setLong(1, lUserId);
            for (int i = 0; i < stopIds.length; i++) {
                // Ids are bound from parameter 2 on; for ids {7, 9}, 7 goes to parameter 2 and 9
                // to parameter 3.
                pstmt.setLong(i + 2, stopIds[i]);
            }

            rs = pstmt.executeQuery();
            Vector temp = processRecentStopResultset(lUserId, rs);
            if (temp == null) {
                return null;
            }
            vStops = new Stop[temp.size()];
            temp.toArray(vStops);
        } catch (SQLException se) {
            log.error("failed to fetchRecentStops " + se);
            vStops = null;
        } finally {
            DbUtil.cleanUp(conn, pstmt, rs);
        }

        return vStops;
    }

    abstract protected String fetchRecentStopsSql(long lUserId, int stopCount);

    /**
     * Create a new recent stop instance.
     *  
     */
    private Stop generateRecentStop(long userId) {
        // address
        Address addr = new Address();
        // Reads only the fields processRecentStopResultset has just written for the current row,
        // so it must be called inside that loop; the Address is created before the try so a partly
        // filled one is still attached to the stop.
        Street streetinfo = new Street(aStreet);

        try {
            addr.setAddressId(sAddressId);
            addr.setLat(aLat);
            addr.setLon(aLon);
            addr.setStreet(aStreet);
            addr.setStreet2(aStreet2);
            addr.setSuite(aSuite);
            addr.setPobox(aPobox);
            addr.setCity(aCity);
            addr.setProvince(aProvince);
            addr.setPostalCode(aPostal);
            addr.setCountry(aCountry);
            addr.setGeoCodingSource(aGeoCoding);
            addr.setStreetInfo(streetinfo);
            // A null or non-numeric valid indicator throws here, after every other address
            // setter has run, so only the valid indicator is left unset.
            addr.setValidInd(Integer.parseInt(aValid));
        } catch (Exception e) {
            log.error("failed to parse the address data value from the "
                    + "result set: ", e);
        }

        // The stop setters run in their own try, so a failure in the address block still yields a
        // Stop, and this method returns a Stop in every case, never null.
        Stop stop = new Stop();
        try {
            stop.setStopId(sStopId);
            stop.setUserId(userId);
            stop.setLabel(sLabel);
            stop.setAddress(addr);
            stop.setRecentStopInd(sSeq);
            stop.setSourceFlag(sFlag);
            stop.setUpdateTime(sUpdateTime);
        } catch (Exception e) {
            log.error("failed to parse the recent stop data value from the "
                    + "result set: ", e);
        }

        return stop;
    }

    /**
     * Get the DB connection from the pool.
     * 
     * @return Connection
     * @exception SQLException
     */
    protected Connection getConnection() throws SQLException {
        // Wraps the pool lookup in a Timer and calls its display afterward; the connection belongs
        // to the caller, and each caller releases it through DbUtil.cleanUp.
        Timer timer = new Timer();
        // Every operation in this class draws from this one named pool.
        Connection conn = DbUtil.getConnectionFromPool("mypna");
        timer.display(2, "conn to pna");
        return conn;
    }

    /**
     * Insert recent stops and return the inserted stops together with the
     * ids of promoted stops to delete.
     * 
     * @param lUserId
     * @param timeStamp
     * @param stops
     */
    public SyncInfo insertRecentStops(long lUserId, long timeStamp, Stop[] stops) {
        // This local String shadows the long field of the same name; it holds the flag-prefixed id
        // returned by the procedure.
        String sStopId = null;
        String operation = null;
        LongList insertList = new LongList();
        LongList delList = new LongList();
        CallableStatement cs = null;
        Connection conn = null;
        try {
            // Uses the same procedure as updateRecentStop, prepared once and reused for every stop
            // in the array.
            String callable = updateRecentStopSql();
            conn = this.getConnection();
            cs = conn.prepareCall("{call " + callable + "}");
            for (int i = 0; i < stops.length; i++) {
                sStopId = insertRecentStop(cs, lUserId, timeStamp, stops[i]);
                // reuse the statement object and should be clean up after
                // executed.
                cs.clearParameters();
                // A null stop, a stop without an address or a non-zero status makes the method
                // return null at once, without processing the remaining stops.
                if (sStopId == null || sStopId.length() == 0) {
                    return null;
                }

                // the first character is the operation flag, the rest is the id
                operation = sStopId.substring(0, 1);
                sStopId = sStopId.substring(1);
                // For a returned value of "P123", operation is "P" and the id is 123; a
                // non-numeric remainder makes parseLong throw NumberFormatException, which this
                // method does not catch.
                long lStopId = Long.parseLong(sStopId);
                // A promoted id goes into both lists, so the caller gets the stop back as inserted
                // and also learns which id to delete.
                if (operation.equals(PROMOT_FLAG)) {
                    delList.add(lStopId);
                }

                insertList.add(lStopId);
            }

            // The inserted stops are read back through fetchRecentStops on a second connection; if
            // that read fails, the SyncInfo carries null as its insert stops.
            Stop[] res = fetchRecentStops(lUserId, insertList.toLongArray());
            SyncInfo resInfo = new SyncInfo();
            resInfo.setDeleteStops(delList.toLongArray());
            resInfo.setInsertStops(res);
            return resInfo;
        } catch (SQLException se) {
            log.error("failed to updateRecentStop", se);
        } finally {
            // No result set is passed because insertRecentStop releases its own.
            DbUtil.cleanUp(conn, cs, null);
        }

        return null;
    }

    /**
     * Growable list of primitive longs, starting with room for 10 and doubling when full, so ids
     * are not boxed.
     */
    private class LongList {
        private long[] datas = null;

        private int index = 0;

        public LongList() {
            datas = new long[10];
        }

        public void add(long data) {
            // When full the array doubles; the 11th add grows it from 10 slots to 20.
            if (index == datas.length) {
                long[] temp = new long[2 * index];
                System.arraycopy(datas, 0, temp, 0, index);
                datas = temp;
                temp = null;
            }

            datas[index++] = data;
        }

        /**
         * Returns a copy trimmed to the number of added values, so unused slots never reach the
         * caller.
         */
        public long[] toLongArray() {
            long[] res = new long[index];
            System.arraycopy(datas, 0, res, 0, index);
            return res;
        }
    }/* end of inner class */

    /**
     * Binds all 19 parameters on the caller's shared statement and returns the flag-prefixed id
     * from out parameter 18, or null for a null stop, a missing address or a non-zero status. It
     * leaves the parameters set; the caller clears them. SQLExceptions are logged and rethrown so
     * the whole batch stops.
     */
    private String insertRecentStop(CallableStatement cs, long lUserId,
            long timeStamp, Stop stop) throws SQLException {
        if (stop == null) {
            log.error("The stop input is a null. ");
            return null;
        }

        Address address = stop.getAddress();
        if (address == null) {
            log.error("The stop instance doesn't contain any address. ");
            return null;
        }

        int nUpdated = -1;
        ResultSet rs = null;
        try {
            cs.setLong(1, lUserId);
            cs.setString(2, stop.getSourceFlag());

            cs.setString(3, address.getStreet());
            cs.setString(4, address.getStreet2());
            cs.setString(5, address.getSuite());
            cs.setString(6, address.getPobox());
            cs.setString(7, address.getCity());
            cs.setString(8, address.getProvince());
            cs.setString(9, address.getPostalCode());
            cs.setString(10, address.getCountry());
            // The time zone is sent on write, although reading rows back does not set it.
            cs.setInt(11, address.getTimeZoneId());
            cs.setDouble(12, address.getLat());
            cs.setDouble(13, address.getLon());

            // The valid indicator is stored as text, which is why reading it back goes through
            // Integer.parseInt.
            cs.setString(14, Integer.toString(address.getValidInd()));
            cs.setString(15, address.getGeoCodingSource());
            cs.setString(16, stop.getLabel());
            cs.setLong(17, timeStamp);
            // Parameter 18 returns the flag-prefixed id and parameter 19 the status; both must be
            // registered before execution on every reuse, because clearParameters runs between
            // stops.
            cs.registerOutParameter(18, Types.VARCHAR);
            cs.registerOutParameter(19, Types.NUMERIC);
            cs.executeQuery();
            nUpdated = cs.getInt(19);
            if (nUpdated != 0) {
                return null;
            }

            String sStopId = cs.getString(18);
            return sStopId;
        } catch (SQLException se) {
            log.error("failed to updateRecentStop", se);
            throw se;
        } finally {
            DbUtil.cleanUp(null, null, rs);
        }
    }

    /**
     * Compose the Stop list based on the records in ResultSet.
     *  
     */
    private Vector processRecentStopResultset(long userId, ResultSet rs) {
        // A null result set means the procedure reported no rows, so it yields an empty vector
        // rather than null.
        Vector vStops = new Vector();

        if (rs == null) {
            return vStops;
        }

        try {
            // Expected column layout: 1 id, 2 label, 3 sequence, 4 source flag, 6 update time, 7
            // to 14 address text, 16 lat, 17 lon, 18 valid indicator, 19 geocoding source. Columns
            // 5 and 15 are skipped. Every row overwrites all the fields generateRecentStop reads;
            // the address is held in the stop's own row, so its id is the stop's id.
            while (rs.next()) {
                // recent stop
                sStopId = rs.getLong(1);
                sAddressId = sStopId;
                sLabel = rs.getString(2);
                sSeq = rs.getInt(3);
                sFlag = rs.getString(4);
                sUpdateTime = rs.getDate(6);

                // address
                aStreet = rs.getString(7);
                aStreet2 = rs.getString(8);
                aSuite = rs.getString(9);
                aPobox = rs.getString(10);
                aCity = rs.getString(11);
                aProvince = rs.getString(12);
                aPostal = rs.getString(13);
                aCountry = rs.getString(14);

                // ignore the timezone
                aLat = rs.getDouble(16);
                aLon = rs.getDouble(17);

                aValid = rs.getString(18);
                aGeoCoding = rs.getString(19);

                // The user id comes from the caller, not from the row.
                vStops.add(generateRecentStop(userId));
            }
        } catch (SQLException e) {
            // On a read error, null is returned instead of the stops read so far, so a partial
            // list is never taken for a complete one.
            log.error("failed to process the result set: ", e);
            return null;
        }

        return vStops;
    }

    /**
     * Query recent stops by name. It always uses a BIND variable
     * 
     * @param lUserId
     * @param lRecentStopId
     * @param name
     * @param number
     */
    public Stop[] queryRencentStop(long lUserId, long lRecentStopId,
            String name, int number) {
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        Stop[] vStops = null;
        try {
            // The subclass returns a different statement depending on whether lRecentStopId is -1;
            // the extra id placeholder in the other case shifts every later parameter by one.
            String strSql = searchRencentStopSql(lRecentStopId);
            conn = this.getConnection();
            pstmt = conn.prepareStatement(strSql);

            if (lRecentStopId == -1) {
                pstmt.setLong(1, lUserId);
                // name must not be null. For " main " this binds "MAIN%" and "% MAIN%": the first
                // matches values that start with the text, the second matches a word inside a
                // value that starts with it. The pair is bound three times.
                pstmt.setString(2, name.trim().toUpperCase() + "%");
                pstmt.setString(3, "% " + name.trim().toUpperCase() + "%");
                pstmt.setString(4, name.trim().toUpperCase() + "%");
                pstmt.setString(5, "% " + name.trim().toUpperCase() + "%");
                pstmt.setString(6, name.trim().toUpperCase() + "%");
                pstmt.setString(7, "% " + name.trim().toUpperCase() + "%");
                // The row limit is always the last placeholder: 8 without a stop id, 9 with one.
                pstmt.setInt(8, number);
            } else {
                pstmt.setLong(1, lUserId);
                pstmt.setLong(2, lRecentStopId);
                pstmt.setString(3, name.trim().toUpperCase() + "%");
                pstmt.setString(4, "% " + name.trim().toUpperCase() + "%");
                pstmt.setString(5, name.trim().toUpperCase() + "%");
                pstmt.setString(6, "% " + name.trim().toUpperCase() + "%");
                pstmt.setString(7, name.trim().toUpperCase() + "%");
                pstmt.setString(8, "% " + name.trim().toUpperCase() + "%");
                pstmt.setInt(9, number);
            }

            rs = pstmt.executeQuery();

            Vector temp = processRecentStopResultset(lUserId, rs);
            if (temp == null) {
                return null;
            }
            vStops = new Stop[temp.size()];
            temp.toArray(vStops);
        } catch (SQLException se) {
            log.error("failed to queryRencentStop " + se);
            vStops = null;
        } finally {
            DbUtil.cleanUp(conn, pstmt, rs);
        }

        return vStops;
    }

    abstract protected String searchRencentStopSql(long lRecentStopId);

    /**
     * Synchronize the recent stops between the client and the server.
     *  
     */
    public SyncInfo syncRecentStops(long lUserId, long timeStamp) {
        CallableStatement cs = null;
        ResultSet rs = null;
        Connection conn = null;
        SyncInfo vStops = null;
        try {
            String callable = syncRecentStopsSql();
            conn = this.getConnection();
            cs = conn.prepareCall("{call " + callable + "}");
            cs.setLong(1, lUserId);
            cs.setLong(2, timeStamp);
            cs.registerOutParameter(3, OracleTypes.CURSOR);
            cs.registerOutParameter(4, Types.NUMERIC);
            cs.executeQuery();

            // The out count decides the outcome: above zero reads the cursor, zero returns an
            // empty SyncInfo, and a negative value leaves the result null.
            int number = cs.getInt(4);
            if (number > 0) {
                long[] resFromDb = new long[number];

                // count the records to be inserted/deleted
                int insertIndex = 0;
                // start from the end
                int deleteIndex = number - 1;

                // get the data
                rs = (ResultSet) cs.getObject(3);
                long id = 0;
                while (rs.next()) {
                    id = rs.getLong(1);
                    String operation = rs.getString(2);
                    // Any flag other than "I" is treated as a delete.
                    if (operation.equals(INSERT_FLAG)) {
                        resFromDb[insertIndex] = id;
                        ++insertIndex;
                    } else {
                        resFromDb[deleteIndex] = id;
                        --deleteIndex;
                    }
                }

                long[] inserts = new long[insertIndex];
                // Example with number = 4 and rows I5, D6, I7, D8: resFromDb becomes [5, 7, 8, 6]
                // and insertIndex is 2, so inserts are [5, 7] and deletes [8, 6], in reverse order
                // of arrival. The split assumes the cursor returns exactly number rows.
                int deleteLen = number - insertIndex;
                long[] deletes = new long[deleteLen];
                System.arraycopy(resFromDb, 0, inserts, 0, insertIndex);
                System.arraycopy(resFromDb, insertIndex, deletes, 0, deleteLen);

                // compose the result
                vStops = new SyncInfo();
                vStops.setDeleteStops(deletes);
                // With no inserts, fetchRecentStops returns an empty array without querying.
                vStops.setInsertStops(fetchRecentStops(lUserId, inserts));
            } else if (number == 0) {
                // it is ok, there is no need to sync
                vStops = new SyncInfo();
            } else {
                log.error("failed to syncRecentStops, "
                        + "the procedure returns -1.");
            }

        } catch (SQLException se) {
            log.error("failed to syncRecentStops", se);
        } finally {
            DbUtil.cleanUp(conn, cs, rs);
        }

        return vStops;
    }

    abstract protected String syncRecentStopsSql();

    /**
     * Update a new record for a recent stop.
     *  
     */
    public boolean updateRecentStop(long lUserId, long timeStamp, Stop stop) {
        if (stop == null) {
            log.error("The stop input is a null. ");
            return false;
        }

        Address address = stop.getAddress();
        if (address == null) {
            log.error("The stop instance doesn't contain any address. ");
            return false;
        }

        // Binds the same 19 parameters in the same order as insertRecentStop, so both must change
        // together with the procedure's signature; the returned id in parameter 18 is not read
        // here.
        int nUpdated = -1;
        CallableStatement cs = null;
        ResultSet rs = null;
        Connection conn = null;
        try {
            String callable = updateRecentStopSql();
            conn = this.getConnection();
            cs = conn.prepareCall("{call " + callable + "}");
            cs.setLong(1, lUserId);
            cs.setString(2, stop.getSourceFlag());

            cs.setString(3, address.getStreet());
            cs.setString(4, address.getStreet2());
            cs.setString(5, address.getSuite());
            cs.setString(6, address.getPobox());

            cs.setString(7, address.getCity());
            cs.setString(8, address.getProvince());
            cs.setString(9, address.getPostalCode());
            cs.setString(10, address.getCountry());
            cs.setInt(11, address.getTimeZoneId());
            cs.setDouble(12, address.getLat());
            cs.setDouble(13, address.getLon());
            cs.setString(14, Integer.toString(address.getValidInd()));
            cs.setString(15, address.getGeoCodingSource());

            cs.setString(16, stop.getLabel());
            cs.setLong(17, timeStamp);
            cs.registerOutParameter(18, Types.VARCHAR);
            cs.registerOutParameter(19, Types.NUMERIC);
            cs.executeQuery();
            nUpdated = cs.getInt(19);
        } catch (SQLException se) {
            log.error("failed to updateRecentStop", se);
        } finally {
            DbUtil.cleanUp(conn, cs, rs);
        }

        // Success means status 0; the -1 left by a failed call gives false.
        return (nUpdated == 0);
    }

    abstract protected String updateRecentStopSql();

    /**
     * Update recent stops into the DB.
     *  
     */
    public boolean updateRecentStops(long lUserId, long timeStamp, Stop[] stops) {
        // Each stop uses its own connection and the loop keeps going after a failure; a null stop
        // counts as a failure, and an empty array returns true.
        boolean isSuccessful = true;
        Stop stop = null;
        for (int i = 0; i < stops.length; i++) {
            stop = stops[i];
            if (!updateRecentStop(lUserId, timeStamp, stop)) {
                isSuccessful = false;
            }
        }

        return isSuccessful;
    }

    /**
     * Update recent stops into the DB.
     *  
     */
    public boolean updateRecentStops(long lUserId, long timeStamp, Vector vStops) {
        boolean isSuccessful = true;
        Stop stop = null;
        // Every element must be a Stop, or the cast throws ClassCastException; the results are
        // combined as in the array version.
        for (Enumeration e = vStops.elements(); e.hasMoreElements();) {
            stop = (Stop) e.nextElement();
            if (!updateRecentStop(lUserId, timeStamp, stop)) {
                isSuccessful = false;
            }
        }

        return isSuccessful;
    }

}
