/*
 * Extends the base manager so that each message passing through setMessage has its event address
 * geocoded again whenever that address's geocoding source fails DbGeocoder's version check. It
 * opens a connection only for that step.
 */
package com.belrebex.db.msg;

import com.belrebex.db.DbGeocoder;
import com.belrebex.db.DbUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

public class MsgManagerImp extends MsgManagerImpBase
{
    protected void setMessage(ResultSet rs, Message msg) throws SQLException
    {				
	Connection conn = null;
        super.setMessage(rs, msg);

	//Call geocoding again for latest data...
	if(msg.getEventAddress() != null && !DbGeocoder.isGeocodingVersionMatched(msg.getEventAddress().getGeoCodingSource()))
	{
	    try
	    {
		// The connection is opened only when geocoding is needed and is handed to DbUtil.cleanUp
		// in the finally block, even if geocode throws.
		conn = getConnection();
		msg.setEventAddress(DbGeocoder.geocode(conn, msg.getEventAddress()));
	    }
	    finally
	    {
		DbUtil.cleanUp(conn);
	    }
	}
    }

    /**
     * Fetches one message by id and prints its event address's geocoding source; an SQLException
     * is logged through DbUtil.log.
     */
    public static void main(String[] args)
    {	
		//Usage example	
		MsgManager m_msgManager = new MsgManagerImp();
		
		try
		{	
			Message m = m_msgManager.fetchOneMessage(4003);
			System.out.println(m.getEventAddress().getGeoCodingSource());
		}
		catch(SQLException e)
		{
			DbUtil.log("msg test: " + e.getMessage());
		}
    }            
}
