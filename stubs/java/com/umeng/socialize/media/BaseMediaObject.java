// Stand-in for Umeng social share SDK: com.umeng.socialize.media.BaseMediaObject (not served by Maven Central).
package com.umeng.socialize.media;

/**
 * 分享的多媒体内容：链接、标题、缩略图、描述
 */
public abstract class BaseMediaObject {
    protected String url;
    protected String title;
    protected UMImage thumb;
    protected String description;

    protected BaseMediaObject(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    /** 分享出去的链接 */
    public String toUrl() {
        return url;
    }
}
