/*
 * Data holder that joins a comment with its author: name, avatar, user id, remark name, the user's
 * titles, and both the comment itself and the comment it replies to.
 */
package com.jalsarex.music.entity;

import java.util.List;

/**
 * 评论及评论人
 */
public class CommentPerson {
	private String name;//评论人
	private String img;//评论人头像
	private int userid;//评论人id
	/**
	 * The remark name is kept alongside name rather than replacing it.
	 */
	private String udRemark;//备注名
	private CommentList comm;//评论
	/**
	 * Same type as comm; it is null until setSuperComm is called.
	 */
	private CommentList superComm;//被回复的评论
	private List<UserTitle> title;//头衔

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getUdRemark() {
		return udRemark;
	}

	public void setUdRemark(String udRemark) {
		this.udRemark = udRemark;
	}

	public CommentList getComm() {
		return comm;
	}

	public void setComm(CommentList comm) {
		this.comm = comm;
	}

	public CommentList getSuperComm() {
		return superComm;
	}

	public void setSuperComm(CommentList superComm) {
		this.superComm = superComm;
	}

	public List<UserTitle> getTitle() {
		return title;
	}

	public void setTitle(List<UserTitle> title) {
		this.title = title;
	}

}
