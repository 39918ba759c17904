/*
 * Serializable holder for one row's user id, IP, port and block flag.
 */
package com.belrebex.db.telenav.loc;

import java.io.Serializable;

public class LocIP
    implements Serializable
{
    public long userID;
    public String strIP;
    public int port;
    public boolean isBlocked;
}
