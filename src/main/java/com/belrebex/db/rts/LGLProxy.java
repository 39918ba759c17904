/*
 * Reads and writes location gateway records in two tables reached through the "myrts" connection
 * pool. TN_LGTYPE holds one row per gateway: id, type name, IP, port, credentials and display
 * name. TN_MIN_LG maps a phone and MIN to a gateway through LG_ID, and it also stores the type
 * name. Each data method borrows its own connection from getConnection, runs one or a few
 * statements, copies rows into LocGwyData objects and releases its resources in finally, so no
 * connection is shared between calls. Writes that name a gateway type first resolve it to an id
 * through getLGTypeId and return false when the type is unknown.
 */
package com.belrebex.db.rts;

import com.belrebex.db.DbUtil;
import com.belrebex.util.Global;
import com.belrebex.util.Timer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

/**
*
* Location Gateway proxy.
*
**/

public class LGLProxy {
	/**
	 * Borrows a pooled connection and times the wait with Timer, reporting it under "conn to
	 * rts-lg" at level 2; the caller owns the returned connection and must release it.
	 */
	private static Connection getConnection() throws SQLException {
		Timer timer = new Timer();
		Connection conn = DbUtil.getConnectionFromPool("myrts");
		timer.display(2, "conn to rts-lg");
		return conn;
	}

	/**
	 * Null-safe quiet close: a failure here is swallowed so that cleanup in a finally block cannot
	 * replace the exception the body threw.
	 */
	private static void close(Statement stmt) {
		if (stmt != null) {
			try {
				stmt.close();
			} catch (SQLException e) {
			}
		}
	}

	/**
	 * Uses the caller's connection and leaves it open; only the statement and result set are
	 * closed here. Returns 0 when no row matches, which is why callers test id<=0 for an unknown
	 * type. If several rows share the type name, the first one returned is used.
	 */
	private static int getLGTypeId(Connection conn, String type) throws SQLException {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = conn.prepareStatement("select id from TN_LGTYPE where LG_TYPE = ?");
			ps.setString(1, type);
			rs = ps.executeQuery();
			return rs.next() ? rs.getInt(1) : 0;
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
				}
			}
			close(ps);
		}
	}

  private LocGwyData locData = null;

  // retrieve location gateway information using cell phone number as a key.
  public static LocGwyData getLgwy(String strPhone, String strGwyLocatorIP) {
    Connection conn = null;
    ResultSet rs = null;
    PreparedStatement ps = null;
    LocGwyData lgData = null;
    // Starts empty so the catch block can log it even if the failure happens before the query text
    // is built.
    String strSql = "";
    try {
      conn = getConnection();
      strSql = "select user_id, password, port, IP, phone, min, tn_lgtype.LG_TYPE, tn_lgtype.lg_name ";
      strSql += "from tn_min_lg, tn_lgtype ";
      strSql += "where tn_min_lg.phone =? ";
      strSql += "and tn_min_lg.lg_id = tn_lgtype.id";
      ps = conn.prepareStatement(strSql);
      ps.setString(1, strPhone);
      rs = ps.executeQuery();
      // Only the first matching row is read; any later rows for the same phone are ignored.
      if (rs != null && rs.next()) { // assume 1:1 phone to lg?
        // cell phone is in the db already.
        lgData = new LocGwyData();
        lgData.setuserID(rs.getString(1));
        lgData.setpasswd(rs.getString(2));
        lgData.setLGPort(rs.getInt(3));
        lgData.setLGIP(rs.getString(4));
        lgData.setPhoneNo(rs.getString(5));
        lgData.setMINNo(rs.getString(6));
        lgData.setStrLGTYPE(rs.getString(7));
        lgData.setLGName(rs.getString(8));
      }
    }
    catch (Exception e) {
      DbUtil.logError("LGLProxy::getLgwy, " + e);
      DbUtil.logError(strSql);
    } finally {
      DbUtil.cleanUp(conn, ps, rs);
    }
    return lgData;
  }

	//get all phone numbers && corresponding LG id from db
	public Vector getPhoneID() throws SQLException {
		Connection conn=null;
		Statement stmt=null;
		ResultSet rs=null;
		Vector v=new Vector();
		String strSql="";
		try{
			conn=getConnection();
			stmt=conn.createStatement();
			//get phone && LG id from tn_min_lg from db
			strSql="select * from TN_MIN_LG order by PHONE";
			rs=stmt.executeQuery(strSql);
			while(rs.next()){
				LocGwyData to=new LocGwyData();
				to.setPhoneNo(rs.getString("PHONE"));
				to.setLGID(rs.getInt("LG_ID"));
				Global.P(2,"count");
				v.addElement(to);
			}
		}catch(SQLException e){
			DbUtil.logError("LGLProxy::getPhoneID, "+e);
			DbUtil.logError(strSql);
			// Rethrown after logging; the finally block still releases the connection, statement
			// and result set.
			throw e;
		}finally{
			DbUtil.cleanUp(conn,stmt,rs);
		}
		return v;

	}
	//get phone number && corresponding LG information
	public LocGwyData getPhoneInfo(String number) throws SQLException{
		Connection conn=null;
		PreparedStatement stmt=null;
		ResultSet rs=null;
		LocGwyData to=null;
		String s=number;
		String strSql="";
		try{
			conn=getConnection();
			strSql="select * from TN_MIN_LG, TN_LGTYPE where TN_MIN_LG.LG_ID = TN_LGTYPE.ID and TN_MIN_LG.PHONE = ? order by PHONE";
			stmt=conn.prepareStatement(strSql);
			stmt.setString(1, s);
			rs=stmt.executeQuery();
			if(rs.next()){
				to=new LocGwyData();
				to.setPhoneNo(rs.getString("PHONE"));
				to.setLGID(rs.getInt("LG_ID"));
				to.setStrLGTYPE(rs.getString("LG_TYPE"));
				to.setLGIP(rs.getString("IP"));
				to.setLGName(rs.getString("LG_NAME"));
				to.setLGPort(rs.getInt("PORT"));
				to.setpasswd(rs.getString("PASSWORD"));
				to.setMINNo(rs.getString("MIN"));
				to.setuserID(rs.getString("USER_ID"));
			}
		}catch(SQLException e){
			DbUtil.logError("LGLProxy::getPhoneInfo, "+e);
			DbUtil.logError(strSql);
			throw e;
		}finally{
			DbUtil.cleanUp(conn, stmt, rs);
		}
		return to;
	}

	// get information for the LG from TN_LGTYPE using LG_ID as a key
	public LocGwyData getLGIDInfo(int number) throws SQLException{
		Connection conn=null;
		Statement stmt=null;
		ResultSet rs=null;
		LocGwyData to=null;
		int id=number;
		String strSql="";

		try{
			conn=getConnection();
			stmt=conn.createStatement();
			// The int parameter is appended directly, so the literal is always numeric, for
			// example "... ID = 7".
			strSql="select * from TN_LGTYPE where TN_LGTYPE.ID = "+id;
			rs=stmt.executeQuery(strSql);
			if(rs.next()){
				to=new LocGwyData();
				to.setLGID(rs.getInt("ID"));
				to.setStrLGTYPE(rs.getString("LG_TYPE"));
				to.setLGIP(rs.getString("IP"));
				to.setLGName(rs.getString("LG_NAME"));
				to.setLGPort(rs.getInt("PORT"));
				to.setpasswd(rs.getString("PASSWORD"));
				to.setuserID(rs.getString("USER_ID"));
			}
		}catch(SQLException e){
			DbUtil.logError("LGLDBProxy::getLGIDInfo, "+e);
			DbUtil.logError(strSql);
			throw e;
		}finally{
			DbUtil.cleanUp(conn, stmt, rs);
		}
		return to;
	}

	//get all LG information from TN_LGTYPE
	public Vector getLGTable() throws SQLException{
		Connection conn=null;
		Statement stmt=null;
		ResultSet rs=null;
		Vector v=new Vector();
		String strSql="";
		try{
			conn=getConnection();
			stmt=conn.createStatement();
			strSql="select * from TN_LGTYPE order by ID";
			rs=stmt.executeQuery(strSql);
			while(rs.next()){
				LocGwyData to=new LocGwyData();
				to.setLGID(rs.getInt("ID"));
				to.setStrLGTYPE(rs.getString("LG_TYPE"));
				to.setLGName(rs.getString("LG_NAME"));
				to.setLGIP(rs.getString("IP"));
				to.setLGPort(rs.getInt("PORT"));
				to.setpasswd(rs.getString("PASSWORD"));
				to.setuserID(rs.getString("USER_ID"));
				v.addElement(to);
			}
		}catch(SQLException e){
			DbUtil.logError("LGLDBProxy::getLGTable, "+e);
			DbUtil.logError(strSql);
			throw e;
		}finally{
			DbUtil.cleanUp(conn, stmt, rs);
		}
		return v;
	}

	//delete phone and corresponding LG information from tn_min_lg
	public boolean remove(String number) throws SQLException{
		Connection conn=null;
		PreparedStatement ps=null;
		String strSql="";
		try{
			conn=getConnection();
			strSql="delete from TN_MIN_LG where TN_MIN_LG.PHONE = ?";
			ps=conn.prepareStatement(strSql);
			ps.setString(1, number);
			return ((1==ps.executeUpdate())?true:false);
		}catch(SQLException e){
			DbUtil.logError("LGLDBProxy::remove, "+e);
			throw e;
		}finally{
			// The statement is closed here because cleanUp in this method receives only the
			// connection.
			close(ps);
			DbUtil.cleanUp(conn);
		}

	}

	//delete Lg data and corresponding LG information from TN_LGTYPE
	public boolean removeLGID(int number) throws SQLException{
		Connection conn=null;
		String strSql="";
		try{
			conn=getConnection();
			strSql="delete from TN_LGTYPE where TN_LGTYPE.ID ="+number;
			return ((1==DbUtil.execSql(conn,strSql))?true:false);
		}catch(SQLException e){
			DbUtil.logError("LGLDBProxy::removeLGID, "+e);
			throw e;
		}finally{
			DbUtil.cleanUp(conn);
		}

	}

	//add new number information into TN_MIN_LG
	public boolean addNewNumber(String min, String type, String number) throws SQLException{
		Connection conn=null;
		PreparedStatement ps=null;
		int id=0;
		String addQuery="";
		String deleteQuery="";
		try {
			conn=getConnection();
			id=getLGTypeId(conn,type);
			if(id<=0)
				return false;
			else {
				Global.P(2,id+"");
				deleteQuery="delete from TN_MIN_LG where TN_MIN_LG.PHONE = ?";
				ps=conn.prepareStatement(deleteQuery);
				ps.setString(1,number);
				ps.executeUpdate();
				// Closed before ps is reassigned so the delete statement is released; the finally
				// block closes the insert statement.
				close(ps);
				// Positional insert with no column list, so the bind order min, type, phone, id
				// must match the declared column order of TN_MIN_LG.
				addQuery="insert into TN_MIN_LG values(?,?,?,?)";
				ps=conn.prepareStatement(addQuery);
				ps.setString(1,min);
				ps.setString(2,type);
				ps.setString(3,number);
				ps.setInt(4,id);
				ps.executeUpdate();
				return true;
			}
		} catch (SQLException e) {
			DbUtil.logError("LGLDBProxy::addNewNumber, "+e);
			throw e;
		} finally{
			close(ps);
			DbUtil.cleanUp(conn);
		}

	}
	//add new LG: type, ip, port, passwd, user id, name
	public boolean addNewLGType(String lgtype,String ip,String port,String passwd,String userid,String lgname) throws SQLException{
		Connection conn=null;
		Statement stmt=null;
		PreparedStatement ps=null;
		ResultSet rs=null;

		String addQuery="";
		String deleteQuery="";
		try {
			conn=getConnection();
			stmt=conn.createStatement();
			deleteQuery="delete from TN_LGTYPE where LG_TYPE = ?";
			ps=conn.prepareStatement(deleteQuery);
			ps.setString(1,lgtype);
			ps.executeUpdate();
			close(ps);
			// next id from the lg_type sequence
			String sequence = "select lg_type.nextval from dual";
			rs=stmt.executeQuery(sequence);
			// A select of nextval from dual yields one row, so the result of next() is not tested.
			rs.next();
			int sq= rs.getInt(1);
			addQuery="insert into TN_LGTYPE (lg_type,ip,port,password,user_id,lg_name,id)"+" values(?,?,?,?,?,?,?)";
			ps=conn.prepareStatement(addQuery);
			ps.setString(1,lgtype);
			ps.setString(2,ip);
			// The port is bound as a string, unlike the int port read back by the getters.
			ps.setString(3,port);
			ps.setString(4,passwd);
			ps.setString(5,userid);
			ps.setString(6,lgname);
			ps.setInt(7,sq);
			ps.executeUpdate();
			return true;
		} catch (SQLException e) {
			DbUtil.logError("LGLProxy::addNewLGType, "+e);
			throw e;
		} finally{
			close(ps);
			DbUtil.cleanUp(conn, stmt, rs);
		}

    }

    // Get the Location Gateway type for the phone #
    public String getLG(String number) throws SQLException {
      Connection conn=null;
      PreparedStatement stmt=null;
      ResultSet rs=null;
      String lg="";
      String strSql="";
      try{
        conn=getConnection();
        strSql ="select LG_TYPE from TN_MIN_LG ";
        strSql+="where PHONE = ?";
        stmt=conn.prepareStatement(strSql);
        stmt.setString(1, number);
        rs=stmt.executeQuery();
        if(rs.next()){
	        // Returning inside try still runs the finally block, so resources are released on this
	        // path too.
	        return rs.getString("LG_TYPE");
        }
      }catch(SQLException e){
        DbUtil.logError("LGLProxy::getLG, " + e);
        throw e;
      }finally{
        DbUtil.cleanUp(conn, stmt, rs);
      }
      return lg;
    }

    // Get all Location Gateway types
    public Vector getAllLG() throws SQLException{
      Connection conn=null;
      Statement stmt=null;
      ResultSet rs=null;
      Vector v=new Vector();
      String strSql="";
      try{
        conn=getConnection();
        stmt=conn.createStatement();
        strSql ="select LG_TYPE from TN_LGTYPE order by ID";
        rs=stmt.executeQuery(strSql);
        while(rs.next()){
          String lg = rs.getString("LG_TYPE");
          v.addElement(lg);
        }
      }catch(SQLException e){
        DbUtil.logError("LGLProxy::getAllLG, " + e);
        throw e;
      } finally {
        DbUtil.cleanUp(conn,stmt,rs);
      }
      return v;
    }

    //update phone LG_TYPE field corresponding to the newlg input
    public boolean updateLG(String accountNumber, String newLG) throws SQLException{
      Connection conn=null;
      PreparedStatement ps=null;
      String strSql="";
      int id=0;
      try {
        conn=getConnection();
        // Holds the lookup text so that a failure inside getLGTypeId logs this query rather than
        // an empty string.
        strSql="select id from TN_LGTYPE where LG_TYPE = ?";
        id=getLGTypeId(conn, newLG);
        if(id<=0)
          return false;
        else {
          strSql="update TN_MIN_LG ";
          strSql+="set LG_TYPE = ?, ";
          strSql+= "LG_ID = ? ";
          strSql+="where MIN = ?";
          ps=conn.prepareStatement(strSql);
          ps.setString(1, newLG);
          ps.setInt(2, id);
          ps.setString(3, accountNumber);
          return ((1==ps.executeUpdate())?true:false);
        }
      } catch (SQLException e) {
        DbUtil.logError("LGLProxy::updateLG, " + e);
        DbUtil.logError(strSql);
        throw e;
      } finally {
        close(ps);
        DbUtil.cleanUp(conn);
      }
    }

    //for test
    public static void main(String[] args) {
      LGLProxy lgl = new LGLProxy();
      try{
        Vector v=lgl.getLGTable();
        for(int i = 0; i < v.size(); i++) {
          System.out.println(((LocGwyData)v.elementAt(i)).getStrLGTYPE());
          System.out.println(((LocGwyData)v.elementAt(i)).getLGName());
          System.out.println(((LocGwyData)v.elementAt(i)).getLGIP());
          System.out.println(((LocGwyData)v.elementAt(i)).getLGPort());
        }
        LocGwyData lgd = lgl.getPhoneInfo("5555550100");
        System.out.println(lgd.getStrLGTYPE());
        System.out.println(lgd.getLGName());
      }catch (Exception e){
        e.printStackTrace();
      }

    }
}
