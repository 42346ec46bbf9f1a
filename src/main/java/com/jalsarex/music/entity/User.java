/*
 * Carries one user's account values together with the same ud-prefixed detail fields that
 * UserDetails declares, plus a nested MUSUser, a UserTitle list and several int flags. The class
 * has no logic: its fields are package-private, so code in this package can read or write them
 * without the accessors, and the accessors store and return values unchanged. Nothing links these
 * ud fields to a UserDetails instance, so moving data between the two means copying each field by
 * hand.
 */
package com.jalsarex.music.entity;

import java.util.List;

public class User {
	/**
	 * int, so a new User reports 0 until setUserId runs; 0 cannot be told apart from an unset id
	 * here.
	 */
	int userId;
	/**
	 * Held by reference; getMusUser returns this same object, which is null until set.
	 */
	MUSUser musUser;
	/**
	 * String fields start as null, so callers reading them must allow for a missing value.
	 */
	String udCode1;
	String udRealname;
	String udCode2;
	String udPhone;
	int udMyorder;
	String udWeibo;
	String udCode;
	String udMark;
	String udCompany;
	String udWeixin;
	/**
	 * A byte ranges from -128 to 127, and an int passed in needs a cast that keeps only the low
	 * eight bits, so (byte) 200 becomes -56.
	 */
	byte udType;
	String udAddressC;
	/**
	 * udSex and udPersonType are unconstrained ints defaulting to 0.
	 */
	int udSex;
	String udYyimg2;
	String udYyimg;
	String udAddressP;
	String udAddressN;
	int udPersonType;
	String udQq;
	String udMenber;
	String udRemark;
	String udNickname;
	/**
	 * udId is a separate int from userId; neither is set from the other in this class.
	 */
	int udId;
	String udAddress;
	String udEmail;
	String udImgurl;
	String udYyurl;
	String udInfo;
	/**
	 * userName, userUser and musicerName are independent Strings; nothing keeps them consistent.
	 */
	String userName;
	/**
	 * Kept as a plain String; getUserPassword returns exactly what setUserPassword stored, with no
	 * transformation.
	 */
	String userPassword;
	String userUser;
	int userType;
	/**
	 * Defaults to 0 like the other int fields; no counting logic updates it here.
	 */
	int userNum;
	String userRemark;
	/**
	 * adminFlag and the four flags below are plain ints with no range check, so any int value is
	 * accepted.
	 */
	int adminFlag;
	/**
	 * The setter keeps the caller's list instance, so later edits to that list, or to the one
	 * getTitle returns, change this User.
	 */
	List<UserTitle> title;
	String musicerName;
	int qqFlag;
	int phoneFlag;
	int weiboFlag;
	int weixinFlag;

	public int getQqFlag() {
		return qqFlag;
	}

	public void setQqFlag(int qqFlag) {
		this.qqFlag = qqFlag;
	}

	public int getPhoneFlag() {
		return phoneFlag;
	}

	public void setPhoneFlag(int phoneFlag) {
		this.phoneFlag = phoneFlag;
	}

	public int getWeiboFlag() {
		return weiboFlag;
	}

	public void setWeiboFlag(int weiboFlag) {
		this.weiboFlag = weiboFlag;
	}

	public int getWeixinFlag() {
		return weixinFlag;
	}

	public void setWeixinFlag(int weixinFlag) {
		this.weixinFlag = weixinFlag;
	}

	public String getMusicerName() {
		return musicerName;
	}

	public void setMusicerName(String musicerName) {
		this.musicerName = musicerName;
	}

	public List<UserTitle> getTitle() {
		return title;
	}

	public void setTitle(List<UserTitle> title) {
		this.title = title;
	}

	public int getAdminFlag() {
		return adminFlag;
	}

	public void setAdminFlag(int adminFlag) {
		this.adminFlag = adminFlag;
	}

	public String getUserRemark() {
		return userRemark;
	}

	public void setUserRemark(String userRemark) {
		this.userRemark = userRemark;
	}

	public String getUserPassword() {
		return userPassword;
	}

	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserUser() {
		return userUser;
	}

	public void setUserUser(String userUser) {
		this.userUser = userUser;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public int getUserNum() {
		return userNum;
	}

	public void setUserNum(int userNum) {
		this.userNum = userNum;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public MUSUser getMusUser() {
		return musUser;
	}

	public void setMusUser(MUSUser musUser) {
		this.musUser = musUser;
	}

	public String getUdCode1() {
		return udCode1;
	}

	public void setUdCode1(String udCode1) {
		this.udCode1 = udCode1;
	}

	public String getUdRealname() {
		return udRealname;
	}

	public void setUdRealname(String udRealname) {
		this.udRealname = udRealname;
	}

	public String getUdCode2() {
		return udCode2;
	}

	public void setUdCode2(String udCode2) {
		this.udCode2 = udCode2;
	}

	public String getUdPhone() {
		return udPhone;
	}

	public void setUdPhone(String udPhone) {
		this.udPhone = udPhone;
	}

	public int getUdMyorder() {
		return udMyorder;
	}

	public void setUdMyorder(int udMyorder) {
		this.udMyorder = udMyorder;
	}

	public String getUdWeibo() {
		return udWeibo;
	}

	public void setUdWeibo(String udWeibo) {
		this.udWeibo = udWeibo;
	}

	public String getUdCode() {
		return udCode;
	}

	public void setUdCode(String udCode) {
		this.udCode = udCode;
	}

	public String getUdCompany() {
		return udCompany;
	}

	public void setUdCompany(String udCompany) {
		this.udCompany = udCompany;
	}

	public String getUdWeixin() {
		return udWeixin;
	}

	public void setUdWeixin(String udWeixin) {
		this.udWeixin = udWeixin;
	}

	public byte getUdType() {
		return udType;
	}

	/**
	 * Accepts only a byte, so callers holding an int must narrow it first, as the field comment
	 * shows.
	 */
	public void setUdType(byte udType) {
		this.udType = udType;
	}

	public String getUdAddressC() {
		return udAddressC;
	}

	public void setUdAddressC(String udAddressC) {
		this.udAddressC = udAddressC;
	}

	public int getUdSex() {
		return udSex;
	}

	public void setUdSex(int udSex) {
		this.udSex = udSex;
	}

	public String getUdYyimg2() {
		return udYyimg2;
	}

	public void setUdYyimg2(String udYyimg2) {
		this.udYyimg2 = udYyimg2;
	}

	public String getUdMark() {
		return udMark;
	}

	public void setUdMark(String udMark) {
		this.udMark = udMark;
	}

	public int getUdPersonType() {
		return udPersonType;
	}

	public void setUdPersonType(int udPersonType) {
		this.udPersonType = udPersonType;
	}

	public String getUdAddressN() {
		return udAddressN;
	}

	public void setUdAddressN(String udAddressN) {
		this.udAddressN = udAddressN;
	}

	public String getUdYyimg() {
		return udYyimg;
	}

	public void setUdYyimg(String udYyimg) {
		this.udYyimg = udYyimg;
	}

	public String getUdAddressP() {
		return udAddressP;
	}

	public void setUdAddressP(String udAddressP) {
		this.udAddressP = udAddressP;
	}

	public String getUdQq() {
		return udQq;
	}

	public void setUdQq(String udQq) {
		this.udQq = udQq;
	}

	public String getUdMenber() {
		return udMenber;
	}

	public void setUdMenber(String udMenber) {
		this.udMenber = udMenber;
	}

	public String getUdRemark() {
		return udRemark;
	}

	public void setUdRemark(String udRemark) {
		this.udRemark = udRemark;
	}

	public String getUdNickname() {
		return udNickname;
	}

	public void setUdNickname(String udNickname) {
		this.udNickname = udNickname;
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

	public String getUdYyurl() {
		return udYyurl;
	}

	public void setUdYyurl(String udYyurl) {
		this.udYyurl = udYyurl;
	}

	public String getUdInfo() {
		return udInfo;
	}

	public void setUdInfo(String udInfo) {
		this.udInfo = udInfo;
	}

	public String getUdAddress() {
		return udAddress;
	}

	public void setUdAddress(String udAddress) {
		this.udAddress = udAddress;
	}

	public String getUdEmail() {
		return udEmail;
	}

	public void setUdEmail(String udEmail) {
		this.udEmail = udEmail;
	}
}
