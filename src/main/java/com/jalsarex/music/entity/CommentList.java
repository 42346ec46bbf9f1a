/*
 * Plain data holder for one comment record, used singly and in lists by Dynamics and
 * MessageRemind. Each field has a matching getter and setter with no checks, so nulls and any int
 * values pass through unchanged.
 */
package com.jalsarex.music.entity;

public class CommentList {
	/**
	 * Package-private like every field in this class, so other classes in this package can read or
	 * write it directly, bypassing the accessors.
	 */
	String comDetail;
	/**
	 * 创时间
	 */
	String comCreateTime;
	/**
	 * 用户名称
	 */
	String comUsername;
	/**
	 * Int fields here default to 0 when never set, so an unset comType can't be told apart from a
	 * real 0.
	 */
	int comType;
	/**
	 * 用户名称
	 */
	String comName;
	/**
	 * 点赞数
	 */
	int comNum;
	/**
	 * 用户id
	 */
	int comUserid;
	/**
	 * id
	 */
	int comId;
	/**
	 * 用户评论的id
	 */
	int comNot;
	/**
	 * 备注
	 */
	String comRemark;
	/**
	 * Free-form string with no accessor logic; it stays null until setComExt is called.
	 */
	String comExt;
	public String getComDetail() {
		return comDetail;
	}
	public void setComDetail(String comDetail) {
		this.comDetail = comDetail;
	}
	public String getComCreateTime() {
		return comCreateTime;
	}
	public void setComCreateTime(String comCreateTime) {
		this.comCreateTime = comCreateTime;
	}
	public String getComUsername() {
		return comUsername;
	}
	public void setComUsername(String comUsername) {
		this.comUsername = comUsername;
	}
	public int getComType() {
		return comType;
	}
	public void setComType(int comType) {
		this.comType = comType;
	}
	public String getComName() {
		return comName;
	}
	public void setComName(String comName) {
		this.comName = comName;
	}
	public int getComNum() {
		return comNum;
	}
	public void setComNum(int comNum) {
		this.comNum = comNum;
	}
	public int getComUserid() {
		return comUserid;
	}
	public void setComUserid(int comUserid) {
		this.comUserid = comUserid;
	}
	public int getComId() {
		return comId;
	}
	public void setComId(int comId) {
		this.comId = comId;
	}
	public int getComNot() {
		return comNot;
	}
	public void setComNot(int comNot) {
		this.comNot = comNot;
	}
	public String getComRemark() {
		return comRemark;
	}
	public void setComRemark(String comRemark) {
		this.comRemark = comRemark;
	}
	public String getComExt() {
		return comExt;
	}
	public void setComExt(String comExt) {
		this.comExt = comExt;
	}

}
