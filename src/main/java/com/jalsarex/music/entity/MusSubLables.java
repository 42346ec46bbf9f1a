package com.jalsarex.music.entity;

/**
 * Subject label record; ulId defaults to 0 when unset.
 */
public class MusSubLables {

	int ulId;
	/**
	 * 专题
	 */
	String musSubject;
	/**
	 * 标签名
	 */
	String ulName;
	/**
	 * 备注
	 */
	String ulMark;

	/**
	 * Accessors below return stored values unchanged.
	 */
	public int getUlId() {
		return ulId;
	}

	public void setUlId(int ulId) {
		this.ulId = ulId;
	}

	public String getMusSubject() {
		return musSubject;
	}

	public void setMusSubject(String musSubject) {
		this.musSubject = musSubject;
	}

	public String getUlName() {
		return ulName;
	}

	public void setUlName(String ulName) {
		this.ulName = ulName;
	}

	public String getUlMark() {
		return ulMark;
	}

	public void setUlMark(String ulMark) {
		this.ulMark = ulMark;
	}

}
