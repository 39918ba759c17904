/*
 * Keeps an in-memory catalogue of valid product definitions, loaded from the tn_product_def table
 * when the eager singleton is built and replaced on refresh. Rows become ItemInfo objects keyed by
 * product_def in a Hashtable; lookups hit that key directly, match it as a substring, or scan
 * every value by item code, category, group or family. Database errors are logged and leave
 * whatever rows were read, possibly none, so callers see an empty or partial catalogue rather than
 * an exception.
 */
package com.belrebex.db.billing;

import com.telenav.cli.client.CliTransaction;
import com.belrebex.db.DbUtil;
import com.belrebex.util.Timer;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class Products {
  private static boolean isReady = false; // true once the products have been loaded; above the instance, which sets it
  private static final Products products_instance = new Products();
  private Hashtable products;

  protected Connection getConnection()
      throws SQLException {
	
    Timer timer = new Timer();
    Connection conn = DbUtil.getConnectionFromPool("mypna");
    timer.display(1, "conn to pna to get products");
    return conn;
  }

  public static synchronized Products getInstance() {

    return products_instance;
  }

  /**
   * Runs during class initialisation while isReady is still false, so the first use of the class
   * triggers the database load.
   */
  private Products() {
    if (!isReady)
      init();
  }

  public Hashtable getHash() {

    return products;
  }

  public static boolean isReady() {

    return isReady;
  }

  /**
   * Swaps in a freshly loaded table by reassigning the field; anyone holding the result of an
   * earlier getHash keeps the old table.
   */
  private void init() {
    products = fetchProductInfos();
    isReady = true;
  }

  public void refresh() {
    this.init();
  }

  /**
   * Exact lookup by product_def; returns null when the key is absent or nothing was loaded.
   */
  public ItemInfo getItem(String productDef) {

    ItemInfo item = null;
    if (!products.isEmpty()) {
      item = (ItemInfo) products.get(productDef);
    }
    return item;

  }

  /**
   * Collects every item whose product_def contains productDef anywhere, so "ABC" matches both
   * "ABC" and "XABC1"; order follows Hashtable enumeration, which is unspecified.
   */
  public Vector getItems(String productDef) {

    Vector items = new Vector();
    ItemInfo item = new ItemInfo();
    if (!products.isEmpty()) {
      Enumeration e = products.keys();
      String key;
      while (e.hasMoreElements()) {
        key = (String) e.nextElement();
        if (key.indexOf(productDef) >= 0) {
          items.addElement((ItemInfo) products.get(key));
        }
      }
    }
    return items;
  } //end getItems

  /**
   * Linear scan returning the item codes whose category equals the argument exactly; a null
   * argument matches nothing.
   */
  public Vector getProductCodesByCategory( String category )
  {
	  Vector prodCodes = new Vector();
	  ItemInfo item = new ItemInfo( );
	  if( ! products.isEmpty() )
	  {
		  Enumeration e = products.elements();
		  while( e.hasMoreElements() )
		  {
			  item = (ItemInfo) e.nextElement();
			  if( item != null  )
			  {
				  if( item.getProductCategory().equals( category) )
					  prodCodes.addElement( item.getItemCode() );
			  }
			  
		  }
	  }
	  return prodCodes;
  }
  
  /**
   * The int argument is widened to long to compare with each item's group.
   */
  public Vector getProductCodesByGroup( int group )
  {
	  Vector prodCodes = new Vector();
	  ItemInfo item = new ItemInfo( );
	  if( ! products.isEmpty() )
	  {
		  Enumeration e = products.elements();
		  while( e.hasMoreElements() )
		  {
			  item = (ItemInfo) e.nextElement();
			  if( item != null  )
			  {
				  if( item.getProductGroup() == group  )
					  prodCodes.addElement( item.getItemCode() );
			  }
			  
		  }
	  }
	  return prodCodes;
  }
  
  /**
   * Only GROUP_SERVICE items count, and a null argument returns an empty list before any scan.
   */
  public Vector getServiceProductCodesByFamily( String category, String family )
  {
	  Vector prodCodes = new Vector();
	  if( category == null || family == null )
		  return prodCodes;
	  
	  ItemInfo item = new ItemInfo( );
	  if( ! products.isEmpty() )
	  {
		  Enumeration e = products.elements();
		  while( e.hasMoreElements() )
		  {
			  item = (ItemInfo) e.nextElement();
			  if( item != null  )
			  {
				  if( item.getProductGroup() == Product.GROUP_SERVICE
						  && item.getProductCategory().equals( category )
						  && item.getProductFamily().equals( family ) )
					  prodCodes.addElement( item.getItemCode() );
			  }
			  
		  }
	  }
	  return prodCodes;
  }
  
  public Vector getServiceProductCodesByFamily( String family )
  {
	  Vector prodCodes = new Vector();
	  if( family == null)
		  return prodCodes;
	  
	  ItemInfo item = new ItemInfo( );
	  if( ! products.isEmpty() )
	  {
		  Enumeration e = products.elements();
		  while( e.hasMoreElements() )
		  {
			  item = (ItemInfo) e.nextElement();
			  if( item != null  )
			  {
				  if( item.getProductGroup() == Product.GROUP_SERVICE
						  && item.getProductFamily().equals( family ) )
					  prodCodes.addElement( item.getItemCode() );
			  }
			  
		  }
	  }
	  return prodCodes;
  }
  
  /**
   * Stops scanning at the first item whose code equals productCode.
   */
  public boolean hasItemByCode( String productCode )
  {
	  boolean hasItem = false;
	  ItemInfo item = new ItemInfo( );
	  if( ! products.isEmpty() )
	  {
		  Enumeration e = products.elements();
		  while( !hasItem && e.hasMoreElements() )
		  {
			  item = (ItemInfo) e.nextElement();
			  if( item.getItemCode().equals( productCode) )
				  hasItem = true;
		  }
	  }
	  return hasItem;
  }
  
  /**
   * Item codes are not the table key, so this scans all values; if several definitions share a
   * code, which one comes back depends on enumeration order.
   */
  public ItemInfo getItemByCode( String productCode )
  {
	  ItemInfo item = null, prod = null;
	  if( ! products.isEmpty() )
	  {
		  Enumeration e = products.elements();
		  while( e.hasMoreElements() )
		  {
			  item = (ItemInfo) e.nextElement();
			  if( item != null && item.getItemCode().equals(productCode) )
			  {
				  prod = item;
				  break;
			  }
		  }
	  }
	  return prod;
  }
  
  
  /**
   * Queries valid rows newest first and puts each under its product_def; since later puts replace
   * earlier ones, a product_def found in several rows ends up mapped to its oldest row. Every row
   * is built with quantity 1. The connection, statement and result set are released in finally
   * whether or not the query succeeds.
   */
  public Hashtable fetchProductInfos() {
	  Hashtable hash = new Hashtable();
	    Connection conn = null;
	    Statement stmt = null;
	    ResultSet rs = null;
	    String strSql = "";
	    int  productQuantity = 1;
	    CliTransaction cli = new CliTransaction("SQL");
	    cli.setFunctionName("fetchProductInfos");
	    try {
	      conn = this.getConnection();
	      strSql = "select *";
	      strSql += " from tn_product_def"
	          + " " + "where is_valid=1 ";

	      strSql += " order by create_time desc";
	      
	      cli.addData("Query",strSql);

	      ItemInfo item;
	      stmt = conn.createStatement();
	      rs = stmt.executeQuery(strSql);
	      while (rs.next()) {
	          item = new ItemInfo(rs.getString("product_code"),
	                              rs.getString("product_name"),
	                              rs.getString("product_desc"),
	                              rs.getDouble("price"),
	                              rs.getDouble("refund_fee"),
	                              productQuantity,
	                              rs.getInt("pre_period"),
	                              rs.getInt("paid_period"),
	                              rs.getInt("post_period"),
	                              rs.getInt("period_units"),
	                              rs.getInt("refundable_ind") == 1);

	          item.setCurrencyUnit(rs.getString("currency_unit"));
	          item.setProductDef(rs.getString("product_def"));
	          item.setProductGroup(rs.getInt("product_group"));
	          item.setProductCategory(rs.getString("product_category"));
		      item.setProductType(rs.getString("product_type"));
		      item.setBillingSource(rs.getString("billing_source"));
		      item.setProductFamily(rs.getString("product_family"));
		      item.setPPULimit(rs.getInt("ppu_limit"));

		      hash.put(rs.getString("product_def"), item);
	      }
	      cli.setState("2");
	    }
	    catch (SQLException e) {
	      DbUtil.logError("Products::fetchProductInfos, "+e );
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
