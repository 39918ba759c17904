package com.belrebex.db.address;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * AbManager
 */
public interface AbManager {

  /**
   * Sort keys for the order parameter: first name, last name or company.
   */
  public static final int FIRST = 1;
  public static final int LAST = 2;
  public static final int COMPANY = 3;

  /**
   * Category ids for the category_id parameter; they have the same values as
   * AddrbookDefs.CATEGORY_*, with ALL as 1.
   */
  public static final int ALL = 1;
  public static final int FRIEND = 2;
  public static final int FAMILY = 3;
  public static final int BUSINESS = 4;
  public static final int COMMUNITY = 5;


  /**
   * Initial-letter filters for fetchInitialOrder and fetchUnUsualOrder, with the same values as
   * AddrbookDefs.INITIAL_KEY_DEF_*; letters are grouped as the names show, three per key except
   * YZ.
   */
  public static final int INITIAL_KEY_DEF_ALL    = 1;
  public static final int INITIAL_KEY_DEF_UNUSUAL    = 2;
  public static final int INITIAL_KEY_DEF_ABC    = 3;
  public static final int INITIAL_KEY_DEF_DEF    = 4;
  public static final int INITIAL_KEY_DEF_GHI    = 5;
  public static final int INITIAL_KEY_DEF_JKL    = 6;
  public static final int INITIAL_KEY_DEF_MNO    = 7;
  public static final int INITIAL_KEY_DEF_PQR    = 8;
  public static final int INITIAL_KEY_DEF_STU    = 9;
  public static final int INITIAL_KEY_DEF_VWX    = 10;
  public static final int INITIAL_KEY_DEF_YZ     = 11;

	/**
	 * add Addressinfo
	 * @param AddressInfo addressinfo
	 * @return assigned addressInfoId
	 */
	public abstract long addAddressInfo(AddressInfo addressInfo)
        throws SQLException;

	/**
	 * add Addressinfo
	 * @param AddressInfo addressinfo
	 * @return assigned addressInfoId
	 */
	public abstract long addAddressInfo(Connection conn, AddressInfo addressInfo)
        throws SQLException;

	/**
	 * update AddressInfo
	 * @param AddressInfo addressInfo
	 * @return boolean true if update is successful otherwise false
	 */
	public abstract boolean updateAddressInfo(AddressInfo addressInfo)
		throws SQLException;

	/**
	 * delete AddressInfo
	 * @param long addressInfoId
	 * @return boolean true if the row is successfully deleted
	 */
	public abstract boolean deleteAddressInfo(long addressInfoId)
		throws SQLException;

	/**
	 * count all addbook entries
	 * @param none
	 * @return int the number of addbook entries
	 */
	public abstract int count()
      throws SQLException;

	/**
	 * get the number of all entries the category
         *
         * @param none
	 * @return int the number of all entries the category
	 */
	public abstract int countCategory()
      throws SQLException;


  /**
   * get Vector of all AddressInfo.
   * @return Vector list of AddressInfo objects
   * @throws SQLException
   */
  public abstract Vector fetchAll()
      throws SQLException;

  /**
   * get the all Address List which specified
   *
   * @param  int order fitstname ,lastname, company
   * @param  int       category id  all .friedns .business ,comunity,family
   * @return Vector    List of addressinfo
   * @throws SQLException database error occured
   */
  public abstract Vector fetchAllOrder(int order , int category_id )
    throws SQLException;


  /**
   * get the all Address List which specified
   *
   * @param  int       initial key define the initial value for the key which
   *                   are used for filtering.
   * @param  int       order fitstname ,lastname, company
   * @param  int       category id  all .friedns .business ,comunity,family
   * @return Vector    List of addressinfo
   * @throws SQLException database error occured
   */
  public abstract Vector fetchInitialOrder(int initial_key_key , int order , int category_id )
    throws SQLException;

  /**
   * get the all Address List which specified
   *
   * @param  int       initial key define the initial value for the key which
   *                   are used for filtering.
   * @param  int       order fitstname ,lastname, company
   * @param  int       category id  all .friedns .business ,comunity,family
   * @param  int       owner_type
   * @return Vector    List of addressinfo
   * @throws SQLException database error occured
   */
  public abstract Vector fetchUnUsualOrder(int initial_key_key , int order , int category_id , int owner_type )
    throws SQLException;

  /**
   * get the all Address List which specified
   *
   * @param  int       order fitstname ,lastname, company
   * @param  String    keyword to search for
   * @param  int       category id  all .friedns .business ,comunity,family
   * @return Vector    List of addressinfo
   * @throws SQLException database error occured
   */
  public abstract Vector fetchAllSearch( int order ,String keyWord, int category_id )
    throws SQLException;

  /**
   * get Vector Address info.
   * @param  Hashtable conditions value space is all ignored
   * @param  String    sortField fistname, lastname company post_code
   * @param  String    sortOrder asc || desc
   * @return Vector list of AddressInfo objects
   * @throws SQLException
   */
  public abstract Vector fetchAll( Hashtable conditions , String sortField , String sortOrder )
    throws SQLException;



	/**
	 * fetch One AddressInfo entry
	 * @param long addressInfoId
	 * @return an address info object
   * @throws SQLException
	 */
  public abstract AddressInfo fetchOne(long addressInfoId)
throws SQLException;

  /**
   * fetch the AddressInfo objects having the given particular field value.
   * @return Vector of AddressInfo objects
   * @throws SQLException
   */
  public abstract Vector fetch(String addressInfoAttrName, String value)
      throws SQLException;
  /**
   * insert address infos
   * @param AddressInfo arrays   
   * @throws SQLException
   */
  public abstract int batchInsert(Vector addressInfos)
      throws SQLException;


  /**
	 * add address
	 * @param Address address
	 * @return assigned addressId
	 */
  public abstract long addAddress(Connection con, Address address)
		throws SQLException;

  /**
	 * update Address
	 * @param Address address
	 * @return boolean true if update is successful otherwise false
	 */
  public abstract boolean updateAddress(Connection con, Address address)
		throws SQLException;

  /**
	 * delete Address
	 * @param long addressId
	 * @return boolean true if the row is successfully deleted
	 */
  public abstract boolean deleteAddress(long addressId)
		throws SQLException;

  /**
	 * fetch Address
	 * @param long addressId
	 * @return Address object
	 */
  public abstract Address fetchAddress(long addressId)
		throws SQLException;

  /**
	 * fetch Address
	 * @param long addressId
	 * @return Address object
	 */
  public abstract Address fetchAddress(Connection con, long addressId)
		throws SQLException;

  /**
	 * fetch 2 Address
	 * @param Connection con
   * @param long addressId1
   * @param long addressId2
	 * @return List of Address objects
	 */
  public abstract List fetch2Address(Connection con,long addressId1, long addressId2)
		throws SQLException;


  /**
     * insert phone
     */
  public abstract long addPhone(Connection con, Phone phone)
      throws SQLException;

  /**
   * Updates the given phone using the caller's connection.
   */
  public abstract boolean updatePhone(Connection con, Phone phone)
      throws SQLException;

  /**
   * Delete phone that has the specified addressId
   * @param addressId
   * @return true if the phone was deleted, false otherwise
   * @throws SQLException
   */
  public abstract boolean deletePhone(long addressId)
      throws SQLException;

  /**
	 * delete phone
	 * @param long addressId
	 * @return boolean true if the row is successfully deleted
	 */
  public abstract boolean deletePhone(long addressId,int categoryID)
		throws SQLException;

  /**
	 * fetch Phone
	 * @param long addressInfoId
   * @param long addressId
	 * @return phone object
	 */
  public abstract Phone fetchPhone(long addressInfoId, long addressId)
		throws SQLException;

  /**
   * Single-argument form, looked up by addressId alone.
   */
  public abstract Phone fetchPhone(long addressId)
    throws SQLException;


  /**
   * fetch all Phones
   * @param long addressId
   * @return Vector of phone objects
   */
  public abstract Vector fetchAllPhone(long addressId)
    throws SQLException;

  /**
	 * count phone
	 * @param long addressId
	 * @return int the number of phones
	 */
  public abstract int countPhone(long addressId)
		throws SQLException;

	/**
	 * get vector of Postal for the given value
	 * @param String value
	 * @return Vector of PostalInfo objects
	 * @throws SQLException
	 */
  public abstract Vector fetchPostalCode(String value)
		throws SQLException;

  /**
	 * get vector of Postal for the given state and city
	 * @param String state
	 *        String city
	 * @return Vector of PostalInfo objects
	 * @throws SQLException
	 */
  public abstract Vector fetchCity(String adminDistrict1, String city)
		throws SQLException;


  /****************************/
  /* User profile             */
  /****************************/
  /**
	 * get the cell phone of the given user
	 * @param long internetUserId
	 * @return Phone object
	 * @throws SQLException
	 */
  public abstract Phone fetchCellPhone(long internetUserId)
		throws SQLException;


}
