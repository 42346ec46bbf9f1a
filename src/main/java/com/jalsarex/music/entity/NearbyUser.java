/*
 * Carries one nearby user's profile for display: ids, a distance string, avatar and instrument
 * images, contact details, address parts, identity fields, a type byte, sex, a title list and a
 * flag. Each field has one getter and one setter that pass values through without conversion,
 * checks or copies. The accessors are not ordered to match the field list.
 */
package com.jalsarex.music.entity;

import java.util.List;

/**
 * 附近人信息实体控
 * @ClassName NearbyUser
 *
 */
public class NearbyUser {
	/**
	 * udId and udUserId are separate ints; the class does not derive one from the other, so
	 * callers must fill both.
	 */
	private int udId;//Id
	private int udUserId;//用户ID
	/**
	 * Distance is a String, so any rounding, unit or formatting is applied before it is set;
	 * nothing here computes it from the address fields.
	 */
	private String distance;
	private String udImgurl;//头像
	private int udPersonType;//类型
	private String udYyimg;//乐器图标
	private String udYyimg2;//乐器图标2
	private String udNickname;//昵称
	private String udYyurl;//乐器头像
	private String udInfo;//个人简介
	private String udEmail;//邮箱
	/**
	 * Identity number, real name, phone and the two code fields sit in the same object as the
	 * public-facing profile fields; the accessors return them unchanged, so whoever builds this
	 * object decides which ones are filled.
	 */
	private String udCode;//证件号
	private String udCompany;//公司
	private String udMenber;//成员
	private String udAddress;//公司地址
	private String udAddressP;//省
	private String udAddressC;//市
	private String udAddressN;//区
	private String udRemark;//备注
	private String udPhone;//电话
	private String udRealname;//姓名
	private String udCode1;//身份证地址
	private String udCode2;//身份证地址
	private int udMyorder;//音乐人编号
	private String udWeixin;//微信号
	/**
	 * A byte covers -128 to 127; passing an int variable to setUdType needs an explicit cast, and
	 * casting a larger value wraps, for example 200 becomes -56.
	 */
	private byte udType;//用户状态
	/**
	 * The title list is stored and returned by reference and stays null until set, so an unset
	 * title must be null-checked before iterating.
	 */
	private List<UserTitle> title;
	/**
	 * udSex is an int with no values defined here; unset it reads as 0, which cannot be told apart
	 * from an explicit 0.
	 */
	private int udSex;
	private String udQq;
	private String udWeibo;
	private String udMark;
	/**
	 * flag, like udSex, defaults to 0 and has no set of values defined in this class.
	 */
	private int flag;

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
	public String getDistance() {
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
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
	public int getUdUserId() {
		return udUserId;
	}
	public void setUdUserId(int udUserId) {
		this.udUserId = udUserId;
	}

}
