/*
 * Data holder that pairs a reply with a code naming where the reply was posted.
 */
package com.jalsarex.music.entity;

/**
 * 回复消息
 */
public class MessageReplay {
	private int type;//0动态 1专辑 2音乐 3演出 4留言板
	private Reply reply;//回复信息

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Reply getReply() {
		return reply;
	}

	public void setReply(Reply reply) {
		this.reply = reply;
	}

}
