/*
 * Carries one contact entry: a display name, a list of UserTitle entries, two int flags and
 * several profile fields. Values move through plain getter/setter pairs with no logic or
 * validation.
 */
package com.jalsarex.music.entity;

import java.util.List;

public class JalsarexContacts {
	private String contactsName;
	/**
	 * The list reference is stored and returned as given, so a caller that changes the returned
	 * list changes this object's list too; it stays null until setTitle is called.
	 */
	private List<UserTitle> title;
	private int flag;			//是否加群
	private int newFlag;		//是否有新成员
	private String udImgurl;
	private String userName;
	private String udNickname;
	private int udUserId;


	public int getNewFlag() {
		return newFlag;
	}

	public void setNewFlag(int newFlag) {
		this.newFlag = newFlag;
	}

	public String getUdImgurl() {
		return udImgurl;
	}

	public void setUdImgurl(String udImgurl) {
		this.udImgurl = udImgurl;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUdNickname() {
		return udNickname;
	}

	public void setUdNickname(String udNickname) {
		this.udNickname = udNickname;
	}

	public int getUdUserId() {
		return udUserId;
	}

	public void setUdUserId(int udUserId) {
		this.udUserId = udUserId;
	}

	public String getContactsName() {
		return contactsName;
	}

	public void setContactsName(String contactsName) {
		this.contactsName = contactsName;
	}

	public List<UserTitle> getTitle() {
		return title;
	}

	public void setTitle(List<UserTitle> title) {
		this.title = title;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

}
