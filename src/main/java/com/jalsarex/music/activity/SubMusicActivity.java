/*
 * Shows song charts (weekly or monthly) and a paged list of the newest songs, loaded through
 * ApiTask and shown by a MusicListAdapter over musicList8. onClick turns tab and chart button
 * presses into one of the three loaders. Each loader's callback replaces musicList8 and the
 * adapter, except that newest-music pages after the first are merged by appendMoreMusic.
 * Long-lived state is shared through fields: currentIndex marks the song whose menu dialog is
 * open, and it is read by the share, like, comment, album and play-next actions. Play-next edits
 * the app play list around the player's current position through insertMusicAfter.
 */
package com.jalsarex.music.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.acitivtynew.NewAlbumActivity;
import com.jalsarex.music.application.JalsarexApplication;
import com.jalsarex.music.adapter.MusicListAdapter;
import com.jalsarex.music.adapter.ShareMenuAdapter;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.entity.AllNum;
import com.jalsarex.music.entity.MusicDo;
import com.jalsarex.music.entity.data.TMusic;
import com.jalsarex.music.service.PlayerService;
import com.jalsarex.music.utils.MyLog;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.task.ApiTask;
import com.jalsarex.music.widget.pullableview.PullToRefreshLayout;
import com.jalsarex.music.widget.pullableview.PullableListView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMusic;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * 音乐榜单（周榜/月榜）与最新音乐页面
 */
public class SubMusicActivity extends BaseActivity implements
		View.OnClickListener ,PullToRefreshLayout.OnRefreshListener{
      /**
       * The selected chart button always gets red text and selectedIcon, and the other gets black
       * text and normalIcon. Every handler below sets both buttons together so the pair never
       * disagree.
       */
      private Button monthButton; 
 	 private Button weekButton;
 	 private LinearLayout centerTabBar;
     private PullableListView listView;
     private TextView playAllText;
     private ImageView playAllImage;
     private LinearLayout playAllLayout;
     private RelativeLayout rankingLayout ;
	 private PlayerService.PlayerBinder playerBinder ;
     private Drawable selectedIcon ;
     private Drawable normalIcon ;
 	 private RelativeLayout hotBtn;
 	 private RelativeLayout newBtn;
 	 private TextView hotMusicText;
 	 private TextView newMusicText;
 	 private View hotMusicLine;
 	 private View newMusicLine;
 	 /**
 	  * The list currently on screen. Play-all and every menu action index into it. It stays null
 	  * until a loader callback fills it.
 	  */
 	 private List<MusicDo> musicList8 = null;
 	 /**
 	  * Holds only the most recent newest-music page after page 1, until appendMoreMusic copies it
 	  * into musicList8.
 	  */
 	 private List<MusicDo> moreMusicList = null;
 	 /**
 	  * Next newest-music page to request. new_btn resets it to 1, and appendMoreMusic raises it by
 	  * one after each response that has data.
 	  */
 	 private int pageNo=1;
 	 private RelativeLayout loadMoreLayout;
 	 private PullToRefreshLayout refreshLayout;
 	 /**
 	  * True while the newest tab is active. onPullUpToLoadMore reads it to decide whether pulling
 	  * up fetches another page.
 	  */
 	 private boolean newMusicMode = false;
 	 private MusicListAdapter musicAdapter;
 	 private ImageButton commonBtn;
 	 private ImageButton searchBtn;
 	 private Button appNameBtn;
 	 private Dialog dialog;
     private View dialogView;
     private ListView menuList;
     private Button cancelBtn;
    private  List<String> menuItems;
    private ShareMenuAdapter musicerAdapter;
     List<AllNum> allNums ;
     /**
      * Position in musicList8 of the song whose menu is open. showMenuDialog sets it, and the
      * share listener, like, comment, album and play-next actions read it later, after their
      * requests return.
      */
     private int currentIndex = 0;
    /**
     * One icon per menu row, in the same order as menuItems in showMenuDialog. Entry 1, the like
     * row, is switched between the liked and normal icons by checkLikeStatus and doMusicerLike.
     */
    private int[] menuIcons = new int[] {
            R.drawable.icon_musician_menu_share,
            R.drawable.icon_music_menu_like,R.drawable.icon_music_menu_comment,R.drawable.icon_music_menu_album,R.drawable.icon_music_menu_play_later
               };

	@Override
	public int getLayoutId() {
		return R.layout.fact_submusic;
	}

	@Override
	public void initView(View mainView) {
        listView = mainView.findViewById(R.id.sub_musicer_list);
        // The footer is added here, before any loader has set an adapter on the list.
        View footer = getLayoutInflater().inflate(R.layout.iv_footview,null);
        listView.addFooterView(footer);
		commonBtn = mainView.findViewById(R.id.btn_common);
		searchBtn =  mainView.findViewById(R.id.search_btn);
		searchBtn.setOnClickListener(this);
		appNameBtn = mainView.findViewById(R.id.app_name);
		appNameBtn.setVisibility(View.GONE);
		centerTabBar = mainView.findViewById(R.id.center_tab_bar);
		centerTabBar.setVisibility(View.VISIBLE);
		playAllText = mainView.findViewById(R.id.list_layout_txt);
		playAllText.setText(" 播放全部");
		playAllImage = mainView.findViewById(R.id.list_layout_img);
		playAllImage.setBackgroundResource(R.drawable.icon_play_all);
		playAllLayout = mainView.findViewById(R.id.list_layout);
		playAllLayout.setOnClickListener(this);
		rankingLayout  = mainView.findViewById(R.id.ranking_list_layout);
		rankingLayout.setVisibility(View.VISIBLE);
        hotBtn = mainView.findViewById(R.id.hot_btn);
        newBtn = mainView.findViewById(R.id.new_btn);
        hotMusicText = mainView.findViewById(R.id.hot_music_btn);
        newMusicText = mainView.findViewById(R.id.new_music_btn);
        hotMusicLine =  mainView.findViewById(R.id.hot_music_bottom_line);
        newMusicLine =  mainView.findViewById(R.id.new_music_bottom_line);
        hotMusicText.setText("热门音乐");
        newMusicText.setText("最新音乐");
        monthButton = mainView.findViewById(R.id.ranking_list_month);
        weekButton = mainView.findViewById(R.id.ranking_list_week);
		monthButton.setOnClickListener(this);
		weekButton.setOnClickListener(this);
		hotBtn.setOnClickListener(this);
		newBtn.setOnClickListener(this);
		// The binder is read once here. addToPlayQueue uses this copy and skips its play-list
		// edits when it is null, while the play-all click reads app.playerBinder again each time.
		playerBinder = app.playerBinder ;
        Resources res = getResources();
        selectedIcon = res.getDrawable(R.drawable.icon_ranking_list_click);
        // setCompoundDrawables draws with the bounds already set on the drawable, so both icons
        // need explicit bounds (their minimum size) before the chart buttons can show them.
        selectedIcon.setBounds(0, 0, selectedIcon.getMinimumWidth(), selectedIcon.getMinimumHeight());
        normalIcon = res.getDrawable(R.drawable.icon_ranking_list_normal);
        normalIcon.setBounds(0, 0, normalIcon.getMinimumWidth(), normalIcon.getMinimumHeight());
		refreshLayout = (PullToRefreshLayout) mainView.findViewById(R.id.refresh_view);
		loadMoreLayout = (RelativeLayout) mainView.findViewById(R.id.load_more);
        refreshLayout.setOnRefreshListener(this);
	}

	@SuppressLint("NewApi")
	@Override
	public void initSwipeBack(Context mContext) {
		// Startup selects the hot tab with the weekly chart highlighted, then loads the current
		// week's chart.
		updateTabs(0);
		monthButton.setTextColor(Color.BLACK);
		weekButton.setTextColor(Color.RED);
		weekButton.setCompoundDrawables(selectedIcon,null,null,null);
		monthButton.setCompoundDrawables(normalIcon,null,null,null);
		loadWeeklyRanking(Utils.getWeekOfYear());
		super.initSwipeBack(mContext);
		
	}

	  @Override
	    protected void onRestoreInstanceState(Bundle savedInstanceState) {
		  // Restoring saved state repeats the startup selection and reloads the current week's
		  // chart, rather than rebuilding the earlier tab.
		  updateTabs(0);
		  monthButton.setTextColor(Color.BLACK);
			weekButton.setTextColor(Color.RED);
			weekButton.setCompoundDrawables(selectedIcon,null,null,null);
			monthButton.setCompoundDrawables(normalIcon,null,null,null);
			loadWeeklyRanking(Utils.getWeekOfYear());
	        super.onRestoreInstanceState(savedInstanceState);
	    }
	    
	private void loadNewestMusic() {
	       HashMap<String, String> senderParams01 = new HashMap<String, String>();
	        senderParams01.put("type", "newest");
	        // Records an analytics event tagged with type "newest". The weekly and monthly loaders
	        // send the same event with their own type.
	        MobclickAgent.onEvent(this, "billboard_music_type", senderParams01);
			//打开最新音乐
            SortedMap<String, String> map = new TreeMap<String, String>();
            map.put("", "app/v1/song/ranking/list?");
            map.put("pageNo=", pageNo+"");
            map.put("pageSize=", "50");

            ApiTask task = new ApiTask(this) {

                @Override
                protected void onPostExecute(JSONObject json) {
                    super.onPostExecute(json);

                    // A null reply or one without "data" changes nothing, so pageNo does not
                    // advance and the same page is requested again on the next pull.
                    if (json != null && json.get("data") != null) {
                    // Page 1 replaces musicList8. Later pages are parsed into moreMusicList so
                    // appendMoreMusic can append them to the list already shown.
                    if (pageNo>1){
                    moreMusicList = Utils.getResults(SubMusicActivity.this, json,MusicDo.class);
					}else {
                        musicList8 = Utils.getResults(SubMusicActivity.this, json,MusicDo.class);
                        musicAdapter = new MusicListAdapter(SubMusicActivity.this, musicList8);
                        listView.setAdapter(musicAdapter);
                        listView.setVisibility(View.VISIBLE);
					}

					// This also runs after page 1. There both pageNo>1 branches are skipped and
					// pageNo simply becomes 2.
					appendMoreMusic();
                    }
                }

            };
            task.setHttpMethod("GET");
            task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, map);
						
		}
	    /**
	     * 合并下一页数据并更新页码
	     */
	    private void appendMoreMusic() {
		// Rows are merged only when a later page is non-empty. An empty later page still scrolls
		// and advances pageNo below.
		if (pageNo>1 && moreMusicList!=null && moreMusicList.size()>0) {
			refreshLayout.loadMoreFinish(0);
			for (int i = 0; i < moreMusicList.size(); i++) {
				// New rows go into musicList8, the list the current adapter already holds, so
				// notifyDataSetChanged shows them without building a new adapter.
				musicList8.add(moreMusicList.get(i));
			}
			musicAdapter.notifyDataSetChanged();
	    }
			if(pageNo>1){
			// This scrolls to five rows before the first row of the new page. For example, pageNo
			// 2 gives (2-1)*50-5 = 45, and the new rows start at 50. The 50 must match the
			// pageSize sent in loadNewestMusic.
			listView.setSelection((pageNo-1)*50-5);}
			// After page 1 loads, pageNo is 2, so the next pull-up asks for page 2, and so on.
			pageNo = pageNo+1;
	}
	    
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 热门音乐播放全部按钮
		case R.id.list_layout:
			// Play-all needs a non-empty list and a bound player. It saves the shown list as the
			// play list, refreshes the bottom bar only if that save reports success, then starts
			// playback at index 0.
			if (musicList8.size() > 0 && app.playerBinder != null) {
				if (!app.playerBinder.isPlaying()) {
					Utils.showToast("开始播放", this);
				}
				// The list id is built from the first song's id: a first song with id 123 gives
				// "hot_123". The chart and newest lists are both saved with this prefix.
				if (app.saveMusicList(musicList8,"hot_"+musicList8.get(0).getId())) {
					List<TMusic> list8 = app.getPlayList();
					updateBottomBar(list8, 0);
				}
				app.playerBinder.bindProgressBar(progressBar);
				app.playerBinder.playAt(0,0);
				musicAdapter.notifyDataSetChanged();
			}
			break;
		// 月榜按钮
		case R.id.ranking_list_month:
			weekButton.setTextColor(Color.BLACK);
			monthButton.setTextColor(Color.RED);
			monthButton.setCompoundDrawables(selectedIcon, null, null, null);
			weekButton.setCompoundDrawables(normalIcon, null, null, null);
			// Switching to the monthly chart only changes the button styles and reloads. The
			// hot-tab state and the play-all label stay as they were until the reply arrives.
			loadMonthlyRanking();
			break;
		// 周榜按钮
		case R.id.ranking_list_week:
			monthButton.setTextColor(Color.BLACK);
			weekButton.setTextColor(Color.RED);
			weekButton.setCompoundDrawables(selectedIcon, null, null, null);
			monthButton.setCompoundDrawables(normalIcon, null, null, null);
			loadWeeklyRanking(Utils.getWeekOfYear());
			break;
		// 返回按钮
		case R.id.search_btn:
            finish();
			break;
        case R.id.hot_btn:
            // Returning to the hot tab highlights the weekly chart, shows the chart bar, turns off
            // newest-music paging and hides the load-more view before reloading the current week.
            // pageNo is left alone here because new_btn resets it.
            updateTabs(0);
            monthButton.setTextColor(Color.BLACK);
            weekButton.setTextColor(Color.RED);
            weekButton.setCompoundDrawables(selectedIcon,null,null,null);
            monthButton.setCompoundDrawables(normalIcon,null,null,null);
            rankingLayout.setVisibility(View.VISIBLE);
            playAllText.setText(" 播放全部");
            newMusicMode = false;
            loadMoreLayout.setVisibility(View.GONE);
            loadWeeklyRanking(Utils.getWeekOfYear());
            break;
        //新发布跳转
        case R.id.new_btn:
            // In the newest tab the chart bar is hidden, so both chart buttons are set back to the
            // unselected style. pageNo is set to 1 so that the first reply replaces the list
            // instead of appending to it.
            updateTabs(1);
			weekButton.setTextColor(Color.BLACK);
			monthButton.setTextColor(Color.BLACK);
			monthButton.setCompoundDrawables(normalIcon, null, null, null);
			weekButton.setCompoundDrawables(normalIcon, null, null, null);
			rankingLayout.setVisibility(View.GONE);
            playAllText.setText(" 播放全部");
            newMusicMode = true;
            loadMoreLayout.setVisibility(View.VISIBLE);
            pageNo = 1;
            loadNewestMusic();
            break;
		}
	}

    /**
     * Index 0 marks the hot tab and 1 the newest tab. The active tab shows its underline and
     * R.color.black text, and the other tab gets R.color.txt_font_bg. Any other index hides both
     * lines.
     */
    public void updateTabs(int index){
        int cyan = getResources().getColor(R.color.txt_font_bg);
        int red = getResources().getColor(R.color.black);
        hotMusicLine.setVisibility(index == 0?View.VISIBLE:View.GONE);
        newMusicLine.setVisibility(index == 1?View.VISIBLE:View.GONE);
        hotMusicText.setTextColor(index == 0? red: cyan);
        newMusicText.setTextColor(index == 1? red: cyan);
    }

	/**
	 * param is sent as the week value, taken from Utils.getWeekOfYear by every caller. The reply
	 * replaces musicList8 and the adapter, and an empty result hides the list.
	 */
	private void loadWeeklyRanking(String param){
		HashMap<String, String> senderParams02 = new HashMap<String, String>();
		senderParams02.put("type", "week");
		MobclickAgent.onEvent(this, "billboard_music_type", senderParams02);

        SortedMap<String, String> map = new TreeMap<String, String>();
        map.put("", "app/v1/song/ranking/list?");
        map.put("week="  , param);

        ApiTask task = new ApiTask(this) {

            @Override
            protected void onPostExecute(JSONObject json) {
                super.onPostExecute(json);

                if (json != null && json.get("data") != null) {

                    musicList8 = Utils.getResults(SubMusicActivity.this, json,MusicDo.class);
                    if (musicList8 != null && musicList8.size() > 0) {
                        listView.setVisibility(View.VISIBLE);
                        musicAdapter = new MusicListAdapter(SubMusicActivity.this, musicList8);
                        listView.setAdapter(musicAdapter);
                        // The label shows the count only for 50 songs or fewer: 30 songs gives "
                        // 播放全部(TOP 30)". A longer list keeps whatever label was set before.
                        if(musicList8.size() <= 50){
                            playAllText.setText(" 播放全部" + "(TOP " + musicList8.size() + ")");
                        }
                    } else {
                        listView.setVisibility(View.GONE);
                    }
                }
            }

        };
        task.setHttpMethod("GET");
        task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, map);
	}
	
	private void loadMonthlyRanking() {
		HashMap<String, String> senderParams03 = new HashMap<String, String>();
		senderParams03.put("type", "month");
		MobclickAgent.onEvent(this, "billboard_music_type", senderParams03);

        SortedMap<String, String> map = new TreeMap<String, String>();
        map.put("", "app/v1/song/ranking/list?");
        // Calendar.MONTH counts from 0, so adding 1 gives 1 to 12. For example, March gives 2 + 1
        // = 3.
        map.put("month="  , (Calendar.getInstance().get(Calendar.MONTH)+1) + "");

        ApiTask task = new ApiTask(this) {

            @Override
            protected void onPostExecute(JSONObject json) {
                super.onPostExecute(json);

                // Apart from the month parameter and the analytics type, this callback handles the
                // reply exactly as the weekly one does.
                if (json != null && json.get("data") != null) {

                    musicList8 = Utils.getResults(SubMusicActivity.this, json,MusicDo.class);
                    if (musicList8 != null && musicList8.size() > 0) {
                        listView.setVisibility(View.VISIBLE);
                        musicAdapter = new MusicListAdapter(SubMusicActivity.this, musicList8);
                        listView.setAdapter(musicAdapter);
                        if(musicList8.size() <= 50){
                            playAllText.setText(" 播放全部" + "(TOP " + musicList8.size() + ")");
                        }
                    } else {
                        listView.setVisibility(View.GONE);
                    }
                }
            }

        };
        task.setHttpMethod("GET");
        task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, map);
		}
	    

    /**
     * 查找当前的歌在歌单里的位置
     */
    private int findMusicIndex(int index){

        // The song at index in the app is found by music id in the play list. The loop keeps the
        // last match, and 0 is returned when there is none. The local currentIndex hides the field
        // of the same name.
        List<TMusic> playList = app.getPlayList() ;
        TMusic music = app.getMusicAt(index) ;
        int currentIndex = 0 ;
        for(int i = 0 ; i <app.getPlayList().size();i++){
            if(playList.get(i).getMusicid() == music.getMusicid()){
                currentIndex = i ;
            }
        }
        return currentIndex ;
    }

	@Override
    public void onPullDownToRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Pulling down reloads nothing. The refresh state ends at once.
		pullToRefreshLayout.refreshFinish(0);
	    }

    @Override
    public void onPullUpToLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		 // On the chart tabs pull-up ends at once. On the newest tab it requests the next page,
		 // and a Handler on this thread ends the load-more state after 2000 ms, whether or not the
		 // reply has come.
		 if(!newMusicMode){
			 pullToRefreshLayout.loadMoreFinish(0);
		 }else{
			 loadNewestMusic();
			 new Handler() {
				 @Override
				 public void handleMessage(Message msg) {
					 pullToRefreshLayout.loadMoreFinish(0);
				 }
			 }.sendEmptyMessageDelayed(0, 2000);
		 }
    }
    
    /**
     * The like-status request runs in the background and the menu opens straight away.
     * menuIcons[1] is read only when loadAllNum's callback builds the menu adapter, so the icon
     * shown depends on which reply comes first.
     */
    public void checkLikeStatus(String countPage, String superId, String page, final int position) {
        SortedMap<String, String> map = new TreeMap<String, String>();
        map.put("", "iosUser_getMusicerByLoverFlag.do?");
        map.put("countPage=", countPage);
        map.put("superId=", superId);
        map.put("page=", page);

        ApiTask task = new ApiTask(this) {

            @Override
            protected void onPostExecute(JSONObject json) {
                super.onPostExecute(json);

                if (json != null && json.get("data") != null) {
                    Object code = json.get("code");
                    if (code.equals("000000")) {
                        menuIcons[1] = R.drawable.icon_collect_click;
                    } else {
                        menuIcons[1] = R.drawable.icon_music_menu_like;
                    }
                }
            }

        };
        task.setShowProgress(false);
        task.setHttpMethod("GET");
        task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, map);
        task.setCache(false);
        showMenuDialog(position);
    }
    
    public void showMenuDialog(int position){
        // Each call builds a new dialog and replaces the dialog, dialogView and menuList fields.
        // Callbacks still pending therefore act on the newest dialog.
        dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_musician_main, null);
        menuList = (ListView)dialogView.findViewById(R.id.musician_menu_list);
        cancelBtn = (Button)dialogView.findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

       // Row order must match menuIcons and the positions handled in loadAllNum's click listener:
       // share, like, comment, album, play next.
       menuItems = new ArrayList<String>();
        menuItems.add("分享音乐");
        menuItems.add("喜欢");
        menuItems.add("评论");
        menuItems.add("来自专辑：");
        menuItems.add("下一首播放");
        // Set before any request starts, so every later callback for this menu reads the same
        // song.
        currentIndex = position;
        // The menu rows and their clicks are set up only in this request's callback. Until the
        // response arrives, the menu shows no rows.
        loadAllNum("0", musicList8.get(position).getId() + "");

        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(dialogView);
        Window dialogWindow = dialog.getWindow();
        // Gravity BOTTOM with y = 0 puts the dialog flush with the bottom edge of the screen.
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.y = 0;
        dialogWindow.setAttributes(lp);
        dialog.show();

        Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        // The size is applied after show(): the full display width, and a fixed height from
        // R.dimen.dimen_430_dip.
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        p.width = d.getWidth(); // 宽度设置为屏幕
        p.height = getResources().getDimensionPixelSize(R.dimen.dimen_430_dip);
        dialog.getWindow().setAttributes(p); // 设置生效

    }
    /**
     * contryPage is sent as superType. The reply's first AllNum supplies the like count shown by
     * the menu adapter, and this callback is also where row clicks are first connected.
     */
    private void loadAllNum(String contryPage, String superId) {
        SortedMap<String, String> map = new TreeMap<String, String>();
        map.put("", "indexAction_doAllNum.do?");
        map.put("superType=", contryPage);
        map.put("superId=", superId);

        ApiTask task = new ApiTask(this) {

            @Override
            protected void onPostExecute(JSONObject json) {
                super.onPostExecute(json);

                if (json != null && json.get("data") != null) {
                    allNums = Utils.getResults(SubMusicActivity.this, json,
                            AllNum.class);
                    // An empty result shows "0". A first entry with lovesNum 12 gives the adapter
                    // "12".
                    musicerAdapter = new ShareMenuAdapter(SubMusicActivity.this, menuItems, menuIcons, allNums.isEmpty() ? "0" : allNums.get(0).getLovesNum() + "");
                    menuList.setAdapter(musicerAdapter);
                    menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {
                            switch (position) {
                                case 0:
                                    shareMusic(musicList8.get(currentIndex));
                                    break;
                                case 1:
                                    // Liking needs a logged-in user, whose id is sent as
                                    // countPage. Otherwise the user is sent to log in.
                                    if (app.isLoggedIn(SubMusicActivity.this)) {
                                        doMusicerLike("" + app.getLoginUserId(SubMusicActivity.this),
                                                musicList8.get(currentIndex).getId() + "");
                                    } else {
                                        redirectToLogin();
                                    }
                                    break;
                                case 2:
                                    Intent comment = new Intent(SubMusicActivity.this,
                                            MusicerCommentActivity.class);
                                    // The comment screen gets the song id as superId, the song's
                                    // share count under "likeNum", and superType "4".
                                    comment.putExtra("superId", musicList8.get(currentIndex).getId() + "");
                                    comment.putExtra("likeNum", musicList8.get(currentIndex).getShare_count() + "");
                                    comment.putExtra("superType", "4");
                                    startActivity(comment);
                                    break;
                                case 3:
                                    Intent goAlbum = new Intent(SubMusicActivity.this,
                                            NewAlbumActivity.class);
                                    goAlbum.putExtra("AblumId", musicList8.get(currentIndex).getAlbumId()+ "");
                                    startActivity(goAlbum);
                                    break;
                                case 4:
                                    // Play-next inserts the selected song after the one the player
                                    // is on.
                                    addToPlayQueue();
                                    break;
                            }
                            // The dialog closes after any row. For the like row, doMusicerLike's
                            // reply opens a fresh menu through showMenuDialog.
                            dialog.dismiss();
                        }
                    });
                }
            }

        };
        task.setShowProgress(false);
        task.setHttpMethod("GET");
        task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, map);
        task.setCache(false);
    }
    
    /**
     * The like toggle is a POST. Reply code "000000" sets the liked icon and "999999" the normal
     * icon, and both reopen the menu for currentIndex. "111111" sends the user to log in, and any
     * other code does nothing.
     */
    private void doMusicerLike(String countPage, String superId) {
        SortedMap<String, String> map = new TreeMap<String, String>();
        map.put("", "iosUser_doMusicerLike.do?");
        map.put("countPage=", countPage);
        map.put("superId=", superId);
        map.put("page=", "0");

        ApiTask task = new ApiTask(this) {

            @Override
            protected void onPostExecute(JSONObject json) {
                super.onPostExecute(json);

                if (json != null && json.get("data") != null) {
                    Object code = json.get("code");
                    if (code.equals("000000")) {
                        menuIcons[1] = R.drawable.icon_collect_click;
                        showMenuDialog(currentIndex);
                    } else if (code.equals("999999")) {
                        menuIcons[1] = R.drawable.icon_music_menu_like;
                        showMenuDialog(currentIndex);
                    } else if (code.equals("111111")) {
                        redirectToLogin();
                    }
                }
            }

        };
        task.setShowProgress(false);
        task.setHttpMethod("POST");
        task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, map);
        task.setCache(false);
    }
    
    private void shareMusic(MusicDo md){
        // The song's fields are passed through in the order shareToPlatforms expects. musicType is
        // not read there.
        shareToPlatforms(md.getSinger(), md.getSongUrl(),md.getSongName(),md.getAlbumImg(), md.getShareUrl(),"音乐");
	}

	protected void shareToPlatforms(final String singer, String songUrl, final String songName, final String albumImg, final String url, String musicType) {

        StringBuilder imgBuilder = new StringBuilder();
        try {
            // The path is URL-encoded, then %3A, %25 and %2F are turned back into ":", "%" and
            // "/". This keeps slashes, colons and existing escapes while other characters stay
            // encoded. For example "a b/c" encodes to "a+b%2Fc" and ends as "a+b/c", and an
            // existing "%20" becomes "%2520" and then "%20" again.
            imgBuilder.append("https://www.songsite.example/").append(URLEncoder.encode(Utils.str2PlayerStr(songUrl), "utf-8").replace("%3A", ":")
                    .replace("%25", "%").replace("%2F", "/").toString());
            System.out.println("-------"+imgBuilder.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        
        StringBuilder albumBuilder = new StringBuilder();
        try {
            albumBuilder.append("https://www.songsite.example/").append(URLEncoder.encode(Utils.str2PlayerStr(albumImg), "utf-8").replace("%3A", ":")
                    .replace("%25", "%").replace("%2F", "/").toString());
            System.out.println("-------"+albumBuilder.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        
        // One UMusic is built before the share board opens and is captured by the board callback
        // for every platform except SHARE_MEDIA.SINA.
        final UMusic music = new UMusic(imgBuilder.toString());
        music.setTitle(songName);
        music.setmTargetUrl(Utils.str2HexStr(url));
        music.setThumb(new UMImage(this,albumBuilder.toString()));
        music.setDescription(singer);
        new ShareAction(this)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE
                        , SHARE_MEDIA.WEIXIN_FAVORITE, SHARE_MEDIA.SINA, SHARE_MEDIA.QQ)
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA platform) {
                    	// SHARE_MEDIA.SINA gets a text-only post with singer, song name and the
                    	// Utils.str2HexStr form of the share url. Every other platform gets the
                    	// singer as text plus the music media.
                    	if(platform == SHARE_MEDIA.SINA){
                            new ShareAction(SubMusicActivity.this)
                                    .setPlatform(platform)
                                    .withText("分享"+singer+"的单曲"+songName+":"+Utils.str2HexStr(url)+"（来自@SONGSITE）")
                                    .setCallback(shareListener).share();
                    	}else{
                    		 new ShareAction(SubMusicActivity.this)
                                     .setPlatform(platform)
                                     .withText(singer)
                                     .withMedia(music)
                                     .setCallback(shareListener).share();
                    	}
                    }
                }).open();
    }
    
    /**
     * onStart asks the server to count one share of the selected song. Its reply then reloads the
     * menu counts through addShareNum and loadAllNum.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
				addShareNum("" + musicList8.get(currentIndex).getId() + "", "0");
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {

            MyLog.d("plat", "platform" + platform);

            // The result toast depends on the platform: SHARE_MEDIA.WEIXIN_FAVORITE, matched by
            // enum name, shows 收藏成功 and every other platform shows 分享成功.
            if (platform.name().equals("WEIXIN_FAVORITE")) {
                Toast.makeText(SubMusicActivity.this, " 收藏成功", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(SubMusicActivity.this, " 分享成功", Toast.LENGTH_SHORT).show();
            }
        }


        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(SubMusicActivity.this, " 分享失败", Toast.LENGTH_SHORT).show();
            if (t != null) {
                MyLog.d("throw", "throw:" + t.getMessage());
            }

        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(SubMusicActivity.this, " 取消分享", Toast.LENGTH_SHORT).show();
        }
    };
    
    /**
     * Sends the logged-in user id with the song id. A "000000" reply for superType "0" reloads the
     * counts, which rebuilds the adapter on the latest dialog's menuList.
     */
    private void addShareNum(String superId, final String superType){
        SortedMap<String, String> map = new TreeMap<String, String>();
        map.put("", "indexAction_doAddShareNum.do?");
        map.put("loginId=", app.getLoginUserId(this)+"");
        map.put("superId=", superId);
        map.put("superType=", superType);

        ApiTask task = new ApiTask(this) {

            @Override
            protected void onPostExecute(JSONObject json) {
                super.onPostExecute(json);

                if (json != null && json.get("data") != null) {
                	Object code = json.get("code");
                	if(code.equals("000000") && superType.equals("0")){
                    loadAllNum("0", musicList8.get(currentIndex).getId() + "");
                	}
                }
            }
        };
        task.setHttpMethod("GET");
        task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, map);
        task.setCache(false);
    }
    
    /**
     * Play-next. With an empty play list the song is saved under the current list id, or "single"
     * if there is none. Otherwise the song is placed after the player's current position, and the
     * branches below skip repeats or move an existing copy.
     */
    private void addToPlayQueue() {
		List<TMusic> list = app.getPlayList();
        if (list == null || list.size() <= 0) {
        	String currentListId = null;
        	if(app.getCurrentListId() != null){
        		currentListId = app.getCurrentListId();
        	}else{
        		currentListId = "single";
        	}
			// After a successful save the play mode is increased by one. The add-new branch at the
			// end does the same.
			if(app.saveMusic(musicList8.get(currentIndex),currentListId)){
				Utils.showToast("添加成功", this);
				app.setPlayMode(app.getPlayMode()+1);
			}
        } else {
        	if(playerBinder != null){
        		if(musicList8 != null && musicList8.size() > 0){
		        		// If the selected song is the one playing now, nothing changes.
		        		if(playerBinder.isPlaying() && (list.get(playerBinder.syncIndex()).getMusicid() == musicList8.get(currentIndex).getId())){
		        			Utils.showToast("当前歌曲正在播放", this);
		        		}else{
		                	// The song is already in the play list, so the branches below avoid
		                	// adding it twice.
		                	if(app.getMusicAt(musicList8.get(currentIndex).getId()) != null){

		        				// The current song is last in the list. Any existing copy must
		        				// then sit before it, so it is deleted and the insert goes after
		        				// syncIndex() - 1, which accounts for the removed entry ahead.
		        				if(playerBinder.syncIndex() + 1 >= list.size()){
			        				if(list.get(playerBinder.syncIndex()).getMusicid() == musicList8.get(currentIndex).getId()){
					        			Utils.showToast("您已添加了这首歌，无需再次操作", this);
					        		}else{
					        			app.deleteMusicById(musicList8.get(currentIndex).getId());
					        			List<TMusic> musicList = insertMusicAfter(list,playerBinder.syncIndex() - 1);
					        			if(app.replaceMusicList(musicList,app.getCurrentListId())){
											Utils.showToast("添加成功", this);
					        			}
					        		}
			        			}else if(list.get(playerBinder.syncIndex() + 1).getMusicid() == musicList8.get(currentIndex).getId()){
			        				Utils.showToast("您已添加了这首歌，无需再次操作", this);
			        			}else{
			        				if(list.get(playerBinder.syncIndex()).getMusicid() == musicList8.get(currentIndex).getId()){
					        		Utils.showToast("您已添加了这首歌，无需再次操作", this);
					        		}else{

					        			List<TMusic> musicList = null;
					        			// A copy before the current song is deleted, and the -1
					        			// makes up for it. A copy after the current song is kept,
					        			// and the new entry is inserted right after the current
					        			// position.
					        			if(playerBinder.syncIndex() > indexOfCurrentMusic(list)){
					        				app.deleteMusicById(musicList8.get(currentIndex).getId());
					        				musicList = insertMusicAfter(list,playerBinder.syncIndex() - 1);
					        			}else{
					        				musicList = insertMusicAfter(list,playerBinder.syncIndex());
					        			}
					        			if(app.replaceMusicList(musicList,app.getCurrentListId())){
											Utils.showToast("添加成功", this);
					        			}
					        		}
			        			}
		                	}else{

			                	// Not in the list yet: for list [A,B,C] with syncIndex 1 (B),
			                	// adding D gives [A,B,D,C].
			                	List<TMusic> musicList = insertMusicAfter(list,playerBinder.syncIndex());
			                	if(app.replaceMusicList(musicList, app.getCurrentListId())){
									Utils.showToast("添加成功", this);
									app.setPlayMode(app.getPlayMode() + 1);
		                		}
		                	}
		        		}
        		}
        	}
        }
	}
    
    /**
     * Returns the last position in list whose music id equals the selected song's id (musicList8
     * at currentIndex), or 0 when there is none.
     */
    private int indexOfCurrentMusic(List<TMusic> list) {
		int position = 0 ;
        for(int i = 0 ; i <list.size();i++){
            if(list.get(i).getMusicid() == musicList8.get(currentIndex).getId()){
                position = i ;
            }
        }
        return position;
	}
    
    private List<TMusic> insertMusicAfter(List<TMusic> list,int currentPosition) {
    	// The player's index is set to currentPosition before inserting. The loop then inserts a
    	// new TMusic built from the selected song after every entry with the same id as
    	// list[currentPosition], modifies list in place and returns it.
    	playerBinder.setCurrentIndex(currentPosition);
    	int size = list.size();
    	TMusic blank;
    	// The bound is the original size, so entries pushed past it are not rechecked. For [A,B,C]
    	// with currentPosition 1 the match is at i=1 and the result is [A,B,D,C].
    	for(int i = 0; i < size; i++){
    		if(list.get(currentPosition).getMusicid() == list.get(i).getMusicid()){
    			MusicDo md = musicList8.get(currentIndex);
            	blank = new TMusic();
        		blank.setUserid(0);
        		blank.setMusicid(md.getId());
        		blank.setMusicname(md.getSongName());
        		blank.setMusicurl(md.getSongUrl());
        		blank.setMusicimg(md.getAlbumImg());
        		blank.setMusicuser(md.getSinger());
        		blank.setMusicuserid(md.getOwner());
        		blank.setMusicalbum(md.getAlbumName());
        		blank.setMusicalbumid(md.getAlbumId());
        		blank.setLyricUrl(md.getLyricUrl());
        		blank.setPhoneimg(md.getAlbumImg());
        		blank.setMusicTime(md.getDuration());
        		blank.setMusicIntroduction(md.getSongUrlMp3());
        		list.add(i+1,blank);
    		}
    	}
    	return list;
	}
}
