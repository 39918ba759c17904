/*
 * Stores and reads messages, message groups, communities and their recipients in an Oracle schema
 * over JDBC, building each statement as concatenated SQL text and running it on a connection from
 * getConnection. Reads turn rows into Group, GroupMember, Community, CommunityMember, Message,
 * Attachment and recipient objects. fetchMsg and fetchLightMsg are the shared queries behind the
 * inbox, community and single-message reads, and setMessage and setGroupMember map their rows.
 * Multi-table writes (addGroup, updateGroup, addCommunity, addMessage) turn off auto-commit on one
 * connection, hand it to the child add and update methods, and commit or roll back as a unit. A
 * message's unread state for one user is the 'Y' in tn_mypna_recipient.new_message_ind: it is
 * written at insert, cleared by touchInboxMsg, and counted and sorted on by the read methods.
 */
package com.belrebex.db.msg;

import com.belrebex.db.DbUtil;
import com.belrebex.db.address.AbManager;
import com.belrebex.db.address.AbManagerImp;
import com.belrebex.db.address.Address;
import com.belrebex.db.address.AddressInfo;
import com.belrebex.db.poi.PoiManagerImp;
import com.belrebex.db.sequence.CommunityId;
import com.belrebex.db.sequence.GroupId;
import com.belrebex.db.sequence.GroupMemberId;
import com.belrebex.db.sequence.MessageId;
import com.belrebex.db.trip.TripManagerImp;
import com.belrebex.util.Timer;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

/**
 * The class holds no fields, so calls share no state beyond the database. Each method keeps its
 * SQL in strSql, declared outside the try, so the catch block can log the exact statement that
 * failed.
 */
public class MsgManagerImpBase implements MsgManager {
  /**
   * Passing -1 for both community and message id sends fetchMsg down its "community_id is null"
   * branch, so only messages not posted to a community come back. The SQLException is logged and
   * swallowed, so null means either an empty inbox or a failed query.
   */
  public Vector fetchInboxMsg(long lUserId, boolean bOrderByCreateTime) throws SQLException {
    try {
      return fetchMsg( -1, lUserId, -1, bOrderByCreateTime);
    }
    catch (SQLException e) {
      DbUtil.logError("MsgManagerImp::fetchInboxMsg, " + e);
      return null;
    }
  }

  /**
   * A community id of zero or below behaves like fetchInboxMsg, because fetchMsg only filters on
   * the community when the id is positive. Errors are logged and turned into a null result, the
   * same as for an empty community.
   */
  public Vector fetchCommunityMsg(long lCmtyId, long lUserId, boolean bOrderByCreateTime)
      throws SQLException {
    try {
      return fetchMsg(lCmtyId, lUserId, -1, bOrderByCreateTime);
    }
    catch (SQLException e) {
      DbUtil.logError("MsgManagerImp::fetchCommunityMsg, " + e);
      return null;
    }
  }

  /**
   * Only this user's tn_mypna_recipient row is removed. The tn_message row and other users'
   * recipient rows stay, so the message remains in their inboxes. The result is true only when
   * execSql reports exactly one affected row.
   */
  public boolean deleteInboxMsg(long lUserId, long lMsgId) throws SQLException {
    Connection conn = null;
    String strSql = "";
    try {
      conn = getConnection();
      strSql += "delete from tn_mypna_recipient ";
      strSql += "where message_id = " + lMsgId + " ";
      strSql += "and user_id = " + lUserId;
      return (1 == DbUtil.execSql(conn, strSql));
    }
    catch (SQLException e) {
      DbUtil.logError("MsgManagerImp::deleteInboxMsg, " + e);
      DbUtil.logError(strSql);
      throw e;
    }
    finally {
      DbUtil.cleanUp(conn);
    }
  }

  /**
   * A message is marked read by nulling new_message_ind. The count methods look for 'Y' and the
   * list ordering puts nulls after 'Y', so a touched message drops out of the new counts and sorts
   * after unread ones. The result is false when the user is not a recipient of that message,
   * because zero rows change.
   */
  public boolean touchInboxMsg(long lUserId, long lMsgId) throws SQLException {
    Connection conn = null;
    String strSql = "";
    try {
      conn = getConnection();
      strSql += "update tn_mypna_recipient ";
      strSql += "set new_message_ind = null, ";
      strSql += "update_time = sysdate ";
      strSql += "where message_id = " + lMsgId + " ";
      strSql += "and user_id = " + lUserId;

      return (1 == DbUtil.execSql(conn, strSql));
    }
    catch (SQLException e) {
      DbUtil.logError("MsgManagerImp::touchMessage, " + e);
      DbUtil.logError(strSql);
      throw e;
    }
    finally {
      DbUtil.cleanUp(conn);
    }
  }

  /**
   * This returns the inbox in the cut-down form built by fetchLightMsg: id, subject, sender label
   * and unread flag only. On a database error it returns null instead of throwing.
   */
  public Vector fetchLightInboxMsg(long lUserId) throws SQLException {
    try {
      return fetchLightMsg( -1, lUserId);
    }
    catch (SQLException e) {
      DbUtil.logError("MsgManagerImp::fetchLightInboxMsg, " + e);
      return null;
    }
  }

  /**
   * A non-positive community id yields the inbox instead, following fetchLightMsg's branch.
   * Failures are logged and returned as null.
   */
  public Vector fetchLightCommunityMsg(long lCommunityId, long lUserId) throws SQLException {
    try {
      return fetchLightMsg(lCommunityId, lUserId);
    }
    catch (SQLException e) {
      DbUtil.logError("MsgManagerImp::fetchLightCommunityMsg, " + e);
      return null;
    }
  }

  /**
   * The result is the group id, or 0 when this owner has no group with that name. If several
   * groups share the name, ignoring case, the id of whichever row the database returns first is
   * used, since there is no order by.
   */
  public long fetchOneGroupByName(long lUserId, String strGroupName) throws SQLException {
    Connection conn = null;
    Statement stmt = null;
    ResultSet rs = null;
    String strSql = "";
    try {
      conn = getConnection();
      strSql += "select group_id ";
      strSql += "from tn_group ";
      strSql += "where user_id = " + lUserId + " ";
      // The whole rendered value is upper-cased so that it matches upper(group_name), which makes
      // the name comparison case-insensitive.
      strSql += "and upper(group_name) = " + DbUtil.toValue(strGroupName).toUpperCase();

      stmt = conn.createStatement();
      rs = stmt.executeQuery(strSql);
      DbUtil.logSelect("MsgManagerImp::fetchOneGroupByName query: " + strSql);
      long lGroupId = 0;
      if (rs.next()) {
        lGroupId = rs.getLong("group_id");
      }
      return lGroupId;
    }
    catch (SQLException e) {
      DbUtil.logError("MsgManagerImp::fetchOneGroupByName, " + e);
      DbUtil.logError(strSql);
      throw e;
    }
    finally {
      DbUtil.cleanUp(conn, stmt, rs);
    }
  }

  /**
   * The result is null when no group has this id. When one is found, its members are loaded
   * through fetchGroupMember. That call takes a second connection while this one and its result
   * set are still open, so two connections are held at once.
   */
  public Group fetchOneGroup(long lGroupId) throws SQLException {
    Connection conn = null;
    Statement stmt = null;
    ResultSet rs = null;
    String strSql = "";
    try {
      conn = getConnection();
      strSql += "select user_id, group_name ";
      strSql += "from tn_group ";
      strSql += "where group_id = " + lGroupId;

      stmt = conn.createStatement();
      rs = stmt.executeQuery(strSql);
      DbUtil.logSelect("MsgManagerImp::fetchOneGroup query: " + strSql);
      Group group = null;
      if (rs.next()) {
        group = new Group();
        group.setGroupId(lGroupId);
        group.setGroupName(rs.getString("group_name"));
        group.setUserId(rs.getLong("user_id"));
        group.setGroupMembers(fetchGroupMember(lGroupId));
      }
      return group;
    }
    catch (SQLException e) {
      DbUtil.logError("MsgManagerImp::fetchOneGroup, " + e);
      DbUtil.logError(strSql);
      throw e;
    }
    finally {
      DbUtil.cleanUp(conn, stmt, rs);
    }
  }

  /**
   * The owner's groups come back sorted by name, each with its members filled in. One extra member
   * query and connection are needed per group. A user with no groups gets an empty Vector, not
   * null.
   */
  public Vector fetchGroup(long lUserId) throws SQLException {
    Connection conn = null;
    Statement stmt = null;
    ResultSet rs = null;
    String strSql = "";
    try {
      conn = getConnection();
      strSql += "select group_id, group_name ";
      strSql += "from tn_group ";
      strSql += "where user_id = " + lUserId + " ";
      strSql += "order by group_name";

      stmt = conn.createStatement();
      rs = stmt.executeQuery(strSql);
      DbUtil.logSelect("MsgManagerImp::fetchGroup query: " + strSql);
      Vector vGroup = new Vector();
      while (rs.next()) {
        Group group = new Group();
        group.setGroupId(rs.getLong("group_id"));
        group.setGroupName(rs.getString("group_name"));
        group.setUserId(lUserId);
        group.setGroupMembers(fetchGroupMember(group.getGroupId()));
        vGroup.addElement(group);
      }
      return vGroup;
    }
    catch (SQLException e) {
      DbUtil.logError("MsgManagerImp::fetchGroup, " + e);
      DbUtil.logError(strSql);
      throw e;
    }
    finally {
      DbUtil.cleanUp(conn, stmt, rs);
    }
  }

  /**
   * The group row and every member row are written on one connection inside a single transaction.
   * The result is the new group id, or 0 when group is null.
   */
  public long addGroup(Group group) throws SQLException {
    if (null == group) {
      return 0;
    }
    Connection conn = null;
    String strSql = "";
    try {
      conn = getConnection();
      // With auto-commit off, the member inserts made through addGroupMember on this same
      // connection become visible together with the group row, or not at all.
      conn.setAutoCommit(false);
      // The id is drawn before the insert so it can be written into the group object and stamped
      // on each member before their rows reference it.
      long lGroupId = GroupId.nextVal(conn);
      group.setGroupId(lGroupId);
      strSql += "insert into tn_group ";
      strSql += "( group_id,group_name,user_id, ";
      strSql += "update_time,create_time ) ";
      strSql += "values ( ";
      strSql += group.getGroupId() + ", ";
      strSql += DbUtil.toValue(group.getGroupName()) + ", ";
      strSql += group.getUserId() + ", ";
      // update_time starts as NULL and create_time takes the database clock. updateGroup later
      // sets update_time.
      strSql += "null, sysdate )";

      DbUtil.execSql(conn, strSql);

      Vector vGroupMember = group.getGroupMembers();
      // A null member vector is allowed and simply skips the loop.
      for (int nIndex = 0; vGroupMember != null && nIndex < vGroupMember.size(); nIndex++) {
        GroupMember groupMember = (GroupMember) vGroupMember.elementAt(nIndex);
        // Each member is overwritten with the new group id, so any group id the caller set on a
        // member is replaced.
        groupMember.setGroupId(lGroupId);
        addGroupMember(conn, groupMember);
      }

      conn.commit();
      return group.getGroupId();
    }
    catch (SQLException e) {
      if (conn != null) {
        // Rolling back discards the group row and any member rows already inserted. The exception
        // is then rethrown to the caller.
        conn.rollback();
      }
      DbUtil.logError("MsgManagerImp::rollback, " + e);
      DbUtil.logError(strSql);
      throw e;
    }
    finally {
      DbUtil.cleanUp(conn);
    }
  }

  /**
   * This rewrites the group's name, owner and update_time, then walks the member vector inside one
   * transaction. Members missing from the vector are not deleted here. The result is false only
   * for a null group.
   */
  public boolean updateGroup(Group group) throws SQLException {
    if (null == group) {
      return false;
    }
    Connection conn = null;
    String strSql = "";
    try {
      conn = getConnection();
      conn.setAutoCommit(false);
      strSql = "update tn_group set ";
      strSql += DbUtil.toSetValue("group_name", group.getGroupName()) + ", ";
      strSql += "user_id = " + group.getUserId() + ", ";
      strSql += "update_time = sysdate ";
      strSql += "where group_id = " + group.getGroupId();
      DbUtil.execSql(conn, strSql);

      Vector vGroupMember = group.getGroupMembers();
      for (int nIndex = 0; vGroupMember != null && nIndex < vGroupMember.size(); nIndex++) {
        GroupMember groupMember = (GroupMember) vGroupMember.elementAt(nIndex);
        // A positive member id marks a row that already exists, so it is updated in place. Zero or
        // negative means a new member, which gets inserted.
        if (groupMember.getGroupMemberId() > 0) {
          updateGroupMember(conn, groupMember);
        }
        else {
          // Unlike addGroup, this does not stamp the group id on new members, so they are inserted
          // with whatever group id they already carry.
          addGroupMember(conn, groupMember);
        }
      }
      conn.commit();
    }
    catch (SQLException e) {
      if (conn != null) {
        conn.rollback();
      }
      DbUtil.logError("MsgManagerImp::rollback2, " + e);
      DbUtil.logError(strSql);
      throw e;
    }
    finally {
      DbUtil.cleanUp(conn);
    }
    // This is reached only after a successful commit. Row counts from the group update and member
    // updates are not checked, so a missing group id still yields true.
    return true;
  }

  /**
   * Removal is delegated to the stored procedure mypna.delete_group, called through an anonymous
   * PL/SQL block. The result is true only when execSql returns 1 for that block.
   */
  public boolean deleteGroup(long lGroupId) throws SQLException {
    Connection conn = null;
    String strSql = "";
    try {
      conn = getConnection();
      strSql = "BEGIN mypna.delete_group(" + lGroupId + "); END;";
      return (1 == DbUtil.execSql(conn, strSql));
    }
    catch (SQLException e) {
      DbUtil.logError("MsgManagerImp::deleteGroup, " + e);
      DbUtil.logError(strSql);
      throw e;
    }
    finally {
      DbUtil.cleanUp(conn);
    }
  }

  /**
   * The result is null when the id is unknown. Otherwise the member comes back with the login,
   * user and handheld data that the outer joins could match.
   */
  public GroupMember fetchOneGroupMember(long lGroupMemberId) throws SQLException {
    Connection conn = null;
    Statement stmt = null;
    ResultSet rs = null;
    String strSql = "";
    try {
      conn = getConnection();
      strSql += "select g.group_member_id, g.group_id, g.first_name, g.last_name, ";
      // user_id is taken from the login matched by phone, not from tn_group_member's own column. A
      // member whose phone matches no login therefore reads back with user id 0, because getLong
      // maps SQL NULL to 0.
      strSql += "g.email, g.phone, l.user_id, u.wap_alert_ind, h.subscriber_no ";
      strSql += "from tn_group_member g, ";
      strSql += "tn_user u, ";
      strSql += "tn_login l, ";
      strSql += "tn_handheld_login h ";
      strSql += "where group_member_id = " + lGroupMemberId + " ";
      // The (+) marks are Oracle outer joins. A member row is kept even when no login has a
      // login_name equal to its phone, and the user and handheld columns then come back NULL.
      strSql += "and l.login_name(+) = g.phone ";
      strSql += "and h.user_id (+) = l.user_id ";
      strSql += "and u.user_id(+) = l.user_id ";

      stmt = conn.createStatement();
      rs = stmt.executeQuery(strSql);
      DbUtil.logSelect("MsgManagerImp::fetchOneGroupMember query: " + strSql);
      GroupMember groupMember = null;
      if (rs.next()) {
        groupMember = new GroupMember();
        setGroupMember(rs, groupMember);
      }
      return groupMember;
    }
    catch (SQLException e) {
      DbUtil.logError("MsgManagerImp::fetchOneGroupMember, " + e);
      DbUtil.logError(strSql);
      throw e;
    }
    finally {
      DbUtil.cleanUp(conn, stmt, rs);
    }
  }

  /**
   * All members of one group come back, each mapped by setGroupMember with the same outer-join
   * rules as fetchOneGroupMember. The result is an empty Vector, not null, when the group has
   * none.
   */
  public Vector fetchGroupMember(long lGroupId) throws SQLException {
    Connection conn = null;
    Statement stmt = null;
    ResultSet rs = null;
    String strSql = "";
    try {
      conn = getConnection();
      strSql += "select g.group_member_id, g.group_id, g.first_name, g.last_name, ";
      strSql += "g.email, g.phone, l.user_id, u.wap_alert_ind, h.subscriber_no ";
      strSql += "from tn_group_member g, ";
      strSql += "tn_user u, ";
      strSql += "tn_login l, ";
      strSql += "tn_handheld_login h ";
      strSql += "where group_id = " + lGroupId + " ";
      strSql += "and l.login_name(+) = g.phone ";
      strSql += "and h.user_id (+) = l.user_id ";
      strSql += "and u.user_id(+) = l.user_id ";

      stmt = conn.createStatement();
      rs = stmt.executeQuery(strSql);
      DbUtil.logSelect("MsgManagerImp::fetchGroupMember query: " + strSql);
      Vector vGroupMember = new Vector();
      while (rs.next()) {
        GroupMember groupMember = new GroupMember();
        setGroupMember(rs, groupMember);

        vGroupMember.addElement(groupMember);
      }
      return vGroupMember;
    }
    catch (SQLException e) {
      DbUtil.logError("MsgManagerImp::fetchGroupMember, " + e);
      DbUtil.logError(strSql);
      throw e;
    }
    finally {
      DbUtil.cleanUp(conn, stmt, rs);
    }
  }

  /**
   * This inserts one member row and returns its newly drawn id, or 0 when groupMember is null.
   * With a non-null conn, the work joins the caller's transaction and is not committed here.
   */
  public long addGroupMember(Connection conn, GroupMember groupMember) throws SQLException {
    if (null == groupMember) {
      return 0;
    }
    Connection conn1 = null;
    String strSql = "";
    try {
      // Without a caller's conn, the id is drawn on the member's own connection.
      groupMember.setGroupMemberId(GroupMemberId.nextVal(conn != null ? conn : (conn1 = getConnection())));
      strSql = "insert into tn_group_member ";
      strSql += "( group_member_id,group_id,first_name,last_name, ";
      strSql += "email,phone,user_id, ";
      strSql += "update_time,create_time ) ";
      strSql += "values ( ";
      strSql += groupMember.getGroupMemberId() + ", ";
      strSql += groupMember.getGroupId() + ", ";
      strSql += DbUtil.toValue(groupMember.getFirstName()) + ", ";
      strSql += DbUtil.toValue(groupMember.getLastName()) + ", ";
      strSql += DbUtil.toValue(groupMember.getEmail()) + ", ";
      // The phone is passed through DbUtil.getDigitsOnly before storage. The fetch methods then
      // compare that stored value against tn_login.login_name.
      strSql += DbUtil.toValue(DbUtil.getDigitsOnly(groupMember.getPhone())) + ", ";
      // A user id of zero or below is stored as NULL rather than as a number.
      if (groupMember.getUserId() > 0) {
        strSql += groupMember.getUserId() + ", ";
      }
      else {
        strSql += "null, ";
      }
      strSql += "null, ";
      strSql += "sysdate )";
      // The insert runs on the same connection that supplied the id, so in addGroup's case both
      // steps belong to the one transaction.
      if (conn != null) {
        DbUtil.execSql(conn, strSql);
      }
      else {
        DbUtil.execSql(conn1, strSql);
      }
      return groupMember.getGroupMemberId();
    }
    catch (SQLException e) {
      DbUtil.logError("MsgManagerImp::addGroupMember " + e);
      DbUtil.logError(strSql);
      throw e;
    }
    finally {
      // Only conn1, the connection opened here, is handed to cleanUp. A caller's connection is
      // left open for the caller to commit or roll back.
      DbUtil.cleanUp(conn1);
    }
  }

  /**
   * Every editable column is overwritten from the object, with the phone reduced to digits.
   * user_id is written as given, so 0 is stored as 0 here, whereas addGroupMember would store
   * NULL. The result is true only when exactly one row changes.
   */
  public boolean updateGroupMember(Connection conn, GroupMember groupMember) throws SQLException {
    if (null == groupMember) {
      return false;
    }
    Connection conn1 = null;
    String strSql = "";
    try {
      strSql = "update tn_group_member set ";
      strSql += DbUtil.toSetValue("first_name", groupMember.getFirstName()) + ", ";
      strSql += DbUtil.toSetValue("last_name", groupMember.getLastName()) + ", ";
      strSql += DbUtil.toSetValue("email", groupMember.getEmail()) + ", ";
      strSql += DbUtil.toSetValue("phone", DbUtil.getDigitsOnly(groupMember.getPhone())) + ", ";
      strSql += "user_id = " + groupMember.getUserId() + ", ";
      strSql += "update_time = sysdate ";
      strSql += "where group_member_id = " + groupMember.getGroupMemberId();

      long lAffectedRows = 0;
      if (conn != null) {
        lAffectedRows = DbUtil.execSql(conn, strSql);
      }
      else {
        conn1 = getConnection();
        lAffectedRows = DbUtil.execSql(conn1, strSql);
      }
      return (1 == lAffectedRows);
    }
    catch (SQLException e) {
      DbUtil.logError("MsgManagerImp::updateGroupMember " + e);
      DbUtil.logError(strSql);
      throw e;
    }
    finally {
      DbUtil.cleanUp(conn1);
    }
  }

  /**
   * This deletes a single member row by id. The result is true only when execSql reports exactly
   * one deleted row.
   */
  public boolean deleteGroupMember(long lGroupMemberId) throws SQLException {
    Connection conn = null;
    String strSql = "";
    try {
      conn = getConnection();
      strSql += "delete from tn_group_member where group_member_id =";
      strSql += lGroupMemberId;
      return (1 == DbUtil.execSql(conn, strSql));
    }
    catch (SQLException e) {
      DbUtil.logError("MsgManagerImp::deleteGroupMember, " + e);
      DbUtil.logError(strSql);
      throw e;
    }
    finally {
      DbUtil.cleanUp(conn);
    }
  }

  /**
   * The result is null for an unknown id. Otherwise the community comes back with its password and
   * its member list from fetchCommunityMember, which opens a second connection while this one is
   * still open.
   */
  public Community fetchOneCommunity(long lCommunityId) throws SQLException {
    Connection conn = null;
    Statement stmt = null;
    ResultSet rs = null;
    String strSql = "";
    try {
      conn = getConnection();
      strSql += "select community_name, password, user_id ";
      strSql += "from tn_community ";
      strSql += "where community_id = " + lCommunityId;

      stmt = conn.createStatement();
      rs = stmt.executeQuery(strSql);
      DbUtil.logSelect("MsgManagerImp::fetchOneCommunity query: " + strSql);
      Community community = null;
      if (rs.next()) {
        community = new Community();
        community.setCommunityId(lCommunityId);
        community.setCommunityName(rs.getString("community_name"));
        community.setPassword(rs.getString("password"));
        community.setUserId(rs.getLong("user_id"));
        community.setCommunityMember(fetchCommunityMember(lCommunityId));
      }
      return community;
    }
    catch (SQLException e) {
      DbUtil.logError("MsgManagerImp::fetchOneCommunity, " + e);
      DbUtil.logError(strSql);
      throw e;
    }
    finally {
      DbUtil.cleanUp(conn, stmt, rs);
    }
  }

  /**
   * Communities come back only when the user holds a tn_community_member row for them, sorted by
   * name ignoring case. Members are not loaded here, but each community gets a new-message count.
   */
  public Vector fetchAllCommunity(long lUserId) throws SQLException {
    Connection conn = null;
    Statement stmt = null;
    ResultSet rs = null;
    String strSql = "";
    try {
      conn = getConnection();
      strSql += "select c.community_id, c.community_name, c.password, c.user_id ";
      strSql += "from tn_community c, tn_community_member cm ";
      strSql += "where cm.user_id = " + lUserId + " ";
      strSql += "and c.community_id = cm.community_id ";
      strSql += "order by Upper(c.community_name)";

      stmt = conn.createStatement();
      rs = stmt.executeQuery(strSql);
      DbUtil.logSelect("MsgManagerImp::fetchCommunity query: " + strSql);
      Vector vCommunity = new Vector();
      while (rs.next()) {
        Community community = new Community();
        community.setCommunityId(rs.getLong("community_id"));
        community.setCommunityName(rs.getString("community_name"));
        community.setPassword(rs.getString("password"));
        community.setUserId(rs.getLong("user_id"));
        // Each row triggers countNewCommunityMsg, which is a separate query on its own connection.
        // The counts reflect only this user's unread recipient rows.
        community.setNewMessageCount(countNewCommunityMsg(rs.getLong("community_id"), lUserId));

        vCommunity.addElement(community);
      }
      return vCommunity;
    }
    catch (SQLException e) {
      DbUtil.logError("MsgManagerImp::fetchCommunity, " + e);
      DbUtil.logError(strSql);
      throw e;
    }
    finally {
      DbUtil.cleanUp(conn, stmt, rs);
    }
  }

  /**
   * This lists communities owned by lOwnerId that lJoinerId has not yet joined, using the NOT IN
   * subquery over membership rows. Neither members nor new-message counts are filled in.
   */
  public Vector fetchCommunityToJoin(long lOwnerId, long lJoinerId) throws SQLException {
    Connection conn = null;
    Statement stmt = null;
    ResultSet rs = null;
    String strSql = "";
    try {
      conn = getConnection();
      strSql += "select c.community_id, c.community_name, c.password, c.user_id ";
      strSql += "from tn_community c ";
      strSql += "where c.user_id = " + lOwnerId + " ";
      strSql += "and c.community_id not in ( ";
      strSql += "select community_id ";
      strSql += "from tn_community_member ";
      strSql += "where user_id = " + lJoinerId + ")";

      stmt = conn.createStatement();
      rs = stmt.executeQuery(strSql);
      DbUtil.logSelect("MsgManagerImp::fetchCommunityToJoin query: " + strSql);
      Vector vCommunity = new Vector();
      while (rs.next()) {
        Community community = new Community();
        community.setCommunityId(rs.getLong("community_id"));
        community.setCommunityName(rs.getString("community_name"));
        community.setPassword(rs.getString("password"));
        community.setUserId(rs.getLong("user_id"));
        vCommunity.addElement(community);
      }
      return vCommunity;
    }
    catch (SQLException e) {
      DbUtil.logError("MsgManagerImp::fetchCommunityToJoin, " + e);
      DbUtil.logError(strSql);
      throw e;
    }
    finally {
      DbUtil.cleanUp(conn, stmt, rs);
    }
  }

  /**
   * Matching is on the full name, ignoring case, so several communities can come back. Each one
   * has its member list loaded.
   */
  public Vector fetchCommunity(String strCommName) throws SQLException {
    Connection conn = null;
    Statement stmt = null;
    ResultSet rs = null;
    String strSql = "";
    try {
      conn = getConnection();
      strSql += "select community_id, community_name, password, user_id ";
      strSql += "from tn_community ";
      // Upper-casing the rendered literal lets it match upper(community_name) whatever case the
      // caller used.
      strSql += "where upper(community_name) = " +
          DbUtil.toValue(strCommName).toUpperCase();

      stmt = conn.createStatement();
      rs = stmt.executeQuery(strSql);
      DbUtil.logSelect("MsgManagerImp::fetchCommunity query: " + strSql);
      Vector vCommunity = new Vector();
      while (rs.next()) {
        Community community = new Community();
        community.setCommunityId(rs.getLong("community_id"));
        community.setCommunityName(rs.getString("community_name"));
        community.setPassword(rs.getString("password"));
        community.setUserId(rs.getLong("user_id"));
        community.setCommunityMember(fetchCommunityMember(community.
            getCommunityId()));
        vCommunity.addElement(community);
      }
      return vCommunity;
    }
    catch (SQLException e) {
      DbUtil.logError("MsgManagerImp::fetchCommunity, " + e);
      DbUtil.logError(strSql);
      throw e;
    }
    finally {
      DbUtil.cleanUp(conn, stmt, rs);
    }
  }

  /**
   * The community row and its initial members are inserted in one transaction on one connection.
   * The result is the new community id, or 0 when community is null.
   */
  public long addCommunity(Community community) throws SQLException {
    if (null == community) {
      return 0;
    }
    Connection conn = null;
    String strSql = "";
    try {
      conn = getConnection();
      conn.setAutoCommit(false);

      // The id is assigned before the insert so the member rows built below can reference it.
      community.setCommunityId(CommunityId.nextVal(conn));
      strSql = "insert into tn_community ";
      strSql += "( community_id,community_name,password,user_id, ";
      strSql += "update_time,create_time ) ";
      strSql += "values ( ";
      strSql += community.getCommunityId() + ", ";
      strSql += DbUtil.toValue(community.getCommunityName()) + ", ";
      strSql += DbUtil.toValue(community.getPassword()) + ", ";
      strSql += community.getUserId() + ", ";
      strSql += "null, sysdate )";
      DbUtil.execSql(conn, strSql);

      Vector vCommunityMember = community.getCommunityMembers();
      for (int nIndex = 0; vCommunityMember != null &&
           nIndex < vCommunityMember.size(); nIndex++) {
        CommunityMember communityMember = (CommunityMember)
            vCommunityMember.elementAt(nIndex);
        // Each member gets the new community id before its insert. addCommunityMember runs on this
        // connection, so a failing member rolls back the community too.
        communityMember.setCommunityId(community.getCommunityId());
        addCommunityMember(conn, communityMember);
      }
      conn.commit();

      return community.getCommunityId();
    }
    catch (SQLException e) {
      if (conn != null) {
        conn.rollback();
      }
      // the statement holds the community password, so it is not logged
      DbUtil.logError("MsgManagerImp::addCommunity " + e);
      throw e;
    }
    finally {
      DbUtil.cleanUp(conn);
    }
  }

  /**
   * Removal is handed to the stored procedure mypna.delete_community. The result is true only when
   * execSql returns 1.
   */
  public boolean deleteCommunity(long lCommunityId) throws SQLException {
    Connection conn = null;
    String strSql = "";
    try {
      conn = getConnection();
      strSql = "BEGIN mypna.delete_community(" + lCommunityId + "); END;";
      return (1 == DbUtil.execSql(conn, strSql));
    }
    catch (SQLException e) {
      DbUtil.logError("MsgManagerImp::deleteCommunity, " + e);
      DbUtil.logError(strSql);
      throw e;
    }
    finally {
      DbUtil.cleanUp(conn);
    }
  }

  /**
   * The result is null when the user is not a member of the community. subscriber_no is not
   * selected here, unlike fetchCommunityMember.
   */
  public CommunityMember fetchOneCommunityMember(long lCommunityId,
      long lUserId) throws SQLException {
    Connection conn = null;
    Statement stmt = null;
    ResultSet rs = null;
    String strSql = "";
    try {
      conn = getConnection();
      strSql += "select wap_alert_ind, create_time ";
      strSql += "from tn_community_member ";
      strSql += "where community_id = " + lCommunityId + " ";
      strSql += "and user_id = " + lUserId;

      stmt = conn.createStatement();
      rs = stmt.executeQuery(strSql);
      DbUtil.logSelect("MsgManagerImp::fetchOneCommunityMember query: " +
                       strSql);
      CommunityMember communityMember = null;
      if (rs.next()) {
        communityMember = new CommunityMember();
        communityMember.setCommunityId(lCommunityId);
        communityMember.setUserId(lUserId);
        communityMember.setCreateTime(rs.getDate("create_time"));
        // A NULL indicator leaves the member's default untouched. 'Y' or 'y' sets true, and any
        // other text sets false.
        if (rs.getString("wap_alert_ind") != null) {
          communityMember.setWapAlertInd(rs.getString("wap_alert_ind").
                                         equalsIgnoreCase("Y"));
        }
      }
      return communityMember;
    }
    catch (SQLException e) {
      DbUtil.logError("MsgManagerImp::fetchOneCommunityMember, " + e);
      DbUtil.logError(strSql);
      throw e;
    }
    finally {
      DbUtil.cleanUp(conn, stmt, rs);
    }
  }

  /**
   * Members come with their handheld subscriber number. The join to tn_handheld_login is an inner
   * join, so a member with no such row is left out, and one with several rows appears once per
   * row.
   */
  public Vector fetchCommunityMember(long lCommunityId) throws SQLException {
    Connection conn = null;
    Statement stmt = null;
    ResultSet rs = null;
    String strSql = "";
    try {
      conn = getConnection();
      strSql += "select c.user_id, ";
      strSql += "c.wap_alert_ind, ";
      strSql += "c.create_time, ";
      strSql += "h.subscriber_no ";
      strSql += "from tn_community_member c, ";
      strSql += "tn_handheld_login h ";
      strSql += "where community_id = " + lCommunityId + " ";
      strSql += "and h.user_id = c.user_id ";

      stmt = conn.createStatement();
      rs = stmt.executeQuery(strSql);
      DbUtil.logSelect("MsgManagerImp::fetchCommunityMember query: " + strSql);
      Vector vCommunityMember = new Vector();
      while (rs.next()) {
        CommunityMember communityMember = new CommunityMember();
        communityMember.setCommunityId(lCommunityId);
        communityMember.setUserId(rs.getLong("user_id"));
        communityMember.setSubscriberNo(rs.getString("subscriber_no"));
        communityMember.setCreateTime(rs.getDate("create_time"));
        if (rs.getString("wap_alert_ind") != null) {
          communityMember.setWapAlertInd(rs.getString("wap_alert_ind").
                                         equalsIgnoreCase("Y"));
        }
        vCommunityMember.addElement(communityMember);
      }
      return vCommunityMember;
    }
    catch (SQLException e) {
      DbUtil.logError("MsgManagerImp::fetchCommunityMember, " + e);
      DbUtil.logError(strSql);
      throw e;
    }
    finally {
      DbUtil.cleanUp(conn, stmt, rs);
    }
  }

  /**
   * This returns every membership the user holds, one per community, with create time and alert
   * flag. The community itself and the subscriber number are not loaded.
   */
  public Vector fetchAllCommunityMember(long lUserId) throws SQLException {
    Connection conn = null;
    Statement stmt = null;
    ResultSet rs = null;
    String strSql = "";
    try {
      conn = getConnection();
      strSql += "select * ";
      strSql += "from tn_community_member ";
      strSql += "where user_id = " + lUserId;

      stmt = conn.createStatement();
      rs = stmt.executeQuery(strSql);
      DbUtil.logSelect("MsgManagerImp::fetchAllCommunityMember query: " +
                       strSql);
      Vector vCommunityMember = new Vector();
      while (rs.next()) {
        CommunityMember communityMember = new CommunityMember();
        communityMember.setCommunityId(rs.getLong("community_id"));
        communityMember.setUserId(rs.getLong("user_id"));
        communityMember.setCreateTime(rs.getDate("create_time"));
        if (rs.getString("wap_alert_ind") != null) {
          communityMember.setWapAlertInd(rs.getString("wap_alert_ind").
                                         equalsIgnoreCase("Y"));
        }
        vCommunityMember.addElement(communityMember);
      }
      return vCommunityMember;
    }
    catch (SQLException e) {
      DbUtil.logError("MsgManagerImp::fetchAllCommunityMember, " + e);
      DbUtil.logError(strSql);
      throw e;
    }
    finally {
      DbUtil.cleanUp(conn, stmt, rs);
    }
  }

  /**
   * This inserts one membership row, on the caller's connection when it is given, otherwise on one
   * opened here. Unlike updateCommunityMember, the result does not depend on the row count: it is
   * true once the insert completes without an SQLException.
   */
  public boolean addCommunityMember(Connection conn,
                                    CommunityMember communityMember) throws
      SQLException {
    Connection conn1 = null;
    String strSql = "";
    try {
      strSql = "insert into tn_community_member ";
      strSql += "( community_id,user_id,wap_alert_ind, ";
      strSql += "update_time,create_time ) ";
      strSql += "values ( ";
      strSql += communityMember.getCommunityId() + ", ";
      strSql += communityMember.getUserId() + ", ";
      // The alert flag is stored as 'Y' or NULL, which is the same pair the read methods test with
      // equalsIgnoreCase("Y").
      strSql += (communityMember.getWapAlertInd() ? "'Y'" : "null") + ", ";
      strSql += "null, sysdate ";
      strSql += ")";
      long lAffectedRows = 0;
      if (conn != null) {
        lAffectedRows = DbUtil.execSql(conn, strSql);
      }
      else {
        conn1 = getConnection();
        lAffectedRows = DbUtil.execSql(conn1, strSql);
      }
      return true;
    }
    catch (SQLException e) {
      DbUtil.logError("MsgManagerImp::addCommunityMember " + e);
      DbUtil.logError(strSql);
      throw e;
    }
    finally {
      DbUtil.cleanUp(conn1);
    }
  }

  /**
   * Only the alert flag and update_time change. The row is found by community and user, and the
   * result is true only when exactly one row matches. A null member returns false before any SQL
   * runs.
   */
  public boolean updateCommunityMember(Connection conn,
                                       CommunityMember communityMember) throws
      SQLException {
    if (null == communityMember) {
      return false;
    }
    Connection conn1 = null;
    String strSql = "";
    try {
      strSql = "update tn_community_member set ";
      strSql += "wap_alert_ind =" +
          (communityMember.getWapAlertInd() ? "'Y'" : "null") + ", ";
      strSql += "update_time = sysdate ";
      strSql += "where community_id = " + communityMember.getCommunityId() +
          " ";
      strSql += "and user_id = " + communityMember.getUserId() + " ";
      long lAffectedRows = 0;
      if (conn != null) {
        lAffectedRows = DbUtil.execSql(conn, strSql);
      }
      else {
        conn1 = getConnection();
        lAffectedRows = DbUtil.execSql(conn1, strSql);
      }
      return (1 == lAffectedRows);
    }
    catch (SQLException e) {
      DbUtil.logError("MsgManagerImp::updateCommunityMember " + e);
      DbUtil.logError(strSql);
      throw e;
    }
    finally {
      DbUtil.cleanUp(conn1);
    }
  }

  /**
   * This removes one membership by community and user. The result is true only for exactly one
   * deleted row.
   */
  public boolean deleteCommunityMember(long lCommunityId, long lUserId) throws
      SQLException {
    Connection conn = null;
    String strSql = "";
    try {
      conn = getConnection();
      strSql += "delete from tn_community_member ";
      strSql += "where community_id = " + lCommunityId + " ";
      strSql += "and user_id = " + lUserId;
      return (1 == DbUtil.execSql(conn, strSql));
    }
    catch (SQLException e) {
      DbUtil.logError("MsgManagerImp::deleteCommunityMember, " + e);
      DbUtil.logError(strSql);
      throw e;
    }
    finally {
      DbUtil.cleanUp(conn);
    }
  }

  /**
   * This goes through fetchMsg with a positive message id, which overrides the community filter. A
   * message therefore comes back only when lUserId has a tn_mypna_recipient row for it. Errors and
   * no-match both give null.
   */
  public Message fetchOneMsgForUser(long lMsgId, long lUserId) throws
      SQLException {
    try {
      Vector v = fetchMsg( -1, lUserId, lMsgId, false);
      if (v != null && v.size() > 0) {
        return (Message) v.elementAt(0);
      }
      else {
        return null;
      }
    }
    catch (SQLException e) {
      DbUtil.logError("MsgManagerImp::fetchOneMsgForUser, " + e);
      return null;
    }
  }

  /**
   * Unlike fetchOneMessage's per-user variant, no recipient table is joined, so any message id can
   * be read regardless of who received it. Attachments are loaded with one more query.
   */
  public Message fetchOneMessage(long lMsgId) throws SQLException {
    Connection conn = null;
    Statement stmt = null;
    ResultSet rs = null;
    String strSql = "";
    try {
      conn = getConnection();
      strSql +=
          "select m.message, m.community_id, m.message_id, m.user_id, m.subject, m.event_address_id, ";
      strSql +=
          "m.event_location_name, m.event_location_phone, m.contact_name, m.contact_phone, ";
      strSql +=
          "m.event_time, m.wap_alert_ind, m.create_time, 'N' new_message_ind, initcap(i.first_name) first_name, ";
      strSql +=
          "initcap(i.last_name) last_name, a.street, a.suite, a.city, a.province, a.postal_code, a.lat, a.lon,a.geo_coding_source, a.valid_ind ";
      strSql += "from tn_message m, ";
      strSql += "tn_user i, ";
      strSql += "tn_address a ";
      strSql += "where m.message_id = " + lMsgId + " ";
      // The sender join is an inner join, so a message whose user_id has no tn_user row returns
      // null. The address join is outer, so a message without an address still comes back.
      strSql += "and i.user_id = m.user_id ";
      strSql += "and a.address_id (+)= m.event_address_id ";

      stmt = conn.createStatement();
      rs = stmt.executeQuery(strSql);
      DbUtil.logSelect("MsgManagerImp::fetchOneMessage: " + strSql);
      Message msg = null;
      if (rs.next()) {
        msg = new Message();
        setMessage(rs, msg);
        msg.setAttachments(fetchAttachment(lMsgId));
      }
      return msg;
    }
    catch (SQLException e) {
      DbUtil.logError("MsgManagerImp::fetchOneMessage, " + e);
      DbUtil.logError(strSql);
      throw e;
    }
    finally {
      DbUtil.cleanUp(conn, stmt, rs);
    }
  }

  /**
   * The event address, message row, both recipient kinds and attachments are written in one
   * transaction. The result is the new message id, or 0 for a null message.
   */
  public long addMessage(Message message) throws SQLException {
    if (null == message) {
      return 0;
    }
    Connection conn = null;
    String strSql = "";
    try {
      conn = getConnection();
      conn.setAutoCommit(false);

      long lEventAddressId = 0;
      // The address is inserted first, on the same connection, because the message row stores the
      // address id that AbManagerImp.addAddress returns.
      if (message.getEventAddress() != null) {
        AbManager abMgr = new AbManagerImp();
        lEventAddressId = abMgr.addAddress(conn, message.getEventAddress());
      }
      // The id is drawn after the address but before the message insert, and is then stamped on
      // every child row below.
      long lMessageId = MessageId.nextVal(conn);
      message.setMessageId(lMessageId);

      strSql = "insert into tn_message ";
      strSql +=
          "( message_id, community_id, user_id, subject, event_address_id, ";
      strSql +=
          "event_location_name, event_location_phone, contact_name, ";
      strSql +=
          "contact_phone, event_time, message, wap_alert_ind, create_time ) ";
      strSql += "values ( ";
      strSql += message.getMessageId() + ", ";
      // A community id of zero or below is stored as NULL. fetchMsg and countNewInboxMsg use that
      // NULL to tell inbox messages from community posts.
      if (message.getCommunityId() > 0) {
        strSql += message.getCommunityId() + ", ";
      }
      else {
        strSql += "null, ";
      }
      strSql += message.getUserId() + ", ";
      strSql += DbUtil.toValue(message.getSubject()) + ", ";
      if (lEventAddressId > 0) {
        strSql += lEventAddressId + ", ";
      }
      else {
        strSql += "null, ";
      }
      strSql +=
          DbUtil.toValue(message.getEventLocationName()) + ", ";
      strSql +=
          DbUtil.toValue(DbUtil.
                         getDigitsOnly(message.getEventLocationPhone())) + ", ";
      strSql +=
          DbUtil.toValue(message.getContactName()) + ", ";
      strSql +=
          DbUtil.toValue(DbUtil.getDigitsOnly(message.getContactPhone())) +
          ", ";
      if (message.getEventTime() != null) {
        // Written as YYYY-MM-DD HH24:MI:SS: the JDK's long date text ("January 5, 2004 at
        // 3:04:05 PM PST") no longer fits the month-name mask of DbUtil.formatDate.
        strSql +=
            DbUtil.toOracleDateTime(new java.sql.Timestamp(message.getEventTime().getTime())) +
            ", ";
      }
      else {
        strSql += "null ,";
      }
      strSql += DbUtil.toValue(message.getMessage()) + ", ";
      // When the flag is false, the null operand concatenates as the text null, so the column
      // receives SQL NULL, matching the 'Y'-or-NULL convention elsewhere.
      strSql += (message.getWapAlertInd() ? "'Y'" : null) + ", ";
      strSql += "sysdate ) ";
      DbUtil.execSql(conn, strSql);

      // Each recipient gets the new message id and is inserted on this connection. A failing
      // recipient therefore rolls back the whole message.
      Vector vRecipient = message.getRecipients();
      for (int nIndex = 0; vRecipient != null && nIndex < vRecipient.size();
           nIndex++) {
        Recipient recipient = (Recipient) vRecipient.elementAt(nIndex);
        recipient.setMessageId(message.getMessageId());
        addRecipient(conn, recipient);
      }

      // These rows decide whose inbox or community view shows the message. addMypnaRecipient also
      // sets each user's initial unread flag.
      Vector vMypnaRecipient = message.getMypnaRecipients();
      for (int nIndex = 0; vMypnaRecipient != null && nIndex < vMypnaRecipient.size();
           nIndex++) {
        MypnaRecipient recipient = (MypnaRecipient) vMypnaRecipient.
            elementAt(nIndex);
        recipient.setMessageId(message.getMessageId());
        addMypnaRecipient(conn, recipient);
      }

      // Attachments are saved last. For an attachment that carries address info, addAttachment
      // first inserts that info and takes its id.
      Vector vAttachment = message.getAttachments();
      for (int nIndex = 0; vAttachment != null && nIndex < vAttachment.size();
           nIndex++) {
        Attachment attachment = (Attachment) vAttachment.elementAt(nIndex);
        attachment.setMessageId(message.getMessageId());
        addAttachment(conn, attachment);
      }
      conn.commit();

      return message.getMessageId();
    }
    catch (SQLException e) {
      if (conn != null) {
        conn.rollback();
      }
      DbUtil.logError("MsgManagerImp::rollback4, " + e);
      DbUtil.logError(strSql);
      throw e;
    }
    finally {
      DbUtil.cleanUp(conn);
    }
  }

  /**
   * Deletion is handed to the stored procedure mypna.delete_message. The result is true only when
   * execSql returns 1.
   */
  public boolean deleteMessage(long lMsgId) throws SQLException {
    Connection conn = null;
    String strSql = "";
    try {
      conn = getConnection();
      strSql = "BEGIN mypna.delete_message(" + lMsgId + "); END;";
      return (1 == DbUtil.execSql(conn, strSql));
    }
    catch (SQLException e) {
      DbUtil.logError("MsgManagerImp::deleteMessage, " + e);
      DbUtil.logError(strSql);
      throw e;
    }
    finally {
      DbUtil.cleanUp(conn);
    }
  }

  /**
   * This counts the user's unread messages that belong to no community. Only rows still flagged
   * 'Y' are counted, so messages cleared by touchInboxMsg are excluded.
   */
  public int countNewInboxMsg(long lUserId) throws SQLException {
    Connection conn = null;
    String strSql = "";
    try {
      conn = getConnection();
      strSql += "select count(*) ";
      strSql += "from tn_mypna_recipient ms, ";
      strSql += "tn_message m ";
      strSql += "where ms.user_id = " + lUserId + " ";
      strSql += "and ms.message_id = m.message_id ";
      strSql += "and m.community_id is null ";
      strSql += "and ms.new_message_ind = 'Y'";
      return DbUtil.sqlCount(conn, strSql);
    }
    catch (SQLException e) {
      DbUtil.logError("MsgManagerImp::countNewInboxMsg, " + e);
      DbUtil.logError(strSql);
      throw e;
    }
    finally {
      DbUtil.cleanUp(conn);
    }
  }

  /**
   * This counts the user's unread messages in one community, using the same 'Y' rule.
   * fetchAllCommunity calls it once per community.
   */
  public int countNewCommunityMsg(long lCmtyId, long lUserId) throws
      SQLException {
    Connection conn = null;
    String strSql = "";
    try {
      conn = getConnection();
      strSql += "select count(*) ";
      strSql += "from tn_mypna_recipient ms, ";
      strSql += "tn_message m ";
      strSql += "where ms.user_id = " + lUserId + " ";
      strSql += "and ms.message_id = m.message_id ";
      strSql += "and m.community_id = " + lCmtyId + " ";
      strSql += "and ms.new_message_ind = 'Y'";
      return DbUtil.sqlCount(conn, strSql);
    }
    catch (SQLException e) {
      DbUtil.logError("MsgManagerImp::countNewCommunityMsg, " + e);
      DbUtil.logError(strSql);
      throw e;
    }
    finally {
      DbUtil.cleanUp(conn);
    }
  }

  /**
   * The result is null, not an empty Vector, when the message has no attachments. Each
   * attachment's object is loaded by setAttachment with one more query per row.
   */
  public Vector fetchAttachment(long lMessageId) throws SQLException {
    Connection conn = null;
    Statement stmt = null;
    ResultSet rs = null;
    String strSql = "";
    try {
      conn = getConnection();
      strSql += "select * ";
      strSql += "from tn_attachment ";
      strSql += "where message_id = " + lMessageId;

      stmt = conn.createStatement();
      rs = stmt.executeQuery(strSql);
      DbUtil.logSelect("MsgManagerImp::fetchAttachment query: " + strSql);
      Vector vAttachment = null;
      while (rs.next()) {
        if (vAttachment == null) {
          vAttachment = new Vector();
        }
        Attachment attachment = new Attachment();
        attachment.setMessageId(lMessageId);
        attachment.setAttachmentId(rs.getLong("attachment_id"));
        attachment.setAttachmentTypeId(rs.getInt("attachment_type_id"));
        // setAttachment picks the source table from the type id. It logs and swallows its own
        // SQLException, so a failed lookup leaves the attachment without its object instead of
        // failing this fetch.
        setAttachment(attachment);
        vAttachment.addElement(attachment);
      }
      return vAttachment;
    }
    catch (SQLException e) {
      DbUtil.logError("MsgManagerImp::fetchAttachment, " + e);
      DbUtil.logError(strSql);
      throw e;
    }
    finally {
      DbUtil.cleanUp(conn, stmt, rs);
    }
  }

  /**
   * This inserts one attachment link row, plus an address info row first when the attachment
   * carries one. The result is true only when the link insert affects exactly one row.
   */
  public boolean addAttachment(Connection conn, Attachment attachment) throws
      SQLException {
    Connection conn1 = null;
    String strSql = "";
    long lAffectedRows;
    AddressInfo ai = attachment.getAddressInfo();
    try {
      // Pointing conn at the new connection lets the rest of the method use one variable. Only
      // conn1 is cleaned up in finally, so a caller's connection stays open.
      if (conn == null) {
        conn1 = getConnection();
        conn = conn1;
      }

      if (ai != null) {
        // add Ai
        AbManagerImp abMgr = new AbManagerImp();
        // The address info is saved with user id 1, whatever the message's sender is.
        ai.setUserId(1);
        abMgr.addAddressInfo(conn, ai);
        // For address-info attachments, the attachment id becomes the id of the row just inserted,
        // replacing any id the caller set.
        attachment.setAttachmentId(ai.getAddressInfoId());
      }

      // add attachment
      strSql = "insert into tn_attachment ";
      strSql += "( message_id, attachment_id, attachment_type_id ) ";
      strSql += "values ( ";
      strSql += attachment.getMessageId() + ", ";
      strSql += attachment.getAttachmentId() + ", ";
      strSql += attachment.getAttachmentTypeId();
      strSql += " )";
      lAffectedRows = DbUtil.execSql(conn, strSql);
      return lAffectedRows == 1;
    }
    catch (SQLException e) {
      DbUtil.logError("MsgManagerImp::addAttachment query: " + e);
      DbUtil.logError(strSql);
      throw e;
    }
    finally {
      DbUtil.cleanUp(conn1);
    }
  }

  /**
   * The result is null when the message has no recipients. The recipient text is assigned only
   * when the column is non-NULL, so the object's default is kept otherwise.
   */
  public Vector fetchRecipient(long lMessageId) throws SQLException {
    Connection conn = null;
    Statement stmt = null;
    ResultSet rs = null;
    String strSql = "";
    try {
      conn = getConnection();
      strSql += "select * ";
      strSql += "from tn_recipient ";
      strSql += "where message_id = " + lMessageId;

      stmt = conn.createStatement();
      rs = stmt.executeQuery(strSql);
      DbUtil.logSelect("MsgManagerImp::fetchRecipient query: " + strSql);

      Vector vRecipient = null;
      while (rs.next()) {
        if (vRecipient == null) {
          vRecipient = new Vector();
        }
        Recipient recipient = new Recipient();
        recipient.setMessageId(lMessageId);
        recipient.setRecipientTypeId(rs.getInt("recipient_type_id"));
        recipient.setRecipientId(rs.getLong("recipient_id"));
        if (rs.getString("recipient") != null) {
          recipient.setRecipient(rs.getString("recipient"));
        }
        vRecipient.addElement(recipient);
      }

      return vRecipient;
    }
    catch (SQLException e) {
      DbUtil.logError("MsgManagerImp::fetchRecipient, " + e);
      DbUtil.logError(strSql);
      throw e;
    }
    finally {
      DbUtil.cleanUp(conn, stmt, rs);
    }
  }

  /**
   * A non-null conn joins the caller's transaction; with null, a connection is opened and released
   * here. The row-count check happens after finally, so an exception skips it entirely.
   */
  public boolean addRecipient(Connection conn, Recipient recipient) throws
      SQLException {
    Connection conn1 = null;
    String strSql = "";
    long lAffectedRows = 0;
    try {
      // recipients of type 4 (phone) are stored as digits only
      String strRecipient = recipient.getRecipient();
      if (4 == recipient.getRecipientTypeId() &&
          !DbUtil.isNullOrEmpty(strRecipient)) {
        strRecipient = DbUtil.getDigitsOnly(strRecipient);
      }
      strSql = "insert into tn_recipient ";
      strSql += "( message_id, recipient_type_id, recipient_id, recipient ) ";
      strSql += "values ( ";
      strSql += recipient.getMessageId() + ", ";
      strSql += recipient.getRecipientTypeId() + ", ";
      strSql += recipient.getRecipientId() + ", ";
      strSql += DbUtil.toValue(strRecipient) + " )";
      lAffectedRows = 0;
      if (conn != null) {
        lAffectedRows = DbUtil.execSql(conn, strSql);
      }
      else {
        conn1 = getConnection();
        lAffectedRows = DbUtil.execSql(conn1, strSql);
      }
    }
    catch (SQLException e) {
      DbUtil.logError("MsgManagerImp::addRecipient query: " + e);
      DbUtil.logError(strSql);
      throw e;
    }
    finally {
      DbUtil.cleanUp(conn1);
    }
    return lAffectedRows == 1;
  }

  /**
   * The result is null when there are no rows. new_message_ind is read as true only for 'Y' in any
   * case; NULL leaves the object's default.
   */
  public Vector fetchMypnaRecipient(long lMessageId) throws SQLException {
    Connection conn = null;
    Statement stmt = null;
    ResultSet rs = null;
    String strSql = "";
    try {
      conn = getConnection();
      strSql += "select * ";
      strSql += "from tn_mypna_recipient ";
      strSql += "where message_id = " + lMessageId;

      stmt = conn.createStatement();
      rs = stmt.executeQuery(strSql);
      DbUtil.logSelect("MsgManagerImp::fetchRecipient query: " + strSql);

      Vector vRecipient = null;
      while (rs.next()) {
        if (vRecipient == null) {
          vRecipient = new Vector();
        }
        MypnaRecipient recipient = new MypnaRecipient();
        recipient.setMessageId(lMessageId);
        recipient.setUserId(rs.getLong("user_id"));
        if (rs.getString("new_message_ind") != null) {
          recipient.setNewMessageInd(rs.getString("new_message_ind").
                                     equalsIgnoreCase("Y"));
        }
        vRecipient.addElement(recipient);
      }

      return vRecipient;
    }
    catch (SQLException e) {
      DbUtil.logError("MsgManagerImp::fetchMypnaRecipient, " + e);
      DbUtil.logError(strSql);
      throw e;
    }
    finally {
      DbUtil.cleanUp(conn, stmt, rs);
    }
  }

  /**
   * This adds one user's link to a message. update_time starts NULL and is later set by
   * touchInboxMsg when the user reads it.
   */
  public boolean addMypnaRecipient(Connection conn,
                                   MypnaRecipient recipient) throws
      SQLException {
    Connection conn1 = null;
    String strSql = "";
    long lAffectedRows = 0;
    try {
      strSql = "insert into tn_mypna_recipient ";
      strSql += "( message_id, user_id, new_message_ind, update_time ) ";
      strSql += "values ( ";
      strSql += recipient.getMessageId() + ", ";
      strSql += recipient.getUserId() + ", ";
      // isNewMessage decides whether the user starts with the message unread ('Y') or already read
      // (NULL).
      strSql += (recipient.isNewMessage() ? "'Y'" : "null") + ", ";
      strSql += "null )";
      lAffectedRows = 0;
      if (conn != null) {
        lAffectedRows = DbUtil.execSql(conn, strSql);
      }
      else {
        conn1 = getConnection();
        lAffectedRows = DbUtil.execSql(conn1, strSql);
      }
    }
    catch (SQLException e) {
      DbUtil.logError("MsgManagerImp::addRecipient query: " + e);
      DbUtil.logError(strSql);
      throw e;
    }
    finally {
      DbUtil.cleanUp(conn1);
    }
    return lAffectedRows == 1;
  }

  /**
   * Fills a Message from a row that carries the columns selected by fetchMsg and fetchOneMessage.
   * Null arguments are logged and leave the message untouched.
   */
  protected void setMessage(ResultSet rs, Message message) throws
      SQLException {
    if (rs == null || message == null) {
      DbUtil.logError("MsgManagerImp::setMessage, null parameter");
      return;
    }

    try {
      // The setters return the message, so the chain sets each field in turn. A NULL contact name,
      // contact phone or body becomes an empty string rather than null.
      message.setMessageId(rs.getLong("message_id")).
          setCommunityId(rs.getLong("community_id")).
          setUserId(rs.getLong("user_id")).
          setSubject(rs.getString("subject")).
          setEventLocationName(rs.getString("event_location_name")).
          setEventLocationPhone(rs.getString("event_location_phone")).
          setContactName(rs.getString("contact_name") == null ? "" :
                         rs.getString("contact_name")).setContactPhone(rs.
          getString("contact_phone") == null ? "" : rs.getString("contact_phone")).
          setEventTime(rs.getTimestamp("event_time")).
          setCreateTime(rs.getDate("create_time")).
          setMessage(rs.getString("message") == null ? "" :
                     rs.getString("message"));

      if (rs.getString("wap_alert_ind") != null) {
        message.setWapAlertInd(rs.getString("wap_alert_ind").equalsIgnoreCase(
            "Y"));
      }
      // The sender label joins first and last name with a space placed after the first name. First
      // "Ann" with last NULL gives "Ann " with a trailing space; first NULL with last "Lee" gives
      // "Lee".
      String strLabel = "";
      String strFirst = "";
      String strLast = "";
      if (rs.getString("first_name") != null) {
        strFirst = rs.getString("first_name") + " ";
      }
      if (rs.getString("last_name") != null) {
        strLast = rs.getString("last_name");
      }
      strLabel = strFirst + strLast;
      message.setSender(strLabel);
      message.setSenderFirst(strFirst);
      message.setSenderLast(strLast);

      // An address object is built only when the row has a positive event_address_id. getLong
      // returns 0 for NULL, and the outer join then leaves lat and lon as 0.
      if (rs.getLong("event_address_id") > 0) {
        Address addr = new Address();
        addr.setAddressId(rs.getLong("event_address_id")).
        setLat(rs.getDouble("lat")).
        setLon(rs.getDouble("lon")).
        setGeoCodingSource(rs.getString("geo_coding_source")).
            setStreet(rs.getString("street")).
            setSuite(rs.getString("suite")).
            setCity(rs.getString("city")).
            setProvince(rs.getString("province")).
            setPostalCode(rs.getString("postal_code"));
        message.setEventAddress(addr);
      }
      // The new flag is set only when the column is non-NULL. It is 'N' from fetchOneMessage, and
      // 'Y' or NULL from fetchMsg.
      if (rs.getString("new_message_ind") != null) {
        message.setNewMessageInd(rs.getString("new_message_ind").
                                 equalsIgnoreCase("Y"));
      }
    }
    catch (SQLException e) {
      // A column error is logged and not rethrown, so the caller keeps a message filled only up to
      // the failing getter.
      DbUtil.logError("MsgManagerImp::setMessage, " + e);
    }
  }

  /**
   * Maps one row from the group member query, including the login-derived user id, alert flag and
   * subscriber number. On a column error it logs and leaves the member partly filled.
   */
  void setGroupMember(ResultSet rs, GroupMember groupMember) throws
      SQLException {
    if (rs == null || groupMember == null) {
      DbUtil.logError("MsgManagerImp::setGroupMember, null parameter");
      return;
    }

    try {
      groupMember.setGroupMemberId(rs.getLong("group_member_id")).
          setGroupId(rs.getLong("group_id")).
          setFirstName(rs.getString("first_name")).
          setLastName(rs.getString("last_name")).
          setEmail(rs.getString("email")).
          setPhone(rs.getString("phone")).
          setUserId(rs.getLong("user_id")).
          setSubscriberNo(rs.getString("subscriber_no"));

      // The alert flag comes from the outer-joined tn_user row, so it stays at its default when no
      // login matched the phone.
      if (rs.getString("wap_alert_ind") != null) {
        groupMember.setWapAlertInd(rs.getString("wap_alert_ind").equalsIgnoreCase(
            "Y"));
      }
    }
    catch (SQLException e) {
      DbUtil.logError("MsgManagerImp::setGroupMember, " + e);
    }
  }

  /**
   * This loads the object an attachment points to, picking the manager by type id and passing the
   * attachment id as that object's key. Any SQLException is logged and not rethrown.
   */
  void setAttachment(Attachment attachment) {
    if (attachment == null) {
      return;
    }

    try {
      // check attachment type to see what type of object it is
      // then retrieve the object from corresponding table
      // (1: poi, 2: trip, otherwise address info)
      int nAttachmentTypeId = attachment.getAttachmentTypeId();

      if (nAttachmentTypeId == 1) {
        PoiManagerImp poiManager = new PoiManagerImp();
        attachment.setPoi(poiManager.fetchOnePoi(attachment.getAttachmentId()));
      }
      else if (nAttachmentTypeId == 2) {
        TripManagerImp tripManager = new TripManagerImp();
        attachment.setTrip(tripManager.fetchOne(attachment.getAttachmentId()));
      }
      else {
        AbManagerImp abManager = new AbManagerImp();
        AddressInfo addrInfo = abManager.fetchOne(attachment.getAttachmentId());
        attachment.setAddressInfo(addrInfo);
      }
    }
    catch (SQLException e) {
      DbUtil.logError("MsgManagerImp::setAttachment, " + e);
    }
  }

  /**
   * The result holds the ids, as Long objects, of every group member row whose stored user_id
   * equals lUserId, with duplicates removed. It is an empty Vector when there are none.
   */
  public Vector getGrpMemberIdVectorByUserId(long lUserId) throws SQLException {
    Connection conn = null;
    Statement stmt = null;
    ResultSet rs = null;
    String strSql = "";
    try {
      conn = getConnection();
      // In Oracle, "select unique" behaves like "select distinct".
      strSql += "select unique group_member_id ";
      strSql += "from tn_group_member ";
      strSql += "where user_id =" + lUserId;
      stmt = conn.createStatement();
      rs = stmt.executeQuery(strSql);
      DbUtil.logSelect("UserManagerImp::getGroupMemberIdVectorByUserId query: " +
                       strSql);

      Vector vGroupMemberId = new Vector();
      while (rs.next()) {
        Long lGroupMemberId = new Long(rs.getLong("group_member_id"));
        vGroupMemberId.addElement(lGroupMemberId);
      }
      return vGroupMemberId;
    }
    catch (SQLException e) {
      DbUtil.logError("UserManagerImp::getGroupMemberIdVectorByUserId, " + e);
      DbUtil.logError(strSql);
      throw e;
    }
    finally {
      DbUtil.cleanUp(conn, stmt, rs);
    }
  }

  /**
   * The subquery finds the owner of the group that contains this member, and the outer query reads
   * that owner's email. The result is an empty string when nothing matches, or null when the
   * column is NULL.
   */
  public String getOwnerEmailByGroupMemberId(long lGroupMemberId) throws
      SQLException {
    Connection conn = null;
    Statement stmt = null;
    ResultSet rs = null;
    String strSql = "";
    try {
      conn = getConnection();
      strSql += "select email  ";
      strSql += "from tn_user ";
      strSql += "where user_id = ";
      strSql +=
          "(select tg.user_id from tn_group tg, tn_group_member tgm ";
      strSql += "where tg.group_id = tgm.group_id ";
      strSql += "and tgm.group_member_id = " + lGroupMemberId + ")";

      stmt = conn.createStatement();
      rs = stmt.executeQuery(strSql);
      DbUtil.logSelect("UserManagerImp::getEmailByGroupId query: " +
                       strSql);

      // If the loop sees no row, the empty string is returned. If several rows came back, the last
      // one read would win.
      String strEmail = new String();
      while (rs.next()) {
        strEmail = rs.getString("email");
      }
      return strEmail;
    }
    catch (SQLException e) {
      DbUtil.logError("UserManagerImp::getUserIdByEmail, " + e);
      DbUtil.logError(strSql);
      throw e;
    }
    finally {
      DbUtil.cleanUp(conn, stmt, rs);
    }
  }

  /**
   * This is the shared reader behind the inbox, community and single-message fetches. Only
   * messages where lUserId has a tn_mypna_recipient row are returned, each with its attachments.
   * The result is null when no row matches.
   */
  Vector fetchMsg(long lCmtyId, long lUserId, long lMsgId,
                  boolean bOrderByCreateTime) throws
      SQLException {
    Connection conn = null;
    Statement stmt = null;
    ResultSet rs = null;
    String strSql = "";
    try {
      conn = getConnection();
      strSql +=
          "select m.message, m.community_id, m.message_id, m.user_id, m.subject, m.event_address_id, ";
      strSql +=
          "m.event_location_name, m.event_location_phone, m.contact_name, m.contact_phone, ";
      strSql +=
          "m.event_time, m.wap_alert_ind, m.create_time, mr.new_message_ind, initcap(ai.first_name) first_name, ";
      strSql +=
          "initcap(ai.last_name) last_name, a.street, a.suite, a.city, a.province, a.postal_code, a.lat,a.geo_coding_source, a.lon, a.valid_ind ";
      strSql += "from tn_message m, ";
      strSql += "tn_mypna_recipient mr, ";
      strSql += "tn_user ai, ";
      strSql += "tn_address a ";
      strSql += "where mr.user_id = " + lUserId + " ";
      strSql += "and mr.message_id = m.message_id ";
      // A positive message id takes priority and ignores lCmtyId. Otherwise a positive community
      // id selects that community, and anything else selects inbox messages with a NULL community.
      if (lMsgId > 0) {
        strSql += "and m.message_id = " + lMsgId + " ";
      }
      else if (lCmtyId > 0) {
        strSql += "and m.community_id = " + lCmtyId + " ";
      }
      else {
        strSql += "and m.community_id is null ";
      }
      strSql += "and ai.user_id = m.user_id ";
      strSql += "and a.address_id (+)= m.event_address_id ";
      // Ordering is skipped for a single-message lookup, since at most one row is expected.
      if (lMsgId <= 0) {
        if (bOrderByCreateTime) {
          strSql += "order by m.create_time DESC";
        }
        else {
          // Oracle sorts NULLs last in ascending order, so 'Y' rows come first. For example,
          // unread A from yesterday, read B from today and unread C from today come back as C, A,
          // B.
          strSql +=
              "order by mr.new_message_ind, m.create_time DESC";
        }
      }
      stmt = conn.createStatement();
      rs = stmt.executeQuery(strSql);
      DbUtil.logSelect("MsgManagerImp::fetchMsg: " + strSql);
      // The Vector is created on the first row only, so callers must treat null as an empty
      // result.
      Vector vMsg = null;
      while (rs.next()) {
        if (vMsg == null) {
          vMsg = new Vector();
        }
        Message msg = new Message();
        setMessage(rs, msg);
        msg.setAttachments(fetchAttachment(msg.getMessageId()));
        vMsg.addElement(msg);
      }
      return vMsg;
    }
    catch (SQLException e) {
      DbUtil.logError("MsgManagerImp::fetchMsg, " + e);
      DbUtil.logError(strSql);
      throw e;
    }
    finally {
      DbUtil.cleanUp(conn, stmt, rs);
    }
  }

  /**
   * This is a cut-down version of fetchMsg for lists. No address join and no attachment queries
   * are made, and only id, subject, sender label and unread flag are set. The result is null when
   * nothing matches.
   */
  Vector fetchLightMsg(long lCmtyId, long lUserId) throws SQLException {
    Connection conn = null;
    Statement stmt = null;
    ResultSet rs = null;
    String strSql = "";
    try {
      conn = getConnection();
      strSql +=
          "select  m.message_id, m.subject, mr.new_message_ind, initcap(ai.first_name) first_name, initcap(ai.last_name) last_name ";
      strSql += "from tn_message m, ";
      strSql += "tn_mypna_recipient mr, ";
      strSql += "tn_user ai ";
      strSql += "where mr.user_id = " + lUserId + " ";
      strSql += "and mr.message_id = m.message_id ";
      if (lCmtyId > 0) {
        strSql += "and m.community_id = " + lCmtyId + " ";

      }
      else {
        strSql += "and m.community_id is null ";
      }
      strSql += "and ai.user_id = m.user_id ";

      // The light list always uses unread-first ordering; it has no option for pure newest-first
      // order.
      strSql += "order by mr.new_message_ind, m.create_time DESC";

      stmt = conn.createStatement();
      rs = stmt.executeQuery(strSql);
      DbUtil.logSelect("MsgManagerImp::fetchLightMsg: " + strSql);
      Vector vMsg = null;
      while (rs.next()) {
        if (vMsg == null) {
          vMsg = new Vector();
        }
        String strLabel = "";
        if (rs.getString("first_name") != null) {
          strLabel += rs.getString("first_name") + " ";
        }
        if (rs.getString("last_name") != null) {
          strLabel += rs.getString("last_name");
        }
        Message msg = new Message();
        msg.setMessageId(rs.getLong("message_id"));
        msg.setSubject(rs.getString("subject"));
        msg.setSender(strLabel);

        if (rs.getString("new_message_ind") != null) {
          msg.setNewMessageInd(rs.getString("new_message_ind").
                               equalsIgnoreCase("Y"));
        }
        vMsg.addElement(msg);
      }
      return vMsg;
    }
    catch (SQLException e) {
      DbUtil.logError("MsgManagerImp::fetchLightMsg, " + e);
      DbUtil.logError(strSql);
      throw e;
    }
    finally {
      DbUtil.cleanUp(conn, stmt, rs);
    }
  }

  /**
   * Every method here gets its connection from this one place, from the pool named "mypna". A
   * Timer wraps the lookup and reports it under the label "conn to pna". Being protected, it can
   * be overridden by a subclass to supply connections another way.
   */
  protected Connection getConnection() throws SQLException {
    Timer timer = new Timer();
    Connection conn = DbUtil.getConnectionFromPool("mypna");
    timer.display(2, "conn to pna");
    return conn;
  }

  /**
   * Reads message 4003 through MsgManagerImp and prints its event address's geocoding source. A
   * failed query is logged via DbUtil.log instead of being thrown.
   */
  public static void main(String[] args) {
    MsgManager manager = new MsgManagerImp();
    try {
      Message m = manager.fetchOneMessage(4003);
      System.out.println(m.getEventAddress().getGeoCodingSource());
    }
    catch (SQLException e) {
      DbUtil.log("msg test: " + e.getMessage());
    }
  }
}
