/*
 * Provides the shared base activity for the app's screens. On creation it inflates the subclass
 * layout from getLayoutId() and, when Utils.isShowMusicLayout allows, wraps it in a RelativeLayout
 * with a mini-player bar pinned to the bottom. It then calls initView, sets up swipe-to-close,
 * calls onContextReady and adds the instance to AppManager. The bar reads the play list and player
 * binder held by JalsarexApplication: onResume wires its buttons and fills it, and an inner
 * BroadcastReceiver keeps progress, track and duration current until onDestroy unregisters it.
 * Subclasses also get back-key handling, soft-keyboard helpers, memory helpers and a login
 * redirect.
 */
package com.jalsarex.music.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.StrictMode;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalsarex.music.acitivtynew.NewLoginActivity;
import com.jalsarex.music.activity.DynamicReleaseActivity;
import com.jalsarex.music.activity.EditAlbumActivity;
import com.jalsarex.music.activity.EditMarkActivity;
import com.jalsarex.music.activity.EditProfileActivity;
import com.jalsarex.music.activity.Launcher;
import com.jalsarex.music.activity.MainViewPager;
import com.jalsarex.music.activity.MusicerCommentActivity;
import com.jalsarex.music.activity.MusicianScheduleActivity;
import com.jalsarex.music.activity.MusicianTopicActivity;
import com.jalsarex.music.activity.NewMainActivity;
import com.jalsarex.music.activity.PlayerActivity;
import com.jalsarex.music.activity.PrivateLetterActivity;
import com.jalsarex.music.activity.PrivateLetterSendActivity;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.activity.SendComentActivity;
import com.jalsarex.music.activity.ShareDynamicActivity;
import com.jalsarex.music.activity.WeChatLoginActivity;
import com.jalsarex.music.activity.WelcomeBackActivity;
import com.jalsarex.music.application.AppManager;
import com.jalsarex.music.application.ActivityCounter;
import com.jalsarex.music.application.JalsarexApplication;
import com.jalsarex.music.entity.data.TMusic;
import com.jalsarex.music.fragment.newfragment.NewMainFragment;
import com.jalsarex.music.fragment.newfragment.PlayMusicFragment;
import com.jalsarex.music.ui.swipeback.SwipeBackActivity;
import com.jalsarex.music.ui.swipeback.SwipeBackLayout;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.images.AsyncImageLoader;
import com.jalsarex.music.utils.images.UseImageView;
import com.jalsarex.music.widget.NotWifiDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Common base for screens in this app. It builds the content view, optionally wraps it with the
 * shared bottom player bar, sets up swipe-to-close, and registers each instance with
 * AppManager. Subclasses supply getLayoutId() and initView(), and may override
 * onContextReady().
 */
public abstract class BaseActivity extends SwipeBackActivity implements ContextInitCallback {
    /**
     * Equals the platform value of ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN; onTrimMemory reacts
     * only to this level.
     */
    private static final int HIDDEN_TRIM_LEVEL = 20;
    /**
     * While true, the default, onKeyDown forwards back presses to keyTargetView and then lets the
     * framework handle them; a subclass sets it false to get the press-twice-to-leave behavior.
     */
    private boolean backHandled = true;
    /**
     * Built once in initLayout with this activity and returned by getHelper; it is null before
     * onCreate runs.
     */
    private ActivityForwarder helper = null;
    /**
     * Assigned in initLayout before initView and initSwipeBack run, so subclasses and the swipe
     * setup can use it from then on.
     */
    protected JalsarexApplication app;
    /**
     * Time of the last back press that showed the exit toast; starting at 0 means a first press
     * always falls outside the 2000 ms window.
     */
    private long lastBackTime = 0;

    protected void setBackHandled(boolean backHandled) {
        this.backHandled = backHandled;
    }

    /**
     * View that sees back-key events first; while it is null, onKeyDown skips all custom handling.
     */
    private View keyTargetView;

    /**
     * Sets both fields together; passing a null view turns off the custom back handling whatever
     * the flag says.
     */
    protected void setBackHandledView(boolean backHandled, View keyTargetView) {
        this.backHandled = backHandled;
        this.keyTargetView = keyTargetView;
    }

    /**
     * Snapshot of app.getPlayList(), refreshed in onResume and on each current-track broadcast;
     * the bar's next, previous and play buttons do nothing while it is null.
     */
    private List<TMusic> musicList;
    /**
     * Filled by initFragments with exactly two fragments.
     */
    public ArrayList<BaseFragment> fragments;
    /**
     * This and the other bottom-bar view fields stay null unless Utils.isShowMusicLayout returned
     * true in initLayout, so code that touches them must run only on that path.
     */
    private TextView musicName;
    private TextView musicianName;
    private TextView noMusicListText;
    private UseImageView musicImage;
    private ProgressReceiver progressReceiver;
    private ImageButton lastButton;
    private ImageButton playButton;
    private ImageButton nextButton;
    /**
     * Shows a percent of the track with max 100, and is handed to the player binder when the play
     * button starts a track from position 0.
     */
    public SeekBar progressBar;
    private RelativeLayout rootLayout;
    private RelativeLayout musicLayout;
    private AsyncImageLoader imageLoader;
    private int durationValue;
    private int progressValue;
    int pendingCount;
    /**
     * 用于让侧滑关闭整个Activity
     */
    private SwipeBackLayout swipeBackLayout;
    private int spareValue;

    /**
     * The subclass layout, inflated without a parent, so the layout_ attributes on its root are
     * dropped.
     */
    private View contentView;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        initLayout(bundle);
    }

    @SuppressLint("NewApi")
    private void initLayout(Bundle bundle) {
        // API 19 is the first level with the translucent status and navigation window flags.
        if (Build.VERSION.SDK_INT >= 19) {
            // The classes are compared exactly, so subclasses of these screens do not match.
            // Listed screens get a solid white status bar, or translucent navigation for the
            // schedule screen, and every other screen gets a translucent status bar.
            if (this.getClass() == EditProfileActivity.class || this.getClass() == MusicerCommentActivity.class
                    || this.getClass() == SendComentActivity.class || this.getClass() ==
                    PrivateLetterSendActivity.class || this.getClass() == ShareDynamicActivity.class
                    ||this.getClass() ==PrivateLetterActivity.class ||this.getClass() ==DynamicReleaseActivity.class||this.getClass() ==EditMarkActivity.class || this.getClass() == MusicianScheduleActivity.class||this.getClass() ==MusicianTopicActivity.class
                    ||this.getClass() ==EditAlbumActivity.class) {

                if(this.getClass() == MusicianScheduleActivity.class) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                } else {
                    Utils.setWindowStatusBarColor(this, R.color.bg_white_bright);
                }
            } else {
                getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
        if (Build.VERSION.SDK_INT > 9) {
            // permitAll lifts every StrictMode thread check for the current thread, so disk and
            // network calls on it are not flagged.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        if (Build.VERSION.SDK_INT >= 18) {
            // A VmPolicy built with no detections set; it replaces any VM policy set before it.
            StrictMode.VmPolicy.Builder builder1 = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder1.build());
            builder1.detectFileUriExposure();
        }
        // getLayoutId is called here, before initView, so a subclass must return a valid id
        // without relying on its own fields being set later.
        contentView = LayoutInflater.from(this).inflate(getLayoutId(), null, false);
        helper = new ActivityForwarder(this);
        app = (JalsarexApplication) getApplicationContext();
        if (Utils.isShowMusicLayout(this)) {
            // Needed because inflating with a null parent dropped the root's size; MATCH_PARENT
            // lets the content fill the wrapper behind the bar.
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            contentView.setLayoutParams(p);
            // The bar is added after the content, so it draws over the content's bottom edge, with
            // its height taken from dimen_67_dip.
            View view = LayoutInflater.from(this).inflate(R.layout.new_player_bottom_layout, null, false);
            rootLayout = new RelativeLayout(this);
            rootLayout.addView(contentView);

            RelativeLayout.LayoutParams bottomLayout = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, getResources().
                    getDimensionPixelSize(R.dimen.dimen_67_dip));
            bottomLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            view.setLayoutParams(bottomLayout);

            rootLayout.addView(view);

            setContentView(rootLayout);
            // initView receives the wrapper rather than the content view; lookups by id still find
            // views inside the content.
            initView(rootLayout);

            // Bar views are looked up after initView, so a subclass cannot use these fields inside
            // initView.
            musicLayout = (RelativeLayout) view.findViewById(R.id.music_layout);
            musicImage = (UseImageView) view.findViewById(R.id.music_img);
            musicName = (TextView) view.findViewById(R.id.music_name);
            musicianName = (TextView) view.findViewById(R.id.musician_name);
            noMusicListText = (TextView) view.findViewById(R.id.no_music_list_txt);

            nextButton = (ImageButton) view.findViewById(R.id.player_bottom_next);
            playButton = (ImageButton) view.findViewById(R.id.player_bottom_play);
            lastButton = (ImageButton) view.findViewById(R.id.player_bottom_last);
            progressBar = (SeekBar) view.findViewById(R.id.music_progress);

            // One loader per activity, used for every artwork update in the bar.
            imageLoader = new AsyncImageLoader(this);
        } else {
            // Without the bar the content is the whole view and gets no wrapper or extra layout
            // params.
            this.setContentView(contentView);
            initView(contentView);
        }
        // Must follow the app assignment because initSwipeBack reads app.playerBinder. It also
        // calls onContextReady, and initContext calls it again, so onContextReady runs twice per
        // creation.
        initSwipeBack(this);
        initContext(this, bundle);

        // Runs on each activity creation, after the views and the context hooks are set up; the
        // instance is then added to AppManager.
        PushAgent.getInstance(this).onAppStart();
        AppManager.getInstance().pushActivity(this);
    }

    //手机震动
    private void vibrate2(long s) {
        // Called only by the swipe listener, with 20 ms, giving a short tick on each swipe state
        // change and when a swipe finishes.
        final Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        long[] pattern = {0, s}; // OFF/ON ,毫秒数
        vibrator.vibrate(pattern, -1); // 不重复
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The layout id is stored along with the framework's own state.
        super.onSaveInstanceState(outState);
        outState.putInt("LayoutId", getLayoutId());
    }

    /**
     * Starts MainViewPager only when ActivityCounter reports zero activities; with any count above
     * zero it does nothing.
     */
    private void launchMainIfNeeded() {
        int activitySize = ActivityCounter.getInstance().getCount();
        if (activitySize == 0) {
            final Intent launchBackIntent = new Intent(BaseActivity.this, MainViewPager.class);
            launchBackIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(launchBackIntent);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The layout was already built in onCreate, so the framework restores view state onto it.
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void initSwipeBack(Context context) {
        onContextReady(context);
        // Binding is requested only while app.playerBinder is null, so a later activity reuses a
        // binder that is already connected.
        if (app.playerBinder == null) {
            app.connectPlayer();
        }
        // Utils.isBack decides per screen whether swipe-to-close is on; the layout and listener
        // are set up only when it is.
        this.setSwipeBackEnable(Utils.isBack(this));
        if (Utils.isBack(this)) {
            swipeBackLayout = this.getSwipeBackLayout();// 获得SwipeBackLayout实例
            // Edge values depend on the exact class: PlayerActivity gets one value,
            // WeChatLoginActivity and WelcomeBackActivity share another, and every other screen
            // uses the left edge.
            if (this.getClass() == PlayerActivity.class) {
                swipeBackLayout.setEdgeTrackingEnabled(4);
            } else if (this.getClass() == WeChatLoginActivity.class || this.getClass() == WelcomeBackActivity.class) {
                swipeBackLayout.setEdgeTrackingEnabled(8);
            } else {
                swipeBackLayout.setEdgeTrackingEnabled(1);// 为SwipeBackLayout添加左侧滑手势
            }
            // Scroll progress is ignored; only state changes and the finish event trigger
            // vibration.
            swipeBackLayout.addSwipeListener(new SwipeBackLayout.SwipeListener() {
                @Override
                public void onScroll(int state, float scrollPercent) {

                }

                @Override
                public void onStateChanged(int state) {
                    vibrate2(20);
                }

                @Override
                public void onFinished() {
                    vibrate2(20);
                }

            });// 为SwipeBackLayout添加滑动监听器

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // The whole bar refresh is skipped on screens without the bar, since its view fields are
        // null there.
        if (Utils.isShowMusicLayout(this)) {

            // The receiver is registered once per instance. It is registered on the application
            // context and unregistered in onDestroy.
            if (progressReceiver == null) {
                // The list is then read again on every resume because the play list may have
                // changed while another screen was in front.
                registerProgressReceiver();
            }
            //播放列表
            musicList = app.getPlayList();

            // If the binder is not bound yet, no listeners are attached and the bar keeps its
            // earlier content until a later resume or broadcast.
            if (app.playerBinder != null) {
                // Tapping the track area opens PlayerActivity with PLAYER_CODE "0" while playing
                // and "2" otherwise.
                musicLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (app.playerBinder.isPlaying()) {
                            Intent intent = new Intent(BaseActivity.this, PlayerActivity.class);
                            intent.putExtra("PLAYER_CODE", "0");
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(BaseActivity.this, PlayerActivity.class);
                            intent.putExtra("PLAYER_CODE", "2");
                            startActivity(intent);
                        }
                    }
                });
                // Uses the same "2" code as the not-playing case above.
                noMusicListText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(BaseActivity.this, PlayerActivity.class);
                        intent.putExtra("PLAYER_CODE", "2");
                        startActivity(intent);
                    }
                });

                // Does nothing while no play list is loaded.
                nextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (musicList != null) {
                            app.playerBinder.playNext();
                        }
                    }
                });

                playButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both are checked again because the click can come long after onResume
                        // attached the listener.
                        if (app.playerBinder == null || musicList == null) {
                            return;
                        }
                        // The icon switches at once rather than waiting for a broadcast: pausing
                        // shows the play icon, and starting shows the pause icon.
                        if (app.playerBinder.isPlaying()) {
                            app.playerBinder.pausePlayback();
                            playButton.setImageResource(R.drawable.icon_player_bottom_play);
                        } else {
                            // A position above 0 means a track was already started, so resumeAt is
                            // used. At position 0 the progress bar is bound and the current index
                            // is played from the start.
                            if (app.playerBinder.getCurrentPosition() > 0) {
                                app.playerBinder.resumeAt(0);
                            } else {
                                app.playerBinder.bindProgressBar(progressBar);
                                app.playerBinder.playAt(app.playerBinder.getCurrentIndex(), 0);
                            }
                            playButton.setImageResource(R.drawable.icon_player_bottom_pause);
                        }
                    }
                });

                lastButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (musicList != null) {
                            app.playerBinder.playPrevious();
                        }
                    }
                });

                // The index check keeps musicList.get in range; for example index 3 with a 3-item
                // list fails it and falls through to the else branch.
                if (app.playerBinder.isPlaying() && musicList != null
                        && app.playerBinder.getCurrentIndex() < musicList.size()) { //如果正在播放
                    System.out.println("在播放");
                    noMusicListText.setVisibility(View.GONE);
                    musicLayout.setVisibility(View.VISIBLE);
                    playButton.setImageResource(R.drawable.icon_player_bottom_pause);
                    imageLoader.showImageAsync(
                            BaseActivity.this, musicImage, musicList.get(app.playerBinder.getCurrentIndex()).getMusicimg(), R.drawable.icon_music_noimg);
                    musicName.setText(musicList.get(app.playerBinder.getCurrentIndex()).getMusicname());
                    musicianName.setText(musicList.get(app.playerBinder.getCurrentIndex()).getMusicuser());
                } else {    //第一次进入应用,有/无播放列表
                    // Not playing but with a valid list and index: show the stored current track
                    // with the play icon and the enabled arrow icons.
                    if (musicList != null && app.playerBinder.getCurrentIndex() < musicList.size()) {
                        musicLayout.setVisibility(View.VISIBLE);
                        noMusicListText.setVisibility(View.GONE);
                        imageLoader.showImageAsync(
                                BaseActivity.this, musicImage, musicList.get(app.playerBinder.getCurrentIndex()).getMusicimg(),
                                R.drawable.icon_music_noimg);
                        musicName.setText(musicList.get(app.playerBinder.getCurrentIndex()).getMusicname());
                        musicianName.setText(musicList.get(app.playerBinder.getCurrentIndex()).getMusicuser());
                        playButton.setImageResource(R.drawable.icon_player_bottom_play);
                        lastButton.setImageResource(R.drawable.icon_player_bottom_last);
                        nextButton.setImageResource(R.drawable.icon_player_bottom_next);
                    } else {//无播放列表
                        // With no list, or an index beyond its end, the bar shows the empty-list
                        // text and disabled icons and resets progress to 0.
                        musicLayout.setVisibility(View.GONE);
                        noMusicListText.setVisibility(View.VISIBLE);
                        progressBar.setProgress(0);
                        playButton.setImageResource(R.drawable.icon_player_bottom_no_play);
                        lastButton.setImageResource(R.drawable.icon_player_bottom_no_last);
                        nextButton.setImageResource(R.drawable.icon_player_bottom_no_next);
                    }
                }
            }

        }
    }

    /**
     * Handles three app broadcasts. It is registered on the application context, so it also
     * receives them while this activity is in the background, until onDestroy.
     */
    class ProgressReceiver extends BroadcastReceiver {

        /**
         * Activities whose exact class is Launcher, NewMainActivity or PlayerActivity ignore every
         * broadcast. For the progress and duration actions, the extra's key is the same string as
         * the action.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            //不再 MainActivity的时候才接收更新的时间
            if (BaseActivity.this.getClass() != Launcher.class && BaseActivity.this.getClass() != NewMainActivity.class && BaseActivity.this.getClass() != PlayerActivity.class) {
                String action = intent.getAction();
                if ("com.jalsarex.music.UPDATE_PROGRESS".equals(action)) {
                    //获取歌曲当前时间
                    int currentTime = intent.getIntExtra("com.jalsarex.music.UPDATE_PROGRESS", 0);
                    // A progress broadcast that arrives with no binder only triggers a reconnect,
                    // and its value is dropped.
                    if (app.playerBinder == null) {
                        app.connectPlayer();
                    } else {
                        // Zero or negative values are skipped, which also keeps the division below
                        // from dividing by zero.
                        if (currentTime > 0 && app.playerBinder.getDuration() > 0) {
                            progressValue = currentTime;
                            //设置播放进度
                            int progress = 100 * currentTime / app.playerBinder.getDuration();
                            progressBar.setProgress(progress);

                            String WARN_OPEND = app.getPreference("WARN_OPEND");
                            String quality_type = app.getPreference("quality_type");
                            //未连接wifi时 则停止播放 并弹出dialog提示
                            if (app.playerBinder.isPlaying() &&
                                    !app.isWifiConnected() && Utils.isEmpty(WARN_OPEND) && !Utils.isEmpty(quality_type) && quality_type.equals("correctly")) {
                                // Only posts the runnable; autoPlayRunnable reads the preferences
                                // again and checks these conditions again before pausing.
                                handler.post(autoPlayRunnable);
                            }
                        }
                    }
                } else if ("com.jalsarex.music.UPDATE_CURRENT_MUSIC".equals(action)) {
                    //设置歌曲名称和歌手
                    musicList = app.getPlayList();
                    // The list is read again just before this because a track change can come with
                    // a new list. The index from the binder is then used without a range check, so
                    // it must lie inside that list.
                    if (musicList != null && app.playerBinder != null) {
                        musicLayout.setVisibility(View.VISIBLE);
                        noMusicListText.setVisibility(View.GONE);
                        //判断当前状态
                        if (app.playerBinder.isPlaying()) {
                            playButton.setImageResource(R.drawable.icon_player_bottom_pause);
                        } else {
                            playButton.setImageResource(R.drawable.icon_player_bottom_play);
                        }
                        lastButton.setImageResource(R.drawable.icon_player_bottom_last);
                        nextButton.setImageResource(R.drawable.icon_player_bottom_next);
                        imageLoader.showImageAsync(
                                BaseActivity.this, musicImage, musicList.get(app.playerBinder.getCurrentIndex()).getMusicimg(),
                                R.drawable.icon_music_noimg);
                        musicName.setText(musicList.get(app.playerBinder.getCurrentIndex()).getMusicname());
                        musicianName.setText(musicList.get(app.playerBinder.getCurrentIndex()).getMusicuser());
                        // Progress restarts at 0 for the new track.
                        progressBar.setProgress(0);
                    }
                } else if ("com.jalsarex.music.UPDATE_DURATION".equals(action)) { // 获取音乐总长度
                    // The value is stored as received and divided by 1000 for the log, so 215000
                    // gives 215.
                    durationValue = intent.getIntExtra("com.jalsarex.music.UPDATE_DURATION", 0);
                    int duration = durationValue / 1000;
                    Log.v(tag, "[Main ProgressReciver] Receive duration : " + duration);
                    // Max stays 100 because progress is set as a percent, not as a raw position.
                    progressBar.setMax(100);
                    // Passes the same divided value, 215 in the example above, to app.setTabIndex.
                    app.setTabIndex(durationValue / 1000);
                }

            }
        }
    }

    /**
     * Created when the activity is constructed, so runnables posted to it run on that thread's
     * looper.
     */
    Handler handler = new Handler();

    //未连接wifi时 暂停播放并弹出提示
    Runnable autoPlayRunnable = new Runnable() {
        @Override
        public void run() {
            // Shows NotWifiDialog at most once per "isopen" value: after showing it stores "true",
            // and later runs skip until that preference is empty or "false" again.
            String WARN_OPEND = app.getPreference("WARN_OPEND");
            String quality_type = app.getPreference("quality_type");
            // With no binder it only reconnects and shows nothing.
            if (app.playerBinder != null) {
                if (app.playerBinder.isPlaying() && !app.isWifiConnected() && Utils.isEmpty(WARN_OPEND) && !Utils.isEmpty(quality_type) && quality_type.equals("correctly")) {
                    String isopen = app.getPreference("isopen");
                    if (Utils.isEmpty(isopen) || isopen.equals("false")) {
                        // Exact-class check, as in the receiver, so PlayerActivity itself never
                        // pauses playback here.
                        if (BaseActivity.this.getClass() != PlayerActivity.class) {
                            app.playerBinder.pausePlayback();
                            playButton.setImageResource(R.drawable.icon_player_bottom_play);
                            app.putPreference("isopen", "true");
                            Intent i = new Intent(BaseActivity.this, NotWifiDialog.class);
                            startActivity(i);
                        }
                    }
                }
            } else {
                app.connectPlayer();
            }

        }
    };

    //注册进度发送完成事件
    private void registerProgressReceiver() {
        // A new receiver on each call; onResume calls this only while progressReceiver is null, so
        // each instance registers at most one.
        progressReceiver = new ProgressReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jalsarex.music.UPDATE_PROGRESS");
        filter.addAction("com.jalsarex.music.UPDATE_DURATION");
        filter.addAction("com.jalsarex.music.UPDATE_CURRENT_MUSIC");

        // Registered on the application context, so it has to be unregistered there too, which
        // onDestroy does.
        getApplicationContext().registerReceiver(progressReceiver, filter);
    }
//设置底部

    public void updateBottomBar(List<TMusic> list, int position) {
        // A null list leaves the bar unchanged. Otherwise the bar views must exist,
        // app.playerBinder must be non-null and position must be a valid index in list.
        if (list != null) {
            musicLayout.setVisibility(View.VISIBLE);
            noMusicListText.setVisibility(View.GONE);

            imageLoader.showImageAsync(
                    BaseActivity.this, musicImage, list.get(position).getMusicimg(), R.drawable.icon_music_noimg);
            musicName.setText(list.get(position).getMusicname());
            musicianName.setText(list.get(position).getMusicuser());
            if (app.playerBinder.isPlaying()) {
                playButton.setImageResource(R.drawable.icon_player_bottom_pause);
            } else {
                playButton.setImageResource(R.drawable.icon_player_bottom_play);
            }
            lastButton.setImageResource(R.drawable.icon_player_bottom_last);
            nextButton.setImageResource(R.drawable.icon_player_bottom_next);
        }
    }


    public void initFragments() {
        // Replaces any earlier list, with NewMainFragment at index 0 and PlayMusicFragment at
        // index 1.
        fragments = new ArrayList<BaseFragment>();
        fragments.add(new  NewMainFragment());
        fragments.add(new PlayMusicFragment());
    }


    /**
     * Divides bytes by 1048576 and truncates, so 1610612736 bytes gives 1536.
     */
    public static long getAvailMemoryMb(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(outInfo);
        return outInfo.availMem / (1024 * 1024);
    }

    /**
     * For each running process it asks getProcessMemoryInfo about that one pid and prints its
     * dalvikPrivateDirty size, which is in kilobytes.
     */
    private void logProcessMemory(Context context) {
        ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfoList = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo processInfo : processInfoList) {
            int pid = processInfo.pid;
            int uid = processInfo.uid;
            String processName = processInfo.processName;
            int[] myMempid = new int[] { pid };
            Debug.MemoryInfo[] memoryInfoArray = am.getProcessMemoryInfo(myMempid);
            int memSize = memoryInfoArray[0].dalvikPrivateDirty;
            System.out.println("processName=" + processName + "," + "pid=" + pid + "," + "uid=" + uid + "," + "memorySize=" + memSize + "kb");
            // 100000 kB is about 97.7 MB; at or above it a collection is requested, which the
            // runtime is free to ignore.
            if (memSize>=100000){
                System.out.println("calling clearmemory");
                System.gc();
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onTrimMemory(int level) {
        // super runs first so the framework's own trimming always happens; other levels get
        // nothing extra.
        super.onTrimMemory(level);
        switch (level) {
            // 表明用户最近没有与程序交互，而且app已经UI已经不显示了
            case HIDDEN_TRIM_LEVEL:
                System.gc();
                break;
        }
    }


    private String getMemoryClassInfo() {
        ActivityManager activityManager = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
        // getMemoryClass gives the per-app heap limit in megabytes, returned here as text such as
        // "256".
        int memoryClass = activityManager.getMemoryClass();
        return memoryClass + "";
    }

    @Override
    public Resources getResources() {
        // Runs on every getResources call, including the inflation in initLayout, so each lookup
        // sees default configuration values such as font scale 1.0.
        Resources res = super.getResources();
        // 使用默认配置，忽略系统字体大小设置
        Configuration config = new Configuration();
        config.setToDefaults();
        // updateConfiguration changes the returned Resources object in place, so the default
        // configuration also holds for later lookups through the same object.
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    @Override
    public void initContext(Context context, Bundle savedInstanceState) {
        // Called once from initLayout after initSwipeBack, which has already called
        // onContextReady.
        onContextReady(context);
    }

    /**
     * Empty hook that subclasses override; it runs twice during onCreate, from initSwipeBack and
     * from initContext.
     */
    protected void onContextReady(Context context) {
    }


    public ActivityForwarder getHelper() {
        return helper;
    }

    /**
     * The runtime class's simple name, so each subclass logs under its own name, as
     * ProgressReceiver does.
     */
    protected final String tag = this.getClass().getSimpleName();

    @Override
    protected void onPause() {
        // Analytics pause is reported before super, mirroring the onResume report after super.
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        // Unregisters from the same application context used in registerProgressReceiver; clearing
        // the field lets the null check stop a second unregister.
        if (progressReceiver != null) {
            getApplicationContext().unregisterReceiver(progressReceiver);
            progressReceiver = null;
        }
        super.onDestroy();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only back-key down events with a target view get custom handling; everything else goes
        // straight to the framework.
        if (keyCode == KeyEvent.KEYCODE_BACK && keyTargetView != null
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // The target view always sees the key first, and its return value is not used.
            keyTargetView.onKeyDown(keyCode, event);
            if (!backHandled) {
                // 从首页回来 不在首页
                if (System.currentTimeMillis() - lastBackTime > 2000) {
                    // A first press, or one more than 2000 ms after the last toast, shows a toast
                    // and returns false. A press within 2000 ms goes home, so presses at 0 ms and
                    // 1500 ms go home on the second.
                    Utils.showToast("再按一次退出应用", this);
                    lastBackTime = System.currentTimeMillis();
                    return false;
                } else { //从首页回来 在首页
                    // Starting the home launcher sends the task to the background instead of
                    // finishing it.
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    startActivity(intent);
                    return true;
                }
            }
        }
        // Reached when backHandled is true, so the default back behavior runs after the target
        // view has seen the key.
        return super.onKeyDown(keyCode, event);
    }
    //隐藏软键盘

    public void hideSoftKeyboard(EditText mEditText) {
        // Hides only while the input method manager reports it is active, using the EditText's
        // window token, so the field must be attached to a window.
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager.isActive() == true) {
            inputManager.hideSoftInputFromWindow(mEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    //让editText 获得焦点 弹出键盘
    public static void showSoftKeyboard(Activity activity, EditText editText) {
        // The keyboard is shown by setting the window's soft input mode rather than by calling the
        // input method manager.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * 未登录时提示并跳转登录页
     */
    public void redirectToLogin() {
        // Any existing login is cleared first; the toast and the login screen follow whether or
        // not a user was logged in.
        if (app.isLoggedIn(this)) {
            app.logout(this);
        }
        Utils.showToast("您还未登录，请登录后进行操作", this);

        Intent i = new Intent(this, NewLoginActivity.class);
        startActivity(i);
        // Must come right after startActivity so these animations apply to that transition.
        overridePendingTransition(R.anim.activity_down_in, R.anim.activity_hold);
    }

}
