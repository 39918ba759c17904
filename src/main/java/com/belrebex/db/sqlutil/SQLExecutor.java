package com.belrebex.db.sqlutil;

import com.belrebex.db.DbUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * This class is used to execute an SQL operation, it receive different
 * type of SQLStatementWrapper deptends on different operation.
 *
 */

public abstract class SQLExecutor {

    /**
     * Subclasses supply the connection. Each public method below takes a fresh one per call and
     * passes it to DbUtil.cleanUp in its finally block, so no connection is shared between calls.
     */
    protected abstract Connection getConnection() throws SQLException;

    /**
    * Executes an SQL SELECT statement.  Returns rows matching the given 
    * criteria as a Vector of Strings.  
    * 
    * @param stmtWrapper       SQLStatementWrapper which contains the SQL 
    *				   SELECT string and all data for the PreparedStatement
    * @param columnName		   the name of the column that we wish to select 
    *				   from the underlying table
    * @return Vector 		   Vector of Strings corresponding to the results 
    *				   of the query.
    * @exception SQLException  thrown by JDBC operations
    * @see     SQLStatementWrapper
    */
    public Vector executeQuery (SQLStatementWrapper stmtWrapper, String columnName) throws SQLException{
       // Stays null until the first row is read. A query that matches nothing therefore returns
       // null, not an empty Vector, and callers must check for null.
       Vector vPoi = null;
       Connection conn = null;
       PreparedStatement stmt = null;
       ResultSet rs = null;
	   try{
            conn = getConnection();		
            DbUtil.logSelect("SQLExecutor, SQL = " + stmtWrapper.toString());

            stmt = conn.prepareStatement ( stmtWrapper.getSql() );
            // Placeholders are bound in append order: the nth typed value goes to the nth "?",
            // using the type recorded for it.
            stmt = stmtWrapper.setPreparedStatementParam(stmt);

            rs = stmt.executeQuery();
            
            while(rs.next()) {
                if(vPoi==null)
                    vPoi = new Vector();
				// Each row gives only rs.getString(columnName), so that column must appear in the
				// select list.
				vPoi.addElement(rs.getString(columnName)); 
			}	
        }catch(SQLException e){
            DbUtil.logError("SQLExecutor, " + e);
            DbUtil.logError(stmtWrapper.toString());
            // The exception is logged with the statement and its values, then rethrown unchanged.
            throw e;
        } finally {
            DbUtil.cleanUp(conn,stmt,rs);
        }
	    return vPoi;
    }

    /**
    * Executes an SQL SELECT statement.  Returns rows matching the given 
    * criteria as parsed by parseResultSet.  
    * 
    * @param stmtwrapper       SQLStatementWrapper which contains the SQL 
    *				   SELECT string and all data for the PreparedStatement
    * @return Vector 		   Vector produced by parseResultSet from the results
    *				   of the query.
    * @exception SQLException  thrown by JDBC operations
    * @see     SQLStatementWrapper
    */
    public Vector executeQuery (SQLStatementWrapper stmtwrapper) throws SQLException{
       Vector vPoi = null;
       Connection conn = null;
       PreparedStatement stmt = null;
       ResultSet rs = null;
       try{
            conn = getConnection();     
            DbUtil.logSelect("SQLExecutor, SQL = " + stmtwrapper.toString());

            stmt = conn.prepareStatement ( stmtwrapper.getSql() );
            stmt = stmtwrapper.setPreparedStatementParam(stmt);

            rs = stmt.executeQuery();
            
            // The shape of the returned Vector, including whether it can be null, is decided by
            // the subclass's parseResultSet.
            vPoi = parseResultSet(rs);  
        }catch(SQLException e){
            DbUtil.logError("SQLExecutor, " + e);
            DbUtil.logError(stmtwrapper.toString());
            throw e;
        } finally {
            DbUtil.cleanUp(conn,stmt,rs);
        }
        return vPoi;
    }

    /**
    * Executes an SQL UPDATE|INSERT|DELETE statement.  
    * 
    * @param stmtwrapper       SQLStatementWrapper which contains the SQL 
    *				   UPDATE string and all data for the PreparedStatement
    * @return int[] 		   an array of update counts that correspond to commands 
    *							that, when submitted as a batch, have executed successfully.
    * @exception SQLException  thrown by JDBC operations
    * @see     SQLStatementWrapper
    */
    public int[] executeBatchUpdate(SQLStatementWrapper stmtwrapper) throws SQLException{
     
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
	    try{
            conn = getConnection();		
            DbUtil.logChange("SQLExecutor, SQL = " + stmtwrapper.toString());

            stmt = conn.prepareStatement ( stmtwrapper.getSql() );
            // Adds one batch entry per row of values. If the wrapper holds no values, executeBatch
            // runs with an empty batch.
            stmt = stmtwrapper.setBatchUpdateParam(stmt);

            // Returning from inside try still runs finally, so cleanup happens after the update
            // counts are obtained.
            return stmt.executeBatch();  

	    }catch(SQLException e){
            DbUtil.logError("SQLExecutor, " + e);
            DbUtil.logError(stmtwrapper.toString());
		    throw e;
        } finally {
            DbUtil.cleanUp(conn,stmt,rs);
        }

    }

    /**
     * Called after executeQuery and before cleanup, so it must copy everything it needs out of rs
     * before returning.
     */
    protected abstract Vector parseResultSet(ResultSet rs) throws SQLException;

}
