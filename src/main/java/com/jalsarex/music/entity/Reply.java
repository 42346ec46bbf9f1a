/*
 * One reply notification, holding the reply id, the id and text of the content replied to, a
 * count, a read status and a time string.
 */
package com.jalsarex.music.entity;

/**
 * 回复信息
 */
public class Reply {
	private int replyId;
	private int replyContentid;//被回复内容id
	private String replyContent;//被回复内容
	private int replyNum;//评论数
	/**
	 * Only 0 has a stated meaning; any other int passes through unchecked.
	 */
	private int replyStatus;//0未读
	/**
	 * As in NoticeList, the time is a String and nothing parses it.
	 */
	private String replyTime;//时间

	public int getReplyId() {
		return replyId;
	}

	public void setReplyId(int replyId) {
		this.replyId = replyId;
	}

	public int getReplyContentid() {
		return replyContentid;
	}

	public void setReplyContentid(int replyContentid) {
		this.replyContentid = replyContentid;
	}

	public String getReplyContent() {
		return replyContent;
	}

	public void setReplyContent(String replyContent) {
		this.replyContent = replyContent;
	}

	public int getReplyNum() {
		return replyNum;
	}

	public void setReplyNum(int replyNum) {
		this.replyNum = replyNum;
	}

	public int getReplyStatus() {
		return replyStatus;
	}

	public void setReplyStatus(int replyStatus) {
		this.replyStatus = replyStatus;
	}

	public String getReplyTime() {
		return replyTime;
	}

	public void setReplyTime(String replyTime) {
		this.replyTime = replyTime;
	}

}
