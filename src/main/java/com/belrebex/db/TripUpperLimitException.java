/*
 * Checked exception for exceeding a per-user trip limit, with a default message.
 */
package com.belrebex.db;

public class TripUpperLimitException
    extends Exception
{
    public TripUpperLimitException()
    {
	super( "Exceed limit for trips allowed per user!" );
    }

    public TripUpperLimitException( String strMsg )
    {
	super( strMsg );
    }
}
