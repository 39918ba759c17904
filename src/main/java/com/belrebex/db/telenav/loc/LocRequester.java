/*
 * Holds one location-request record that links a requester id to a requestee id, with a permission
 * level, a creation time and a timestamp. The requester's full ServiceUser is loaded from
 * BillingManager on the first getRequester call, unless setRequester supplied one beforehand. The
 * permission code can also be turned into a text label.
 */
package com.belrebex.db.telenav.loc;

import com.belrebex.db.DbUtil;
import com.belrebex.db.billing.BillingManager;
import com.belrebex.db.billing.ServiceUser;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.Date;

public class LocRequester implements Serializable {
	/**
	 * These are the codes stored in permission, and mapPermissionToString recognizes exactly these
	 * three values.
	 */
	public static final int TYPE_PERM_DENY = 0;
	public static final int TYPE_PERM_ASK = 1;
	public static final int TYPE_PERM_GRANT = 2;
	public long requesterId;
	/**
	 * This cache stays null until getRequester loads it or setRequester supplies a user.
	 */
	private ServiceUser requester = null;
	private String phoneNumber;
	public long requesteeId;
	public int permission;
	public long timeStamp;
	public Date createTime;
	public java.util.Date getCreateTime() {
		return createTime;
	}
	public int getPermission() {
		return permission;
	}
	public long getRequesteeId() {
		return requesteeId;
	}
	public long getRequesterId() {
		return requesterId;
	}
	public long getTimeStamp() {
		return timeStamp;
	}
	public void setCreateTime(java.util.Date date) {
		createTime = date;
	}
	public void setPermission(int i) {
		permission = i;
	}
	public void setRequesteeId(long l) {
		requesteeId = l;
	}
	public void setRequesterId(long l) {
		requesterId = l;
	}
	public void setTimeStamp(long l) {
		timeStamp = l;
	}
    /**
     * A cached user is returned as is. Otherwise a ServiceUser carrying only requesterId is built
     * and cached before BillingManager fills in its main info, so requesterId must be set before
     * the first call. If the fetch throws SQLException, the error is only logged, and the user
     * holding just the id is returned and kept.
     */
    public ServiceUser getRequester() {
        if (requester!=null)
            return requester;
	    try {
	        BillingManager mgr = new BillingManager();
	        requester = new ServiceUser();
	        requester.setUserId(requesterId);
	        requester = mgr.fetchUserMainInfo(requester);
	    }
	    catch (SQLException e){
	        DbUtil.logError("getRequester:" + e.getMessage());
	    }
        return requester;
    }
    public void setRequester(ServiceUser user) {
        requester = user;
    }
    public String getPhoneNumber() {
        return phoneNumber;
    }
    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
	
	/**
	 * Permission 2 gives "Grant", and any code outside 0 to 2 gives an empty string.
	 */
	public String mapPermissionToString(){
	 	if(permission == TYPE_PERM_ASK)
			return "Ask";
		else if (permission == TYPE_PERM_GRANT)
			return "Grant";
		else if (permission == TYPE_PERM_DENY)
			return "Deny";
		else
			return "";
	}
}
