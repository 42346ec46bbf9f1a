/*
 * Holds the address of one picture attached to a shared post.
 */
package com.jalsarex.music.entity.model;

/**
 * 动态图片
 */
public class ShareImg {
	private String imgUrl;//图片地址

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

}
