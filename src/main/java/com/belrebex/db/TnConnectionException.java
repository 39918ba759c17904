package com.belrebex.db;

import java.sql.SQLException;

/*
	exception thrown by DbUtil pool connection
*/
public class TnConnectionException extends SQLException
{
	public TnConnectionException(){
		super( "Could not get DB connection!" );
	}

	public TnConnectionException( String strMsg )
	{	super( strMsg );	}
}
