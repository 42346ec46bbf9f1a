package com.jalsarex.music.utils.images;

import java.io.Serializable;

/**
 * 相册中的一张图片
 */
public class ImageItem implements Serializable {
    /**
     * 图片文件路径
     */
    public String imagePath;
}
