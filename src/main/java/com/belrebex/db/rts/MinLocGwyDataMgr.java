/*
 * Reads and writes two tables in the pooled "myrts" database: tn_min_lg, which maps a MIN to a
 * mapped MIN and an lg_id, and tn_lg_type, which holds gateway settings for each lg_id. Every
 * method opens its own pooled connection through getConnection, runs one prepared statement and
 * releases what it opened in DbUtil.cleanUp inside finally, so calls share no state and need no
 * order. Reads return a Vector of MinLocGwyData in key order. Writes turn off auto-commit and
 * commit after the single statement; on SQLException they roll back, log the SQL text and rethrow.
 * Rows from both tables fill the same MinLocGwyData type, each setting only its own fields.
 */
package com.belrebex.db.rts;

import com.belrebex.db.DbUtil;
import com.belrebex.util.Timer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Vector;

public class MinLocGwyDataMgr {

 /**
  * Takes a connection from the pool named "myrts" and reports the time taken through Timer.display
  * at level 2; every database method gets its connection here.
  */
 private Connection getConnection() throws SQLException {
    Timer timer = new Timer();
    Connection conn = DbUtil.getConnectionFromPool("myrts");
    timer.display(2, "conn to rts-db");
    return conn;
}

  /**
   * Loads every tn_min_lg row in min_id order. Each row becomes a MinLocGwyData with only the MIN,
   * mapped MIN, lg_id and MIN update time set. An empty table gives an empty Vector, not null.
   */
  public Vector fetchAllMinLg() throws SQLException {

	  Connection conn = null;
      ResultSet rs = null;
      Vector LgGwyDatas = new Vector();
      StringBuffer sb = new StringBuffer();
      PreparedStatement stmt = null;

      try {
          conn = getConnection();
          sb.append("select  min_id,mapped_min,lg_id,update_time from tn_min_lg order by Min_id ");

          stmt = conn.prepareStatement(sb.toString());
          rs = stmt.executeQuery();
          // The query is logged only after it has run, so a query that fails reaches the log only
          // through the catch block.
          DbUtil.logSelect(sb.toString());

           while (rs.next()) {
        	   MinLocGwyData lgGwyData = new MinLocGwyData();
        	   lgGwyData.setMinId(rs.getString("min_id"));
        	   lgGwyData.setMappedMin(rs.getString("mapped_min"));
        	   // getInt returns 0 for an SQL NULL, so a row without an lg_id looks the same as
        	   // lg_id 0.
        	   lgGwyData.setLgId(rs.getInt("lg_id"));
               lgGwyData.setMinUpdateTime(rs.getTimestamp("Update_time"));
               LgGwyDatas.addElement(lgGwyData);
           }
       } catch (SQLException e) {
           DbUtil.logError("RTSDB::fetchAllMinId, " + e.getMessage());
           DbUtil.logError(sb.toString());
           // Rethrown after logging so the caller still sees the failure; finally still releases
           // the resources.
           throw e;
       } finally {
           // Any of the three may still be null here if getConnection, prepareStatement or
           // executeQuery threw.
           DbUtil.cleanUp(conn, stmt, rs);
       }

       return LgGwyDatas;
  }



  /**
   * Returns tn_min_lg rows whose upper-cased min_id contains substrMinId anywhere. The argument
   * itself is not upper-cased, so letters must be passed in upper case: "AB" matches "xabz"
   * (compared as "XABZ"), but "ab" matches nothing.
   */
  public Vector fetchAllMinLg(String substrMinId) throws SQLException {

	  Connection conn = null;
      ResultSet rs = null;
      Vector LgGwyDatas = new Vector();
      StringBuffer sb = new StringBuffer();
      PreparedStatement stmt = null;

          try {
              conn = getConnection();
              sb.append("select  min_id,mapped_min,lg_id,update_time from tn_min_lg ");
              // The wildcards are joined around the bound value inside SQL, so the argument is
              // bound rather than pasted into the text; any % or _ inside the argument also acts
              // as a wildcard.
              sb.append(" where upper(min_id) like '%' ||?||'%' order by Min_id");

              stmt = conn.prepareStatement(sb.toString());
              stmt.setString(1, substrMinId);
              rs = stmt.executeQuery();
              DbUtil.logSelect(sb.toString());

               while (rs.next()) {
            	   MinLocGwyData lgGwyData = new MinLocGwyData();
            	   lgGwyData.setMinId(rs.getString("min_id"));
            	   lgGwyData.setMappedMin(rs.getString("mapped_min"));
            	   lgGwyData.setLgId(rs.getInt("lg_id"));
                   lgGwyData.setMinUpdateTime(rs.getTimestamp("Update_time"));
                   LgGwyDatas.addElement(lgGwyData);
               }
           } catch (SQLException e) {
               DbUtil.logError("RTSDB::fetchAllDEviceId, " + e.getMessage());
               DbUtil.logError(sb.toString());
               throw e;
           } finally {
               DbUtil.cleanUp(conn, stmt, rs);
   }

   return LgGwyDatas;
  }

  /**
   * Inserts a tn_min_lg row from lgd's MIN, mapped MIN and lg_id. update_time is not in the column
   * list, so the table decides its value. A null lgd returns false without opening a connection;
   * success returns true and failure throws.
   */
  public boolean addMinLg(MinLocGwyData lgd) throws SQLException{

      PreparedStatement stmt = null;
		 if (null == lgd)
             return false;

      // index is bumped after each bind, so the values take placeholders 1, 2 and 3 in column
      // order.
      int index = 1;
      Connection conn = null;
      StringBuffer sb = new StringBuffer();

 try {
   conn = getConnection();
   // Auto-commit is turned off so the insert is committed explicitly. It is turned back on after
   // the commit, or after the rollback, before the pooled connection is released.
   conn.setAutoCommit(false);

   sb.append("insert into tn_min_lg");
   sb.append("( min_id,mapped_min,lg_id) ");
   sb.append("values (?,?,?) ");
        stmt = conn.prepareStatement(sb.toString());

   stmt.setString(index++, lgd.getMinId());
   stmt.setString(index++, lgd.getMappedMin());
   stmt.setInt(index++, lgd.getLgId());
   stmt.executeUpdate();
   conn.commit();
   conn.setAutoCommit(true);
  }catch (SQLException e) {
   if (null != conn){
    conn.rollback();
    conn.setAutoCommit(true);
   }
   DbUtil.logError(sb.toString());
   throw e;
  } finally {
   DbUtil.cleanUp(conn, stmt, null);

 }

 return true;
 }

 /**
  * Rewrites mapped_min and lg_id on the row with this min_id and stamps update_time with the
  * database's sysdate. The row count is not checked, so an unknown min_id still returns true.
  */
 public boolean updateMinLg(MinLocGwyData lgd) throws SQLException{

     PreparedStatement stmt = null;

	 if (null == lgd)
          return false;

      int index = 1;
      Connection conn = null;
      StringBuffer sb = new StringBuffer();

     try {
             conn = getConnection();
             conn.setAutoCommit(false);

             sb.append("update tn_min_lg set ");
             sb.append("mapped_min=?,lg_id=?,update_time=sysdate where min_id = ? ");

             stmt = conn.prepareStatement(sb.toString());
             // Binds follow the placeholders: mapped_min is 1, lg_id is 2 and the WHERE min_id is
             // 3.
             stmt.setString(index++, lgd.getMappedMin());
             stmt.setInt(index++, lgd.getLgId());
             stmt.setString(index++, lgd.getMinId());
             stmt.executeUpdate();

             conn.commit();
             conn.setAutoCommit(true);
        } catch (SQLException e) {
            if (null != conn) {
                conn.rollback();
                conn.setAutoCommit(true);
            }

            DbUtil.logError(sb.toString());
           throw e;
 } finally {
       DbUtil.cleanUp(conn, stmt, null);
	 }

	return true;
 }

  /**
   * Deletes by lgd's MIN. lgd must not be null, because getMinId is called on it without a check.
   */
  public boolean deleteMinLg(MinLocGwyData lgd) throws SQLException {
 return deleteMinLg (lgd.getMinId());

 }

 /**
  * Deletes rows whose min_id equals sMinId exactly. It returns true whether one row, several rows
  * or none were removed.
  */
 public boolean deleteMinLg(String sMinId) throws SQLException  {
     PreparedStatement stmt = null;
     Connection conn = null;
     StringBuffer sb = new StringBuffer();

     try {
         conn = getConnection();
         conn.setAutoCommit(false);

         sb.append("delete from  tn_min_lg  ");
         sb.append("where min_id = ? ");
         stmt = conn.prepareStatement(sb.toString());
         stmt.setString(1, sMinId);

         stmt.executeUpdate();
         conn.commit();

         } catch (SQLException e) {
             if (null != conn) {
                 conn.rollback();
                 conn.setAutoCommit(true);
             }

             DbUtil.logError(sb.toString());
             throw e;
     } finally {
         DbUtil.cleanUp(conn, stmt, null);
 }

   return true;
}

 /**
  * Inserts a gateway definition into tn_lg_type with seven binds in column order: id, name, type,
  * IP, port, identity name and identity password. Null lgd returns false; success returns true.
  */
 public boolean addLgType(MinLocGwyData lgd) throws SQLException{

      PreparedStatement stmt = null;
		 if (null == lgd)
             return false;

      int index = 1;
      Connection conn = null;
      StringBuffer sb = new StringBuffer();

 try {
   conn = getConnection();
   conn.setAutoCommit(false);

   sb.append("insert into tn_lg_type");
   sb.append("( lg_id,lg_name,lg_type,lg_ip,lg_port,identity_name,identity_pwd) ");
   sb.append("values (?,?,?,?,?,?,?) ");
        stmt = conn.prepareStatement(sb.toString());

   stmt.setInt(index++, lgd.getLgId());
   stmt.setString(index++, lgd.getLgName());
   stmt.setString(index++, lgd.getLgType());
   stmt.setString(index++, lgd.getLgIp());
   stmt.setInt(index++, lgd.getLgPort());
   stmt.setString(index++, lgd.getIdentityName());
   stmt.setString(index++, lgd.getIdentityPwd());
   stmt.executeUpdate();
   conn.commit();
   conn.setAutoCommit(true);
  }catch (SQLException e) {
   if (null != conn){
    conn.rollback();
    conn.setAutoCommit(true);
   }
   DbUtil.logError(sb.toString());
   throw e;
  } finally {
   DbUtil.cleanUp(conn, stmt, null);

 }

 return true;
 }

/**
 * Rewrites every gateway column for lg_id and sets update_time to sysdate. lg_id is bound last, as
 * parameter 7, because it sits in the WHERE clause. Zero matching rows still returns true.
 */
public boolean updateLgType(MinLocGwyData lgd) throws SQLException{

   PreparedStatement stmt = null;

	 if (null == lgd)
         return false;

   int index = 1;
   Connection conn = null;
   StringBuffer sb = new StringBuffer();

   try {
         conn = getConnection();
         conn.setAutoCommit(false);

         sb.append("update tn_lg_type set ");
         sb.append("lg_name=?,lg_type=?,lg_ip=?,lg_port=?, identity_name=?,identity_pwd=?, update_time=sysdate");
         sb.append(" where lg_id = ?");

         stmt = conn.prepareStatement(sb.toString());
         stmt.setString(index++, lgd.getLgName());
         stmt.setString(index++, lgd.getLgType());
         stmt.setString(index++, lgd.getLgIp());
         stmt.setInt(index++, lgd.getLgPort());
         stmt.setString(index++, lgd.getIdentityName());
         stmt.setString(index++, lgd.getIdentityPwd());
         stmt.setInt(index++, lgd.getLgId());
         stmt.executeUpdate();

         conn.commit();
         conn.setAutoCommit(true);
      } catch (SQLException e) {
          if (null != conn) {
              conn.rollback();
              conn.setAutoCommit(true);
          }

          DbUtil.logError(sb.toString());
          throw e;
    } finally {
         DbUtil.cleanUp(conn, stmt, null);
    }

   return true;
}

 /**
  * Deletes by lgd's lg_id. lgd must not be null.
  */
 public boolean deleteLgType(MinLocGwyData lgd) throws SQLException {
	 return deleteLgId (lgd.getLgId());

}

/**
 * Deletes tn_lg_type rows with this lg_id and returns true even when none matched.
 */
public boolean deleteLgId(int iLgId) throws SQLException  {
   PreparedStatement stmt = null;
   Connection conn = null;
   StringBuffer sb = new StringBuffer();

    try {
        conn = getConnection();
        conn.setAutoCommit(false);

        sb.append("delete from  tn_lg_type  ");
        sb.append("where lg_id = ? ");
        stmt = conn.prepareStatement(sb.toString());
        stmt.setInt(1, iLgId);

        stmt.executeUpdate();
        conn.commit();

     } catch (SQLException e) {
         if (null != conn) {
             conn.rollback();
             conn.setAutoCommit(true);
         }

         DbUtil.logError(sb.toString());
         throw e;
 } finally {
     DbUtil.cleanUp(conn, stmt, null);
}

 return true;
}

  /**
   * Loads every tn_lg_type row in lg_id order. Only the gateway fields and the lg update time are
   * filled; the MIN fields stay unset.
   */
  public Vector fetchAllLgType() throws SQLException {

	  Connection conn = null;
      ResultSet rs = null;
      Vector LocGwyDatas = new Vector();
      StringBuffer sb = new StringBuffer();
      PreparedStatement stmt = null;

      try {
          conn = getConnection();
          sb.append("select lg_id,lg_name,lg_type,lg_ip,lg_port,identity_name,identity_pwd,update_time from tn_lg_type ");
          sb.append(" order by lg_id");
          stmt = conn.prepareStatement(sb.toString());
          rs = stmt.executeQuery();
          DbUtil.logSelect(sb.toString());

           while (rs.next()) {
        	   MinLocGwyData lgGwyData = new MinLocGwyData();
        	   lgGwyData.setLgId(rs.getInt("lg_id"));
        	   lgGwyData.setLgName(rs.getString("lg_name"));
        	   lgGwyData.setLgType(rs.getString("lg_type"));
        	   lgGwyData.setLgIp(rs.getString("lg_ip"));
        	   // An SQL NULL port reads as 0.
        	   lgGwyData.setLgPort(rs.getInt("lg_port"));
        	   lgGwyData.setIdentityName(rs.getString("identity_name"));
        	   lgGwyData.setIdentityPwd(rs.getString("identity_pwd"));
        	   lgGwyData.setLgUpdateTime(rs.getTimestamp("Update_time"));
               LocGwyDatas.addElement(lgGwyData);
           }
       } catch (SQLException e) {
           DbUtil.logError("RTSDB::fetchAllLg Type, " + e.getMessage());
           DbUtil.logError(sb.toString());
           throw e;
       } finally {
           DbUtil.cleanUp(conn, stmt, rs);
       }

       return LocGwyDatas;
  }

 /**
  * Manual run: sets the mapped MIN and lg_id 12 for one MIN, then logs every tn_min_lg row through
  * DbUtil.log. It needs the "myrts" pool to be reachable.
  */
 public static void main(String[] args) throws SQLException
 {

	 MinLocGwyData lg = new MinLocGwyData();
	 MinLocGwyDataMgr lgdmgr = new MinLocGwyDataMgr();

     lg.setMinId("5550001234");
     lg.setMappedMin("Mapping12");
     lg.setLgId(12);

     // This only updates, so the change appears in the listing only if that MIN row already
     // exists.
     lgdmgr.updateMinLg(lg);

     Vector v = lgdmgr.fetchAllMinLg();
     MinLocGwyData lgd;

     Enumeration en = v.elements();

     while(en.hasMoreElements()) {
         lgd = (MinLocGwyData)(en.nextElement());

         	DbUtil.log("The Min ID is " + lgd.getMinId());
         	DbUtil.log("The Mapped min is " + lgd.getMappedMin());
         	DbUtil.log("The Lg ID is " + lgd.getLgId());
         	DbUtil.log("Update Time is " + lgd.getMinUpdateTime());
         }
    
 }
}
