// Stand-in for Umeng social share SDK: com.umeng.socialize.media.UMWeb (not served by Maven Central).
package com.umeng.socialize.media;

/**
 * 网页分享
 */
public class UMWeb extends BaseMediaObject {

    public UMWeb(String url) {
        super(url);
    }
}
