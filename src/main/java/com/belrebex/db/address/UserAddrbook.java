/*
 * Holds one user's link to an address book, adding to the inherited Addrbook state a link id, the
 * user's id and an owner flag that the getters and setters read and write directly. isSharer is
 * the negation of that flag, so every instance is either owner or sharer, never both; toString
 * prints only the three fields declared here.
 */
package com.belrebex.db.address;

import java.io.Serializable;

public class UserAddrbook extends Addrbook implements Serializable {

	private static final long serialVersionUID = 3689347719474984243L;
	protected long userAddrbookId = 0;
    protected long userId = 0;
    protected boolean isOwner = false;

    public boolean isOwner() {
        return isOwner;
    }

    /**
     * No field of its own: a new instance, or one after setOwner(false), reports true here.
     */
    public boolean isSharer() {
        return !isOwner;
    }

    public long getUserAddrbookId() {
        return userAddrbookId;
    }

    public long getUserId() {
        return userId;
    }

    public void setOwner(boolean isOwner) {
        this.isOwner = isOwner;
    }

    public void setUserAddrbookId(long userAddrbookId) {
        this.userAddrbookId = userAddrbookId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("UserAddrbook[");
        buffer.append("isOwner = ").append(isOwner);
        buffer.append(" userAddrbookId = ").append(userAddrbookId);
        buffer.append(" userId = ").append(userId);
        buffer.append("]");
        return buffer.toString();
    }
}
