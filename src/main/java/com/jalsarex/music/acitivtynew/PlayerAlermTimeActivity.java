/*
 * Sleep-timer screen. A list of fixed choices (off, 15, 30, 45 or 60 minutes, custom) passes the
 * selection to the application object, which owns the countdown, and then closes the screen. While
 * the screen is open, a java.util.Timer ticks once a second on a background thread and posts to a
 * Handler on the UI thread. The handler shows the remaining time read from the application, and
 * when that reads "0:0" it pauses playback once and resets the timer.
 */
package com.jalsarex.music.acitivtynew;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsarex.music.activity.R;
import com.jalsarex.music.adapter.AlarmTimeAdapter;
import com.jalsarex.music.application.JalsarexApplication;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.widget.TimePickerDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 定时关闭
 */
public class PlayerAlermTimeActivity extends BaseActivity implements View.OnClickListener{

    private ImageButton backButton;
    private TextView titleText,alarmTimeText;
    private ListView alarmList;
    /**
     * Makes sure only the first tick that reads "0:0" pauses playback; it goes back to false
     * whenever a running countdown is seen again.
     */
    private boolean alarmTriggered = false;

    @Override
    public int getLayoutId() {
        return R.layout.act_player_alarm;
    }

    @Override
    public void initView(View rootView) {

        backButton = (ImageButton) rootView.findViewById(R.id.search_btn);
        backButton.setOnClickListener(this);
        titleText = (TextView) rootView.findViewById(R.id.user_name);
        titleText.setText("定时关闭");
        alarmList = (ListView) rootView.findViewById(R.id.alarm_list);
        alarmTimeText = (TextView) rootView.findViewById(R.id.alarm_time_txt);

        // The ticker starts only if a countdown is already running when the screen opens and this
        // instance has not started it yet; with "0:0" the label here is never updated.
        if (!app.getTimerText().equals("0:0") && !timerStarted) {
            timer.schedule(tickTask, 0, 1000);
            timerStarted = true;
        }
        List<String> selectList = new ArrayList<String>();
        selectList.add("不开启");
        selectList.add("15分钟以后");
        selectList.add("30分钟以后");
        selectList.add("45分钟以后");
        selectList.add("60分钟以后");
        selectList.add("自定义");
        final AlarmTimeAdapter adapter = new AlarmTimeAdapter(PlayerAlermTimeActivity.this, selectList);
        alarmList.setAdapter(adapter);
        alarmList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
                // Positions 1 to 4 map to 15, 30, 45 and 60 minutes; position 0 (off) and position
                // 5 (custom) fall to the default of 0.
                int min = 0;
                switch (position) {
                    case 1:
                        min = 15;
                        break;

                    case 2:
                        min = 30;
                        break;

                    case 3:
                        min = 45;
                        break;

                    case 4:
                        min = 60;
                        break;

                    default:
                        min = 0;
                        break;
                }

                // Custom opens the TimePickerDialog activity without calling scheduleSleepTimer
                // and without finishing this screen.
                if(position==5){
                    adapter.notifyDataSetChanged();
                    Intent intent = new Intent(PlayerAlermTimeActivity.this,TimePickerDialog.class);
                    startActivity(intent);
                }else {
                    // The list position is passed along with the minutes. For example, position 2
                    // passes (2, 30) and the toast says 30 minutes, while position 0 passes (0,
                    // 0), the same pair the tick handler uses to reset once the countdown ends.
                    app.scheduleSleepTimer(position, min);
                    if(position == 0){
                        Utils.showToast("取消定时任务",PlayerAlermTimeActivity.this);
                        finish();
                    }else {
                        Utils.showToast("将在" + min + "分钟后停止播放", PlayerAlermTimeActivity.this);
                        finish();
                    }
                }

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.search_btn:
                finish();
                break;
        }
    }
    @Override
    protected void onDestroy() {
        // Cancelling the Timer stops further ticks, and removing pending messages drops ticks
        // already queued, so the handler no longer touches views after destruction.
        timer.cancel();
        tickHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    //定时器
    Timer timer = new Timer();
    private boolean timerStarted = false;

    /**
     * Runs on the Timer's own background thread, so it only sends an empty message; all view work
     * happens in tickHandler.
     */
    TimerTask tickTask = new TimerTask() {
        public void run() {
            tickHandler.sendEmptyMessage(0);
        }
    };

    /**
     * Built without a Looper argument, so it binds to the thread that creates the activity and
     * handleMessage runs on the UI thread.
     */
    Handler tickHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (!app.getTimerText().equals("0:0")) {

                alarmTimeText.setText(" (" + app.getTimerText() + ")");
                alarmTriggered = false;
            } else {

                // 计时结束时暂停正在进行的播放
                if (!alarmTriggered && (app.getTimerType() != 0)
                        && JalsarexApplication.playerBinder.isPlaying()) {
                    // Reached only when the reported timer type is not 0 and the player is
                    // playing; scheduleSleepTimer(0, 0) then clears the application's timer.
                    alarmTriggered = true;
                    JalsarexApplication.playerBinder.pausePlayback();
                    app.scheduleSleepTimer(0, 0);
                }
                alarmTimeText.setText("");
            }
        }
    };
}
