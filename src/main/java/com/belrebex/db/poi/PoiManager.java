package com.belrebex.db.poi;

import com.belrebex.db.address.Address;

import java.sql.SQLException;
import java.util.Vector;

/**
 * 
 * PoiManager is a interface that defines all the POI data related access to database.
 *
 */

public interface PoiManager
{

    /**
     * Fetches all categories
     */ 
    Vector fetchAllCategories() throws SQLException;

    /**
     * Fetches all web categories
     */ 
    Vector fetchAllWebCategories() throws SQLException;

    /**
     * Fetches all POI
     */ 
    Vector fetchAllPoi() throws SQLException;

    /**
     * Fetches all POI category that matches a given label.
     */     
    Vector fetchCategory(String strCategoryLabel) throws SQLException;
 
    /**
     * Fetches all POI category that matches a given category id.
     */         
    Vector fetchCategory(long categoryId) throws SQLException;

    /**
     * Fetches all POI category that matches a subcategory name.
     */     
    Vector fetchCategory( long categoryId, String subcategoryName) throws SQLException;

 
    /**
     * Fetches the POI category with a given category id.
     */         
    Category fetchOneCategory(long lCategoryId) throws SQLException;
    
    
    /**
     * Returns total number of all the POI records
     */ 
    int count() throws SQLException;

    /**
     * Fetches POI's, limited to the amount requested.
     */ 
    Vector fetchPoi( int limit ) throws SQLException;

    /**
     * Fetches POI's within the given region
     */
    Vector fetchPoi( int limit, double radius ) throws SQLException;

    /**
     * Fetches POI's by Zip code
     */         
    int fetchPoiByZipcode( int limit, int startIndex, long lSearchSetId, String strZipCode, String strAdditionalQuery, Vector vAddedFields ) throws SQLException;

    /**
     * Fetches a POI by POI Id.
     */     
    Poi fetchOnePoi( long poiId ) throws SQLException;
    
    /**
     * Fetches POIs by Lat Lon.
     */         
    Vector fetchOnePoi( double lat, double lon) throws SQLException;
 
    /**
     * Fetches address by POI Id.
     */         
    Address fetchPoiAddress(long poiId) throws SQLException;

    /**
     * Fetches addresses by Lat Lon.
     */             
    Vector fetchPoiAddress(double lat, double lon) throws SQLException;

    /**
     * Fetches a Poi that exists
     */         
    Poi fetchAnyPoi() throws SQLException;
    
    /**
     * Fetches all leaf categories
     */         
    Vector fetchLeafCategory() throws SQLException;

    /**
     * Gets the category hierarchy of a given category id.
     */         
    String getCategoryHierarchyString( long categoryId ) throws SQLException;
    
}
