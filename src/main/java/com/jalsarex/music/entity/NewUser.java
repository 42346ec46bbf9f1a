/*
 * Profile of the signed-in user: identity, display data, location and three markers for bound
 * external accounts. Values are stored as given. The meanings of the int codes exist only in the
 * field comments, with no constants or checks here.
 */
package com.jalsarex.music.entity;

/**
 * 登录用户信息
 */
public class NewUser {
	private int id;
	private String nickName;//昵称
	private String headImg;//头像
	private int userType;//3商家
	/**
	 * An int, so any value is accepted; callers that turn it into a label must handle values
	 * outside the two listed.
	 */
	private int sex;//0男 1女
	private String introduce;//简介
	private String province;//省
	private String city;//市
	/**
	 * All three bind fields share one convention, where a nonzero value means bound. A check is
	 * therefore written as bindWXId != 0 rather than reading a boolean.
	 */
	private int bindWXId;//绑定微信 0未绑定
	private int bindQQId;//绑定QQ 0未绑定
	private int bindWBId;//绑定微博 0未绑定

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public int getBindWXId() {
		return bindWXId;
	}

	public void setBindWXId(int bindWXId) {
		this.bindWXId = bindWXId;
	}

	public int getBindQQId() {
		return bindQQId;
	}

	public void setBindQQId(int bindQQId) {
		this.bindQQId = bindQQId;
	}

	public int getBindWBId() {
		return bindWBId;
	}

	public void setBindWBId(int bindWBId) {
		this.bindWBId = bindWBId;
	}

}
