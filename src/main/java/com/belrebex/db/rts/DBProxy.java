/*
 * Stores and retrieves three per-MIN objects (route session, destination and solution set) in
 * tn_data_repository, tn_destination_obj and tn_solution_set_obj, each row keyed by the min
 * column, using connections from the "myrts" pool. Writes follow an update-then-insert pattern:
 * update the row, and insert one only when nothing was updated and the object is non-null. Reads
 * skip rows whose object column is null. Non-null objects are bound and read through the inherited
 * TNBlob update and fetch, while null writes and deletes run plain SQL through DbUtil.execSql. The
 * route-session and destination methods also keep static per-operation counters and report each
 * call to DbUtil.traceLog and a CliTransaction, while the solution-set methods only print
 * exceptions.
 */
package com.belrebex.db.rts;

import com.telenav.cli.client.CliTransaction;
import com.belrebex.db.DbUtil;
import com.belrebex.db.TNBlob;
import com.belrebex.util.Timer;

import java.sql.Connection;
import java.sql.SQLException;

public class DBProxy extends TNBlob 
{
    /** Log statistics */
    private static int URSCurCount = 0;
    /**
     * Each operation pairs a CurCount, raised on entry and lowered at exit so it holds calls still
     * in progress, with a TotalCount that only grows. TotalCount starts at 1, so the first call
     * passes 2 to traceLog. All counters are static and shared by every DBProxy instance.
     */
    private static long URSTotalCount = 1;

    private static int FRSCurCount = 0;
    private static long FRSTotalCount = 1;

    private static int DRSCurCount = 0;
    private static long DRSTotalCount = 1;
    
    private static int uDestCurCount = 0;
    private static long uDestTotalCount = 1;

    private static int fDestCurCount = 0;
    private static long fDestTotalCount = 1;

    private static int dDestCurCount = 0;
    private static long dDestTotalCount = 1;

    /**
     *
     * @return	Connection
     */
    private Connection getConnection()
        throws SQLException
    {
        Timer t = new Timer();
        // Each call borrows a connection from the same "myrts" pool that DRManagerImp uses; the
        // Timer measures the lookup and reports it through display at level 2.
        Connection conn = com.belrebex.db.DbUtil.getConnectionFromPool( "myrts" );
        t.display( 2, "conn to rts-db" );
        return conn;
    }

    /**
     * Takes and releases one pooled connection so the pool is set up early.
     */
    public static void initPool()
    {
        Connection conn = null;

        try {
             conn = com.belrebex.db.DbUtil.getConnectionFromPool( "myrts" );
             // A trivial count query exercises the borrowed connection, so a pool problem shows up
             // here, printed and swallowed, instead of on the first real call.
             com.belrebex.db.DbUtil.sqlCount( conn, "select count(*) from dual" );
        }
        catch( Exception e )
        {
            e.printStackTrace();
            return;
        }
        finally
        {
            // Runs on both the success and the exception path, so the borrowed connection is
            // handed back even when the count query fails.
            com.belrebex.db.DbUtil.cleanUp( conn );
        }
        return;
    }



    //-------------------------------------------------------------------
    /**
     *
     * @param strMIN
     * @param obj
     * @return  true if one row updated or inserted
     */
    public boolean updateRouteSession( String strMIN, Object obj )
    {
        // A null MIN is rejected before any counter moves or any connection is taken.
        if( strMIN == null )    return false;
        int nUpdateCount = 0;
        Connection conn = null;
        Timer t = new Timer();
        String sAction =  "DBProxy.updateRouteSession";
        String exDetails = new String("");
        long startTime = System.currentTimeMillis();
        CliTransaction cli = new CliTransaction("SQL");
        cli.setFunctionName(sAction);

        URSCurCount++;
        URSTotalCount++;
        
        try
        {
            // A null object clears object_data with plain SQL on the connection held in conn,
            // which the finally releases. A non-null object is bound as the ? parameter by
            // TNBlob.update on its own getConnection() call.
            if( obj == null )
            {
                conn = getConnection();
                nUpdateCount = (int)com.belrebex.db.DbUtil.execSql( conn, "update tn_data_repository set object_data = null where min = " + DbUtil.toValue(strMIN));
                cli.addData("Query","update tn_data_repository set object_data = null where min = " + DbUtil.toValue(strMIN));
            }
            else
            {
                nUpdateCount = super.update( getConnection(), "update tn_data_repository set object_data = ? where min = " + DbUtil.toValue(strMIN), obj );
                cli.addData("Query","update tn_data_repository set object_data = ? where min = " + DbUtil.toValue(strMIN));
            }

            // if updating a non-existing record, then insert a new one ( first time )
            if( nUpdateCount <= 0 && obj != null )
            {
                // Example: the first write for a new MIN updates 0 rows, so this insert runs and
                // returns 1, giving true; later writes update 1 row and skip it. A null object
                // never inserts, so clearing a MIN with no row returns false. If two rows share
                // the MIN, the update returns 2, the insert is skipped and the method returns
                // false.
                nUpdateCount = super.update( getConnection(), "insert into tn_data_repository ( min, object_data, date_created ) values ( " + DbUtil.toValue(strMIN) + ", ?, sysdate )", obj );
                cli.addData("Query","insert into tn_data_repository ( min, object_data, date_created ) values ( " + DbUtil.toValue(strMIN) + ", ?, sysdate )");
            }
        }
        catch( Exception e )
        {
			// Exceptions are swallowed: the text goes to traceLog and the status to the
			// CliTransaction. nUpdateCount keeps whatever count was last assigned, and that count
			// decides the result.
			exDetails = e.toString();
            cli.setStatus(e);
        }
        finally
        {
            com.belrebex.db.DbUtil.cleanUp( conn );
            long endTime = System.currentTimeMillis();
            // traceLog receives the total and in-progress counts, the start time, the action name,
            // an empty SQL string, the elapsed milliseconds and the exception text, which is empty
            // on success.
            com.belrebex.db.DbUtil.traceLog(URSTotalCount, URSCurCount, startTime, sAction, "", endTime - startTime, exDetails);

            URSCurCount--;
            cli.complete();
        }
        // Exactly one affected row counts as success; 0, 2 or more, or a failure before any count
        // is assigned, all give false.
        return nUpdateCount == 1;
    }


    //-------------------------------------------------------------------
    /**
     *
     * @param strMIN
     * @return route session object, or null
     */
    public Object fetchRouteSession( String strMIN )
    {
        if( strMIN == null )    return null;
        Object object = null;
        String sAction =  "DBProxy.fetchRouteSession";
        String exDetails = new String("");
        long startTime = System.currentTimeMillis();
        CliTransaction cli = new CliTransaction("SQL");
        cli.setFunctionName(sAction);
        
        FRSCurCount++;
        FRSTotalCount++;
        
        try
        {
            String strSql = "";
            strSql = "select object_data from tn_data_repository ";
            strSql += "where min = " + DbUtil.toValue(strMIN) + " ";
            // Rows whose object_data was cleared by a null update are filtered out, so a cleared
            // session reads back as null, just like a missing one.
            strSql += "and object_data is not null";
            cli.addData("Query",strSql);
            // Whatever TNBlob.fetch returns is passed back unchanged; an exception leaves object
            // null.
            object = (Object)super.fetch( getConnection(), strSql );
        }
        catch( Exception e )
        {
		    exDetails = e.toString();
            cli.setStatus(e);
        }

        // Logging and the counter decrement follow the try/catch directly instead of sitting in a
        // finally; because the catch takes every Exception, they still run after a failed fetch.
        long endTime = System.currentTimeMillis();
        com.belrebex.db.DbUtil.traceLog(FRSTotalCount, FRSCurCount, startTime, sAction, "", endTime - startTime, exDetails);

        FRSCurCount--;
        cli.complete();
        
        return object;
    }

    //-------------------------------------------------------------------
    /**
     *
     * @param strMIN
     * @return	true if one row deleted
     */
    public boolean deleteRouteSession( String strMIN )
    {
        if( strMIN == null )    return false;
        Connection conn = null;
        String strSql = "";
        String sAction =  "DBProxy.deleteRouteSession";
        String exDetails = new String("");
        CliTransaction cli = new CliTransaction("SQL");
        cli.setFunctionName(sAction);
        long startTime = System.currentTimeMillis();
        DRSCurCount++;
        DRSTotalCount++;
        try
        {
            conn = getConnection();
            strSql += "delete from tn_data_repository ";
            strSql += "where min = " + DbUtil.toValue(strMIN);
            cli.addData("Query",strSql);
            // The return inside try still runs the finally block, so the connection is released
            // and the call traced before the boolean reaches the caller. The result is true only
            // when exactly one row was deleted.
            return 1 == com.belrebex.db.DbUtil.execSql( conn, strSql );
        }
        catch( Exception e )
        {
            exDetails = e.toString();
            cli.setStatus(e);
            return false;
        }
        finally
        {
            com.belrebex.db.DbUtil.cleanUp( conn );

            long endTime = System.currentTimeMillis();
            // Unlike the update methods, the delete trace includes the SQL text, which is still
            // empty if getConnection threw before the statement was built.
            com.belrebex.db.DbUtil.traceLog(DRSTotalCount, DRSCurCount, startTime, sAction, strSql, endTime - startTime, exDetails);

            DRSCurCount--;
            cli.complete();
        }
    }


    //-------------------------------------------------------------------
    /**
     *
     * @param strMIN
     * @param dest
     * @return  true if one row updated or inserted
     */
    public boolean updateDestination( String strMIN, Object dest )
    {
        // Mirrors updateRouteSession against tn_destination_obj.destination, with its own uDest
        // counters; a null MIN returns false before they change.
        if( strMIN == null )    return false;
        int nUpdateCount = 0;
        Connection conn = null;
        String sAction =  "DBProxy.updateDestination";
        String exDetails = new String("");
        long startTime = System.currentTimeMillis();
        CliTransaction cli = new CliTransaction("SQL");
        cli.setFunctionName(sAction);

        uDestCurCount++;
        uDestTotalCount++;
        
        try
        {
            if( dest == null )
            {
                conn = getConnection();
                nUpdateCount = (int)com.belrebex.db.DbUtil.execSql( conn, "update tn_destination_obj set destination = null where min = " + DbUtil.toValue(strMIN));
                cli.addData("Query","update tn_destination_obj set destination = null where min = " + DbUtil.toValue(strMIN));
            }
            else
            {
                nUpdateCount = super.update( getConnection(), "update tn_destination_obj set destination = ? where min = " + DbUtil.toValue(strMIN), dest );
                cli.addData("Query","update tn_destination_obj set destination = ? where min = " + DbUtil.toValue(strMIN));
            }

            // if updating a non-existing record, then insert a new one ( first time )
            if( nUpdateCount <= 0 && dest != null )
            {
                // Inserts only for a non-null destination when the update touched no row, which
                // gives 1 on a first write for this MIN.
                nUpdateCount = super.update( getConnection(), "insert into tn_destination_obj ( min, destination, date_created ) values ( " + DbUtil.toValue(strMIN) + ", ?, sysdate )", dest );
                cli.addData("Query","insert into tn_destination_obj ( min, destination, date_created ) values ( " + DbUtil.toValue(strMIN) + ", ?, sysdate )");
            }
        }
        catch( Exception e )
        {
			exDetails = e.toString();
			cli.setStatus(e);
        }
        finally
        {
            com.belrebex.db.DbUtil.cleanUp( conn );
            long endTime = System.currentTimeMillis();
            com.belrebex.db.DbUtil.traceLog(uDestTotalCount, uDestCurCount, startTime, sAction, "", endTime - startTime, exDetails);

            uDestCurCount--;
            cli.complete();
        }
        return nUpdateCount == 1;
    }

    //-------------------------------------------------------------------
    /**
     *
     * @param strMIN
     * @return  dest
     */
    public Object fetchDestination( String strMIN )
    {
        if( strMIN == null )    return null;
        Object object = null;
		String strSql = "";
		String sAction =  "DBProxy.fetchDestination";
		String exDetails = new String("");
		long startTime = System.currentTimeMillis();
		CliTransaction cli = new CliTransaction("SQL");
        cli.setFunctionName(sAction);

        fDestCurCount++;
        fDestTotalCount++;

        try
        {
            strSql = "select destination from tn_destination_obj ";
            strSql += "where min = " + DbUtil.toValue(strMIN) + " ";
            // Cleared destinations are excluded, so after a null write later fetches return null.
            strSql += "and destination is not null";
            cli.addData("Query",strSql);
            object = super.fetch( getConnection(), strSql );
        }
        catch( Exception e )
        {
			exDetails = e.toString();
            cli.setStatus(e);
        }

        long endTime = System.currentTimeMillis();
        // This trace passes strSql, while fetchRouteSession passes an empty string.
        com.belrebex.db.DbUtil.traceLog(fDestTotalCount, fDestCurCount, startTime, sAction, strSql, endTime - startTime, exDetails);

        fDestCurCount--;
        cli.complete();

        return object;
    }

    //-------------------------------------------------------------------
    /**
     *
     * @param strMIN
     * @return  one row deleted
     */
    public boolean deleteDestination( String strMIN )
    {
        if( strMIN == null )    return false;
        Connection conn = null;
        String strSql = "";
        String sAction =  "DBProxy.deleteDestination";
        String exDetails = new String("");
        long startTime = System.currentTimeMillis();
        CliTransaction cli = new CliTransaction("SQL");
        cli.setFunctionName(sAction);

        dDestCurCount++;
        dDestTotalCount++;

        try
        {
            conn = getConnection();
            strSql += "delete from tn_destination_obj ";
            strSql += "where min = " + DbUtil.toValue(strMIN);
            cli.addData("Query",strSql);
            // Gives true only when exactly one row was deleted; the finally still releases the
            // connection and traces the call before the value is returned.
            return 1 == com.belrebex.db.DbUtil.execSql( conn, strSql );
        }
        catch( Exception e )
        {
			exDetails = e.toString();
            cli.setStatus(e);
            return false;
        }
        finally
        {
            com.belrebex.db.DbUtil.cleanUp( conn );

            long endTime = System.currentTimeMillis();
            com.belrebex.db.DbUtil.traceLog(dDestTotalCount, dDestCurCount, startTime, sAction, strSql, endTime - startTime, exDetails);

            dDestCurCount--;
            cli.complete();
        }
    }

    //-------------------------------------------------------------------
    /**
     *
     * @param strMIN
     * @param obj
     * @return  true if one row updated or inserted
     */
    public boolean updateSolutionSet( String strMIN, Object obj )
    {
        // Same update-then-insert rules as updateRouteSession, here for tn_solution_set_obj, but
        // with no counters, trace or CliTransaction. Failures are printed to standard error and
        // leave the last assigned count as the result.
        if( strMIN == null )    return false;
        int nUpdateCount = 0;
        Connection conn = null;

        try
        {
            if( obj == null )
            {
                conn = getConnection();
                nUpdateCount = (int)com.belrebex.db.DbUtil.execSql( conn, "update tn_solution_set_obj set solution_set = null where min = " + DbUtil.toValue(strMIN));
            }
            else
                nUpdateCount = super.update( getConnection(), "update tn_solution_set_obj set solution_set = ? where min = " + DbUtil.toValue(strMIN), obj );

            // if updating a non-existing record, then insert a new one ( first time )
            if( nUpdateCount <= 0 && obj != null )
                nUpdateCount = super.update( getConnection(), "insert into tn_solution_set_obj ( min, solution_set, date_created ) values ( " + DbUtil.toValue(strMIN) + ", ?, sysdate )", obj );
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
        finally
        {
            com.belrebex.db.DbUtil.cleanUp( conn );
        }

        return nUpdateCount == 1;
    }

    //-------------------------------------------------------------------
    /**
     *
     * @param strMIN
     * @return solution set
     */
    public Object fetchSolutionSet( String strMIN )
    {
        // Returns null for a null MIN, for a failed query, or when fetch yields null; cleared
        // solution sets are excluded by the is not null condition.
        if( strMIN == null )    return null;
        Object object = null;

        try
        {
            String strSql = "";
            strSql = "select solution_set from tn_solution_set_obj ";
            strSql += "where min = " + DbUtil.toValue(strMIN) + " ";
            strSql += "and solution_set is not null";
            object = super.fetch( getConnection(), strSql );
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
        return object;
    }


    //-------------------------------------------------------------------
    /**
     *
     * @param strMIN
     * @return  true if one row affected
     */
    public boolean deleteSolutionSet( String strMIN )
    {
        if( strMIN == null )    return false;

        Connection conn = null;
        String strSql = "";

        try
        {
            conn = getConnection();
            strSql += "delete from tn_solution_set_obj ";
            strSql += "where min = " + DbUtil.toValue(strMIN);
            // Exactly one deleted row gives true; the finally releases the connection on every
            // path, including this return.
            return 1 == com.belrebex.db.DbUtil.execSql( conn, strSql );
        }
        catch( Exception e )
        {
            e.printStackTrace();
            return false;
        }
        finally
        {
            com.belrebex.db.DbUtil.cleanUp( conn );
        }
    }


    //-------------------------------------------------------------------
    /**
     *
     * @param ar
     */
    public static void main( String[] ar )
    {
        // Manual round trip against the live pool: write, read, delete, write a doubled value,
        // then clear with null and read again.
        Timer tt = new Timer();
        DBProxy db = new DBProxy();

        try
        {
            // Pauses four seconds before the first call; an interruption is ignored.
            Thread.sleep( 4000 );
        }
        catch( Exception e ) {}

        String ztest = "qAAKWERQKEWRKQWEKRQKWERKQKWER";
        System.out.println( ztest );
        db.updateDestination( "thismin", ztest );
        String str = (String)db.fetchDestination( "thismin" );

        System.out.println( "str = " + str );
        db.deleteDestination( "thismin" );

        // The delete just removed the row, so this write goes through the insert path.
        db.updateDestination( "thismin", ztest + ztest );

        str = (String)db.fetchDestination( "thismin" );

        System.out.println( "str = " + str );
        // A null destination only nulls the column and keeps the row, so the next fetch, which
        // skips null columns, prints "str = null".
        db.updateDestination( "thismin", null );

        str = (String)db.fetchDestination( "thismin" );

        System.out.println( "str = " + str );
    }
}
