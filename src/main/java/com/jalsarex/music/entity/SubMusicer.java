/*
 * Holds one followed musician: the linked user record, id, avatar URL and nickname, each with a
 * plain getter and setter.
 */
package com.jalsarex.music.entity;

/*
 * 用户关注音乐人
 */
public class SubMusicer {

	/**
	 * These fields are package-private, so code in the same package can read them without the
	 * accessors.
	 */
	MUSUser musUser;// 音乐人信息
	int udId;// 音乐人id
	String udImgurl;// 音乐人头像
	String udNickname;// 音乐人昵称

	public String getUdImgurl() {
		return udImgurl;
	}

	public void setUdImgurl(String udImgurl) {
		this.udImgurl = udImgurl;
	}

	public String getUdNickname() {
		return udNickname;
	}

	public void setUdNickname(String udNickname) {
		this.udNickname = udNickname;
	}

	public MUSUser getMusUser() {
		return musUser;
	}

	public void setMusUser(MUSUser musUser) {
		this.musUser = musUser;
	}

	public int getUdId() {
		return udId;
	}

	public void setUdId(int udId) {
		this.udId = udId;
	}

}
