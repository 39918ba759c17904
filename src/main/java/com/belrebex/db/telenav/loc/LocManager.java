/*
 * Reads and writes two tables: tn_loc_ip, with an IP, port and block flag per user, and
 * tn_loc_permission, with a permission level and timestamp per requester/requestee pair. It joins
 * tn_login where a login_name has to be turned into a user id. Every method takes a pooled
 * connection from getConnection, builds its SQL, logs it, runs it, and releases resources through
 * DbUtil.cleanUp in finally, so calls share no state. Any SQLException is logged together with the
 * SQL text and then rethrown. The write methods return true only when DbUtil.execSql returns 1.
 */
package com.belrebex.db.telenav.loc;

import com.belrebex.db.DbUtil;
import com.belrebex.util.Timer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

public class LocManager {


//////////////////////////////////////////////////////////////////////
//////////LocIP Table/////////////////////////////////////////////////
//////////////////////////////////////////////////////////////////////
// tn_loc_ip table
//  | user_id | ip | port | block | create_time | update_time |
//////////////////////////////////////////////////////////////////////

    public boolean addLocIP( long userID,
                          String strIP,
                          int port )

        throws SQLException
    {
        Connection conn = null;
        // Starts as "" so the catch block can log it even when getConnection throws before the SQL
        // is built.
        String strSql = "";

        try
        {
            conn = getConnection();

            strSql = "insert into tn_loc_ip ";
            strSql += "( user_id, ip, port, create_time, update_time ) ";
            strSql += "values ( ";
            // Numbers are concatenated as digits; only strIP goes through DbUtil.toValue. Both
            // time columns come from the database's sysdate.
            strSql += userID + ", ";
            strSql += DbUtil.toValue(strIP) + ", ";
            strSql += port + ", ";
            strSql += "sysdate, sysdate)";

            DbUtil.logChange("LocManager::addLocIP, " + strSql);

            // Any result from execSql other than 1 yields false rather than an exception.
            return 1L == DbUtil.execSql(conn, strSql);
        }
        catch (SQLException e)
        {
            DbUtil.logError("LocManager::addLocIP, "+ e);
            DbUtil.logError(strSql);
            throw e;
        }
        finally
        {
            // Only the connection needs releasing, because execSql receives the connection and no
            // statement is held here.
            DbUtil.cleanUp(conn);
        }
    }

    public boolean updateLocIP( long userID,
                             String strIP,
                             int port,
                             boolean isBlocked )

        throws SQLException
    {
        Connection conn = null;
        String strSql = "";

        try
        {
            conn = getConnection();

            strSql = "update tn_loc_ip set ";
            strSql += "ip = " + DbUtil.toValue(strIP) + ", ";
            strSql += "port = " + port + ", ";
            // The flag is stored as 1 or 0, matching the "== 1" test in fetchLocIP.
            strSql += "block = " + ( isBlocked?1:0 ) + ", ";
            strSql += "update_time = sysdate ";
            // Matches on user_id only and never inserts. When the count is not 1, for example when
            // there is no row, the method returns false.
            strSql += "where user_id = " + userID;

            DbUtil.logChange("LocManager::updateLocIP, " + strSql);

            return 1L == DbUtil.execSql(conn, strSql);
        }
        catch (SQLException e)
        {
            DbUtil.logError("LocManager::updateLocIP, "+ e);
            DbUtil.logError(strSql);
            throw e;
        }
        finally
        {
            DbUtil.cleanUp(conn);
        }
    }

    /**
     * Looks up the user through tn_login by login name, bound as a parameter. Only the first
     * matching row is read.
     */
    public LocIP fetchLocIP (String strPhone)
        throws SQLException
    {
        LocIP locIP = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String strSql = "";
        
        try
        {
            conn = getConnection();
            
            strSql += "select p.user_id, p.ip, p.port, p.block ";
            strSql += "from tn_login l, tn_loc_ip p ";
            strSql += "where l.login_name = ? ";
            strSql += "and p.user_id = l.user_id";
                
            DbUtil.logSelect("LocManager::fetchLocIP, " + strSql);
            
            stmt = conn.prepareStatement(strSql);
            stmt.setString(1, strPhone);
            rs = stmt.executeQuery();

            if (rs.next())
            {
                locIP = new LocIP();

                locIP.userID = rs.getLong("user_id");
                locIP.strIP = rs.getString("ip");
                locIP.port = rs.getInt("port");
                // Any block value other than 1 reads as unblocked.
                locIP.isBlocked = ( rs.getInt("block") == 1 );
            }
        }
        catch (SQLException e)
        {
            DbUtil.logError("LocManager::fetchLocIP, " + e);
            DbUtil.logError(strSql);
            throw e;
        }
        finally
        {
            DbUtil.cleanUp(conn, stmt, rs);
        }

            // Null when no login matches or the user has no tn_loc_ip row.
            return locIP; 
    }

    /**
     * Same row as the login-name variant but keyed directly by user id, with no join.
     */
    public LocIP fetchLocIP (long userId)
        throws SQLException
    {
        LocIP locIP = null;
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        String strSql = "";
        
        try
        {
            conn = getConnection();
            
            strSql += "select p.user_id, p.ip, p.port, p.block ";
            strSql += "from  tn_loc_ip p ";
            strSql += "where p.user_id = "+userId;
                
            DbUtil.logSelect("LocManager::fetchLocIP, " + strSql);
            
            stmt = conn.createStatement();
            rs = stmt.executeQuery(strSql);

            if (rs.next())
            {
                locIP = new LocIP();

                locIP.userID = rs.getLong("user_id");
                locIP.strIP = rs.getString("ip");
                locIP.port = rs.getInt("port");
                locIP.isBlocked = ( rs.getInt("block") == 1 );
            }
        }
        catch (SQLException e)
        {
            DbUtil.logError("LocManager::fetchLocIP, " + e);
            DbUtil.logError(strSql);
            throw e;
        }
        finally
        {
            DbUtil.cleanUp(conn, stmt, rs);
        }

            return locIP; 
    }

//////////////////////////////////////////////////////////////////////
////////////LocPermission Table////////////////////////////////////////
//////////////////////////////////////////////////////////////////////
//  tn_loc_permission table
//  | requester_user_id | requestee_user_id | permission | time_stamp | create_time | update_time|
//////////////////////////////////////////////////////////////////////

    public long[] fetchPermission( long requesterUserID, long requesteeUserID )
        throws SQLException
    {
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        String strSql = "";
        
        try
        {
            conn = getConnection();
            
            strSql += "select permission, time_stamp ";
            strSql += "from tn_loc_permission ";
            strSql += "where requester_user_id = " + requesterUserID + " ";
            strSql += "and requestee_user_id = " + requesteeUserID;

            DbUtil.logSelect("LocManager::fetchPermission, " + strSql);
            
            stmt = conn.createStatement();
            rs = stmt.executeQuery(strSql);

            // Null means the pair has no permission row; only the first row is read.
            if (!rs.next())
            {
                return null;
            }
            else
            {
                // Element 0 is the permission, widened from int, and element 1 is time_stamp.
                return new long[] { rs.getInt("permission"), rs.getLong("time_stamp") };
            }
        }
        catch (SQLException e)
        {
            DbUtil.logError("LocManager::fetchPermission, " + e);
            DbUtil.logError(strSql);
            throw e;
        }
        finally
        {
            DbUtil.cleanUp(conn, stmt, rs);
        }
    }

    /**
     * Same result shape as the id-based variant; the requestee is found by login_name through
     * tn_login.
     */
    public long[] fetchPermission( long requesterUserID, String requesteePhone )
        throws SQLException
    {
        Connection conn = null; 
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String strSql = "";
        
        try
        {
            conn = getConnection();
            
            strSql += "select p.permission, p.time_stamp ";
            strSql += "from tn_login l, tn_loc_permission p ";
            strSql += "where p.requester_user_id = " + requesterUserID + " ";
            strSql += "and p.requestee_user_id = l.user_id ";
            strSql += "and l.login_name = ?";
                
            DbUtil.logSelect("LocManager::getPermission, " + strSql);
            
            stmt = conn.prepareStatement(strSql);
            stmt.setString(1, requesteePhone);
            rs = stmt.executeQuery();

            if (!rs.next())
            {
                return null;
            }
            else
            {
                return new long[] { rs.getInt("permission"), rs.getLong("time_stamp") };
            }
        }
        catch (SQLException e)
        {
            DbUtil.logError("LocManager::fetchPermission, " + e);
            DbUtil.logError(strSql);
            throw e;
        }
        finally
        {
            DbUtil.cleanUp(conn, stmt, rs);
        }
    }
    
    /**
     * Uses one query for many requestees. The result is parallel to requesteePhones: slot i holds
     * {permission, time_stamp} for phone i, or null when no row matched. Example: phones "a", "b",
     * "c" with rows for "a" and "c" give {p,t}, null, {p,t}.
     */
    public long[][] fetchPermissions(int requesterUserID, Vector requesteePhones)
        throws SQLException
    {
        int size = requesteePhones.size();
        long[][] result = new long[size][];
        // The language already sets these slots to null; the loop makes the no-match default
        // explicit.
        for (int i=0; i<size; i++) {
            result[i] = null;
        }
        // No phones: nothing to look up ("and ( )" is no SQL).
        if (size == 0) {
            return result;
        }
        
        new Vector();
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String strSql = "";

        try
        {
            conn = getConnection();
            
            strSql += "select p.permission, p.time_stamp, l.login_name ";
            strSql += "from tn_login l, tn_loc_permission p ";
            strSql += "where p.requester_user_id = " + requesterUserID + " ";
            strSql += "and p.requestee_user_id = l.user_id ";
            strSql += "and ( ";
            // Adds one "l.login_name = ?" per phone, joined by "or". Three phones give "(
            // l.login_name = ? or l.login_name = ? or l.login_name = ? )".
            for (int i=0; i < requesteePhones.size(); i++) {
            	strSql += "l.login_name = ? ";
            	if (i != requesteePhones.size()-1) {
            		strSql += "or ";
            	}
            }   
            strSql += ")";
            DbUtil.logSelect("LocManager::getPermission, " + strSql);
            
            stmt = conn.prepareStatement(strSql);
            for (int i=0; i < requesteePhones.size(); i++) {
            	// String.valueOf lets non-String elements bind as text.
            	stmt.setString(i+1, String.valueOf(requesteePhones.elementAt(i)));
            }
            rs = stmt.executeQuery();

            while(rs.next())
            {
            	int perm = rs.getInt("permission");
            	long timeStamp = rs.getLong("time_stamp");
            	String phone = rs.getString("login_name");
            	int index = -1;
            	// Maps a row back to its slot by equals against the returned login name. With
            	// duplicate phones only the first slot is filled. A non-String element never
            	// equals the String, so its slot stays null.
            	for (int i=0; i<requesteePhones.size(); i++) {
            		if (requesteePhones.elementAt(i).equals(phone)) {
            			index = i;
            			break;
            		}
            	}
            	// Rows that match no element are dropped.
            	if (index!=-1) {
            		result[index] = new long[]{ perm, timeStamp };
            	}
            }
        }
        catch (SQLException e)
        {
            DbUtil.logError("LocManager::fetchPermission, " + e);
            DbUtil.logError(strSql);
            throw e;
        }
        finally
        {
            DbUtil.cleanUp(conn, stmt, rs);
        }        

        return result;
    }
    
    /**
     * Inserts a new pair row with timeStamp stored as given and both time columns set to sysdate.
     */
    public boolean addPermission( long requesterUserID,
                               long requesteeUserID,
                               int permissionLevel,
                               long timeStamp )

        throws SQLException
    {
        Connection conn = null;
        String strSql = "";

        try
        {
            conn = getConnection();
            
            strSql = "insert into tn_loc_permission ";
            strSql += "( requester_user_id, requestee_user_id, permission, time_stamp, create_time, update_time ) ";
            strSql += "values ( ";
            strSql += requesterUserID + ", ";
            strSql += requesteeUserID + ", ";
            strSql += permissionLevel + ", ";
            strSql += timeStamp + ", ";
            strSql += "sysdate, sysdate) ";

            DbUtil.logChange("LocManager::updateLocIP, " + strSql);

            return 1L == DbUtil.execSql(conn, strSql);
        }
        catch (SQLException e)
        {
            DbUtil.logError("LocManager::updateLocIP, "+ e);
            DbUtil.logError(strSql);
            throw e;
        }
        finally
        {
            DbUtil.cleanUp(conn);
        }
    }

    /**
     * Changes level and timestamp for an existing pair and never inserts. fetchPermission
     * returning null marks the case where no row exists and this returns false.
     */
    public boolean updatePermission(long requesterUserID,
                                    long requesteeUserID,
                                    int permissionLevel,
                                    long timeStamp )

        throws SQLException
    {
        Connection conn = null;
        String strSql = "";

        try
        {
            conn = getConnection();

            strSql = "update tn_loc_permission set ";
            strSql += "permission = " + permissionLevel + ", ";
            strSql += "time_stamp = " + timeStamp + ", ";
            strSql += "update_time = sysdate ";
            strSql += "where requester_user_id = " + requesterUserID + " ";
            strSql += "and requestee_user_id = " + requesteeUserID;

            DbUtil.logChange("LocManager::changePermission, " + strSql);

            return 1L == DbUtil.execSql(conn, strSql);
        }
        catch (SQLException e)
        {
            DbUtil.logError("LocManager::changePermission, "+ e);
            DbUtil.logError(strSql);
            throw e;
        }
        finally
        {
            DbUtil.cleanUp(conn);
        }
    }

    /**
     * Lists every requester holding a permission row for this requestee, along with the
     * requester's login name. Returns an empty Vector, not null, when there are none.
     */
    public Vector fetchRequesters(long requesteeId)
        throws SQLException
    {
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        String strSql = "";
        Vector requesters = new Vector();
        try {
            conn = getConnection();
            strSql += "select p.requester_user_id, p.permission, p.time_stamp, ";
            strSql += " l.login_name, p.create_time ";
            strSql += " from tn_login l, tn_loc_permission p ";
            strSql += " where p.requestee_user_id = " + requesteeId + " ";
            strSql += " and p.requester_user_id = l.user_id ";		     
            DbUtil.logSelect("LocManager::getRequesters, " + strSql);
            
            stmt = conn.createStatement();
            rs = stmt.executeQuery(strSql);
            while(rs.next()) {
            	LocRequester req = new LocRequester();
            	req.setRequesterId(rs.getLong("requester_user_id"));
            	req.setPhoneNumber(rs.getString("login_name"));
            	req.setPermission(rs.getInt("permission"));
            	req.setTimeStamp(rs.getLong("time_stamp"));
            	// create_time is read through getDate, as a java.sql.Date.
            	req.setCreateTime(rs.getDate("create_time"));
            	req.setRequesteeId(requesteeId);
            	// Keeps only positive requester ids; getLong yields 0 for SQL NULL, so such rows
            	// are dropped too.
            	if (req.getRequesterId() > 0) {
            	   requesters.add(req);
            	}
            }         
        }	
        catch (SQLException e) {
        	DbUtil.logError("LocManager::getRequesters, " + e);
            DbUtil.logError(strSql);
            throw e;        	
        }
        finally {
          DbUtil.cleanUp(conn, stmt, rs);  	
        }
        return requesters;
    }
    

    //////////////////////////////////////////////////////////////////////
    ////////////Helper//////////////
    //////////////////////////////////////////////////////////////////////
    
    protected Connection getConnection() throws SQLException
    {
        Timer timer = new Timer();
        // Takes a connection from the pool named "mypna"; the Timer wraps the fetch and is passed
        // the label "conn to pna".
        Connection conn = DbUtil.getConnectionFromPool("mypna");
        timer.display(1, "conn to pna");

        return conn;
    }

}
