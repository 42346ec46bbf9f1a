/*
 * Holds one conversation row: sender name, image and id, the last message and its time as text, a
 * message id, a read marker, a receiver id and a type code, all through plain accessors.
 */
package com.jalsarex.music.entity;

public class PrivateLetter {
	/**
	 * Fields carry no access modifier, so code in the same package can set them without using the
	 * setters.
	 */
	String sendName;
	String lasteMsg;
	String lasteTime;
	String sendImg;
	int sendId;
	int msgId;
	/**
	 * readNot is an int with no values defined here; it defaults to 0.
	 */
	int readNot;
	int reciveId;
	//1.单聊 2.群聊 3,用户对象，4操作处理
	int type;
	public int getSendId() {
		return sendId;
	}
	public void setSendId(int sendId) {
		this.sendId = sendId;
	}
	public String getSendName() {
		return sendName;
	}
	public void setSendName(String sendName) {
		this.sendName = sendName;
	}

	public String getLasteMsg() {
		return lasteMsg;
	}
	public void setLasteMsg(String lasteMsg) {
		this.lasteMsg = lasteMsg;
	}

	public int getMsgId() {
		return msgId;
	}
	public void setMsgId(int msgId) {
		this.msgId = msgId;
	}

	public String getSendImg() {
		return sendImg;
	}
	public void setSendImg(String sendImg) {
		this.sendImg = sendImg;
	}

	public String getLasteTime() {
		return lasteTime;
	}
	public void setLasteTime(String lasteTime) {
		this.lasteTime = lasteTime;
	}

	public int getReadNot() {
		return readNot;
	}

	public void setReadNot(int readNot) {
		this.readNot = readNot;
	}

	public int getReciveId() {
		return reciveId;
	}

	public void setReciveId(int reciveId) {
		this.reciveId = reciveId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
