/*
 * Groups everything one Dynamics entry carries: its music list, likes, commenters, comments,
 * author, counts and flags, share data, album and images. It only holds the references given to
 * its setters. Nothing here derives loveNum, comentNum or allNum from the lists, so counts and
 * lists agree only if the caller keeps them in step. MessageRemind holds a list of these.
 */
package com.jalsarex.music.entity;

import com.jalsarex.music.entity.model.ShareImg;

import java.util.List;

public class Dynamics {
	/**
	 * 音乐列表
	 */
	private List<MusicDo> musics;
	/**
	 * 点赞集合
	 */
	private List<LikeInfos> likeInfos;
	/**
	 * 评论人集合
	 */
	private List<CommentPerson> commentUsers;

	/**
	 * 评论内容信息
	 */
	private List<CommentList> coments;
	/**
	 * 用户信息
	 */
	private Userinfo userInfo;
	/**
	 * 点赞数
	 */
	private int loveNum;
	/**
	 * 评论数
	 */
	private int comentNum;
	/**
	 * Unlike loveFlag and deleteFlag it has no comment describing it; like them it is an int that
	 * is 0 until set.
	 */
	private int flag;
	/**
	 * 是否被点赞标识
	 */
	private int loveFlag;
	/**
	 * 所有数量
	 */
	private int allNum;
	/**
	 * 删除标识
	 */
	private int deleteFlag;
	/**
	 * 分享信息
	 */
	private ShareInfos shareInfo;
	/**
	 * 专辑信息
	 */
	private AlbPojo albPojo;
	/**
	 * 图片信息
	 */
	private List<ShareImg> imgs;

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public AlbPojo getAlbPojo() {
		return albPojo;
	}

	public void setAlbPojo(AlbPojo albPojo) {
		this.albPojo = albPojo;
	}

	public List<CommentPerson> getCommentUsers() {
		return commentUsers;
	}

	public void setCommentUsers(List<CommentPerson> commentUsers) {
		this.commentUsers = commentUsers;
	}

	public List<CommentList> getComents() {
		return coments;
	}

	public void setComents(List<CommentList> coments) {
		this.coments = coments;
	}

	/**
	 * Returns the stored list itself rather than a copy, so a caller's edits show up here; it is
	 * null until setMusics is called.
	 */
	public List<MusicDo> getMusics() {
		return musics;
	}

	public void setMusics(List<MusicDo> musics) {
		this.musics = musics;
	}

	/**
	 * Set independently of likeInfos; nothing here keeps it equal to that list's size.
	 */
	public int getLoveNum() {
		return loveNum;
	}

	public void setLoveNum(int loveNum) {
		this.loveNum = loveNum;
	}

	/**
	 * Set independently of coments; a count of 3 with a two-element list is possible if the caller
	 * sets them that way.
	 */
	public int getComentNum() {
		return comentNum;
	}

	public void setComentNum(int comentNum) {
		this.comentNum = comentNum;
	}

	public List<LikeInfos> getLikeInfos() {
		return likeInfos;
	}

	public void setLikeInfos(List<LikeInfos> likeInfos) {
		this.likeInfos = likeInfos;
	}

	public ShareInfos getShareInfo() {
		return shareInfo;
	}

	public void setShareInfo(ShareInfos shareInfo) {
		this.shareInfo = shareInfo;
	}

	/**
	 * An int, not a boolean, so any value can be stored; it is 0 until set.
	 */
	public int getLoveFlag() {
		return loveFlag;
	}

	public void setLoveFlag(int loveFlag) {
		this.loveFlag = loveFlag;
	}

	public int getAllNum() {
		return allNum;
	}

	public void setAllNum(int allNum) {
		this.allNum = allNum;
	}

	public int getDeleteFlag() {
		return deleteFlag;
	}

	public void setDeleteFlag(int deleteFlag) {
		this.deleteFlag = deleteFlag;
	}

	public Userinfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(Userinfo userInfo) {
		this.userInfo = userInfo;
	}

	public List<ShareImg> getImgs() {
		return imgs;
	}

	public void setImgs(List<ShareImg> imgs) {
		this.imgs = imgs;
	}

}
