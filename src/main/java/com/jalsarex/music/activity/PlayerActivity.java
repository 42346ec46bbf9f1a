/*
 * Runs the full-screen player on top of the PlayerService binder and the play list held by the
 * application object. A circular gallery of tracks drives selection: onPageSelected maps the
 * gallery position back to a list index, refreshes title, lyric and favourite state, and, when
 * playCode is "1", asks the service to play that index half a second later. Progress, duration and
 * track changes arrive as broadcasts in PlaybackReceiver, which moves the seek bar, the time
 * labels and the gallery. Bottom dialogs built by the show methods send their rows back through
 * onClick, and the favourite requests post their results to the UI thread before touching views.
 */
package com.jalsarex.music.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.acitivtynew.NewAlbumActivity;
import com.jalsarex.music.acitivtynew.NewMusicianActivity;
import com.jalsarex.music.acitivtynew.PlayerAlermTimeActivity;
import com.jalsarex.music.adapter.AlarmTimeAdapter;
import com.jalsarex.music.adapter.MusicHistoryAdapter;
import com.jalsarex.music.adapter.MusicListAdapter2;
import com.jalsarex.music.adapter.PlayerPagerAdapter;
import com.jalsarex.music.application.AppConstants;
import com.jalsarex.music.application.JalsarexApplication;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.entity.MusicDo;
import com.jalsarex.music.entity.RecommendMusicer;
import com.jalsarex.music.entity.data.TMusic;
import com.jalsarex.music.net.OkHttpManager;
import com.jalsarex.music.service.AudioFocusService;
import com.jalsarex.music.service.PlayerService;
import com.jalsarex.music.ui.LrcView;
import com.jalsarex.music.ui.dialog.AlbumDialog;
import com.jalsarex.music.ui.xGallery.XGallery;
import com.jalsarex.music.utils.FastBlurUtil;
import com.jalsarex.music.utils.LyricUtil;
import com.jalsarex.music.utils.MyLog;
import com.jalsarex.music.utils.ScreenListener;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.images.AsyncImageLoader;
import com.jalsarex.music.utils.images.UseImageView;
import com.jalsarex.music.widget.MyDialog;
import com.jalsarex.music.widget.NotWifiDialog;
import com.jalsarex.music.widget.TimePickerDialog;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMusic;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.Log;
import com.umeng.socialize.utils.ShareBoardlistener;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

/**
 * 播放器
 */
public class PlayerActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, LrcView.PlayerClickListener, XGallery.OnGalleryListener, ScreenListener.ScreenStateListener {
    /**
     * Binder to the playback service, copied from app.playerBinder in initViews. It is static, so
     * every instance of this screen shares it. Most handlers treat null as not yet connected and
     * call app.connectPlayer instead of acting.
     */
    public static PlayerService.PlayerBinder playerService;
    private TextView playingTimeText;
    private TextView allTimeText;
    private TextView musicNameText;
    private TextView userNameText;
    private ImageButton playButton;
    private ImageButton lastButton;
    private ImageButton nextButton;
    private ImageButton cycleModeButton;
    private ImageButton menuButton;
    private SeekBar progressSeekBar; //播放进度条
    public XGallery musicGallery;//xGallery容器
    /**
     * Id of the selected track as a decimal string. findCurrentIndex parses it with
     * Integer.parseInt, so an empty or non-numeric value makes that call throw
     * NumberFormatException.
     */
    private String musicId = "";
    private ImageView bgImage;
    private RelativeLayout centerButtonsLayout;
    private RelativeLayout middleLayout;
    private RelativeLayout lyricLayout;
    private AsyncImageLoader imageLoader;
    private LinearLayout bgLayout;
    private LinearLayout userNameLayout;
    private LrcView lyricView;
    private TextView lyricArtistText;
    private File lyricFile;
    private PlaybackReceiver playbackReceiver;
    /**
     * Holds either the index announced by the service in UPDATE_CURRENT_MUSIC or the raw gallery
     * position stored by onPageSelected; the two use different scales.
     */
    private int currentIndex;
    /**
     * Holds the raw progress value from the last usable broadcast, then is divided by 1000 in
     * place to give whole seconds for the label.
     */
    private int progressSeconds;
    /**
     * Track length in whole seconds, taken from the last UPDATE_DURATION broadcast.
     */
    private int durationSeconds;
    public PlayerPagerAdapter musicAdapter;//歌曲列表
    /**
     * Play list shown in the gallery, read from the application object. onDestroy sets it to null,
     * and it is read again whenever the list is replaced.
     */
    public List<TMusic> playList;
    private View dialogView;
    private Dialog playlistDialog;
    private LinearLayout closeBtnLayout;
    private LinearLayout loveBtnLayout;
    private ImageView historyImage;
    private ImageView loveImage;
    private TextView historyTitleText;
    private TextView loveTitleText;
    private Button deleteAllButton;
    private String musicianId;
    /**
     * Decides what a gallery jump does. In onPageSelected only "1" calls playAt, while "0" just
     * resyncs the view. With "2", the play button starts the shown track when the service holds a
     * different one or has buffered nothing.
     */
    public String playCode;//标示播放代码
    LinearLayout toneQualityLayout;
    private RelativeLayout toneAutoLayout;
    private RelativeLayout toneCorrectlyLayout;
    private RelativeLayout toneCompressLayout;
    private ImageView toneAutoImage;
    private ImageView toneCorrectlyImage;
    private ImageView toneCompressImage;
    private MyDialog myDialog;
    /**
     * Reports screen on, screen off and unlock to this activity. begin is called at the end of
     * initViews and unregisterListener in onDestroy.
     */
    ScreenListener screenListener = new ScreenListener(this);

    @Override
    public int getLayoutId() {
        return R.layout.fact_player;
    }

    @Override
    public void initView(View contentView) {
        initViews(contentView);
    }

    /**
     * Binds the main layout's views, copies the service binder and play list from the application,
     * and places the gallery. The gallery position is the list index plus size * 50, so it starts
     * deep inside a circular range and can be swiped both ways. For a list of 4 with index 2 it
     * moves to 202, and onPageSelected gives back 202 % 4 = 2. With a null or empty list only the
     * no-music dialog is shown, and the playback control listeners stay unset.
     */
    private void initViews(View contentView) {
        backButton = (ImageButton) contentView.findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);
        playingTimeText = (TextView) contentView.findViewById(R.id.playing_time);
        allTimeText = (TextView) contentView.findViewById(R.id.all_time);
        bgImage = (ImageView) contentView.findViewById(R.id.bg_image);
        playButton = (ImageButton) contentView.findViewById(R.id.play_btn);
        lastButton = (ImageButton) contentView.findViewById(R.id.last_btn);
        nextButton = (ImageButton) contentView.findViewById(R.id.next_btn);
        centerButtonsLayout = (RelativeLayout) contentView.findViewById(R.id.center_btns);
        centerButtonsLayout.setVisibility(View.VISIBLE);
        cycleModeButton = (ImageButton) contentView.findViewById(R.id.cycle_mode_btn);
        musicNameText = (TextView) contentView.findViewById(R.id.music_name);
        userNameText = (TextView) contentView.findViewById(R.id.user_name);
        setBackHandled(false);
        progressSeekBar = (SeekBar) contentView.findViewById(R.id.music_progress);
        progressSeekBar.setOnSeekBarChangeListener(new ProgressSeekListener());
        commentButton = (ImageButton) contentView.findViewById(R.id.comment_btn_of_title);
        collectButton = (ImageButton) contentView.findViewById(R.id.collect_btn_of_title);
        shareButton = (ImageButton) contentView.findViewById(R.id.share_btn_of_title);
        musicGallery = (XGallery) contentView.findViewById(R.id.music_selector);
        menuButton = (ImageButton) contentView.findViewById(R.id.menu_btn);
        menuButton.setOnClickListener(this);
        lyricView = (LrcView) contentView.findViewById(R.id.lyric_view);
        lyricView.setPlayable(true);
        playerService = app.playerBinder; //绑定唱片机
        imageLoader = new AsyncImageLoader(this);//图片加载
        middleLayout = (RelativeLayout) contentView.findViewById(R.id.middle_layout);
        bgLayout = (LinearLayout) contentView.findViewById(R.id.bg_layout);
        lyricView.setOnPlayerClickListener(this);
        lyricLayout = (RelativeLayout) contentView.findViewById(R.id.lyric_layout);
        lyricLayout.setOnClickListener(this);
        userNameLayout = (LinearLayout) contentView.findViewById(R.id.user_name_layout);
        userNameLayout.setOnClickListener(this);
        // Tapping the lyric surface returns to the cover view by hiding the lyric panel again.
        lyricView.setOnScrClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                middleLayout.setVisibility(View.VISIBLE);
                lyricLayout.setVisibility(View.INVISIBLE);
            }
        });
        lyricArtistText = (TextView) contentView.findViewById(R.id.lyric_arther);
        lyricErrorButton = (ImageButton) contentView.findViewById(R.id.ic_lyric_error);
        lyricErrorButton.setOnClickListener(this);

        playList = app.getPlayList();

        if (playList != null && playList.size() != 0) {
            musicAdapter = new PlayerPagerAdapter(this, playList);
            musicGallery.setAdapter(musicAdapter);
            // The gallery reports page selections to onPageSelected through both listener hooks
            // registered here.
            musicGallery.setOnGalleryPageSelectListener(this);
            musicGallery.addOnPageChangeListener(this);
            // Callers must pass PLAYER_CODE, because the equals calls below dereference it without
            // a null check.
            playCode = getIntent().getStringExtra("PLAYER_CODE");
            if (com.jalsarex.music.utils.Utils.isEmpty(app.getPreference("is_played"))) {
                showPlayerGuideDialog();
            }
            // 循环列表，从中间位置开始
            if (playCode.equals("0")) {
                currentPosition = playerService.syncIndex();
                musicGallery.setCurrentItem(currentPosition + playList.size() * 50, true);
            } else if (playCode.equals("1")) {
                musicId = getIntent().getStringExtra("musicId");
                currentPosition = findCurrentIndex();
                musicGallery.setCurrentItem(currentPosition + playList.size() * 50, true);
            } else {
                currentPosition = playerService.syncIndex();
                musicGallery.setCurrentItem(currentPosition + playList.size() * 50, true);
            }
            // PlaybackReceiver stores the last duration in seconds through setTabIndex. When that
            // value is positive, the bar is put on the same 0 to 100 scale the receiver uses.
            if (app.getTabIndex() > 0) {
                progressSeekBar.setMax(100);
            }
            playButton.setOnClickListener(this);
            lastButton.setOnClickListener(this);
            nextButton.setOnClickListener(this);
            cycleModeButton.setOnClickListener(this);
            commentButton.setOnClickListener(this);
            collectButton.setOnClickListener(this);
            // The favourite icon's tag mirrors the track's flag as "0" or "1". toggleFavorite
            // reads the tag, not the track, to decide which way to flip.
            if (playList.get(currentPosition).isFavorite()) { //收藏
                collectButton.setImageResource(R.drawable.icon_player_new_like_click);
                collectButton.setTag("1");
            } else {
                collectButton.setImageResource(R.drawable.icon_player_new_like);
                collectButton.setTag("0");
            }
            shareButton.setOnClickListener(this);
        } else {
            showNoMusicDialog();
        }
        // Starts screen event delivery, so onUserPresent can resync the gallery and receiver after
        // unlock.
        screenListener.begin(this);
    }
    /**
     * Resolves musicId to a position in the current play list. app.getMusicAt looks up a track by
     * the parsed number, and the loop keeps the last index whose music id matches it. With no
     * match, or a null lookup, the result is 0, so callers fall back to the first track.
     */
    private int findCurrentIndex() {
        List<TMusic> tList = app.getPlayList();
        TMusic currentMusic = app.getMusicAt(Integer.parseInt(musicId));
        int i = 0;
        for (int j = 0; j < tList.size(); j++) {
            if (currentMusic != null && tList.get(j).getMusicid() == currentMusic.getMusicid()) {
                i = j;
            }
        }
        return i;
    }
    /**
     * Runs two checks before the base setup: a mobile-data prompt and, for a one-track list, the
     * lyric load. onPageSelected leaves a single playing track untouched, so that lyric is loaded
     * here instead. The play mode icon is refreshed last.
     */
    @Override
    public void initSwipeBack(Context context) {
        if (!app.isWifiConnected()) {//播放非WIFI界面
            String open_str = app.getPreference("WARN_OPEND");
            String play_quality = app.getPreference("quality_type");
            String isopen = app.getPreference("isopen");
            // The prompt needs all of these: isopen empty or "false", WARN_OPEND empty, and a
            // saved quality_type equal to "correctly". Playback is paused and NotWifiDialog is
            // started.
            if ((com.jalsarex.music.utils.Utils.isEmpty(isopen) || isopen.equals("false")) && com.jalsarex.music.utils.Utils.isEmpty(open_str) && !com.jalsarex.music.utils.Utils.isEmpty(play_quality)) {
                if (play_quality.equals("correctly")) {
                    playerService.pausePlayback();
                    playButton.setImageResource(R.drawable.icon_new_play_music);
                    // Storing isopen as "true" keeps the prompt from coming back while that
                    // preference stays set.
                    app.putPreference("isopen", "true");
                    startActivity(new Intent(this, NotWifiDialog.class));
                }
            }
        }
        if (playList != null && playList.size() == 1) {
            if (!com.jalsarex.music.utils.Utils.isEmpty(playList.get(currentPosition).getLyricUrl())) {
                cycleModeButton.setImageResource(R.drawable.icon_lyrics_black);
                // Lyric files are cached under LYRIC_DIR, named by the MD5 of the full lyric URL.
                // loadLyrics reads that path, and downloadLyric fetches the file to the same path
                // when it is missing; it receives the button and view it updates.
                lyricFile = new File(AppConstants.LYRIC_DIR + com.jalsarex.music.utils.Utils.md5("https://www.music-host.example/" + playList.get(currentPosition).getLyricUrl()));
                lyricView.loadLyrics(lyricFile, "utf-8");
                if (!lyricFile.exists()) {
                    LyricUtil.downloadLyric(cycleModeButton, lyricView, "https://www.music-host.example/" + playList.get(currentPosition).getLyricUrl().toString(), lyricFile);
                }
            } else {
                middleLayout.setVisibility(View.VISIBLE);
                lyricLayout.setVisibility(View.INVISIBLE);
                cycleModeButton.setImageResource(R.drawable.icon_lyrics_gray);
            }
        }
        // Without a binder, mode 0 is shown.
        updateCycleModeIcon();
        super.initSwipeBack(context);
    }
    /**
     * Last seek target computed from a user drag, in the units of the service's duration.
     * onSaveInstanceState saves it, so onRestoreInstanceState can seek back to it after
     * recreation.
     */
    int seekProgress = 0;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //保存Activity销毁前的状态  
        outState.putString("progress", seekProgress + "");
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        //恢复Activity销毁前的状态  
        if (savedInstanceState != null) {
            try {
                // A missing key gives parseInt(null), which throws NumberFormatException. The
                // catch below absorbs that and any seek failure, leaving playback where it is.
                seekProgress = Integer.parseInt(savedInstanceState.getString("progress"));
                // Uses app.playerBinder rather than the static field, connecting it first when it
                // is null.
                if (app.playerBinder == null) {
                    app.connectPlayer();
                }
                // A stored zero is treated as nothing to restore.
                if (seekProgress != 0) {
                    app.playerBinder.seekTo(seekProgress);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onRestoreInstanceState(savedInstanceState);
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh receiver is registered on the application context on every resume and on every
        // unlock, in place of the one before; onDestroy releases the last.
        registerPlaybackReceiver();
        // Except under code "1", the service is given the seek bar to drive and the gallery moves
        // to the service's current index. It uses the same size * 50 offset as initViews.
        if (playerService != null && playCode != null) {
            if (!playCode.equals("1")) {
                progressSeekBar.setMax(100);
                playerService.bindProgressBar(progressSeekBar);
                musicGallery.setCurrentItem(playerService.syncIndex() + playList.size() * 50, true);

            }
        }
    }

    /**
     * Releases what this screen registered: the screen listener, and the receiver on the
     * application context, which would otherwise stay registered after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        screenListener.unregisterListener();
        if (playbackReceiver != null) {
            getApplicationContext().unregisterReceiver(playbackReceiver);
        }
        // Handlers that check playList for null treat the screen as empty after this. The
        // application's own list is not cleared here.
        playList = null;
        super.onDestroy();
    }

    /**
     * Unregisters any earlier receiver before creating a new one, so repeated calls from onResume
     * and onUserPresent never leave two receivers handling the same broadcasts. The filter holds
     * the three actions PlaybackReceiver handles.
     */
    private void registerPlaybackReceiver() {
        if (playbackReceiver != null) {
            getApplicationContext().unregisterReceiver(playbackReceiver);
        }
        playbackReceiver = new PlaybackReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.jalsarex.music.UPDATE_PROGRESS");
        intentFilter.addAction("com.jalsarex.music.UPDATE_DURATION");
        intentFilter.addAction("com.jalsarex.music.UPDATE_CURRENT_MUSIC");
        getApplicationContext().registerReceiver(playbackReceiver, intentFilter);
    }

    /**
     * Turns user drags on the 0 to 100 bar into service seeks and keeps the lyric view in step
     * with the player.
     */
    class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            if (playerService != null) {
                if (fromUser) {
                    if (playerService.getDuration() != 0) {
                        // Maps the bar position onto the track length. With a duration of 240000
                        // and progress 25 of max 100, the target is 240000 * 25 / 100 = 60000.
                        // Multiplying before dividing matters, because progress / max alone is 0
                        // in integer arithmetic for any progress below max. A zero duration skips
                        // the seek.
                        seekProgress = playerService.getDuration() * progress / seekBar.getMax();
                        playerService.seekTo(seekProgress);
                        playerService.setBufferProgress(seekProgress);
                    }
                }
                // Runs for programmatic changes too, so progress broadcasts that move the bar also
                // scroll the lyrics.
                lyricView.setCurrentTimeMillis(playerService.getCurrentPosition());
            } else {
                // Without a binder nothing is updated; the call only starts a connection.
                app.connectPlayer();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

    }

    /**
     * Handles the service's broadcasts on the main thread and updates the views.
     * registerPlaybackReceiver registers it on the application context.
     */
    class PlaybackReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.jalsarex.music.UPDATE_PROGRESS".equals(action)) {
                // Progress arrives in the same units as getDuration. It is stored raw, then turned
                // into a percentage for the bar: 90000 of 240000 gives 90000 * 100 / 240000 = 37.
                int progress = intent.getIntExtra("com.jalsarex.music.UPDATE_PROGRESS", 0);
                if (playerService == null) {
                    app.connectPlayer();
                } else {
                    // A zero progress or a zero duration leaves the bar position unchanged.
                    if (progress > 0) {
                        if (playerService.getDuration() > 0) {
                            progressSeconds = progress;
                            progress = progress * 100 / playerService.getDuration();
                            progressSeekBar.setProgress(progress);
                        }
                    }
                }
                // Converts to whole seconds for the label. Minutes wrap at 60, so 3725 seconds
                // shows as 02:05.
                progressSeconds = progressSeconds / 1000;
                int minute = progressSeconds / 60;
                int second = progressSeconds % 60;
                minute %= 60;
                playingTimeText.setText(String.format("%02d:%02d", minute, second));
            } else if ("com.jalsarex.music.UPDATE_CURRENT_MUSIC".equals(action)) {
                currentIndex = intent.getIntExtra("com.jalsarex.music.UPDATE_CURRENT_MUSIC", 0);
                playList = app.getPlayList();
                if (playList != null) {
                    // The gallery jump below happens under code "0" and does not trigger playAt
                    // from onPageSelected; playCode turns to "1" after one second, so later user
                    // swipes do.
                    playCode = "0";
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            playCode = "1";
                            System.out.println("PlayCode=" + playCode);
                        }

                    }, 1000);
                    musicGallery.setCurrentItem(currentIndex + playList.size() * 50, true);
                }
                // Restores the views hidden when the list was cleared in showClearPlaylistDialog.
                if (musicGallery.getVisibility() == View.INVISIBLE) {
                    musicGallery.setVisibility(View.VISIBLE);
                    musicNameText.setVisibility(View.VISIBLE);
                    userNameText.setVisibility(View.VISIBLE);
                }
            } else if ("com.jalsarex.music.UPDATE_DURATION".equals(action)) {
                // Duration uses the same units as progress and is reduced to whole seconds before
                // formatting.
                durationSeconds = intent.getIntExtra("com.jalsarex.music.UPDATE_DURATION", 0);
                durationSeconds = durationSeconds / 1000;
                Log.v(tag, "[Main ProgressReciver] Receive duration : " + durationSeconds);
                progressSeekBar.setMax(100);
                // Stores the seconds in the application's tab index, which initViews checks to set
                // the bar's maximum.
                app.setTabIndex(durationSeconds);
                int minute = durationSeconds / 60;
                int second = durationSeconds % 60;
                minute %= 60;
                System.out.println(durationSeconds + "TTTTTTTTT" + String.format("%02d:%02d", minute, second));
                // The total time is only refreshed while a bound player plays, and non-positive
                // durations or the specific value 1812562 show 00:00.
                if (playerService != null && playerService.isPlaying()) {
                    if (durationSeconds > 0 && durationSeconds != 1812562) {
                        allTimeText.setText(String.format("%02d:%02d", minute, second));
                    } else {
                        allTimeText.setText("00:00");
                    }
                }
            }
        }
    }

    /**
     * Index of the shown track within playList, from 0 to size - 1. Many handlers call
     * playList.get(currentPosition), so it must stay inside the list after any list change.
     */
    public int currentPosition = 0;
    private ImageButton backButton; //返回键
    private ImageButton commentButton;//评论
    /**
     * Its tag, "0" or "1", records whether the shown track is a favourite.
     */
    private ImageButton collectButton;//收藏
    private ImageButton shareButton;//分享

    /**
     * One click handler serves the main screen and the rows of each bottom dialog built below,
     * which register this activity as their listener. Those dialogs store their views in fields
     * that are reassigned each time a dialog is built, so cases that touch them act on the latest
     * dialog.
     */
    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The three lyric-error rows differ only in the question type sent: "0", "1" or "2".
            // Each reports the shown track's id.
            case R.id.not_lrc_layout:
                submitFeedback("" + app.getLoginUserId(this), "0", "" + playList.get(currentPosition).getMusicid());
                break;

            case R.id.not_time_layout:
                submitFeedback("" + app.getLoginUserId(this), "1", "" + playList.get(currentPosition).getMusicid());
                break;

            case R.id.not_word_layout:
                submitFeedback("" + app.getLoginUserId(this), "2", "" + playList.get(currentPosition).getMusicid());
                break;

            case R.id.user_name_layout:
                openMusician();
                break;
            case R.id.back_btn: //返回
                finishWithTransition();
                break;
            // Clears the list and stops the service without confirmation, unlike
            // showClearPlaylistDialog. The no-music dialog that follows finishes the activity on its
            // button.
            case R.id.delete_all_btn:
                app.clearMusicList();
                playerService.stopPlayback();
                stopService(new Intent(this, AudioFocusService.class));
                // playlistDialog exists here, because the delete-all button lives inside it.
                playlistDialog.dismiss();
                showNoMusicDialog();
                break;
            case R.id.love_btn_layout:
                // Switches the tab styling to the favourites side before closing the dialog.
                historyTitleText.setTextColor(Color.parseColor("#4A4A4A"));
                loveTitleText.setTextColor(Color.RED);
                historyImage.setImageResource(R.drawable.icon_dialog_history_normal);
                loveImage.setImageResource(R.drawable.icon_dialog_love);
                deleteAllButton.setVisibility(View.GONE);
                if (playlistDialog != null) {
                    playlistDialog.dismiss();
                }
                // 获取数据
                loadFavoriteList("" + app.getLoginUserId(this), "0");
                // The request is sent before the new dialog is built. Its response is posted to
                // the UI thread and runs after this click returns, so it fills the list view of
                // the dialog opened here.
                showPlaylistDialog(2);
                break;
            case R.id.album_layout: //专辑
                // An album id of 0 gets a toast. Any other id opens the album screen, and finish
                // closes the player behind it.
                if (playList.get(currentPosition).getMusicalbumid() == 0) {
                    Utils.showToast("未获取到专辑...", this);
                } else {
                    Intent intent1 = new Intent(this, NewAlbumActivity.class);
                    intent1.putExtra("AblumId", "" + playList.get(currentPosition).getMusicalbumid());
                    startActivity(intent1);
                    finish();

                }
                break;
            case R.id.singer_layout: //查看用户
                openMusician();
                break;

            case R.id.love_layout:
                if (menuDialog != null) {
                    menuDialog.dismiss();
                }
                if (playList != null) {
                    loadFavoriteList("" + app.getLoginUserId(this), "0");
                    showPlaylistDialog(2);
                } else {
                    Utils.showToast("还没有音乐", this);
                }

                break;
            case R.id.history_layout://播放器历史
                if (menuDialog != null) {
                    menuDialog.dismiss();
                }
                if (playList != null) {
                    // History needs a signed-in user; otherwise redirectToLogin is called.
                    if (app.isLoggedIn(this)) {
                        Intent historyIntent = new Intent(this, MusicHistoryActivity.class);
                        historyIntent.putExtra("superId", "" + app.getLoginUserId(this));
                        startActivity(historyIntent);
                    } else {
                        redirectToLogin();
                    }
                } else {
                    Utils.showToast("还没有音乐", this);
                }
                break;
            case R.id.alarm_layout:
                Intent intent = new Intent(this, PlayerAlermTimeActivity.class);
                startActivity(intent);
                if (menuDialog != null) {
                    menuDialog.dismiss();
                }
                break;
            case R.id.tone_quality_layout:
                if (menuDialog != null) {
                    menuDialog.dismiss();
                }
                showQualityDialog();
                break;

            // Each quality row ticks its own mark, saves the choice under quality_type and closes
            // the dialog. initSwipeBack reads the value "correctly" when deciding on the
            // mobile-data prompt.
            case R.id.tone_auto:
                toneAutoImage.setVisibility(View.VISIBLE);
                toneCorrectlyImage.setVisibility(View.INVISIBLE);
                toneCompressImage.setVisibility(View.INVISIBLE);
                app.putPreference("quality_type", "auto");
                qualityDialog.dismiss();
                break;

            case R.id.tone_correctly:
                toneAutoImage.setVisibility(View.INVISIBLE);
                toneCorrectlyImage.setVisibility(View.VISIBLE);
                toneCompressImage.setVisibility(View.INVISIBLE);
                app.putPreference("quality_type", "correctly");
                qualityDialog.dismiss();
                break;

            case R.id.tone_compress:
                toneAutoImage.setVisibility(View.INVISIBLE);
                toneCorrectlyImage.setVisibility(View.INVISIBLE);
                toneCompressImage.setVisibility(View.VISIBLE);
                app.putPreference("quality_type", "compress");
                qualityDialog.dismiss();
                break;
            // This button cycles the service's play mode and redraws its icon; it does not step to
            // the previous track.
            case R.id.last_btn:
                if (playerService != null) {
                    playerService.toggleMode();
                    updateCycleModeIcon();
                }
                break;
            case R.id.play_btn:
                // Order matters: a null list stops here, a missing binder only starts a
                // connection, and code "2" is handled before the plain play/pause toggle.
                if (playList == null) {
                    Utils.showToast("还没有音乐", this);
                    return;
                }
                if (playerService != null) {
                    if (playCode.equals("2")) {
                        // Code "2": when the service already holds the shown track and has
                        // buffered some of it, playback resumes. Otherwise the seek bar is rebound
                        // and the shown index is played from the start.
                        if (playerService.syncIndex() == currentPosition && playerService.getBufferProgress() > 0) {
                            playButton.setImageResource(R.drawable.icon_new_puase_music);
                            playerService.resumeAt(0);
                            return;
                        } else {
                            playerService.bindProgressBar(progressSeekBar);
                            playerService.playAt(currentPosition, 0);
                            if (playerService.isPlaying() == true) {
                                playButton.setImageResource(R.drawable.icon_new_puase_music);
                                app.setPlayMode(currentPosition);
                            }
                            return;
                        }
                    }
                } else {
                    app.connectPlayer();
                    return;
                }
                // Plain toggle. Pausing also stops AudioFocusService, and resuming starts it again
                // before resumeAt(0).
                if (playerService.isPlaying()) {
                    stopService(new Intent(this, AudioFocusService.class));
                    playerService.pausePlayback();
                    playButton.setImageResource(R.drawable.icon_new_play_music);

                } else {
                    startService(new Intent(this, AudioFocusService.class));
                    playButton.setImageResource(R.drawable.icon_new_puase_music);
                    playerService.resumeAt(0);
                }
                break;
            case R.id.next_btn:
                if (playList != null) {
                    // The next button opens the play list dialog on its first page rather than
                    // skipping ahead.
                    showPlaylistDialog(1);
                } else {
                    Utils.showToast("还没有音乐", this);
                }
                break;
            case R.id.cycle_mode_btn:
                // Shows the lyric panel only when the current track has a lyric and its file is
                // already cached. replace("", "") leaves the URL unchanged.
                if (playList.size() > currentPosition && !com.jalsarex.music.utils.Utils.isEmpty(playList.get(currentPosition).getLyricUrl())) {
                    if (new File(AppConstants.LYRIC_DIR + com.jalsarex.music.utils.Utils.md5("https://www.music-host.example/" + playList.get(currentPosition).getLyricUrl().replace("", ""))).exists()) {
                        middleLayout.setVisibility(View.VISIBLE);
                        lyricLayout.setVisibility(View.VISIBLE);
                        lyricArtistText.setVisibility(View.INVISIBLE);
                    }
                }
                break;
            case R.id.menu_btn:
                if (playList != null) {
                    showMenuDialog();
                } else {
                    Utils.showToast("还没有音乐", this);
                }
                break;
            case R.id.comment_btn_of_title:
                if (playList != null) {
                    openComment();
                } else {
                    Utils.showToast("还没有音乐", this);
                }
                break;
            case R.id.collect_btn_of_title:
                if (playList != null) {
                    // onPageSelected keeps musicId in step with the gallery, so the request
                    // targets the shown track.
                    toggleFavorite("" + musicId);
                } else {
                    Utils.showToast("还没有音乐", this);
                }
                break;
            case R.id.share_btn_of_title:
                if (playList != null) {
                    shareMusic();
                }
                break;
            case R.id.lyric_layout:
                // Tapping the lyric panel background returns to the cover.
                middleLayout.setVisibility(View.VISIBLE);
                lyricLayout.setVisibility(View.INVISIBLE);
                break;
            case R.id.ic_lyric_error://歌词反馈
                showLyricErrorDialog();
                break;
            case R.id.btn_player:
                finishWithTransition();
                break;
        }
    }


    /**
     * Reports the share outcome with a toast. onResult tells the favourites target apart from all
     * other platforms by its enum name.
     */
    private UMShareListener shareListener = new UMShareListener() {

        @Override
        public void onStart(SHARE_MEDIA arg0) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            MyLog.d("plat", "platform" + platform);
            if (platform.name().equals("WEIXIN_FAVORITE")) {
                Toast.makeText(PlayerActivity.this, " 收藏成功啦", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(PlayerActivity.this, " 分享成功啦", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(SHARE_MEDIA arg0, Throwable arg1) {
            Toast.makeText(PlayerActivity.this, " 分享失败", Toast.LENGTH_SHORT).show();

            if (arg1 != null) {
                MyLog.d("throw", "throw:" + arg1.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA arg0) {
            Toast.makeText(PlayerActivity.this, " 取消分享", Toast.LENGTH_SHORT).show();
        }

    };

    /**
     * Opens the album picker for request code 0 with the shown track's album id, list index and
     * cover URL. onActivityResult handles its answer.
     */
    public void showAlbumDialog(String url) {
        Intent intent = new Intent(this, AlbumDialog.class);
        intent.putExtra("albumId", "" + playList.get(currentPosition).getMusicalbumid());
        intent.putExtra("musicIndex", "" + currentPosition);
        intent.putExtra("imgUrl", url);
        startActivityForResult(intent, 0);
    }

    /**
     * Resets the current page view's transform for any result of request 0. On RESULT_OK the list
     * is read again from the application and the adapter is rebuilt on it. musicId and PlayCode
     * come from the returned intent, which must then be non-null, and the gallery jumps to the
     * matching index.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0) {
            resetViewTransform(musicAdapter.getCurrentView());
            if (resultCode == RESULT_OK) {
                playList = app.getPlayList();
                musicAdapter = new PlayerPagerAdapter(this, playList);
                musicGallery.setAdapter(musicAdapter);
                musicId = data.getStringExtra("musicId");
                currentPosition = findCurrentIndex();
                // The chosen index is persisted as a string under "musicIndex";
                // showNoMusicDialog clears it to "".
                app.putPreference("musicIndex", "" + currentPosition);
                playCode = data.getStringExtra("PlayCode");
                musicGallery.setCurrentItem(currentPosition + playList.size() * 50, true);
                if (playerService != null && playerService.isPlaying()) {
                    playButton.setImageResource(R.drawable.icon_new_puase_music);
                }
            }
        }
    }

    /**
     * Called with the adapter's current view after the album picker returns, to clear the Y
     * rotation and set the alpha on that page.
     */
    @SuppressLint("Range")
    private void resetViewTransform(View view) {
        view.setAlpha(100.0f);
        view.setRotationY(0);
    }

    @Override
    public void onGalleryIdle(int currentIndex) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        System.out.println("state===" + state);
    }

    /**
     * Called by LrcView when the user drags lyrics. The long position is narrowed to int
     * milliseconds, which is enough for any realistic track length.
     */
    @Override
    public void onPlayerClick(long position, String utf) {
        if (playerService != null) {
            playerService.seekTo((int) position);
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    /**
     * Maps the raw gallery position back to a list index; for example, position 203 with 4 tracks
     * gives 3. It then refreshes title, artist and time, and passes the index to app.setPlayMode.
     * The list is read from the application instead of the field, so a list replaced elsewhere is
     * picked up here.
     */
    @Override
    public void onPageSelected(int position) {
        List<TMusic> playList = app.getPlayList();
        if (null != playList && playList.size() != 0) {
            currentPosition = position % playList.size();
            System.out.println("position==" + position % playList.size() + "playCode=" + playCode);
            musicianId = "" + playList.get(currentPosition).getMusicuserid();
            musicId = "" + playList.get(currentPosition).getMusicid();
            musicNameText.setText(playList.get(currentPosition).getMusicname()); //歌名
            userNameText.setText(playList.get(currentPosition).getMusicuser()); //歌手
            allTimeText.setText(playList.get(currentPosition).getMusicTime());
            app.setPlayMode(currentPosition);
            // A single track that is already playing keeps its state; every other selection
            // reloads the lyric and the favourite icon and may start playback.
            if (playList.size() != 1 || playerService == null || !playerService.isPlaying()) { // 同步歌词
                if (!com.jalsarex.music.utils.Utils.isEmpty(playList.get(currentPosition).getLyricUrl())) {
                    cycleModeButton.setImageResource(R.drawable.icon_lyrics_black);
                    lyricFile = new File(AppConstants.LYRIC_DIR + com.jalsarex.music.utils.Utils.md5("https://www.music-host.example/" + playList.get(currentPosition).getLyricUrl()));
                    lyricView.loadLyrics(lyricFile, "utf-8");
                    if (!lyricFile.exists()) {
                        LyricUtil.downloadLyric(cycleModeButton, lyricView, "https://www.music-host.example/" + playList.get(currentPosition).getLyricUrl().toString(), lyricFile);
                    }
                } else {
                    middleLayout.setVisibility(View.VISIBLE);
                    lyricLayout.setVisibility(View.INVISIBLE);
                    cycleModeButton.setImageResource(R.drawable.icon_lyrics_gray);
                }
                if (playList.get(currentPosition).isFavorite()) { //收藏
                    collectButton.setImageResource(R.drawable.icon_player_new_like_click);
                    collectButton.setTag("1");
                } else {
                    collectButton.setImageResource(R.drawable.icon_player_new_like);
                    collectButton.setTag("0");
                }
                playingTimeText.setText("00:00");
                currentIndex = position;
                // Only code "1" starts playback. The posted runnable reads currentPosition when it
                // runs, so a second swipe inside the 500 ms window plays the newer index.
                if (playCode.equals("1")) {
                    progressSeekBar.setProgress(0);
                    if (playerService != null) {
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                playerService.playAt(currentPosition, 0);
                                playerService.bindProgressBar(progressSeekBar);
                                if (playerService.isPlaying() == true) {
                                    playButton.setImageResource(R.drawable.icon_new_puase_music);
                                }
                                // Buffer progress restarts at 0 for the new track. The play
                                // button's code "2" check reads that value.
                                playerService.setBufferProgress(0);
                            }

                        }, 500);
                        lyricView.setPlayable(true);
                    } else {
                        app.connectPlayer();
                    }
                } else {
                    // Other codes only reset the play icon when the service is idle.
                    if (playerService != null) {
                        if (playerService.isPlaying() == false) {
                            playButton.setImageResource(R.drawable.icon_new_play_music);
                        }
                    }
                }
                // Either way, the service is told the shown index and rebroadcasts its state.
                // Without a binder the bar is zeroed and a connection is started instead.
                if (playerService != null) {
                    playerService.setCurrentIndex(currentPosition);
                    playerService.broadcastState();
                } else {
                    app.connectPlayer();
                    progressSeekBar.setProgress(0);
                }
            }


        }
    }

    /**
     * Passes the musician id that onPageSelected stored, and closes the player behind the new
     * screen.
     */
    private void openMusician() {
        Intent intent = new Intent(this, NewMusicianActivity.class);
        intent.putExtra("musicianId", musicianId);
        startActivity(intent);
        finish();
    }

    /**
     * Signed-out users, whose id is "0" or empty, are reported under the fixed id 19. Request
     * parts go into a TreeMap keyed by query fragments, whose sorted order puts the empty key
     * holding the path first. Then the thank-you toast shows and lyricErrorDialog closes; that
     * dialog holds the rows that lead here, so it is set.
     */
    private void submitFeedback(String userId, String questionType, String musicId) {
        if (userId.equals("0") || userId.equals("")) {
            userId = "19";
        }

        SortedMap<String, String> map = new TreeMap<String, String>();
        map.put("", "webUser_doQuestionIos.do?");
        map.put("superId=", userId); // 用户ID
        map.put("faedBack.backPhone=", "111111"); //手机
        map.put("faedBack.backQuestion=", questionType);
        map.put("faedBack.backMark", musicId);
        Utils.showToast("谢谢您的反馈,我们会尽快处理您的意见!", PlayerActivity.this);
        lyricErrorDialog.dismiss();

    }

    /**
     * Fetches the favourite list and installs it in musicNotesList on the UI thread. musicType
     * only names the saved list, as "love_" followed by its value. A failed request does nothing,
     * and a response without data shows a toast.
     */
    private void loadFavoriteList(final String musicType, final String page) {
        SortedMap<String, String> map = new TreeMap<String, String>();
        map.put("", "app/v1/likeMusic/list/song?");
        OkHttpManager.getRequest(this, map, new Callback() {

            @Override
            public void onFailure(Call arg0, IOException arg1) {
            }

            @Override
            public void onResponse(Call arg0, Response arg1) throws IOException {
                // The body is read on the HTTP client's background thread. Parsing and view work
                // move to the UI thread.
                final String response = arg1.body().string();
                MyLog.d("response:", response);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject json = JSON.parseObject(response);
                        if (json.get("data") != null) {
                            // getResults turns the data into MusicDo items. When the play code is
                            // chosen, their getId is compared with the shown TMusic's getMusicid.
                            final List<MusicDo> musicList = com.jalsarex.music.utils.Utils.getResults(PlayerActivity.this, json, MusicDo.class);
                            MusicListAdapter2 adapter = new MusicListAdapter2(PlayerActivity.this, musicList);
                            musicNotesList.setAdapter(adapter);
                            musicNotesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                // Replaces the play list with the favourites. Because of the &&
                                // chain, saveMusicList runs only after clearMusicList succeeds and
                                // the list reads back null. The shown track is compared before
                                // playList is read again. A pick equal to the playing track gets
                                // code "0" and is not restarted; any other pick gets "1", which
                                // makes onPageSelected play it.
                                @Override
                                public void onItemClick(
                                        AdapterView<?> parent, View view,
                                        int position, long id) {
                                    // 清空播放列表并存入喜欢的音乐
                                    if (app.clearMusicList() && app.getPlayList() == null
                                            && app.saveMusicList(musicList, "love_" + musicType)) {
                                    }
                                    if (playerService != null && playerService.isPlaying()) {
                                        if (playList.get(currentPosition).getMusicid() == musicList.get(position).getId()) {
                                            Utils.showToast("当前歌曲正在播放", PlayerActivity.this);
                                            playCode = "0";
                                        } else {
                                            playCode = "1";
                                        }
                                    } else {
                                        playCode = "1";
                                    }

                                    // Read again after the save, so the rebuilt gallery shows the
                                    // favourites just stored, and findCurrentIndex can locate the
                                    // chosen id in them.
                                    playList = app.getPlayList();
                                    musicId = "" + musicList.get(position).getId();
                                    currentPosition = findCurrentIndex();
                                    musicAdapter = new PlayerPagerAdapter(PlayerActivity.this, playList);
                                    musicGallery.setAdapter(musicAdapter);
                                    musicGallery.setCurrentItem(currentPosition + playList.size() * 50, true);
                                    playlistDialog.dismiss();
                                }
                            });
                        } else {
                            Utils.showToast("您还没有喜欢的音乐", PlayerActivity.this);
                        }

                    }
                });
                // The string has already been read, so closing the body here does not affect the
                // posted runnable.
                if (arg1.body() != null) {
                    arg1.body().close();
                }
            }
        });
    }

    /**
     * Flips the favourite state of the given id on the server. On success the button tag picks the
     * direction: "0" becomes "1" and "1" becomes "0", and the shown TMusic flag follows. A refusal
     * with needLogin sends the user to sign in; network failures and other refusals change
     * nothing.
     */
    private void toggleFavorite(final String MusicId) {
        SortedMap<String, String> map = new TreeMap<String, String>();
        map.put("api_url", "app/v1/likeMusic/favorite/0/" + MusicId);
        OkHttpManager.postJson("app/v1/likeMusic/favorite/0/" + MusicId, map, true, new Callback() {

            @Override
            public void onFailure(Call arg0, IOException arg1) {

            }

            @Override
            public void onResponse(Call arg0, Response arg1) throws IOException {
                final String response = arg1.body().string();
                MyLog.d("response", response);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject json = JSON.parseObject(response);
                        if (json != null) {
                            if (json.getBoolean("success")) {
                                if (collectButton.getTag().equals("0")) {
                                    collectButton.setImageResource(R.drawable.icon_player_new_like_click);
                                    collectButton.setTag("1");
                                    playList.get(currentPosition).setFavorite(true);
                                } else {
                                    collectButton.setImageResource(R.drawable.icon_player_new_like);
                                    collectButton.setTag("0");
                                    playList.get(currentPosition).setFavorite(false);
                                }
                            } else {
                                if (json.getBooleanValue("needLogin")) {
                                    redirectToLogin();
                                }
                            }
                        }
                    }
                });
                if (arg1.body() != null) {
                    arg1.body().close();
                }
            }
        });
    }

    /**
     * Opens comments for musicId with superType "4", passing the shown track's image, title, album
     * and musician.
     */
    private void openComment() {
        Intent commentIntent = new Intent(this, MusicerCommentActivity.class);
        commentIntent.putExtra("superId", "" + musicId);
        commentIntent.putExtra("superType", "4");
        commentIntent.putExtra("musicImg", playList.get(currentPosition).getMusicimg());
        commentIntent.putExtra("musicMusic", playList.get(currentPosition).getMusicname());
        commentIntent.putExtra("musicAlb", playList.get(currentPosition).getMusicalbum());
        commentIntent.putExtra("musicMusicer", playList.get(currentPosition).getMusicuser());
        startActivity(commentIntent);

    }

    /**
     * Builds the track and cover URLs, then opens a share board with five targets. Each path goes
     * through str2PlayerStr and URL encoding, and then ':', '/' and '%' are put back, so
     * separators and existing escapes survive while other characters stay encoded. For example, "a
     * b/c%20d.mp3" encodes to "a+b%2Fc%2520d.mp3", and the replacements turn it into
     * "a+b/c%20d.mp3".
     */
    private void shareMusic() {
        // Reads the application's list rather than the field. The board callbacks below use this
        // local reference.
        List<TMusic> playList = app.getPlayList();
        StringBuilder musicUrl = new StringBuilder();
        try {
            musicUrl.append("https://www.music-host.example/")
                    .append(URLEncoder.encode(Utils.str2PlayerStr(playList.get(currentPosition).getMusicurl()), "utf-8").replace("%3A", ":").replace("%25", "%").replace("%2F", "/").toString());

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        StringBuilder musicImage = new StringBuilder();
        try {
            musicImage.append("https://www.music-host.example/")
                    .append(URLEncoder.encode(Utils.str2PlayerStr(playList.get(currentPosition).getMusicimg()), "utf-8").replace("%3A", ":").replace("%25", "%").replace("%2F", "/").toString());
            System.out.println("-------" + musicImage.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        StringBuilder PhoneUrl = new StringBuilder();
        try {
            PhoneUrl.append(URLEncoder.encode(Utils.str2PlayerStr("http://www.music-host.example"), "utf-8").replace("%3A", ":").replace("%25", "%").replace("%2F", "/").toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        System.out.println("PhoneUrl==http://www.music-host.example");

        // The default media carries the track URL, title, musician and cover; the last board
        // branch reuses it.
        UMusic music = new UMusic(musicUrl.toString());
        music.setTitle(playList.get(currentPosition).getMusicname());
        music.setmTargetUrl("http://www.music-host.example");
        music.setThumb(new UMImage(this, musicImage.toString()));
        music.setDescription(playList.get(currentPosition).getMusicuser());
        new ShareAction(this).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN_FAVORITE,
                SHARE_MEDIA.SINA, SHARE_MEDIA.QQ
        ).setShareboardclickCallback(new ShareBoardlistener() {
            @Override
            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                // The SINA branch shares text only: musician, title and a link converted by
                // str2HexStr. The QQ branch builds its own media with a converted target URL.
                // Every other platform gets the musician as text plus the default media.
                if (share_media == SHARE_MEDIA.SINA) {
                    new ShareAction(PlayerActivity.this).setPlatform(share_media).withText("分享" + playList.get(currentPosition).getMusicuser() + "的单曲"
                            + playList.get(currentPosition).getMusicname() + ":"
                            + com.jalsarex.music.utils.Utils.str2HexStr("http://www.music-host.example") + "（来自@PLAYERAPP）")
                            .setCallback(shareListener).share();
                } else if (share_media == SHARE_MEDIA.QQ) {

                    UMusic music = new UMusic(musicUrl.toString());
                    music.setmTargetUrl(Utils.str2PlayerStr("http://www.music-host.example"));
                    music.setTitle(playList.get(currentPosition).getMusicname());
                    music.setThumb(new UMImage(PlayerActivity.this, musicImage.toString()));
                    music.setDescription(playList.get(currentPosition).getMusicuser());

                    new ShareAction(PlayerActivity.this).setPlatform(SHARE_MEDIA.QQ).withMedia(music)
                            .setCallback(shareListener).share();
                } else {
                    new ShareAction(PlayerActivity.this).setPlatform(share_media).withText(playList.get(currentPosition).getMusicuser()).withMedia(music).setCallback(shareListener).share();
                }
            }
        }).open();
    }

    /**
     * Modes 0 and 1 each have an icon, and every other value shares a third. The icon is drawn on
     * lastButton, the button whose click toggles the mode.
     */
    private void updateCycleModeIcon() {
        // 根据列表循环模式显示
        int mode = 0;
        if (playerService != null) {
            mode = playerService.getPlayMode();
        }
        if (mode == 0) {
            lastButton.setImageResource(R.drawable.icon_cycle_mode_new_two);
        } else if (mode == 1) {
            lastButton.setImageResource(R.drawable.icon_cycle_mode_new_one);
        } else {
            lastButton.setImageResource(R.drawable.icon_cycle_mode_new_three);
        }
    }

    /**
     * Falls back to the placeholder when the loader returns no bitmap or the avatar path is empty.
     * The image is then scaled to a tenth and blurred with radius 8, so a 600 x 400 image is
     * blurred at 60 x 40 before CENTER_CROP stretches it over the background.
     */
    private void loadBlurBackground(String userAvatar) {
        Bitmap bmp = imageLoader.getBitmapFromAsyn(this, "https://www.music-host.example/" + userAvatar);
        if (null == bmp || com.jalsarex.music.utils.Utils.isEmpty(userAvatar)) {
            bmp = BitmapFactory.decodeResource(getResources(), R.drawable.icon_music_noimg);
        }
        Bitmap blurBitmap = Bitmap.createScaledBitmap(bmp, bmp.getWidth() / 10, bmp.getHeight() / 10, false);
        blurBitmap = FastBlurUtil.doBlur(blurBitmap, 8, true);
        bgImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        bgImage.setImageBitmap(blurBitmap);
    }

    /**
     * Builds a new bottom dialog on each call and stores its views in fields that onClick and
     * loadFavoriteList use. whichPage 1 shows the play list with the delete-all button. Any other
     * value titles the dialog as favourites and leaves the list empty until loadFavoriteList fills
     * it.
     */
    @SuppressLint("NewApi")
    private void showPlaylistDialog(int whichPage) {
        playlistDialog = new Dialog(this, R.style.ActionBottomDialog);
        dialogView = LayoutInflater.from(this).inflate(R.layout.act_player, null);
        closeBtnLayout = (LinearLayout) dialogView.findViewById(R.id.close_btn_layout);
        loveBtnLayout = (LinearLayout) dialogView.findViewById(R.id.love_btn_layout);
        historyImage = (ImageView) dialogView.findViewById(R.id.hostory_img);
        loveImage = (ImageView) dialogView.findViewById(R.id.love_img);
        deleteAllButton = (Button) dialogView.findViewById(R.id.delete_all_btn);
        deleteAllButton.setOnClickListener(this);
        historyTitleText = (TextView) dialogView.findViewById(R.id.closeNum);
        loveTitleText = (TextView) dialogView.findViewById(R.id.loveNum);
        if (whichPage == 1) {
            historyTitleText.setText("播放列表");
            historyImage.setImageResource(R.drawable.icon_dialog_history_normal);
            deleteAllButton.setVisibility(View.VISIBLE);
        } else {
            historyTitleText.setText("我喜欢的音乐");
            historyImage.setImageResource(R.drawable.icon_dialog_love_normal);
            deleteAllButton.setVisibility(View.GONE);
        }
        closeBtnLayout.setOnClickListener(this);
        loveBtnLayout.setOnClickListener(this);
        musicNotesList = (ListView) dialogView.findViewById(R.id.music_notes);
        if (whichPage == 1) {
            // An empty play list leaves the dialog with no rows and no item listener.
            if (playList.size() > 0) {
                musicNotesList.setAdapter(new MusicHistoryAdapter(this));
                musicNotesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // Picking a row sets code "1" and jumps to size * 50 + row, so
                        // onPageSelected plays that track.
                        playCode = "1";
                        musicGallery.setCurrentItem(playList.size() * 50 + position, true);
                        playlistDialog.dismiss();
                    }
                });
            }
        }

        playlistDialog.setCanceledOnTouchOutside(true);
        playlistDialog.setContentView(dialogView);
        Window dialogWindow = playlistDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.y = 0;
        dialogWindow.setAttributes(lp);
        // The width is set after show, stretching the dialog across the display width.
        playlistDialog.show();
        Display display = this.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp1 = playlistDialog.getWindow().getAttributes();
        lp1.width = display.getWidth();
        playlistDialog.getWindow().setAttributes(lp1);
    }

    LinearLayout singerLayout;
    LinearLayout albumLayout;
    LinearLayout loveLayout;
    LinearLayout alarmLayout;
    private Dialog menuDialog;
    private Dialog alarmDialog;
    LinearLayout historyLayout;
    private UseImageView menuMusicImage;
    private TextView menuMusicNameText;
    private TextView menuMusicianText;
    private ListView musicNotesList;
    private ListView alarmList;
    private TextView alarmTimeText;

    /**
     * Shows the shown track's cover, title and musician at the top. It registers this activity for
     * six rows (musician, album, favourites, sleep timer, history and sound quality), all handled
     * in onClick.
     */
    private void showMenuDialog() {
        menuDialog = new Dialog(this, R.style.ActionBottomDialog);
        dialogView = LayoutInflater.from(this).inflate(R.layout.act_player_menu, null);
        menuMusicImage = (UseImageView) dialogView.findViewById(R.id.menu_music_img);
        imageLoader.showImageAsync(menuMusicImage, playList.get(currentPosition).getMusicimg(), R.drawable.icon_jalsarex_radio_no_img);
        menuMusicNameText = (TextView) dialogView.findViewById(R.id.menu_music_name);
        menuMusicNameText.setText(playList.get(currentPosition).getMusicname());
        menuMusicianText = (TextView) dialogView.findViewById(R.id.menu_music_musician);
        menuMusicianText.setText(playList.get(currentPosition).getMusicuser());
        singerLayout = (LinearLayout) dialogView.findViewById(R.id.singer_layout);
        singerLayout.setOnClickListener(this);
        albumLayout = (LinearLayout) dialogView.findViewById(R.id.album_layout);
        albumLayout.setOnClickListener(this);
        loveLayout = (LinearLayout) dialogView.findViewById(R.id.love_layout);
        loveLayout.setOnClickListener(this);
        alarmLayout = (LinearLayout) dialogView.findViewById(R.id.alarm_layout);
        alarmLayout.setOnClickListener(this);
        historyLayout = (LinearLayout) dialogView.findViewById(R.id.history_layout);
        historyLayout.setOnClickListener(this);
        toneQualityLayout = (LinearLayout) dialogView.findViewById(R.id.tone_quality_layout);
        toneQualityLayout.setOnClickListener(this);
        menuDialog.setCanceledOnTouchOutside(true);
        menuDialog.setContentView(dialogView);
        Window dialogWindow = menuDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.y = 0;
        dialogWindow.setAttributes(lp);
        menuDialog.show();
        Display display = this.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp1 = menuDialog.getWindow().getAttributes();
        lp1.width = display.getWidth();
        menuDialog.getWindow().setAttributes(lp1);
    }

    /**
     * Offers off, four fixed delays and a custom time. java.util.Timer refuses to schedule the
     * same TimerTask twice, so alarmScheduled lets the countdown start once per activity. It does
     * not start while the timer text reads "0:0".
     */
    private void showAlarmDialog() {
        alarmDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        dialogView = LayoutInflater.from(this).inflate(R.layout.act_player_alarm, null);
        alarmList = (ListView) dialogView.findViewById(R.id.alarm_list);
        alarmTimeText = (TextView) dialogView.findViewById(R.id.alarm_time_txt);
        if (!app.getTimerText().equals("0:0") && !alarmScheduled) {
            timer.schedule(alarmTask, 0, 1000);
            alarmScheduled = true;
        }
        List<String> alarmTimeList = new ArrayList<String>();
        alarmTimeList.add("不开启");
        alarmTimeList.add("15分钟以后");
        alarmTimeList.add("30分钟以后");
        alarmTimeList.add("45分钟以后");
        alarmTimeList.add("60分钟以后");
        alarmTimeList.add("自定义");
        final AlarmTimeAdapter alarmTimeAdapter = new AlarmTimeAdapter(PlayerActivity.this, alarmTimeList);
        alarmList.setAdapter(alarmTimeAdapter);
        alarmList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Row positions map to minutes: 1 to 15, 2 to 30, 3 to 45, 4 to 60. Rows 0 and 5
                // keep 0, and scheduleSleepTimer receives both the row and the minutes.
                int i = 0;
                switch (position) {
                    case 1:
                        i = 15;
                        break;

                    case 2:
                        i = 30;
                        break;

                    case 3:
                        i = 45;
                        break;

                    case 4:
                        i = 60;
                        break;
                }
                app.scheduleSleepTimer(position, i);
                // The custom row leaves this dialog open and starts TimePickerDialog. The other
                // rows show a toast and close it.
                if (position == 5) {
                    alarmTimeAdapter.notifyDataSetChanged();
                    Intent intent = new Intent(PlayerActivity.this, TimePickerDialog.class);
                    startActivity(intent);
                } else {
                    if (position != 0) {
                        Utils.showToast("将在" + (i) + "分钟后停止播放", PlayerActivity.this);
                    } else {
                        Utils.showToast("取消定时任务", PlayerActivity.this);
                    }
                    alarmDialog.dismiss();
                }
            }
        });
        alarmDialog.setCanceledOnTouchOutside(true);
        alarmDialog.setContentView(dialogView);
        Window dialogWindow = alarmDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.y = 0;
        dialogWindow.setAttributes(lp);
        alarmDialog.show();
        Display display = this.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp1 = alarmDialog.getWindow().getAttributes();
        lp1.width = display.getWidth();
        alarmDialog.getWindow().setAttributes(lp1);
    }

    /**
     * 闹铃的TimerTask
     */
    TimerTask alarmTask = new TimerTask() {
        // Runs on the Timer's own thread once a second, so it only posts message 0 to the handler,
        // which updates the views.
        @Override
        public void run() {
            handler.sendEmptyMessage(0);
        }
    };
    /**
     * Created during field initialisation on the main thread, so its messages are handled there.
     * While the timer text is not "0:0", it shows the remaining time and clears alarmTriggered.
     * Once the text reads "0:0", a non-zero timer type and a playing service pause playback a
     * single time and reset the timer with scheduleSleepTimer(0, 0).
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!app.getTimerText().equals("0:0")) {
                alarmTimeText.setText(" (" + app.getTimerText() + ")");
                alarmTriggered = false;
            } else {
                if (!alarmTriggered) {
                    if (app.getTimerType() != 0) {
                        if (playerService.isPlaying()) {
                            alarmTriggered = true;
                            playerService.pausePlayback();
                            playButton.setImageResource(R.drawable.icon_new_play_music);
                            app.scheduleSleepTimer(0, 0);
                        }
                    }

                }
                // After the countdown ends, the label is cleared on each tick.
                alarmTimeText.setText("");
            }
        }
    };
    private boolean alarmTriggered = false;
    /**
     * Timer for the sleep countdown; alarmScheduled records whether alarmTask is already on it.
     */
    Timer timer = new Timer();
    private boolean alarmScheduled = false;

    /**
     * Finds the recommended musician whose nickname equals the musician of the track looked up by
     * the parsed id. Like findCurrentIndex, it returns the last match, or 0 when none matches.
     */
    private int findRecommendIndex(List<RecommendMusicer> recommListem, String musicer) {
        TMusic tMusic = app.getMusicAt(Integer.parseInt(musicer));
        int i = 0;
        for (int j = 0; j < recommListem.size(); j++) {
            if (tMusic != null && recommListem != null && tMusic.getMusicuser() != null && recommListem.get(j).getUdNickname().equals(tMusic.getMusicuser())) {
                i = j;
            }
        }
        return i;
    }

    /**
     * Asks before clearing. Yes clears the application's list, stops the service and
     * AudioFocusService, hides the gallery and names, zeroes the labels and bar, disables the play
     * button and shows the no-music dialog. playlistDialog must already exist at that point.
     * PlaybackReceiver makes the gallery and names visible again if a new track is announced.
     */
    public void showClearPlaylistDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("清空播放列表").setIcon(android.R.drawable.ic_dialog_alert);
        builder.setMessage("是否清空正在播放的列表？");
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                app.clearMusicList();
                playerService.stopPlayback();
                stopService(new Intent(PlayerActivity.this, AudioFocusService.class));
                playlistDialog.dismiss();
                musicGallery.setVisibility(View.INVISIBLE);
                musicNameText.setVisibility(View.GONE);
                userNameText.setVisibility(View.GONE);
                playingTimeText.setText("0:00");
                allTimeText.setText("0:00");
                progressSeekBar.setProgress(0);
                playButton.setImageResource(R.drawable.icon_new_play_music);
                playButton.setClickable(false);
                dialog.dismiss();
                showNoMusicDialog();
            }
        });
        builder.setNegativeButton("否", new AlertDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Shows the non-cancelable "no music" dialog. Its button resets
     * progress, clears the saved index and closes the player.
     */
    public void showNoMusicDialog() {
        final Dialog dialog = new Dialog(this, R.style.MyDialog);
        dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_no_music, null);
        Button okBtn = (Button) dialogView.findViewById(R.id.no_music_btn);
        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                playingTimeText.setText("0:00");
                allTimeText.setText("0:00");
                app.putPreference("musicIndex", "");
                progressSeekBar.setProgress(0);
                progressSeekBar.setSecondaryProgress(0);
                finishWithTransition();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(dialogView);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.y = 0;
        dialog.show();
        Display display = this.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp1 = dialog.getWindow().getAttributes();
        // Uses a fixed dimension for the width, not the display width the bottom dialogs use.
        int with = getResources().getDimensionPixelSize(R.dimen.dimen_321_dip);
        lp1.width = with;
        dialog.getWindow().setAttributes(lp1);
    }

    private LinearLayout notLrcLayout;
    private LinearLayout notTimeLayout;
    private LinearLayout notWordLayout;
    private Dialog lyricErrorDialog;

    /**
     * Offers three report rows. Their clicks reach onClick and then submitFeedback, which closes
     * this dialog.
     */
    private void showLyricErrorDialog() {
        lyricErrorDialog = new Dialog(this, R.style.ActionBottomDialog);
        dialogView = LayoutInflater.from(this).inflate(R.layout.act_lrc_error, null);
        notLrcLayout = (LinearLayout) dialogView.findViewById(R.id.not_lrc_layout);
        notLrcLayout.setOnClickListener(this);
        notTimeLayout = (LinearLayout) dialogView.findViewById(R.id.not_time_layout);
        notTimeLayout.setOnClickListener(this);
        notWordLayout = (LinearLayout) dialogView.findViewById(R.id.not_word_layout);
        notWordLayout.setOnClickListener(this);
        lyricErrorDialog.setCanceledOnTouchOutside(true);
        lyricErrorDialog.setContentView(dialogView);
        Window dialogWindow = lyricErrorDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.y = 0;
        dialogWindow.setAttributes(lp);
        lyricErrorDialog.show();
        Display display = this.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp1 = lyricErrorDialog.getWindow().getAttributes();
        lp1.width = display.getWidth();
        lyricErrorDialog.getWindow().setAttributes(lp1);
    }

    private Dialog qualityDialog;

    /**
     * Ticks the row matching the saved quality_type. An empty or single-space value ticks none,
     * and a value outside the three known ones leaves the marks as the layout defines them.
     */
    private void showQualityDialog() {
        qualityDialog = new Dialog(this, R.style.ActionBottomDialog);
        dialogView = LayoutInflater.from(this).inflate(R.layout.act_quality, null);
        toneAutoLayout = (RelativeLayout) dialogView.findViewById(R.id.tone_auto);
        toneAutoLayout.setOnClickListener(this);
        toneCorrectlyLayout = (RelativeLayout) dialogView.findViewById(R.id.tone_correctly);
        toneCorrectlyLayout.setOnClickListener(this);
        toneCompressLayout = (RelativeLayout) dialogView.findViewById(R.id.tone_compress);
        toneCompressLayout.setOnClickListener(this);
        toneAutoImage = (ImageView) dialogView.findViewById(R.id.tone_quality_auto);
        toneCorrectlyImage = (ImageView) dialogView.findViewById(R.id.tone_quality_correctly);
        toneCompressImage = (ImageView) dialogView.findViewById(R.id.tone_quality_compress);
        String quality_type = app.getPreference("quality_type");
        if (com.jalsarex.music.utils.Utils.isEmpty(quality_type) || quality_type.equals(" ")) {
            toneAutoImage.setVisibility(View.INVISIBLE);
            toneCorrectlyImage.setVisibility(View.INVISIBLE);
            toneCompressImage.setVisibility(View.INVISIBLE);
        } else if (!com.jalsarex.music.utils.Utils.isEmpty(quality_type) && quality_type.equals("auto")) {
            toneAutoImage.setVisibility(View.VISIBLE);
            toneCorrectlyImage.setVisibility(View.INVISIBLE);
            toneCompressImage.setVisibility(View.INVISIBLE);
        } else if (!com.jalsarex.music.utils.Utils.isEmpty(quality_type) && quality_type.equals("correctly")) {
            toneAutoImage.setVisibility(View.INVISIBLE);
            toneCorrectlyImage.setVisibility(View.VISIBLE);
            toneCompressImage.setVisibility(View.INVISIBLE);
        } else if (!com.jalsarex.music.utils.Utils.isEmpty(quality_type) && quality_type.equals("compress")) {
            toneAutoImage.setVisibility(View.INVISIBLE);
            toneCorrectlyImage.setVisibility(View.INVISIBLE);
            toneCompressImage.setVisibility(View.VISIBLE);
        }
        qualityDialog.setCanceledOnTouchOutside(true);
        qualityDialog.setContentView(dialogView);
        Window dialogWindow = qualityDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.y = 0;
        dialogWindow.setAttributes(lp);
        qualityDialog.show();
        Display display = this.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp1 = qualityDialog.getWindow().getAttributes();
        lp1.width = display.getWidth();
        qualityDialog.getWindow().setAttributes(lp1);
    }

    public void showPlayerGuideDialog() {
        final Dialog dialog = new Dialog(this, R.style.CrewAddDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_player_course, null);
        ImageView image = (ImageView) view.findViewById(R.id.player_course_image);
        guideAnimation = (AnimationDrawable) image.getBackground();
        // An AnimationDrawable that is already running ignores start, so stopping first restarts
        // the frames from the beginning.
        guideAnimation.stop();
        guideAnimation.setLevel(2);
        guideAnimation.start();
        Button iKnowButton = (Button) view.findViewById(R.id.iknow_btn);
        iKnowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                app.putPreference("is_played", "played");
                guideAnimation.stop();
                dialog.dismiss();
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guideAnimation.stop();
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.y = 0;
        dialog.show();
        Display display = this.getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        dialog.setContentView(view, new ViewGroup.LayoutParams(width, height));
    }

    public AnimationDrawable guideAnimation;//引导图

    @Override
    public void onScreenOn() {

    }

    @Override
    public void onScreenOff() {
    }

    @Override
    public void onUserPresent() {
        // Replaces the receiver registered in onResume with a new one, since
        // registerPlaybackReceiver unregisters the old one first.
        registerPlaybackReceiver();
        // Forces code "0" so the check below always resyncs the gallery to the service index after
        // unlock, when there is a play list to show.
        playCode = "0";
        if (playerService != null && playList != null) {
            if (playCode != null) {
                if (!playCode.equals("1")) {
                    progressSeekBar.setMax(100);
                    playerService.bindProgressBar(progressSeekBar);
                    musicGallery.setCurrentItem(playerService.syncIndex() + playList.size() * 50, true);

                }
            }

        }

    }

    private boolean wifiWarningShown = false;

    /**
     * Pauses playback and stops AudioFocusService before asking, and needs a bound service because
     * playerService is used without a null check. OK stores WARN_OPEND, which initSwipeBack checks
     * to skip its own mobile-data prompt, and resumes playback. The other button opens the sound
     * quality screen and leaves playback paused.
     */
    public void showWifiWarningDialog() {
        wifiWarningShown = true;
        if (playerService.isPlaying()) {
            stopService(new Intent(this, AudioFocusService.class));
            playerService.pausePlayback();
            playButton.setImageResource(R.drawable.icon_new_play_music);
        }
        final Dialog dialog = new Dialog(this, R.style.MyDialog);
        dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_is_not_wifi, null);
        TextView titleText = (TextView) dialogView.findViewById(R.id.delete_txt);
        titleText.setText("温馨提示");
        TextView roundText = (TextView) dialogView.findViewById(R.id.round);
        roundText.setVisibility(View.VISIBLE);
        roundText.setText("您正在使用流量播放，当前播放模式为\n无损音质，建议进行播放设置。");
        Button okButton = (Button) dialogView.findViewById(R.id.ok_btn);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                app.putPreference("WARN_OPEND", "opened");
                startService(new Intent(PlayerActivity.this, AudioFocusService.class));
                playButton.setImageResource(R.drawable.icon_new_puase_music);
                playerService.resumeAt(0);
                dialog.dismiss();
            }
        });
        Button cencalButton = (Button) dialogView.findViewById(R.id.cencal_btn);
        cencalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PlayerActivity.this, ToneQualityActivity.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(dialogView);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.y = 0;
        dialog.show();
        WindowManager.LayoutParams lp1 = dialog.getWindow().getAttributes();
        int width = getResources().getDimensionPixelSize(R.dimen.dimen_321_dip);
        lp1.width = width;
        dialog.getWindow().setAttributes(lp1);
    }

    private ImageButton lyricErrorButton;

    /**
     * Back finishes with the exit transition, and the key is still passed on to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            PlayerActivity.this.finishWithTransition();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * overridePendingTransition must follow finish immediately for the system to apply it to this
     * exit.
     */
    public void finishWithTransition() {
        this.finish();
        // 过渡动画的实现
        this.overridePendingTransition(R.anim.activity_hold, R.anim.activity_down_out);
    }
}
