/*
 * Declares read-only carrier lookups. Each one returns either a raw List of carriers or a single
 * Carrier, can be filtered by country, code, name or validity, and passes database errors to the
 * caller as SQLException.
 */
package com.belrebex.db.carrier;

import java.sql.SQLException;
import java.util.List;

/**
 * 
 * <p>
 * This is a interface to query carrier info.
 * 
 */
public interface CarrierManager {

    /**
     * Returns every carrier with no filter applied.
     */
    public List fetchCarriers() throws SQLException;
    
    public List fetchValidCarriers() throws SQLException;
    
    public List fetchValidCarriers(String country) throws SQLException;
    
    public List fetchCarriers(String country) throws SQLException;
    
    /**
     * Looks up a single carrier by its numeric id.
     */
    public Carrier fetchCarrier(long carrierId) throws SQLException;
    
    public Carrier fetchCarrier(String carrierCode) throws SQLException;
    
    public Carrier fetchCarrier(String carrierName, String country) 
            throws SQLException;

}
