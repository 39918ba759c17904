/*
 * Reads and writes address book entries in tn_addrbook and their phone rows in tn_addrbook_phone,
 * and looks up cities and postal codes in tn_postal_code, all through JDBC. Most methods take an
 * optional Connection. When it is null they borrow one through getConnection and then commit, roll
 * back and release only that borrowed connection. A caller that passes its own connection
 * therefore keeps control of the transaction and can chain several of these calls into one unit of
 * work. Writes that span both tables follow a fixed order: addAddrbook inserts the entry and then
 * its phones; updateAddrbook rewrites the entry and then deletes, updates or adds phones;
 * deleteAddrbook removes phones before the entry. Row mapping is shared by getAddrbook,
 * setAddrbook, getAddress and getPhone, which read columns by name, and most query methods record
 * their function name and SQL in a CliTransaction that is completed in a finally block.
 */
package com.belrebex.db.address;

import com.telenav.cli.client.CliTransaction;
import com.belrebex.db.DbUtil;
import com.belrebex.util.Timer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Has no fields beyond the static column lists, so each method works only on its arguments and on
 * the connection it is given or borrows.
 */
public class AddrbookManager
{
   /**
    * Primary key column of tn_addrbook; setAddrbook reads it back by this same name.
    */
   protected static final String ID_COL = "addrbook_id";
   /**
    * The insert order of the entry columns, which must match parameters 2 to 12 as addAddrbook
    * binds them.
    */
   protected static final String INFO_COL_INSERT =
      " category_id, address_type, appellation_id, reg_info_user_id, first_name, last_name, middle_name, title, company, email,url ";
   /**
    * Same columns as INFO_COL_INSERT, but the names and company go through initcap and are aliased
    * back to their own names so setAddrbook's getString calls still find them. A name stored as
    * "JOHN" by addAddrbook therefore comes back as "John".
    */
   protected static final String INFO_COL_SELECT =
         " category_id, address_type, appellation_id, reg_info_user_id, initcap(first_name) first_name, " +
         "initcap(last_name) last_name, initcap(middle_name) middle_name, title, initcap(company) company, email,url ";
   /**
    * Address columns shared by insert and select; addAddrbook binds them as parameters 13 to 23 in
    * this order, and getAddress reads each one by name.
    */
   protected static final String ADDR_COL =
      " lat, lon, geo_coding_source, street, street2, suite, pobox, city, province, postal_code, country ";
   /**
    * One id column plus 11 entry columns plus 11 address columns gives 23 columns, matching the 23
    * placeholders in addAddrbook's insert.
    */
   protected static final String ADDRBOOK_COL_INSERT =  ID_COL + "," + INFO_COL_INSERT + "," + ADDR_COL;
   /**
    * The fragments carry their own leading and trailing spaces; fetchUserRegAddrbook appends
    * "from" directly after this list and relies on the trailing space of ADDR_COL.
    */
   protected static final String ADDRBOOK_COL_SELECT = ID_COL + "," + INFO_COL_SELECT + "," + ADDR_COL;
   /**
    * Column list for phone selects; getPhone reads every one of these by name.
    */
   protected static final String PHONE_COL =
      "phone_id, country_code, area_code, phone_number, extension, category_id, addrbook_id";


   /**
    * Fetch an addrbook entry by its id.
    */
   public Addrbook fetchAddrbook( long        addrbookId )
      throws SQLException
   {
      // Passes null so the two-argument overload borrows a pooled connection and releases it
      // before returning.
      return fetchAddrbook( null, addrbookId );
   }


   /**
    * Fetch an addrbook entry by its id.
    */
   public Addrbook fetchAddrbook( Connection  conn,
                                  long        addrbookId )
      throws SQLException
   {
      // connLocal stays null when the caller supplies a connection, so the cleanUp in finally is
      // handed only a connection this method borrowed itself.
      Connection      connLocal = null;
      PreparedStatement  pstmt = null;
      ResultSet         rs = null;
      // Starts as an empty string so the catch block logs empty text when getConnection fails
      // before the query is built.
      String          strSql="";

   // complete() in the finally block ends this transaction record on every path; setState marks
   // success and setStatus records the exception.
   CliTransaction cli = new CliTransaction ("SQL");
   cli.setFunctionName ("fetchAddrbook");

      /*
       * Return value: null if no record.
       */
      try
      {
         if ( conn == null )
         {
            // Both variables point at the borrowed connection: conn does the work and connLocal
            // marks it for release.
            conn = connLocal = getConnection();
         }
         strSql = "select " +  ADDRBOOK_COL_SELECT +  " from tn_addrbook "
            + "where " + ID_COL + " =? ";
         cli.addData("Query", strSql);
         // The id is bound as a parameter rather than written into the SQL text.
         pstmt = conn.prepareStatement( strSql );
         pstmt.setLong (1, addrbookId);
         rs = pstmt.executeQuery();

         // Logged only after the query has executed, so a query that throws is logged by the catch
         // block instead.
         DbUtil.logSelect( "AddrbookManager::fetchAddrbook query: " + strSql );

         Addrbook addrbook = null;
         // Only the first row is mapped; when nothing matches, addrbook stays null and null is
         // returned.
         if ( rs.next() )
         {
            // getAddrbook marks the entry with needLoadPhone; its phones are not fetched here.
            addrbook = getAddrbook( rs );
         }

      cli.setState ("2");
      return  addrbook;
      }
      catch ( SQLException e )
      {
         DbUtil.logError( "AddrbookManager::fetchAddrbook, " + e );
         DbUtil.logError( strSql );
      cli.setStatus(e);
         // Rethrown after logging so callers still see the failure, while finally still releases
         // the borrowed resources.
         throw e;
      }
      finally
      {
         // With a caller-supplied connection, connLocal is null here and only the statement and
         // result set belong to this method.
         DbUtil.cleanUp(connLocal, pstmt, rs);

      cli.complete();
      }
   }

   /*
    * Check whether an addrbook entry with this Id exists.
    */
   public boolean checkAddrbookExist( Connection conn, long addrbookId )
      throws SQLException
   {
      Connection      connLocal = null;
      PreparedStatement  pstmt = null;
      ResultSet         rs = null;
      String          strSql=null;

   CliTransaction cli = new CliTransaction ("SQL");
   cli.setFunctionName ("checkAddrbookExist");
      try
      {
         if ( conn == null )
         {
            conn = connLocal = getConnection();
         }
         // Selects only the key column because only whether a row exists matters.
         strSql = "select " +  ID_COL +  " from tn_addrbook "
            + "where " + ID_COL + " =? ";

         cli.addData("Query", strSql);
         pstmt = conn.prepareStatement( strSql );
         pstmt.setLong (1, addrbookId);
         rs = pstmt.executeQuery();

         DbUtil.logSelect( "AddrbookManager::checkAddrbookExist query: " + strSql );

         // True as soon as one row matches; the row's contents are never read.
         if ( rs.next() )
         {
          cli.setState ("2");
            return true;
         }
          cli.setState ("2");
         return false;
      }
      catch ( SQLException e )
      {
         DbUtil.logError( "AddrbookManager::checkAddrbookExist:" + e );
         DbUtil.logError( strSql );
       cli.setStatus(e);
         throw e;
      }
      finally
      {
         DbUtil.cleanUp(connLocal, pstmt, rs);

       cli.complete();
      }
   }


   /**
    * Check whether this addrbook entry is a registration entry.
    * @return If Addrbook entry doesn't exist, return false.
    */
   protected boolean checkIsRegInfo( Connection conn, long addrbookId )
      throws SQLException
   {
      Connection      connLocal = null;
      PreparedStatement  pstmt = null;
      ResultSet         rs = null;
      String          strSql=null;

       CliTransaction cli = new CliTransaction ("SQL");
       cli.setFunctionName ("checkIsRegInfo");
      try
      {
         if ( conn == null )
         {
            // The borrowed connection keeps its default auto-commit because this method only
            // reads.
            conn = connLocal = getConnection();
         }
         /*
          * Check whether this entry is a registration item
          */
         strSql = "select reg_info_user_id from tn_addrbook where addrbook_id =? ";

       cli.addData("Query", strSql);
         pstmt = conn.prepareStatement( strSql );
         pstmt.setLong (1, addrbookId);
         rs = pstmt.executeQuery();

         DbUtil.logSelect( "AddrbookManager::checkIsRegInfo query: " + strSql );

         // No row means the id does not exist; that branch returns false.
         if ( rs.next() )
         {
            // getLong returns 0 for a SQL NULL, so an entry stored with a NULL reg_info_user_id
            // counts as not being a registration entry.
            long userId = rs.getLong(1);
            // Only a positive user id marks a registration entry. For example, NULL read as 0
            // gives false, and 42 gives true.
            if ( userId > 0 )
             {
                cli.setState ("2");
               return true;
             }
         }
         else
         {
            /*
             * addrbookId doesn't exist
             */
            return false;
         }
        // Reached when the row exists but its user id is 0 or negative.
        cli.setState ("2");
         return false;
      }
      catch ( SQLException e )
      {
         DbUtil.logError( "AddrbookManager::checkIsRegInfo:" + e );
         DbUtil.logError( strSql );
       cli.setStatus(e);
         throw e;
      }
      finally
      {
         DbUtil.cleanUp(connLocal, pstmt, rs);
       cli.complete();
      }
   }


   /**
    * Fetch the address information of the given user.
    * Return null if the user has no registration address book entry.
    */
   public AddressInfo fetchUserAddrInfo( long userId )
      throws SQLException
   {
      return fetchUserAddrInfo( null, userId );
   }


   /**
    * Fetch the address information of the given user.
    * Return null if the user has no registration address book entry.
    */
   public AddressInfo fetchUserAddrInfo( Connection conn, long userId )
      throws SQLException
   {
      // connLocal is released in finally, and so is a connection borrowed here that is then passed
      // on to fetchUserRegAddrbook.
      Connection       connLocal = null;
      PreparedStatement  pstmt = null;
   ResultSet rs = null;
   String strSql= null;
      try
      {
         if ( conn == null )
         {
            conn = connLocal = getConnection();
         }

         /*
          * Get the user's registration address book entries
          */
         /* If there is no address book information, just return null. If
          * there is address book information, return AddressInfo.
       */
      List addrbookList = fetchUserRegAddrbook( conn, userId );
      // fetchUserRegAddrbook returns an empty list rather than null when nothing matches; both
      // cases mean the user has no registration entries.
      if ( addrbookList == null || addrbookList.isEmpty() )
          {
      return null;
       }

      // Created lazily by firstSetAddressInfo, so the user id, names and category come from the
      // first entry of type 1 or 2 in the order the query returned the rows.
      AddressInfo addressInfo = null;
       int size = addrbookList.size();
       for ( int i = 0; i < size; i++ )
       {
        Addrbook addrbook = (Addrbook) addrbookList.get( i );

          int addressType = addrbook.getAddressType();
          // Type 1 fills the home address and email, and type 2 fills the work address and email2.
          // A later entry of the same type overwrites an earlier one. For example, rows [type 2,
          // type 1] yield an AddressInfo seeded from the type 2 row, with both addresses set.
          if ( addressType == 1 )
          {
           addressInfo = firstSetAddressInfo( addressInfo, addrbook );
             // An entry with no address (getAddress returned null because every address field was
             // empty) still seeds the names, but its email is not copied.
             if ( addrbook.getAddress() != null )
             {
                 // The id change on the next line is made on the result of clone(), not on the
                 // Address object held by the entry in addrbookList.
                 Address address = (Address)addrbook.getAddress().clone();
                 // Every address handed out by this method carries the same fixed id,
                 // Long.MAX_VALUE - 1, rather than an id of its own.
                 address.setAddressId( Long.MAX_VALUE -1 );
                 addressInfo.setHomeAddress( address );
                addressInfo.setEmail( addrbook.getEmail() );
             }
          }
          else if ( addressType == 2 )
          {
             addressInfo = firstSetAddressInfo( addressInfo, addrbook );
             if ( addrbook.getAddress() != null )
             {
                 Address address = (Address)addrbook.getAddress().clone();
                 address.setAddressId( Long.MAX_VALUE -1 );
                 addressInfo.setWorkAddress( address );
                 addressInfo.setEmail2( addrbook.getEmail() );
             }
          }
          else  //should not be here
          {
             // Any other type is only logged. If no entry has type 1 or 2, addressInfo stays null
             // and null is returned, as it is when there are no entries at all.
             DbUtil.logError (new StringBuffer("AddrbookManager::fetchUserAddrInfo:" )
                .append("addrbook address type not right, detail[").append(addrbook).append("]" ).toString());
          }
      }
       return addressInfo;
      }
      catch ( SQLException e )
      {
         DbUtil.logError( "AddrbookManager::fetchUserAddrInfo:" + e );
         DbUtil.logError( strSql );
         throw  e;
      }
      finally
      {
         DbUtil.cleanUp(connLocal, pstmt, rs);
      }
   }

   /**
    * Creates the AddressInfo on the first call and fills its identity fields from that entry;
    * later calls return the existing object unchanged, so later entries never replace the names or
    * category.
    */
   private static AddressInfo firstSetAddressInfo( AddressInfo addressInfo, Addrbook addrbook )
   {
       if ( addressInfo == null )
     {
        addressInfo = new AddressInfo( );
        // The AddressInfo gets the fixed id Long.MAX_VALUE, one above the id given to its
        // addresses.
        addressInfo.setAddressInfoId( Long.MAX_VALUE );

        // The user id is taken from the entry's reg_info_user_id, which equals the userId the
        // entries were queried by.
        addressInfo.setUserId( addrbook.getRegInfoUserId());
        addressInfo.setUserInd( true );

        addressInfo.setFirstName( addrbook.getFirstName() );
        addressInfo.setLastName( addrbook.getLastName() );
        addressInfo.setMiddleName( addrbook.getMiddleName() );
        addressInfo.setCategoryId( addrbook.getCategoryId() );
     }

     return addressInfo;
   }


   /**
    * Fetch the registration address book entries for a user.
    * Return a list of the user's Addrbook objects, which may be empty.
    */
   public List fetchUserRegAddrbook( long userId )
      throws SQLException
   {
      // Passes null so a pooled connection is borrowed and released within the overload.
      return fetchUserRegAddrbook( null, userId );
   }


   /**
    * Fetch the registration address book entries for a user.
    * Return a list of the user's Addrbook objects, which may be empty.
    */
   public List fetchUserRegAddrbook( Connection conn, long userId )
      throws SQLException
   {
    // connLocal is non-null only when this method borrows the connection, and only then is it
    // released in finally.
    Connection       connLocal = null;
      Statement       stmt = null;
   ResultSet         rs = null;
      String         strSql = "";

   CliTransaction cli = new CliTransaction ("SQL");
   cli.setFunctionName ("fetchUserRegAddrbook");

      try
      {
         if ( conn == null )
         {
            conn = connLocal = getConnection();
         }
         /*
          * Retrieve all addrbook records for this user
          */
      strSql = "select " + ADDRBOOK_COL_SELECT;
      // "from" follows the select list directly and depends on the trailing space that ADDR_COL
      // ends with.
      strSql += "from tn_addrbook ";
      // userId is a long, so the value is written into the SQL text as digits.
      strSql += "where reg_info_user_id = " + userId;

          cli.addData("Query", strSql);
      // A plain Statement is used because the user id is already inlined in the SQL.
      stmt = conn.createStatement();
      rs = stmt.executeQuery( strSql );

      DbUtil.logSelect( "AddrbookManager::fetchUserRegAddrbook query: " +
                                    strSql );

         // The list has a small initial capacity and grows as needed; with no matching rows it is
         // returned empty, never null.
         List result = new ArrayList( 2 );
         while ( rs.next() )
         {
             // Each row is mapped through getAddrbook, which leaves the phones to be loaded later.
             Addrbook addrbook = getAddrbook( rs );
             result.add( addrbook );
         }
         cli.setState ("2");
         return result;
      }
      catch ( SQLException e )
      {
         DbUtil.logError( "AddrbookManager::fetchUserRegAddrbook, "
                                     +e );
         DbUtil.logError( strSql );
       cli.setStatus(e);
         throw  e;
      }
      finally
      {
         DbUtil.cleanUp(connLocal, stmt, rs);
      cli.complete();
      }
   }


   /**
    * Check whether at least one registration address book entry for a user exists.
    */
   public boolean checkUserRegAddrbookExist( Connection conn, long userId )
      throws SQLException
   {
      Connection      connLocal = null;
      Statement       stmt = null;
   ResultSet rs = null;
   String strSql = null;

   CliTransaction cli = new CliTransaction ("SQL");
   cli.setFunctionName ("checkUserRegAddrbookExist");

      try
      {
         // With a caller-supplied connection nothing is released here except the statement and
         // result set.
         if ( conn == null )
         {
            conn = connLocal = getConnection();
         }
         /*
          * retrieve all addrbook records for this user
          */
         strSql = "select 1 from tn_addrbook where reg_info_user_id = " + userId;

      cli.addData("Query", strSql);
      stmt = conn.createStatement();
      rs = stmt.executeQuery( strSql );

      DbUtil.logSelect( "AddrbookManager::checkUserRegAddrbookExist query: " +
                                    strSql );

         // "select 1" returns one row per match; the first row is enough to answer true.
         if ( rs.next() )
         {
            return true;
         }
         else
         {
            return false;
         }
      }
      catch ( SQLException e )
      {
         DbUtil.logError( "AddrbookManager::checkUserRegAddrbookExist, " +
                                     e );
         DbUtil.logError( strSql );
       cli.setStatus(e);
         throw  e;
      }
      finally
      {
       DbUtil.cleanUp(connLocal, stmt, rs);
       cli.complete();
      }
   }

   public long addAddrbook( Addrbook addrbook )
      throws SQLException
   {
      // Passes null so the insert runs in its own transaction on a borrowed connection and is
      // committed before returning.
      return addAddrbook( null, addrbook );
   }


   /*
    * Return generated addrbookId (0 = addrbook is null)
    */
   public long addAddrbook( Connection conn, Addrbook addrbook )
      throws SQLException
   {
      // A null entry returns 0 without touching the database; otherwise the sequence value used as
      // the new id is returned.
      if ( addrbook == null )
      {
         return 0;
      }

      Connection       connLocal = null;
      PreparedStatement  pstmt = null;
      String          strSql = null;

     CliTransaction cli = new CliTransaction( "SQL");
     cli.setFunctionName( "addAddrbook");

      try
      {
         if ( conn == null )
         {
            conn = connLocal = getConnection();
            // Auto-commit is turned off so the entry insert and every phone insert below are
            // committed together by commit(connLocal) or rolled back together.
            connLocal.setAutoCommit( false );
         }
         // The id comes from tn_addrbook_id_seq before the insert and is stored on the entry so
         // the caller's object and each phone carry it.
         long addrbookId = getAddrbookId( conn );
         addrbook.setAddrbookId( addrbookId );

         // 23 placeholders for the columns of ADDRBOOK_COL_INSERT, with create_time taken from
         // sysdate.
         strSql = "insert into tn_addrbook (" +
            ADDRBOOK_COL_INSERT + ",create_time" + ") values(" +
            "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,sysdate)";

         cli.addData("Query", strSql);
         pstmt = conn.prepareStatement( strSql );
         // Each bind post-increments i, so every branch below must bind exactly one value or every
         // later column shifts into the wrong position.
         int i=1;
         pstmt.setLong( i++, addrbook.getAddrbookId() );
         pstmt.setInt( i++, addrbook.getCategoryId() );
         pstmt.setInt( i++, addrbook.getAddressType() );
         // An appellation id of 0 or below is stored as NULL. For example, 0 becomes NULL and 3
         // stays 3.
         if ( addrbook.getAppellationId() <= 0 )
         {
            pstmt.setNull( i++, Types.INTEGER);
         }
         else
         {
            pstmt.setInt( i++, addrbook.getAppellationId() );
         }
         // A user id of 0 or below is stored as NULL, which checkIsRegInfo later reads back as 0
         // and treats as a non-registration entry.
         if ( addrbook.getRegInfoUserId() <= 0 )
         {
            pstmt.setNull( i++, Types.BIGINT );
         }
         else
         {
            pstmt.setLong( i++, addrbook.getRegInfoUserId() );
         }
         // Names and company are stored upper-cased and email lower-cased, while title and url are
         // stored as given; toUpperCase and toLowerCase pass null through.
         pstmt.setString( i++, toUpperCase( addrbook.getFirstName() ) );
         pstmt.setString( i++, toUpperCase( addrbook.getLastName() ) );
         pstmt.setString( i++, toUpperCase( addrbook.getMiddleName() ) );
         pstmt.setString( i++, addrbook.getTitle() );
         pstmt.setString( i++, toUpperCase( addrbook.getCompany() ) );
         pstmt.setString( i++, toLowerCase( addrbook.getEmail() ) );
         pstmt.setString( i++, addrbook.getUrl() );

         // Without an address, 11 NULLs are bound so that positions 13 to 23 stay aligned with
         // ADDR_COL.
         Address addr = addrbook.getAddress();
         if ( addr != null )
         {
            pstmt.setDouble( i++, addr.getLat() );
            pstmt.setDouble( i++, addr.getLon() );
            pstmt.setString( i++, addr.getGeoCodingSource() );
            pstmt.setString( i++, addr.getStreet() );
            pstmt.setString( i++, addr.getStreet2() );
            pstmt.setString( i++, addr.getSuite() );
            pstmt.setString( i++, addr.getPobox() );
            pstmt.setString( i++, addr.getCity() );
            pstmt.setString( i++, addr.getProvince() );
            pstmt.setString( i++, addr.getPostalCode() );
            pstmt.setString( i++, addr.getCountry() );

         }
         else
         {
            // Lat and lon are bound as DOUBLE, and the nine text columns as VARCHAR.
            pstmt.setNull( i++, Types.DOUBLE );
            pstmt.setNull( i++, Types.DOUBLE );
            pstmt.setNull( i++, Types.VARCHAR );
            pstmt.setNull( i++, Types.VARCHAR );
            pstmt.setNull( i++, Types.VARCHAR );
            pstmt.setNull( i++, Types.VARCHAR );
            pstmt.setNull( i++, Types.VARCHAR );
            pstmt.setNull( i++, Types.VARCHAR );
            pstmt.setNull( i++, Types.VARCHAR );
            pstmt.setNull( i++, Types.VARCHAR );
            pstmt.setNull( i++, Types.VARCHAR );
         }

         pstmt.executeUpdate();
       cli.setState ("2");

         // needLoadPhone is cleared because this same call writes the entry's phone list.
         if ( addrbook.needLoadPhone )
         {
            addrbook.setNeedLoadPhone( false );
         }
         // Each phone gets the new entry id and is inserted on the same connection; because
         // addPhone receives a non-null connection, it does not commit on its own.
         List phoneList = addrbook.getPhoneList();
         if ( phoneList != null )
         {
            Iterator iter = phoneList.iterator();
            while ( iter.hasNext() )
            {
               Phone phone = (Phone)iter.next();
               phone.setAddrbookId( addrbook.getAddrbookId());
               addPhone( conn, phone );
            }
         }

         // commit is a no-op when the caller supplied the connection, leaving the commit to the
         // caller.
         commit( connLocal );
         return addrbook.getAddrbookId();
      }
      catch ( SQLException e )
      {
         DbUtil.logError( "AddrbookManager::addAddrbook " + e );
         DbUtil.logError( strSql );

         // Undoes the entry and any phones already inserted on the borrowed connection; with a
         // caller's connection it does nothing, and the caller must roll back.
         rollback( connLocal );
         cli.setStatus(e);
         throw  e;
      }
      finally
      {
         // No result set exists here, so null is passed for it.
         DbUtil.cleanUp(connLocal, pstmt, null);
       cli.complete();
      }
   }


   /*
    * Update an addrbook entry.
    *
    * @return Returns false if addrbook is null, or can't update reg.
    */
   protected boolean updateAddrbook( Addrbook addrbook, boolean canUpdateReg )
      throws SQLException
   {
      // Passes null so the update runs in its own transaction on a borrowed connection.
      return updateAddrbook( null, addrbook, canUpdateReg );
   }


   /*
    * Update an addrbook entry.
    *
    * @return Returns false if addrbook is null, or can't update reg.
    */
   protected boolean updateAddrbook( Connection conn,  Addrbook addrbook,
                        boolean canUpdateReg )
      throws SQLException
   {
      // A null entry returns false without touching the database.
      if ( null == addrbook )
      {
         return false;
      }

      // conn2 holds a borrowed connection in the same role connLocal has elsewhere: only it is
      // committed, rolled back and released here.
      Connection conn2 = null;
      PreparedStatement pstmt = null;
      StringBuffer buf = new StringBuffer();
      List params = new ArrayList();

     CliTransaction cli = new CliTransaction( "SQL");
     cli.setFunctionName( "updateAddrbook");

      try
      {
         if ( conn == null )
         {
            conn2 = getConnection();
            conn2.setAutoCommit( false );
            conn = conn2;
         }
         // The registration check runs on the same connection before any write. Refusal returns
         // false, whereas deleteAddrbook throws AddrbookException in the same situation.
         if ( ( !canUpdateReg ) && checkIsRegInfo( conn, addrbook.getAddrbookId()) )
         {
            String msg = "AddrbookManager::updateAddrbook: user registration information can not be updated in Address Book.";
            DbUtil.logError( msg );
            // Nothing has been written yet; the rollback ends the borrowed connection's
            // transaction, and finally still releases conn2.
            rollback( conn2 );
            return false;
         }
         // The statement mixes inlined numbers with ? placeholders: every string column goes
         // through appendSetValue, which appends "column = ?" and adds the value to params in the
         // same order, so placeholder n takes params entry n-1.
         buf.append( "update tn_addrbook set " );
         buf.append( "category_id=" + addrbook.getCategoryId() );
         buf.append( ", " );
         buf.append( "address_type=" + addrbook.getAddressType() );
         buf.append( ", " );
         buf.append( "appellation_id=" );
         // As on insert, an appellation id of 0 or below is written as null.
         if( addrbook.getAppellationId() > 0 )
         {
            buf.append(  addrbook.getAppellationId() );
         }
         else
         {
            buf.append( "null" );
         }
         buf.append( ", " );
         buf.append( "reg_info_user_id=" );
         // Here isUserInd decides whether reg_info_user_id is kept or cleared, whereas addAddrbook
         // tests for a positive id. For example, isUserInd false with id 42 stores NULL.
         if ( addrbook.isUserInd() )
         {
            buf.append( addrbook.getRegInfoUserId() );
         }
         else
         {
            buf.append( "null" );
         }
         buf.append( ", " );
         appendSetValue( buf, params, "first_name",
                                 toUpperCase(addrbook.getFirstName()) );
         buf.append( ", " );
         appendSetValue( buf, params, "last_name",
                                 toUpperCase( addrbook.getLastName()) );
         buf.append( ", " );
         appendSetValue( buf, params, "middle_name",
                                 toUpperCase(addrbook.getMiddleName()) );
         buf.append( ", " );
         appendSetValue( buf, params, "title", addrbook.getTitle() );
         buf.append( ", " );
         appendSetValue( buf, params, "company",
                                      toUpperCase(addrbook.getCompany()) );
         buf.append( ", " );
         appendSetValue( buf, params, "email",
                                  toLowerCase(addrbook.getEmail()) );
         buf.append( ", " );
         appendSetValue( buf, params, "url", addrbook.getUrl() );
         buf.append( ", " );

         // Lat and lon are inlined through Java's double-to-string conversion, and the address
         // strings are bound as parameters.
         Address addr = addrbook.getAddress();
         if ( addr != null )
         {
            buf.append( "lat = " + addr.getLat() );
            buf.append( ", " );
            buf.append( "lon = " + addr.getLon() );
            buf.append( ", " );
            appendSetValue( buf, params, "geo_coding_source",
                                    addr.getGeoCodingSource() );
            buf.append( ", " );
            appendSetValue( buf, params, "street", addr.getStreet() );
            buf.append( ", " );
            appendSetValue( buf, params, "street2", addr.getStreet2() );
            buf.append( ", " );
            appendSetValue( buf, params, "suite", addr.getSuite() );
            buf.append( ", " );
            appendSetValue( buf, params, "pobox", addr.getPobox() );
            buf.append( ", " );
            appendSetValue( buf, params, "city", addr.getCity() );
            buf.append( ", " );
            appendSetValue( buf, params, "province", addr.getProvince() );
            buf.append( ", " );
            appendSetValue( buf, params, "postal_code",
                                    addr.getPostalCode() );
            buf.append( ", " );
            appendSetValue( buf, params, "country", addr.getCountry() );
            buf.append( ", " );
         }
         else
         {
            // Without an address, every address column is cleared, matching the NULLs addAddrbook
            // writes in that case.
            buf.append( "lat=null, lon=null, geo_coding_source=null, ");
            buf.append( "street=null, street2=null, suite=null,");
            buf.append( " pobox=null, city=null, province=null,");
            buf.append( " postal_code=null, country =null," );
         }
         // time_zone_id and valid_ind are reset to null on every update, even though addAddrbook
         // never writes them.
         buf.append( "time_zone_id = null, ");
         buf.append( "valid_ind = null, ");
         buf.append( "update_time = sysdate " );
         buf.append( "where " );
      // The key is inlined after the where clause; the number of rows updated is not checked.
      buf.append("addrbook_id").append(" = ").append(addrbook.getAddrbookId());

         cli.addData("Query", buf.toString());
         pstmt = conn.prepareStatement( buf.toString() );
         // Binds the collected strings in the order they were appended; a null value goes through
         // setString as null.
         for ( int p = 0; p < params.size(); p++ )
         {
            pstmt.setString( p + 1, (String)params.get( p ) );
         }
         pstmt.executeUpdate();
       cli.setState ("2");


         // Cleared because the phone rows are brought in line with getPhoneList below.
         if ( addrbook.needLoadPhone )
         {
            addrbook.setNeedLoadPhone( false );
         }
         List phoneList = addrbook.getPhoneList();
         // getDelPhoneList returns the database phones whose ids are not in phoneList; they are
         // deleted first, then the rest are updated or added.
         List delPhoneList = getDelPhoneList( conn, phoneList,
                                       addrbook.getAddrbookId() );
         /*
          * Delete
          */
         if ( delPhoneList != null )
         {
            // Each phone is deleted by id on this connection; deletePhone does not commit because
            // conn is non-null.
            int size = delPhoneList.size();
            for ( int i = 0; i < size; i++ )
            {
               Phone phone = (Phone)delPhoneList.get( i );
               deletePhone( conn, phone.getPhoneId() );
            }
         }
         /*
          * Add or update
          */
         if ( phoneList != null )
         {
            Iterator iter = phoneList.iterator();
            while ( iter.hasNext() )
            {
               Phone phone = (Phone)iter.next();
               phone.setAddrbookId( addrbook.getAddrbookId());
               // A positive id updates the existing row; anything else goes to addPhone, which
               // draws a new id only when the id is exactly 0. For example, ids [5, 0] update
               // phone 5 and insert one new phone.
               if ( phone.getPhoneId() > 0 )
               {
                  updatePhone( conn, phone );
               }
               else
               {
                  addPhone( conn, phone );
               }
            }
         }

         // Commits the entry and all phone changes together on a borrowed connection; with a
         // caller's connection the caller commits.
         commit( conn2 );
         // Returns true whenever no exception occurred, whatever number of rows the update
         // matched.
         return true;
      }
      catch ( SQLException e )
      {
         DbUtil.logError( "AddrbookManager::updateAddrbook " + e );
         DbUtil.logError( buf.toString() );

         // Undoes the entry update and the phone changes together on a borrowed connection.
         rollback( conn2 );
         cli.setStatus(e);
         throw  e;
      }
      finally
      {
         DbUtil.cleanUp(conn2, pstmt, null);
       cli.complete();
      }
   }


   /*
    * Get the list of Phone objects existing in DB, and not in the given
    * list, for an addrbook.
    * Return null if no Phone exists in DB.
    */
   protected List getDelPhoneList( Connection conn, List phoneList, long addrbookId )
      throws SQLException
   {
      // Reads the current phones on the caller's connection, so changes already made in the same
      // transaction are visible.
      List dbPhoneList = fetchAllPhone( conn, addrbookId );
      // With no phones in the database there is nothing to delete, and null is returned rather
      // than an empty list.
      if ( dbPhoneList == null || dbPhoneList.isEmpty() )
      {
         return null;
      }
      List delPhoneList;
      // An empty or null in-memory list means every stored phone is returned for deletion.
      if ( phoneList == null || phoneList.isEmpty() )
      {
         delPhoneList = new ArrayList( dbPhoneList );
      }
      else
      {
         // Holds the boxed ids of the in-memory phones. New phones with id 0 add 0, which matches
         // no stored phone. For example, stored {5, 7, 9} against a list with ids {5, 0} yields
         // [7, 9].
         HashSet phoneIdSet = new HashSet();
         int size = phoneList.size();
         for ( int i = 0; i < size; i++ )
         {
            Phone phone = (Phone)phoneList.get( i );
            phoneIdSet.add( new Long( phone.getPhoneId()) );
         }

         delPhoneList = new ArrayList();
         int size1 = dbPhoneList.size();
         for ( int i = 0; i < size1; i++ )
         {
            Phone phone = (Phone)dbPhoneList.get( i );
            if ( !phoneIdSet.contains( new Long(phone.getPhoneId()) ) )
            {
               delPhoneList.add( phone );
            }
         }
      }
      return delPhoneList;
   }


   /**
    * @return true if the record is deleted. Return false if the record was not deleted (no record was found with the given ID).
    */
   protected boolean deleteAddrbook( long addrbookId, boolean canDeleteReg )
      throws SQLException, AddrbookException
   {
      // Passes null so the delete runs in its own transaction on a borrowed connection.
      return deleteAddrbook( null, addrbookId, canDeleteReg );
   }

   /**
    * @return true if the record is deleted. Return false if the record was not deleted (no record was found with the given ID).
    */
   protected boolean deleteAddrbook( Connection conn, long addrbookId, boolean canDeleteReg )
      throws SQLException, AddrbookException
   {
      Connection       connLocal = null;
      String          strSql = null;
      String            methodName = "AddrbookManager::deleteAddrbook:";


   CliTransaction cli = new CliTransaction("SQL");
   cli.setFunctionName("deleteAddrbook");
      try
      {
         if ( conn == null )
         {
            conn = connLocal = getConnection();
            // Auto-commit is off so the phone delete and the entry delete commit or roll back
            // together.
            connLocal.setAutoCommit( false );
         }

         // A registration entry cannot be deleted unless canDeleteReg is true; the borrowed
         // transaction is rolled back and AddrbookException is thrown.
         if ( ( !canDeleteReg ) && checkIsRegInfo( conn, addrbookId ) )
         {
            String msg = "user registration information can not be deleted in Address Book, addrbookId=" + addrbookId;
            DbUtil.logError( methodName + msg );
            rollback( connLocal );
            throw new AddrbookException( msg );
         }

         // Phones are removed first on the same connection; deletePhones does not commit because
         // conn is non-null.
         deletePhones( conn, addrbookId );

         strSql = "delete from tn_addrbook where addrbook_id =" + addrbookId;
      cli.addData("Query", strSql);
         // execSql returns the number of rows the delete affected.
         long resultCount = DbUtil.execSql( conn, strSql );
       cli.setState ("2");

         commit( connLocal );
         // True only when exactly one entry row was deleted; an unknown id gives 0 and returns
         // false.
         return ( 1 == resultCount );
      }
      catch ( SQLException e )
      {
         DbUtil.logError( methodName+ e );
         DbUtil.logError( strSql );
         rollback( connLocal );
       cli.setStatus(e);
         throw  e;
      }
      finally
      {
       // Only the connection is released, since DbUtil.execSql handles its own statement here.
       DbUtil.cleanUp(connLocal);
      cli.complete();
      }
   }


   /*
    * Delete the user and group relations of an addrbook entry.
    */
   protected int deleteAllAddrbookRelation( Connection conn, long addrbookId )
      throws SQLException
   {
      Connection    connLocal = null;
      String       strSql = null;
   CliTransaction cli = new CliTransaction( "SQL");
   cli.setFunctionName( "deleteAllAddrbookRelation");
      try
      {
         if ( conn == null )
         {
            conn = connLocal = getConnection();
            connLocal.setAutoCommit( false );
         }
         // Sums the rows removed from both relation tables. For example, 2 user links plus 1 group
         // link returns 3.
         int resultCount = 0;
         strSql = "delete from tn_user_addrbook where addrbook_id =" + addrbookId;
       cli.addData("Query", strSql);
         resultCount += DbUtil.execSql( conn, strSql );
         cli.setState ("2");

         strSql = "delete from tn_group_addrbook where addrbook_id =" + addrbookId;
       cli.addData("Query", strSql);
         // execSql's result is cast to int to add it to the running count.
         resultCount += (int)DbUtil.execSql( conn, strSql );
         cli.setState ("2");

         // Both deletes are committed together only when this method borrowed the connection.
         commit( connLocal );
         return resultCount;
      }
      catch ( SQLException e )
      {
         DbUtil.logError( "AddrbookManager::deleteAllAddrbookRelation, " + e );
         DbUtil.logError( strSql );
         rollback( connLocal );
       cli.setStatus(e);
         throw  e;
      }
      finally
      {
         DbUtil.cleanUp(connLocal);
      cli.complete();
      }
   }


   /**
    * Sets needLoadPhone because only tn_addrbook columns are mapped; the phones stay unloaded.
    */
   private static Addrbook getAddrbook( ResultSet  rs )
      throws SQLException
   {
      Addrbook addrbook = new Addrbook();
      addrbook.setNeedLoadPhone( true );
      setAddrbook( rs, addrbook );
      return  addrbook;
   }


   /**
    * Fills an existing entry from the current row. A null row set or entry is logged and the entry
    * is left untouched.
    */
   protected static void setAddrbook( ResultSet rs, Addrbook addrbook )
      throws SQLException
   {
      if ( rs == null || addrbook == null )
      {
         DbUtil.logError( "AddrbookManager::getAddrbook, null parameter" );
         return;
      }
      addrbook.setAddrbookId( rs.getLong( ID_COL ) );
      addrbook.setCategoryId( rs.getInt( "category_id" ) );
      addrbook.setAddressType( rs.getInt( "address_type" ) );
      // getInt and getLong return 0 for NULL, so a NULL appellation or user id stored by
      // addAddrbook comes back as 0.
      addrbook.setAppellationId( rs.getInt( "appellation_id" ) );
      addrbook.setRegInfoUserId( rs.getLong( "reg_info_user_id" ) );
      addrbook.setFirstName( rs.getString( "first_name" ) );
      addrbook.setLastName( rs.getString( "last_name" ) );
      addrbook.setMiddleName( rs.getString( "middle_name" ) );
      addrbook.setTitle( rs.getString( "title" ) );
      addrbook.setCompany( rs.getString( "company" ) );
      addrbook.setEmail( rs.getString( "email" ) );
      addrbook.setUrl( rs.getString( "url" ) );

      // getAddress may return null, leaving the entry with no address.
      addrbook.setAddress( getAddress( rs ));
   }


   /**
    * Return null if there is no address information.
    * Throw SQLException if an error occurs.
    */
   private static Address getAddress( ResultSet rs )
      throws SQLException
   {
      // A null row set gives a null address after logging.
      if ( rs == null )
      {
         DbUtil.logError( "AddrbookManager::getAddress, null ResultSet" );
         return null;
      }
      Address addr = new Address();
      try
      {
         addr.setLat( rs.getDouble( "lat" ) );
         addr.setLon( rs.getDouble( "lon" ) );
         // notNull turns each NULL string into "", so a built Address never holds null strings and
         // the emptiness test below can rely on it.
         addr.setGeoCodingSource( notNull( rs.getString( "geo_coding_source" ) ) );
         // Every address built from this table gets from id 1.
         addr.setFromId( 1 );
         addr.setStreet( notNull( rs.getString( "street" ) ) );
         addr.setStreet2( notNull( rs.getString( "street2" ) ) );
         addr.setSuite( notNull( rs.getString( "suite" ) ) );
         addr.setPobox( notNull( rs.getString( "pobox" ) ) );
         addr.setCity( notNull( rs.getString( "city" ) ) );
         addr.setProvince( notNull( rs.getString( "province" ) ) );
         addr.setPostalCode( notNull( rs.getString( "postal_code" ) ) );
         addr.setCountry( notNull( rs.getString( "country" ) ) );

         // An address with lat and lon both 0 (NULL reads as 0) and every text field empty is
         // dropped to null. A row with only a country set is kept.
         if ( ( 0 == addr.getLat() ) && ( 0 == addr.getLon() )
           && isEmpty( addr.getGeoCodingSource() )
           && isEmpty( addr.getStreet() )
           && isEmpty( addr.getStreet2() )
           && isEmpty( addr.getSuite() )
           && isEmpty( addr.getPobox() )
           && isEmpty( addr.getCity() )
           && isEmpty( addr.getProvince() )
           && isEmpty( addr.getPostalCode() )
           && isEmpty( addr.getCountry() ) )
         {
            addr = null;
         }
         return addr;
      }
      catch ( SQLException e )
      {
         DbUtil.logError( "AddrbookManager::getAddress, " + e );
         throw e;
      }
   }


   /**
    * Appends "column = ?" and records the value, keeping params in the order of the placeholders.
    */
   private static void appendSetValue( StringBuffer buf, List params, String column, String value )
   {
      buf.append( column ).append( " = ?" );
      params.add( value );
   }


   /**
    * Null and "" both count as empty.
    */
   private static boolean isEmpty( String str )
   {
      if ( ( str == null ) || ( 0 == str.length() ) )
      {
         return true;
      }
      return false;
   }


   /**
    * Throw SQLException if an error occurs.
    */
   protected Phone getPhone( ResultSet rs )
      throws SQLException
   {
      // A null row set gives null after logging.
      Phone phone = new Phone();
      if ( rs == null )
      {
         DbUtil.logError( "AddrbookManager::getPhone, null ResultSet" );
         return null;
      }
      try
      {
         // Every column of PHONE_COL is read by name, so the select must include all of them.
         phone.setPhoneId( rs.getLong("phone_id") );
         phone.setAddrbookId( rs.getLong("addrbook_id") );
         phone.setCategoryId( rs.getInt( "category_id" ) );
         phone.setCountryCode( rs.getString( "country_code" ) );
         phone.setAreaCode( rs.getString( "area_code" ) );
         phone.setPhoneNumber( rs.getString( "phone_number" ) );
         phone.setExtension( rs.getString( "extension" ) );
         return phone;
      }
      catch ( SQLException e )
      {
         DbUtil.logError( "AddrbookManager::getPhone, " + e );
         throw e;
      }
   }


   /**
    * Count phone related to this addrbook.
    *
    * @param addrbookId The key into TN_ADDRBOOK table.
    */
   public int countPhone( Connection conn, long addrbookId )
      throws SQLException
   {
      Connection connLocal = null;
      String   strSql = null;
    CliTransaction cli = new CliTransaction( "SQL");
    cli.setFunctionName( "countPhone");
      try
      {
         if ( conn == null )
         {
            conn = connLocal = getConnection();
         }

         // The entry id is inlined as digits into the count query.
         strSql = "select count(*) from tn_addrbook_phone where addrbook_id = " + addrbookId;

       cli.addData("Query", strSql);
         // Returns the count(*) value read by DbUtil.sqlCount.
         int count = DbUtil.sqlCount( conn, strSql );

      return count;
      }
      catch ( SQLException e )
      {
         DbUtil.logError( "AddrbookManager::countPhone query: " + e );
         DbUtil.logError( strSql );
       cli.setStatus(e);
         throw  e;
      }
      finally
      {
         DbUtil.cleanUp(connLocal);
      cli.complete();
      }
   }

   /*
    * Insert a phone of an addrbook entry; a new phone id is generated if none is set.
    */
   public long addPhone( Connection conn, Phone phone )
      throws SQLException
   {
      Connection      connLocal = null;
      PreparedStatement  pstmt = null;
      StringBuffer      sqlBuf = new StringBuffer();
      CliTransaction cli = new CliTransaction("SQL");
      cli.setFunctionName("addPhone");
      try
      {
         if ( conn == null )
         {
            conn = connLocal = getConnection();
            // Auto-commit is turned off only on a borrowed connection, which is committed below
            // before it is released.
            connLocal.setAutoCommit( false );
         }

         // An id of exactly 0 is replaced by the next value of TN_ADDRBOOK_PHONE_ID_SEQ; any other
         // id is inserted as given and written back on the phone object.
         if ( phone.getPhoneId() == 0 )
         {
            phone.setPhoneId( getAddrbookPhoneId( conn ) );
         }

         sqlBuf.append( "insert into tn_addrbook_phone " );
         sqlBuf.append( "( phone_id,country_code,area_code,phone_number," );
         sqlBuf.append( "extension,category_id,addrbook_id," );
         sqlBuf.append( "update_time,create_time ) " );
         sqlBuf.append( "values ( " );
         sqlBuf.append( "?, ?, ?, ?, ?, ?, ?, " );
         // update_time starts as null and is set later by updatePhone; create_time comes from
         // sysdate.
         sqlBuf.append( "null, sysdate " );
         sqlBuf.append( ")" );

       cli.addData("Query", sqlBuf.toString());
         pstmt = conn.prepareStatement( sqlBuf.toString() );
         int i = 1;
         pstmt.setLong( i++, phone.getPhoneId() );
         pstmt.setString( i++, phone.getCountryCode() );
         // Area code and number are reduced by DbUtil.getDigitsOnly, while the country code and
         // extension are stored as given.
         pstmt.setString( i++, DbUtil.getDigitsOnly(phone.getAreaCode()) );
         pstmt.setString( i++, DbUtil.getDigitsOnly(phone.getPhoneNumber()) );
         pstmt.setString( i++, phone.getExtension() );
         pstmt.setInt( i++, phone.getCategoryId() );
         pstmt.setLong( i++, phone.getAddrbookId() );
         pstmt.executeUpdate();

         // Commits only a borrowed connection; inside addAddrbook or updateAddrbook the outer
         // method commits.
         commit( connLocal );
       cli.setState ("2");
         // Returns the id actually inserted, whether it was given or drawn from the sequence.
         return phone.getPhoneId();
      }
      catch ( SQLException e )
      {
         DbUtil.logError( "AddrbookManager::addPhone: " + e );
         DbUtil.logError( sqlBuf.toString() );

         rollback( connLocal );
       cli.setStatus(e);
         throw e;
      }
      finally
      {
         DbUtil.cleanUp(connLocal, pstmt, null);
         cli.complete();
      }
   }


   /*
    * Delete a phone related to reg. addrbook entry.
    */
   public boolean deletePhone(Connection conn, long phoneId )
      throws SQLException
   {
      Connection       connLocal = null;
      String          strSql = null;

   CliTransaction cli = new CliTransaction("SQL");
   cli.setFunctionName("deletePhone");
      try
      {
         if ( conn == null )
         {
            conn = connLocal = getConnection();
            connLocal.setAutoCommit( false );
         }
         // The phone id is inlined into the delete.
         strSql = "delete from tn_addrbook_phone where phone_id =" + phoneId;
      cli.addData("Query", strSql);
         long affectedRows = DbUtil.execSql( conn, strSql );

         commit( connLocal );
      cli.setState ("2");
         // True only when exactly one row was removed; an unknown id returns false.
         return ( 1 == affectedRows );
      }
      catch ( SQLException e )
      {
         DbUtil.logError( "AddrbookManager::deletePhone, " + e );
         DbUtil.logError( strSql );
         rollback( connLocal );
      cli.setStatus(e);
         throw  e;
      }
      finally
      {
         DbUtil.cleanUp(connLocal);
      cli.complete();
      }
   }

   /**
    * Deletes every phone of the entry in the given category, but returns true only when exactly
    * one row matched; two matching phones are both deleted and false is returned.
    */
   public boolean deletePhone(Connection conn, long addrbookId, int categoryId )
           throws SQLException
   {
         Connection       connLocal = null;
         String          strSql = null;

           CliTransaction cli = new CliTransaction("SQL");
           cli.setFunctionName("deletePhone");
         try
         {
            if ( conn == null )
            {
               conn = connLocal = getConnection();
               connLocal.setAutoCommit( false );
            }
            strSql = "delete from tn_addrbook_phone where addrbook_id =" + addrbookId;
            strSql = strSql + " and category_id = " + categoryId ;
         cli.addData("Query", strSql);
            long affectedRows = DbUtil.execSql( conn, strSql );

            commit( connLocal );
         cli.setState ("2");
            return ( 1 == affectedRows );
         }
         catch ( SQLException e )
         {
            DbUtil.logError( "AddrbookManager::deletePhone, " + e );
            DbUtil.logError( strSql );
            rollback( connLocal );
         cli.setStatus(e);
            throw  e;
         }
         finally
         {
            DbUtil.cleanUp(connLocal);
         cli.complete();
         }
    }


   /*
    * Delete all phones related to reg. addrbook entry.
    */
   public int deletePhones(Connection conn, long addrbookId )
      throws SQLException
   {
      Connection       connLocal = null;
      String          strSql = null;

   CliTransaction cli = new CliTransaction("SQL");
   cli.setFunctionName("deletePhones");
      try
      {
         if ( conn == null )
         {
            conn = connLocal = getConnection();
            connLocal.setAutoCommit( false );
         }
         strSql  = "delete from tn_addrbook_phone" +
                " where addrbook_id =" + addrbookId;
      cli.addData("Query", strSql);

         long affectedRows = DbUtil.execSql( conn, strSql );

         commit( connLocal );
      cli.setState ("2");
         // Returns how many phones were removed, 0 when the entry had none.
         return (int)affectedRows;
      }
      catch ( SQLException e )
      {
         DbUtil.logError( "AddrbookManager::deletePhones, " + e );
         DbUtil.logError( strSql );
         rollback( connLocal );
      cli.setStatus(e);
         throw  e;
      }
      finally
      {
         DbUtil.cleanUp(connLocal);
      cli.complete();
      }
   }


   /**
    * Fetch a phone by its id; null if no record.
    */
   public Phone fetchPhone( Connection conn, long phoneId )
      throws SQLException
   {
      Connection      connLocal = null;
      PreparedStatement  pstmt = null;
      ResultSet       rs = null;
      String          strSql = null;

      CliTransaction cli = new CliTransaction ("SQL");
      cli.setFunctionName ("fetchPhone");
      try
      {
         if ( conn == null )
         {
            conn = connLocal = getConnection();
         }

      strSql = "select " + PHONE_COL +
               " from tn_addrbook_phone where phone_id = ?";
         cli.addData("Query", strSql);
         pstmt = conn.prepareStatement( strSql );
         pstmt.setLong (1, phoneId);
         rs = pstmt.executeQuery();

         DbUtil.logSelect( "AddrbookManager::fetchPhone query: " + strSql );

         Phone phone = null;
         // Only the first row is mapped; with no row, null is returned.
         if ( rs.next() )
         {
            phone = getPhone( rs );
         }
      cli.setState ("2");
         return phone;
      }
      catch ( SQLException e )
      {
         DbUtil.logError( "AddrbookManager::fetchPhone, "+ e );
         DbUtil.logError( strSql );
         cli.setStatus(e);
         throw e;
      }
      finally
      {
       DbUtil.cleanUp(connLocal, pstmt, rs);
       cli.complete();
      }
   }


   /*
    * @return Returns a list of Phone objects, which related to the reg. addrbook entry identified by addrbookId.
    * Return an empty list if no record.
    * Throw exception if error occurs.
    */
   public List fetchAllPhone( Connection conn, long addrbookId )
      throws SQLException
   {
      Connection       connLocal = null;
      PreparedStatement  pstmt = null;
      ResultSet          rs = null;
      String          strSql = null;

    CliTransaction cli = new CliTransaction ("SQL");
    cli.setFunctionName ("fetchAllPhone");
      try
      {
         if ( conn == null )
         {
            conn = connLocal = getConnection();
         }

         strSql = "select " + PHONE_COL + " from tn_addrbook_phone where addrbook_id = ?";
         cli.addData("Query", strSql);
         pstmt = conn.prepareStatement( strSql );
         // Bound as a parameter, unlike the inlined ids in the delete methods.
         pstmt.setLong (1, addrbookId);

         rs = pstmt.executeQuery();

         DbUtil.logSelect( "AddrbookManager::fetchAllPhone query: " +
                                    strSql );

         // Returned empty rather than null when the entry has no phones, which getDelPhoneList
         // tests for.
         List phoneList = new ArrayList( );
         while ( rs.next() )
         {
            Phone phone = getPhone( rs );
            phoneList.add( phone );
         }
      cli.setState ("2");
         return phoneList;
      }
      catch ( SQLException e )
      {
         DbUtil.logError( "AddrbookManager::fetchAllPhone, " + e );
         DbUtil.logError( strSql );
         cli.setStatus(e);
         throw  e;
      }
      finally
      {
       DbUtil.cleanUp(connLocal, pstmt, rs);
       cli.complete();
      }
   }


   /**
    * Update an Addrbook related Phone.
    *
    * @throws  SQLException Database error.
    */
   public boolean updatePhone( Connection conn, Phone phone )
      throws SQLException
   {
       CliTransaction cli = new CliTransaction ("SQL");
         cli.setFunctionName ("updatePhone");
      // A null phone returns false without touching the database.
      if ( null == phone )
      {
         return false;
      }

      Connection      connLocal = null;
      String         strSql = null;
      PreparedStatement  pstmt = null;
      try
      {
         if ( conn == null )
         {
            conn = connLocal = getConnection();
            connLocal.setAutoCommit( false );
         }

         // Every column is overwritten, including addrbook_id, so an update can move a phone to a
         // different entry; update_time is set to sysdate.
         strSql = "update TN_ADDRBOOK_PHONE set " +
            "country_code=?, area_code=?, phone_number=?, " +
            "extension=?, category_id=?, addrbook_id=?," +
            "update_time = sysdate where phone_id=?";


         cli.addData("Query", strSql);
         pstmt = conn.prepareStatement( strSql );
         int i=1;
         pstmt.setString( i++, phone.getCountryCode() );

         // Digits only, as on insert, so stored numbers stay in one form.
         pstmt.setString( i++, DbUtil.getDigitsOnly(phone.getAreaCode()) );
         pstmt.setString( i++, DbUtil.getDigitsOnly(phone.getPhoneNumber()) );

         pstmt.setString( i++, phone.getExtension() );
         pstmt.setInt( i++, phone.getCategoryId() );
         pstmt.setLong( i++, phone.getAddrbookId() );
         pstmt.setLong( i++, phone.getPhoneId() );

         long affectedRows = pstmt.executeUpdate();

         commit( connLocal );
       cli.setState ("2");
         // True only when exactly one row had the given phone id.
         return ( 1 == affectedRows );
      }
      catch ( SQLException e )
      {
         DbUtil.logError( "AddrbookManager::updatePhone, " + e );
         DbUtil.logError( strSql );
         rollback( connLocal );
       cli.setStatus(e);
         throw e;
      }
      finally
      {
         DbUtil.cleanUp(connLocal, pstmt, null);
       cli.complete();
      }
   }


   /* City drop list shows cities according to the province input
    * and the characters the user has inputted so far.
    */
   public List fetchCity( String province, String cityPrefix )
      throws SQLException
   {
      Connection    conn = null;
      PreparedStatement      stmt = null;
      ResultSet      rs = null;
      List            cityList = null;
      String          strSql = "";

    CliTransaction cli = new CliTransaction ("SQL");
    cli.setFunctionName ("fetchCity");
      try
      {
         // Always borrows its own connection; there is no overload that takes a caller's
         // connection.
         conn = getConnection();

        strSql += "select ";
         strSql += "distinct city ";
         strSql += "from tn_postal_code ";
         strSql += "where province = ? ";
         /*
          * Match the cities starting with 'cityPrefix'.
          */
         strSql += "and city like ? ";
         strSql += "order by city" ;
         cli.addData("Query", strSql);
         stmt = conn.prepareStatement( strSql );
         stmt.setString( 1, toUpperCase(province) );
         // Province and prefix are upper-cased and "%" is appended for a prefix LIKE match. For
         // example, "on" and "tor" become "ON" and "TOR%".
         stmt.setString( 2, toUpperCase(cityPrefix)+"%" );
         rs = stmt.executeQuery();

         DbUtil.logSelect( "AddrbookManager::fetchCity, query: " +
                                    strSql );

         // The list is created on the first row, so a search with no matches returns null rather
         // than an empty list.
         while ( rs.next() )
         {
            if ( cityList == null )
            {
               cityList = new ArrayList();
            }
            cityList.add( rs.getString( "city" ) );
         }
      cli.setState ("2");
         return cityList;
      }
      catch ( SQLException e )
      {
         DbUtil.logError( "AddrbookManager::fetchCity, " + e );
         DbUtil.logError( strSql );
         cli.setStatus(e);
         throw  e;
      }
      finally
      {
      DbUtil.cleanUp(conn, stmt, rs);
      cli.complete();
      }
   }


   /*
    * Get Postal Code list from DB.
    * One postal code may has many records, because it may be correspond to
    * many cities, provinces.
    */
   public List fetchPostalCode( String strPostalCode )
      throws SQLException
   {
      Connection    conn = null;
      PreparedStatement      stmt = null;
      ResultSet      rs = null;
   List postalCodeList = null;
      String          strSql = "";

    CliTransaction cli = new CliTransaction ("SQL");
    cli.setFunctionName ("fetchPostalCode");
      try
      {
         conn = getConnection();

        strSql += "select ";
         strSql += "postal_code, ";
         strSql += "city, ";
         strSql += "province, ";
         strSql += "country ";
         strSql += "from tn_postal_code ";
         strSql += "where postal_code = ? ";
         strSql += "order by city";

       cli.addData("Query", strSql );
         stmt = conn.prepareStatement( strSql );
         // The postal code is bound as given, with no case change, and must match exactly.
         stmt.setString( 1, strPostalCode );
         rs = stmt.executeQuery();

         DbUtil.logSelect( "AddrbookManager::fetchPostalCode, query: " + strSql );

         // One postal code can yield several rows, one per city, in city order; with no rows, null
         // is returned.
         while ( rs.next() )
         {
            if ( postalCodeList == null )
            {
               postalCodeList = new ArrayList();
            }
            PostalCode postalCode = getPostalCode( rs );
            postalCodeList.add( postalCode );
         }
      cli.setState ("2");
         return postalCodeList;
      }
      catch ( SQLException e )
      {
         DbUtil.logError( "AddrbookManager::fetchPostalCode, " + e );
         DbUtil.logError( strSql );
      cli.setStatus(e);
         throw  e;
      }
      finally
      {
         DbUtil.cleanUp(conn, stmt, rs);
      cli.complete();
      }
   }


   /*
    * Set the PostalCode object using the ResultSet.
    */
   protected PostalCode getPostalCode( ResultSet rs )
      throws SQLException
   {
      // A null row set gives null after logging.
      PostalCode postalCode = new PostalCode();
      if ( rs == null )
      {
         DbUtil.logError( "AddrbookManager::getPostalCode, null parameter" );
         return null;
      }
      try
      {
         postalCode.setCountry( rs.getString( "country" ) );
         postalCode.setPostalCode( rs.getString( "postal_code" ) );
         postalCode.setProvince( rs.getString( "province" ) );
         postalCode.setCity( rs.getString( "city" ) );
         return postalCode;
      }
      catch ( SQLException e )
      {
         DbUtil.logError( "AddrbookManager::setPostalCode, " + e );
         throw e;
      }
   }


   /**
    * Maps null to "" and leaves every other string unchanged.
    */
   protected static String notNull( String str )
   {
      if ( str == null )
      {
         return "";
      }
      return str;
   }


   /*
    * Convert a String to upper case string.
    */
   protected String toUpperCase( String str )
   {
      // Uses String.toUpperCase with the default locale and passes null through.
      return (str == null) ? null : str.toUpperCase();
   }


   /*
    * Convert a String to lower case string.
    */
   protected String toLowerCase( String str )
   {
      // Uses String.toLowerCase with the default locale and passes null through.
      return (str == null) ? null : str.toLowerCase();
   }


   /**
    * Ignoring a null connection lets every method call commit(connLocal) unconditionally,
    * committing only what it borrowed.
    */
   protected void commit( Connection conn )
      throws SQLException
   {
      if ( conn != null )
      {
         conn.commit();
      }
   }


   /**
    * Ignoring a null connection lets a method roll back only a connection it borrowed, and leaves
    * a caller's transaction alone.
    */
   protected void rollback( Connection conn )
      throws SQLException
   {
      if ( conn != null )
      {
         conn.rollback();
      }
   }


   /**
    * Borrows from the named pool and reports the checkout time through Timer; the caller must
    * release the connection it gets.
    */
   protected Connection getConnection()
      throws SQLException
   {
      Timer  timer = new Timer();
      Connection conn = DbUtil.getConnectionFromPool( "mypna" );
      timer.display(2, "conn to pna");
      return conn;
   }


   /**
    * Get the next value for addrbook_id field, the primary key of addrbook table.
    */
   protected static long getAddrbookId( Connection conn )
      throws SQLException
   {
      // A null connection throws instead of borrowing one, so addAddrbook always draws the id
      // inside its own transaction.
      if ( conn == null )
      {
         throw new SQLException( "Null connection in getAddrbookId()" );
      }
      try
      {
         // Each call consumes one sequence value, so an insert that later fails leaves a gap in
         // the ids.
         return DbUtil.sqlLong( conn, "select tn_addrbook_id_seq.NextVal from dual" );
      }
      catch ( SQLException e )
      {
         throw e;
      }
   }


   /**
    * Get the next value for PHONE_ID field, the primary key of TN_ADDRBOOK_PHONE table.
    */
   private static long getAddrbookPhoneId( Connection conn )
      throws SQLException
   {
      if ( conn == null )
      {
         throw new SQLException( "Null connection in getAddrbookPhoneId()" );
      }
      try
      {
         // Same pattern as getAddrbookId, for the phone sequence; addPhone calls it only when the
         // phone id is 0.
         return DbUtil.sqlLong( conn, "select TN_ADDRBOOK_PHONE_ID_SEQ.NextVal from dual" );
      }
      catch ( SQLException e )
      {
         throw e;
      }
   }

}
