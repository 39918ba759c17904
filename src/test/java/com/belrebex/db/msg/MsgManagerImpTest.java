/*
 * Drives MsgManagerImp through full lifecycles of messages, groups and communities on pool mypna,
 * each test seeding users in its own id range. A message goes from addMessage into a recipient's
 * inbox, is touched, removed from the inbox and finally deleted with its recipients and
 * attachments; groups and communities are created, read, updated and deleted with their members.
 * Reads show normalizing along the way: phones come back as digits, the sender's last name in
 * mixed case, and a stale event address regeocoded. Two short tests cover a group member added
 * without a caller's connection and a community whose duplicate member makes addCommunity fail and
 * store nothing.
 */
package com.belrebex.db.msg;

import static com.belrebex.db.TestRows.exec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import org.junit.Test;

import com.belrebex.db.DbUtil;
import com.belrebex.db.address.Address;
import com.belrebex.db.address.AddressInfo;

/** Messages, inbox, groups and communities on pool mypna; users and logins 130001xx. */
public class MsgManagerImpTest {

	private final MsgManager mgr = new MsgManagerImp();

	/** A user with a login (its phone) and a handheld login, as the users area leaves them. */
	static void seedUser(long id, String first, String last) throws SQLException {
		// login_name and subscriber_no are the id as text, so user 13000202 gets "13000202", which
		// the group test later reads back as Ed's subscriber number.
		Connection conn = DbUtil.getConnectionFromPool("mypna");
		try {
			exec(conn, "insert into tn_user (user_id, first_name, last_name, wap_alert_ind, create_time)"
					+ " values (?, ?, ?, 'Y', sysdate)", new Object[] { Long.valueOf(id), first, last });
			exec(conn, "insert into tn_login (user_id, login_name, password) values (?, ?, 'pw')",
					new Object[] { Long.valueOf(id), "" + id });
			exec(conn, "insert into tn_handheld_login (user_id, subscriber_no) values (?, ?)",
					new Object[] { Long.valueOf(id), "" + id });
		} finally {
			DbUtil.cleanUp(conn);
		}
	}

	@Test
	public void messageJob() throws Exception {
		seedUser(13000101, "ANN", "LEE");
		seedUser(13000102, "BO", "KIM");
		// Formatting to minutes lets the event time be compared at that precision after the round
		// trip.
		SimpleDateFormat minutes = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date eventTime = minutes.parse("2024-03-05 14:30");
		Message message = new Message().setUserId(13000101).setSubject("Lunch").setMessage("At noon")
				.setContactName("Ann").setContactPhone("(130) 000-0101").setEventTime(eventTime).setWapAlertInd(true);
		// stored by an older geocoder: MsgManagerImp geocodes it again as it reads it
		message.setEventAddress(new Address().setStreet("1 Main St").setCity("Sunnyvale").setProvince("CA")
				.setPostalCode("94086").setGeoCodingSource("GEO_1"));
		// Given formatted as "(130) 001-0102", read back through fetchRecipient as digits
		// "1300010102".
		message.addRecipient(new Recipient().setRecipientTypeId(Recipient.RT_PHONE).setRecipient("(130) 001-0102"));
		// User 13000102 is the one whose inbox is read below; setNewMessageInd(true) is why
		// countNewInboxMsg starts at 1.
		message.addMypnaRecipient(new MypnaRecipient().setUserId(13000102).setNewMessageInd(true));
		AddressInfo contact = new AddressInfo().setFirstName("Cy").setLastName("Orr");
		message.addAttachments(new Attachment().setAttachmentTypeId(Attachment.AT_CONTACT_PERSONAL).setAddressInfo(contact));
		long id = mgr.addMessage(message);
		assertTrue(id > 0);

		Vector inbox = mgr.fetchInboxMsg(13000102, false);
		assertEquals(1, inbox.size());
		Message got = (Message) inbox.get(0);
		assertEquals(id, got.getMessageId());
		assertEquals("Lunch", got.getSubject());
		// The sender's last name comes from the seeded user row, "LEE", and reads back as "Lee";
		// the contact phone "(130) 000-0101" reads back as digits.
		assertEquals("Lee", got.getSenderLast());
		assertEquals("1300000101", got.getContactPhone());
		assertTrue(got.getNewMessageInd());
		assertTrue(got.getWapAlertInd());
		assertEquals("2024-03-05 14:30", minutes.format(got.getEventTime()));
		assertEquals("1 Main St", got.getEventAddress().getStreet());
		// Both the inbox read and fetchOneMessage return GEO_2 where GEO_1 was stored.
		assertEquals("GEO_2", got.getEventAddress().getGeoCodingSource());
		assertEquals("Cy", ((Attachment) got.getAttachments().get(0)).getAddressInfo().getFirstName());
		assertEquals("1300010102", ((Recipient) mgr.fetchRecipient(id).get(0)).getRecipient());
		assertEquals("GEO_2", mgr.fetchOneMessage(id).getEventAddress().getGeoCodingSource());

		Vector light = mgr.fetchLightInboxMsg(13000102);
		assertEquals("Lunch", ((Message) light.get(0)).getSubject());
		assertEquals(1, mgr.countNewInboxMsg(13000102));
		// through MsgManager: user id first, then message id
		assertTrue(mgr.touchInboxMsg(13000102, id));
		assertEquals(0, mgr.countNewInboxMsg(13000102));
		assertFalse(((Message) mgr.fetchInboxMsg(13000102, false).get(0)).getNewMessageInd());
		// Removing from the inbox only drops the recipient's entry: the inbox then reads null, not
		// empty, while the message itself remains.
		assertTrue(mgr.deleteInboxMsg(13000102, id));
		assertNull(mgr.fetchInboxMsg(13000102, false));
		assertNotNull(mgr.fetchOneMessage(id));

		// deleteMessage removes the recipients and attachments with the message; each fetch for
		// them then returns null.
		assertTrue(mgr.deleteMessage(id));
		assertNull(mgr.fetchOneMessage(id));
		assertNull(mgr.fetchRecipient(id));
		assertNull(mgr.fetchAttachment(id));
	}

	@Test
	public void groupJob() throws Exception {
		seedUser(13000201, "DI", "WU");
		seedUser(13000202, "ED", "FOX");
		Group group = new Group().setGroupName("Team").setUserId(13000201);
		// "1300-0202" reduces to digits 13000202, which match the login seeded for user 13000202,
		// so this member is linked to that user.
		group.addMember(new GroupMember().setFirstName("Ed").setPhone("1300-0202"));
		// a phone with no login: still listed, with user id 0
		group.addMember(new GroupMember().setFirstName("Flo").setPhone("130-000-0299"));
		long groupId = mgr.addGroup(group);
		assertTrue(groupId > 0);
		// Lookup by name ignores case: "TEAM" finds the group named Team.
		assertEquals(groupId, mgr.fetchOneGroupByName(13000201, "TEAM"));

		Group got = mgr.fetchOneGroup(groupId);
		assertEquals(2, got.getGroupMembers().size());
		// The branch goes by first name, Ed or Flo.
		for (int i = 0; i < 2; i++) {
			GroupMember member = (GroupMember) got.getGroupMembers().get(i);
			if (member.getFirstName().equals("Ed")) {
				assertEquals(13000202, member.getUserId());
				assertEquals("13000202", member.getSubscriberNo());
				assertTrue(member.getWapAlertInd());
			} else {
				// Flo's "130-000-0299" is stored as "1300000299"; with no matching login the user
				// id is 0.
				assertEquals("1300000299", member.getPhone());
				assertEquals(0, member.getUserId());
			}
		}

		GroupMember ed = (GroupMember) got.getGroupMembers().get(0);
		got.setGroupName("Crew");
		ed.setLastName("Fox");
		ed.setPhone("1300-0202");
		// Gus has no member id yet, so updateGroup adds him, while Ed and Flo are updated in
		// place: three members in all.
		got.addMember(new GroupMember().setGroupId(groupId).setFirstName("Gus").setPhone("1300000203"));
		assertTrue(mgr.updateGroup(got));
		Group crew = (Group) mgr.fetchGroup(13000201).get(0);
		assertEquals("Crew", crew.getGroupName());
		assertEquals(3, crew.getGroupMembers().size());
		assertEquals("Fox", mgr.fetchOneGroupMember(ed.getGroupMemberId()).getLastName());
		// the phone is stored as digits on update too, so it still meets Ed's login
		assertEquals(13000202, mgr.fetchOneGroupMember(ed.getGroupMemberId()).getUserId());

		assertTrue(mgr.deleteGroupMember(ed.getGroupMemberId()));
		assertNull(mgr.fetchOneGroupMember(ed.getGroupMemberId()));
		assertTrue(mgr.deleteGroup(groupId));
		assertNull(mgr.fetchOneGroup(groupId));
		// Unlike the other fetches here, fetchGroupMember gives an empty Vector, not null, once
		// the group is gone.
		assertEquals(0, mgr.fetchGroupMember(groupId).size());
	}

	@Test
	public void communityJob() throws Exception {
		seedUser(13000301, "HAL", "IVES");
		seedUser(13000302, "IDA", "JAY");
		Community hikers = new Community().setCommunityName("Hikers").setPassword("pw").setUserId(13000301);
		// The owner joins as its one member with alerts on.
		hikers.addMember(new CommunityMember().setUserId(13000301).setWapAlertInd(true));
		long hikersId = mgr.addCommunity(hikers);
		// Bikers has no members; it is what the to-join list finds later.
		long bikersId = mgr.addCommunity(new Community().setCommunityName("Bikers").setUserId(13000301));
		assertEquals(1, mgr.fetchOneCommunity(hikersId).getCommunityMembers().size());
		assertEquals(hikersId, ((Community) mgr.fetchCommunity("HIKERS").get(0)).getCommunityId());

		// A null connection is passed; the member added without setWapAlertInd reads back with
		// alerts off until the update.
		assertTrue(mgr.addCommunityMember(null, new CommunityMember().setCommunityId(hikersId).setUserId(13000302)));
		assertFalse(mgr.fetchOneCommunityMember(hikersId, 13000302).getWapAlertInd());
		assertTrue(mgr.updateCommunityMember(null,
				new CommunityMember().setCommunityId(hikersId).setUserId(13000302).setWapAlertInd(true)));
		assertTrue(mgr.fetchOneCommunityMember(hikersId, 13000302).getWapAlertInd());
		assertEquals(hikersId, ((CommunityMember) mgr.fetchAllCommunityMember(13000302).get(0)).getCommunityId());

		Message post = new Message().setUserId(13000301).setCommunityId(hikersId).setSubject("Trail");
		post.addMypnaRecipient(new MypnaRecipient().setUserId(13000302).setNewMessageInd(true));
		// With a community id the message goes to the community: the member's new-message count
		// becomes 1 and the post shows in both community reads, while the personal inbox stays
		// null.
		long postId = mgr.addMessage(post);
		Community joined = (Community) mgr.fetchAllCommunity(13000302).get(0);
		assertEquals("Hikers", joined.getCommunityName());
		assertEquals(1, joined.getNewMessageCount());
		assertEquals(postId, ((Message) mgr.fetchCommunityMsg(hikersId, 13000302, false).get(0)).getMessageId());
		assertEquals(postId, ((Message) mgr.fetchLightCommunityMsg(hikersId, 13000302).get(0)).getMessageId());
		assertNull(mgr.fetchInboxMsg(13000302, false));

		// the owner's communities the user has not joined
		Vector toJoin = mgr.fetchCommunityToJoin(13000301, 13000302);
		assertEquals(1, toJoin.size());
		// Hikers is left out because 13000302 joined it, leaving only Bikers.
		assertEquals(bikersId, ((Community) toJoin.get(0)).getCommunityId());

		assertTrue(mgr.deleteCommunityMember(hikersId, 13000302));
		assertNull(mgr.fetchOneCommunityMember(hikersId, 13000302));
		assertTrue(mgr.deleteCommunity(hikersId));
		assertNull(mgr.fetchOneCommunity(hikersId));
		// Deleting the community also removed its post.
		assertNull(mgr.fetchOneMessage(postId));
	}

	/** addGroupMember without a connection of the caller's takes its own. */
	@Test
	public void groupMemberOnItsOwnConnection() throws Exception {
		// User 13000401 is never seeded, yet the group is still added.
		long groupId = mgr.addGroup(new Group().setGroupName("Solo").setUserId(13000401));
		long memberId = mgr.addGroupMember(null, new GroupMember().setGroupId(groupId).setFirstName("Kit"));
		assertTrue(memberId > 0);
		assertEquals("Kit", mgr.fetchOneGroupMember(memberId).getFirstName());
	}

	/** A community whose member insert fails is not stored at all. */
	@Test
	public void failedCommunityLeavesNothing() throws Exception {
		Community twice = new Community().setCommunityName("Twice13").setUserId(13000501);
		twice.addMember(new CommunityMember().setUserId(13000502));
		// The same user twice makes the second member insert throw SQLException.
		twice.addMember(new CommunityMember().setUserId(13000502));
		try {
			mgr.addCommunity(twice);
			fail("a member added twice");
		} catch (SQLException expected) {
		}
		// Neither the community's id nor its name finds a stored row after the failure.
		assertNull(mgr.fetchOneCommunity(twice.getCommunityId()));
		assertEquals(0, mgr.fetchCommunity("Twice13").size());
	}
}
