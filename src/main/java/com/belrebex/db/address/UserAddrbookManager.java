/*
 * Stores and queries the links between users and address-book entries, where each tn_user_addrbook
 * row ties a user_id to an addrbook_id in tn_addrbook and is_owner marks it as the owner record
 * (1) or a shared record (0). Write methods follow one pattern: validate the input, use the
 * caller's connection or open a local one with auto-commit off, check the existing relation rows,
 * then insert or delete. Only a locally opened connection is passed to commit, rollback and
 * cleanUp. Read methods build one SQL string from static fragments, optionally wrap it for rownum
 * paging, and run it through fetchCommon or fetchCountCommon. The SQL uses sysdate, dual,
 * sequences, rownum and initcap.
 */
package com.belrebex.db.address;

import com.telenav.cli.client.CliTransaction;
import com.belrebex.db.DbUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Builds on the inherited AddrbookManager helpers used below: getConnection, commit, rollback,
 * addAddrbook, updateAddrbook, deleteAddrbook, deleteAllAddrbookRelation, checkAddrbookExist,
 * fetchUserRegAddrbook, setAddrbook and toUpperCase. This class manages only the user-to-addrbook
 * relation rows and the ownership rules around them.
 */
public class UserAddrbookManager extends AddrbookManager {

	/**
	 * Column order must match the insert statements below: three bound values (relation id,
	 * addrbook id, user id), then a literal is_owner, then create_time.
	 */
	private final static String RELATION_COL = "user_addrbook_id,addrbook_id,user_id,is_owner";

	/**
	 * Matches only an is_owner=1 row for the given addrbook and user, so a shared row for the same
	 * pair does not count as ownership.
	 */
	private final static String CHECK_IS_OWNER_SQL = 
			"select addrbook_id from tn_user_addrbook where addrbook_id =? and user_id=? and is_owner=1";
	
	/**
	 * Holds the same column list as USER_ADDRBOOK_SELECT but without the leading select keyword.
	 */
	protected final static String USER_ADDRBOOK_COL_SELECT = 
			"user_addrbook_id,user_id,is_owner,t2.addrbook_id, category_id, address_type, appellation_id, reg_info_user_id, "
			+ "initcap(first_name) first_name, initcap(last_name) last_name, initcap(middle_name) middle_name, title, "
			+ "initcap(company) company, email,url , lat, lon, geo_coding_source, street, street2, suite, pobox, city, "
			+ "province, postal_code, country ";
	
	/**
	 * addrbook_id is qualified with t2 because both joined tables have that column. initcap
	 * returns the name and company columns with each word's first letter capitalised. The trailing
	 * space lets a from clause be appended directly.
	 */
	protected final static String USER_ADDRBOOK_SELECT = 
			"select user_addrbook_id,user_id,is_owner,t2.addrbook_id, category_id, address_type, appellation_id, reg_info_user_id, "
			+ "initcap(first_name) first_name, initcap(last_name) last_name, initcap(middle_name) middle_name, title, "
			+ "initcap(company) company, email,url , lat, lon, geo_coding_source, street, street2, suite, pobox, city, "
			+ "province, postal_code, country ";
	
	/**
	 * Used in place of USER_ADDRBOOK_SELECT so that every count method shares the same from and
	 * where fragments as the matching fetch method.
	 */
	protected final static String COUNT_SELECT = 
			"select count(*) ";

	/**
	 * Ends with the join condition inside the where clause, so every filter fragment appended
	 * after it must begin with "and".
	 */
	protected final static String USER_ADDRBOOK_AND_ADDRBOOK = 
			" from tn_user_addrbook t1, tn_addrbook t2 where t1.addrbook_id=t2.addrbook_id ";

	/**
	 * Passes a null connection, so the called method opens, commits and closes its own.
	 */
	public long addUserAddrbook( UserAddrbook userAddrbook ) throws SQLException, AddrbookException
	{		
		return addUserAddrbook( (Connection) null, userAddrbook );
	}
	
	/**
	 * Creates a new owned address entry: addAddrbook writes the tn_addrbook row, then a relation
	 * row with is_owner=1 is inserted under a sequence id. That id and the new addrbook id are
	 * stored on the argument, and the relation id is returned. Validation runs first, in a fixed
	 * order: user id, regInfoUserId, then the owner flag. A connection is opened only after these
	 * checks pass.
	 */
	public long addUserAddrbook( Connection conn, UserAddrbook userAddrbook ) throws SQLException, AddrbookException
	{
		CliTransaction cli = new CliTransaction("SQL");
		cli.setFunctionName("addUserAddrbook");
		// A null argument returns 0 without touching the database, so callers cannot tell it apart
		// from an id by sign alone.
		if( userAddrbook == null )
			return 0;
		
		Connection connLocal = null;
		PreparedStatement pstmt = null;
		String strSql = null;
		
		String methodName = "UserAddrbookManager::addUserAddrbook:";
		try
		{
			long userId = userAddrbook.getUserId();
			checkUserIdValid( userId , methodName );

			// A registration-info entry may belong only to its own user. For example, userId 42
			// with regInfoUserId 0 or 42 passes, but 42 with 7 throws.
			if( userAddrbook.getRegInfoUserId() > 0 && userAddrbook.getRegInfoUserId() != userId )
			{
				String msg = "regInfoUserId should be 0 or same with userId.";
				DbUtil.logError( methodName + msg);
				cli.setStatus(new AddrbookException( msg ));
				cli.complete();
				throw new AddrbookException( msg );
			}

			//check ownership
			if( userAddrbook.isOwner() == false )
			{
				String msg = "only the owner can add userAddrbook record.";
				DbUtil.logError( methodName + msg);
				cli.setStatus(new AddrbookException( msg ));
				cli.complete();
				throw new AddrbookException( msg );
			}
			
			//get connection
			if( conn == null )
			{
				// connLocal is non-null only on this path. The later commit, rollback and cleanUp
				// calls use connLocal, so a caller-supplied connection's transaction is left to
				// that caller.
				connLocal = getConnection();
				connLocal.setAutoCommit(false);
				conn = connLocal;
			}
			
			//check maximum
			if( userAddrbook.isUserInd() == false )
			{
				// count() counts every relation row for the user, owned and shared alike, on the
				// same connection. Earlier inserts in the same transaction are therefore included.
				// Entries flagged isUserInd skip this limit.
				int countAll = count( conn, userId );
				// The check runs before the insert, so a user already at 1000 rows is refused.
				// When called from addUserAddrbookList, this exception type stops the batch but
				// keeps the rows added so far.
				if( countAll >= 1000 )
				{
					String msg = "user reach the address book critical number: 1000";
					cli.setStatus(new AddrbookTooManyException( msg ));
					cli.complete();
					throw new AddrbookTooManyException( msg );
				}
			}
			//call addAddrbook to create address
			long addrbookId = addAddrbook( conn, userAddrbook );
			userAddrbook.setAddrbookId( addrbookId );
			
			//insert the relation
			long userAddrbookId = getUserAddrbookId( conn );
			userAddrbook.setUserAddrbookId( userAddrbookId );

			// is_owner is written as the literal 1, and create_time comes from the database clock
			// rather than a bound value.
			strSql = "insert into tn_user_addrbook (" + RELATION_COL 
				+ ",create_time) values(" + "?,?,?,1,sysdate)";

			cli.addData("Query",strSql);
			pstmt = conn.prepareStatement( strSql );
			pstmt.setLong( 1, userAddrbook.getUserAddrbookId() );
			pstmt.setLong( 2, userAddrbook.getAddrbookId() );
			pstmt.setLong( 3, userAddrbook.getUserId() );
			
			pstmt.executeUpdate();
			
			// Runs only after both the address and the relation inserts, so with a local
			// connection the two rows are committed together.
			commit( connLocal );
			cli.setState("2");
			return userAddrbook.getUserAddrbookId();
		}
		catch( SQLException e)
		{
			DbUtil.logError( methodName + e);
			DbUtil.logError( strSql );
			// On any failure the local transaction is undone, including an addrbook row that
			// addAddrbook already inserted, and the original exception is rethrown.
			rollback( connLocal );
			cli.setStatus(e);
			throw e;					
		}
		catch( AddrbookException e)
		{
			DbUtil.logError( methodName + e);
			DbUtil.logError( strSql );
			rollback( connLocal );
			cli.setStatus(e);
			throw e;
		}
		finally
		{
			DbUtil.cleanUp(connLocal, pstmt, null );
			cli.complete();
		}
	}
	
	/**
	 * return add count
	 */
	public int addUserAddrbookList( List userAddrbookList ) throws SQLException, AddrbookException 
	{
		// Adds each UserAddrbook in the list on one connection and returns how many were added.
		// Every element must be a UserAddrbook. The first pass filters the phone lists, and the
		// second pass inserts the entries in list order.
		CliTransaction cli = new CliTransaction("SQL");
		cli.setFunctionName("addUserAddrbookList");
		// A null or empty list returns 0 without opening a connection.
		if( userAddrbookList == null || 0 == userAddrbookList.size())
		{
			cli.addData("Result","AddressList is null or empty");
			cli.setStatus("1");
			cli.complete();
			return 0;
		}
		
		String methodName = "UserAddrbookManager::addUserAddrbookList:";
		Connection conn = null;
		int addMaxCount  = userAddrbookList.size();
		int count = 0;
		try 
		{
			// This connection is passed to every addUserAddrbook call, so its connLocal stays null
			// and the commit or rollback in this method covers the whole batch.
			conn = getConnection();
			conn.setAutoCommit( false );
			
			//process phoneList of every address
			for (int i=0; i<addMaxCount; i++ )
			{
				// Keeps only phones whose number is non-null and non-empty, and replaces the list
				// even when it was null, so each entry ends up with a non-null list. Phone loading
				// is switched off before insertion.
				UserAddrbook userAddrbook =  (UserAddrbook)userAddrbookList.get( i );
				userAddrbook.setNeedLoadPhone(false);
				List phoneList = userAddrbook.getPhoneList();
				List newPhoneList = new ArrayList();
				if( phoneList != null )
				{
					for(Iterator iterator = phoneList.iterator();iterator.hasNext();)
					{
						Phone phone = (Phone) iterator.next();
						if( phone.getPhoneNumber() != null && phone.getPhoneNumber().length() > 0 )
						{
							newPhoneList.add( phone );
						}
					}
				}
				userAddrbook.setPhoneList(newPhoneList);
			}
			
			
			//add addrbooks one by one
			while( count < addMaxCount )
			{
				// count doubles as the list index, so it always equals the number of entries
				// inserted so far.
				UserAddrbook userAddrbook =  (UserAddrbook)userAddrbookList.get( count );
				try
				{
					addUserAddrbook( conn, userAddrbook );
					count++;
				}
				catch( AddrbookTooManyException e )
				{
					// Partial success: with 998 existing rows and five entries, the first two are
					// added, the third throws, and the two are committed and 2 is returned. Any
					// other exception rolls back the entire batch instead.
					DbUtil.logError( "AddrbookTooManyException:" + e.getMessage() );
					commit( conn );
					cli.setStatus(e);
					return count;//finish batch add when the Addrbook is too many
				}
							
			}
			// Reached only when every entry was added, so the return value equals the list size.
			commit( conn );
			return count;
		}
		catch( SQLException e )
		{
			DbUtil.logError( methodName + e);
			rollback( conn );
			cli.setStatus(e);
			throw e;
		}
		catch( AddrbookException e)
		{
			DbUtil.logError( methodName + e);
			rollback( conn );
			cli.setStatus(e);
			throw e;
		}
		finally
		{
			DbUtil.cleanUp(conn);
			cli.complete();
		}
	}

	/**
	 * Returns whether ownerId holds an owner relation to addrbookId. A row with is_owner=0 yields
	 * false. The method does not validate the ids and does not change auto-commit on a connection
	 * it opens itself.
	 */
	public boolean checkIsOwner( Connection conn, long addrbookId, long ownerId )
	throws SQLException
	{
		CliTransaction cli = new CliTransaction("SQL");
		cli.setFunctionName("checkIsOwner");
		
		Connection connLocal = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String strSql = "";
		
		try
		{
			// A local connection is opened only when none is supplied. It is read-only use, so it
			// is closed in finally without commit or rollback.
			if( conn == null )
			{
				connLocal = getConnection();
				conn = connLocal;
			}
			
			strSql = CHECK_IS_OWNER_SQL;
			cli.addData("Query",strSql);
			pstmt = conn.prepareStatement( strSql );
			
			pstmt.setLong( 1, addrbookId );
			pstmt.setLong( 2, ownerId );
			rs = pstmt.executeQuery();
			
			DbUtil.logSelect( "UserAddrbookManager::checkIsOwner query: " + strSql );
			// Only the existence of a matching row matters; its value is not read.
			if( rs.next() )
			{
				cli.setState("2");
				return true;
			}
			else
			{
				cli.setState("2");
				return false;
			}
		}
		catch( SQLException e )
		{
			DbUtil.logError( "UserAddrbookManager::checkIsOwner:" + e );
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
	 * Passes a null connection, so the called method manages its own transaction.
	 */
	public long addSharedUserAddrbook(long addrbookId, long ownerId, long sharerId ) throws SQLException, AddrbookException
	{
		return addSharedUserAddrbook( (Connection) null, addrbookId, ownerId, sharerId );
	}
	
	/**
	 * Gives sharerId a non-owner link to an addrbook owned by ownerId and returns the relation id.
	 * The checks run in order: a valid owner id, no self-share, the addrbook exists, ownerId owns
	 * it, and the sharer has no relation yet. sharerId itself is not checked for being positive.
	 */
	public long addSharedUserAddrbook( Connection conn, long addrbookId, long ownerId, long sharerId ) 
	throws SQLException, AddrbookException
	{
		CliTransaction cli = new CliTransaction("SQL");
		cli.setFunctionName("addSharedUserAddrbook");
		Connection connLocal = null;
		PreparedStatement pstmt = null;
		String strSql = null;
		
		String methodName = "UserAddrbookManager::addSharedUserAddrbook:";
		try
		{
			// Only ownerId is validated here; sharerId goes unchecked apart from the self-share
			// comparison.
			checkUserIdValid( ownerId, methodName );
			
			//is Owner himself?
			if( ownerId == sharerId )
			{
				// Example: ownerId 10 and sharerId 10 are rejected before any connection is
				// opened.
				String msg = "user can not share address book with himself.";
				DbUtil.logError( methodName + msg);
				cli.setStatus(new AddrbookException( msg ));
				cli.complete();
				throw new AddrbookException(  msg );
			}
		
			//get connection
			if( conn == null )
			{
				connLocal = getConnection();
				connLocal.setAutoCommit(false);
				conn = connLocal;
			}
						
			//is addrbookId valid?
			if( checkAddrbookExist( conn, addrbookId ) == false )
			{
				// checkAddrbookExist runs before the owner check, so an unknown addrbook reports
				// "not existing" rather than "not the owner".
				String msg = "addrbookId[" + addrbookId + "] not existing in tn_addrbook";
				DbUtil.logError( methodName + msg);
				rollback( connLocal );
				cli.setStatus(new AddrbookException(  msg ));
				cli.complete();
				throw new AddrbookException(  msg );
			}

			//is ownerId the owner of this addrbook?
			if( checkIsOwner(conn, addrbookId, ownerId ) == false )
			{
				// Ownership is looked up in the relation table through CHECK_IS_OWNER_SQL, so it
				// requires an is_owner=1 row for ownerId.
				String msg = "userId[" + ownerId + "] is not the owner of addrbookId[" + addrbookId + "]";
				DbUtil.logError( methodName + msg);
				rollback( connLocal );
				cli.setStatus(new AddrbookException(  msg ));
				cli.complete();
				throw new AddrbookException(  msg );
			}

			//is the sharer already has a record in database
			UserAddrbook uab = fetchUserAddrbookRelation( conn, addrbookId, sharerId );
			if( uab != null )
			{
				// The sharer already owns this entry, so a shared link would duplicate ownership
				// and the call fails.
				if( uab.isOwner() )
				{
					String msg = "addrbookId[" + addrbookId + "] userId[" + sharerId + "] already has a owner record existing.";
					DbUtil.logError( methodName + msg);
					rollback( connLocal );
					cli.setStatus(new AddrbookException(  msg ));
					cli.complete();
					throw new AddrbookException(  msg );
				}
				else
				{
					// Repeating a share is not an error: nothing is inserted and the existing
					// relation id is returned. This lets addSharedUserAddrbookList count it as a
					// success.
					String msg = "addrbookId[" + addrbookId + "] userId[" + sharerId + "] already has a shared record existing.";
					DbUtil.log( methodName + msg);
					rollback( connLocal );
					cli.addData("Result",msg);
					cli.complete();
					return uab.getUserAddrbookId();
				}
			}
			
			//insert the relation
			long userAddrbookId = getUserAddrbookId( conn );

			// Same insert as in addUserAddrbook, but with is_owner written as the literal 0 and
			// the sharer as user_id.
			strSql = "insert into tn_user_addrbook (" + RELATION_COL 
				+ ",create_time) values(" + "?,?,?,0,sysdate)";

			cli.addData("Query",strSql);
			pstmt = conn.prepareStatement( strSql );
			pstmt.setLong( 1, userAddrbookId );
			pstmt.setLong( 2, addrbookId );
			pstmt.setLong( 3, sharerId );
			
			pstmt.executeUpdate();
			
			commit( connLocal );
			cli.setState("2");
			return userAddrbookId;
		}
		catch( SQLException e)
		{
			DbUtil.logError( methodName + e);
			DbUtil.logError( strSql );
			rollback( connLocal );
			cli.setStatus(e);
			throw e;					
		}
		catch( AddrbookException e)
		{
			DbUtil.logError( methodName + e);
			DbUtil.logError( strSql );
			rollback( connLocal );
			cli.setStatus(e);
			throw e;
		}
		finally
		{
			DbUtil.cleanUp(connLocal, pstmt, null );
			cli.complete();
		}
	}
	
	/**
	 * Shares each addrbook id in the list (Long elements) from ownerId to sharerId on one
	 * connection. Ids that were already shared also count toward the result. Any exception rolls
	 * back all shares made in the call, and an empty or null list returns 0.
	 */
	public int addSharedUserAddrbookList( List addrbookIdList, long ownerId, long sharerId )
	throws SQLException, AddrbookException
	{
		if( addrbookIdList == null || addrbookIdList.isEmpty() )
			return 0;
		
		String methodName = "UserAddrbookManager::addSharedUserAddrbookList:";
		Connection conn = null;
		int count =0;
		
		try
		{
			conn = getConnection();
			conn.setAutoCommit( false );
			
			int size = addrbookIdList.size();
			Long addrbookId = null;
			long tmpId = 0L; 
			for( int i=0; i<size; i++ )
			{
				// Null entries are skipped and not counted. Any non-Long element fails the cast.
				addrbookId =(Long)addrbookIdList.get( i );
				if( addrbookId != null )
				{
					tmpId = addSharedUserAddrbook( conn, addrbookId.longValue(), ownerId, sharerId );
					// addSharedUserAddrbook returns either a new or an existing relation id, both
					// positive, so pre-existing shares are included in the count.
					if( tmpId > 0 )
						count++;
				}
			}
			// Runs once after the loop, so the shares in the list become visible together.
			commit( conn );
		}
		catch( SQLException e )
		{
			DbUtil.logError( methodName + e);
			rollback( conn );
			throw e;
		}
		catch( AddrbookException e )
		{
			DbUtil.logError( methodName + e);
			rollback( conn );
			throw e;
		}
		finally
		{
			DbUtil.cleanUp(conn);
		}

		return count;
	}
	
	/**
	 * Counts all relation rows for the user, owned and shared, which is the figure checked against
	 * the 1000 limit in addUserAddrbook. The user id is validated before any connection is used.
	 */
	public int count( Connection conn, long userId ) throws SQLException, AddrbookException 
	{
		CliTransaction cli = new CliTransaction("SQL");
		cli.setFunctionName("count");
		Connection connLocal = null;
		PreparedStatement pstmt = null;
		String strSql = null;
		ResultSet rs = null;
		
		String methodName = "UserAddrbookManager::count:";
		try
		{
			checkUserIdValid( userId, methodName );
			if( conn == null )
			{
				connLocal = getConnection();
				conn = connLocal;
			}
			// Bound by parameter, so this query can see uncommitted rows on the caller's
			// connection.
			strSql = "select count(*) from tn_user_addrbook where user_id = ?";
			cli.addData("Query",strSql);
			pstmt = conn.prepareStatement( strSql );
			
			pstmt.setLong( 1, userId );					
			rs = pstmt.executeQuery();
			
			int count = 0;
			if( rs.next() ) 
			{
				count = rs.getInt(1);
			}
			cli.setState("2");
			return count;
		}
		catch( SQLException e)
		{
			DbUtil.logError( methodName + e);
			DbUtil.logError( strSql );
			cli.setStatus(e);
			throw e;				
		}
		catch( AddrbookException e)
		{
			DbUtil.logError( methodName + e);
			DbUtil.logError( strSql );
			rollback( connLocal );
			cli.setStatus(e);
			throw e;			
		}
		finally
		{
			DbUtil.cleanUp(connLocal, pstmt, rs );
			cli.complete();
		}
	}

	/**
	 * Counts only the user's owner rows (is_owner=1) on a fresh connection, returning 0 when no
	 * row comes back.
	 */
	public int countOwned( long userId ) throws SQLException, AddrbookException
	{		
		CliTransaction cli = new CliTransaction("SQL");
		cli.setFunctionName("countOwned");
		Connection conn = null;
		PreparedStatement pstmt = null;
		String strSql = null;
		ResultSet rs = null;
		
		String methodName = "UserAddrbookManager::countOwned:";
		try
		{
			checkUserIdValid( userId, methodName );

			conn = getConnection();

			strSql = "select count(*) from tn_user_addrbook where user_id = ? and is_owner=1";
			cli.addData("Query",strSql);
			pstmt = conn.prepareStatement( strSql );
			
			pstmt.setLong( 1, userId );					
			rs = pstmt.executeQuery();
			
			int count = 0;
			if( rs.next() ) 
			{
				count = rs.getInt(1);
			}
			cli.setState("2");
			return count;
		}
		catch( SQLException e)
		{
			DbUtil.logError( methodName + e);
			DbUtil.logError( strSql );
			cli.setStatus(e);
			throw e;				
		}
		catch( AddrbookException e)
		{
			DbUtil.logError( methodName + e);
			DbUtil.logError( strSql );
			cli.setStatus(e);
			throw e;			
		}
		finally
		{
			DbUtil.cleanUp(conn, pstmt, rs );
			cli.complete();
		}
	}
	
	/**
	 * Counts only the rows shared with the user (is_owner=0) on a fresh connection.
	 */
	public int countShared( long userId ) throws SQLException, AddrbookException
	{		
		CliTransaction cli = new CliTransaction("SQL");
		cli.setFunctionName("countShared");
		Connection conn = null;
		PreparedStatement pstmt = null;
		String strSql = null;
		ResultSet rs = null;
		
		String methodName = "UserAddrbookManager::countShared:";
		try
		{
			checkUserIdValid( userId, methodName );

			conn = getConnection();

			strSql = "select count(*) from tn_user_addrbook where user_id = ? and is_owner=0";
			cli.addData("Query",strSql);
			pstmt = conn.prepareStatement( strSql );
			
			pstmt.setLong( 1, userId );					
			rs = pstmt.executeQuery();
			
			int count = 0;
			if( rs.next() ) 
			{
				count = rs.getInt(1);
			}
			cli.setState("2");
			return count;
		}
		catch( SQLException e)
		{
			DbUtil.logError( methodName + e);
			DbUtil.logError( strSql );
			cli.setStatus(e);
			throw e;				
		}
		catch( AddrbookException e)
		{
			DbUtil.logError( methodName + e);
			DbUtil.logError( strSql );
			cli.setStatus(e);
			throw e;			
		}
		finally
		{
			DbUtil.cleanUp(conn, pstmt, rs );
			cli.complete();
		}
	}
	
	/**
	 * Counts the distinct category_id values across the user's owned and shared entries by joining
	 * the relation rows to their addrbook rows.
	 */
	public int countCategory( long userId ) throws SQLException, AddrbookException
	{		
		Connection conn = null;
		String strSql = "";

		String methodName = "UserAddrbookManager::countCategory:";
		CliTransaction cli = new CliTransaction("SQL");
		cli.setFunctionName("countCategory");

		try
		{
			checkUserIdValid( userId, methodName );
			
			conn = getConnection();
			// The query is assembled by concatenation with the numeric user id and run through
			// DbUtil.sqlCount, which receives the complete SQL text.
			strSql += "select count( distinct category_id ) ";
			strSql += "from tn_user_addrbook t1, tn_addrbook t2 ";
			strSql += "where  t1.user_id = " + userId;
			strSql += " and t1.addrbook_id=t2.addrbook_id";
			cli.addData("Query",strSql);
			return DbUtil.sqlCount( conn, strSql );
		}
		catch( SQLException e )
		{
			DbUtil.logError( methodName + e);
			DbUtil.logError( strSql );
			cli.setStatus(e);
			throw e;
		}
		catch( AddrbookException e)
		{
			DbUtil.logError( methodName + e);
			DbUtil.logError( strSql );
			cli.setStatus(e);
			throw e;				
		}
		finally
		{
			DbUtil.cleanUp( conn );
			cli.complete();
		}
	}
		
	/**
	 * Removes every registration-info addrbook of the user together with all of its relation rows,
	 * including other users' shared links. It returns false and rolls back the local transaction
	 * as soon as one deleteAddrbook call fails. userId is not range-checked here.
	 */
	public boolean deleteUserRegInfo( Connection conn, long userId ) 
	throws SQLException, AddrbookException
	{
		String methodName = "UserAddrbookManager::deleteUserRegInfo:";
		Connection connLocal = null;
		try
		{
			if( conn == null )
			{
				connLocal = getConnection();
				connLocal.setAutoCommit(false);
				conn = connLocal;
			}
			
			// The entries come from the inherited fetchUserRegAddrbook, and the list may be null
			// or empty, in which case the method just commits and returns true.
			List addrbookList = fetchUserRegAddrbook( conn, userId );
			if( addrbookList != null && !addrbookList.isEmpty() )
			{
				int size = addrbookList.size();
				for( int i=0; i<size; i++ )
				{
					Addrbook addrbook = (Addrbook)addrbookList.get(i);

					//call deleteAddrbook to delete addrbook
					deleteAllAddrbookRelation( conn, addrbook.getAddrbookId() );
					// Relations are removed before the address row, the same order used in
					// deleteUserAddrbook. The true argument is the same flag that public deletes
					// pass as false (canDeleteReg).
					boolean flag = deleteAddrbook( conn, addrbook.getAddrbookId(), true );
					if( flag == false )
					{
						rollback( connLocal );
						return false;
					}
				}
			}
			
			commit( connLocal );
			return true;
		}
		catch( SQLException e)
		{
			DbUtil.logError( methodName + e);
			rollback( connLocal );
			throw e;				
		}
		catch( AddrbookException e)
		{
			DbUtil.logError( methodName + e);
			rollback( connLocal );
			throw e;
		}
		finally
		{
			DbUtil.cleanUp(connLocal  );
		}
	}
		
	/**
	 * Loads the user's AddressInfo through AbManagerImpBase on the given connection and then syncs
	 * it. A null result makes the called overload return false.
	 */
	public boolean addOrUpdateUserRegInfo( Connection conn, long userId ) 
	throws SQLException, AddrbookException
	{
		AbManagerImpBase manager = new AbManagerImpBase( );
		AddressInfo addressInfo = manager.fetchUserAddrInfo( conn, userId);
		return addOrUpdateUserRegInfo( conn, addressInfo );
	}

	/**
	 * Passes a null connection, so the sync runs in its own local transaction.
	 */
	public boolean addOrUpdateUserRegInfo( AddressInfo addressInfo ) 
	throws SQLException, AddrbookException
	{
		return addOrUpdateUserRegInfo( (Connection)null, addressInfo );
	}

	/**
	 * Makes the user's registration-info addrbooks match addressInfo: home address (type 1) and
	 * work address (type 2) are each added, updated or deleted. The null, user-id and
	 * user-indicator checks happen before the try block, so they neither open a connection nor go
	 * through the catch logging.
	 */
	public boolean addOrUpdateUserRegInfo( Connection conn, AddressInfo addressInfo ) 
	throws SQLException, AddrbookException
	{
		String methodName = "UserAddrbookManager::addAndUpdateUserRegInfo:";
		if( addressInfo == null )
		{
			DbUtil.logError( "parameter addressInfo is null" );
			return false;
		}
		
		// Both entries are created under this user id, as owner and with regInfoUserId set to it.
		long userId = addressInfo.getUserId();
		checkUserIdValid( userId, methodName );
		
		// Only data flagged as the user's own registration info can be written through this path.
		if( addressInfo.getUserInd() == false )
		{
			String msg = "parameter addressInfo data is not user's reg info.";
			DbUtil.logError( msg );
			throw new AddrbookException( msg );
		}
				
		Connection connLocal = null;
		try
		{
			if( conn == null )
			{
				connLocal = getConnection();
				connLocal.setAutoCommit(false);
				conn = connLocal;
			}
			
			// Existing reg-info entries are read first, so each address type is updated in place
			// instead of being added again.
			List addrbookList = fetchUserRegAddrbook( conn, userId );
					
			Addrbook hAddrbook = null;
			Addrbook wAddrbook = null;
			// The indicator multiplies a distinct prime per entry (home 2, work 3, any other type
			// 5), so its final value encodes the mix. Valid results are 1 (none), 2, 3 or 6. Two
			// home entries give 4, and a home plus an odd type give 10; both are only logged.
			int indicator = 1;
			int hIndicator = 2;
			int wIndicator = 3;
			int otherIndicator = 5;
			//check duplicated address
			if( addrbookList != null )
			{
				int size = addrbookList.size();
				for( int i=0; i<size; i++ )
				{
					Addrbook addrbook = (Addrbook)addrbookList.get(i);
					int addressType = addrbook.getAddressType();
					if( addressType == 1 )
					{
						hAddrbook = addrbook;
						indicator *= hIndicator;
					}
					else if( addressType == 2 )
					{
						wAddrbook = addrbook;
						indicator *= wIndicator;
					}
					else
					{
						indicator *= otherIndicator;
						String msg = methodName + "addrbook address type not right, detail["+addrbook+"]";
						DbUtil.logError( msg );
					}
				}
			}
			// A bad combination is only logged and processing continues. With duplicates, the last
			// entry of each type seen in the loop is the one updated.
			if( indicator!= 1 && indicator != hIndicator && indicator != wIndicator && indicator !=hIndicator*wIndicator )
			{
				String msg = methodName + "data may have problem, wrong address type or duplicated address type, user id["+userId+"]";
				DbUtil.logError( msg );
			}
		
			boolean flag = false;
			//drop hAddrbook is not be used
			flag = updateUserRegInfo4HW( conn, addressInfo, 1, hAddrbook );
			if( flag == false )
			{
				rollback( connLocal );
				return false;
			}
			
			//drop wAddrbook is not be used
			flag = updateUserRegInfo4HW( conn, addressInfo, 2, wAddrbook );
			// Reached only after the home step succeeded, so a failure here also undoes the home
			// change.
			if( flag == false )
			{
				rollback( connLocal );
				return false;
			}
				
			// addressInfoId is set to Long.MAX_VALUE only after the commit call, so it is not set
			// on any failure path.
			commit( connLocal );
			addressInfo.setAddressInfoId( Long.MAX_VALUE );
			return true;	
		}
		catch( SQLException e)
		{
			DbUtil.logError( methodName + e);
			rollback( connLocal );
			throw e;				
		}
		catch( AddrbookException e)
		{
			DbUtil.logError( methodName + e);
			rollback( connLocal );
			throw e;
		}
		finally
		{
			DbUtil.cleanUp(connLocal  );
		}
	}

	/**
	 * Applies one address type: 1 reads the home address and email, and 2 reads the work address
	 * and email2. Any other type returns false. A null address deletes the existing entry, a
	 * missing entry is added through addUserAddrbook, and an existing one is updated through
	 * updateAddrbook with reg updates allowed.
	 */
	private boolean updateUserRegInfo4HW( Connection conn, AddressInfo addressInfo, int addressType, Addrbook addrbook )
	throws SQLException, AddrbookException
	{
		UserAddrbook userAddrbook = null;
		Address addr = null;
		String email = null;
		if( addressType == 1 )
		{
			addr = addressInfo.getHomeAddress();
			email = addressInfo.getEmail();
		}
		else if( addressType == 2 )
		{
			addr = addressInfo.getWorkAddress();
			email = addressInfo.getEmail2();
		}
		else
		{
			return false;
		}
		
		long userId = addressInfo.getUserId();

		// With no address for this type, any existing entry is removed with its relations. If
		// nothing existed either, the result is true and nothing changes.
		if( addr == null )
		{
			//delete this addrbook
			if( addrbook != null )
			{
				deleteAllAddrbookRelation( conn, addrbook.getAddrbookId() );
				return deleteAddrbook( conn, addrbook.getAddrbookId(), true );
			}
			return true;
		}
		userAddrbook = new UserAddrbook( );
		userAddrbook.setAddressType( addressType );

		// setAddressId(0) is applied to the object returned by clone(), not to addr itself.
		Address tmpAddr = (Address)addr.clone();
		tmpAddr.setAddressId( 0 );
		// Setting regInfoUserId to the same user id, together with setOwner(true) below, satisfies
		// both checks in addUserAddrbook.
		userAddrbook.setRegInfoUserId( userId );
	
		userAddrbook.setAddress( tmpAddr );
		userAddrbook.setPhoneList( null );
		userAddrbook.setNeedLoadPhone( false );
		
		userAddrbook.setFirstName( addressInfo.getFirstName() );
		userAddrbook.setLastName( addressInfo.getLastName() );
		userAddrbook.setMiddleName( addressInfo.getMiddleName() );
		userAddrbook.setCategoryId( addressInfo.getCategoryId() );
		userAddrbook.setEmail( email );

		userAddrbook.setUserId( userId );
		userAddrbook.setOwner( true );
		
		if( addrbook == null )
		{
			//call add addrbook to add new userAddrbook
			long id = addUserAddrbook( conn, userAddrbook );
			// addUserAddrbook returns 0 only for a null argument, so this branch treats a
			// non-positive id as failure.
			if( id <=  0 )
			{
				return false;
			}
		}
		else 
		{
			//call update addrbook to update existing userAddrbook
			userAddrbook.setAddrbookId( addrbook.getAddrbookId() );
			// Calls updateAddrbook directly, bypassing updateUserAddrbook's relation-id and
			// ownership checks. The entry was found through fetchUserRegAddrbook for this user,
			// and true permits changing registration data.
			boolean flag = updateAddrbook( conn, userAddrbook, true );
			return flag;
		}
		return true;
	}

	/**
	 * Public entry points pass canUpdateReg false. Only subclasses and the reg-info sync can pass
	 * true.
	 */
	public boolean updateUserAddrbook( UserAddrbook userAddrbook ) throws SQLException, AddrbookException
	{
		return updateUserAddrbook( (Connection) null, userAddrbook, false );
	}

	public boolean updateUserAddrbook( Connection conn, UserAddrbook userAddrbook ) throws SQLException, AddrbookException
	{
		return updateUserAddrbook( conn, userAddrbook, false );
	}
	
	/**
	 * Updates an addrbook entry after checking that the user owns it. It returns false on a null
	 * argument or when updateAddrbook returns false, and throws when the ids are invalid or
	 * ownership is missing.
	 */
	protected boolean updateUserAddrbook( Connection conn, UserAddrbook userAddrbook, boolean canUpdateReg ) 
	throws SQLException, AddrbookException
	{
		if( userAddrbook == null )
		{
			DbUtil.logError( "parameter userAddrbook is null" );
			return false;
		}
		
		Connection connLocal = null;
		
		String methodName = "UserAddrbookManager::updateUserAddrbook:";
		try
		{
			long userId = userAddrbook.getUserId();
			checkUserIdValid( userId, methodName );

			if( conn == null )
			{
				connLocal = getConnection();
				connLocal.setAutoCommit(false);
				conn = connLocal;
			}

			// Both ids must be positive. The userAddrbookId is only range-checked; ownership is
			// decided by addrbookId and userId below.
			if( userAddrbook.getUserAddrbookId() <= 0 || userAddrbook.getAddrbookId() <= 0 )
			{
				String msg = "userAddrbookId or addrbookId is not valid.";
				DbUtil.logError( methodName +  msg );
				rollback( connLocal );
				throw new AddrbookException( msg );
			}

			//is userId the owner of this addrbook?
			if( checkIsOwner( conn, userAddrbook.getAddrbookId(), userId ) == false )
			{
				// A user who only has a shared link to the entry fails here, because checkIsOwner
				// requires an is_owner=1 row.
				String msg = "userId[" + userId + "] is not the owner of addrbookId[" + userAddrbook.getAddrbookId() + "], can not update.";
				DbUtil.logError( methodName + msg);
				rollback( connLocal );
				throw new AddrbookException( msg );
			}

			// canUpdateReg is passed through, so registration entries can be changed only when the
			// caller allows it.
			if( updateAddrbook( conn, userAddrbook, canUpdateReg ) == false )
			{
				String msg = " updateAddrbook failed.";
				DbUtil.logError( methodName +  msg );
				rollback( connLocal );
				return false;
			}
			
			commit( connLocal );

			return true;
		}
		catch( SQLException e)
		{
			DbUtil.logError( methodName + e);
			rollback( connLocal );
			throw e;				
		}
		catch( AddrbookException e)
		{
			DbUtil.logError( methodName + e);
			rollback( connLocal );
			throw e;
		}
		finally
		{
			DbUtil.cleanUp(connLocal  );
		}
	}

	/**
	 * Public overloads pass canDeleteReg false.
	 */
	public boolean deleteUserAddrbook( long userAddrbookId, long userId ) throws SQLException, AddrbookException
	{
		return deleteUserAddrbook( (Connection) null, userAddrbookId, userId, false );
	}
	
	public boolean deleteUserAddrbook( Connection conn, long userAddrbookId, long userId ) throws SQLException, AddrbookException
	{
		return deleteUserAddrbook( conn, userAddrbookId, userId, false );
	}
	
	/**
	 * Deletes an owned entry completely: every relation row for its addrbook (the owner's and all
	 * shared links), then the addrbook row itself. A non-positive relation id or an unknown
	 * relation returns false, and a non-owner caller throws.
	 */
	protected boolean deleteUserAddrbook( Connection conn, long userAddrbookId, long userId, boolean canDeleteReg ) throws SQLException, AddrbookException
	{
		if( userAddrbookId <= 0 )
		{
			DbUtil.logError( "parameter userAddrbookId is not valid." );
			return false;
		}

		Connection connLocal = null;
		PreparedStatement pstmt = null;
		String strSql = null;
		
		String methodName = "UserAddrbookManager::deleteUserAddrbook:";
		try
		{
			checkUserIdValid( userId, methodName );

			if( conn == null )
			{
				connLocal = getConnection();
				connLocal.setAutoCommit(false);
				conn = connLocal;
			}

			// Loads only the relation columns (ids and owner flag) by relation id.
			UserAddrbook userAddrbook = fetchUserAddrbookRelation( conn, userAddrbookId );
			if( userAddrbook == null )
			{
				String msg = "there is no record for userAddrbookId["+userAddrbookId+"]";
				DbUtil.logError( methodName + msg);
				rollback( connLocal );
				return false;
			}
			//is userId the owner of this addrbook?
			if( userId != userAddrbook.getUserId() || userAddrbook.isSharer() )
			{
				// The relation must belong to userId and must not be a shared link. A sharer
				// therefore cannot delete the underlying address through this method.
				String msg = "userId[" + userId + "] is not the owner of addrbookId[" + userAddrbook.getAddrbookId() + "], can not delete.";
				DbUtil.logError( methodName + msg);
				rollback( connLocal );
				throw new AddrbookException( msg );
			}

			// Removing all relations first means sharers also lose the entry when the owner
			// deletes it.
			deleteAllAddrbookRelation( conn, userAddrbook.getAddrbookId() );

			if( deleteAddrbook( conn, userAddrbook.getAddrbookId(), canDeleteReg ) == false )
			{
				String msg = methodName + " deleteAddrbook failed, transaction roll back.";
				DbUtil.logError( msg );
				rollback( connLocal );
				return false;
			}	
			
			commit( connLocal );

			return true;
		}
		catch( SQLException e)
		{
			DbUtil.logError( methodName + e);
			DbUtil.logError( strSql );
			rollback( connLocal );
			throw e;				
		}
		catch( AddrbookException e)
		{
			DbUtil.logError( methodName + e);
			DbUtil.logError( strSql );
			rollback( connLocal );
			throw e;
		}
		finally
		{
			DbUtil.cleanUp(connLocal, pstmt, null );
		}
	}

	/**
	 * Passes a null connection, so the lookup uses a short-lived local connection.
	 */
	public UserAddrbook fetchUserAddrbook( long userAddrbookId ) throws SQLException 
	{
		return fetchUserAddrbook( (Connection)null, userAddrbookId );
	}
	
	/**
	 * Returns the joined relation and address data for one relation id, or null when there is no
	 * row. Phone loading is switched on by getUserAddrbook.
	 */
	public UserAddrbook fetchUserAddrbook( Connection conn, long userAddrbookId ) throws SQLException 
	{
		CliTransaction cli = new CliTransaction("SQL");
		cli.setFunctionName("fetchUserAddrbook");

		Connection connLocal = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String strSql = null;
		
		try
		{
			if( conn == null )
			{
				connLocal = getConnection();
				conn = connLocal;
			}
			
			// Uses a bound parameter here, while the list queries below embed values into the SQL
			// text.
			strSql = USER_ADDRBOOK_SELECT + 
				" from tn_user_addrbook t1, tn_addrbook t2 where t1.user_addrbook_id =? and t1.addrbook_id=t2.addrbook_id";
			cli.addData("Query",strSql);
			pstmt = conn.prepareStatement( strSql );
			pstmt.setLong( 1, userAddrbookId );
			rs = pstmt.executeQuery();
			DbUtil.logSelect( "UserAddrbookManager::fetchUserAddrbook query: " + strSql );
			UserAddrbook userAddrbook = null;
			if( rs.next() ) 
			{
				userAddrbook = getUserAddrbook( rs );
			}
			cli.setState("2");
			return userAddrbook;
		}
		catch( SQLException e )
		{
			DbUtil.logError( "UserAddrbookManager::fetchUserAddrbook:" + e );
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
	 * Looks up one relation row by its id. The result carries only the relation id, user id,
	 * addrbook id and owner flag; all address fields keep their defaults. It returns null when no
	 * row matches.
	 */
	private UserAddrbook fetchUserAddrbookRelation( Connection conn, long userAddrbookId ) throws SQLException 
	{
		Connection connLocal = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String strSql = null;
		CliTransaction cli = new CliTransaction("SQL");
		cli.setFunctionName("fetchUserAddrbookRelation");
		try
		{
			if( conn == null )
			{
				connLocal = getConnection();
				conn = connLocal;
			}
			
			// Selecting only relation columns keeps setUserAddrbookRelation's column reads valid
			// without joining tn_addrbook.
			strSql = "select user_addrbook_id,addrbook_id,user_id,is_owner from tn_user_addrbook where user_addrbook_id =? ";
			cli.addData("Query",strSql);
			pstmt = conn.prepareStatement( strSql );
			pstmt.setLong( 1, userAddrbookId );
			rs = pstmt.executeQuery();
			DbUtil.logSelect( "UserAddrbookManager::fetchUserAddrbookRelation query: " + strSql );
			UserAddrbook userAddrbook = null;
			if( rs.next() ) 
			{
				userAddrbook = new UserAddrbook( );
				setUserAddrbookRelation( rs, userAddrbook );
			}
			cli.setState("2");
			return userAddrbook;
		}
		catch( SQLException e )
		{
			DbUtil.logError( "UserAddrbookManager::fetchUserAddrbookRelation, " + e );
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
	 * Looks up the relation between one addrbook and one user, in either role. Only the first row
	 * is read if several match.
	 */
	private UserAddrbook fetchUserAddrbookRelation( Connection conn, long addrbookId, long userId ) throws SQLException 
	{
		CliTransaction cli = new CliTransaction("SQL");
		cli.setFunctionName("fetchUserAddrbookRelation");
		Connection connLocal = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String strSql = null;
		
		try
		{
			if( conn == null )
			{
				connLocal = getConnection();
				conn = connLocal;
			}
			
			// Matching on the pair rather than the relation id lets callers ask what role a given
			// user has on an addrbook.
			strSql = "select user_addrbook_id,addrbook_id,user_id,is_owner from tn_user_addrbook where addrbook_id =? and user_id=? ";
			cli.addData("Query",strSql);
			pstmt = conn.prepareStatement( strSql );
			pstmt.setLong( 1, addrbookId );
			pstmt.setLong( 2, userId );
			rs = pstmt.executeQuery();
			DbUtil.logSelect( "UserAddrbookManager::fetchUserAddrbookRelation query: " + strSql );
			UserAddrbook userAddrbook = null;
			if( rs.next() ) 
			{
				userAddrbook = new UserAddrbook( );
				setUserAddrbookRelation( rs, userAddrbook );
			}
			cli.setState("2");
			return userAddrbook;
		}
		catch( SQLException e )
		{
			DbUtil.logError( "UserAddrbookManager::fetchUserAddrbookRelation:" + e );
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
	 * Passes a null connection, so the called method commits or rolls back its own transaction.
	 */
	public boolean deleteSharedUserAddrbook( long userAddrbookId, long userId ) throws SQLException, AddrbookException
	{		
		return deleteSharedUserAddrbook( (Connection) null, userAddrbookId, userId );
	}

	/**
	 * Removes a relation by id under three rules. The user's own owner row deletes the whole entry
	 * through deleteUserAddrbook, and the user's own shared row removes just that link. Another
	 * user's row can be removed only by a user who holds an owner row for the same addrbook. It
	 * returns false for an unknown id and throws for any other caller.
	 */
	public boolean deleteSharedUserAddrbook( Connection conn, long userAddrbookId, long userId ) throws SQLException, AddrbookException
	{
		Connection connLocal = null;
		PreparedStatement pstmt = null;
		String strSql = null;

		String methodName = "UserAddrbookManager::deleteSharedUserAddrbook:";
		try
		{
			checkUserIdValid( userId, methodName );
			
			if( conn == null )
			{
				connLocal = getConnection();
				connLocal.setAutoCommit(false);
				conn = connLocal;
			}

			// This row's user id and owner flag decide which of the three cases applies.
			UserAddrbook userAddrbook = fetchUserAddrbookRelation( conn, userAddrbookId );
			if( userAddrbook == null )
			{
				String msg = "there is no record whose id is ["+userAddrbookId+"]";
				DbUtil.logError( methodName + msg);
				rollback( connLocal );
				return false;
			}

			//userAddrbook is userId's own
			if( userAddrbook.getUserId() == userId )
			{
				//userAddrbook is owned by userId, call deleteUserAddrbook() to delete whole address
				if( userAddrbook.isOwner() )
				{
					// With the connection passed in, deleteUserAddrbook leaves the commit to this
					// method, which commits or rolls back based on its result.
					boolean result = deleteUserAddrbook( conn, userAddrbookId, userId );
					if( result )
						commit( connLocal );
					else
						rollback( connLocal );
					return result;
				}
				else//userAddrbook is shared by userId, should not delete the address, just delete the user relation
				{
					// Leaves the addrbook and other users' links in place.
					deleteUserAddrbookRelation( conn, userAddrbookId );
					commit( connLocal );
					return true;
				}
			}
		
			//is userId the owner of this addrbook?
			UserAddrbook uab = fetchUserAddrbookRelation( conn, userAddrbook.getAddrbookId(), userId );
			if( uab == null || uab.isOwner() == false )
			{
				String msg = "only the sharer himself or the addrbook owner can delete the relation.";
				DbUtil.logError( methodName + msg);
				rollback( connLocal );
				throw new AddrbookException(  msg );
			}
			
			//owner deletes the relation
			deleteUserAddrbookRelation( conn, userAddrbookId );
			// Only the single relation is gone; the owner's entry remains.
			commit( connLocal );
			return true;
		}
		catch( SQLException e)
		{
			DbUtil.logError( methodName + e);
			DbUtil.logError( strSql );
			rollback( connLocal );
			throw e;					
		}
		catch( AddrbookException e)
		{
			DbUtil.logError( methodName + e);
			DbUtil.logError( strSql );
			rollback( connLocal );
			throw e;
		}
		finally
		{
			DbUtil.cleanUp(connLocal, pstmt, null );
		}
	}

	/**
	 * Deletes one relation row by id and returns the number of rows removed (0 if the id is
	 * unknown). When it opens its own connection, it commits immediately.
	 */
	private int deleteUserAddrbookRelation( Connection conn, long userAddrbookId ) throws SQLException 
	{
		Connection connLocal = null;
		String strSql = null;
		CliTransaction cli = new CliTransaction("SQL");
		cli.setFunctionName("deleteUserAddrbookRelation");
		try
		{
			if( conn == null )
			{
				connLocal = getConnection();
				connLocal.setAutoCommit(false);
				conn = connLocal;
			}
			
			int resultCount = 0;
			
			// The long id is concatenated into the statement text, and DbUtil.execSql runs it.
			strSql = "delete from tn_user_addrbook where user_addrbook_id =" + userAddrbookId;
			cli.addData("Query",strSql);
			resultCount += DbUtil.execSql( conn, strSql );
			commit( connLocal );
			cli.setState("2");
			return resultCount;
		}
		catch( SQLException e )
		{
			DbUtil.logError( "UserAddrbookManager::deleteUserAddrbookRelation:" + e );
			DbUtil.logError( strSql );
			rollback( connLocal );
			cli.setStatus(e);
			throw e;
		}
		finally
		{
			DbUtil.cleanUp(connLocal);
			cli.complete();
		}
	}

	/**
	 * Returns all of the user's owned and shared entries joined to their address data, ordered by
	 * relation id, which follows sequence order.
	 */
	public List fetchAll( long userId ) throws SQLException
	{
		String strSql = null;

		strSql = USER_ADDRBOOK_SELECT 
			+ USER_ADDRBOOK_AND_ADDRBOOK 
			+ genUserIdString( userId )
			+ " order by user_addrbook_id";

		return fetchCommon( strSql, "fetchAll" );		
	}
	
	/**
	 * Filters the user's entries by column and value pairs, a category id list and an order-by
	 * clause. Each map entry adds a case-insensitive substring match on a t2 column. Every column
	 * name must pass isSqlName, and the order clause must pass isOrderByList, or an SQLException
	 * is thrown before any query runs.
	 */
	public List fetchAllByCondition( long userId, Map map, String strCategory,String strOrderBy )
	throws SQLException
	{
		String strSql = null;

		strSql = USER_ADDRBOOK_SELECT 
			+ USER_ADDRBOOK_AND_ADDRBOOK 
			+ genUserIdString( userId );
		
		if( map != null && map.size() > 0 )
		{
			Set keySet = map.keySet();
			
			Iterator it = keySet.iterator();
			while( it.hasNext() )
			{
				// Keys must be String column names of tn_addrbook, since each one is placed after
				// "t2.", and values must be Strings.
				String strCol = (String)it.next();
				if( !AbManagerImpBase.isSqlName( strCol ) )
					throw new SQLException( "Invalid column name: " + strCol );
				String strVal = (String)map.get(strCol);
				// The value is upper-cased with the inherited toUpperCase and quote-escaped before
				// being put inside '%...%'. For example, city=paris adds "and ( upper(t2.city)
				// like '%PARIS%' )".
				strSql += "and ( upper(t2."+strCol+") like '%"+AbManagerImpBase.escapeQuotes( String.valueOf(toUpperCase(strVal)) )+"%' ) ";
			}
		}
		if( strCategory != null && strCategory.length() > 0 )
		{
			// strCategory is turned into an id list by AbManagerImpBase.toIdList and used in an
			// in-clause.
			strSql += "and category_id in ( "+AbManagerImpBase.toIdList( strCategory )+" ) ";
		}
		
		if( strOrderBy != null && strOrderBy.length() > 0 )
		{
			if( !AbManagerImpBase.isOrderByList( strOrderBy ) )
				throw new SQLException( "Invalid order by clause: " + strOrderBy );
			// addrbook_id exists in both joined tables, so it is qualified with t2. Other order
			// columns are used as given.
			if( strOrderBy.equalsIgnoreCase("addrbook_id") )
				strSql += "order by t2."+strOrderBy;
			else
				strSql += "order by "+strOrderBy;
		}

		return fetchCommon( strSql, "fetchAllByCondition" );		
	}
	
	/**
	 * Builds the same where clause as fetchAllByCondition, without ordering, and returns the row
	 * count. The two must stay in step for paging totals to match.
	 */
	public int fetchAllByConditionCount( long userId, Map map, String strCategory) throws SQLException
	{
		String strSql = null;

		strSql = COUNT_SELECT 
			+ USER_ADDRBOOK_AND_ADDRBOOK 
			+ genUserIdString( userId );
		
		if( map != null && map.size() > 0 )
		{
			Set keySet = map.keySet();
			
			Iterator it = keySet.iterator();
			while( it.hasNext() )
			{
				String strCol = (String)it.next();
				if( !AbManagerImpBase.isSqlName( strCol ) )
					throw new SQLException( "Invalid column name: " + strCol );
				String strVal = (String)map.get(strCol);
				strSql += "and ( upper(t2."+strCol+") like '%"+AbManagerImpBase.escapeQuotes( String.valueOf(toUpperCase(strVal)) )+"%' ) ";
			}
		}
		if( strCategory != null && strCategory.length() > 0 )
		{
			strSql += "and category_id in ( "+AbManagerImpBase.toIdList( strCategory )+" ) ";
		}

		return fetchCountCommon( strSql, "fetchAllByConditionCount" );		
	}


	/**
	 * Fragment order matters: the user filter and category filter extend the where clause, and the
	 * order by must come last.
	 */
	private static String genFetchAllOrderSql( long userId, int sortBy, int categoryKey )
	{
		return USER_ADDRBOOK_SELECT 
			+ USER_ADDRBOOK_AND_ADDRBOOK 
			+ genUserIdString( userId )
			+ genCategoryString( categoryKey )
			+ genOrderByString( sortBy );
	}

	/**
	 * Returns every matching row with no paging.
	 */
	public List fetchAllOrder( long userId, int sortBy, int categoryKey ) throws SQLException
	{
		String strSql = null;
		strSql = genFetchAllOrderSql( userId, sortBy, categoryKey);
		return fetchCommon( strSql, "fetchAllOrder" );		
	}

	/**
	 * Returns one page: pageNo starts at 1. Page 3 with size 10 gives minRow 20 and maxRow 31,
	 * which selects rows 21 through 30 of the ordered result.
	 */
	public List fetchAllOrder( long userId, int sortBy, int categoryKey, int pageSize, int pageNo ) throws SQLException
	{
		// Neither value is range-checked, so a pageNo of 0 or below yields a non-positive maxRow
		// and an empty page.
		int minRow = getMinRow( pageNo, pageSize );
		int maxRow = getMaxRow( pageNo, pageSize );

		String strSql = null;
		strSql = genFetchAllOrderSql( userId, sortBy, categoryKey);
		strSql = genPagingSql( strSql, maxRow, minRow );		

		return fetchCommon( strSql, "fetchAllOrder" );		
	}

	/**
	 * Has no sortBy argument because ordering does not affect a count.
	 */
	public int fetchAllOrderCount( long userId, int categoryKey ) throws SQLException
	{
		String strSql = null;
		strSql = COUNT_SELECT 
			+ USER_ADDRBOOK_AND_ADDRBOOK 
			+ genUserIdString( userId )
			+ genCategoryString( categoryKey );

		return fetchCountCommon( strSql, "fetchAllOrderCount" );		
	}

	/**
	 * Same as genFetchAllOrderSql, with the search condition inserted before the category filter
	 * and ordering.
	 */
	private static String genFetchAllSearchSql( long userId, int sortBy, String searchKey, int categoryKey  )
	{
		return USER_ADDRBOOK_SELECT 
			+ USER_ADDRBOOK_AND_ADDRBOOK 
			+ genUserIdString( userId )
			+ genSearchString( searchKey )
			+ genCategoryString( categoryKey )
			+ genOrderByString( sortBy );
	}
	
	/**
	 * An empty or null searchKey adds no condition, so the result matches fetchAllOrder.
	 */
	public List fetchAllSearch( long userId, int sortBy, String searchKey, int categoryKey ) throws SQLException
	{
		String strSql = null;
		strSql = genFetchAllSearchSql( userId, sortBy, searchKey, categoryKey );
		return fetchCommon( strSql, "fetchAllSearch" );		
	}

	/**
	 * Paged search using the same rownum window as fetchAllOrder.
	 */
	public List fetchAllSearch( long userId, int sortBy, String searchKey, int categoryKey, 
		int pageSize, int pageNo ) throws SQLException
	{
		int minRow = getMinRow( pageNo, pageSize );
		int maxRow = getMaxRow( pageNo, pageSize );

		String strSql = null;
		strSql = genFetchAllSearchSql( userId, sortBy, searchKey, categoryKey );
		strSql = genPagingSql( strSql, maxRow, minRow );		

		return fetchCommon( strSql, "fetchAllSearch" );		
	}

	/**
	 * Count that pairs with fetchAllSearch, using the same filters without ordering.
	 */
	public int fetchAllSearchCount( long userId, String searchKey, int categoryKey ) throws SQLException
	{
		String strSql = null;

		strSql = COUNT_SELECT 
			+ USER_ADDRBOOK_AND_ADDRBOOK 
			+ genUserIdString( userId )
			+ genSearchString( searchKey )
			+ genCategoryString( categoryKey );

		return fetchCountCommon( strSql, "fetchAllSearchCount" );		
	}
		
	/**
	 * sortBy chooses both the column whose initial is filtered and the ordering. Values outside 1
	 * to 3 throw from genInitialString, even though genOrderByString alone would accept them.
	 */
	private static String genFetchInitialOrderSql( long userId, int sortBy, 
		int searchInitialKey, int categoryKey ) throws AddrbookException
	{
		return USER_ADDRBOOK_SELECT 
		+ USER_ADDRBOOK_AND_ADDRBOOK 
		+ genUserIdString( userId )
		+ genInitialString( searchInitialKey, sortBy )
		+ genCategoryString( categoryKey )
		+ genOrderByString( sortBy );
	}
	
	/**
	 * The AddrbookException comes from building the SQL, before any connection is opened.
	 */
	public List fetchInitialOrder( long userId, int sortBy, 
		int searchInitialKey, int categoryKey  ) throws SQLException, AddrbookException
	{
		String strSql = null;
		strSql = genFetchInitialOrderSql( userId, sortBy, searchInitialKey, categoryKey );

		return fetchCommon( strSql, "fetchInitialOrder" );		
	}

	/**
	 * Paged form of the initial-letter listing.
	 */
	public List fetchInitialOrder( long userId, int sortBy, 
		int searchInitialKey, int categoryKey, int pageSize, int pageNo ) throws SQLException, AddrbookException
	{
		int minRow = getMinRow( pageNo, pageSize );
		int maxRow = getMaxRow( pageNo, pageSize );

		String strSql = null;
		strSql = genFetchInitialOrderSql( userId, sortBy, searchInitialKey, categoryKey );
		strSql = genPagingSql( strSql, maxRow, minRow );		

		return fetchCommon( strSql, "fetchInitialOrder" );		
	}
	
	/**
	 * Count for the initial-letter listing. It still needs sortBy because the filtered column
	 * depends on it.
	 */
	public int fetchInitialOrderCount( long userId, int sortBy, 
		int searchInitialKey, int categoryKey ) throws SQLException, AddrbookException
	{
		String strSql = null;
		strSql = COUNT_SELECT 
			+ USER_ADDRBOOK_AND_ADDRBOOK 
			+ genUserIdString( userId )
			+ genInitialString( searchInitialKey, sortBy )
			+ genCategoryString( categoryKey );

		return fetchCountCommon( strSql, "fetchInitialOrderCount" );		
	}
	
	/**
	 * Selects entries whose sort column is null or does not start with a letter from A to Z.
	 */
	private static String genFetchUnUsualOrderSql( long userId, int sortBy, int categoryKey ) throws AddrbookException
	{
		return USER_ADDRBOOK_SELECT 
		+ USER_ADDRBOOK_AND_ADDRBOOK 
		+ genUserIdString( userId )
		+ genUnUsualString( sortBy )
		+ genCategoryString( categoryKey )
		+ genOrderByString( sortBy );
	}
	
	/**
	 * Invalid sortBy values throw before any query runs.
	 */
	public List fetchUnUsualOrder( long userId, int sortBy, int categoryKey ) throws SQLException, AddrbookException
	{
		String strSql = null;
		strSql = genFetchUnUsualOrderSql( userId, sortBy, categoryKey );
		return fetchCommon( strSql, "fetchUnUsualOrder" );		
	}

	/**
	 * Paged form of the non-letter listing.
	 */
	public List fetchUnUsualOrder( long userId, int sortBy, int categoryKey, int pageSize, int pageNo )
	throws SQLException, AddrbookException
	{
		int minRow = getMinRow( pageNo, pageSize );
		int maxRow = getMaxRow( pageNo, pageSize );

		String strSql = null;
		strSql = genFetchUnUsualOrderSql( userId, sortBy, categoryKey );
		strSql = genPagingSql( strSql, maxRow, minRow );		

		return fetchCommon( strSql, "fetchUnUsualOrder" );		
	}
	
	/**
	 * Count for the non-letter listing, using the same filters without ordering.
	 */
	public int fetchUnUsualOrderCount( long userId, int sortBy, int categoryKey ) throws SQLException, AddrbookException 
	{
		String strSql = null;
		strSql = COUNT_SELECT 
			+ USER_ADDRBOOK_AND_ADDRBOOK 
			+ genUserIdString( userId )
			+ genUnUsualString( sortBy )
			+ genCategoryString( categoryKey );

		return fetchCountCommon( strSql, "fetchUnUsualOrderCount" );	
	}

	
	// sortBy: 1 = first name, 2 = last name, 3 = company
	private static String genOrderByString( int sortBy )
	{
		// Each choice adds the other two name columns as tie-breakers. Any value other than 1, 2
		// or 3 falls back to relation-id order rather than failing.
		if( sortBy == 1 )
			return " order by first_name, last_name, company";
		else if( sortBy == 2 )
			return " order by last_name, first_name, company";
		else if( sortBy == 3 )
			return " order by company, first_name, last_name";
		else
			return " order by user_addrbook_id";
	}

	// categoryKey 1 selects all categories
	private static String genCategoryString( int categoryKey )
	{
		// Any other value, including 0 or a negative number, filters by exact match, so a key of 0
		// returns only entries whose category_id is 0.
		if( categoryKey == 1 )
			return "";
		else
			return " and category_id = " + categoryKey + " ";
	}

	/**
	 * The trailing space lets the next fragment be appended directly.
	 */
	private static String genUserIdString( long userId )
	{
		return " and t1.user_id =" + userId + " ";
	}

	/**
	 * Matches the key as a substring of the name, company or address columns. Street, city,
	 * province and postal code are wrapped in upper(), while first_name, last_name and company are
	 * compared as stored. A null or empty key returns an empty string, so no filter is added.
	 */
	private static String genSearchString( String searchKey )
	{
		StringBuffer buf = new StringBuffer();
		if( DbUtil.isNullOrEmpty( searchKey) == false )
		{
			// Upper-casing means mixed-case address values still match, and doubling single quotes
			// keeps a key such as O'Brien inside the SQL literal.
			searchKey = searchKey.toUpperCase().replace( "'", "''" );
			
			buf.append( "and ( " );
			buf.append( "first_name like '%"+searchKey+"%' " );
			buf.append( "or last_name like '%"+searchKey+"%' " );
			buf.append( "or company like '%"+searchKey+"%' " );
			buf.append( "or upper(street) like '%"+searchKey+"%' " );
			buf.append( "or upper(city) like '%"+searchKey+"%' " );
			buf.append( "or upper(province) like '%"+searchKey+"%' " );
			buf.append( "or upper(postal_code) like '%"+searchKey+"%' " );
			buf.append( ")" );
		}
		return buf.toString();
	}

	/**
	 * Maps sortBy 1, 2 and 3 to first_name, last_name and company, and throws for anything else.
	 */
	private static String genUnUsualString( int sortBy ) throws AddrbookException
	{
		String strFLName = new String(); 
		if( sortBy == 1 )
			strFLName = "first_name";
		else if( sortBy == 2 )
			strFLName = "last_name";
		else if( sortBy == 3 ) 
			strFLName = "company";
		else
		{
			String msg = "parameter sortBy not valid";
			throw new AddrbookException( msg );
		}
		
		// Takes the first character of the chosen column, which is then compared with 'A' and 'Z'.
		String initial = new StringBuffer().append("SUBSTR(").append(strFLName).append(",1,1)").toString();
		
		// Keeps rows whose first character sorts before 'A' or after 'Z', such as digits, or whose
		// value is null. Lowercase initials sort after 'Z' in the usual character order, so they
		// also match.
		String strSql = "and ("+strFLName+" IS NULL or 'A'>"+initial+" or "+initial+" >'Z' )";
		
		return strSql;
	}

	/**
	 * Turns a letter-group key into a prefix filter on the column chosen by sortBy. sortBy is
	 * validated first, so a bad sortBy is reported before a bad key.
	 */
	private static String genInitialString( int searchInitialKey, int sortBy ) throws AddrbookException
	{
		String strSql = "";
		String strFLName = "";
		if( sortBy == 1 )
			strFLName = "first_name";
		else if( sortBy == 2 )
			strFLName = "last_name";
		else if( sortBy == 3 ) 
			strFLName = "company";
		else
		{
			String msg = "parameter sortBy not valid";
			throw new AddrbookException( msg );
		}
		
		// Keys 3 to 10 each cover three letters in order (3 is A-C, 4 is D-F, up to 10 is V-X),
		// and 11 covers Y and Z. Any other key throws.
		switch( searchInitialKey )
		{
			case 3	: 
				strSql += "and ( " + strFLName + " like 'A%' ";
				strSql += "or " + strFLName + " like 'B%' ";
				strSql += "or " + strFLName + " like 'C%') ";
				break;
			case 4	:
				strSql += "and ( " + strFLName + " like 'D%' ";
				strSql += "or " + strFLName + " like 'E%' ";
				strSql += "or " + strFLName + " like 'F%') ";
				break;
			case 5	: 
				strSql += "and ( " + strFLName + " like 'G%' ";
				strSql += "or " + strFLName + " like 'H%' ";
				strSql += "or " + strFLName + " like 'I%') ";
				break;
			case 6	:
				strSql += "and ( " + strFLName + " like 'J%' ";
				strSql += "or " + strFLName + " like 'K%' ";
				strSql += "or " + strFLName + " like 'L%') ";
				break;
			case 7	: 
				strSql += "and ( " + strFLName + " like 'M%' ";
				strSql += "or " + strFLName + " like 'N%' ";
				strSql += "or " + strFLName + " like 'O%') ";
				break;
			case 8	:
				strSql += "and ( " + strFLName + " like 'P%' ";
				strSql += "or " + strFLName + " like 'Q%' ";
				strSql += "or " + strFLName + " like 'R%') ";
				break;
			case 9	: 
				strSql += "and ( " + strFLName + " like 'S%' ";
				strSql += "or " + strFLName + " like 'T%' ";
				strSql += "or " + strFLName + " like 'U%') ";
				break;
			case 10	:
				strSql += "and ( " + strFLName + " like 'V%' ";
				strSql += "or " + strFLName + " like 'W%' ";
				strSql += "or " + strFLName + " like 'X%') ";
				break;
			// The last group has only two letters, since the alphabet runs out after X.
			case 11	: 
				strSql += "and ( " + strFLName + " like 'Y%' ";
				strSql += "or " + strFLName + " like 'Z%') ";
				break;
			// Keys 1 and 2 are not groups here and fall through to this error.
			default: 
			{
				String msg = "parameter searchInitialKey not valid";
				throw new AddrbookException( msg );
			}
		}

		return strSql;
	}
	
	/**
	 * Draws the next relation id from the sequence. A null connection is rejected up front.
	 */
	private static long getUserAddrbookId( Connection conn ) throws SQLException 
	{
		if( conn == null )
		{
			throw new SQLException("Null connection in getUserAddrbookId()");		
		}

		try
		{
			// Reads the sequence on the caller's connection so the id belongs to the same session
			// as the insert.
			return DbUtil.sqlLong( conn, "select tn_user_addrbook_id_seq.NextVal from dual" );
		}
		catch( SQLException e )
		{
			throw e;
		}
	}

	/**
	 * Maps the current result-set row to a full UserAddrbook and returns null when the result set
	 * is null.
	 */
	private static UserAddrbook getUserAddrbook( ResultSet rs ) throws SQLException
	{
		if( rs == null )
		{
			DbUtil.logError( "UserAddrbookManager::getUserAddrbook, null resultset" );
			return null;
		}
		
		UserAddrbook userAddrbook = new UserAddrbook( );
		// List and single fetches mark the entry so that its phones can be loaded, unlike the
		// insert paths, which switch this off.
		userAddrbook.setNeedLoadPhone( true );
		setUserAddrbookRelation( rs, userAddrbook );
		setAddrbook( rs, userAddrbook );

		return userAddrbook;
	}

	/**
	 * Copies the relation id, user id, addrbook id and owner flag from the current row. The result
	 * set must include these four columns, which both the relation queries and
	 * USER_ADDRBOOK_SELECT provide.
	 */
	private static void setUserAddrbookRelation( ResultSet rs, UserAddrbook userAddrbook ) throws SQLException
	{
		if( rs == null || userAddrbook == null )
		{
			DbUtil.logError( "UserAddrbookManager::setUserAddrbookRelation, null parameter" );
			return;
		}
		
		userAddrbook.setUserAddrbookId( rs.getLong("user_addrbook_id") );
		userAddrbook.setUserId( rs.getLong("user_id") );
		userAddrbook.setAddrbookId( rs.getLong("addrbook_id") );
		// Only 1 counts as owner; 0 and any other value are treated as a shared link.
		int isOwner = rs.getInt("is_owner");
		if( isOwner == 1 )
		{
			userAddrbook.setOwner( true );
		}
		else
		{
			userAddrbook.setOwner( false );
		}
		return ;
	}

	/**
	 * Zero-based count of rows before the page. Page 1 with size 20 gives 0.
	 */
	private static int getMinRow( int pageNo, int pageSize )
	{
		return ( pageNo - 1 ) * pageSize;
	}

	/**
	 * One past the page's last row, because genPagingSql uses a strict less-than. Page 1 with size
	 * 20 gives 21.
	 */
	private static int getMaxRow( int pageNo, int pageSize )
	{
		return ( pageNo  *  pageSize ) + 1;
	}

	/**
	 * The inner query must already be ordered, because rownum is assigned to the sorted rows in
	 * the middle query. Filtering rno in the outer query keeps rows after minRow.
	 */
	private static String genPagingSql( String notPagingSql, int maxRow, int minRow )
	{
		return "select * from (select rownum rno, a.* from ("
		+ notPagingSql + ")a where rownum<"+maxRow+") where rno>"+minRow;
	}

	/**
	 * Runs a fully built select on a fresh connection and maps every row through getUserAddrbook.
	 * It returns an empty list when nothing matches.
	 */
	private List fetchCommon( String strSql, String methodName )
	throws SQLException
	{
		CliTransaction cli = new CliTransaction("SQL");
		cli.setFunctionName("fetchCommon");
		cli.addData("Query",strSql);

		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		try
		{
			conn = getConnection();
			// A plain Statement is used because all values are already part of the SQL text.
			stmt = conn.createStatement();
			rs = stmt.executeQuery( strSql );
			DbUtil.logSelect( "UserAddrbookManager::" + methodName + " query: " + strSql );
			List uabList = new ArrayList( );
			while( rs.next() )
			{
				UserAddrbook userAddrbook = getUserAddrbook( rs );
				uabList.add( userAddrbook );
			}
			cli.setState("2");
			return uabList;
		}
		catch( SQLException e )
		{
			DbUtil.logError( "UserAddrbookManager::"+methodName+":" + e );
			DbUtil.logError( strSql );
			cli.setStatus(e);
			throw e;
		}
		finally
		{
			DbUtil.cleanUp(conn, stmt, rs);
			cli.complete();
		}
	}

	/**
	 * Runs a fully built count query and returns the first column of the first row, or 0 when no
	 * row is returned.
	 */
	private int fetchCountCommon( String strSql, String methodName )
	throws SQLException
	{
		CliTransaction cli = new CliTransaction("SQL");
		cli.setFunctionName("fetchCountCommon");
		cli.addData("Query",strSql);
		
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		try
		{
			conn = getConnection();
			stmt = conn.createStatement();
			rs = stmt.executeQuery( strSql );
			DbUtil.logSelect( "UserAddrbookManager::" + methodName + " query: " + strSql );
			int count = 0;
			// count(*) always returns one row; the check covers any query that returns none.
			if( rs.next() )
			{
				count = rs.getInt( 1 );
			}
			cli.setState("2");
			return count;
		}
		catch( SQLException e )
		{
			DbUtil.logError( "UserAddrbookManager::"+methodName+":" + e );
			DbUtil.logError( strSql );
			cli.setStatus(e);
			throw e;
		}
		finally
		{
			DbUtil.cleanUp(conn, stmt, rs);
			cli.complete();
		}
	}

	/**
	 * Zero and negative ids are rejected with an AddrbookException after the method name and
	 * message are logged.
	 */
	private void checkUserIdValid( long userId, String methodName ) throws AddrbookException
	{
		if( userId <= 0 )
		{
			String msg = "userId should larger than 0.";
			DbUtil.logError( methodName + msg);
			throw new AddrbookException(  msg );
		}
	}
}
