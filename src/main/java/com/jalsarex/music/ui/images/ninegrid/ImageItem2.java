/*
 * Holds the two addresses of one grid picture: the small one shown in the grid and the large one
 * shown in the full-screen preview.
 */
package com.jalsarex.music.ui.images.ninegrid;

/**
 * 九宫格中的一张图片：缩略图地址和预览大图地址
 */
public class ImageItem2 {

    private String thumbnailUrl;
    private String bigImageUrl;

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getBigImageUrl() {
        return bigImageUrl;
    }

    public void setBigImageUrl(String bigImageUrl) {
        this.bigImageUrl = bigImageUrl;
    }
}
