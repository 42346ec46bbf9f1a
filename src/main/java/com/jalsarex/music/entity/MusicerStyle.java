/*
 * Holds one classification record made of several int and String fields plus a list of strings,
 * read and written through getter/setter pairs with no checks.
 */
package com.jalsarex.music.entity;

import java.util.List;

public class MusicerStyle {
	/**
	 * Fields carry no access modifier, so other classes in this package can read and set them
	 * directly without going through the accessors.
	 */
	String classifyMark;
	int classifySuper;
	int classifyId;
	int classifyType;
	String classifyBg;
	String classifyName;
	/**
	 * The list is stored and returned by reference and is null until set; its elements are plain
	 * strings, not nested MusicerStyle objects.
	 */
	List<String> musMusicClassifies;

	public List<String> getMusMusicClassifies() {
		return musMusicClassifies;
	}

	public void setMusMusicClassifies(List<String> musMusicClassifies) {
		this.musMusicClassifies = musMusicClassifies;
	}

	public String getClassifyMark() {
		return classifyMark;
	}

	public void setClassifyMark(String classifyMark) {
		this.classifyMark = classifyMark;
	}

	public int getClassifySuper() {
		return classifySuper;
	}

	public void setClassifySuper(int classifySuper) {
		this.classifySuper = classifySuper;
	}

	public int getClassifyId() {
		return classifyId;
	}

	public void setClassifyId(int classifyId) {
		this.classifyId = classifyId;
	}

	public int getClassifyType() {
		return classifyType;
	}

	public void setClassifyType(int classifyType) {
		this.classifyType = classifyType;
	}

	public String getClassifyBg() {
		return classifyBg;
	}

	public void setClassifyBg(String classifyBg) {
		this.classifyBg = classifyBg;
	}

	public String getClassifyName() {
		return classifyName;
	}

	public void setClassifyName(String classifyName) {
		this.classifyName = classifyName;
	}

}
