/*
 * Carries one recommended singer: the linked user record, profile text and image, address parts,
 * listen and like counts, a developer flag, and nested lists of titles, team members and admins.
 * Every field has a matching getter and setter that store and return the value directly, with
 * nothing validated or derived.
 */
package com.jalsarex.music.entity;

import java.util.List;

public class RmdSingerList {
	/**
	 * Fields with no modifier are package-private, so code in the same package can skip the
	 * accessors; only udUserId, udRemark, distance and udRealname are private.
	 */
	MUSUser musUser;
	/**
	 * udId and udUserId are separate ids; neither is set from the other.
	 */
	int udId;
	String udImgurl;
	String udNickname;
	String udYyUrl;
	String udCode1;
	String udMenber;// 团队成员昵称
	int myListen;// 我的收听
	int loveNum;// 喜欢
	/**
	 * The address is kept as one full string plus three part fields, and setting any of them
	 * leaves the others unchanged.
	 */
	String udAddress;
	String udAddressC;
	String udAddressN;
	String udAddressP;
	String udMark;
	String udCompany;
	int udSex;
	/**
	 * The explicit 0 matches Java's int default, so a new object reads as not a developer until
	 * setFlag is called.
	 */
	int flag=0;// 是否是开发者
	/**
	 * The three list fields start null, not empty, so callers must null-check them before
	 * iterating.
	 */
	List<UserTitle> title;// 音乐人头衔
	List<Menbers> menbers;// 歌手团队成员
	private int udUserId;//用户id
	 private String udRemark; //歌手备注
	 /**
	  * The distance is held as text, so numeric sorting or comparison must parse it first.
	  */
	 private String distance;  //距离
	 private String udRealname;//认证真实姓名
	List<Admin> admins;// 歌手管理员

	public String getUdRealname() {
		return udRealname;
	}

	public void setUdRealname(String udRealname) {
		this.udRealname = udRealname;
	}

	/**
	 * getAdmins returns the stored list itself, so changes made through it also show in this
	 * object.
	 */
	public List<Admin> getAdmins() {
		return admins;
	}

	public void setAdmins(List<Admin> admins) {
		this.admins = admins;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public int getUdUserId() {
		return udUserId;
	}

	public void setUdUserId(int udUserId) {
		this.udUserId = udUserId;
	}

	public String getUdRemark() {
		return udRemark;
	}

	public void setUdRemark(String udRemark) {
		this.udRemark = udRemark;
	}

	public List<Menbers> getMenbers() {
		return menbers;
	}

	public void setMenbers(List<Menbers> menbers) {
		this.menbers = menbers;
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

	public int getUdSex() {
		return udSex;
	}

	public void setUdSex(int udSex) {
		this.udSex = udSex;
	}

	public String getUdCompany() {
		return udCompany;
	}

	public void setUdCompany(String udCompany) {
		this.udCompany = udCompany;
	}

	public String getUdMark() {
		return udMark;
	}

	public void setUdMark(String udMark) {
		this.udMark = udMark;
	}

	public String getUdAddressC() {
		return udAddressC;
	}

	public void setUdAddressC(String udAddressC) {
		this.udAddressC = udAddressC;
	}

	public String getUdAddressN() {
		return udAddressN;
	}

	public void setUdAddressN(String udAddressN) {
		this.udAddressN = udAddressN;
	}

	public String getUdAddressP() {
		return udAddressP;
	}

	public void setUdAddressP(String udAddressP) {
		this.udAddressP = udAddressP;
	}

	public String getUdAddress() {
		return udAddress;
	}

	public void setUdAddress(String udAddress) {
		this.udAddress = udAddress;
	}

	public int getLoveNum() {
		return loveNum;
	}

	public void setLoveNum(int loveNum) {
		this.loveNum = loveNum;
	}

	public int getMyListen() {
		return myListen;
	}

	public void setMyListen(int myListen) {
		this.myListen = myListen;
	}

	public String getUdMenber() {
		return udMenber;
	}

	public void setUdMenber(String udMenber) {
		this.udMenber = udMenber;
	}

	public String getUdCode1() {
		return udCode1;
	}

	public void setUdCode1(String udCode1) {
		this.udCode1 = udCode1;
	}

	public String getUdYyUrl() {
		return udYyUrl;
	}

	public void setUdYyUrl(String udYyUrl) {
		this.udYyUrl = udYyUrl;
	}

	public int getUdId() {
		return udId;
	}

	public void setUdId(int udId) {
		this.udId = udId;
	}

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

}
