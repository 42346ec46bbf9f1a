// Stand-in for Umeng social share SDK: com.umeng.socialize.weixin.view.WXCallbackActivity (not served by Maven Central).
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

/**
 * 微信回调页；没有微信客户端回传结果，打开即关闭
 */
public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
