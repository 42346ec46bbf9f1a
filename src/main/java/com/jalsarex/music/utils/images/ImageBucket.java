/*
 * Holds one album's images, filled in newest-first order by AllPicHelper.
 */
package com.jalsarex.music.utils.images;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个相册目录中的图片
 */
public class ImageBucket {
    public List<ImageItem> imageList = new ArrayList<ImageItem>();
}
