/*
 * Shows a warning dialog as soon as the service is created, for lossless playback over mobile
 * data. Playback is paused and AudioFocusService stopped first. The confirm button records the
 * "WARN_OPEND" preference and resumes with resumeAt(0); the other button opens
 * ToneQualityActivity. The dialog uses the service's own context and gets a fixed width after it
 * is shown.
 */
package com.jalsarex.music.service;

import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.jalsarex.music.activity.R;
import com.jalsarex.music.activity.ToneQualityActivity;
import com.jalsarex.music.application.JalsarexApplication;

public class NotWifiService extends Service {
	private JalsarexApplication app;
    Dialog dialog;
    private View dialogView;
    
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		app = (JalsarexApplication)getApplicationContext();
		showNotWifiDialog();
	}

    Handler handler;
    Runnable runnable;
    public void showNotWifiDialog(){
        // Stopping AudioFocusService releases its focus listener, so a focus-gain callback cannot
        // undo this pause.
        if (app.playerBinder.isPlaying()) {
            stopService(new Intent(this, AudioFocusService.class));
            app.playerBinder.pausePlayback();
        }
        dialog = new Dialog(this, R.style.MyDialog);
        dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_is_not_wifi, null);
        ((TextView) dialogView.findViewById(R.id.delete_txt)).setText("温馨提示");
        TextView textView = (TextView) dialogView.findViewById(R.id.round);
        textView.setVisibility(View.VISIBLE);
        textView.setText("您正在使用流量播放，当前播放模式为\n无损音质，建议进行播放设置。");
        Button ok_btn = (Button) dialogView.findViewById(R.id.ok_btn);
        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                app.putPreference("WARN_OPEND", "opened");
                // resumeAt(0) runs even if nothing was playing when the dialog opened.
                app.playerBinder.resumeAt(0);
                dialog.dismiss();
            }
        });
        Button cencal_btn = (Button) dialogView.findViewById(R.id.cencal_btn);
        cencal_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NotWifiService.this, ToneQualityActivity.class);
                // Starting an activity from a service context requires FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
                dialog.dismiss();
            }
        });
        // Outside taps cannot dismiss it, so the user picks a button; the back key is not blocked.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(dialogView);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.y = 0;// 新位置Y坐标
        dialog.show();
        // Width is applied after show(), so the fixed dimension overrides the width from the
        // layout and style.
        WindowManager.LayoutParams mParams = dialog.getWindow().getAttributes();
        mParams.width = getResources().getDimensionPixelSize(R.dimen.dimen_321_dip);
        dialog.getWindow().setAttributes(mParams);
    }
}
