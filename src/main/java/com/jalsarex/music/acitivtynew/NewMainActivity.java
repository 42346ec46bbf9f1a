/*
 * Runs the app's main screen: a four-page pager of fragments that the user switches through a
 * pop-up menu grid, with a mini player bar along the bottom. initView binds the views, fills
 * fragments3 and builds the pager and grid. initSwipeBack uses those bound views to reopen the tab
 * stored under "MainChoose", or to show the menu on first run, and then registers a
 * PlaybackReceiver. onResume reloads the login record for the header and redraws the mini player
 * from app.getPlayList() and app.playerBinder. The receiver keeps the progress bar, the current
 * track and the play icon current from playback broadcasts until onDestroy unregisters it.
 */
package com.jalsarex.music.acitivtynew;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalsarex.music.activity.NoticeActivity;
import com.jalsarex.music.activity.PlayerActivity;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.adapter.ChooseRoomPagerAdapter;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.base.BaseFragment;
import com.jalsarex.music.adapter2.MainMenuAdapter;
import com.jalsarex.music.entity.data.TLogins;
import com.jalsarex.music.entity.data.TMusic;
import com.jalsarex.music.fragment.newfragment.MusicianFragment;
import com.jalsarex.music.fragment.newfragment.NewMainFragment;
import com.jalsarex.music.fragment.newfragment.PlayMusicFragment;
import com.jalsarex.music.fragment.newfragment.StudioLiveFragment;
import com.jalsarex.music.utils.FastBlurUtil;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.binding.Bind;
import com.jalsarex.music.utils.binding.ViewBinder;
import com.jalsarex.music.utils.images.AsyncImageLoader;
import com.jalsarex.music.utils.images.UseImageView;
import com.jalsarex.music.widget.MyViewPager;
import com.jalsarex.music.widget.RoundedImageView;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class NewMainActivity extends BaseActivity implements View.OnClickListener {

    @Bind(R.id.search_btn) private ImageButton searchButton;
    @Bind(R.id.user_name) private TextView titleView;
    @Bind(R.id.fact_main_menu) private RelativeLayout mainMenu;
    @Bind(R.id.img_bg) private ImageView bgImage;
    @Bind(R.id.img_bg_layout) private RelativeLayout bgLayout;
    @Bind(R.id.grid_main_menu) private GridView menuGrid;
    @Bind(R.id.title_back_layout) private FrameLayout titleBackLayout;
    @Bind(R.id.ibtn_main_setting) private ImageButton settingButton;
    @Bind(R.id.ibtn_main_message) private ImageButton messageButton;
    @Bind(R.id.ibtn_main_favorite) private ImageButton favoriteButton;
    @Bind(R.id.ibtn_main_mine) private ImageButton mineButton;
    @Bind(R.id.tv_user_name) private TextView userNameText;
    @Bind(R.id.main_head_img) private RoundedImageView headImage;
    /**
     * Created in initView and shared by the header avatar (onResume) and the track cover
     * (refreshBottomPlayer and the receiver).
     */
    private AsyncImageLoader imageLoader;
    /**
     * Re-read on every onResume; null means nobody is logged in, and onClick then sends the
     * message, favorite and mine entries to redirectToLogin.
     */
    private TLogins loginUser;
    
    @Bind(R.id.top_tab_layout) private RelativeLayout topTabLayout;
    @Bind(R.id.mine_layout) private RelativeLayout mineLayout;
    
    /**
     * iconIds, menuTitles and menuSubtitles are parallel arrays indexed by tab position, in the
     * same order as fragments3, so a grid position is also a pager page and a title index.
     */
    private int[] iconIds = { R.drawable.icon_main_musician, R.drawable.icon_main_reh_room,
                              R.drawable.icon_main_fm, R.drawable.icon_main_mine_live };
    private String[] menuTitles = { "音乐人", "排练预定", "FM", "门内现场" };
    private String[] menuSubtitles = { "音乐人大全", "在线预定排练室", "独立音乐收听", "面对面的小型演出" };
    
    private ChooseRoomPagerAdapter pagerAdapter;
    @Bind(R.id.new_main_pager) private MyViewPager mainPager;
    
    /**
     * Replaced with a fresh list on each initView; the order of the adds fixes each page's index.
     */
    public static ArrayList<BaseFragment>  fragments3;
    
    @Bind(R.id.player_bottom_layout) private RelativeLayout playerBottomLayout;
    private int selectedIndex;
    
    @Bind(R.id.music_layout) private RelativeLayout musicLayout;
    private UseImageView musicImage;
    private TextView musicNameText;
    private TextView musicianNameText;
    private TextView noMusicListText;
    private ImageButton nextButton;
    private ImageButton playButton;
    private ImageButton lastButton;
    /**
     * The play list as last read from the application, reloaded in onResume and on
     * UPDATE_CURRENT_MUSIC; the previous and next handlers act only when it is non-null, and the
     * play handler also needs app.playerBinder.
     */
    private List<TMusic> musicList;
    
    @Override
    public int getLayoutId() {
        return R.layout.act_new_main;
    }
    
    @Override
    public void initView(View rootView) {
        // Fills every @Bind field, so it has to run before any of them is touched below.
        ViewBinder.bind(this);
        // The title bar's search_btn shows the menu icon, and onClick makes it toggle the menu.
        searchButton.setImageResource(R.drawable.icon_main_menu);
        searchButton.setOnClickListener(this);
        
        mainMenu.setOnClickListener(this);
        settingButton.setOnClickListener(this);
        messageButton.setOnClickListener(this);
        favoriteButton.setOnClickListener(this);
        mineButton.setOnClickListener(this);
        topTabLayout.setOnClickListener(this);

        setBackHandledView( false, rootView);

        
        
        // Page indices follow this order: 0 MusicianFragment, 1 PlayMusicFragment, 2
        // NewMainFragment, 3 StudioLiveFragment, which matches menuTitles.
        fragments3 = new ArrayList<BaseFragment>();
        fragments3.add(new MusicianFragment());
        fragments3.add(new PlayMusicFragment());
        fragments3.add(new NewMainFragment());
        fragments3.add(new StudioLiveFragment());
        
        imageLoader = new AsyncImageLoader(this);
        bgLayout.setOnClickListener(this);
        mineLayout.setOnClickListener(this);
        
        // setupPager hands fragments3 to the adapter, so the list must be filled before this call.
        this.setupPager();
        setupMenuGrid();
        
        musicImage = (UseImageView) rootView.findViewById(R.id.music_img);
        musicNameText = (TextView) rootView.findViewById(R.id.music_name);
        musicianNameText = (TextView) rootView.findViewById(R.id.musician_name);
        noMusicListText = (TextView) rootView.findViewById(R.id.no_music_list_txt);
        nextButton = (ImageButton) rootView.findViewById(R.id.player_bottom_next);
        playButton = (ImageButton) rootView.findViewById(R.id.player_bottom_play);
        lastButton = (ImageButton) rootView.findViewById(R.id.player_bottom_last);
        // The mini player views are looked up here, before onResume, because refreshBottomPlayer
        // uses them from onResume.
        progressBar2 = (SeekBar) rootView.findViewById(R.id.music_progress);
    }
    
    @Override
    public void initSwipeBack(Context context) {
        // "MainChoose" holds the last tab as a decimal string written by selectTab; when it is
        // present the menu stays hidden and that tab opens directly.
        if (null != app.getPreference("MainChoose")) {
            mainMenu.setVisibility(View.GONE);
            selectTab(Integer.parseInt(app.getPreference("MainChoose")));
        } else {
            this.selectTab(0);
            app.putPreference("MainChoose", "0");
            this.showMenu();
        }
        // The receiver is registered on the application context, so it outlives this window and
        // onDestroy must unregister it.
        this.registerPlaybackReceiver();
        super.initSwipeBack(context);
    }
    
    @Override
    protected void onResume() {
        // Fetched again on each resume so that a login or logout made on another screen shows up
        // here; the nickname is stored hex-encoded and decoded before display.
        loginUser = app.getLoginRecord(this);
        if (loginUser != null) {
            imageLoader.showImageAsync(this, headImage, loginUser.getUseravatar(), R.drawable.icon_head_img);
            userNameText.setText(Utils.HexStr2str(loginUser.getUsernick()));
        } else {
            headImage.setImageResource(R.drawable.icon_head_img);
            userNameText.setText("");
        }
        this.refreshBottomPlayer();
        super.onResume();
    }
    
    @Override
    public void onClick(View v) {
        // The settings button opens without a login check; messages, favorites and both the mine
        // button and mine_layout need loginUser, and both mine entries open NewMineActivity.
        switch (v.getId()) {
        case R.id.search_btn:
            // Because hideMenu only sets GONE once its fade-out ends, a tap during the fade still
            // sees VISIBLE and starts another hide.
            if (View.VISIBLE == mainMenu.getVisibility()) {
                this.hideMenu();
            } else {
                this.showMenu();
            }
            break;
        case R.id.img_bg_layout:
            this.hideMenu();
            break;
        case R.id.ibtn_main_setting:// 设置
            startActivity(new Intent(this, MainSettingActivity.class));
            break;
        case R.id.ibtn_main_message:// 消息
            if (loginUser != null) {
                startActivity(new Intent(this, NoticeActivity.class));
            } else {
                redirectToLogin();
            }
            break;
        case R.id.ibtn_main_favorite:// 我的收藏
            if (loginUser != null) {
                startActivity(new Intent(this, MineFavoriteActivity.class));
            } else {
                redirectToLogin();
            }
            break;
        case R.id.ibtn_main_mine:// 我的页面
            if (loginUser != null) {
                startActivity(new Intent(this, NewMineActivity.class));
            } else {
                redirectToLogin();
            }
            break;
        case R.id.mine_layout:
            if (loginUser != null) {
                startActivity(new Intent(this, NewMineActivity.class));
            } else {
                redirectToLogin();
            }
            break;
        default:
            break;
        }
    }
    
    private void setupMenuGrid() {
        MainMenuAdapter menuAdapter = new MainMenuAdapter(menuTitles, menuSubtitles, iconIds);
        menuGrid.setAdapter(menuAdapter);
        // The grid position is passed straight to selectTab, so grid item n opens page n.
        menuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NewMainActivity.this.selectTab(position);
            }
        });
    }
    
    Bitmap blurredBitmap;
    Bitmap drawingCache;

    /**
     * 显示模糊的背景图
     */
    @SuppressLint("ResourceType")
    private void blurBackground(final ImageView view) {
        // Takes a snapshot of the pager, crops it from the view's x/y to the bottom-right corner,
        // scales it down fivefold, blurs it with radius 8 and shows it center-cropped behind the
        // menu.
        blurredBitmap = null;
        if(blurredBitmap==null){
            // The drawing cache is switched on only for this snapshot and is switched off again at
            // the end of the method.
            mainPager.setDrawingCacheEnabled(true);
            mainPager.buildDrawingCache();
            drawingCache = mainPager.getDrawingCache();
            if (drawingCache != null) {
                int x = (int) view.getX();
                int y = (int) view.getY();
                int w = drawingCache.getWidth() ;
                int h =  drawingCache.getHeight() ;
                // Example: a 1080x1920 cache with the view at (0,150) gives a 1080x1770 crop,
                // which the next step scales to 216x354.
                Bitmap blurBmp = Bitmap.createBitmap(drawingCache, x, y, w - x, h - y);
                try {
                    // Blurring the 1/5-size copy keeps the blur pass small; the blurred result is
                    // what is shown, scaled back up by CENTER_CROP.
                    blurredBitmap = FastBlurUtil.doBlur(Bitmap.createScaledBitmap(blurBmp,
                            blurBmp.getWidth() / 5, blurBmp.getHeight() / 5, false), 8, true);
                    view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    view.setImageBitmap(blurredBitmap);
                } catch (OutOfMemoryError e) {
                    // When memory runs out, the view gets a translucent white background instead
                    // of the blurred image.
                    view.setBackgroundColor(Color.parseColor("#80FFFFFF"));
                }catch (Exception e) {
					e.printStackTrace();
				}
                // The crop is recycled after use; the image that is shown is the separate blurred
                // bitmap.
                blurBmp.recycle();
            }
        }else{
        	view.setImageBitmap(blurredBitmap);
        }
        mainPager.setDrawingCacheEnabled(false);
    }
    
    /**
     * 选项卡切换
     * 
     * @param index 选项卡序号  
     */
    public void selectTab(int index) {
    	// Only tabs 0 and 2 show the mini player. index must be 0 to 3 because menuTitles and the
    	// pager both use it; it is saved so that the next launch reopens this tab, and the menu is
    	// closed.
    	if(index == 0 || index == 2){
    		playerBottomLayout.setVisibility(View.VISIBLE);
    	}else{
    		playerBottomLayout.setVisibility(View.GONE);
    	}
        titleView.setText(menuTitles[index].toString());
        app.putPreference("MainChoose", "" + index);
        mainPager.setCurrentItem(index);
        this.hideMenu();
    }
    
    ////滑动
    private void setupPager() {
        // With four pages, an offscreen limit of 3 keeps every fragment alive, so switching tabs
        // does not rebuild them.
        pagerAdapter = new ChooseRoomPagerAdapter(this.getSupportFragmentManager(),fragments3);
        mainPager.setAdapter(pagerAdapter);
        mainPager.setOffscreenPageLimit(3);
    }
    
    /**
     * Does nothing when app.playerBinder is null: no listeners are set and the bar keeps its
     * earlier state. Otherwise it shows one of three states: playing a valid track, stopped on a
     * valid track, or no track.
     */
    private void refreshBottomPlayer() {
        // 读取播放列表
        musicList = app.getPlayList();
        if (app.playerBinder != null) {
            // The cover opens PlayerActivity with PLAYER_CODE "0" while playing and "2" otherwise.
            musicImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        if (app.playerBinder.isPlaying()) {
                            Intent intent = new Intent(NewMainActivity.this, PlayerActivity.class);
                            intent.putExtra("PLAYER_CODE", "0");
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(NewMainActivity.this, PlayerActivity.class);
                            intent.putExtra("PLAYER_CODE", "2");
                            startActivity(intent);
                        }
                }
            });
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (musicList != null) {
                        app.playerBinder.playNext();
                    }
                }
            });
            // Pausing swaps in the play icon at once. When stopped, it resumes if anything is
            // buffered (getBufferProgress() > 0); otherwise it binds progressBar2 and starts the
            // synced index from 0. Either way the pause icon is shown without waiting for a
            // broadcast.
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (app.playerBinder != null && musicList != null) {
                        if (app.playerBinder.isPlaying()) {
                            app.playerBinder.pausePlayback();
                            playButton.setImageResource(R.drawable.icon_player_bottom_play);
                        } else {
                            if (app.playerBinder.getBufferProgress() > 0) {
                                app.playerBinder.resumeAt(0);
                            } else {
                                app.playerBinder.bindProgressBar(progressBar2);
                                app.playerBinder.playAt(
                                        app.playerBinder.syncIndex(), 0);
                            }
                            playButton.setImageResource(R.drawable.icon_player_bottom_pause);
                        }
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
            
            // 没有播放和播放记录时显示
            if (app.playerBinder.isPlaying() && musicList != null && app.playerBinder.syncIndex() >= 0
                    && app.playerBinder.syncIndex() < musicList.size()) {
                System.out.println("在播放");
                noMusicListText.setVisibility(View.GONE);
                musicLayout.setVisibility(View.VISIBLE);
                playButton.setImageResource(R.drawable.icon_player_bottom_pause);
                imageLoader.showImageAsync(this, musicImage,
                        musicList.get(app.playerBinder.syncIndex()).getMusicimg(), R.drawable.icon_music_noimg);
                musicNameText.setText(musicList.get(app.playerBinder.syncIndex()).getMusicname());
                musicianNameText.setText(musicList.get(app.playerBinder.syncIndex())
                        .getMusicuser());
            } else {
                // A track is known but not playing: show its details with the enabled play,
                // previous and next icons.
                if (musicList != null && app.playerBinder.syncIndex() >= 0
                        && app.playerBinder.syncIndex() < musicList.size()) {
                    musicLayout.setVisibility(View.VISIBLE);
                    noMusicListText.setVisibility(View.GONE);
                    imageLoader.showImageAsync(this, musicImage,
                            musicList.get(app.playerBinder.syncIndex()).getMusicimg(), R.drawable.icon_music_noimg);
                    musicNameText.setText(musicList.get(app.playerBinder.syncIndex()).getMusicname());
                    musicianNameText.setText(musicList.get(app.playerBinder.syncIndex())
                            .getMusicuser());
                    playButton.setImageResource(R.drawable.icon_player_bottom_play);
                    lastButton.setImageResource(R.drawable.icon_player_bottom_last);
                    nextButton.setImageResource(R.drawable.icon_player_bottom_next);
                } else {
                    // No usable track: hide the track views, reset progress and show the "no"
                    // variants of the icons; tapping the hint opens PlayerActivity with code "2".
                    musicLayout.setVisibility(View.GONE);
                    noMusicListText.setVisibility(View.VISIBLE);
                    noMusicListText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(NewMainActivity.this, PlayerActivity.class);
                            intent.putExtra("PLAYER_CODE", "2");
                            startActivity(intent);
                        }
                    });
                    progressBar2.setProgress(0);
                    playButton.setImageResource(R.drawable.icon_player_bottom_no_play);
                    lastButton.setImageResource(R.drawable.icon_player_bottom_no_last);
                    nextButton.setImageResource(R.drawable.icon_player_bottom_no_next);
                }
            }
        }
    }
    
    /**
     * currentProgress is the last positive progress value broadcast; duration is the last value
     * from UPDATE_DURATION.
     */
    private int currentProgress;
    private int duration;
    /**
     * Holds a percentage from 0 to 100: the duration broadcast sets max to 100 and the progress
     * broadcast scales into that range.
     */
    public SeekBar progressBar2;
    
    class PlaybackReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context receiverContext, Intent intent) {
            String action = intent.getAction();
            if ("com.jalsarex.music.UPDATE_PROGRESS".equals(action)) {
                int progress = intent.getIntExtra("com.jalsarex.music.UPDATE_PROGRESS",
                        0);
                // Before the binder exists, a progress broadcast only triggers
                // app.connectPlayer(), and the bar is left unchanged.
                if (app.playerBinder == null) {
                    app.connectPlayer();
                } else {
                    if (progress > 0 && app.playerBinder.getDuration() > 0) {
                        currentProgress = progress;
                        // Example: progress 30000 with duration 120000 gives 30000*100/120000 =
                        // 25. The product is int arithmetic, so it stays exact only while progress
                        // is below about 21.4 million.
                        progressBar2.setProgress(progress * 100 / app.playerBinder.getDuration());
                    }
                }
            } else if ("com.jalsarex.music.UPDATE_CURRENT_MUSIC".equals(action)) {
                // Any non-null list shows the track views; the lookups are wrapped so that a null
                // binder or an out-of-range index is printed and the previous track text stays.
                musicList = app.getPlayList();
                if (musicList != null) {
                    musicLayout.setVisibility(View.VISIBLE);
                    noMusicListText.setVisibility(View.GONE);
                    if (app.playerBinder != null && app.playerBinder.isPlaying()) {
                        playButton.setImageResource(R.drawable.icon_player_bottom_pause);
                    } else {
                        playButton.setImageResource(R.drawable.icon_player_bottom_play);
                    }
                    lastButton.setImageResource(R.drawable.icon_player_bottom_last);
                    nextButton.setImageResource(R.drawable.icon_player_bottom_next);
                    
                    try {
                        imageLoader.showImageAsync(NewMainActivity.this, musicImage,
                                musicList.get(app.playerBinder.syncIndex()).getMusicimg(), R.drawable.icon_music_noimg);
                        musicNameText.setText(musicList.get(app.playerBinder.syncIndex()).getMusicname());
                        musicianNameText.setText(musicList.get(app.playerBinder.syncIndex())
                                .getMusicuser());
                        progressBar2.setProgress(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } 
            else if ("com.jalsarex.music.UPDATE_DURATION".equals(action)) {
                // The bar's max is fixed at 100 because progress arrives as a percentage;
                // duration/1000 goes to the log and to app.setTabIndex, for example 185000 becomes
                // 185.
                duration = intent.getIntExtra("com.jalsarex.music.UPDATE_DURATION", 0);
                int m = duration / 1000;
               
                Log.v(tag, "[Main ProgressReciver] Receive duration : " + m);
                progressBar2.setMax(100);
                app.setTabIndex(duration/1000);
            }
        }
    }
    
    /**
     * Listens for the three playback actions that PlaybackReceiver.onReceive handles; the receiver
     * is kept in playbackReceiver so onDestroy can unregister it.
     */
    private void registerPlaybackReceiver() {
        playbackReceiver = new PlaybackReceiver();
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("com.jalsarex.music.UPDATE_PROGRESS");
        iFilter.addAction("com.jalsarex.music.UPDATE_DURATION");
        iFilter.addAction("com.jalsarex.music.UPDATE_CURRENT_MUSIC");
        getApplicationContext().registerReceiver(playbackReceiver, iFilter);
    }
    
    private PlaybackReceiver playbackReceiver;

    @Override
    protected void onDestroy() {
        // Clearing the field after unregistering ensures the same receiver is never unregistered
        // twice, which Android rejects with an IllegalArgumentException.
        if (playbackReceiver != null) {
            getApplicationContext().unregisterReceiver(playbackReceiver);
            playbackReceiver = null;
        }
        super.onDestroy();
    }
    
    
    /**
     * Greys the title bar, shows the menu and fades it in; the blur is taken when the fade starts,
     * so it captures the pager the menu covers.
     */
    private void showMenu(){
    	titleBackLayout.setBackgroundColor(Color.parseColor( "#F3F3F3"));
        mainMenu.setVisibility(View.VISIBLE);
        AlphaAnimation onAnim = (AlphaAnimation)AnimationUtils.loadAnimation(this, R.anim.action_main_menu_alpha_on);
        AlphaAnimation offAnim = (AlphaAnimation)AnimationUtils.loadAnimation(this, R.anim.action_main_menu_alpha_off);
        mainMenu.startAnimation(onAnim);
        onAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {
                NewMainActivity.this.blurBackground(bgImage);
            }
            @Override public void onAnimationRepeat(Animation animation) {}
            @Override public void onAnimationEnd(Animation animation) {
                mainMenu.clearAnimation();
            }
        });
    }
    
    /**
     * Fades the menu out; only when the fade ends does the menu become GONE and the title bar go
     * back to white, undoing showMenu.
     */
    private void hideMenu() {
        AlphaAnimation onAnim = (AlphaAnimation)AnimationUtils.loadAnimation(this, R.anim.action_main_menu_alpha_on);
        AlphaAnimation offAnim = (AlphaAnimation)AnimationUtils.loadAnimation(this, R.anim.action_main_menu_alpha_off);
        mainMenu.startAnimation(offAnim);
        offAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation){}
            @Override public void onAnimationRepeat(Animation animation){}
            @Override public void onAnimationEnd(Animation animation){
                mainMenu.clearAnimation();
                mainMenu.setVisibility(View.GONE);
                titleBackLayout.setBackgroundColor(Color.parseColor( "#FFFFFF"));
            }
        });
    }
}
