/*
 * Looks up rows of the tn_dev_factor_def table through a pooled "mypna" connection. mapDevFactorId
 * turns a carrier, application type, version and platform into a dev_factor_id. The two
 * fetchDevFactor overloads return the row's trip_dev_factor, either by that same key or directly
 * by id. Each lookup opens its own connection and releases it in a finally block, and SQL errors
 * are logged and swallowed, so callers get a fallback value instead of an exception. The string
 * constants are the values that callers pass as the text columns, and main runs the lookups
 * against a live database and prints the results.
 */
package com.belrebex.db.provisioningproxy;

import com.belrebex.db.DbUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class DevFactorDef {

    /**
     * Returned by mapDevFactorId when no active row matches or the query throws, because the local
     * result starts with this value and is only replaced by a fetched row.
     */
    public static final long UNKNOWN_DEF_FACTOR_ID = -1;
    
    // DevTrip Application Type
    public static final String APP_TYPE_TELENAV             = "TELENAV";
    /**
     * Bound verbatim as the app_type parameter, so this text must equal what the column holds for
     * the row to match.
     */
    public static final String APP_TYPE_TELENAVTRACK        = "TELENAVTRACK";
    
    // DevTrip Application Platform
    public static final String APP_PLATFORM_J2ME             = "J2ME";
    /**
     * Bound verbatim as the app_platform parameter. A value with no row in the table gives
     * UNKNOWN_DEF_FACTOR_ID from mapDevFactorId and 0 from fetchDevFactor.
     */
    public static final String APP_PLATFORM_BREW             = "BREW";
    public static final String APP_PLATFORM_WAP              = "WAP";
    public static final String APP_PLATFORM_WM               = "WM"; // Windows Mobile 
    
    // DevTrip Application Version
    public static final String APP_VERSION_1_0     = "1.0";
    public static final String APP_VERSION_2_0     = "2.0";
    public static final String APP_VERSION_2_1     = "2.1";
    public static final String APP_VERSION_2_2_0   = "2.2.0";
    public static final String APP_VERSION_2_2_01  = "2.2.01";
    public static final String APP_VERSION_2_2_02  = "2.2.02";
    public static final String APP_VERSION_2_2_03  = "2.2.03";
    public static final String APP_VERSION_2_2_04  = "2.2.04";
    public static final String APP_VERSION_2_2_05  = "2.2.05";
    public static final String APP_VERSION_2_2_06  = "2.2.06";
    public static final String APP_VERSION_2_2_07  = "2.2.07";
    public static final String APP_VERSION_2_2_08  = "2.2.08";
    public static final String APP_VERSION_2_2_09  = "2.2.09";
    public static final String APP_VERSION_3_0_0   = "3.0.0";
    public static final String APP_VERSION_3_0_01  = "3.0.01";
    public static final String APP_VERSION_3_0_02  = "3.0.02";
    public static final String APP_VERSION_3_0_03  = "3.0.03";
    public static final String APP_VERSION_3_0_04  = "3.0.04";
    public static final String APP_VERSION_3_5_01  = "3.5.01";
    public static final String APP_VERSION_3_5_02  = "3.5.02";
    public static final String APP_VERSION_3_5_03  = "3.5.03";
    public static final String APP_VERSION_3_6_01  = "3.6.01";
    public static final String APP_VERSION_3_6_02  = "3.6.02";
    public static final String APP_VERSION_3_6_03  = "3.6.03";
    public static final String APP_VERSION_3_7_0   = "3.7.0";
    public static final String APP_VERSION_3_7_01  = "3.7.01";
    public static final String APP_VERSION_3_7_02  = "3.7.02";
	 public static final String APP_VERSION_3_8_0  = "3.8.0";
    public static final String APP_VERSION_4_0_01  = "4.0.01";
    public static final String APP_VERSION_4_0_02  = "4.0.02";

    public static final String APP_VERSION_5_0_01 = "5.0.01";
    public static final String APP_VERSION_5_0_02 = "5.0.02";  
    public static final String APP_VERSION_5_2 = "5.2";
    

    /**
     * Takes a connection from the pool named "mypna". Each lookup calls this once and hands the
     * connection back through DbUtil.cleanUp.
     */
    protected static Connection getConnection()
        throws SQLException {
        Connection conn =
            DbUtil.getConnectionFromPool("mypna");

        return conn;
    }

    /**
     * Builds one SELECT filtered by carrier, version, type and platform among rows with active_ind
     * = 1. For example, (0, "TELENAV", "2.2.01", "J2ME") gives where carr_type_id = 0 and
     * app_version = '2.2.01' and app_type = 'TELENAV' and app_platform = 'J2ME' and active_ind =
     * 1. The query has no ORDER BY, so when several active rows match, the database decides which
     * id comes back.
     */
    public static long mapDevFactorId(
        int carrierId, String appType, String appVersion, String appPlatform) {
        
        // The default covers both the no-row path and the exception path.
        long devFactorId = UNKNOWN_DEF_FACTOR_ID;

        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // Declared outside the try block so the catch block can log whatever SQL text was built
        // before the failure.
        String strSql = "";

        try {
            conn = getConnection();
            
            strSql = "select dev_factor_id from tn_dev_factor_def ";

            // The int carrier id is concatenated into the text, while the three string arguments
            // go through placeholders and are bound below.
            strSql =
                strSql + " where carr_type_id = " + carrierId;
            strSql =
                strSql + " and app_version = ?";
            strSql =
                strSql + " and app_type = ?";
            strSql =
                strSql + " and app_platform = ?";

            // Look only for active rows
            strSql = strSql + " and active_ind = 1 ";

            stmt = conn.prepareStatement(strSql);
            // Parameter indexes follow the placeholder order (version, type, platform), not the
            // argument order of the method (type, version, platform). Reordering the where clauses
            // means renumbering these calls.
            stmt.setString(1, appVersion);
            stmt.setString(2, appType);
            stmt.setString(3, appPlatform);
            rs = stmt.executeQuery();

            // Only the first row is read, and any further matches are ignored.
            if (rs.next()) {
                devFactorId = rs.getLong("dev_factor_id");
            }
        } catch (SQLException e) {
            // The exception is logged along with the SQL and not rethrown, so the caller sees
            // UNKNOWN_DEF_FACTOR_ID exactly as if nothing had matched.
            DbUtil.logError("DevFactorDef::mapDevFactorId, " + e);
            DbUtil.logError(strSql);
        } finally {
            // Runs on success and on failure, releasing whichever of the three resources were
            // created before any error.
            DbUtil.cleanUp(conn, stmt, rs);
        }

        return devFactorId;
    }

    /**
     * Uses the same active-row filter as mapDevFactorId but reads trip_dev_factor. It returns 0
     * when no row matches, when the query fails, and when the stored factor is 0, so a 0 result
     * does not tell these cases apart.
     */
    public static long fetchDevFactor(
        int carrierId, String appType, String appVersion, String appPlatform) {

        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String strSql = "";
		// Starts at 0 so the no-match and error paths return 0.
		long tripDevFactor = 0;

        try {
            conn = getConnection();

            strSql = "select trip_dev_factor from tn_dev_factor_def ";

            strSql =
                strSql + " where carr_type_id = " + carrierId;
            strSql =
                strSql + " and app_version = ?";
            strSql =
                strSql + " and app_type = ?";
            strSql =
                strSql + " and app_platform = ?";

            // Look only for active rows
            strSql = strSql + " and active_ind = 1 ";

            // Binds the parameters in placeholder order: version first, then type, then platform.
            stmt = conn.prepareStatement(strSql);
            stmt.setString(1, appVersion);
            stmt.setString(2, appType);
            stmt.setString(3, appPlatform);
            rs = stmt.executeQuery();

            // Only the first matching active row is used.
            if (rs.next()) {
                tripDevFactor = rs.getLong("trip_dev_factor");
            }

        } catch (SQLException e) {
            // The error is swallowed after logging, so the method falls through and returns 0.
            DbUtil.logError("DevFactorDef::fetchDevFactor, " + e);
            DbUtil.logError(strSql);
        } finally {
            DbUtil.cleanUp(conn, stmt, rs);
        }

        return tripDevFactor;	
	}
    
    /**
     * Looks a row up by id alone, with no active_ind condition, so an inactive row's factor is
     * still returned. Passing UNKNOWN_DEF_FACTOR_ID builds where dev_factor_id = -1 and yields 0
     * unless such a row exists.
     */
    public static long fetchDevFactor(long devFactorId) {

        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        String strSql = "";
        long tripDevFactor = 0;

        try {
            conn = getConnection();

            strSql = "select trip_dev_factor from tn_dev_factor_def ";

            strSql =
                strSql + " where dev_factor_id = " + devFactorId;

            // A plain Statement is enough here because the only value in the text is a numeric id
            // concatenated directly.
            stmt = conn.createStatement();
            rs = stmt.executeQuery(strSql);

            // The id filter is on dev_factor_id, and only the first row is read.
            if (rs.next()) {
                tripDevFactor = rs.getLong("trip_dev_factor");
            }
        } catch (SQLException e) {
            // The failure is logged with the same method tag as the four-argument overload, so the
            // SQL line that follows tells the two apart.
            DbUtil.logError("DevFactorDef::fetchDevFactor, " + e);
            DbUtil.logError(strSql);
        } finally {
            DbUtil.cleanUp(conn, stmt, rs);
        }

        return tripDevFactor;
    }

    /**
     * Runs each mapping against the live table and prints the id, or -1 where no active row
     * exists. Every call opens and releases its own pooled connection.
     */
    public static void main(String[] args) {

        System.out
            .println("----- Start DevFactorDef Testing ------");

        long id = 0;

        // get dev factor ids

        id =
            DevFactorDef.mapDevFactorId(
                0, "TELENAV", DevFactorDef.APP_VERSION_1_0, "J2ME");
        // The literal "TELENAV" and "J2ME" arguments equal APP_TYPE_TELENAV and APP_PLATFORM_J2ME.
        System.out
            .println("-- DevFactorDef.APP_VERSION_1_0 = " + id);

        id =
            DevFactorDef.mapDevFactorId(
                0, "TELENAV", DevFactorDef.APP_VERSION_2_0, "J2ME");
        System.out
            .println("-- DevFactorDef.APP_VERSION_2_0 = " + id);

        id =
            DevFactorDef.mapDevFactorId(
                0, "TELENAV", DevFactorDef.APP_VERSION_2_1, "J2ME");
        System.out
            .println("-- DevFactorDef.APP_VERSION_2_1 = " + id);

        id =
            DevFactorDef.mapDevFactorId(
                0, "TELENAV", DevFactorDef.APP_VERSION_2_2_0,
                "J2ME");
        System.out
            .println("-- DevFactorDef.APP_VERSION_2_2_0 = " + id);

        id =
            DevFactorDef.mapDevFactorId(
                0, "TELENAV", DevFactorDef.APP_VERSION_2_2_01,
                "J2ME");
        System.out
            .println("-- DevFactorDef.APP_VERSION_2_2_01 = " + id);

        id =
            DevFactorDef.mapDevFactorId(
                0, "TELENAV", DevFactorDef.APP_VERSION_2_2_02,
                "J2ME");
        System.out
            .println("-- DevFactorDef.APP_VERSION_2_2_02 = " + id);

        id =
            DevFactorDef.mapDevFactorId(
                0, "TELENAV", DevFactorDef.APP_VERSION_2_2_03,
                "J2ME");
        System.out
            .println("-- DevFactorDef.APP_VERSION_2_2_03 = " + id);

        id =
            DevFactorDef.mapDevFactorId(
                0, "TELENAV", DevFactorDef.APP_VERSION_2_2_04,
                "J2ME");
        System.out
            .println("-- DevFactorDef.APP_VERSION_2_2_04 = " + id);

        id =
            DevFactorDef.mapDevFactorId(
                0, "TELENAV", DevFactorDef.APP_VERSION_2_2_05,
                "J2ME");
        System.out
            .println("-- DevFactorDef.APP_VERSION_2_2_05 = " + id);

        id =
            DevFactorDef.mapDevFactorId(
                0, "TELENAV", DevFactorDef.APP_VERSION_2_2_06,
                "J2ME");
        System.out
            .println("-- DevFactorDef.APP_VERSION_2_2_06 = " + id);

        id =
            DevFactorDef.mapDevFactorId(
                0, "TELENAV", DevFactorDef.APP_VERSION_2_2_07,
                "J2ME");
        System.out
            .println("-- DevFactorDef.APP_VERSION_2_2_07 = " + id);

        id =
            DevFactorDef.mapDevFactorId(
                0, "TELENAV", DevFactorDef.APP_VERSION_2_2_08,
                "J2ME");
        System.out
            .println("-- DevFactorDef.APP_VERSION_2_2_08 = " + id);

        id =
            DevFactorDef.mapDevFactorId(
                0, "TELENAV", DevFactorDef.APP_VERSION_2_2_09,
                "J2ME");
        System.out
            .println("-- DevFactorDef.APP_VERSION_2_2_09 = " + id);

        id =
            DevFactorDef.mapDevFactorId(
                0, "TELENAV", DevFactorDef.APP_VERSION_3_0_0,
                "J2ME");
        System.out
            .println("-- DevFactorDef.APP_VERSION_3_0_0 = " + id);
        
        id =
            DevFactorDef.mapDevFactorId(
                0, "TELENAV", DevFactorDef.APP_VERSION_3_0_01,
                "J2ME");
        System.out
            .println("-- DevFactorDef.APP_VERSION_3_0_01 = " + id);
        
        id =
            DevFactorDef.mapDevFactorId(
                0, "TELENAV", DevFactorDef.APP_VERSION_3_0_02,
                "J2ME");
        System.out
            .println("-- DevFactorDef.APP_VERSION_3_0_02 = " + id);
        
        // BREW Versions
        
        id =
            DevFactorDef.mapDevFactorId(
                 1, "TELENAV", DevFactorDef.APP_VERSION_2_2_0,
                "BREW");
        // These calls use carrier 1 with the "BREW" platform, so they hit different rows from the
        // carrier 0 J2ME calls above, even for the same version string.
        System.out
            .println("-- DevFactorDef.APP_VERSION_2_2_0 = " + id);

        id =
            DevFactorDef.mapDevFactorId(
                 1, "TELENAV", DevFactorDef.APP_VERSION_2_2_01,
                "BREW");
        System.out
            .println("-- DevFactorDef.APP_VERSION_2_2_01 = " + id);

        id =
            DevFactorDef.mapDevFactorId(
                 1, "TELENAV", DevFactorDef.APP_VERSION_2_2_02,
                "BREW");
        System.out
            .println("-- DevFactorDef.APP_VERSION_2_2_02 = " + id);
            
        id =
            DevFactorDef.mapDevFactorId(
                 1, "TELENAV", DevFactorDef.APP_VERSION_2_2_03,
                "BREW");
        System.out
            .println("-- DevFactorDef.APP_VERSION_2_2_03 = " + id);
            
        id =
            DevFactorDef.mapDevFactorId(
                 1, "TELENAV", DevFactorDef.APP_VERSION_2_2_04,
                "BREW");
        System.out
            .println("-- DevFactorDef.APP_VERSION_2_2_04 = " + id);
        
        id =
            DevFactorDef.mapDevFactorId(
                0, "TELENAV", DevFactorDef.APP_VERSION_3_0_03,
                "J2ME");
        System.out
            .println("-- DevFactorDef.APP_VERSION_3_0_03 = " + id);
        
        id =
            DevFactorDef.mapDevFactorId(
                0, "TELENAV", DevFactorDef.APP_VERSION_3_0_04,
                "J2ME");
        System.out
            .println("-- DevFactorDef.APP_VERSION_3_0_04 = " + id);
        
        id =
            DevFactorDef.mapDevFactorId(
                0, "TELENAV", DevFactorDef.APP_VERSION_3_5_01,
                "J2ME");
        System.out
        .println("-- DevFactorDef.APP_VERSION_3_5_01 = " + id);
        
        id =
            DevFactorDef.mapDevFactorId(
                0, "TELENAV", DevFactorDef.APP_VERSION_3_5_02,
                "J2ME");
        System.out
        .println("-- DevFactorDef.APP_VERSION_3_5_02 = " + id);

        id =
            DevFactorDef.mapDevFactorId(
                0, "TELENAV", DevFactorDef.APP_VERSION_3_5_03,
                "J2ME");
        System.out
        .println("-- DevFactorDef.APP_VERSION_3_5_03 = " + id);

        id =
            DevFactorDef.mapDevFactorId(
                0, "TELENAV", DevFactorDef.APP_VERSION_3_6_01,
                "J2ME");
        System.out
        .println("-- DevFactorDef.APP_VERSION_3_6_01 = " + id);
        
        id =
            DevFactorDef.mapDevFactorId(
                0, "TELENAV", DevFactorDef.APP_VERSION_3_6_02,
                "J2ME");
        System.out
        .println("-- DevFactorDef.APP_VERSION_3_6_02 = " + id);
        
        id =
            DevFactorDef.mapDevFactorId(
                0, "TELENAV", DevFactorDef.APP_VERSION_3_6_03,
                "J2ME");
        System.out
        .println("-- DevFactorDef.APP_VERSION_3_6_03 = " + id);
        
        // Carrier 3 is used for the 3.7 versions, and only rows stored under that carrier id can
        // match.
        id =
            DevFactorDef.mapDevFactorId(
                3, "TELENAV", DevFactorDef.APP_VERSION_3_7_0,
                "J2ME");
        System.out
        .println("-- DevFactorDef.APP_VERSION_3_7_0 = " + id);

        id =
            DevFactorDef.mapDevFactorId(
                3, "TELENAV", DevFactorDef.APP_VERSION_3_7_01,
                "J2ME");
        System.out
        .println("-- DevFactorDef.APP_VERSION_3_7_01 = " + id);

        id =
            DevFactorDef.mapDevFactorId(
                3, "TELENAV", DevFactorDef.APP_VERSION_3_7_02,
                "J2ME");
        System.out
        .println("-- DevFactorDef.APP_VERSION_3_7_02 = " + id);
		
        // The 3.8.0 lookup uses carrier 4.
        id =
            DevFactorDef.mapDevFactorId(
                4, "TELENAV", DevFactorDef.APP_VERSION_3_8_0,
                "J2ME");
        System.out
            .println("-- DevFactorDef.APP_VERSION_3_8_0 = " + id);
		
        id =
            DevFactorDef.mapDevFactorId(
                0, "TELENAV", DevFactorDef.APP_VERSION_4_0_01,
                "J2ME");
        System.out
        .println("-- DevFactorDef.APP_VERSION_4_0_01 [JEME] = " + id);
        
        id =
            DevFactorDef.mapDevFactorId(
                0, "TELENAV", DevFactorDef.APP_VERSION_4_0_02,
                "J2ME");
        System.out
        .println("-- DevFactorDef.APP_VERSION_4_0_02 [JEME] = " + id);

        id =
            DevFactorDef.mapDevFactorId(
                1, "TELENAV", DevFactorDef.APP_VERSION_4_0_01,
                "BREW");
        System.out
        .println("-- DevFactorDef.APP_VERSION_4_0_01 [BREW] = " + id);
        
        id =
            DevFactorDef.mapDevFactorId(
                1, "TELENAV", DevFactorDef.APP_VERSION_4_0_02,
                "BREW");
        System.out
        .println("-- DevFactorDef.APP_VERSION_4_0_02 [BREW] = " + id);
        
        id =
            DevFactorDef.mapDevFactorId(
                4, "TELENAV", DevFactorDef.APP_VERSION_5_0_01,
                "BREW");
        System.out
        .println("-- DevFactorDef.APP_VERSION_5_0_01 [JEME] = " + id);
        
        id =
            DevFactorDef.mapDevFactorId(
                4, "TELENAV", DevFactorDef.APP_VERSION_5_0_02,
                "BREW");
        System.out
        .println("-- DevFactorDef.APP_VERSION_5_0_02 [JEME] = " + id);
        
        
        System.out
        .println("----------------------------------------------------");
        
        // get trip deviation factor
        
        System.out
        .println("-- fetchDevFactor(0) = " + fetchDevFactor(0));
        // The int literal widens to long, so this resolves to the single-argument overload and
        // reads the factor of dev_factor_id 5 whether or not that row is active.
        System.out
        .println("-- fetchDevFactor(5) = " + fetchDevFactor(5));
        

        System.out
            .println("----------------------------------------------------");

        // get trip deviation factor

        System.out
            .println(
                "-- fetchDevFactor(APP_VERSION_1_0) = "
                    + DevFactorDef.fetchDevFactor(
                        0, "TELENAV", DevFactorDef.APP_VERSION_1_0,
                        "J2ME"));
        // The four-argument overload resolves the key to a row and returns its factor in one
        // query, without calling mapDevFactorId.
        System.out
            .println(
                "-- fetchDevFactor(APP_VERSION_2_2_08) = "
                    + DevFactorDef.fetchDevFactor(
                        0, "TELENAV",
                        DevFactorDef.APP_VERSION_2_2_08, "J2ME"));
        
        // Ends the JVM with status 0 once all the printouts are done.
        System.exit(0);
    }

}
