/*
 * Builds TeleNavMessage records and stores them, addressed either to a single user or to a user
 * family. Both convenience methods fill in a message and pass it to produceMessage. produceMessage
 * first saves an optional Address on a pooled connection so the message can carry the new address
 * id. It then hands the message to TeleNavMessageManager and returns the id that manager assigns.
 */
package com.belrebex.db.telenav.msg;

import com.belrebex.db.DbUtil;
import com.belrebex.db.address.AbManagerImp;
import com.belrebex.db.address.Address;
import com.belrebex.util.Timer;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;

public class MessageProducer {
    /**
     * This takes a connection from the "mypna" pool, and the caller must release it, as
     * produceMessage does through DbUtil.cleanUp.
     */
    protected Connection getConnection() throws SQLException {
		Timer timer = new Timer();
		Connection conn = DbUtil.getConnectionFromPool("mypna");
		timer.display(1, "conn to pna");
		return conn;
	}
	
    public MessageProducer() {
        
    }
   
   /**
    * Only user_id is set here, so user_family_id keeps its default of NO_FAMILY.
    */
   public long produceDirectMessage(long user_id,String content,int priority,int message_type, Date start,Date expiry,Address addr) throws SQLException {
        long id=0;
        TeleNavMessage message=new TeleNavMessage();
        message.setUser_id(user_id);
        message.setContent(content);
        message.setPriority(priority);
        message.setMessage_type(message_type);
        message.setStart_date(start);
        message.setExpiration_date(expiry);
        
		id = produceMessage(message,addr);
	
        return id;
   }    
   
   /**
    * Only the family id is set here, so user_id keeps its default of -1.
    */
   public long produceMultiCastMessage(long user_family_id,String content,int priority,int message_type,Date start,Date expiry,Address addr) throws SQLException {
        long id=0;
        TeleNavMessage message=new TeleNavMessage();
        message.setUser_family_id(user_family_id);
        message.setContent(content);
        message.setPriority(priority);
        message.setMessage_type(message_type);
        message.setStart_date(start);
        message.setExpiration_date(expiry);

		id = produceMessage(message,addr);

        return id;
   }


   /**
    * The connection is used only for the address insert, because the message itself is stored
    * through TeleNavMessageManager. A null addr leaves addr_id at -1. An SQLException is logged
    * and rethrown, and the connection is released in both the success and the failure case.
    */
   public long produceMessage(TeleNavMessage message,Address addr) throws SQLException {
        Connection conn=null;
        conn=getConnection();
        long id=0;
        try {
	   		if(addr!=null){
				AbManagerImp abmgr = new AbManagerImp();
				long addr_id = abmgr.addAddress(conn,addr);
				//set addr id for message
				message.setAddr_id(addr_id);
	   		}
			
	        TeleNavMessageManager mgr=new TeleNavMessageManager();
	        id=mgr.addTeleNavMessage(message);
        } catch (SQLException e) {
            DbUtil.logError("TeleNavMessageManager::produceMessage, " + e);
            throw e;
        }
        finally {
            DbUtil.cleanUp(conn);
        }
        return id;
   }
}
