// Stand-in for Umeng social share SDK: com.umeng.socialize.media.UMusic (not served by Maven Central).
package com.umeng.socialize.media;

/**
 * 音乐分享：音乐文件地址，加上点开后去的页面地址
 */
public class UMusic extends BaseMediaObject {
    private String targetUrl;

    public UMusic(String musicUrl) {
        super(musicUrl);
    }

    public void setmTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    /** 有页面地址时分享页面地址，否则分享音乐地址 */
    @Override
    public String toUrl() {
        return targetUrl != null ? targetUrl : url;
    }
}
