/*
 * Stores and retrieves messages, per-user delivery records, user families and assistance messages
 * in database tables, using Oracle-style sequences read from dual and TO_DATE literals. Each
 * public operation checks out its own pooled connection through getConnection, builds SQL, and
 * releases the connection in a finally block through DbUtil.cleanUp. Adding a message raises the
 * tln_msg_read flag in tn_login for the addressed user or family. Marking a message read either
 * writes a delivery record or deletes the message, then clears the flag once nothing unread
 * remains. Each user's delivery records are trimmed to a bounded history.
 */
package com.belrebex.db.telenav.msg;

import com.belrebex.db.DbUtil;
import com.belrebex.db.user.UserManagerImp;
import com.belrebex.util.Timer;
import com.belrebex.util.codec.Base64Decoder;
import com.belrebex.util.codec.Base64Encoder;
import com.belrebex.util.codec.Base64FormatException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

public class TeleNavMessageManager
{
	/**
	 * Upper bound on delivery records kept per user; addTeleNavMessageRecord deletes the oldest
	 * rows once a user's count exceeds it.
	 */
	public static final int RECORD_HISTORY_LENGTH = 5;
	public static final int SYSTEM_MESSAGE = 1;
	public static final int ADVISORY_MESSAGE = 2;
	public static final int MULTICAST_MESSAGE = 1;
	public static final int BROADCAST_MESSAGE = 2;
	public static final int DIRECT_MESSAGE = 3;

	/**
	 * Every method in this class that calls this releases the connection in its finally block; the
	 * Timer reports how long the checkout from the "mypna" pool took.
	 */
	protected Connection getConnection() throws SQLException
	{
		Timer timer = new Timer();
		Connection conn = DbUtil.getConnectionFromPool("mypna");
		timer.display(1, "conn to pna");
		return conn;
	}

    /**
     * A null input and malformed Base64 both yield "", so a caller cannot tell an empty payload
     * from a bad one.
     */
    public static String decodeString(String strInput)
    {
        if(null == strInput) return "";

        try
        {
          Base64Decoder decoder = new Base64Decoder(strInput);
          return decoder.processString();
        }
        catch (Base64FormatException ex)
        {
          return "";
        }

    }

    /**
     * A null input yields "" rather than an encoding.
     */
    public static String encodeString(String strInput)
    {
        if(null == strInput) return "";

        Base64Encoder encoder = new Base64Encoder(strInput);
        return encoder.processString();
    }


	/**
	 * Returns a complete TO_DATE(...) SQL fragment meant to be concatenated into a statement, or
	 * null for a null date.
	 */
	public static String formatDate(Date date)
	{
		if (null != date)
		{
			// The text the TO_DATE mask below reads, e.g. "January 5, 2004 3:30:32 PM": the JDK's
			// LONG format now reads "January 5, 2004 at 3:30:32 PM PST", which it does not fit.
			DateFormat df = new SimpleDateFormat("MMMM d, yyyy h:mm:ss a", Locale.US);
			// Formats in the JVM's default zone, so the stored value is local wall-clock time with
			// no zone recorded; the h and a fields give a 1 to 12 hour plus AM/PM marker, matching
			// the HH:MI:SS AM mask.
			df.setTimeZone(TimeZone.getDefault());

			String str = df.format(date);
			String strOut = "TO_DATE('";

			strOut += str;
			strOut += "', 'MONTH DD, YYYY HH:MI:SS AM')";

			return strOut;
		}

		return null;
	}

	/**
	* @return long for the next available TELENAV_MESSAGE_ID
	*/
	public long messageIdNextVal(Connection conn) throws SQLException
	{
		if (null == conn)
			throw new SQLException("Null connection in messageId.nextVal()");

		try
		{
			// Each call consumes a sequence value, so an insert that later fails leaves a gap in
			// message ids.
			return DbUtil.sqlLong(conn,
					"select telenav_message_id_seq.NextVal from dual");
		}
		catch (SQLException e)
		{
			throw e;
		}
	}

	/**
	* @return long for the next available TELENAV_FAMILY_ID
	*/
	public long familyIdNextVal(Connection conn) throws SQLException
	{
		if (null == conn)
			throw new SQLException("Null connection in familyId.nextVal()");

		try
		{
			return DbUtil.sqlLong(conn,
					"select telenav_family_id_seq.NextVal from dual");
		}
		catch (SQLException e)
		{
			throw e;
		}
	}


	/**
	* @return long for the next available TELENAV_RECORD_ID
	*/
	public long recordIdNextVal(Connection conn) throws SQLException
	{
		if (null == conn)
			throw new SQLException("Null connection in recordId.nextVal()");

		try
		{
			return DbUtil.sqlLong(conn,
					"select telenav_record_id_seq.NextVal from dual");
		}
		catch (SQLException e)
		{
			throw e;
		}
	}


	/**
	* TeleNavMessage following message properties must be set
	* Priority, MessageType, UserId, UserFamilyId,
	* Content, StartDate, ExpirationDate, TTL
	* @return long >0 for new TeleNavMessage's messageId;
	*         <=0 otherwise
	*/
	public long addTeleNavMessage(
		TeleNavMessage msg)
			throws SQLException
	{
		Connection conn = null;
		String strSql = "";

		long messageId = 0;

		try
		{
		  conn = getConnection();

		  messageId = messageIdNextVal(conn);

		  // The insert is positional, so the values must follow the table's column order: id,
		  // priority, type, user, family, content, start, expiration, ttl, address.
		  strSql = "insert into tn_telenav_message ";
		  strSql += "values ( ";

		  strSql += messageId + ", ";
		  strSql += msg.getPriority() + ", ";
		  strSql += msg.getMessage_type() + ", ";
		  strSql += msg.getUser_id() + ", ";
		  strSql += msg.getUser_family_id() + ", ";
		  strSql += DbUtil.toValue(msg.getContent()) + ", ";
		  // A null date makes formatDate return null, which string concatenation renders as the
		  // word null, so the column is stored as SQL NULL.
		  strSql += formatDate(msg.getStart_date()) + ", ";
		  strSql += formatDate(msg.getExpiration_date()) + ", ";
		  strSql += msg.getTtl() + ", ";
		  strSql += msg.getAddr_id() + " )";

		  // Anything other than exactly one inserted row is reported to the caller as 0, and no
		  // read flag is raised.
		  if (1 != DbUtil.execSql(conn, strSql))
			  messageId = 0;
		  else // set user_login flag on
		  {
		  	  // A user id of -1 marks a message not addressed to one user;
		  	  // fetchUnreadTeleNavMessage selects family messages by the same -1 value.
		  	  if (msg.getUser_id() != -1)
		  	  {
		  		strSql = "update tn_login set ";
		  		strSql += "tln_msg_read = 1 ";
		  		strSql += "where user_id = " + msg.getUser_id();

				DbUtil.execSql(conn, strSql);
		  	  } // user_id supplied
			  else if (msg.getUser_family_id() != 0)
			  {
				  // get family name for id from mapping
				  String family_name = (String)
						TeleNavMessage.idToNameMapping.get(""+msg.getUser_family_id());

				  if (family_name != null)
				  {
					  strSql = "update tn_login set ";
					  strSql += "tln_msg_read = 1 ";

					  // Family id 1 adds no WHERE clause, so the update raises the flag on every
					  // tn_login row; other ids reach only users whose tln_user_family equals the
					  // mapped name.
					  if (msg.getUser_family_id() != 1)
					  {
						  strSql +=
								  "where user_id in ( select user_id from tn_login ";
						  strSql +=
								  "where tln_user_family = " + DbUtil.toValue(family_name) + " )";
					  }

					  DbUtil.execSql(conn, strSql);
				  } // family_name is not null

			  } // family_id supplied
		  } // message added properly
		}
		catch (SQLException e)
		{
		  DbUtil.logError(
		    "TeleNavMessageManager::addTeleNavMessage, " + e);
		  // strSql is still "" if the failure happened while getting the connection or the
		  // sequence value.
		  DbUtil.logError(strSql);
		  throw e;
		}
		finally
		{
		  DbUtil.cleanUp(conn);
		}
		return messageId;
	}

	/**
	* specified properties must be set
	* @return boolean of success/failure of deleting specified message
	*/
	private boolean deleteTeleNavMessage(
		TeleNavMessage msg)
			throws SQLException
	{
		Connection conn = null;
		String strSql = "";

		try
		{
		  conn = getConnection();
		  // Delivery records are removed first, on the same connection, so no record is left
		  // pointing at the deleted message; a failure here skips the message delete.
		  if (!deleteRecords(msg.getMessage_id(), conn))
			return false;

		  strSql = "delete from tn_telenav_message ";
		  strSql += "where message_id = ";
		  strSql += msg.getMessage_id();

		  // True when at least one message row was deleted.
		  return (0 < DbUtil.execSql(conn, strSql));
		}
		catch (SQLException e)
		{
		  DbUtil.logError(
		    "TeleNavMessageManager::deleteTeleNavMessage, " + e);
		  DbUtil.logError(strSql);
		  throw e;
		}
		finally
		{
		  DbUtil.cleanUp(conn);
		}
	}
	/**
	* sets read = 0 for user
	*/
	private void setReadFlagOff(String userId)
			throws SQLException
	{
		Connection conn = null;
		PreparedStatement stmt = null;
		String strSql = "";

		try
		{
		  conn = getConnection();

		  strSql = "update tn_login set ";
		  strSql += "tln_msg_read = 0 ";
		  strSql += "where user_id = ?";

		  stmt = conn.prepareStatement(strSql);
		  // The user id is bound as a string, the same way fetchUnreadTeleNavMessage binds it.
		  stmt.setString(1, userId);
		  stmt.executeUpdate();
		}
		catch (SQLException e)
		{
		  DbUtil.logError(
		    "TeleNavMessageManager::setReadFlagOff, " + e);
		  DbUtil.logError(strSql);
		  throw e;
		}
		finally
		{
		  DbUtil.cleanUp(conn, stmt, null);
		}
	}

	/**
	* record that a family or broadcast messages has been read
	* OR delete individual message
	*/
	public boolean markMessageRead(String userId,
								   TeleNavMessage msg,
								   long family)
		throws SQLException
	{
		boolean result = false;
		// A family id other than 0 or -1 means a shared message: it stays in place and a delivery
		// record hides it from this user only. Any other message is deleted outright for everyone.
		if (msg.getUser_family_id() != 0
				&& msg.getUser_family_id() != -1)
		{
			TeleNavMessageRecord record =
				new TeleNavMessageRecord();
				record.setMessage_id(msg.getMessage_id());
				// Long.parseLong throws NumberFormatException for a non-numeric userId before
				// anything is written.
				record.setUser_id(Long.parseLong(userId));
				record.setDelivered_date(new Date());
			long newRecId = addTeleNavMessageRecord(record);

			result = (newRecId > 0);
		}
		else
		{ result = deleteTeleNavMessage(msg); }

		// fetchUnreadTeleNavMessage also clears the flag itself when its result is empty, and it
		// never returns null.
		Vector unreadMessages = fetchUnreadTeleNavMessage(userId, family);
		if (unreadMessages == null || unreadMessages.size() == 0 )
			setReadFlagOff(userId);

		return result;
	}

	/**
	* TeleNavMessageRecord following properties must be set
	* MessageId & UserId
	* @return long for the new record_id > 0
	*         <=0 otherwise
	*/
	private long insertTeleNavMessageRecord(
		TeleNavMessageRecord rcd)
			throws SQLException
	{
		Connection conn = null;
		String strSql = "";

		long recordId = 0;

		try
		{
		  conn = getConnection();
		  recordId = recordIdNextVal(conn);

		  // Positional insert in the order record id, message id, user id, delivered date.
		  strSql = "insert into tn_telenav_message_record ";
		  strSql += "values ( ";

		  strSql += recordId + ", ";
		  strSql += rcd.getMessage_id() + ", ";
		  strSql += rcd.getUser_id() + ", ";
		  strSql += formatDate(rcd.getDelivered_date()) + " )";

		  // Returning 0 here still consumes the record sequence value.
		  if (1 != DbUtil.execSql(conn, strSql))
			  return 0;
		}
		catch (SQLException e)
		{
		  DbUtil.logError(
		    "TeleNavMessageManager::insertTeleNavMessageRecord, " + e);
		  DbUtil.logError(strSql);
		  throw e;
		}
		finally
		{
		  DbUtil.cleanUp(conn);
		}
		return recordId;
	}

	/**
	* @return boolean of success/failure of deleting a specified record
	*/
	private boolean deleteRecord(
		long record_id)
			throws SQLException
	{
		Connection conn = null;
		String strSql = "";

		try
		{
		  conn = getConnection();

		  strSql = "delete from tn_telenav_message_record ";
		  strSql += "where record_id = ";
		  strSql += record_id;

		  // Success means exactly one row was removed; zero or several rows give false.
		  if (1 != DbUtil.execSql(conn, strSql))
			  return false;
		}
		catch (SQLException e)
		{
		  DbUtil.logError(
		    "TeleNavMessageManager::deleteRecord, " + e);
		  DbUtil.logError(strSql);
		  throw e;
		}
		finally
		{
		  DbUtil.cleanUp(conn);
		}
		return true;
	}

	/**
	* @return boolean of success/failure of deleting a all records
	* for a specified message
	*/
	private boolean deleteRecords(
		long message_id, Connection conn)
			throws SQLException
	{
		String strSql = "";

		try
		{
		  strSql = "delete from tn_telenav_message_record ";
		  strSql += "where message_id = ";
		  strSql += message_id;

		  // Zero deleted rows still counts as success, since a message may have no delivery
		  // records; the caller's connection is used and is not released here.
		  return (0 <= DbUtil.execSql(conn, strSql));
		}
		catch (SQLException e)
		{
		  DbUtil.logError(
		    "TeleNavMessageManager::deleteRecords, " + e);
		  DbUtil.logError(strSql);
		  throw e;
		}
	}

	/**
	* TeleNavMessageRecord following properties must be set
	* MessageId & UserId
	* @return long for the new record_id > 0
	*         <=0 otherwise
	*/
	public long addTeleNavMessageRecord(
		TeleNavMessageRecord rcd)
			throws SQLException
	{
		long recordId = 0;

	    recordId = insertTeleNavMessageRecord(rcd);

	    if (recordId != 0) // new record successfully added
	    {
	    	// Example: a user with 5 records receives a sixth, so historySize is 6 and one pass
	    	// deletes the earliest row, leaving 5, which ends the loop. If two rows shared the
	    	// earliest date, both go and 4 remain.
	    	int historySize = checkHistorySize(rcd.getUser_id());

	    	// Recounts the history after each pass, since deleteOldestRecord removes every row
	    	// sharing the earliest delivered date. Rows without a delivered date are never the
	    	// oldest, so the loop ends when a pass removes nothing.
	    	while (historySize > RECORD_HISTORY_LENGTH)
	    	{
	    		deleteOldestRecord(rcd.getUser_id());
	    		int newSize = checkHistorySize(rcd.getUser_id());
	    		if (newSize == historySize)
	    			break;
	    		historySize = newSize;
	    	} // truncate history, delete oldest record
	    } // created new record

	    return recordId;
	}

	private int checkHistorySize(long userId)
			throws SQLException
	{
		Connection conn = null;
		String strSql = "";

		try
		{
		  conn = getConnection();

		  // Counts the user's delivery records across all messages, not only the one just
		  // recorded.
		  strSql +=
		  	"select count(*) from tn_telenav_message_record ";
		  strSql += "where user_id = " + userId;

		  return DbUtil.sqlCount(conn, strSql);
		}
		catch (SQLException e)
		{
		  DbUtil.logError(
		    "TeleNavMessageManager::checkHistorySize, " + e);
		  DbUtil.logError(strSql);
		  throw e;
		}
		finally
		{
		  DbUtil.cleanUp(conn, null, null);
		}
	}

	private boolean deleteOldestRecord(
		long userId)
			throws SQLException
	{
		Connection conn = null;
		String strSql = "";

		try
		{
		  conn = getConnection();

		  strSql +=
		  	"delete from tn_telenav_message_record ";
		  // The min() subquery is limited to the same user, so only that user's earliest rows are
		  // removed.
		  strSql += "where user_id =" + userId + " ";
		  strSql += "and delivered_date = ";
		  strSql += " ( select min(delivered_date) ";
		  strSql += "from tn_telenav_message_record ";
		  strSql += "where user_id = " + userId + " ) ";

		  // True only when exactly one row went; addTeleNavMessageRecord ignores this value and
		  // recounts instead.
		  return (1 == DbUtil.execSql(conn, strSql));
		}
		catch (SQLException e)
		{
		  DbUtil.logError(
		    "TeleNavMessageManager::deleteOldestRecord, " + e);
		  DbUtil.logError(strSql);
		  throw e;
		}
		finally
		{
		  DbUtil.cleanUp(conn);
		}
	}

	/**
	* @return Vector<TeleNavMessage> fetch all messages
	*/
	public Vector fetchUnreadTeleNavMessage(String strUserId, long strFamily)
			throws SQLException
	{
		Vector result = new Vector();

		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		String strSql = "";
		// Counts the ? placeholders as they are appended; all of them are later bound to the same
		// strUserId.
		int userIdParams = 0;

		try
		{
		  conn = getConnection();

		  strSql += " select * from tn_telenav_message where ";
		  strSql += " ( user_id = ? or ";
		  userIdParams++;

		  // With a specific family, this selects that family's broadcast rows (user_id = -1). With
		  // -1, it selects every family whose name matches the user's tln_user_family through
		  // tn_user_family_def, which adds a third placeholder. Example: family 4 gives two
		  // placeholders, and family -1 gives three.
		  if (strFamily != -1)
		  {
			  strSql += " ( user_family_id = " +strFamily +
				  " and " + "user_id = -1) ) ";
		  }
		  else // need to check for all family ids for user's family name
		  {
			  strSql += " ( user_family_id in ";
			  strSql += "(select tn_user_family_id from tn_user_family_def ";
			  strSql += " where tn_user_family_name ";
			  strSql += "in (select tln_user_family from tn_login where ";
			  strSql += " user_id = ?) ) ";
			  userIdParams++;
			  strSql += "and user_id = -1) ) ";
		  } // family message supplied, select check for all families

		  // Drops messages that already have a delivery record for this user, which is how shared
		  // messages read through markMessageRead stop appearing.
		  strSql += " and message_id not in ";
		  strSql += " (select message_id from tn_telenav_message_record ";
		  strSql += " where user_id = ? ) ";
		  userIdParams++;

		  // Family id ascending puts direct messages (family 0) before family messages, then lower
		  // priority numbers, then newest start date.
		  strSql += " order by user_family_id asc, priority asc, start_date desc";

		  DbUtil.logSelect(" fetch messages: query = " + strSql);
		  stmt = conn.prepareStatement(strSql);
		  for (int i = 1; i <= userIdParams; i++)
			  stmt.setString(i, strUserId);
		  rs = stmt.executeQuery();
		  while (rs.next())
		  {
			TeleNavMessage message = getMessage(rs);
			// getMessage yields null for rows with id 0 or a read error, so those rows are
			// silently skipped.
			if (message != null)
				result.addElement(message);
		  }

		  // no messages fetched
		  if (result == null || result.size() == 0)
			  setReadFlagOff(strUserId);
		}
		catch (SQLException e)
		{
		  DbUtil.logError(
		    "BillingManager::fetchTransaction, " + e);
		  DbUtil.logError(strSql);
		  throw e;
		}
		finally
		{
		  DbUtil.cleanUp(conn, stmt, rs);
		}
		return result;
	}

	/**
	* @return boolean indicates whether a message has been delivered to specified
	* user
	*/
	public boolean isMessageDelivered(String strUserId, String content)
			throws SQLException
	{
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String strSql = "";

		try
		{
		  conn = getConnection();

		  strSql +=
		  	"select count(*) from tn_telenav_message ";
		  // Only messages addressed directly to this user count; family messages (user_id -1)
		  // never match.
		  strSql += "where user_id = ?";
		  strSql += " and content = ?";
		  strSql += " and message_id in ";
		  strSql += " (select message_id from tn_telenav_message_record ";
		  strSql += " where user_id = ? ) ";

		  stmt = conn.prepareStatement(strSql);
		  stmt.setString(1, strUserId);
		  stmt.setString(2, content);
		  stmt.setString(3, strUserId);
		  rs = stmt.executeQuery();

		  // rs.next() guards the case of no row, which is then treated as not delivered.
		  return rs.next() && rs.getInt(1) > 0;
		}
		catch (SQLException e)
		{
		  DbUtil.logError(
		    "BillingManager::isMessageDelivered, " + e);
		  DbUtil.logError(strSql);
		  throw e;
		}
		finally
		{
		  DbUtil.cleanUp(conn, stmt, rs);
		}
	}

	/**
	* @return boolean indicates whether a message has been produced (delivered or not)
	* yet for specified user
	*/
	public boolean isMessageProduced(String strUserId, String content)
			throws SQLException
	{
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String strSql = "";

		try
		{
		  conn = getConnection();

		  strSql += "select count(*) from tn_telenav_message ";
		  strSql += "where user_id = ?";
		  // Counts direct messages with identical content, whether or not a delivery record
		  // exists.
		  strSql += " and content = ?";

		  stmt = conn.prepareStatement(strSql);
		  stmt.setString(1, strUserId);
		  stmt.setString(2, content);
		  rs = stmt.executeQuery();

		  return rs.next() && rs.getInt(1) > 0;
		}
		catch (SQLException e)
		{
		  DbUtil.logError(
		    "BillingManager::isMessageProduced, " + e);
		  DbUtil.logError(strSql);
		  throw e;
		}
		finally
		{
		  DbUtil.cleanUp(conn, stmt, rs);
		}
	}
	/**
	* @return TeleNavMessage;
	*         null otherwise.
	*/
	private TeleNavMessage getMessage(ResultSet rs)
	  throws SQLException
	{
	  if (null == rs)
	  {
		DbUtil.logError(
		  "TeleNavMessageManager::getMessage, null parameter");
		return null;
	  }

	  try
	  {
		TeleNavMessage message = new TeleNavMessage();
		// Columns are read by label, so a renamed column surfaces as an SQLException that is
		// caught below.
		message.setMessage_id(rs.getLong("MESSAGE_ID"));
		message.setMessage_type(rs.getInt("MESSAGE_TYPE_ID"));
		message.setPriority(rs.getInt("PRIORITY"));
		message.setUser_id(rs.getLong("USER_ID"));
		message.setUser_family_id(rs.getLong("USER_FAMILY_ID"));
		message.setContent(rs.getString("CONTENT"));
		message.setStart_date(rs.getDate("START_DATE"));
		message.setExpiration_date(rs.getDate("EXPIRATION_DATE"));
		message.setTtl(rs.getLong("TTL"));
		message.setAddr_id(rs.getLong("ADDRESS_ID"));

		// JDBC getLong returns 0 for SQL NULL, so a row without a message id is treated as no
		// message.
		if (message.getMessage_id() == 0)
			return null;

		return message;
	  }
	  catch (SQLException e)
	  {
		// Read errors are logged and turned into null rather than rethrown, so one bad row does
		// not abort a fetch.
		DbUtil.logError(
		  "TeleNavMessageManager::getMessage, " + e);
		return null;
	  }
	}

	public long addFamily(String name)
		   throws SQLException
	{
		Connection conn = null;
		PreparedStatement stmt = null;
		String strSql = "";

		long familyId = 0;

		try
		{
		  conn = getConnection();

		  // The id comes from the family sequence; the insert is positional as id, then name.
		  familyId =  familyIdNextVal(conn);

		  strSql = "insert into tn_telenav_user_family_def ";
		  strSql += "values ( ";

		  strSql += "?, ";
		  strSql += "? )";

		  stmt = conn.prepareStatement(strSql);
		  stmt.setLong(1, familyId);
		  stmt.setString(2, name);

		  // Any count other than one reports 0, although the sequence value is consumed.
		  if (1 != stmt.executeUpdate())
			  familyId = 0;
		}
		catch (SQLException e)
		{
		  DbUtil.logError(
			"TeleNavMessageManager::addTeleNavMessage, " + e);
		  DbUtil.logError(strSql);
		  throw e;
		}
		finally
		{
		  DbUtil.cleanUp(conn, stmt, null);
		}
	  return familyId;
	}

	public boolean deleteFamily(long familyId)
		throws SQLException
	{
		Connection conn = null;
		String strSql = "";

		try
		{
		  conn = getConnection();

		  strSql = "delete from tn_telenav_user_family_def ";
		  strSql += "where user_family_id = ";
		  strSql += familyId;

		  // Success means exactly one family row was removed.
		  if (1 != DbUtil.execSql(conn, strSql))
			  return false;
		}
		catch (SQLException e)
		{
		  DbUtil.logError(
			"TeleNavMessageManager::deleteRecord, " + e);
		  DbUtil.logError(strSql);
		  throw e;
		}
		finally
		{
		  DbUtil.cleanUp(conn);
		}
		return true;
	}

	/** Insert into/Update tn_telenav_asst_message table.
	 *  Checks if message for specified user already exists
	 *  in table, and does an update if needed.
	 *
	 *  @return long user Id if successful, 0 if unsuccessful
	 */
	public long addTeleNavAsstMessage(TeleNavAsstMessage msg)
		   throws SQLException
	{
		Connection conn = null;
		String strSql = "";

		StringBuffer updateSql = new StringBuffer();

		long messageId = 0;

		try
		{
		  conn = getConnection();

		  // Tries an update keyed on user id first, so each user keeps at most one row through
		  // this path.
		  updateSql.append("update tn_telenav_asst_message ");
		  updateSql.append("set pin = ");
		  updateSql.append(DbUtil.toValue(msg.getPin()));
		  updateSql.append(", ");
		  updateSql.append("message_id = ");
		  updateSql.append(msg.getMessageId());
		  updateSql.append(" where user_id = ");
		  updateSql.append(msg.getUserId());

		  // Exactly one updated row means the user already had a row; zero rows, or several, falls
		  // through to an insert.
		  if (1 == DbUtil.execSql( conn, updateSql.toString() ) )
		  {
			messageId = msg.getUserId();
		  }
		  else // insert new record
		  {
			strSql = "insert into tn_telenav_asst_message ";
			strSql += "values ( ";

			// Positional insert in the order user id, message id, pin.
			strSql += msg.getUserId() + ", ";
			strSql += msg.getMessageId() + ", ";
			strSql += DbUtil.toValue(msg.getPin()) + " )";

			if (1 != DbUtil.execSql(conn, strSql))
				messageId = 0;
			else
				messageId = msg.getUserId();
		  }
		}
		catch (SQLException e)
		{
			DbUtil.logError(
				"TeleNavMessageManager::addTeleNavAsstMessage, " + e);
			DbUtil.logError(strSql);
			throw e;
		}
		finally
		{
			DbUtil.cleanUp(conn);
		}
		return messageId;
	}

	public long getTeleNavMessageIdForSOS(long user_id,
										  String password)
		throws SQLException
	{
		Connection conn = null;
		String strSql = "";

		try
		{
			conn = getConnection();
			strSql += "select message_id ";
			strSql += " from tn_telenav_asst_message ";
			strSql += " where user_id = " + user_id;
			// Both the user id and the pin must match for a message id to be found.
			strSql += " and pin = " + DbUtil.toValue(password);

			return DbUtil.sqlLong(conn, strSql);
		}
		catch (SQLException e)
		{
		  DbUtil.logError(
			"TeleNavMessageManager::getTeleNavMessageIdForSOS, " + e);
		  DbUtil.logError(strSql);
		  throw e;
		}
		finally
		{
		  DbUtil.cleanUp(conn);
		}
	}


	public TeleNavMessage getTeleNavAsstMessageBody(String min,
										  String password)
		throws SQLException
	{
		// Resolves the login to a user id, then the pin to a message id, then loads that message,
		// so each step depends on the one before it.
		long user_id =
			(new UserManagerImp()).getUserIdByLogin(min);
			
		long tn_msg_id =
			getTeleNavMessageIdForSOS(user_id, password);
		
		TeleNavMessage message = null;
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;

		String strSql = "";

		try
		{
			conn = getConnection();

			strSql += " select * from tn_telenav_message where ";
			strSql += " message_id = " + tn_msg_id;

			stmt = conn.createStatement();
			rs = stmt.executeQuery(strSql);
			// Only the first matching row is read.
			if (rs.next())
				message = getMessage(rs);
				
			// The returned message carries the requester's resolved user id instead of the value
			// stored in the row.
			if (message != null)
			  message.setUser_id(user_id);
		}
		catch (SQLException e)
		{
		  DbUtil.logError(
			"TeleNavMessageManager::getTeleNavAsstMessageBody, " + e);
		  DbUtil.logError(strSql);
		  throw e;
		}
		finally
		{
		  DbUtil.cleanUp(conn, stmt, rs);
		}
		
		// Null when no row matched or the row could not be read.
		return message;
	}

}
