package com.belrebex.db.billing;

import com.telenav.cli.client.CliTransaction;
import com.belrebex.db.DbUtil;
import com.belrebex.db.address.AbManagerImpBase;
import com.belrebex.db.address.AddrbookException;
import com.belrebex.db.telenav.msg.TeleNavMessage;
import com.belrebex.db.user.UserManagerImp;
import com.belrebex.util.Timer;
import com.belrebex.util.codec.Base64Decoder;
import com.belrebex.util.codec.Base64Encoder;
import com.belrebex.util.codec.Base64FormatException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class BillingManager {

	public void updateTLNCache(java.sql.Connection conn, int accountStatus,
								Date startDate, Date expirationDate, long userId) throws SQLException {
		CliTransaction cli = new CliTransaction("SQL");
		cli.setFunctionName("updateTLNCache");
		String strSql = "update tn_login set ";
		strSql = strSql + "tln_status = " + accountStatus + ", ";
		strSql = strSql + "tln_start_date = " + formatDate( startDate ) + ", ";
		strSql = strSql + "tln_expiration_date = " + formatDate( expirationDate ) + ", ";
		strSql = strSql + "tln_curr_expiration_date = " + formatDate( expirationDate ) + " ";
		strSql = strSql + "where user_id = " + userId;
		cli.addData("Query",strSql);
		DbUtil.execSql(conn, strSql);	
		cli.complete();
	}
		
	
	public boolean updateTLNCache (int accountStatus, java.util.Date startDate,
			java.util.Date expirationDate, String phone, String eqpin,int family) throws SQLException {
		Connection conn = null;
		PreparedStatement stmt = null;
		String strSql = "";
		
		CliTransaction cli = new CliTransaction("SQL");
		cli.setFunctionName("updateTLNCache");		
		try{	
			// 1. get connection
			conn = getConnection();
			
			strSql ="update tn_login set ";
			strSql += "tln_status = " + accountStatus + ", ";
			strSql += "tln_start_date = " + formatDate( startDate ) + ", ";
			strSql += "tln_expiration_date = " + formatDate( expirationDate ) + ", ";
			strSql += "tln_curr_expiration_date = " + formatDate( expirationDate )  + " ";
			
			
			boolean hasEqpin = eqpin != null && !"".equals(eqpin);
			if(hasEqpin){
				strSql += ", eq_password = ? ";
				strSql += ", tln_user_family = ? ";
			}
			
			strSql += ", last_login_time = sysdate ";
			
			strSql += "where login_name = ?";

			cli.addData("Query",strSql);
			stmt = conn.prepareStatement(strSql);
			int i = 1;
			if(hasEqpin){
				stmt.setString(i++, eqpin);
				stmt.setString(i++, (String)TeleNavMessage.idToNameMapping.get(family + ""));
			}
			stmt.setString(i++, phone);
			return 1 == stmt.executeUpdate();
			
		}  catch (SQLException e) {
			DbUtil.logError("BillingManager::updateTLNCache, " +  e );
			DbUtil.logError(strSql);
			cli.setStatus(e);
			throw e;
		}finally {
			DbUtil.cleanUp(conn, stmt, null);
			cli.complete();
		}
	}
	
	// Updates only the given fields: a negative accountStatus or a null date is skipped.
	// Returns false without touching the db if nothing is given.
	public boolean updateTLNCacheSafe( int accountStatus, Date startDate,
			Date expirationDate, long userId) throws SQLException {
		
		CliTransaction cli = new CliTransaction("SQL");
		cli.setFunctionName("updateTLNCacheSafe");
		
		// Quickly check the parameters.
	  	if( accountStatus < 0 && startDate == null && expirationDate == null  ){
		    cli.addData("None Param"," At least one of Param is invalid");
		    cli.complete();
		    return false;
		}
		
		Connection conn = null;
		String strSql = "";
		strSql ="update tn_login set ";
		
		if (accountStatus>=0) {
		    	strSql += "tln_status = " + accountStatus + " ," ;
		}
		if( startDate != null){
		    	strSql += "tln_start_date = " + formatDate( startDate ) + " ," ;
		}
		if( expirationDate != null){
		    	strSql += "tln_expiration_date = " + formatDate( expirationDate ) + " ," ;
		    	strSql += "tln_curr_expiration_date = " + formatDate( expirationDate ) + " " ;
		}
		
		if( strSql.charAt( strSql.length()-1 ) == ',' ){
		        strSql = strSql.substring( 0, strSql.length() -1 );
		}
		strSql += "where user_id = " + userId;
		cli.addData("Query",strSql);
		
		try {		
			conn = getConnection();
			DbUtil.logSelect("BillingManager::updateTLNCacheSafe: "+strSql);
			return 1L == DbUtil.execSql(conn, strSql);		
		}  catch (SQLException e) {
			DbUtil.logError("BillingManager::updateTLNCacheSafe, " +  e );
			DbUtil.logError(strSql);
			cli.setStatus(e);
			throw e;
		}finally {
			DbUtil.cleanUp(conn);
			cli.complete();
		}
	}
	
	
	public long addCSRNote (long lUserId, String strNote, long csrId ) throws SQLException {

		Connection conn = null;
		PreparedStatement stmt = null;
		String strSql = "";
	
		CliTransaction cli = new CliTransaction("SQL");
		cli.setFunctionName("addCSRNote");		
		try{	
             
			// 1. get connection
			conn = getConnection();
			// 2. get next noteID
			long noteId = noteIdNextVal( conn );
			// 3. insert note into db
			strSql = "insert into tn_csr_note " ;
			strSql = strSql + "( note_id, user_id, note, created_time, update_time, last_access_time, noted_by ) " ;
			strSql = strSql + "values ( " ;
			strSql = strSql + noteId + ", " ;
			strSql = strSql + lUserId + ", " ;
			strSql = strSql + "?, " ;
            strSql = strSql + "sysdate, sysdate, sysdate, " ;
            strSql = strSql + csrId + ")" ;
			cli.addData("Query",strSql);
			stmt = conn.prepareStatement(strSql);
			stmt.setString(1, strNote);
			if( 1 == stmt.executeUpdate() ){
				cli.setState("2");
				return noteId;
			}
			else
			{
				cli.addData("Result","No row inserted");
				cli.setStatus("1");
				return 0L;
			}
		}  catch (SQLException e) {
			DbUtil.logError("BillingManager::addNote, " +  e );
			DbUtil.logError(strSql);
			cli.setStatus(e);
			throw e;
		}finally {
			DbUtil.cleanUp(conn, stmt, null);
			cli.complete();
		}
	}	
	

	public long addDestination (long lUserId, String strFirstLine, String strLastLine ) throws SQLException {

		Connection conn = null;
		PreparedStatement stmt = null;
		String strSql = "";
	
		try{	
             
			// 1. get connection
			conn = getConnection();
			// 2. get next destID
			long destId = destIdNextVal( conn );
			long result;
			// 3. insert address into db
			strSql = "insert into tn_csr_destination " ;
			strSql = strSql + "( dest_id, user_id, first_line, last_line, created_time, update_time, last_access_time ) " ;
			strSql = strSql + "values ( " ;
			strSql = strSql + destId + ", " ;
			strSql = strSql + lUserId + ", " ;
			strSql = strSql + "?, " ;  //firstline
			strSql = strSql + "?, " ;   //lastline
            strSql = strSql + "sysdate, sysdate, sysdate)" ;
            
			DbUtil.logSelect("BillingManager::addUserDestination, "+strSql);
			stmt = conn.prepareStatement(strSql);
			stmt.setString(1, strFirstLine);
			stmt.setString(2, strLastLine);
			if( 1 == stmt.executeUpdate() ){
				result = destId;
			}
			else
			{
				result = 0L;
			}
			return result;
		}  catch (SQLException e) {
			DbUtil.logError("BillingManager::addUserDestination, " +  e );
			DbUtil.logError(strSql);
			throw e;
		}finally {
			DbUtil.cleanUp(conn, stmt, null);
		}
	}	
	
	
	/**
	 * Update expiration date when customer wants to reset the expiration date.
	 * If expiration date is null, it will immediately return false. 
	 * 
	 * @param user
	 * 			the user whose expiration date is extended
	 * @param days
	 * 			the number of the extra days
	 * @return true if successfully updated, false otherwise.
	 */
	public boolean updateExpirationDate(ServiceUser user, int days) throws SQLException {
		return updateExpirationDate(user, days, getOrderNumber(2));
	}

    /**
     * Update expiration date when customer wants to reset the expiration date by CSR.
     * If expiration date is null, it will immediately return false. 
     * 
     * @param user
     * 			the user whose expiration date is extended
     * @param days
     * 			the number of the extra days
     * @param orderNumber the confirmation number to be assigned to the new transaction
     * 
     * @return true if successfully updated, false otherwise.
     */
   public boolean updateExpirationDate(ServiceUser user, int days, String orderNumber) throws SQLException {
       Service me = new Service(0);
       String strCode = me.getProductCode(12);
       java.util.Date expDate = user.getExpirationDate();
       if (expDate == null) {
		return false;
	}
	Transaction t = new Transaction();
	t.setUserID(user.getUserId());
	t.setPaymentGateway("101");
	t.setCurrencyUnit("USD");
	t.setCodeDesc(",,,,,0.0," + getOrderNumber(2) + ",,");
	t.setOrderNumber(getOrderNumber(2));
       if(orderNumber!=null && orderNumber.trim().length()>0){
          t.setCodeDesc(",,,,,0.0," + orderNumber + ",,");
          t.setOrderNumber(orderNumber);
       }
       Product prod = new Product();
	prod.setIsRefundable(true);
	prod.setIsRefunded(false);
	prod.setProductCode(strCode);
	prod.setProductGroup(1L);
	prod.setExpirationDate(new java.util.Date(expDate.getTime() + (long) days * 1000 * 60 * 60 * 24));
	prod.setPostPeriod(days);
	prod.setPeriodUnits(3L);
	t.getProducts().addElement(prod);
	long transID = addBillingTransaction(t);
       
	return (transID != 0L);
    }
    
    public boolean updateUserInfo (long userId, String firstName, 
				   String lastName, String email) throws SQLException
    {
      return updateUserInfo(userId, firstName, lastName, email, 0, 0, null);
    }
    
    public boolean updateUserInfo (long userId, String firstName, 
				   String lastName, String email, long carrierId) throws SQLException
    {
    	return updateUserInfo(userId, firstName, lastName, email, carrierId, 0, null);
    }
    
    public boolean updateUserInfo (long userId, String firstName, 
			   String lastName, String email, long carrierId, long deviceId) throws SQLException
	{
		return updateUserInfo(userId, firstName, lastName, email, carrierId, deviceId, null);
	}
    
	public boolean updateUserInfo (long userId, String firstName, String lastName, String email, 
			long carrierId, long deviceId, Connection conn ) throws SQLException
	{		
		String methodName = "BillingManager::updateUserInfo:";
		
		Connection connLocal = null;
		PreparedStatement stmt = null;
		
		StringBuffer buf = new StringBuffer();
		
		CliTransaction cli = new CliTransaction( "SQL" );
		cli.setFunctionName( "updateUserInfo" );
		
		boolean isAutoCommit = true;
		
		try {
			if ( conn == null ) {					
				connLocal = getConnection();
				
				isAutoCommit = connLocal.getAutoCommit();
				connLocal.setAutoCommit( false );
				
				conn = connLocal;
			}
			
			
			boolean isUpdateUser = false;
			boolean isUpdateFirstName = false;
			boolean isUpdateLastName = false;
			boolean isUpdateEmail = false;
			boolean isUpdateCarrier = false;
			boolean isUpdateDevice = false;
			
			String prefix = "set ";
			
			buf.append( "update tn_user " );
			
			if ( firstName != null && firstName.trim().length() > 0 ) {
				buf.append( prefix );
				buf.append( "first_name = ?" );	
				prefix = ", ";
				
				isUpdateUser = true;
				isUpdateFirstName = true;
			}
			
			if ( lastName != null && lastName.trim().length() > 0 ) {
				buf.append( prefix );
				buf.append( "last_name = ?" );	
				prefix = ", ";
				
				isUpdateUser = true;
				isUpdateLastName = true;
			}
			
			if ( email != null && email.trim().length() > 0 ) {				
				buf.append( prefix );
				buf.append( "email = ?" );	
				prefix = ", ";
				
				isUpdateUser = true;
				isUpdateEmail = true;
			}
			
			if(carrierId > 0)
			{				
				buf.append( prefix );
				buf.append( "carrier_id = ?" );	
				prefix = ", ";
				
				isUpdateUser = true;
				isUpdateCarrier = true;
			}
			
            if(deviceId > 0)
			{				
				buf.append( prefix );
				buf.append( "device_id = ?" );	
				prefix = ", ";
				
				isUpdateUser = true;
				isUpdateDevice = true;
			}
            
			int count = 0;
			
			if( ! isUpdateUser )
			{
				String msg = "all parameters are null, nothing update, return false.";
				cli.addData("Result", msg );
				cli.setStatus( "1" );
				cli.complete();
				return false;
			}
			else
			{
				buf.append( prefix );
				buf.append( "update_time = sysdate " );
			}
			
			buf.append( "where user_id = ? " );
			
			cli.addData("Query", buf.toString() );
			
			stmt = conn.prepareStatement( buf.toString() );					
			
			int i = 1;
			
			if ( isUpdateFirstName ) {
				stmt.setString(i ++, firstName.toUpperCase() );
			}
			
			if ( isUpdateLastName ) {
				stmt.setString( i ++, lastName.toUpperCase() );
			}
			
			if ( isUpdateEmail ) {
				stmt.setString( i ++, email.toLowerCase() );
			}
			
			if(isUpdateCarrier)
			{
				stmt.setLong(i++, carrierId);
			}
            
            if(isUpdateDevice)
			{
				stmt.setLong(i++, deviceId);
			}
			
			stmt.setLong( i ++, userId );
	
			count = stmt.executeUpdate();
			
			cli.setState( "2" );
			
			if ( count > 0 ) {
				if ( isUpdateFirstName || isUpdateLastName || isUpdateEmail  ) {
					
					AbManagerImpBase abManagerImpBase = new AbManagerImpBase();
					boolean flag = abManagerImpBase.syncUserAddrInfo( conn, userId );
					
					if ( flag ) {
						commit( connLocal );		
						return true;
					}
					else {
						DbUtil.logError( methodName + "synchronize user reg main info failed." );						
						rollback( connLocal );
						
						cli.addData("Result", methodName + "synchronize user reg main info failed." );
						cli.setStatus( "1" );
						cli.complete();
						
						return false;
					}
				}	
				else {
					commit( connLocal );		
					return true;				
				}
			}
			else {
				DbUtil.logError( methodName + "update user failed, user[" + userId + "] maybe not exist." );						
				rollback( connLocal );
				
				cli.addData("Result", methodName + "update user failed, user[" + userId + "] maybe not exist." );
				cli.setStatus( "1" );
				cli.complete();
				
				return false;								
			}
			
		}  
		catch ( SQLException e ) {
			DbUtil.logError( methodName + e );
			DbUtil.logError(buf.toString() );						
			rollback( connLocal );
			
			cli.setStatus( e );
			
			throw e;
		}
		catch ( AddrbookException e ) {
			DbUtil.logError( methodName + e );
			DbUtil.logError( buf.toString() );						
			rollback( connLocal );
			
			cli.setStatus( e );
			
			throw new SQLException( e.getMessage() );
		}
		finally {			
			if ( connLocal != null ) {
				connLocal.setAutoCommit( isAutoCommit );		
			}
			
			DbUtil.cleanUp( connLocal, stmt, null );
			cli.complete();
		}
	}    
 	
	private static void commit( Connection conn ) throws SQLException {
		if ( conn != null )
			conn.commit();
	}

	private static void rollback( Connection conn ) throws SQLException {
		if ( conn != null )
			conn.rollback();
	}

	private CSRNote getCSRNote(ResultSet rs) throws SQLException {
		
		if (rs == null) {
			DbUtil.logError("BillingManager::getCSRNote, null parameter");
			return null;
		}

		try {			
			CSRNote note = new CSRNote();			
			Time time = rs.getTime("created_time");		
			java.sql.Date date = rs.getDate("created_time");
			long noteId = rs.getLong("NOTE_ID");
			long csrId = rs.getLong( "noted_by" );			
			
			Calendar c = Calendar.getInstance();
			c.setTime(date);
			c.set(Calendar.HOUR, time.getHours());
			c.set(Calendar.MINUTE, time.getMinutes());
			note.setCreateTime(c.getTime());	
			note.setNote(rs.getString("note"));    
			note.setCsrId(csrId);     			    
			note.setNoteID(noteId);    
			return note;
		} catch (SQLException e) {
			DbUtil.logError("BillingManager::setNotes, " + e);
			return null;
		}
	}	
	
	private CSRDestination getCSRDestination(ResultSet rs) throws SQLException {
		
		if (rs == null) {
			DbUtil.logError("BillingManager::setNotes, null parameter");
			return null;
		}

		try {			
			CSRDestination dest = new CSRDestination();			
			Time time = rs.getTime("created_time");		
			java.sql.Date date = rs.getDate("created_time");
			Calendar c = Calendar.getInstance();
			c.setTime(date);
			c.set(Calendar.HOUR, time.getHours());
			c.set(Calendar.MINUTE, time.getMinutes());
			dest.setCreateTime(c.getTime());	
			dest.setFirstLine(rs.getString("first_line"));
			dest.setLastLine(rs.getString("last_line"));
    
			return dest;
		}  catch (SQLException e) {
			DbUtil.logError("DBManager::setNotes, " + e);
			return null;
		}
	}	
	
	public long billIdNextVal( Connection conn ) throws SQLException {
		if (conn == null) {
			throw new SQLException("Null connection in BillingId.nextVal()");
		}
		try {			
			return DbUtil.sqlLong(conn, "select billing_id_seq.NextVal from dual");
		} catch (SQLException e) {
			throw e;
		}
	}
	
	public long productIdNextVal( Connection conn ) throws SQLException {
		if (conn == null) {
			throw new SQLException("Null connection in ProductId.nextVal()");
		}
		try {
			return DbUtil.sqlLong(conn, "select product_id_seq.NextVal from dual");
		} catch (SQLException e) {
			throw e;
		}
	
	}	
	public long noteIdNextVal( Connection conn ) throws SQLException {
		if (conn == null) {
			throw new SQLException("Null connection in noteIdNextVal()");
		}
		try {
			return DbUtil.sqlLong(conn, "select note_id.NextVal from dual");
		} catch (SQLException e) {
			throw e;
		}
	
	}	
	
	public boolean deleteUser( long lUserId) throws SQLException {
		UserManagerImp mgr = new UserManagerImp();
		return mgr.deleteUser(lUserId);
	}
	
	///generate id for tn_csr_destination
	public long destIdNextVal( Connection conn ) throws SQLException {
		if (conn == null) {
			throw new SQLException("Null connection in destIdNextVal()");
		}
		try {
			return DbUtil.sqlLong(conn, "select dest_id.NextVal from dual");
		} catch (SQLException e) {
			throw e;
		}
	}

	
	// Get a connection from Connection Pool named mypna
	protected Connection getConnection() throws SQLException {
		Timer timer = new Timer();
		Connection conn = DbUtil.getConnectionFromPool("mypna");
		timer.display(1,"conn to pna"); 
		return conn;
	}

	/**
	 * Decode the string using Base64Decoder. Note that exceptions are absorbed here.
	 * 
	 * @param strInput
	 *            the Base64 encoded input string
	 * @return the results string after decoding it. Empty if null input or exception happens.
	 */
	public static String decodeString(String strInput) {
		if (strInput == null)
			return "";

		try {
			Base64Decoder b = new Base64Decoder(strInput);
			return b.processString();
		} catch (Base64FormatException ex) {
			return "";
		}
	}
  
	/**
	 * Encode the string using Base64Encoder.
	 * 
	 * @param strInput
	 *            the input string which is not encoded yet
	 * @return the results string after encoding it. Empty if null input.
	 */
	public static String encodeString(String strInput) {
		if (strInput == null)
			return "";
        
		Base64Encoder b = new Base64Encoder(strInput);
		return b.processString();    
    }
    
	/**
	 * Transform the data to string format that can be used by DB.
	 * 
	 * @param d Date to represent date and time
	 * @return String format. Null if invalid input. Use TO_DATE to represent this value.
	 */
	public static String formatDate(java.util.Date d){
		if(d != null){
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String str = sdf.format(d);
	        
			String strOut = "TO_DATE('";
			strOut += str;
			strOut += "', 'YYYY-MM-DD HH24:MI:SS')";
			return strOut;
		}else{
			return null;
		}
	}
	
	public boolean addAffiliate( AffiliateInfo info ){
		Connection conn = null;
		PreparedStatement stmt = null;
		String strSql = "";
		boolean status = false;
		CliTransaction cli = new CliTransaction("SQL");
		cli.setFunctionName("addAffiliate");
		try {
			// 1. get connection
			conn = getConnection();
			// 2. insert affiliate into db
			strSql = "insert into tn_affiliates " ;
			strSql += "( affiliate_id, affiliate_name, affiliate_passwd," ;
			strSql += " affiliate_email, affiliate_phone, affiliate_taxid," ;
			strSql += " street_addr, city, province, zip ) " ;
			strSql += "values ( " ;
			strSql += "?, ?, ?, ?, ?, ?, ?, ?, ?, ? )" ;
			cli.addData("Query",strSql);
			stmt = conn.prepareStatement(strSql);
			stmt.setString(1, info.id);
			stmt.setString(2, info.name);
			stmt.setString(3, info.pass);
			stmt.setString(4, info.email);
			stmt.setString(5, info.phone);
			stmt.setString(6, info.taxid);
			stmt.setString(7, info.street);
			stmt.setString(8, info.city);
			stmt.setString(9, info.state);
			stmt.setString(10, info.zip);
			if( 1 == stmt.executeUpdate() ){
				cli.setState("2");
			}
			status = true;
		}  catch (SQLException e) {
			DbUtil.logError("NextelWebsiteManager:addAffiliate, " +  e );
			DbUtil.logError(strSql);
			cli.setStatus(e);
		}finally {
			DbUtil.cleanUp(conn, stmt, null);
			cli.complete();
		}
		return status;
	}
}
