package com.belrebex.db.feedback;

/**
 * One answer to a feedback topic (a row of tn_feedback_data).
 */
public class FeedbackData {

	private long topicId;
	private String answer;

	public FeedbackData(long topicId, String answer) {
		this.topicId = topicId;
		this.answer = answer;
	}

	public long getTopicId() { return topicId; }
	public String getAnswer() { return answer; }
}
