/*
 * Holds one free-text note tied to a user, with its own note id, the value in csrId, and creation,
 * update and last-access timestamps. All accessors read or write a field directly without
 * validation, so unset ids read 0 and unset text or dates read null, and a Date passed to a setter
 * is kept as the same object.
 */
package com.belrebex.db.billing;

import java.util.Date;

public class CSRNote {

    private long noteID;
    private long userID;
	private String note;
	private Date createTime;
	private Date updateTime;
    private Date lastAccessTime;
	private long csrId;
        
	public Date getCreateTime() {
		return createTime;
	}
	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
	public Date getLastAccessTime() {
		return lastAccessTime;
	}
	public void setLastAccessTime(Date lastAccessTime) {
		this.lastAccessTime = lastAccessTime;
	}
	public String getNote() {
		return note;
	}
	public void setNote(String note) {
		this.note = note;
	}
	public long getNoteID() {
		return noteID;
	}
	public void setNoteID(long noteID) {
		this.noteID = noteID;
	}

	public Date getUpdateTime() {
		return updateTime;
	}
	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}
	public long getUserID() {
		return userID;
	}
	public void setUserID(long userID) {
		this.userID = userID;
	}
	public long getCsrId() {
		return csrId;
	}
	public void setCsrId(long csrId) {
		this.csrId = csrId;
	}

}
