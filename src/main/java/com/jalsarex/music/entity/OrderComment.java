/*
 * One review of a rehearsal room, made up of the reviewer name, the text, the time and a score.
 */
package com.jalsarex.music.entity;

/**
 * 排练室评价
 */
public class OrderComment {
	private String username;//评价人
	private String content;//内容
	/**
	 * Unlike the String time in NoticeList, this is a long, so reviews can be compared or sorted
	 * by time numerically.
	 */
	private long createTime;//时间
	private int score;//评分

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

}
