/*
 * Data holder that wraps a single image address for a topic.
 */
package com.jalsarex.music.entity;

/**
 * 专题图片
 */
public class ImageDos {
	private String imgUrl;//图片地址

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

}
