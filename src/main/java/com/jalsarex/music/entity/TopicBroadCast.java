/*
 * Wraps a single TopicSubjects reference, null until setSubjects stores one.
 */
package com.jalsarex.music.entity;

public class TopicBroadCast {
	private TopicSubjects subjects;

	public TopicSubjects getSubjects() {
		return subjects;
	}

	public void setSubjects(TopicSubjects subjects) {
		this.subjects = subjects;
	}

}
