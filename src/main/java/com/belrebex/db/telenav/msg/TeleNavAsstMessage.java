/*
 * A plain holder that ties a message id to a user id and a pin, with a getter and setter for each
 * and no other logic.
 */
package com.belrebex.db.telenav.msg;

public class TeleNavAsstMessage {
    private long messageId;
    private long userId;
    private String pin;

    public TeleNavAsstMessage() {
    }
    
    public long getMessageId() {
        return messageId;
    }
    
    public String getPin() {
        return pin;
    }
    
    public long getUserId() {
        return userId;
    }
    
    public void setMessageId(long value) {
        messageId=value;
    }
    
    public void setPin(String pin) {
        this.pin=pin;
    }
    
    public void setUserId(long value) {
        userId=value;
    }
}
