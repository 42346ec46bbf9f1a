/*
 * Data holder for one topic article: text fields, publish metadata, sharing addresses, and lists
 * of related images, songs, musicians and labels. The getters return the stored lists themselves
 * and the setters store the caller's list without copying it. A caller that reads a list before it
 * is set gets null, and changes made through a returned list show up in this object.
 */
package com.jalsarex.music.entity;

import java.util.List;

/**
 * 专题
 */
public class BroadCastSubject {
	private int id;
	private String title;//标题
	private String author;//作者
	private String pictureProvider;//图片提供者
	private long createTime;//发布时间
	private String content;//内容
	/**
	 * The category is a String, unlike the numeric type codes used in the other entities.
	 */
	private String customType;//分类
	private String tips;//评论提示
	/**
	 * Primitive int with no listed codes; it is 0 until set.
	 */
	private int publishState;//发布状态
	/**
	 * Three separate outlets for the same topic: an official-account article address, a QR code
	 * and a share address.
	 */
	private String wxPublicUrl;//微信公众号文章地址
	private String qrCode;//二维码
	private String shareUrl;//分享地址
	/**
	 * Each of these lists is null until its setter runs, so callers should check before iterating.
	 */
	private List<ImageDos> imgDOS;//图片
	private List<MusicDo> songDOS;//歌曲
	private List<MusMusicianInfoDO> musicianInfoDOS;//音乐人
	private List<MusLabelDO> labelDOS;//标签

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getPictureProvider() {
		return pictureProvider;
	}

	public void setPictureProvider(String pictureProvider) {
		this.pictureProvider = pictureProvider;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCustomType() {
		return customType;
	}

	public void setCustomType(String customType) {
		this.customType = customType;
	}

	public String getTips() {
		return tips;
	}

	public void setTips(String tips) {
		this.tips = tips;
	}

	public int getPublishState() {
		return publishState;
	}

	public void setPublishState(int publishState) {
		this.publishState = publishState;
	}

	public String getWxPublicUrl() {
		return wxPublicUrl;
	}

	public void setWxPublicUrl(String wxPublicUrl) {
		this.wxPublicUrl = wxPublicUrl;
	}

	public String getQrCode() {
		return qrCode;
	}

	public void setQrCode(String qrCode) {
		this.qrCode = qrCode;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public List<ImageDos> getImgDOS() {
		return imgDOS;
	}

	public void setImgDOS(List<ImageDos> imgDOS) {
		this.imgDOS = imgDOS;
	}

	public List<MusicDo> getSongDOS() {
		return songDOS;
	}

	public void setSongDOS(List<MusicDo> songDOS) {
		this.songDOS = songDOS;
	}

	public List<MusMusicianInfoDO> getMusicianInfoDOS() {
		return musicianInfoDOS;
	}

	public void setMusicianInfoDOS(List<MusMusicianInfoDO> musicianInfoDOS) {
		this.musicianInfoDOS = musicianInfoDOS;
	}

	public List<MusLabelDO> getLabelDOS() {
		return labelDOS;
	}

	public void setLabelDOS(List<MusLabelDO> labelDOS) {
		this.labelDOS = labelDOS;
	}

}
