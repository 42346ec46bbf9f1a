/*
 * Shows one musician's detail page. It reads musicianId from the launching intent, requests that
 * musician's record over HTTP and fills the header, hot-song list, member list, album strip,
 * similar-style strip and same-area strip, plus a looping banner when background images exist.
 * Network callbacks run off the UI thread and pass the parsed JSON back through runOnUiThread. The
 * first parsed record is kept in musicianDetails, and most click handlers do nothing until it is
 * set. Follow taps post to a favorite endpoint and flip a tag-based follow state, while scrolling
 * fades the title bar, head image and follow button in past the measured header height.
 */
package com.jalsarex.music.acitivtynew;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.activity.MusicianAlbumActivity;
import com.jalsarex.music.activity.MusicianLocationActivity;
import com.jalsarex.music.activity.MusicianMusicActivity;
import com.jalsarex.music.activity.MusicianStyleActivity;
import com.jalsarex.music.activity.MusicianTopicActivity;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.adapter.MusicianAlbumAdapter;
import com.jalsarex.music.adapter.MusicianMemberAdapter;
import com.jalsarex.music.adapter.MusicianMusicAdapter;
import com.jalsarex.music.adapter2.SimilarMusicianAdapter;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.entity.ADInfo;
import com.jalsarex.music.entity.MusicDo;
import com.jalsarex.music.entity.MusicianDetail;
import com.jalsarex.music.entity.data.TMusic;
import com.jalsarex.music.net.OkHttpManager;
import com.jalsarex.music.widget.RoundedImageView;
import com.jalsarex.music.utils.ListScrollUtil;
import com.jalsarex.music.utils.MyLog;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.ViewFactory;
import com.jalsarex.music.utils.binding.Bind;
import com.jalsarex.music.utils.binding.ViewBinder;
import com.jalsarex.music.utils.images.AsyncImageLoader;
import com.jalsarex.music.widget.CycleViewPager;
import com.jalsarex.music.widget.MyHorizontalScrollView;
import com.jalsarex.music.widget.ObservableScrollView;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class NewMusicianActivity extends BaseActivity implements View.OnClickListener, ObservableScrollView.ScrollViewListener {

	@Bind(R.id.bg_image)
	private ImageView bgImage;
	@Bind(R.id.title_bar_fact_musicer_details)
	private RelativeLayout titleBarLayout;
	@Bind(R.id.back_btn)
	private ImageButton backBtn;
	@Bind(R.id.musician_head)
	private RoundedImageView headImage;
	@Bind(R.id.follow_up_btn)
	private Button followUpBtn;
	@Bind(R.id.musician_name)
	private TextView nameTxt;
	@Bind(R.id.musician_introduction_txt)
	private TextView introductionTxt;
	@Bind(R.id.musician_develop_btn)
	private ImageButton developBtn;
	@Bind(R.id.musician_shuffle_play_btn)
	private Button shufflePlayBtn;
	@Bind(R.id.musician_setting_btn)
	private Button settingBtn;
	@Bind(R.id.musician_music_list)
	private ListView musicListView;
	@Bind(R.id.musician_album_list)
	private MyHorizontalScrollView albumScrollView;
	@Bind(R.id.album_num)
	private TextView albumNumTxt;

	/**
	 * showBanner does not read this field; it looks up the banner fragment by the same id through
	 * the support fragment manager.
	 */
	@Bind(R.id.musician_cycle_viewpager_content)
	private Fragment cycleViewPagerContent;

	@Bind(R.id.menber_list)
	private ListView memberListView;
	@Bind(R.id.tv_menber_count)
	private TextView memberCountTxt;

	@Bind(R.id.musician_style_list)
	private MyHorizontalScrollView styleScrollView;
	@Bind(R.id.musician_areas_list)
	private MyHorizontalScrollView areasScrollView;
	@Bind(R.id.musician_areas_txt)
	private TextView areasTxt;

	@Bind(R.id.musician_link_layout)
	private RelativeLayout linkLayout;
	@Bind(R.id.hot_songs_num)
	private TextView hotSongsNumTxt;

	@Bind(R.id.musician_introduction_check_all_btn)
	private LinearLayout introductionCheckAllBtn;
	@Bind(R.id.music_check_all_btn)
	private LinearLayout musicCheckAllBtn;
	@Bind(R.id.album_check_all_btn)
	private LinearLayout albumCheckAllBtn;
	@Bind(R.id.musician_areas_check_all_btn)
	private LinearLayout areasCheckAllBtn;
	@Bind(R.id.musician_style_check_all_btn)
	private LinearLayout styleCheckAllBtn;

	@Bind(R.id.follow_btn)
	private ImageButton followBtn;
	@Bind(R.id.musician_listen_num)
	private Button listenNumBtn;
	@Bind(R.id.musician_fans_num)
	private Button fansNumBtn;
	@Bind(R.id.scroll_view)
	private ObservableScrollView scrollView;


	/**
	 * Banner pages built by showBanner, with the last image copied in front and the first image
	 * copied at the end.
	 */
	private List<ImageView> imageViews = new ArrayList<>();
	private CycleViewPager cycleViewPager;
	/**
	 * Scroll offset at which the title bar becomes fully opaque: the background image height minus
	 * 200, set on first layout and zero before that.
	 */
	private int headerHeight;
	/**
	 * Created in showMusicianDetail; playHotSong hands it the updated songs so the play flags are
	 * redrawn.
	 */
	private MusicianMusicAdapter musicAdapter;

	/**
	 * Parsed result of the detail request, of which only index 0 is used; stays null if the
	 * request fails or returns no data.
	 */
	private List<MusicianDetail> musicianDetails;
	/**
	 * Read from the intent extra "musicianId". It forms the detail request path and is the target
	 * of follow requests and the extra passed to most child screens.
	 */
	private String musicianId;

	@Override
	public int getLayoutId() {
		return R.layout.fact_musicer_main_new;
	}

	@Override
	public void initView(View view) {
		
		// Binding has to come first, because every listener call below dereferences a bound field.
		ViewBinder.bind(this);
		musicianId = getIntent().getStringExtra("musicianId");
		backBtn.setOnClickListener(this);
		// Both lists are embedded in the outer scroll view, so they are kept from taking focus.
		musicListView.setFocusable(false);
		memberListView.setFocusable(false);
		developBtn.setOnClickListener(this);
		shufflePlayBtn.setOnClickListener(this);
		settingBtn.setOnClickListener(this);
		linkLayout.setOnClickListener(this);
		
		//查看全部
		introductionCheckAllBtn.setOnClickListener(this);
		musicCheckAllBtn.setOnClickListener(this);
		albumCheckAllBtn.setOnClickListener(this);
		areasCheckAllBtn.setOnClickListener(this);
		styleCheckAllBtn.setOnClickListener(this);
		
		followBtn.setOnClickListener(this);
		followUpBtn.setOnClickListener(this);
		
		// The scroll listener is attached later, from the layout callback, so onScrollChanged only
		// runs once headerHeight has been measured.
		setupScrollListener();
	}

	@Override
	public void initSwipeBack(Context context) {
		// The detail request is issued here, before the base class sets up swipe-back, rather than
		// from initView.
		loadMusicianDetail();
		super.initSwipeBack(context);
	}

	private void setupScrollListener(){
		// The listener removes itself on its first call, so the height is measured once. For
		// example, a 600 px background gives headerHeight 400, and only then does the scroll view
		// start reporting scrolls.
		bgImage.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						bgImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						headerHeight = bgImage.getHeight() - 200;
						scrollView.setScrollViewListener(NewMusicianActivity.this);
					}
				});
	}

	/**
	 * 歌手详情
	 */
	private void loadMusicianDetail(){
		// The single entry carries the relative request path under an empty key, in the form
		// OkHttpManager.getRequest receives it.
		SortedMap<String, String> params = new TreeMap<String, String>();
		params.put("", "app/v1/musician/" + musicianId);
		OkHttpManager.getRequest(this, params, new Callback() {
			// Failures are ignored, so the page stays unfilled and the guarded click handlers
			// below do nothing.
			@Override public void onFailure(Call call, IOException e) {
			}

			@Override public void onResponse(Call call, Response response) throws IOException {
				final String json;
				// The body is read to a string on the network thread. Parsing and all view changes
				// are posted to the UI thread, because views may only be touched there.
				json = response.body().string();
				if (response.body() != null) {
					MyLog.d("requestResponse", json);

					runOnUiThread(new Runnable() {
						@Override public void run() {
							JSONObject jsonObject = JSON.parseObject(json);
							if (jsonObject.get("data") != null) {
								// The "data" part is turned into a MusicianDetail list, but every
								// later use reads only the first element.
								musicianDetails = Utils.getResults(NewMusicianActivity.this, jsonObject, MusicianDetail.class);
								if (musicianDetails != null && musicianDetails.size() > 0 && musicianDetails.get(0) != null) {
									if(musicianDetails.get(0).getBackgrounds() != null && musicianDetails.get(0).getBackgrounds().size() > 0){
										// INVISIBLE hides the static image but keeps its layout
										// space, so the header height and the banner area keep
										// their size.
										bgImage.setVisibility(View.INVISIBLE);
										showBanner(musicianDetails.get(0).getBackgrounds());
									}
									showMusicianDetail(musicianDetails.get(0));
								}
							}
						}
					});
					// The JSON was already copied into a final string, so the posted runnable does
					// not need the body after it is closed here.
					response.body().close();
				}
			}
		});
	}

    /**
     * 显示歌手详情信息
     */
    private void showMusicianDetail(MusicianDetail mMusicianDes) {
        // Fills every section from one record. The album, similar-style and similar-area lists
        // must be non-null, since their size() is called directly. The head image loads
        // asynchronously, with a placeholder until it arrives.
        new AsyncImageLoader(this).showImageAsync(this, headImage, mMusicianDes.getHeadImage(), R.drawable.icon_head_noimg);
        nameTxt.setText(mMusicianDes.getMusicianName());
		if(Utils.isEmpty(mMusicianDes.getIntroduce())){
			introductionTxt.setText("暂无简介");
		}else{
			introductionTxt.setText(mMusicianDes.getIntroduce());
			// The two-line limit applies only to real text; the full introduction is reached
			// through the introduction check-all button.
			introductionTxt.setMaxLines(2);
		}

		// The follow state is kept as the tag "1" or "0" on followBtn, and toggleFavorite's
		// callback reads it to decide which way to flip.
		if(mMusicianDes.isLike()){
			followUpBtn.setBackgroundResource(R.drawable.bg_follow_btn_click);
			followBtn.setImageResource(R.drawable.icon_collect_click);
			followBtn.setTag("1");
		}else{
			followUpBtn.setBackgroundResource(R.drawable.bg_follow_btn);
			followBtn.setImageResource(R.drawable.icon_music_menu_like);
			followBtn.setTag("0");
		}
        // 地址
        areasTxt.setText("" + mMusicianDes.getAddress() + "地区");
        // 播放量 粉丝数
        listenNumBtn.setText("" + mMusicianDes.getPlayCount());
        fansNumBtn.setText("" + mMusicianDes.getFansCount());


		//歌曲
		musicAdapter = new MusicianMusicAdapter(this, mMusicianDes.getHotSongs(), musicianId);
		musicListView.setAdapter(musicAdapter);
		// Run after setAdapter so the helper measures the rows of the new adapter.
		ListScrollUtil.setListViewHeightBasedOnChildren(musicListView, NewMusicianActivity.this,0);

		//成员
		MusicianMemberAdapter mMusicianMemberAdapter = new MusicianMemberAdapter(NewMusicianActivity.this, mMusicianDes.getMemberDOS());
		memberListView.setAdapter(mMusicianMemberAdapter);
		// The count shown comes from the server's member count field, not from the size of the
		// member list.
		memberCountTxt.setText(""+mMusicianDes.getMemberCount()); //成员数量
		ListScrollUtil.setListViewHeightBasedOnChildren(memberListView, NewMusicianActivity.this, 0);

		//热门歌曲数
		hotSongsNumTxt.setText(""+mMusicianDes.getTotalNum());

		//专辑
		if(mMusicianDes.getAlbumDOS().size()>0){
			// The label is the list size, so for example three albums show "3".
			albumNumTxt.setText(""+mMusicianDes.getAlbumDOS().size());
		}else{
			albumNumTxt.setText("0");
		}
		albumScrollView.setAdapter(new MusicianAlbumAdapter(NewMusicianActivity.this, mMusicianDes.getAlbumDOS(), "0"));
		// The item count is set separately from the adapter and must match the list the adapter
		// was given.
		albumScrollView.setItemCount(mMusicianDes.getAlbumDOS().size());
		albumScrollView.setOnItemClickListener(new MyHorizontalScrollView.OnItemClickListener() {
			@Override public void onItemClick(View view, int position) {
				Intent intent = new Intent(NewMusicianActivity.this,NewAlbumActivity.class);
				// Position indexes the same album list the strip was built from, and the id is
				// sent as a string.
				intent.putExtra("AblumId", ""+mMusicianDes.getAlbumDOS().get(position).getId());
				startActivity(intent);
			}
		});

		//相似风格
		SimilarMusicianAdapter styleAdapter = new SimilarMusicianAdapter(NewMusicianActivity.this,mMusicianDes.getSimilarStyles());
		styleScrollView.setAdapter(styleAdapter);
		styleScrollView.setItemCount(mMusicianDes.getSimilarStyles().size());
		styleScrollView.setOnItemClickListener(new MyHorizontalScrollView.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// A tap opens another instance of this activity for the chosen musician, so
				// similar musicians stack as separate pages.
				Intent intent = new Intent(NewMusicianActivity.this,NewMusicianActivity.class);
				intent.putExtra("musicianId", ""+mMusicianDes.getSimilarStyles().get(position).getId());
				startActivity(intent);
			}
		});

		//同地区
		SimilarMusicianAdapter areasAdapter = new SimilarMusicianAdapter(NewMusicianActivity.this,mMusicianDes.getSimilarAreas());
		areasScrollView.setAdapter(areasAdapter);
		areasScrollView.setItemCount(mMusicianDes.getSimilarAreas().size());
		areasScrollView.setOnItemClickListener(new MyHorizontalScrollView.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				Intent intent = new Intent(NewMusicianActivity.this,NewMusicianActivity.class);
				// Same as the style strip: the tapped same-area musician opens in a new instance
				// of this activity.
				intent.putExtra("musicianId", ""+mMusicianDes.getSimilarAreas().get(position).getId());
				startActivity(intent);
			}
		});
    }

    /**
     * 显示轮播图
     */
    private void showBanner(List<String> backgrounds) {

		// Callers must pass at least one URL, because the wrap-around copies below read the first
		// and last entries. loadMusicianDetail only calls this when backgrounds is non-empty.
		List<ADInfo> imageIdList = new ArrayList<ADInfo>();
		if(backgrounds != null && backgrounds.size()>0){
			for (int i = 0; i < backgrounds.size(); i++) {
				ADInfo info = new ADInfo();
				info.setUrl(backgrounds.get(i).toString());
				imageIdList.add(info);
			}
		}

		// If the fragment is not found, the page views are still built but nothing is configured
		// or shown.
		cycleViewPager = (CycleViewPager) getSupportFragmentManager().findFragmentById(R.id.musician_cycle_viewpager_content);

		// 首尾各多放一张，用于循环滚动
		imageViews.add(ViewFactory.getImageView(this, imageIdList.get(imageIdList.size() - 1)
				.getUrl()));

		// For URLs A, B and C the page list becomes C, A, B, C, A, with the real pages in the
		// middle.
		for (int i = 0; i < imageIdList.size(); i++) {
			imageViews.add(ViewFactory.getImageView(this, imageIdList.get(i).getUrl()));
		}
		imageViews.add(ViewFactory.getImageView(this, imageIdList.get(0).getUrl()));

		if (cycleViewPager != null && imageViews != null && imageIdList != null) {
			cycleViewPager.setCycle(true);
			cycleViewPager.setData(imageViews, imageIdList, pageClickListener);
			if (imageIdList.size() > 1) {
				// Automatic advancing is turned on only when there are at least two real images.
				cycleViewPager.setWheel(true);
			}
			cycleViewPager.setTime(5000);
			cycleViewPager.setIndicatorCenter();
		}
    }

    /**
     * Taps on banner pages reach this listener but trigger no action.
     */
    private CycleViewPager.OnPageClickListener pageClickListener = new CycleViewPager.OnPageClickListener() {

        @Override
        public void onPageClick(ADInfo info, int position, View imageView) {
            if (cycleViewPager.isCycle()) {
            }
        }
    };

	@Override public void onClick(View v) {
		// Every case except back, the two follow buttons and the default needs musicianDetails to
		// be loaded and otherwise does nothing; shuffle also needs at least one hot song.
		switch (v.getId()){
			case R.id.back_btn:
				finish();
				break;

			case R.id.follow_btn:
				// Both follow buttons send the same type "1" request whether following or
				// unfollowing; the callback decides the UI direction from the tag.
				toggleFavorite("1",musicianId);
				break;

			case R.id.follow_up_btn:
				toggleFavorite("1",musicianId);
				break;

			case R.id.musician_shuffle_play_btn:
				if(musicianDetails != null && musicianDetails.size() >0
						&& musicianDetails.get(0).getHotSongs() != null && musicianDetails.get(0).getHotSongs().size()>0){
					double random = Math.random();
					// Math.random() is in [0, 1), so num is a valid index. For example, five songs
					// and 0.73 give index 3.
					int num = (int) (musicianDetails.get(0).getHotSongs().size()*random);
					for(int i=0;i<musicianDetails.get(0).getHotSongs().size();i++){
						if(num != i){
							// Play flags are cleared on every other song, so at most the chosen
							// one can show as playing after playHotSong.
							musicianDetails.get(0).getHotSongs().get(i).setPlay(false);
						}
					}
					playHotSong(musicianDetails.get(0).getHotSongs(), num);
				}
				break;

			case R.id.musician_link_layout:
				if(musicianDetails != null && musicianDetails.size() >0){
					Intent intent = new Intent(NewMusicianActivity.this,MusicianTopicActivity.class);
					intent.putExtra("musicianId", musicianId);
					startActivity(intent);
				}
				break;

			case R.id.musician_introduction_check_all_btn:
				if(musicianDetails != null && musicianDetails.size() >0){
					Intent intent = new Intent(NewMusicianActivity.this,MusicianIntrodutionActivity.class);
					intent.putExtra("musicianId", musicianId);
					intent.putExtra("musicianIntrodution", musicianDetails.get(0).getIntroduce());
					intent.putExtra("musicianName", musicianDetails.get(0).getMusicianName());
					// The label list is sent as a fastjson JSON string, since the intent carries
					// it as text.
					intent.putExtra("musicianLabels", JSONObject.toJSONString(musicianDetails.get(0).getLabelDOS()));
					startActivity(intent);
				}
				break;

			case R.id.music_check_all_btn:
				if(musicianDetails != null && musicianDetails.size() >0){
					Intent intent = new Intent(NewMusicianActivity.this,MusicianMusicActivity.class);
					intent.putExtra("Code", "0");
					intent.putExtra("musicianId", musicianId);
					// The first background URL is passed as the page image, or an empty string
					// when there are none.
					if(musicianDetails.get(0).getBackgrounds() == null || musicianDetails.get(0).getBackgrounds().size()<=0){
						intent.putExtra("nowImg", "");
					}else{
						intent.putExtra("nowImg", musicianDetails.get(0).getBackgrounds().get(0).toString());
					}
					intent.putExtra("musician_Name",musicianDetails.get(0).getMusicianName());
					startActivity(intent);
				}
				break;

			case R.id.album_check_all_btn:
				if(musicianDetails != null && musicianDetails.size() >0){
					Intent intent = new Intent(NewMusicianActivity.this,MusicianAlbumActivity.class);
					intent.putExtra("Code", "0");
					intent.putExtra("superId", musicianId);
					if(musicianDetails.get(0).getBackgrounds() == null || musicianDetails.get(0).getBackgrounds().size() <=0){
						intent.putExtra("nowImg", "");
					}else{
						intent.putExtra("nowImg", musicianDetails.get(0).getBackgrounds().get(0).toString());
					}
					intent.putExtra("musician_Name",musicianDetails.get(0).getMusicianName());
					startActivity(intent);
				}
				break;

			case R.id.musician_style_check_all_btn:
				if(musicianDetails != null && musicianDetails.size() >0){
					// Style browsing needs at least one label and uses the first label's system
					// label; without labels a toast is shown instead.
					if(musicianDetails.get(0).getLabelDOS() != null && musicianDetails.get(0).getLabelDOS().size() > 0){
						Intent intent = new Intent(NewMusicianActivity.this,MusicianStyleActivity.class);
						intent.putExtra("musician_Location", musicianDetails.get(0).getAddress());
						intent.putExtra("superId", musicianId);
						intent.putExtra("style", ""+musicianDetails.get(0).getLabelDOS().get(0).getSystemLabel());
						startActivity(intent);
					}else{
						Utils.showToast("还没有相似音乐人",NewMusicianActivity.this);
					}
				}
				break;

			case R.id.musician_areas_check_all_btn:
				if(musicianDetails != null && musicianDetails.size() >0){
					// The area screen receives both the address and the city of the loaded
					// musician.
					Intent intent = new Intent(NewMusicianActivity.this,MusicianLocationActivity.class);
					intent.putExtra("musician_Location", musicianDetails.get(0).getAddress());
					intent.putExtra("superId", musicianId);
					intent.putExtra("city", musicianDetails.get(0).getCity());
					startActivity(intent);
				}
				break;

			default:
				break;
		}
	}

	/**
	 * 播放热门歌曲
	 */
	private void playHotSong(List<MusicDo> hotSongs, int pos) {
		// Three cases. If the app's play list is not this song list (null, a different size, or a
		// different first id), the hot songs are saved as the new list and playback starts at pos.
		// If the track now playing is the chosen song, it toggles pause and resume. Otherwise it
		// jumps to pos.
		List<TMusic> saveMusicList = app.getPlayList();
		if(saveMusicList == null || saveMusicList.size() != hotSongs.size() || (saveMusicList.get(0).getMusicid() != hotSongs.get(0).getId())){
			//随机播放第几首歌加入歌曲列表并播放
			boolean saveFlag = app.saveMusicList(hotSongs, "Musician_"+ hotSongs.get(pos).getId());
			if(saveFlag){
				app.getPlayList();
				app.playerBinder.playAt(pos, 0);
			}
			hotSongs.get(pos).setPlay(true);
		}else if(saveMusicList.get(app.playerBinder.getCurrentIndex()).getMusicid() == hotSongs.get(pos).getId()){
			if(app.playerBinder.isPlaying()){
				app.playerBinder.pausePlayback();
				hotSongs.get(pos).setPlay(false);
			}else{
				app.playerBinder.resumeAt(0);
				hotSongs.get(pos).setPlay(true);
			}
		}else{
			// The jump happens only when pos lies inside the saved list.
			if(pos<saveMusicList.size()){
				app.playerBinder.playAt(pos,0);
				hotSongs.get(pos).setPlay(true);
			}
		}
		// The adapter gets the songs back with their updated play flags and is redrawn.
		musicAdapter.setMusics(hotSongs);
		musicAdapter.notifyDataSetChanged();
	}

	//关注
	private void toggleFavorite(String type,String targetId){
		SortedMap<String, String> params = new TreeMap<String, String>();
		// The same relative path is sent both as the post target and under "api_url" in the
		// parameters.
		params.put("api_url", "app/v1/likeMusic/favorite/" + type + "/" + targetId);
		OkHttpManager.postJson("app/v1/likeMusic/favorite/" + type + "/" + targetId, params, true, new Callback() {
			// Failures are ignored, so the follow icon and the fan count stay unchanged.
			@Override public void onFailure(Call call, IOException e) {
			}

			@Override public void onResponse(Call call, Response response) throws IOException {
				final String json;
				json  = response.body().string();
				MyLog.d("requestResponse", json);

				runOnUiThread(new Runnable() {
					@Override public void run() {
						JSONObject jsonObject = JSON.parseObject(json);
						if (jsonObject != null) {
							if(jsonObject.getBoolean("success")){
								// The tag is the follow state set in showMusicianDetail, "1"
								// followed and "0" not; a successful call flips it and moves the
								// fan count by one. Before the details load there is no tag and
								// nothing is changed.
								if("1".equals(followBtn.getTag())){
									followUpBtn.setBackgroundResource(R.drawable.bg_follow_btn);
									followBtn.setImageResource(R.drawable.icon_music_menu_like);
									followBtn.setTag("0");
									// This relies on the button text being a plain integer, as
									// showMusicianDetail sets it from getFansCount. For example
									// "12" becomes "11".
									fansNumBtn.setText(""+(Integer.parseInt(fansNumBtn.getText().toString())-1));
								}else if("0".equals(followBtn.getTag())){
									followUpBtn.setBackgroundResource(R.drawable.bg_follow_btn_click);
									followBtn.setImageResource(R.drawable.icon_collect_click);
									followBtn.setTag("1");
									fansNumBtn.setText(""+(Integer.parseInt(fansNumBtn.getText().toString())+1));
								}
							}else if (jsonObject.getBooleanValue("needLogin")) {
								// A failed call that reports needLogin sends the user to the login
								// flow from BaseActivity; any other failure changes nothing.
								redirectToLogin();
							}
						}
					}
				});
				// Closed after the UI work is queued; the runnable only uses the copied string.
				if(response.body() != null) {
					response.body().close();
				}
			}
		});
	}

	@Override
	public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
		// Three bands: up to 49 keeps the transparent gradient and hides the head image and follow
		// button; above 50 up to headerHeight fades them in; beyond that shows them fully. An
		// offset of exactly 50 takes the last branch.
		if (y <= 49) {
			titleBarLayout.setBackgroundResource(R.drawable.bg_black_gradient_top);
			backBtn.setImageResource(R.drawable.icon_back);
			headImage.setVisibility(View.GONE);
			followUpBtn.setVisibility(View.GONE);
		} else if (y > 50 && y <= headerHeight) {
			float baseColor = 255;
			// Opacity grows in proportion to the offset. With headerHeight 400 and y 200,
			// alphaPercent is 0.5 and alpha is 127.
			float alphaPercent = y / (float) headerHeight;
			int alpha = (int) (baseColor * alphaPercent);
			// The solid color is set first so the bar has a background drawable for setViewAlpha
			// to fade.
			titleBarLayout.setBackgroundColor(Color.parseColor("#F2F2F2"));
			backBtn.setImageResource(R.drawable.icon_new_back);
			setViewAlpha(headImage,alpha);
			setViewAlpha(followUpBtn,alpha);
			setViewAlpha(titleBarLayout,alpha);
		} else {
			headImage.setVisibility(View.VISIBLE);
			followUpBtn.setVisibility(View.VISIBLE);
			titleBarLayout.setBackgroundColor(Color.parseColor("#F2F2F2"));
		}
	}

	/**
	 * Only the background drawable's alpha changes, on the 0 to 255 scale. The view's own content,
	 * such as an ImageView's image, is unaffected, and a view without a background is left
	 * unchanged.
	 */
	public void setViewAlpha(View view, int alpha) {
		if (view != null) {
			Drawable drawable = view.getBackground();
			if (drawable != null) {
				drawable.setAlpha(alpha);
			}
		}
	}
}
