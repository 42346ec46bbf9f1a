/*
 * Data holder for a banner's two image addresses, a thumbnail and a full image, under the same
 * field names used in ADInfo.
 */
package com.jalsarex.music.entity;

/**
 * 横幅图片
 */
public class MusBannerDO {
	private String banner25;//横幅缩略图
	private String bannerUrl;//横幅图片

	public String getBanner25() {
		return banner25;
	}

	public void setBanner25(String banner25) {
		this.banner25 = banner25;
	}

	public String getBannerUrl() {
		return bannerUrl;
	}

	public void setBannerUrl(String bannerUrl) {
		this.bannerUrl = bannerUrl;
	}

}
