/*
 * Runs as a bound foreground service. onBind reads the user_id extra and hands back a LocalBinder
 * whose getService returns this instance. onCreate posts timerStarter to the handler, and
 * timerStarter starts a Timer that runs pollTask at once and then every 2000 ms. Each pollTask run
 * posts a message with arg1 set to 0 to pollHandler, whose handleMessage has an empty body.
 * onUnbind drops any pending timerStarter and cancels the timer.
 */
package com.jalsarex.music.application;

import android.app.Notification;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.jalsarex.music.base.BaseService;

import java.util.Timer;
import java.util.TimerTask;

public class AppService extends BaseService{
    private Timer timer;
    private Bundle extras;
    private long userId;

    @Override
    public IBinder onBind(Intent intent) {
        extras = intent.getExtras();
        // user_id must be present as a decimal string. A missing or non-numeric value makes
        // parseLong throw.
        userId = Long.parseLong(extras.getString("user_id"));
        System.out.println("好看的"+userId);
        return binder;
    }


    private Handler handler = new Handler();
    private LocalBinder binder = new LocalBinder();
    private Intent intent=null;

    public class LocalBinder extends Binder {
        public AppService getService() {
            return AppService.this;
        }
    }
    private Runnable timerStarter = new Runnable(){

        @Override
        public void run() {
            System.out.println("启动了service");
            timer = new Timer();
            // pollTask is a single field instance, and a TimerTask can be scheduled only once, so
            // this schedule call works only on the first run of timerStarter.
            timer.schedule(pollTask, 0,2000);
        }
    };
    @Override
    public void onCreate() {
        System.out.println("启动了service");
        handler.post(timerStarter);
        intent = new Intent();
        // Keeps the service in the foreground under notification id 1, in the app's channel
        // where the platform asks for one.
        startForeground(1, Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(this, JalsarexApplication.NOTIFICATION_CHANNEL).build() : new Notification());
        super.onCreate();
    }

    /**
     * 服务中执行的任务
     */
    TimerTask pollTask = new TimerTask() {
        @Override
        public void run() {
            // pollTask runs on the Timer's own thread. Sending the message moves each tick onto
            // the thread whose looper pollHandler was created with.
            Message message = pollHandler.obtainMessage();
            message.arg1 =0;
            pollHandler.sendMessage(message);
        }
    };

    /**
     * 运行在主线程的Handler所维护的Message队列中
     */
    Handler pollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

        }
    };
    public void logBind() { Log.i("Service", "BindService-->MyMethod()"); }
    @Override
    public boolean onUnbind(Intent intent) {
        // removeCallbacks discards timerStarter if it has not run yet, and timer.cancel stops any
        // further pollTask runs.
        handler.removeCallbacks(timerStarter);
        timer.cancel();
        return super.onUnbind(intent);
    }
    @Override
    public void onDestroy() {
        System.out.println("被回收了service");
        super.onDestroy();
    }
}
