/*
 * Holds one set of ud-prefixed detail values as a plain mutable record: Strings that start as
 * null, ints that start as 0 and a byte type code. Fields are package-private, so classes in this
 * package can bypass the accessors, which themselves store and return values without checks or
 * conversion. User declares the same fields under the same names and types but keeps its own
 * copies.
 */
package com.jalsarex.music.entity;

public class UserDetails {
	/**
	 * udCode, udCode1 and udCode2 are three independent Strings; setting one does not affect the
	 * others.
	 */
	String udCode1;
	String udRealname;
	String udCode2;
	String udPhone;
	/**
	 * int default 0, so an unset order value is indistinguishable from a stored 0.
	 */
	int udMyorder;
	String udWeibo;
	String udCode;
	String udMark;
	String udCompany;
	String udWeixin;
	/**
	 * A byte holds -128 to 127; narrowing an int such as 300 gives (byte) 300 = 44, which
	 * setUdType then stores.
	 */
	byte udType;
	String udAddressC;
	int udSex;
	String udYyimg2;
	/**
	 * udYyimg and udYyimg2 are separate fields; nothing copies one into the other.
	 */
	String udYyimg;
	String udAddressP;
	String udAddressN;
	int udPersonType;
	String udQq;
	String udMenber;
	String udRemark;
	String udNickname;
	/**
	 * udId is an int defaulting to 0, so a freshly built instance carries id 0 until setUdId is
	 * called.
	 */
	int udId;
	/**
	 * udAddress is stored apart from udAddressC, udAddressP and udAddressN; nothing here combines
	 * or derives them.
	 */
	String udAddress;
	String udEmail;
	String udImgurl;
	String udYyurl;
	String udInfo;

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
	 * No bounds check: any byte, including negatives, is stored as given.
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

	/**
	 * Stores the reference as passed, including null, with no trimming or length limit.
	 */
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
