package com.belrebex.db.rts;

import java.sql.SQLException;
import java.util.Vector;

/**
 *
 * Interface to talk to the rts database
 * This combines tn_min_lg, tn_lg
 *
 */

public interface LocGwyMgr {

  // create a new tn_min_lg entry
  public boolean insertMinLg(MinLgData minLgData)
    throws SQLException;

  // create a new default tn_min_lg entry
  public boolean insertMinLgDefault(MinLgData minLgData)
    throws SQLException;

  // update a tn_min_lg entry
  public boolean updateMinLg(MinLgData minLgData)
    throws SQLException;

  // delete the entry from tn_min_lg
  public boolean deleteMinLg(MinLgData minLgData)
    throws SQLException;

  // get record(s) based on min
  public Vector  getMinLgById(String min, boolean includeLg)
    throws SQLException;

  // get all records from tn_min_lg
  public Vector  getMinLgList()
    throws SQLException;


  // create a new tn_lg entry
  public boolean insertLg(LgData lgData)
    throws SQLException;

  // update a tn_lg entry
  public boolean updateLg(LgData lgData)
    throws SQLException;

  // delete the entry from tn_lg
  public boolean deleteLg(LgData lgData)
    throws SQLException;

  // get records from tn_lg based on key
  public LgData  getLgById(long id)
    throws SQLException;

  // get all records from tn_lg
  public Vector getLgList()
    throws SQLException;
}
