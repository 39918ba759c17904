/*
 * Describes one message: its priority, type, target user or user family, content, validity window,
 * ttl and optional address id. When the class loads, it caches a two-way mapping between user
 * family ids and names read from tn_user_family_def. This mapping lives in shared static tables
 * that fetchMessageMapping replaces completely each time it runs. getDbAddress looks up the stored
 * address when an address id has been set.
 */
package com.belrebex.db.telenav.msg;

import com.belrebex.db.DbUtil;
import com.belrebex.db.address.AbManagerImp;
import com.belrebex.db.address.Address;
import com.belrebex.util.Timer;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.Hashtable;

public class TeleNavMessage {
    private long message_id;
    private int priority;
    /**
     * Unset fields start at default values: type ADVISORY, user_id -1, family NO_FAMILY, and ttl
     * and addr_id -1. MessageProducer depends on these defaults when it fills in only the user or
     * only the family.
     */
    private int message_type=ADVISORY;
    private long user_id=-1;
    private long user_family_id=NO_FAMILY;
    private String content;
    private Date start_date;
    private Date expiration_date;
    private long ttl=-1;
    private long addr_id=-1;

    private static boolean isInitialized=false;
    
    /**
     * These are the message type codes used for message_type.
     */
    public static final int NONE = -1;
    public static final int SYSTEM = 1;
    public static final int ADVISORY = 2;
    public static final int SENDLOC=3;
    public static final int REQLOC=4;
    
    /**
     * These are the family id constants, and NO_FAMILY (0) is the default held by user_family_id.
     */
    public static final long NO_FAMILY=0L;
    public static final long ALL_FAMILY=1L;
    
    /**
     * Both tables store ids as the strings read from the result set, so an id column value of 5 is
     * stored as "5" and lookups must use string keys.
     */
    public static Hashtable idToNameMapping=null;
    public static Hashtable nameToIdMapping=null;
    
    static{
        // This runs once, when the class is loaded, so the first use of TeleNavMessage opens a
        // database connection. A failed query leaves the tables empty rather than failing class
        // loading.
        fetchMessageMapping();    
    }
    
    public TeleNavMessage() {
    }
    
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("\n\n------------ TeleNavMessage -----------\n\n");
        sb.append("message id = " + getMessage_id() +"\n");
        sb.append("priority = " + getPriority() +"\n");
        sb.append("message type = " + getMessage_type() +"\n");
        sb.append("user id = " + getUser_id() +"\n");
        sb.append("user family id " + getUser_family_id() +"\n");
        sb.append(" content = " + getContent() +"\n");
        sb.append(" start date = " + getStart_date() +"\n");
        sb.append(" expiration date = " + getExpiration_date() +"\n");
        sb.append(" ttl = " + getTtl()+"\n");
	    sb.append(" address id " + getAddr_id()+"\n");
	    
	    return sb.toString();
    }

    //manage connections
	protected static Connection getConnection() throws SQLException {
		Timer timer = new Timer();
		Connection conn = DbUtil.getConnectionFromPool("mypna");
		timer.display(1, "conn to pna");
		return conn;
	}

    /**
     * Fresh tables are assigned before the query, so a failed query leaves both tables empty. A
     * repeated name or id keeps the last row read for that key. Hashtable rejects null keys and
     * values, so a row with a null id or name throws NullPointerException, which the SQLException
     * handler does not catch.
     */
    public static void fetchMessageMapping(){
		idToNameMapping = new Hashtable();
        
        nameToIdMapping = new Hashtable();
        
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		String strSql = "";
		int productQuantity = 1;

		try {
			conn = getConnection();
			strSql = "select tn_user_family_id, tn_user_family_name ";
			strSql = strSql + "from tn_user_family_def";
			DbUtil.logSelect("TeleNavMessage::::fetchMessageMapping, " + strSql);
			
			stmt = conn.createStatement();
			rs = stmt.executeQuery(strSql);
			while(rs.next()){
				String id = rs.getString("tn_user_family_id");
				String name = rs.getString("tn_user_family_name");
                nameToIdMapping.put(name,id);
                idToNameMapping.put(id,name);
			}	
		} catch (SQLException e) {
			DbUtil.logError("NextelWebsiteManager::fetchProductInfos, " + e);
			DbUtil.logError(strSql);
		} finally {
			DbUtil.cleanUp(conn, stmt, rs);
		}
	}    
	
    public long getAddr_id() {
        return addr_id;
    }
    public void setAddr_id(long addr_id) {
        this.addr_id = addr_id;
    }
    public String getContent() {
        return content;
    }
    public void setContent(String content) {
        this.content = content;
    }
    public Date getExpiration_date() {
        return expiration_date;
    }
    public void setExpiration_date(Date expiration_date) {
        this.expiration_date = expiration_date;
    }
    public long getMessage_id() {
        return message_id;
    }
    public void setMessage_id(long message_id) {
        this.message_id = message_id;
    }
    public int getMessage_type() {
        return message_type;
    }
    public void setMessage_type(int message_type) {
        this.message_type = message_type;
    }
    public int getPriority() {
        return priority;
    }
    public void setPriority(int priority) {
        this.priority = priority;
    }
    public Date getStart_date() {
        return start_date;
    }
    public void setStart_date(Date start_date) {
        this.start_date = start_date;
    }
    public long getTtl() {
        return ttl;
    }
    public void setTtl(long ttl) {
        this.ttl = ttl;
    }
    public long getUser_family_id() {
        return user_family_id;
    }
    public void setUser_family_id(long user_family_id) {
        this.user_family_id = user_family_id;
    }
    public long getUser_id() {
        return user_id;
    }
    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }
    /**
     * A fetch happens only when addr_id is not -1, and each call queries again because nothing is
     * cached. An SQLException is swallowed and gives null, so null means either that there is no
     * address id or that the lookup failed.
     */
    public Address getDbAddress() {

        Address result=null;
        
        try {
            if (addr_id!=-1) {
               result=new AbManagerImp().fetchAddress(addr_id);
            }
        } catch (SQLException e) {
            result=null;
        }

        return result;
    }
}
