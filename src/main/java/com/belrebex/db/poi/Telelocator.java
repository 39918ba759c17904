/*
 * Extends TelelocatorBase with geocoding on read. Every constructor only forwards its arguments to
 * the base class. The setPoi override first lets the base fill a Poi from a result row. If
 * geocoding is enabled and the Poi's geocoding source does not match the current geocoding
 * version, it geocodes the Poi on a separate connection and may write the result back to the table
 * it was read from. Geocoding is on by default and is switched off per instance with
 * disableGeocoding. main runs a small radius-search demo.
 */
package com.belrebex.db.poi;

import com.belrebex.db.DbGeocoder;
import com.belrebex.db.DbUtil;
import com.belrebex.db.address.Address;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Vector;

public class Telelocator extends TelelocatorBase {

  /**
   * Turns off geocoding in setPoi for this instance. Nothing in this class turns it back on, so
   * every later row read keeps its stored coordinates.
   */
  public void disableGeocoding() {
    bEnableGeocoding = false;
  }

  //default, geocoding enabled
  boolean  bEnableGeocoding = true;


  /**
   * Constructor for Telelocator
   */
  public Telelocator() {
    super();
  }


  /**
   * Constructor for Telelocator
   */
  public Telelocator(
			      long lCategoryId,
            String strBrandName,
			      Address addrAnchor,
            String strCategoryTree) {
    super(lCategoryId, strBrandName, addrAnchor, strCategoryTree);
  }


  /**
   * Constructor for Telelocator
   */
  public Telelocator(
			      long lCategoryId,
            String strBrandName,
			      Address addrAnchor,
            String strCategoryTree,
            String strBrandNameMatching) {
    super(
        lCategoryId,
        strBrandName,
        addrAnchor,
        strCategoryTree,
        strBrandNameMatching);
  }


  /**
   * Constructor for Telelocator
   */
  public Telelocator(
			      long lCategoryId,
            String strBrandName,
			      Address addrAnchor,
            String strCategoryTree,
            String strBrandNameMatching,
					  long hierarchyId,
					  String strVersion) {
    super(
        lCategoryId,
        strBrandName,
	    addrAnchor,
	    strCategoryTree,
        strBrandNameMatching,
	    hierarchyId,
	    strVersion);
  }

  /**
   * Constructor for Telelocator
   * takes an extra isCanonicalName flag
   */
  public Telelocator(
			      long lCategoryId,
            String strBrandName,
			      Address addrAnchor,
            String strCategoryTree,
            String strBrandNameMatching,
		    boolean  isCanonicalName,
					  long hierarchyId,
					  String strVersion) {
    // Forwards the canonical-name flag and passes 0 as the base-class argument between that flag
    // and the hierarchy id.
    super(
        lCategoryId,
        strBrandName,
	    addrAnchor,
	    strCategoryTree,
        strBrandNameMatching,
		    isCanonicalName,
        0,
	    hierarchyId,
	    strVersion
		      );
  }

  /**
   * Constructor for Telelocator
   */
  public Telelocator(String strCategoryTree) {
    super(strCategoryTree);
  }

  /**
   * Constructor for Telelocator
   */
  public Telelocator(
				      long lCategoryId,
              String strBrandName,
			      Address addrAnchor,
            String strCategoryTree,
            String strBrandNameMatching,
            boolean isCanonical) {
    super(
          lCategoryId,
          strBrandName,
		      addrAnchor,
          strCategoryTree,
          strBrandNameMatching,
		      isCanonical
			     );
  }



  /**
   * Demo that searches all categories (category id -1) around a fixed anchor and prints each
   * result. Any exception is printed, and the total time is logged even when the search fails.
   */
  public static void main(String[] args) {
    long lStart = System.currentTimeMillis();

    try {
      Address addrAnchor = new Address();
      addrAnchor.setLat(37.374175);
      addrAnchor.setLon(-122.029906);

      addrAnchor.setStreet("100 MAIN STREET");
      addrAnchor.setCity("SUNNYVALE");
      addrAnchor.setProvince("CA");
      addrAnchor.setPostalCode("95014");



      //look up all categories
      Telelocator tl  = new Telelocator( -1, null, addrAnchor, "INFOUSA");

      //look up POIs within specified distance
      Vector v1 =  tl.tlWithinDistance(0.01);
      DbUtil.log("1st page");
      for (Enumeration e = v1.elements(); e.hasMoreElements();) {
        Poi poi = (Poi) e.nextElement();
        System.out.println(
      		"poi_id = " + poi.getPoiId() +
	  		"state = " + poi.getProvince() +
	  		", city = " + poi.getCity() +
	  		", cat = " + poi.getCategoryLabel() +
	  		", brand = " + poi.getBrandName() +
	  		", lat = " + poi.getLat() +
	  		", audio_id = " + poi.getAudioId()
           );
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    DbUtil.log("total time: " + (System.currentTimeMillis() - lStart) + " ms");
  }

  /**
   * Sets the poi attributes from the result set, then geocodes
   * the poi when its geocoding version doesn't match
   */
  public void setPoi(ResultSet rs, Poi poi) throws SQLException {
	  Connection conn = null;
	  
	  // The base class must fill the Poi first, because the version check below reads the
	  // geocoding source from the row just loaded.
	  super.setPoi(rs, poi);

	  //check if geocoding is needed
	  if(bEnableGeocoding && !DbGeocoder.isGeocodingVersionMatched(poi.getGeoCodingSource())) {
		  try {
			  // Geocoding uses its own connection, not the one that produced the result set. It is
			  // released in the finally block whether or not geocoding succeeds.
			  conn = getConnection();
	          // Later steps read the Poi returned by geocode, so the version check after it sees
	          // the geocoded source.
	          poi = DbGeocoder.geocode(conn, poi);
	          // DbGeocoder writes tn_poi; a POI read from another table (not a join) is written there too
	          String strTable = getPoiTable();
	          // Writes back only to a named table other than tn_poi. A table expression beginning
	          // with "(" is skipped. The write also requires that geocoding actually reached the
	          // current version, so a failed geocode is never stored.
	          if (!"tn_poi".equals(strTable) && !strTable.startsWith("(") && DbGeocoder.isGeocodingVersionMatched(poi.getGeoCodingSource()))
	            updatePoi(conn, poi, strTable);
	       } finally {
	         DbUtil.cleanUp(conn);
	       }
	  }
	
  }

  
} // end of Telelocator class
