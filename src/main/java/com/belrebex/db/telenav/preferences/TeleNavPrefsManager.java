package com.belrebex.db.telenav.preferences;

import com.belrebex.db.DbUtil;
import com.belrebex.util.Timer;
import com.belrebex.util.codec.Base64Decoder;
import com.belrebex.util.codec.Base64Encoder;
import com.belrebex.util.codec.Base64FormatException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * This class is responsible for handling database type processing with Telenav User preference objects.
 * The preference objects reside in the database on the tn_telenav_user_preferences table.
 * these preferences are defined by the TeleNavPreferences, bean class.
 */
public class TeleNavPrefsManager {

	/**
	 * Each call takes a new pooled connection. Every caller must release it with DbUtil.cleanUp in
	 * a finally block.
	 */
	protected Connection getConnection() throws SQLException {
		Connection conn = null;
		Timer timer = new Timer();
		conn = DbUtil.getConnectionFromPool("mypna");
		timer.display(1, "conn to pna");
		return conn;
	}

	/*
	 * returns a TeleNavPreferences object using a given phone number.
	 * The returned object can potentially be empty.
	 * 
	 * @param 	strMin 	This represent the phone number associated with a profile.
	 * 					the number is used as the login name for the profile.
	 * 
	 */
	public TeleNavPreferences fetchTeleNavPreferences(String strMin) {
		// Callers always get a non-null object. When no row is found, the row has user id 0, or
		// SQL fails, they get the defaults with user id 0.
		TeleNavPreferences prefs = new TeleNavPreferences();
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		String strSql = "";
		try {
			conn = this.getConnection();

			strSql = strSql + " select * from tn_telenav_user_preferences where ";
			strSql = strSql + " user_id = ( select user_id from tn_login where ";
			// The subquery maps the login name to a user id. If that login name matches several
			// rows, the "=" comparison raises an SQL error, which is logged, and the defaults are
			// returned.
			strSql = strSql + " login_name = " + DbUtil.toValue(strMin)+ " )";

			stmt = conn.createStatement();
			rs = stmt.executeQuery(strSql);
			if (rs.next()) {
				TeleNavPreferences t = this.getPreferences(rs);
				if (t != null) {
					prefs = t;
				}
			}
		} catch (SQLException e) {
			// Read errors are logged and swallowed here. The store path logs and rethrows.
			DbUtil.logError("TeleNavPrefsManager::fetchTeleNavPreferences, " + e);
			DbUtil.logError(strSql);
		} finally {
			DbUtil.cleanUp(conn, stmt, rs);
		}
		return prefs;
	}

	/*
	 * returns a TeleNavPreferences object using a given user id.
	 * The returned object can potentially be empty.
	 * 
	 * @param 	userId		the user id of the preferences in tn_telenav_user_preferences.
	 * 
	 */
	public TeleNavPreferences fetchTeleNavPreferences(long userId) {
		TeleNavPreferences prefs = new TeleNavPreferences();
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		String strSql = "";
		try {
			conn = this.getConnection();

			strSql = strSql + " select * from tn_telenav_user_preferences where ";
			strSql = strSql + " user_id = " + userId;

			stmt = conn.createStatement();
			rs = stmt.executeQuery(strSql);
			if (rs.next()) {
				TeleNavPreferences t = this.getPreferences(rs);
				if (t != null) {
					prefs = t;
				}
			}
		} catch (SQLException e) {
			DbUtil.logError("TeleNavPrefsManager::fetchTeleNavPreferences, " + e);
			DbUtil.logError(strSql);
		} finally {
			DbUtil.cleanUp(conn, stmt, rs);
		}
		return prefs;
	}

	/*
	 * store/persist a TeleNavPreferences object.
	 * the method will insert the object if the object doesn't exist otherwise the object will be updated in the database.
	 * 
	 * @param 	prefs		This represents the object to be store/persisted.
	 * 
	 */
	public boolean storeTeleNavPreferences(TeleNavPreferences prefs) throws SQLException {
		// Returns true only when exactly one row was inserted or updated.
		if (this.hasPrefs(prefs.getUserId())) {
			return this.updatePrefs(prefs);
		} else {
			return this.insertPrefs(prefs);
		}
	}

	private boolean hasPrefs(long userId) throws SQLException {
		Connection conn = null;
		ResultSet rs = null;
		String strSql = "";
		try {
			conn = this.getConnection();

			strSql = strSql + "select count(*) from tn_telenav_user_preferences ";
			strSql = strSql + "where user_id = " + userId;

			// Errors are rethrown so a failed check never falls through to an insert.
			return (DbUtil.sqlCount(conn, strSql) > 0);
		} catch (SQLException e) {
			DbUtil.logError("TeleNavPrefsManager::hasPrefs, " + e);
			DbUtil.logError(strSql);
			throw e;
		} finally {
			DbUtil.cleanUp(conn);
		}
	}

	private boolean insertPrefs(TeleNavPreferences prefs) throws SQLException {
		Connection conn = null;
		String strSql = "";
		try {
			conn = this.getConnection();

			// The insert has no column list, so the values must follow the table's column order.
			// That order is user id, prompt level, language, display continue, units. Adding a
			// table column breaks this statement.
			strSql = "insert into tn_telenav_user_preferences ";
			strSql = strSql + "values ( ";
			strSql = strSql + prefs.getUserId() + ", ";
			strSql = strSql + prefs.getAudioLevel() + ", ";
			strSql = strSql + prefs.getLanguage() + ", ";
			strSql = strSql + prefs.getDisplayContinue() + ", ";
			strSql = strSql + prefs.getUnitsSystem() + " )";

			return (1 == DbUtil.execSql(conn, strSql));
		} catch (SQLException e) {
			DbUtil.logError("TeleNavPrefsManager::insertPrefs, " + e);
			DbUtil.logError(strSql);
			throw e;
		} finally {
			DbUtil.cleanUp(conn);
		}
	}

	private boolean updatePrefs(TeleNavPreferences prefs) throws SQLException {
		Connection conn = null;
		String strSql = "";
		try {
			conn = this.getConnection();

			strSql = "update tn_telenav_user_preferences ";
			strSql = strSql + "set ";
			strSql = strSql + " prompt_level = " + prefs.getAudioLevel()+ ", ";
			strSql = strSql + " language = " + prefs.getLanguage()+ ", ";
			strSql = strSql + " disp_continue = " + prefs.getDisplayContinue()+ ", ";
			strSql = strSql + " units = " + prefs.getUnitsSystem();
			strSql = strSql + " where user_id = " + prefs.getUserId();

			// Gives false when no row matches the user id, for example if the row vanished after
			// hasPrefs.
			return (1 == DbUtil.execSql(conn, strSql));
		} catch (SQLException e) {
			DbUtil.logError("TeleNavPrefsManager::updatePrefs, " + e);
			DbUtil.logError(strSql);
			throw e;
		} finally {
			DbUtil.cleanUp(conn);
		}
	}

	private TeleNavPreferences getPreferences(ResultSet rs) throws SQLException {
		if (rs == null) {
			DbUtil.logError("TeleNavPrefsManager::getPreferences, null parameter");
			return null;
		}

		TeleNavPreferences prefs;
		try {
			prefs = new TeleNavPreferences();
			prefs.setUserId(rs.getLong("USER_ID"));
			prefs.setAudioLevel(rs.getInt("PROMPT_LEVEL"));
			prefs.setLanguage(rs.getInt("LANGUAGE"));
			prefs.setDisplayContinue(rs.getInt("DISP_CONTINUE"));
			prefs.setUnitsSystem(rs.getInt("UNITS"));
			// JDBC getLong returns 0 for SQL NULL, so user id 0 is treated as no record. Null
			// keeps the caller's defaults.
			if (prefs.getUserId() == 0) {
				return null;
			} else {
				return prefs;
			}
		} catch (SQLException e) {
			DbUtil.logError("TeleNavPrefsManager::getPreferences, " + e);
			return null;
		}
	}

	/**
	 * Shorthand method to decode a given base64 string.
	 * @param strInput	The string to be decoded.
	 */
	public static String decodeString(String strInput) {
		// Null input and malformed base64 both yield "". Callers cannot tell either apart from an
		// empty value.
		if (strInput == null) {
			return "";
		}

		Base64Decoder b = null;
		try {
			b = new Base64Decoder(strInput);
			return b.processString();
		} catch (Base64FormatException ex) {
		}

		return "";
	}

	/**
	 * Shorthand method to base64 encode a given string.
	 * @param strInput	The string to be base64 encoded.
	 */
	public static String encodeString(String strInput) {
		// Null input yields "" rather than an encoded value.
		if (strInput == null) {
			return "";
		}

		Base64Encoder b = new Base64Encoder(strInput);
		return b.processString();
	}

	/**
	 * formats a given date to get ready to be use in a query or an insertion. 
	 *
	 * @param 	d 		the date to be formatted.
	 * 
	 */
	public static String formatDate(Date d) {
		// Builds a TO_DATE SQL expression from the default-locale LONG date-time text. For
		// example, "<Month> <d>, <yyyy> <h>:<mm>:<ss> PM PST" loses its last four characters, "
		// PST". This assumes a space plus a three-letter zone name. It also assumes English month
		// names and AM/PM to match the pattern. A null date returns null.
		if (d != null) {
			DateFormat df = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG);
			df.setTimeZone(TimeZone.getDefault());
			String str = df.format(d);

			// strip off the timezone
			String strOut = "TO_DATE('";
			strOut = strOut + str.substring(0, str.length() - 4);
			strOut = strOut + "', 'MONTH DD, YYYY HH:MI:SS AM')";

			return strOut;
		} else {
			return null;
		}
	}
}
