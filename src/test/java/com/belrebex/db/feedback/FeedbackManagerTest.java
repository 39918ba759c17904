/*
 * Inserts two feedback topics for version u5 and locale en_US, reads them back through
 * FeedbackManager, and saves answer batches for users 5000001 and 5000002, then checks
 * tn_feedback_data directly. The saves show that an empty batch reports false and that one failing
 * answer leaves none of its batch behind, so only user 5000001's two answers remain.
 */
package com.belrebex.db.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

import org.junit.Test;

import com.belrebex.db.DbUtil;

/** Feedback topics and answers on pool mypna; topic and user ids 5000001.. */
public class FeedbackManagerTest {

	@Test
	public void topicsAndAnswers() throws Exception {
		Connection conn = DbUtil.getConnectionFromPool("mypna");
		try {
			PreparedStatement ps = conn.prepareStatement("insert into tn_telenav_feedback"
					+ " (id, subject, answers, version, locale, display_order) values (?, ?, ?, 'u5', 'en_US', ?)");
			Object[][] topics = { { 5000001L, "Name?", "Jack|Jill", 2 }, { 5000002L, "Job?", "Teacher", 1 } };
			for (int i = 0; i < topics.length; i++) {
				for (int j = 0; j < 4; j++) {
					ps.setObject(j + 1, topics[i][j]);
				}
				ps.executeUpdate();
			}
		} finally {
			DbUtil.cleanUp(conn);
		}

		FeedbackManager manager = new FeedbackManager();
		Vector found = manager.fetchAllFeedbackTopices("u5", "en_US");
		assertEquals(2, found.size());
		FeedbackTopic first = (FeedbackTopic) found.get(0);
		// Job? comes first although it was inserted second and has the higher id.
		assertEquals(5000002L, first.getId());
		assertEquals("Job?", first.getSubject());
		assertEquals("Teacher", first.getAnswerStr());

		Vector answers = new Vector();
		answers.add(new FeedbackData(5000001L, "Jack"));
		answers.add(new FeedbackData(5000002L, "Teacher"));
		assertTrue(manager.saveFeedbackAnswers(5000001L, answers));
		// An empty Vector makes the save report false.
		assertFalse(manager.saveFeedbackAnswers(5000001L, new Vector()));
		// an answer the column cannot hold fails the whole save, the answer before it included
		Vector tooLong = new Vector();
		tooLong.add(new FeedbackData(5000001L, "Jill"));
		// new char[4001] holds 4001 '\0' characters; replacing them with 'x' gives a
		// 4001-character answer.
		tooLong.add(new FeedbackData(5000002L, new String(new char[4001]).replace('\0', 'x')));
		assertFalse(manager.saveFeedbackAnswers(5000002L, tooLong));

		conn = DbUtil.getConnectionFromPool("mypna");
		try {
			ResultSet rs = conn.createStatement().executeQuery(
					"select id, answer from tn_feedback_data where userid = 5000001 order by id");
			assertTrue(rs.next());
			assertEquals(5000001L, rs.getLong(1));
			assertEquals("Jack", rs.getString(2));
			assertTrue(rs.next());
			assertEquals("Teacher", rs.getString(2));
			assertFalse(rs.next());
			// sqlCount confirms no row for user 5000002.
			assertEquals(0, DbUtil.sqlCount(conn, "select count(*) from tn_feedback_data where userid = 5000002"));
		} finally {
			DbUtil.cleanUp(conn);
		}
	}
}
