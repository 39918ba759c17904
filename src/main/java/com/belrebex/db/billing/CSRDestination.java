/*
 * Holds one stored destination for a user as an address first line and last line, keyed by a
 * destination id and a user id, with creation, update and last-access timestamps. Every accessor
 * reads or writes its field directly with no checks, and the setters keep the caller's Date
 * objects rather than copying them, so later changes to those dates show through the getters.
 */
package com.belrebex.db.billing;

import java.util.Date;

public class CSRDestination {

    /**
     * Both ids read 0 until set, and the strings and dates read null.
     */
    private long destID; 
    private long userID; 
    private String firstLine; 
	private String lastLine; 
	private Date createTime; 
	private Date updateTime;
	private Date lastAccessTime;
            
	public Date getCreateTime() {
		return createTime;
	}
    public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
	public long getDestID() {
		return destID;
	}
	public void setDestID(long destID) {
		this.destID = destID;
	}
	public String getFirstLine() {
		return firstLine;
	}
	public void setFirstLine(String firstLine) {
		this.firstLine = firstLine;
	}
	public Date getLastAccessTime() {
		return lastAccessTime;
	}
	public void setLastAccessTime(Date lastAccessTime) {
		this.lastAccessTime = lastAccessTime;
	}
	public String getLastLine() {
		return lastLine;
	}
	public void setLastLine(String lastLine) {
		this.lastLine = lastLine;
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

    
}
