/*
 * Bundles what one reminder carries: an int type, the comment itself and the comment it replies
 * to, related Dynamics entries, a remark, a Remind object and a list of UserTitle. Fields are
 * plain references, set and read through accessors with no checks.
 */
package com.jalsarex.music.entity;

import java.util.List;

public class MessageRemind {

	/**
	 * No constant values for type are defined here; it is 0 until set.
	 */
	private int type;
	/**
	 * 直接的评论
	 */
	private CommentList comment;
	/**
	 * 被回复的评论
	 */
	private CommentList superComent;
	/**
	 * 分享信息
	 */
	private List<Dynamics> share;
	/**
	 * 备注
	 */
	private String udRemark;
	/**
	 * 提醒
	 */
	Remind remind;
	/**
	 * 标签
	 */
	private List<UserTitle> title;
	
	public String getUdRemark() {
		return udRemark;
	}
	public void setUdRemark(String udRemark) {
		this.udRemark = udRemark;
	}
	public CommentList getSuperComent() {
		return superComent;
	}
	public void setSuperComent(CommentList superComent) {
		this.superComent = superComent;
	}
	public List<Dynamics> getShare() {
		return share;
	}
	public void setShare(List<Dynamics> share) {
		this.share = share;
	}
	public List<UserTitle> getTitle() {
		return title;
	}
	public void setTitle(List<UserTitle> title) {
		this.title = title;
	}
	public CommentList getComment() {
		return comment;
	}
	public void setComment(CommentList comment) {
		this.comment = comment;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	/**
	 * The remind field is package-private, unlike the other fields, so same-package code can also
	 * reach it without this getter.
	 */
	public Remind getRemind() {
		return remind;
	}
	public void setRemind(Remind remind) {
		this.remind = remind;
	}
	
}
