/*
 * One notification row with a time, a picture, text and a numeric type; the type values are not
 * listed anywhere in this class.
 */
package com.jalsarex.music.entity;

/**
 * 通知
 */
public class NoticeList {
	/**
	 * The time is kept as a String, so ordering notices by it depends on its text format; nothing
	 * here parses it.
	 */
	private String createTime;//时间
	private String image;//图片
	private String messageContent;//内容
	private int messageType;//类型

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getMessageContent() {
		return messageContent;
	}

	public void setMessageContent(String messageContent) {
		this.messageContent = messageContent;
	}

	public int getMessageType() {
		return messageType;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

}
