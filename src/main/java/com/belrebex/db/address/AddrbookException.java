/*
 * Checked exception for address-book errors that exposes the four standard Exception constructors
 * unchanged, so message and cause are kept as given.
 */
package com.belrebex.db.address;

public class AddrbookException
    extends Exception {
    public AddrbookException() {
    }

    public AddrbookException( String message ) {
	super( message );
    }

    public AddrbookException( String message,
			      Throwable cause ) {
	super( message, cause );
    }

    public AddrbookException( Throwable cause ) {
	super( cause );
    }
}
