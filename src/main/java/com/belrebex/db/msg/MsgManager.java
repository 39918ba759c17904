/*
 * Declares the data-access operations for messages and related records: inbox and community
 * message lists, groups and group members, communities and their members, and message attachments
 * and both kinds of recipients. Every method declares SQLException. Lists come back as raw
 * Vectors, so callers cast each element. The seven methods that add or update group members,
 * community members, attachments, recipients and MypnaRecipient entries take a caller-supplied
 * Connection. The rest take only ids, names or model objects.
 */
package com.belrebex.db.msg;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;

public interface MsgManager
{
    //Inbox related
    public Vector fetchInboxMsg(long lUserId,
                                boolean bGetAttachment)
        throws SQLException;

    //Community related
    public Vector fetchCommunityMsg(long lCommunityId,
                                    long lUserId,
                                    boolean bGetAttachment)
        throws SQLException;

    public boolean deleteInboxMsg(long lUserId,
                                  long lMessageId)
        throws SQLException;

	public boolean touchInboxMsg(long lUserId,
		                          long lMessageId)
	throws SQLException;

    /**
     * The light variants take no bGetAttachment flag, unlike fetchInboxMsg and fetchCommunityMsg.
     */
    public Vector fetchLightInboxMsg(long lUserId)
        throws SQLException;
    
    public Vector fetchLightCommunityMsg(long lCommunityId,
                                    long lUserId)
        throws SQLException;

    //Group related
    public long fetchOneGroupByName(long lUserId,
                                    String strGroupName)
        throws SQLException;

    public Group fetchOneGroup(long lGroupId)
        throws SQLException;

    public Vector fetchGroup(long lUserId)
        throws SQLException;

    /**
     * The add methods for groups, communities and messages return a long, while the member,
     * attachment and recipient adders return a boolean.
     */
    public long addGroup(Group cGroup)
        throws SQLException;

    public boolean updateGroup(Group cGroup)
        throws SQLException;
    
    public boolean deleteGroup(long lGroupId)
        throws SQLException;

    public GroupMember fetchOneGroupMember(long lGroupMemberId)
        throws SQLException;

    public Vector fetchGroupMember(long lGroupId)
        throws SQLException;

    /**
     * Takes its Connection from the caller, as do the other member, attachment and recipient
     * writers, so several such writes can run on one connection the caller holds.
     */
    public long addGroupMember(Connection conn,
                               GroupMember cMemeber)
        throws SQLException;

    public boolean updateGroupMember(Connection conn,
                                     GroupMember cMember)
        throws SQLException;
    
    public boolean deleteGroupMember(long lGroupMemberId)
        throws SQLException;

    //Community related
    public Community fetchOneCommunity(long lCommunityId)
        throws SQLException;

    public Vector fetchAllCommunity(long lUserId)
        throws SQLException;

    public Vector fetchCommunity(String strCommunityName)
        throws SQLException;

    public Vector fetchCommunityToJoin(long lUserId, long CommunityId)
        throws SQLException;

    public long addCommunity(Community cCommunity)
        throws SQLException;

    public boolean deleteCommunity(long lCommunityId)
        throws SQLException;

    public CommunityMember fetchOneCommunityMember(long lCommunityId,
                                                   long lUserId)
        throws SQLException;

    public Vector fetchCommunityMember(long lCommunityId)
        throws SQLException;

    public Vector fetchAllCommunityMember(long lCommunityId)
        throws SQLException;

    public boolean addCommunityMember(Connection conn,
									  CommunityMember cmember)
    throws SQLException;

    public boolean updateCommunityMember(Connection conn, 
											 CommunityMember cMember)
    throws SQLException;

    public boolean deleteCommunityMember(long lCommunityId,
                                         long lUserId)
        throws SQLException;

    //Message related
    public Message fetchOneMsgForUser(long lMessageId,
                                      long lUserId)
        throws SQLException;

    public Message fetchOneMessage(long lMessageId)
        throws SQLException;

	public long addMessage( Message cMessage)
    throws SQLException;

    public boolean deleteMessage(long messageId)
        throws SQLException;

    /**
     * Both counters return an int for one user; the community counter also narrows to one
     * community id.
     */
    public int countNewInboxMsg(long lUserId)
        throws SQLException;

    public int countNewCommunityMsg(long lCommunityId, 
                                    long lUserId)
    throws SQLException;

    public Vector fetchAttachment( long messageId)
    throws SQLException;

    public boolean addAttachment(Connection conn,
							     Attachment cattachment)
    throws SQLException;

    public Vector fetchRecipient( long messageId)
    throws SQLException;

    public boolean addRecipient(Connection conn, 
							    Recipient crecipient)
    throws SQLException;

    public Vector fetchMypnaRecipient( long messageId)
    throws SQLException;

    public boolean addMypnaRecipient(Connection conn,
							         MypnaRecipient crecipient)
    throws SQLException;
}
