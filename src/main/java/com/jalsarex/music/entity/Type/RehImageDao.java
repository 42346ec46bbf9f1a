/*
 * One rehearsal-room picture holding two addresses, imgUrl and imgUrl25. RehearsalRoom keeps a
 * list of these and reads them through plain accessors.
 */
package com.jalsarex.music.entity.Type;

/**
 * 排练室图片
 */
public class RehImageDao {
	private String imgUrl;//原图
	private String imgUrl25;//缩略图

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getImgUrl25() {
		return imgUrl25;
	}

	public void setImgUrl25(String imgUrl25) {
		this.imgUrl25 = imgUrl25;
	}

}
