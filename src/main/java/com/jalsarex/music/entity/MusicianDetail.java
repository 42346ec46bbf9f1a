/*
 * Gathers everything a musician page shows: profile text, counts, background images, hot songs,
 * members, albums, labels and two lists of similar musicians. It only composes other entity types
 * through lists and derives nothing. Every list starts null and stays null until it is set.
 */
package com.jalsarex.music.entity;

import java.util.List;

/**
 * 音乐人详情
 */
public class MusicianDetail {
	private String musicianName;//音乐人名
	private String headImage;//头像
	private String introduce;//简介
	private boolean like;//是否已关注
	private String address;//地区
	private String city;//城市
	private int playCount;//播放量
	private int fansCount;//粉丝数
	/**
	 * The setter stores the caller's list reference without copying it, so later changes the
	 * caller makes to that list show up here.
	 */
	private List<String> backgrounds;//背景图
	private List<MusicDo> hotSongs;//热门歌曲
	/**
	 * totalNum is set on its own and is not tied to hotSongs. For example, hotSongs may hold 10
	 * songs while totalNum is 57.
	 */
	private int totalNum;//歌曲数
	private List<Menbers> memberDOS;//成员
	/**
	 * memberCount is likewise stored separately and is never computed from memberDOS.size().
	 */
	private int memberCount;//成员数
	private List<MusAlbumDo> albumDOS;//专辑
	private List<MusLabelDO> labelDOS;//标签
	/**
	 * Both similar lists use SimilarMusicianVO, so each entry carries only an id, a name and an
	 * avatar.
	 */
	private List<SimilarMusicianVO> similarStyles;//相似风格
	private List<SimilarMusicianVO> similarAreas;//同地区

	public String getMusicianName() {
		return musicianName;
	}

	public void setMusicianName(String musicianName) {
		this.musicianName = musicianName;
	}

	public String getHeadImage() {
		return headImage;
	}

	public void setHeadImage(String headImage) {
		this.headImage = headImage;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	/**
	 * The is-prefix follows the boolean getter convention, so the property name seen by bean tools
	 * is like.
	 */
	public boolean isLike() {
		return like;
	}

	public void setLike(boolean like) {
		this.like = like;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public int getPlayCount() {
		return playCount;
	}

	public void setPlayCount(int playCount) {
		this.playCount = playCount;
	}

	public int getFansCount() {
		return fansCount;
	}

	public void setFansCount(int fansCount) {
		this.fansCount = fansCount;
	}

	public List<String> getBackgrounds() {
		return backgrounds;
	}

	public void setBackgrounds(List<String> backgrounds) {
		this.backgrounds = backgrounds;
	}

	public List<MusicDo> getHotSongs() {
		return hotSongs;
	}

	public void setHotSongs(List<MusicDo> hotSongs) {
		this.hotSongs = hotSongs;
	}

	public int getTotalNum() {
		return totalNum;
	}

	public void setTotalNum(int totalNum) {
		this.totalNum = totalNum;
	}

	public List<Menbers> getMemberDOS() {
		return memberDOS;
	}

	public void setMemberDOS(List<Menbers> memberDOS) {
		this.memberDOS = memberDOS;
	}

	public int getMemberCount() {
		return memberCount;
	}

	public void setMemberCount(int memberCount) {
		this.memberCount = memberCount;
	}

	public List<MusAlbumDo> getAlbumDOS() {
		return albumDOS;
	}

	public void setAlbumDOS(List<MusAlbumDo> albumDOS) {
		this.albumDOS = albumDOS;
	}

	public List<MusLabelDO> getLabelDOS() {
		return labelDOS;
	}

	public void setLabelDOS(List<MusLabelDO> labelDOS) {
		this.labelDOS = labelDOS;
	}

	public List<SimilarMusicianVO> getSimilarStyles() {
		return similarStyles;
	}

	public void setSimilarStyles(List<SimilarMusicianVO> similarStyles) {
		this.similarStyles = similarStyles;
	}

	public List<SimilarMusicianVO> getSimilarAreas() {
		return similarAreas;
	}

	public void setSimilarAreas(List<SimilarMusicianVO> similarAreas) {
		this.similarAreas = similarAreas;
	}

}
