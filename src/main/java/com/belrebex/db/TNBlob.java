/*
 * Stores Java objects in, and reads them back from, a single database column by running them
 * through standard Java serialization. fetch runs a query and deserializes the first column of the
 * first row, while update binds the serialized bytes of an object as the first parameter of a
 * prepared statement. Both keep static in-flight and running-total counters shared by every
 * instance, time the call, hand their JDBC objects to DbUtil.cleanUp and write a trace record in a
 * finally block. These steps therefore run whether the call returns or throws.
 */
package com.belrebex.db;

import com.belrebex.util.Timer;
import com.belrebex.util.Utl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class TNBlob {
    /**
     * Counts of calls in progress and running totals for update and fetch. They are static, so
     * they are shared across all instances and reported in each trace record.
     */
    private static int TNBlobUpdateCurCount = 0;
    private static long TNBlobUpdateTotalCount = 1;
    private static int TNBlobFetchCurCount = 0;
    private static long TNBlobFetchTotalCount = 1;

    public static Object byteArrayToObject( byte[] baInput )
       throws IOException, StreamCorruptedException, OptionalDataException,
	      ClassNotFoundException
    {
	// Null input yields null rather than an exception, so a NULL column read back by fetch becomes
	// a null object.
	if ( baInput == null )
	    return null;

	ObjectInputStream objectStream =
	    new ObjectInputStream( new ByteArrayInputStream( baInput ) );

	return objectStream.readObject();
    }

    public static byte[] objectToByteArray( Object inputObject )
	throws IOException
    {
	if ( inputObject == null )
	    return null;

	ByteArrayOutputStream byteStream = new ByteArrayOutputStream();

	ObjectOutputStream objectStream =
	    new ObjectOutputStream( byteStream );

	objectStream.writeObject( inputObject );

	return byteStream.toByteArray();
    }

    /**
     * Counts the bytes a full serialization would produce, including the stream header that the
     * ObjectOutputStream constructor writes. Null counts as 0.
     */
    public static int size( Object inputObject )
	throws IOException
    {
	if ( inputObject == null )
	    return 0;

	ByteArrayOutputStream byteStream = new ByteArrayOutputStream();

	ObjectOutputStream objectStream =
	    new ObjectOutputStream( byteStream );

	objectStream.writeObject( inputObject );

	return byteStream.toByteArray().length;
    }

    public Object fetch(Connection conn, String strSql)
	throws SQLException, IOException, StreamCorruptedException,
	       OptionalDataException, ClassNotFoundException
    {
	if (conn == null || Utl.isNullOrEmpty( strSql ))
	    return null;

        String sAction = "TNBlob.fetch( Connection conn, String strSql )";
	String exDetails = "";
        long startTime = System.currentTimeMillis() ;

	TNBlobFetchCurCount++;
	TNBlobFetchTotalCount++;

        Statement stmt = null;
        ResultSet rs = null;
	Timer timer = new Timer();

	try {
            stmt = conn.createStatement ();
            rs= stmt.executeQuery(strSql);

        	// Only the first row and first column are read; a query returning no rows falls
        	// through to the null return below.
        	if( rs.next()){
        	    return byteArrayToObject(rs.getBytes( 1 ));
        	}
        } catch( SQLException e ) {
            DbUtil.log( getClass() + " " + e );
	    // Only SQL errors are recorded for the trace. A deserialization IOException or
	    // ClassNotFoundException leaves exDetails empty but still passes through finally.
	    exDetails = e.toString();
            throw e;
        } finally {
	    DbUtil.cleanUp( conn, stmt, rs );

	    timer.display( 2, "TNBlob.fetch(): " + strSql );

	    long endTime = System.currentTimeMillis() ;
	    DbUtil.traceLog( TNBlobFetchTotalCount, TNBlobFetchCurCount,
			     startTime, sAction, strSql,
			     endTime - startTime, exDetails );
	    TNBlobFetchCurCount--;
	}

        return null;
    }

   public int update(Connection conn, String strSql, Object obj )
       throws SQLException, IOException
   {       
	if (conn == null || obj == null || Utl.isNullOrEmpty( strSql ))
	    return 0;

        String sAction = "TNBlob.update( Connection conn, String strSql, Object obj )";
	String exDetails = "";
        long startTime = System.currentTimeMillis() ;

	TNBlobUpdateCurCount++;
	TNBlobUpdateTotalCount++;

        PreparedStatement ps = null;
        ResultSet rs = null;
	Timer timer = new Timer();

	try {
            ps = conn.prepareStatement( strSql );
	    // strSql must contain a parameter placeholder at index 1, which receives the serialized
	    // object bytes.
	    ps.setBytes( 1, objectToByteArray( obj ) );

        	return ps.executeUpdate();
        } catch( SQLException e ) {
            DbUtil.log( getClass() + " " + e );
	    exDetails = e.toString();
            throw e;
        } finally {
	    DbUtil.cleanUp( conn, ps, rs );

	    timer.display( 2, "TNBlob.update(): " + strSql );

	    long endTime = System.currentTimeMillis() ;
	    DbUtil.traceLog( TNBlobUpdateTotalCount, TNBlobUpdateCurCount,
			     startTime, sAction, strSql,
			     endTime - startTime, exDetails );
	    TNBlobUpdateCurCount--;
	}
   }

   public static void main( String[] args )
	throws Exception
   {
    }
}
