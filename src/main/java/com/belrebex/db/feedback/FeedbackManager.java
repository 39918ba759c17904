/*
 * Reads the feedback topics for a version and locale, and stores a user's answers to them, using
 * pooled connections. Topics are built positionally from each row. Saving inserts one row per
 * answer inside a single transaction. Both public methods catch SQLException, print it, and report
 * failure through their return value instead of throwing.
 */
package com.belrebex.db.feedback;

import com.belrebex.db.DbUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class FeedbackManager {
	public FeedbackManager() {
	}

	/**
	 * buildFeedBackTopic reads columns by position, so the select list must stay in the order id,
	 * subject, answers. Rows are ordered by display_order.
	 */
	private static final String FETCH_ALL_FEEDBACK_TOPIC_SQL = 
		"select id, subject, answers from tn_telenav_feedback where version=? and locale=? order by display_order";

	private static final String SAVE_FEEDBACK_DATA_SQL = 
		"insert into tn_feedback_data (id, userid, answer) values(?,?,?)";
	
	/**
	 * Returns a Vector of FeedbackTopic, which is empty when nothing matches. On SQLException it
	 * returns null, so callers must handle null separately from empty.
	 */
	public Vector fetchAllFeedbackTopices (String version, String locale) {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {
			conn = getConnection();
			pstmt = conn.prepareStatement(FETCH_ALL_FEEDBACK_TOPIC_SQL);
			pstmt.setString(1, version);
			pstmt.setString(2, locale);
			rs = pstmt.executeQuery();
			Vector feedbacks = new Vector();
			while (rs.next()) {
				FeedbackTopic topic = buildFeedBackTopic(rs);
				if (topic != null) {
					feedbacks.add(topic);
				}
			}
			return feedbacks;
		} catch (SQLException ex) {
			ex.printStackTrace();
			return null;
		} finally {
			DbUtil.cleanUp(conn, pstmt, rs);
		}		
	}
	
	public boolean saveFeedbackAnswers(long userId, Vector feedbackData) {
		// Negative ids are rejected before any database work, but zero is accepted.
		if (userId < 0) {
			return false;
		}
		if (feedbackData == null || feedbackData.size() == 0) {
			return false;
		}
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = getConnection();
			// Turning off auto-commit makes all inserts commit or roll back together, so one
			// failing row discards the whole batch.
			conn.setAutoCommit(false);
			pstmt = conn.prepareStatement(SAVE_FEEDBACK_DATA_SQL);
			for (int i = 0; i < feedbackData.size(); i++) {
				// Each element must be a FeedbackData. Any other type throws ClassCastException,
				// which is not caught here.
				FeedbackData data = (FeedbackData)feedbackData.elementAt(i);
				saveFeedbackData(userId, data, conn, pstmt);
			}
			conn.commit();
			return true;
		} catch (SQLException ex) {
			ex.printStackTrace();
			try {
				conn.rollback();
			} catch (Exception ex1) {
				ex1.printStackTrace();
			}
			return false;
		} finally {
			try {
				// Auto-commit is restored before cleanup hands the connection back, so the next
				// user of the pooled connection gets the default mode.
				conn.setAutoCommit(true);
			} catch (Exception ex) {
			    ex.printStackTrace();
            }
			DbUtil.cleanUp(conn, pstmt, null);
		}
	}
	
	/**
	 * Reuses the caller's prepared statement by rebinding all three parameters before each single
	 * insert. A null element is skipped silently and does not count as a failure.
	 */
	private void saveFeedbackData(long userId, FeedbackData data, Connection conn, PreparedStatement pstmt) throws SQLException {
		if (data == null || conn == null) {
			return;
		}
		
		pstmt.setLong(1, data.getTopicId());
		pstmt.setLong(2, userId);
		pstmt.setString(3, data.getAnswer());
		pstmt.execute();
	}
	
	private FeedbackTopic buildFeedBackTopic(ResultSet rs) throws SQLException {
		if (rs != null) {
			FeedbackTopic topic = new FeedbackTopic();
			// Reads by index 1 to 3, matching the select order id, subject, answers.
			topic.setId(rs.getLong(1));
			topic.setSubject(rs.getString(2));
			topic.setAnswerStr(rs.getString(3));
			return topic;
		}
		else {
			return null;
		}
	}
	
	protected Connection getConnection() throws SQLException {
		Connection conn = DbUtil.getConnectionFromPool("mypna");
		return conn;
	}
	
	/**
	 * A manual run against the pool: prints the topics for version 1.0 and locale en_US, then
	 * saves two sample answers under user id 999999.
	 */
	public static void main(String[] args) {
		FeedbackManager manager = new FeedbackManager();
		Vector v = manager.fetchAllFeedbackTopices("1.0", "en_US");
		System.out.println(v.size());
		for (int i = 0; i < v.size(); i++) {
			System.out.println(v.elementAt(i));	
		}
		
		Vector datas = new Vector();
		FeedbackData data = new FeedbackData(1, "Jack");
		datas.add(data);
		data = new FeedbackData(2, "Teacher");
		datas.add(data);
		
		manager.saveFeedbackAnswers(999999, datas);
	}
	
}
