/*
 * Caches each row of tn_promo_def with a nonzero promo_type as a PromoCode keyed by promo_key,
 * loaded once by the eager singleton and reloaded on refresh. Callers look a key up, then ask
 * whether the current time falls inside its start and end dates and which product code it carries.
 * A failed query is logged and leaves an empty or partial table, so missing keys simply read as
 * unknown.
 */
package com.belrebex.db.billing;

import com.telenav.cli.client.CliTransaction;
import com.belrebex.db.DbUtil;
import com.belrebex.util.Timer;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.Hashtable;

/**
 * Use this to verify the validity
 * And the context of a promotion key
 */
public class Promotions {
  private static boolean isReady = false; // true once the promotions have been loaded; above the instance, which sets it
  private static final Promotions promotions_instance = new Promotions();
  private Hashtable promotions;

  protected Connection getConnection()
      throws SQLException {
	
    Timer timer = new Timer();
    Connection conn = DbUtil.getConnectionFromPool("mypna");
    timer.display(1, "conn to pna to get promotions");
    return conn;
  }

  public static Promotions getInstance() {

    return promotions_instance;
  }

  private Promotions() {
    if (!isReady)
      init();
  }

  public Hashtable getHash() {

    return promotions;
  }

  public static boolean isReady() {

    return isReady;
  }

  private void init() {
    promotions = fetchPromotions();
    isReady = true;
  }

  public void refresh() {
    this.init();
  }

  /**
   * getPromotion
   * @param key
   * @return PromoCode if exists in the table or null otherwise
   */
  public PromoCode getPromotion( String key ) {
    
    PromoCode promo = null;
    if( promotions.isEmpty() )
      return null;
    promo = (PromoCode) promotions.get( key );
    
    return promo;
  }

  /**
   * isValidPromo 
   * @param key
   * @return boolean 
   */
  public boolean isValidPromo( String key ) {
    // Valid only strictly between start and end. The dates come from ResultSet.getDate, which
    // keeps only the day, so the window opens at midnight of the start day and closes at midnight
    // of the end day; an unknown key is never valid.
    PromoCode promo = getPromotion( key );
    if( promo == null )
      return false;
    
    if( promo.getPromoStart().before( new Date( System.currentTimeMillis()) )
      &&  promo.getPromoEnd().after( new Date( System.currentTimeMillis()) ) ) {
     System.out.println("promoCode:2 "+promo.getPromoKey());
        return true;
     }
    else
      return false;

  }


  /**
   * checkPromoCodeContext 
   * @param key
   * @param contextKey
   * @return boolean 
   */
  public boolean checkPromoCodeContext( String key, String contextKey ) {
   
    // True only for a promotion that is valid right now and names a product code.
    PromoCode promo = getPromotion( key );
    if( promo != null && isValidPromo( key )) {
      String prodCode = promo.getProductCode();
      if( prodCode != null ) {
	      System.out.println("prodCode: "+prodCode);
	  return true;
      }
    }
    
    return false;
  }
  
  /**
   * getProductCodeForPromo
   * @param key
   * @return String or null if not found
   */
  public String getProductCodeForPromo( String key ){
    
    PromoCode promo = getPromotion( key );
    if( promo == null )
      return null;
    else
      return promo.getProductCode();
    
  }

  /**
   * Reads promotions newest first; because later puts overwrite earlier ones, a repeated promo_key
   * keeps its oldest row. Each PromoCode gets key, product code, start, end and type, while id and
   * description stay unset.
   */
  public Hashtable fetchPromotions() {
    Hashtable hash = new Hashtable();
    Connection conn = null;
    Statement stmt = null;
    ResultSet rs = null;
    String strSql = "";
    CliTransaction cli = new CliTransaction("SQL");
    cli.setFunctionName("fetchPromotions");
    int productQuantity = 1;

    try {
      conn = this.getConnection();
      strSql = "select *";
      strSql += " from tn_promo_def"
          + " " + "where promo_type<>0 ";

      strSql += " order by create_time desc";
      
      cli.addData("Query",strSql);

      PromoCode promo;
      stmt = conn.createStatement();
      rs = stmt.executeQuery(strSql);
      while (rs.next()) {

        promo = 
	  new PromoCode( rs.getString("promo_key"), 
			  rs.getString("product_code"),
			  rs.getDate("start_date"),
			  rs.getDate("end_date") );
	    promo.setPromoType( rs.getInt("promo_type") );

        hash.put(rs.getString("promo_key"), promo);
      }
      cli.setState("2");
    }
    catch (SQLException e) {
      DbUtil.logError("Promotions::fetchPromotions, "+e );
      DbUtil.logError(strSql);
      cli.setStatus(e);
    }
    finally {
      DbUtil.cleanUp( conn, stmt, rs );
      cli.complete();
    }
    return hash;
  }
  

}
