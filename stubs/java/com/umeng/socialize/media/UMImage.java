// Stand-in for Umeng social share SDK: com.umeng.socialize.media.UMImage (not served by Maven Central).
package com.umeng.socialize.media;

import android.content.Context;

/**
 * 分享用的图片：网络地址或本地资源
 */
public class UMImage {
    private final String imageUrl;
    private final int resId;

    public UMImage(Context context, String imageUrl) {
        this.imageUrl = imageUrl;
        this.resId = 0;
    }

    public UMImage(Context context, int resId) {
        this.imageUrl = null;
        this.resId = resId;
    }
}
