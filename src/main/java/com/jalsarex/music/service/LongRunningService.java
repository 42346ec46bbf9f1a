/*
 * Each start runs a short-lived thread that stops the shared player if it reports playing. The
 * service keeps no other state.
 */
package com.jalsarex.music.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.jalsarex.music.application.JalsarexApplication;
import com.jalsarex.music.utils.MyLog;

import java.util.Date;

/**
 * 启动时若正在播放则停止播放
 */
public class LongRunningService extends Service {
    private JalsarexApplication app;
    @Override
    public void onCreate() {
        app = (JalsarexApplication)getApplicationContext();
        super.onCreate();
    }
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                MyLog.d("LongRunningService", "executed at " + new Date().toString());
                if(app.playerBinder!=null&&app.playerBinder.isPlaying()){
                    app.playerBinder.stopPlayback();
                }
            }
        }).start();

        // Returns the base class's default start mode; the service does not stop itself.
        return super.onStartCommand(intent, flags, startId);
    }
}
