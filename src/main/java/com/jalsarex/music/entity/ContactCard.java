/*
 * Data holder for a contact card: a contact name and phone number plus a head count.
 */
package com.jalsarex.music.entity;

/**
 * 联系卡
 */
public class ContactCard {
	/**
	 * Identifies the card; 0 until set.
	 */
	private int id;
	private String contactName;//联系人
	private String contractPhone;//联系电话
	/**
	 * Primitive int, 0 until set; no range check is made, so the setter also accepts negative
	 * values.
	 */
	private int memberCount;//人数

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getContractPhone() {
		return contractPhone;
	}

	public void setContractPhone(String contractPhone) {
		this.contractPhone = contractPhone;
	}

	public int getMemberCount() {
		return memberCount;
	}

	public void setMemberCount(int memberCount) {
		this.memberCount = memberCount;
	}

}
