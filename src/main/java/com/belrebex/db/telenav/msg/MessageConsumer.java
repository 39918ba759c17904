package com.belrebex.db.telenav.msg;

import java.sql.SQLException;
import java.util.Vector;

public class MessageConsumer {
    public MessageConsumer() {
    }

    public Vector getMessages(String userId,long family) throws SQLException{
        Vector result=null;
        TeleNavMessageManager mgr=new TeleNavMessageManager();
        result=mgr.fetchUnreadTeleNavMessage(userId,family);
        return result;
    }

    /**
     * A null or empty list counts as success.
     */
    public boolean markMessagesRead(String userId,Vector messages,long family) throws SQLException{
        boolean result=true;
        if(messages==null)return result;
        if(messages.size()<=0)return result;
        TeleNavMessageManager mgr=new TeleNavMessageManager();

        // Every message is marked; false is returned if any call returned false.
        for(int i=0;i<messages.size();i++) {
            result=mgr.markMessageRead(userId,(TeleNavMessage)messages.elementAt(i),family)&&result;
        }
        return result;
    }
}
