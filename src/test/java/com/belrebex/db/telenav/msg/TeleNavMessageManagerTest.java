/*
 * Exercises the message producer, consumer and manager on the mypna pool with users 130006xx. The
 * helpers seed logins and families, read single numbers straight from tables, and collect message
 * ids. handsetMessageJob follows one user through direct and family messages, read marking,
 * delivery records, family add and delete, SOS messages and periodic send times. The other tests
 * cover trimming of read records, marking that continues past a failing message, and family -1
 * meaning the user's own family.
 */
package com.belrebex.db.telenav.msg;

import static com.belrebex.db.TestRows.exec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Vector;

import org.junit.Test;

import com.belrebex.db.DbUtil;
import com.belrebex.db.address.Address;

/** Handset messages, families, SOS message, periodic send times on pool mypna; users 130006xx. */
public class TeleNavMessageManagerTest {

	private final TeleNavMessageManager mgr = new TeleNavMessageManager();
	private final MessageProducer producer = new MessageProducer();
	private final MessageConsumer consumer = new MessageConsumer();
	private final Date start = new Date();
	/**
	 * The messages are valid from start until one hour later (3600000 ms).
	 */
	private final Date expiry = new Date(start.getTime() + 3600000L);

	/** A login in the given family, and the family names (id, name, ...) TeleNavMessage maps. */
	private static void seed(long userId, String family, Object[] families) throws SQLException {
		Connection conn = DbUtil.getConnectionFromPool("mypna");
		try {
			exec(conn, "insert into tn_login (user_id, login_name, tln_user_family) values (?, ?, ?)",
					new Object[] { Long.valueOf(userId), "" + userId, family });
			// families holds id, name pairs, so it steps by 2; an odd-length array would index
			// past its end.
			for (int i = 0; i < families.length; i += 2) {
				exec(conn, "insert into tn_user_family_def (tn_user_family_id, tn_user_family_name) values (?, ?)",
						new Object[] { families[i], families[i + 1] });
			}
		} finally {
			DbUtil.cleanUp(conn);
		}
		// Reloads the family mapping after the inserts, so messages for the families just added
		// map to them.
		TeleNavMessage.fetchMessageMapping();
	}

	private static long number(String sql, long id) throws SQLException {
		Connection conn = DbUtil.getConnectionFromPool("mypna");
		try {
			PreparedStatement ps = conn.prepareStatement(sql);
			ps.setLong(1, id);
			ResultSet rs = ps.executeQuery();
			// Gives -1 when no row matches; the tests use -1 to mean the record is gone.
			return rs.next() ? rs.getLong(1) : -1;
		} finally {
			DbUtil.cleanUp(conn);
		}
	}

	/**
	 * Reduces the consumer's messages to their ids so membership can be checked with contains.
	 */
	private static Vector ids(Vector messages) {
		Vector ids = new Vector();
		for (int i = 0; i < messages.size(); i++) {
			ids.add(Long.valueOf(((TeleNavMessage) messages.get(i)).getMessage_id()));
		}
		return ids;
	}

	@Test
	public void handsetMessageJob() throws Exception {
		seed(13000601, "Fam13A", new Object[] { Long.valueOf(13000011), "Fam13A" });
		long direct = producer.produceDirectMessage(13000601, "Hello 13000601", 1, TeleNavMessage.ADVISORY, start,
				expiry, new Address().setStreet("2 Elm St").setCity("Sunnyvale").setGeoCodingSource("GEO_2"));
		long family = producer.produceMultiCastMessage(13000011, "News 13000011", 2, TeleNavMessage.SYSTEM, start,
				expiry, null);
		assertTrue(direct > 0 && family > 0);
		// Producing a direct message sets the user's tln_msg_read to 1; marking read resets it to
		// 0.
		assertEquals(1, number("select tln_msg_read from tn_login where user_id = ?", 13000601));
		assertTrue(mgr.isMessageProduced("13000601", "Hello 13000601"));

		// The second argument is the family id. The user gets both the direct and the family
		// message, the direct one first.
		Vector unread = consumer.getMessages("13000601", 13000011);
		assertEquals(2, unread.size());
		TeleNavMessage first = (TeleNavMessage) unread.get(0);
		assertEquals(direct, first.getMessage_id());
		assertEquals("2 Elm St", first.getDbAddress().getStreet());
		assertEquals(family, ((TeleNavMessage) unread.get(1)).getMessage_id());

		// the direct message is deleted, the family one gets a read record
		assertTrue(consumer.markMessagesRead("13000601", unread, 13000011));
		assertEquals(0, consumer.getMessages("13000601", 13000011).size());
		assertEquals(0, number("select tln_msg_read from tn_login where user_id = ?", 13000601));
		assertEquals(0, number("select count(*) from tn_telenav_message where message_id = ?", direct));
		// The family message survives marking; its read record names the reading user.
		assertEquals(13000601, number("select user_id from tn_telenav_message_record where message_id = ?", family));

		long tip = producer.produceDirectMessage(13000601, "Tip 13000601", 1, TeleNavMessage.ADVISORY, start, expiry, null);
		// Delivery is judged by a record row, so it stays false until the record below is added.
		assertFalse(mgr.isMessageDelivered("13000601", "Tip 13000601"));
		TeleNavMessageRecord record = new TeleNavMessageRecord();
		record.setMessage_id(tip);
		record.setUser_id(13000601);
		record.setDelivered_date(new Date());
		assertTrue(mgr.addTeleNavMessageRecord(record) > 0);
		assertTrue(mgr.isMessageDelivered("13000601", "Tip 13000601"));

		long familyId = mgr.addFamily("Fam13C");
		assertTrue(familyId > 0);
		assertTrue(mgr.deleteFamily(familyId));
		// The family row is gone after the first delete, so the second delete returns false.
		assertFalse(mgr.deleteFamily(familyId));

		TeleNavAsstMessage sos = new TeleNavAsstMessage();
		sos.setUserId(13000601);
		sos.setMessageId(family);
		sos.setPin("1357");
		// Returns the user id. The second call keeps the same user and PIN but changes the message
		// id, and the lookup afterwards yields tip.
		assertEquals(13000601, mgr.addTeleNavAsstMessage(sos));
		sos.setMessageId(tip);
		assertEquals(13000601, mgr.addTeleNavAsstMessage(sos));
		assertEquals(tip, mgr.getTeleNavMessageIdForSOS(13000601, "1357"));
		// Fetches by phone and PIN, and returns the body of the message the SOS row points to.
		TeleNavMessage body = mgr.getTeleNavAsstMessageBody("13000601", "1357");
		assertEquals("Tip 13000601", body.getContent());
		assertEquals(13000601, body.getUser_id());

		// -1 means no send time is stored; insertLastSendTime must come before updateLastSendTime.
		assertEquals(-1, PeriodicMessageManager.getLastSendTime("13000601"));
		PeriodicMessageManager.insertLastSendTime("13000601", 1000L);
		assertEquals(1000L, PeriodicMessageManager.getLastSendTime("13000601"));
		PeriodicMessageManager.updateLastSendTime("13000601", 2000L);
		assertEquals(2000L, PeriodicMessageManager.getLastSendTime("13000601"));
	}

	/** A user keeps the last RECORD_HISTORY_LENGTH read records. */
	@Test
	public void recordHistoryIsTrimmed() throws Exception {
		// i runs 7 to 1, so message 13000707 is delivered 7 minutes before start and 13000701 only
		// 1 minute before. Seven records go in and only the five newest may remain.
		for (int i = 7; i > 0; i--) {
			TeleNavMessageRecord record = new TeleNavMessageRecord();
			record.setMessage_id(13000700 + i);
			record.setUser_id(13000602);
			record.setDelivered_date(new Date(start.getTime() - i * 60000L));
			mgr.addTeleNavMessageRecord(record);
		}
		assertEquals(5, number("select count(*) from tn_telenav_message_record where user_id = ?", 13000602));
		// The oldest record, 13000707, was trimmed, so number() finds no row and returns -1.
		assertEquals(-1, number("select user_id from tn_telenav_message_record where message_id = ?", 13000707));
	}

	/** A message that cannot be marked does not keep the later ones unmarked. */
	@Test
	public void markingGoesOnAfterAFailure() throws Exception {
		// Message 13000799 was never produced, so marking it read cannot succeed.
		TeleNavMessage gone = new TeleNavMessage();
		gone.setMessage_id(13000799);
		gone.setUser_id(13000603);
		long later = producer.produceDirectMessage(13000603, "Later", 1, TeleNavMessage.ADVISORY, start, expiry, null);
		Vector messages = consumer.getMessages("13000603", 0);
		messages.insertElementAt(gone, 0);
		// The overall result is false because of the first message, yet the next line shows the
		// later message was still deleted.
		assertFalse(consumer.markMessagesRead("13000603", messages, 0));
		assertEquals(0, number("select count(*) from tn_telenav_message where message_id = ?", later));
	}

	/** With family -1 a user gets the messages of his own family, not those of other families. */
	@Test
	public void allFamiliesMeansTheUsersFamily() throws Exception {
		// The user belongs to Fam13X; Fam13Y exists only so that a foreign family message can be
		// checked.
		seed(13000604, "Fam13X", new Object[] { Long.valueOf(13000021), "Fam13X", Long.valueOf(13000022), "Fam13Y" });
		long mine = producer.produceMultiCastMessage(13000021, "X news", 1, TeleNavMessage.SYSTEM, start, expiry, null);
		long other = producer.produceMultiCastMessage(13000022, "Y news", 1, TeleNavMessage.SYSTEM, start, expiry, null);
		Vector got = ids(consumer.getMessages("13000604", -1));
		assertTrue(got.contains(Long.valueOf(mine)));
		assertFalse(got.contains(Long.valueOf(other)));
	}
}
