/*
 * Extends AbManagerImpBase so that each address, home address or work address read from a result
 * set is geocoded again when its geocoding source does not match the current geocoding version.
 * Each override first lets the base class fill the Address from the row. It then asks DbGeocoder
 * whether the stored source is current, and only on a mismatch opens a connection of its own for
 * DbGeocoder.geocode.
 */
package com.belrebex.db.address;

import com.belrebex.db.DbGeocoder;
import com.belrebex.db.DbUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

public class AbManagerImp extends AbManagerImpBase {
    public AbManagerImp()
    {
        super();
    }

    public AbManagerImp( long lUserId )
    {
        super( lUserId );
    }

    protected void setAddress( ResultSet rsAddress, Address address )
        throws SQLException
    {
        Connection conn = null;
        super.setAddress( rsAddress, address );
        if ( ! DbGeocoder.isGeocodingVersionMatched(
                  address.getGeoCodingSource() ) ) {
            try {
                // A fresh connection is taken here rather than reusing the one behind the result
                // set, and it is released in finally even if geocoding throws.
                conn = getConnection();
                address = DbGeocoder.geocode( conn, address );
            }
            finally {
                DbUtil.cleanUp( conn );
            }            
        }
    }

    protected void setHomeAddress( ResultSet rsAddress, Address address )
        throws SQLException
    {
        Connection conn = null;
        super.setHomeAddress( rsAddress, address );
        if ( ! DbGeocoder.isGeocodingVersionMatched(
                  address.getGeoCodingSource() ) ) {
            try {
                conn = getConnection();
                address = DbGeocoder.geocode( conn, address );
            }
            finally {
                DbUtil.cleanUp( conn );
            }            
        }
    }

    protected void setWorkAddress( ResultSet rsAddress, Address address )
        throws SQLException
    {
        Connection conn = null;
        super.setWorkAddress( rsAddress, address );
        if ( ! DbGeocoder.isGeocodingVersionMatched(
                  address.getGeoCodingSource() ) ) {
            try {
                conn = getConnection();
                address = DbGeocoder.geocode( conn, address );
            }
            finally {
                DbUtil.cleanUp( conn );
            }            
        }
    }

    public static void main( String[] args )
        throws Exception
    {
        // Demonstration that builds a manager for one user id and prints the entry fetched by that
        // same number.
        AbManagerImp manager = new AbManagerImp( 9868 );
        AddressInfo addr = manager.fetchOne( 9868 );
        System.out.println( addr );
    }
}
