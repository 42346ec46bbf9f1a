/*
 * Wraps the single image address of a picture-and-text notice.
 */
package com.jalsarex.music.entity;

/**
 * 图文通知图片
 */
public class NoticeImg {
	private String imgUrl;//图片地址

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

}
