/*
 * Handles Umeng push messages. The JSON body becomes a UMessage, which is logged and reported as
 * clicked. The "topic" field of its custom payload then starts or stops NotificationService.
 */
package com.jalsarex.music.service;

import android.content.Context;
import android.content.Intent;

import com.jalsarex.music.utils.MyLog;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageService;
import com.umeng.message.entity.UMessage;
import com.umeng.socialize.utils.Log;

import org.json.JSONObject;

public class MyPushIntentService extends UmengMessageService {
    private static final String TAG = MyPushIntentService.class.getName();
    @Override
    public void onMessage(Context context, Intent intent) {
        try {
            String message = intent.getStringExtra("body");
            UMessage msg = new UMessage(new JSONObject(message));
            MyLog.d(TAG,"message="+message);
            MyLog.d(TAG,"custom="+msg.custom);
            MyLog.d(TAG,"title="+msg.title);
            MyLog.d(TAG,"text="+msg.text);
            // 对自定义消息的处理方式，点击或者忽略
            UTrack.getInstance(getApplicationContext()).trackMsgClick(msg);
            //{"topic":"appName:startService"}
            String topic = new JSONObject(msg.custom).getString("topic");
            MyLog.d(TAG, "topic=" + topic);
            // 根据topic开启或停止NotificationService
            if (topic != null && topic.equals("appName:startService")) {
                // Checking the running state first means a repeated start message sends no extra
                // start command, and a stop message for a stopped service does nothing.
                if (!ServiceUtils.isServiceRunning(context, NotificationService.class.getName())) { //当前不在运行状态
                    Intent startIntent = new Intent();
                    startIntent.setClass(context, NotificationService.class);
                    context.startService(startIntent);
                }

            } else if (topic != null && topic.equals("appName:stopService")) {
                if (ServiceUtils.isServiceRunning(context, NotificationService.class.getName())) { //当前在运行状态
                    Intent stoptIntent = new Intent();
                    stoptIntent.setClass(context, NotificationService.class);
                    context.stopService(stoptIntent);
                }

            }
        } catch (Exception e) {
            // Any failure, from parsing to starting the service, is logged here instead of
            // propagating out of the push callback.
            Log.e(TAG, e.getMessage());
        }
    }
}
