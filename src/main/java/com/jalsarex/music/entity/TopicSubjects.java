/*
 * Holds one subject record as plain mutable state: scalar text and number fields plus six lists of
 * related SubImgs, SubMusicer, SubMusic and MusSubLables entries. Getters and setters read and
 * write the fields directly, with no validation, defaulting or copying, so values come back
 * exactly as callers set them.
 */
package com.jalsarex.music.entity;

import java.util.List;

public class TopicSubjects {
	/**
	 * Primitive int, so an unset id reads as 0 rather than null, and callers cannot tell an unset
	 * id from a stored 0.
	 */
	private int subId;
	private String subTitle;
	private String subWeixin;
	private int subExt1;
	private String subExt2;
	private String subExt3;
	/**
	 * Boxed Integer, unlike subExt1, so it stays null until set, and unboxing it into an int while
	 * null throws NullPointerException.
	 */
	private Integer subState;
	private String subAuoth;
	/**
	 * Stored as a String with no parsing, so its format is whatever the caller supplies.
	 */
	private String subCreateTime;
	private String subContent;
	private String subCamerist;
	/**
	 * Kept apart from subImgs although both hold SubImgs; setting one leaves the other untouched,
	 * so code must read the list it actually filled.
	 */
	private List<SubImgs> imgs;
	private List<MusSubLables> musSubLables;
	/**
	 * musicers and subMusicers, like musics and subMusics, are independent lists of the same
	 * element type.
	 */
	private List<SubMusicer> musicers;
	private List<SubMusic> musics;
	private List<SubImgs> subImgs;
	private List<SubMusicer> subMusicers;
	private List<SubMusic> subMusics;
	private String subMark;
	private String subTpis;

	public String getSubWeixin() {
		return subWeixin;
	}

	public void setSubWeixin(String subWeixin) {
		this.subWeixin = subWeixin;
	}

	public String getSubTpis() {
		return subTpis;
	}

	public void setSubTpis(String subTpis) {
		this.subTpis = subTpis;
	}

	public String getSubMark() {
		return subMark;
	}

	public void setSubMark(String subMark) {
		this.subMark = subMark;
	}

	public List<SubMusicer> getMusicers() {
		return musicers;
	}

	public void setMusicers(List<SubMusicer> musicers) {
		this.musicers = musicers;
	}

	public List<SubMusic> getMusics() {
		return musics;
	}

	public void setMusics(List<SubMusic> musics) {
		this.musics = musics;
	}

	/**
	 * Returns the stored list itself, so changes made through it show up in this object.
	 */
	public List<SubImgs> getImgs() {
		return imgs;
	}

	public void setImgs(List<SubImgs> imgs) {
		this.imgs = imgs;
	}

	public int getSubId() {
		return subId;
	}

	public List<SubImgs> getSubImgs() {
		return subImgs;
	}

	public void setSubImgs(List<SubImgs> subImgs) {
		this.subImgs = subImgs;
	}

	public void setSubId(int subId) {
		this.subId = subId;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public String getSubExt2() {
		return subExt2;
	}

	public void setSubExt2(String subExt2) {
		this.subExt2 = subExt2;
	}

	public Integer getSubState() {
		return subState;
	}

	public void setSubState(Integer subState) {
		this.subState = subState;
	}

	public String getSubAuoth() {
		return subAuoth;
	}

	public void setSubAuoth(String subAuoth) {
		this.subAuoth = subAuoth;
	}

	public String getSubCreateTime() {
		return subCreateTime;
	}

	public void setSubCreateTime(String subCreateTime) {
		this.subCreateTime = subCreateTime;
	}

	public int getSubExt1() {
		return subExt1;
	}

	public void setSubExt1(int subExt1) {
		this.subExt1 = subExt1;
	}

	public String getSubContent() {
		return subContent;
	}

	public void setSubContent(String subContent) {
		this.subContent = subContent;
	}

	public String getSubCamerist() {
		return subCamerist;
	}

	public void setSubCamerist(String subCamerist) {
		this.subCamerist = subCamerist;
	}

	public String getSubExt3() {
		return subExt3;
	}

	public void setSubExt3(String subExt3) {
		this.subExt3 = subExt3;
	}

	public List<MusSubLables> getMusSubLables() {
		return musSubLables;
	}

	public void setMusSubLables(List<MusSubLables> musSubLables) {
		this.musSubLables = musSubLables;
	}

	public List<SubMusicer> getSubMusicers() {
		return subMusicers;
	}

	public void setSubMusicers(List<SubMusicer> subMusicers) {
		this.subMusicers = subMusicers;
	}

	public List<SubMusic> getSubMusics() {
		return subMusics;
	}

	public void setSubMusics(List<SubMusic> subMusics) {
		this.subMusics = subMusics;
	}

}
