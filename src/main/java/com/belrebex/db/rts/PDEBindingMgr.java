/*
 * Reads and writes PDE device rows, their mobile-id bindings and three lookup tables over JDBC.
 * Each public method takes its own connection from the "myrts" pool through getConnection and
 * passes the connection, statement and result set to DbUtil.cleanUp in a finally block. Device
 * reads join tn_pde_device to its PDE, error-size and device-type definitions, then attach the
 * device's bindings from tn_min_pde_binding with a further query per device. Device add, update
 * and delete each run as one transaction: auto-commit is turned off, the private connection-taking
 * binding helpers run on that same connection, and auto-commit is restored after the commit or
 * rollback. The public binding methods run on their own connections and take no part in any device
 * transaction, and every failure is logged with its SQL text and rethrown as SQLException.
 */
package com.belrebex.db.rts;

import com.belrebex.db.DbUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Declares no fields, so each call's state comes only from its arguments and the pool, and any
 * instance serves as well as another.
 */
public class PDEBindingMgr
{
    
  /**
   * Checks out a connection from the pool named "myrts"; creating the Timer before the pool call
   * and calling display after it brackets the checkout, which is reported under the label "conn to
   * rts-db".
   */
  private Connection getConnection() throws SQLException 
  {

     com.belrebex.util.Timer t = new com.belrebex.util.Timer();

     Connection conn = DbUtil.getConnectionFromPool("myrts");

     t.display(2, "conn to rts-db");
 

    return conn;
  }

   
  /**
   * Returns the device with id nId, or null when no row comes back. The four tables are joined by
   * plain equality conditions, so a device whose pde_id, error_size_id or device_type_id has no
   * matching definition row also yields null. Its bindings come from fetchMinBindings, so
   * getMinBindings is null rather than empty when the device has none.
   */
  public PDEDevice fetchPDEDevice(long nId) throws SQLException
  {
    Connection conn = null;
    ResultSet rs = null;
    
    PDEDevice pdeDevice = null;
  
    StringBuffer sb = new StringBuffer();
    PreparedStatement stmt = null;

    try 
    {
      
      conn = getConnection();
      
      sb.append("select  pd.device_id, pd.port, pd.pde_id, pd.error_size_id, "); 
      sb.append("pd.relay_ip, pd.relay_port,");
      sb.append("pd.comments, pd.update_time, pd.device_type_id, dtd.device_type_name, pdf.pde_name, ");
      sb.append("pesd.error_size_name, pesd.error_value ");
      sb.append("from tn_pde_device pd, tn_pde_def pdf, tn_pde_error_size_def pesd, ");
      sb.append("tn_device_type_def dtd ");
      sb.append("where pd.pde_id=pdf.pde_id and pesd.error_size_id=pd.error_size_id ");
      sb.append("and pd.device_type_id = dtd.device_type_id and pd.device_id =? ");
      stmt = conn.prepareStatement(sb.toString());
      
      stmt.setLong(1,nId);
      
      rs = stmt.executeQuery();
      DbUtil.logSelect("RTSDB::fetchDeviceID - strSql " + sb.toString());
      // Only the first row is read, so any further rows returned for the same device_id are
      // ignored.
      if (rs.next()) 
      { 
        pdeDevice = new PDEDevice();
        pdeDevice.setDeviceId(rs.getLong("device_id"));
        pdeDevice.setPort(rs.getInt("port"));
        pdeDevice.setPDEId(rs.getInt("pde_id"));
        pdeDevice.setErrorSizeId(rs.getInt("error_size_id"));
        pdeDevice.setRelayIp(rs.getString("relay_ip"));
        // JDBC matches column labels without regard to case, so "RELAY_PORT" and "Update_time"
        // read the relay_port and update_time columns selected above.
        pdeDevice.setRelayPort(rs.getInt("RELAY_PORT"));
        pdeDevice.setComment(rs.getString("comments"));
        pdeDevice.setUpdateTime(rs.getTimestamp("Update_time"));
        pdeDevice.setDeviceTypeId(rs.getInt("device_type_id"));
        
        pdeDevice.setDeviceTypeName(rs.getString("device_type_name"));
        pdeDevice.setPDEName(rs.getString("pde_name"));
        pdeDevice.setErrorSizeName(rs.getString("error_size_name"));
        pdeDevice.setErrorValue(rs.getInt("error_value"));
        // Runs a second query on another pool connection while this connection and its result set
        // are still open.
        pdeDevice.setMinBindings(fetchMinBindings(pdeDevice.getDeviceId()));
      }
       
    } 
    catch (SQLException e) 
    {
      DbUtil.logError("RTSDB::fetchPDEDevice, " + e);
      DbUtil.logError(sb.toString());      
      // The exception is rethrown after logging so callers see the failure; the finally block
      // still passes conn, stmt and rs to DbUtil.cleanUp, even when getConnection itself failed
      // and they are still null.
      throw e;
    }
    finally
    {
         DbUtil.cleanUp(conn, stmt, rs);
    }

    return pdeDevice;
  }
  
  /**
   * Uses the same join as fetchPDEDevice without the id filter and returns an empty Vector, never
   * null, when no device qualifies; with no order by, rows come in whatever order the database
   * yields. Each row costs one more fetchMinBindings query and pool connection while this
   * connection stays held, so N devices mean N+1 queries.
   */
  public Vector fetchAllPDEDevice() throws SQLException
  {
    Connection conn = null;
    ResultSet rs = null;
    Vector pdeDevices = new Vector();
  
    StringBuffer sb = new StringBuffer();
    PreparedStatement stmt = null;

        
    try 
    {
      
      conn = getConnection();
      
      sb.append("select  pd.device_id, pd.port, pd.pde_id, pd.error_size_id, "); 
      sb.append("pd.relay_ip, pd.relay_port,");
      sb.append("pd.comments, pd.update_time, pd.device_type_id, dtd.device_type_name, pdf.pde_name, ");
      sb.append("pesd.error_size_name, pesd.error_value ");
      sb.append("from tn_pde_device pd, tn_pde_def pdf, tn_pde_error_size_def pesd, ");
      sb.append("tn_device_type_def dtd ");
      sb.append("where pd.pde_id=pdf.pde_id and pesd.error_size_id=pd.error_size_id ");
      sb.append("and pd.device_type_id = dtd.device_type_id ");
      stmt = conn.prepareStatement(sb.toString());
      
      rs = stmt.executeQuery();
      DbUtil.logSelect(sb.toString());
      while (rs.next()) 
      { 
          PDEDevice pdeDevice = new PDEDevice();
          pdeDevice.setDeviceId(rs.getLong("device_id"));
          pdeDevice.setPort(rs.getInt("port"));
          pdeDevice.setPDEId(rs.getInt("pde_id"));
          pdeDevice.setErrorSizeId(rs.getInt("error_size_id"));
          pdeDevice.setRelayIp(rs.getString("relay_ip"));
          pdeDevice.setRelayPort(rs.getInt("RELAY_PORT"));
          pdeDevice.setComment(rs.getString("comments"));
          pdeDevice.setUpdateTime(rs.getTimestamp("Update_time"));
          pdeDevice.setDeviceTypeId(rs.getInt("device_type_id"));
          
          pdeDevice.setDeviceTypeName(rs.getString("device_type_name"));
          pdeDevice.setPDEName(rs.getString("pde_name"));
          pdeDevice.setErrorSizeName(rs.getString("error_size_name"));
          pdeDevice.setErrorValue(rs.getInt("error_value"));
          pdeDevice.setMinBindings(fetchMinBindings(pdeDevice.getDeviceId()));
          pdeDevices.addElement(pdeDevice);
      }
       
    } 
    catch (SQLException e) 
    {
      DbUtil.logError("RTSDB::fetchAllDEviceId, " + e.getMessage());
      DbUtil.logError(sb.toString());
      throw e;
    }
    finally
    {
         DbUtil.cleanUp(conn, stmt, rs);
    }

    return pdeDevices;
  }
  
  /**
   * Inserts a device and its bindings as one transaction and returns the new device_id, or returns
   * -1 for a null argument without touching the database. The id comes from getDeviceId before the
   * insert and is written into pde, so it stays set on the object even if the transaction later
   * rolls back.
   */
  public long addPDEDevice(PDEDevice pde) throws SQLException
  {
    PreparedStatement stmt = null;
    
    if (null == pde)
      return -1;
    
    Connection conn = null;
    StringBuffer sb = new StringBuffer();


    try 
    {
      conn = getConnection();
      // With auto-commit off, the device insert and every binding insert below form one unit,
      // settled by the commit or the rollback further down.
      conn.setAutoCommit(false);
      // getDeviceId draws the sequence value on its own pool connection, outside this transaction,
      // so a rollback here does not give that number back to the sequence.
      pde.setDeviceId(getDeviceId());
      
      sb.append("insert into tn_pde_device ");
      // update_time is not in the column list, so this insert leaves its value to the table.
      sb.append("( device_id,port,pde_id,error_size_id,relay_ip,RELAY_PORT,comments,device_type_id) ");
      sb.append("values (?,?,?,?,?,?,?,?) ");  
      stmt = conn.prepareStatement(sb.toString());
      
      stmt.setLong(1, pde.getDeviceId());   
      stmt.setInt(2,pde.getPort());
      stmt.setInt(3, pde.getPDEId());
      stmt.setInt(4,pde.getErrorSizeId());
      stmt.setString(5,pde.getRelayIp());
      stmt.setInt(6,pde.getRelayPort());
      stmt.setString(7, pde.getComment());
      stmt.setInt(8,pde.getDeviceTypeId());
      
      stmt.executeUpdate();
      // Each binding is stamped with the new id before insertion, because the id was only drawn
      // above; a null vector adds no bindings.
      Vector vMins = pde.getMinBindings();
      if (vMins != null)
      {
        for (int i=0; i<vMins.size(); i++)
          ((MinPDEBinding)vMins.elementAt(i)).setDeviceId(pde.getDeviceId());
        
        addMinPDEBinding(conn, vMins);  
      }

      conn.commit();
      // Auto-commit is switched back on so the connection does not reach DbUtil.cleanUp still in
      // manual-commit mode.
      conn.setAutoCommit(true);
      return pde.getDeviceId();
      
    } 
    catch (SQLException e) 
    {
      // conn is null only when getConnection failed, and then there is nothing to roll back.
      if (conn != null)
      {  
          conn.rollback();
          conn.setAutoCommit(true);
      }
      DbUtil.logError(sb.toString());

      throw e;
    }
    finally
    {
         DbUtil.cleanUp(conn, stmt, null);
    }
  }
  
  
  /**
   * Returns the next value of device_id_seq, selected from Oracle's dual table on a separate pool
   * connection; each call uses up one value whether or not the caller keeps it.
   */
  public long getDeviceId() throws SQLException
  {
    Connection conn = null;
    PreparedStatement stmt = null;
    StringBuffer sb = new StringBuffer();
    ResultSet rs = null;
    try
    {
        conn = getConnection();
        sb.append("select device_id_seq.nextval from dual");
        stmt = conn.prepareStatement(sb.toString());
        rs = stmt.executeQuery();
        rs.next();
        return rs.getLong(1);
        
    }
    catch(SQLException e)
    {
        DbUtil.logError(sb.toString());
        throw e;
    }
    finally
    {
        DbUtil.cleanUp(conn,stmt,rs);
    }
    
  }
  
  
  /**
   * Replaces a device row and its whole binding set in one transaction, returning false only for a
   * null argument. The update count is not checked, so an id that matches no device row still
   * returns true once bindings for that id have been deleted and reinserted; update_time comes
   * from the database's sysdate, not from pde.
   */
  public boolean updatePDEDevice(PDEDevice pde) throws SQLException
  {
    PreparedStatement stmt = null;
    
    if (null == pde)
      return false;
    
    Connection conn = null;
    StringBuffer sb = new StringBuffer();


    try 
    {
      conn = getConnection();
      conn.setAutoCommit(false);
      
      sb.append("update tn_pde_device set ");
      sb.append("port=?,pde_id=?,error_size_id=?,relay_ip=?,relay_port=? ,");
      sb.append(" comments=?,device_type_id=?,update_time=sysdate ");  
      sb.append(" where device_id = ?");
      stmt = conn.prepareStatement(sb.toString());
      stmt.setInt(1,pde.getPort());      
      stmt.setInt(2, pde.getPDEId());
      stmt.setInt(3,pde.getErrorSizeId());
      stmt.setString(4,pde.getRelayIp());
      stmt.setInt(5,pde.getRelayPort());
      stmt.setString(6, pde.getComment());
      stmt.setInt(7,pde.getDeviceTypeId());
      stmt.setLong(8,pde.getDeviceId());
      
      stmt.executeUpdate();

      //first delete all bindings that are associated with the device_id
      deleteMinPDEBinding(conn,pde.getDeviceId());
      
      //now place all of the new bindings in the table for the device_id
      Vector vMins = pde.getMinBindings();
      // Because the delete above has already run, a null vector leaves the device with no bindings
      // at all.
      if (vMins != null)
      {
        for (int i=0; i<vMins.size(); i++)
          ((MinPDEBinding)vMins.elementAt(i)).setDeviceId(pde.getDeviceId());
        
        addMinPDEBinding(conn, vMins);  
      }

      conn.commit();
      conn.setAutoCommit(true);
      
    } 
    catch (SQLException e) 
    {
      if (conn != null)
      {  
          conn.rollback();
          conn.setAutoCommit(true);
      }
      DbUtil.logError(sb.toString());
      throw e;
    }
    finally
    {
         DbUtil.cleanUp(conn, stmt, null);
    }
    
    return true;
  }
  
 
  /**
   * A null pde throws NullPointerException from getDeviceId before any database work.
   */
  public boolean deletePDEDevice(PDEDevice pde) throws SQLException
  {
     return deletePDEDevice(pde.getDeviceId());  
  }
  
  
  /**
   * Removes the device's bindings and then its row in one transaction and returns true; neither
   * delete count is checked, so an id with no rows also returns true.
   */
  public boolean deletePDEDevice(long iDeviceId) throws SQLException
  {
    PreparedStatement stmt = null;
    Connection conn = null;
    StringBuffer sb = new StringBuffer();

    try 
    {
      conn = getConnection();
      conn.setAutoCommit(false);
      
      sb.append("delete from  tn_pde_device  ");
      sb.append("where device_id = ? ");
      stmt = conn.prepareStatement(sb.toString());
      stmt.setLong(1,iDeviceId);
      
      // Bindings are deleted first on the same connection, so both deletes commit together or the
      // rollback below restores both.
      deleteMinPDEBinding(conn,iDeviceId);
      
      stmt.executeUpdate();
      conn.commit();
      conn.setAutoCommit(true);
      
    } 
    catch (SQLException e) 
    {
      
      if (conn != null)
      {  
          conn.rollback();
          conn.setAutoCommit(true);
      }
  
      DbUtil.logError(sb.toString());
      throw e;
    }
    finally
    {
         DbUtil.cleanUp(conn, stmt, null);
    }
    
    return true;    
    
  }


  /**
   * Returns the device's bindings sorted by mobile_id_num, or null rather than an empty Vector
   * when it has none; addPDEDevice and updatePDEDevice treat a null binding vector as no bindings.
   */
  public Vector fetchMinBindings(long iDeviceId) throws SQLException
  {
    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    StringBuffer sb = new StringBuffer();
    Vector minpdebindings = null;
    
    try 
    {
      
      conn = getConnection();
      
      sb.append("select  mobile_id_num,device_id,update_time ");
      sb.append(" from tn_min_pde_binding");
      sb.append(" where device_id=?  order by mobile_id_num ");
      stmt = conn.prepareStatement(sb.toString());  
      stmt.setLong(1, iDeviceId );
      rs = stmt.executeQuery();
      DbUtil.logSelect(sb.toString());
      while (rs.next()) 
      { 
          // The Vector is created on the first row only, which is why a query with no rows returns
          // null.
          if (minpdebindings == null)
             minpdebindings = new Vector(); 
        
          MinPDEBinding minpdebinding = new MinPDEBinding();
          minpdebinding.setMobileId(rs.getString("mobile_id_num"));
          minpdebinding.setDeviceId(rs.getInt("device_id"));
          minpdebinding.setUpdateTime(rs.getTimestamp("update_time"));
          minpdebindings.addElement(minpdebinding);
          
      }
    } 
    catch (SQLException e) 
    {
      DbUtil.logError("RTSDB::fetchMinBinding, " + e.getMessage());
      DbUtil.logError(sb.toString());
      throw e;
    }
    finally
    {
      DbUtil.cleanUp(conn, stmt, rs);
    }

    return minpdebindings;    
  }
 
  
  
  /**
   * Finds bindings whose mobile id contains strSubMin anywhere, or returns null when none match;
   * the stored value is upper-cased before the LIKE comparison while the argument is bound
   * unchanged.
   */
  public Vector fetchMinBinding(String strSubMin) throws SQLException
  {
    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    StringBuffer sb = new StringBuffer();
    Vector minpdebindings = null;
    
    try 
    {
      
      conn = getConnection();
      
      sb.append("select  mobile_id_num,device_id,update_time ");
      sb.append(" from tn_min_pde_binding");
      // Concatenating '%' on both sides in SQL adds the wildcards on the database side, so the
      // bound parameter stays a plain string.
      sb.append(" where upper(mobile_id_num) like '%' ||?||'%' ");
      stmt = conn.prepareStatement(sb.toString());  
      stmt.setString(1, strSubMin );
      rs = stmt.executeQuery();
      DbUtil.logSelect(sb.toString());
      while (rs.next()) 
      { 
          if (minpdebindings == null)
             minpdebindings = new Vector(); 
        
          MinPDEBinding minpdebinding = new MinPDEBinding();
          minpdebinding.setMobileId(rs.getString("mobile_id_num"));
          minpdebinding.setDeviceId(rs.getInt("device_id"));
          minpdebinding.setUpdateTime(rs.getTimestamp("update_time"));
          minpdebindings.addElement(minpdebinding);
          
      }
    } 
    catch (SQLException e) 
    {
      DbUtil.logError("RTSDB::fetchMinBinding, " + e.getMessage());
      DbUtil.logError(sb.toString());
      throw e;
    }
    finally
    {
      DbUtil.cleanUp(conn, stmt, rs);
    }

    return minpdebindings;    
  }
  

  /**
   * Inserts one binding on its own pool connection, outside any device transaction, writing only
   * mobile_id_num and device_id; returns false for a null binding without database work.
   */
  public boolean addMinPDEBinding(MinPDEBinding mpb) throws SQLException
  {
    PreparedStatement stmt = null;
    
    if (null == mpb)
      return false;
    
    Connection conn = null;
    StringBuffer sb = new StringBuffer();


    try 
    {
        conn = getConnection();
        sb.append(" insert into tn_min_pde_binding (mobile_id_num,device_id) values (?,?) ");  
        stmt = conn.prepareStatement(sb.toString());
        
        stmt.setString(1, mpb.getMobileId());   
        stmt.setLong(2,mpb.getDeviceId());
        stmt.executeUpdate();
    } 
    catch (SQLException e) 
    {
      DbUtil.logError(sb.toString());
      throw e;
    }
    finally
    {
         DbUtil.cleanUp(conn, stmt, null);
    }
    
    return true;
  }
  

  /**
   * Transaction-bound variant: it uses the caller's connection and closes only its own statement,
   * leaving commit, rollback and the connection to the caller, which is addPDEDevice or
   * updatePDEDevice through the Vector overload.
   */
  private boolean addMinPDEBinding(Connection conn, MinPDEBinding mpb) throws SQLException
  {
    PreparedStatement stmt = null;
    
    if (null == mpb)
      return false;
    
    StringBuffer sb = new StringBuffer();


    try 
    {
      sb.append(" insert into tn_min_pde_binding ");
      sb.append(" ( mobile_id_num,device_id) ");  
      sb.append("values (?,? )");
      stmt = conn.prepareStatement(sb.toString());
      stmt.setString(1, mpb.getMobileId());   
      stmt.setLong(2,mpb.getDeviceId());
      stmt.executeUpdate();
        
      return true;
    } 
    catch (SQLException e) 
    {
      throw e;
    }
    finally
    {
      // stmt is still null here only if prepareStatement failed.
      if (stmt != null)
        stmt.close();
    }
  }
  

  /**
   * Inserts each binding in order on the caller's connection; a null vector runs no iterations and
   * returns true. The first failing insert propagates, leaving earlier inserts in the caller's
   * uncommitted transaction for it to roll back.
   */
  private boolean addMinPDEBinding(Connection conn, Vector vmpb) throws SQLException
  {
    
    try 
    {
      for (int i=0; vmpb != null && i<vmpb.size();i++)
      {
        MinPDEBinding mpb = new MinPDEBinding();
        mpb = (MinPDEBinding)vmpb.elementAt(i);
        addMinPDEBinding(conn, mpb);
      }
        
      return true;
    } 
    catch (SQLException e) 
    {
      throw e;
    }
    
    
  }
  
  
  
  
  /**
   * Points the binding for mpb's mobile id at mpb's device and stamps update_time with sysdate;
   * every row with that mobile id changes, or none if there is no such row, and true is returned
   * either way.
   */
  public boolean updateMinPDEBinding(MinPDEBinding mpb) throws SQLException
  {
  
    PreparedStatement stmt = null;
    
    if (null == mpb)
      return false;
    
    Connection conn = null;
    StringBuffer sb = new StringBuffer();

    try 
    {
      conn = getConnection();
      sb.append("update tn_min_pde_binding set device_id=?,Update_time=sysdate where mobile_id_num =? ");
      stmt = conn.prepareStatement(sb.toString());
      stmt.setLong(1,mpb.getDeviceId());
      stmt.setString(2, mpb.getMobileId());
      
      stmt.executeUpdate();
      
    } 
    catch (SQLException e) 
    {
      DbUtil.logError(sb.toString());
      throw e;
    }
    finally
    {
         DbUtil.cleanUp(conn, stmt, null);
    }
    
    return true;
  }
  
  
  /**
   * Deletes every binding row for mpb's mobile id on a separate connection; a null mpb throws
   * NullPointerException, which is not caught here but still passes through the finally cleanup.
   */
  public boolean deleteMinPDEBinding(MinPDEBinding mpb) throws SQLException
  {
    PreparedStatement stmt = null;
    Connection conn = null;
    StringBuffer sb = new StringBuffer();


    try 
    {
      conn = getConnection();
      
      sb.append("delete from  tn_min_pde_binding  ");
      sb.append("where mobile_id_num =? ");
      stmt = conn.prepareStatement(sb.toString());
      stmt.setString(1,mpb.getMobileId());
      
      stmt.executeUpdate();

    } 
    catch (SQLException e) 
    {
      DbUtil.logError(sb.toString());
      throw e;
    }
    finally
    {
         DbUtil.cleanUp(conn, stmt, null);
    }
    
    return true;      
  }
  
 
  /**
   * Self-connected form of the device-wide binding delete; unlike the private overload used by
   * updatePDEDevice and deletePDEDevice, it does not join a device transaction.
   */
  public boolean deleteMinPDEBinding(long iDeviceId) throws SQLException
  {
    PreparedStatement stmt = null;
    Connection conn = null;
    StringBuffer sb = new StringBuffer();

    try 
    {
      conn = getConnection();
      
      sb.append("delete from  tn_min_pde_binding  ");
      sb.append("where device_id = ?");
      stmt = conn.prepareStatement(sb.toString());
      stmt.setLong(1,iDeviceId);
      
      stmt.executeUpdate();

    } 
    catch (SQLException e) 
    {
      DbUtil.logError(sb.toString());
      throw e;
    }
    finally
    {
         DbUtil.cleanUp(conn, stmt, null);
    }
    
    return true;    
    
  }  
  

  /**
   * Lists all PDE definitions ordered by pde_id, returning an empty Vector, not null, when the
   * table is empty.
   */
  public Vector fetchPDEDef() throws SQLException
  {
    
    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    StringBuffer sb = new StringBuffer();
    Vector pdeDefs = new Vector();
    
    try 
    {
        conn = getConnection();
        sb.append("select pde_id,pde_name from tn_pde_def order by pde_id ");
        stmt = conn.prepareStatement(sb.toString());
        rs = stmt.executeQuery();
        DbUtil.logSelect(sb.toString());
        
        while(rs.next())
        {
            PDEDef pdeDef = new PDEDef();
            pdeDef.setPDEId(rs.getInt("pde_id"));
            pdeDef.setPDEName(rs.getString("pde_name"));
            pdeDefs.addElement(pdeDef);
        }
            
    }
    catch (SQLException e)
    {
      DbUtil.logError("RTSDB::fetchAllPDE DEF, " + e.getMessage());
      DbUtil.logError(sb.toString());
      throw e;

    }
    finally
    {
        DbUtil.cleanUp(conn, stmt, rs);
    }
    
    return pdeDefs;
    
  } 
  
  
  
  /**
   * Lists device types ordered by device_type_id, returning an empty Vector when there are none.
   */
  public Vector fetchDeviceTypeDef() throws SQLException
  {
    
    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    StringBuffer sb = new StringBuffer();
    Vector deviceTypeDefs = new Vector();
    
    try 
    {
        conn = getConnection();
        sb.append("select device_type_id,device_type_name from tn_device_type_def order by device_type_id ");
        stmt = conn.prepareStatement(sb.toString());
        rs = stmt.executeQuery();
        DbUtil.logSelect(sb.toString());
       
        
        while(rs.next())
        {
            
            DeviceTypeDef deviceTypeDef = new DeviceTypeDef();
            deviceTypeDef.setDeviceTypeId(rs.getInt("device_type_id"));
            deviceTypeDef.setDeviceTypeName(rs.getString("device_type_name"));
            deviceTypeDefs.addElement(deviceTypeDef);
        }
            
    }
    catch (SQLException e)
    {
      DbUtil.logError("RTSDB::fetchAllPDE DEF, " + e.getMessage());
      DbUtil.logError(sb.toString());
      throw e;

    }
    finally
    {
        DbUtil.cleanUp(conn, stmt, rs);
    }
    
    return deviceTypeDefs;
    
  }
    
  /**
   * Lists error sizes ordered by error_size_id, returning an empty Vector when there are none.
   */
  public Vector fetchErrorSizeDef() throws SQLException
  {
    
    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    StringBuffer sb = new StringBuffer();
    Vector errorSizeDefs = new Vector();
    
    try 
    {
        conn = getConnection();
        sb.append("select error_size_id,error_size_name,error_value from tn_pde_error_size_def order by error_size_id ");
        stmt = conn.prepareStatement(sb.toString());
        rs = stmt.executeQuery();
        DbUtil.logSelect(sb.toString());
        
        while(rs.next())
        {
            
            PDEErrorSizeDef errorSizeDef = new PDEErrorSizeDef();
            errorSizeDef.setErrorSizeId(rs.getInt("error_size_id"));
            errorSizeDef.setErrorSizeName(rs.getString("error_size_name"));
            // error_value is read as a String here, while fetchPDEDevice reads the same column
            // with getInt for PDEDevice.
            errorSizeDef.setErrorValue(rs.getString("error_value"));
            errorSizeDefs.addElement(errorSizeDef);
        }
            
    }
    catch (SQLException e)
    {
      DbUtil.logError("RTSDB::fetchAllPDE DEF, " + e.getMessage());
      DbUtil.logError(sb.toString());
      throw e;

    }
    finally
    {
        DbUtil.cleanUp(conn, stmt, rs);
    }
    
    return errorSizeDefs;
    
  } 
  

  /**
   * Deletes all bindings of a device on the caller's connection so the delete joins that
   * connection's transaction; the connection is left open for the caller.
   */
  private boolean deleteMinPDEBinding(Connection conn, long iDeviceId) throws SQLException
  {
    PreparedStatement stmt = null;
    StringBuffer sb = new StringBuffer();
    sb.append("delete from  tn_min_pde_binding  ");
    sb.append("where device_id =? ");
    // Because the statement is prepared before the try, a prepare failure propagates with no
    // statement to close, and the finally below closes the statement once it exists.
    stmt = conn.prepareStatement(sb.toString());
    stmt.setLong(1,iDeviceId);
         
    try 
    {
      stmt.executeUpdate();
    } 
    catch (SQLException e) 
    {
      throw e;
    }    
    finally
    {
      stmt.close();
    }
    
    return true;    
    
  }
  
  
  /**
   * Manual check that loads the error-size definitions through a new manager and logs each entry's
   * name, id and value.
   */
  public static void main(String[] args) throws SQLException
  {
     Vector v = new Vector();
     PDEBindingMgr pdemgr = new PDEBindingMgr();
     v = pdemgr.fetchErrorSizeDef();
     Enumeration en = v.elements();
     while (en.hasMoreElements())
     {
       PDEErrorSizeDef pde_def = (PDEErrorSizeDef) en.nextElement();
       DbUtil.log("The PDE ID is " +  pde_def.getErrorSizeName() );
       DbUtil.log("The PDE DEf is " + pde_def.getErrorSizeId());
       DbUtil.log("The PDE DEf is " + pde_def.getErrorValue());
       
     }

  }
  
  
}
