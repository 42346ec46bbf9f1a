package com.jalsarex.music.utils.images;

import java.util.ArrayList;

/**
 * 发布动态时已选中的图片，在选图页面之间共用
 */
public class Bimp {
    /**
     * 当前选中的图片，最多 9 张
     */
    public static ArrayList<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();
}
