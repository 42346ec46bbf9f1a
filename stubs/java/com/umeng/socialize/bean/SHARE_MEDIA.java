// Stand-in for Umeng social share SDK: com.umeng.socialize.bean.SHARE_MEDIA (not served by Maven Central).
package com.umeng.socialize.bean;

import com.umeng.socialize.shareboard.SnsPlatform;

/**
 * 分享/登录平台；每个平台带分享面板上显示的名称和其客户端的包名
 */
public enum SHARE_MEDIA {
    WEIXIN("微信", "com.tencent.mm"),
    WEIXIN_CIRCLE("微信朋友圈", "com.tencent.mm"),
    WEIXIN_FAVORITE("微信收藏", "com.tencent.mm"),
    SINA("新浪微博", "com.sina.weibo"),
    QQ("QQ", "com.tencent.mobileqq");

    private final String showWord;
    private final String clientPackage;

    SHARE_MEDIA(String showWord, String clientPackage) {
        this.showWord = showWord;
        this.clientPackage = clientPackage;
    }

    /** 分享面板上的一项 */
    public SnsPlatform toSnsPlatform() {
        return new SnsPlatform(this, showWord);
    }

    /** 接收分享内容的客户端包名 */
    public String getClientPackage() {
        return clientPackage;
    }
}
