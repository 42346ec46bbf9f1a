/*
 * Receives WeChat callback intents; all handling comes from the Umeng WXCallbackActivity base
 * class, and nothing is added here.
 */
package com.jalsarex.music.activity.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
