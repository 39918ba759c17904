/*
 * Subclass of AddrbookException with the same four constructors, so handlers that catch
 * AddrbookException also receive this one.
 */
package com.belrebex.db.address;

public class AddrbookTooManyException
    extends AddrbookException {
    public AddrbookTooManyException() {
    }

    public AddrbookTooManyException( String message ) {
	super( message );
    }

    public AddrbookTooManyException( String message,
				     Throwable cause ) {
	super( message, cause );
    }

    public AddrbookTooManyException( Throwable cause ) {
	super( cause );
    }
}
