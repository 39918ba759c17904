/*
 * Holds one delivered-message row: its own record id, the message id, the user id and the delivery
 * date, each as a plain field with a getter and setter; toString renders them on labeled lines.
 */
package com.belrebex.db.telenav.msg;

import java.util.Date;

/**
 * This class represents a TeleNav message delivered to a user.
 */

public class TeleNavMessageRecord {

	private long record_id;
	private long message_id;
	private long user_id;
	/**
	 * Stays null until set, and toString then prints "null" for it.
	 */
	private Date delivered_date;
	
	/**
	 * Reads each field through its getter and prefixes the block with a banner line between blank
	 * lines.
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("\n\n------------ TeleNavMessageRecord -----------\n\n");
		buf.append("record id = " + this.getRecord_id() + "\n");
		buf.append("message id = " + this.getMessage_id() + "\n");
		buf.append("user id = " + this.getUser_id() + "\n");
		buf.append("delivery date = " + this.getDelivered_date() + "\n");
		return buf.toString();
	}
	
	public Date getDelivered_date() {
		return delivered_date;
	}
	public void setDelivered_date(Date delivered_date) {
		this.delivered_date = delivered_date;
	}
	public long getMessage_id() {
		return message_id;
	}
	public void setMessage_id(long message_id) {
		this.message_id = message_id;
	}
	public long getRecord_id() {
		return record_id;
	}
	public void setRecord_id(long record_id) {
		this.record_id = record_id;
	}
	public long getUser_id() {
		return user_id;
	}
	public void setUser_id(long user_id) {
		this.user_id = user_id;
	}
}
