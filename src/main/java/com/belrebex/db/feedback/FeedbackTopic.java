/*
 * Carries one feedback topic's id, its subject and its answers kept together in a single string,
 * and renders all three as one line of text.
 */
package com.belrebex.db.feedback;

/**
 * A feedback topic (tn_telenav_feedback): its subject and the answers offered, as stored.
 */
public class FeedbackTopic {

	private long id;
	private String subject;
	private String answerStr;

	public long getId() { return id; }
	public void setId(long id) { this.id = id; }
	public String getSubject() { return subject; }
	public void setSubject(String subject) { this.subject = subject; }
	public String getAnswerStr() { return answerStr; }
	public void setAnswerStr(String answerStr) { this.answerStr = answerStr; }

	/**
	 * A null subject or answer string prints as the text null.
	 */
	public String toString() {
		return "id=" + id + ", subject=" + subject + ", answers=" + answerStr;
	}
}
