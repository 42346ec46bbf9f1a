/*
 * Binds the feed of shared albums shown by ConcernMusicianActivity. Each row shows the sharer,
 * album name, track count, total time, comment and like counts, and a nested ListView of tracks
 * driven by DynamicMusicAdapter. Each Dynamics entry's flag records whether its track list is
 * expanded, and its loveFlag whether the user liked it, so rows rebuilt after notifyDataSetChanged
 * come back in the same state. Play-all hands the album's tracks to the application's player
 * binder and animates the button. Liking updates the model and the button at once, then posts the
 * change in the background through ApiTask, and logged-out users are sent to a login screen.
 */
package com.jalsarex.music.adapter;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.activity.AblumDetailsActivity;
import com.jalsarex.music.activity.ConcernMusicianActivity;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.activity.WeChatLoginActivity;
import com.jalsarex.music.activity.WelcomeBackActivity;
import com.jalsarex.music.application.JalsarexApplication;
import com.jalsarex.music.entity.Dynamics;
import com.jalsarex.music.entity.MusicDo;
import com.jalsarex.music.entity.data.TMusic;
import com.jalsarex.music.utils.ListScrollUtil;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.images.AsyncImageLoader;
import com.jalsarex.music.utils.task.ApiTask;
import com.jalsarex.music.widget.MyImageView;

import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class DynamicAdapter extends BaseAdapter {
	private ConcernMusicianActivity activity;
	private LayoutInflater inflater;
	private AsyncImageLoader imageLoader;
	private int pageType;
	private List<Dynamics> dynamics;
	/**
	 * Replaced every time a track list is built, so it points at the adapter of whichever row was
	 * built last, not at any particular row.
	 */
	private DynamicMusicAdapter musicAdapter = null;
	/**
	 * Public so the owning activity can reach it; it holds the AnimationDrawable last assigned by
	 * getView or playAll, which may belong to any row.
	 */
	public AnimationDrawable playAnimation;
	/**
	 * Public and never assigned in this class; playAll hands whatever it holds to bindProgressBar
	 * when playback starts fresh.
	 */
	public SeekBar seekBar;
	private JalsarexApplication application;
	private ListView listView;
	/**
	 * The activity serves as context, as the source of started intents and as the target of
	 * onIndexChanged; its application context must be a JalsarexApplication, or the cast throws
	 * ClassCastException.
	 */
	public DynamicAdapter(ConcernMusicianActivity activity,List<Dynamics> dynamics,int pageType,ListView listView) {
		this.activity = activity;
		this.dynamics = dynamics;
		this.pageType = pageType;
		this.listView = listView;
		imageLoader = new AsyncImageLoader(activity);
		application = (JalsarexApplication)activity.getApplicationContext();
		inflater = LayoutInflater.from(activity);
	}
	
	/**
	 * Swaps in a new list and page type, then asks the ListView to rebind, so getView rebuilds
	 * every visible row.
	 */
	public void setData(List<Dynamics> dynamics,int pageType){
		this.dynamics = dynamics;
		this.pageType = pageType;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return dynamics.size();
	}
	
	@Override
	public Object getItem(int position) {
		return dynamics.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View paramView, ViewGroup paramViewGroup) {
		// A new row and holder are inflated on every call, so each listener below closes over this
		// call's position, dynamic and holder.
		View view = inflater.inflate(R.layout.item_musician_dynamic, null);
		final DynamicViewHolder holder = new DynamicViewHolder(view);
		view.setTag(holder);
		System.out.println(activity+"DynamicAdapter加载了"+position);
		final Dynamics dynamic = dynamics.get(position);
		holder.getUserName2().setText(dynamic.getUserInfo().getUserName());
		holder.getMusicAlbText().setText(dynamic.getAlbPojo().getMusicNum()+"首新音乐");
		// Tapping the track-count text only expands the list. The music list layout's tag holds
		// "0" for collapsed and "1" for expanded, and dynamic's flag mirrors it so the state
		// survives a rebuild of the row.
		holder.getMusicAlbText().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(holder.getMusicListLayout().getTag().equals("0")){
					holder.getMusicList().setVisibility(View.VISIBLE);
					holder.getMusicListLayout().setTag("1");
					dynamic.setFlag(1);
					// Scrolls the outer list to this row so the opened track list comes into view.
					listView.setSelection(position);
					application.setButtonIcon(holder.getMusicListBtn(), R.drawable.icon_music_list_close);
				}
			}
		});
		imageLoader.showImageAsync(holder.getHeadImg(), "https://www.musicsite.example/"+dynamic.getUserInfo().getUserImg(),R.drawable.icon_musician_noimg);
		holder.getHeadImg().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				handleDynamics(dynamic);
			}
		});
		holder.getUserName2().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				handleDynamics(dynamic);
			}
		});
		
		holder.getReviewTime().setText(dynamic.getShareInfo().getShareTime());
		holder.getAlbText().setText(dynamic.getAlbPojo().getAlbName()+"");
		holder.getAlbText().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,AblumDetailsActivity.class);
				intent.putExtra("AblumId", dynamic.getAlbPojo().getAlbId()+"");
				activity.startActivity(intent);
			}
		});
		holder.getPlayAllBtn().setText("\t "+dynamic.getAlbPojo().getMusicNum());
		holder.getMusicListBtn().setText(dynamic.getAlbPojo().getMusicNum()+"");
		
		// playAll runs first because it decides between pause, resume and a fresh start. The track
		// adapter is then rebuilt from the same tracks so the list that playAll may have expanded
		// has rows.
		holder.getPlayAllBtn().setOnClickListener(new OnClickListener() {  
				@Override
				public void onClick(View v) {
					playAll(dynamic.getMusics(),dynamic.getShareInfo().getShareId()+"",holder.getPlayAllBtn(),position,holder.getMusicListLayout(),holder.getMusicList(),holder.getMusicListBtn());
                  if(dynamic.getMusics()!=null&&dynamic.getMusics().size()>0){
                	musicAdapter = new DynamicMusicAdapter(activity,dynamic.getMusics(),dynamic.getShareInfo().getShareId()+"");
          			holder.getMusicList().setAdapter(musicAdapter);
          			ListScrollUtil.setListViewHeightBasedOnChildren(holder.getMusicList(),activity,0);
                  }
				}
			});
		holder.getAllTimeText().setText("总时长:"+dynamic.getAlbPojo().getAlbTimes());
		
          // Share type 0 is the only type that fills the track list and album art when the row is
          // built. Other types get a track list only when the row is drawn expanded or play-all is tapped.
          if(dynamic.getShareInfo().getShareType()==0){
        	  if(dynamic.getMusics()!=null&&dynamic.getMusics().size()>0){
        		  imageLoader.showImageAsync(holder.getAlbImg2(), "https://www.musicsite.example/"+dynamic.getAlbPojo().getAlbImg(),R.drawable.icon_act_img);
        		  musicAdapter = new DynamicMusicAdapter(activity,dynamic.getMusics(),dynamic.getShareInfo().getShareId()+"");
        		  holder.getMusicList().setAdapter(musicAdapter);
        		  ListScrollUtil.setListViewHeightBasedOnChildren(holder.getMusicList(),activity,0);
        	  }
          }
	      // The comment area reports this row's position to the activity through onIndexChanged.
	      holder.getCommentBtn().setText(dynamic.getComentNum()+"");
		  holder.getCommentBtnLayout().setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.onIndexChanged(position);
				}
			});
		// Flag 0 hides the list; any other value shows it and attaches a track adapter if the
		// share type 0 block above has not done so. For example, a share type 2 row with flag 1
		// and three tracks gets its adapter here, while the same row with flag 0 gets none.
		if(dynamic.getFlag()==0){
			holder.getMusicList().setVisibility(View.GONE);
		}else{
			holder.getMusicList().setVisibility(View.VISIBLE);
			if(holder.getMusicList().getAdapter()==null&&dynamic.getMusics()!=null&&dynamic.getMusics().size()>0){
				musicAdapter = new DynamicMusicAdapter(activity,dynamic.getMusics(),dynamic.getShareInfo().getShareId()+"");
				holder.getMusicList().setAdapter(musicAdapter);
				ListScrollUtil.setListViewHeightBasedOnChildren(holder.getMusicList(),activity,0);
			}
		}
		// Toggles between expanded and collapsed using the tag and updates the model flag and the
		// button icon to match. Unlike playAll, it does not call notifyDataSetChanged, so only
		// this row's views change.
		holder.getMusicListLayout().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(holder.getMusicListLayout().getTag().equals("0")){
					holder.getMusicList().setVisibility(View.VISIBLE);
					holder.getMusicListLayout().setTag("1");
					dynamic.setFlag(1);
					listView.setSelection(position);
					application.setButtonIcon(holder.getMusicListBtn(), R.drawable.icon_music_list_close);
				}else{
					dynamic.setFlag(0);
					holder.getMusicList().setVisibility(View.GONE);
					application.setButtonIcon(holder.getMusicListBtn(), R.drawable.icon_music_list_open);
					holder.getMusicListLayout().setTag("0");
				}
			}
		});
		
		
		// The like button's tag is seeded from loveFlag and later read by toggleLove, where "1"
		// means liked. The count is written only when positive, so a zero count keeps the layout's
		// own text.
		if(dynamics.get(position).getLoveFlag()==1){
			holder.getAgreeBtn().setTag("1");
			application.setButtonIcon(holder.getAgreeBtn(), R.drawable.icon_agree_img_btn_click);
		}else{
			holder.getAgreeBtn().setTag("0");
		}
		if(dynamic.getLoveNum()>0){
			holder.getAgreeBtn().setText(dynamic.getLoveNum()+"");
		}
		holder.getAgreeBtnLayout().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The toggle shows at once, before the server answers; postLikeRequest may later
				// reset the tag from the response code.
				boolean isLogin= application.isLoggedIn(activity);
				if(isLogin){
					toggleLove(position,holder.getAgreeBtn());
					postLikeRequest(application.getLoginUserId(activity)+"", dynamics.get(position).getShareInfo().getShareId()+"", holder.getAgreeBtn());
				}else{
					gotoLogin();
				}	
			}
		});
		// Page type 0 gets a transparent row background; other page types keep the layout's
		// background.
		if(pageType==0){
			view.setBackgroundResource(R.color.transparent);
		}
		// The play-all button is styled only when the album's first track is in the application's
		// play list. It runs the animation while the binder is playing; otherwise it stops the
		// animation and swaps in the static play icon.
		if(dynamic.getMusics()!=null&&dynamic.getMusics().size()>0&&isInPlayList(dynamic.getMusics().get(0).getId())){
			if(application.playerBinder!=null&&application.playerBinder.isPlaying()){
				holder.getPlayAllBtn().setBackgroundResource(R.drawable.icon_play_all_l);
				playAnimation = (AnimationDrawable) holder.getPlayAllBtn().getBackground();
				playAnimation.start();
			}else{
				holder.getPlayAllBtn().setBackgroundResource(R.drawable.icon_play_all_l);
				playAnimation = (AnimationDrawable) holder.getPlayAllBtn().getBackground();
				playAnimation.stop();
				holder.getPlayAllBtn().setBackgroundResource(R.drawable.icon_play_btn_white);
			}
			playAnimation.setLevel(7);
			
		}
		return view;
	}
	
	/**
	 * Scans the application's play list for musicId and stops at the first match; a null or empty
	 * list gives false. Example: play list ids [5, 9, 12] and musicId 9 return true after two
	 * comparisons.
	 */
	private boolean isInPlayList(int musicId){
		List<TMusic> list = application.getPlayList();
		boolean playCode = false;
		if(list!=null&&list.size()>0){
			for(int i = 0;i<list.size();i++){
				if(list.get(i).getMusicid()==musicId){
					playCode = true;
					break;
				} 	
			}
		}
		return playCode;
	}
	
	/**
	 * The button's tag, not the model, decides the direction. "0" marks the entry liked and adds
	 * one; any other tag unmarks it and subtracts one. Example: tag "0" with loveNum 3 gives
	 * loveFlag 1, loveNum 4 and the text "4", and a second tap returns it to 3.
	 */
	private void toggleLove(int index,Button btn){
		if(btn.getTag().equals("0")){
			dynamics.get(index).setLoveFlag(1);
			dynamics.get(index).setLoveNum(dynamics.get(index).getLoveNum()+1);
			application.setButtonIcon(btn, R.drawable.icon_agree_img_btn_click);
			btn.setText(""+dynamics.get(index).getLoveNum());
			btn.setTag("1");
		}else{
			dynamics.get(index).setLoveFlag(0);
			dynamics.get(index).setLoveNum(dynamics.get(index).getLoveNum()-1);
			if(dynamics.get(index).getLoveNum()==0){
				btn.setText("0");
			}else{
				btn.setText(""+dynamics.get(index).getLoveNum());
			}
			btn.setTag("0");
			application.setButtonIcon(btn, R.drawable.icon_agree_img_btn);
		}
	}
	
	//发送喜欢
		private void postLikeRequest(String countPage,String superId,final Button button) {
			// TreeMap keeps keys in natural string order, so the empty key carrying the endpoint
			// path comes first, followed by countPage=, page= and superId=. The caller passes the
			// login user id as countPage and the share id as superId.
			SortedMap<String, String> sm = new TreeMap<String, String>();
			//封装数据
			sm.put("", "iosUser_doMusicerLike.do?");
			sm.put("countPage=", countPage);
			sm.put("superId=", superId);
			sm.put("page=", "10");
			ApiTask apiTask = new ApiTask(activity) {
				@Override
				protected void onPostExecute(JSONObject jsonObject) {
					super.onPostExecute(jsonObject);
					// A null response, or one without data, changes nothing. Otherwise the code
					// decides: 000000 marks the button liked, 999999 marks it not liked, 111111
					// sends the user to log in, and any other code leaves the tag as toggleLove
					// set it.
					if (jsonObject == null || jsonObject.get("data") == null) {
						return;
					} else {
						Object code = jsonObject.get("code");
						if(code.equals("000000")){
							button.setTag("1");	
						} else if(code.equals("999999")){
							button.setTag("0");
						}	else if(code.equals("111111")){//未登录，跳转登录界面
							gotoLogin();
							}
					}
				}

			};
			// No progress dialog is shown, and the request runs on the shared thread pool, so
			// several like requests can be in flight at once.
			apiTask.setShowProgress(false);
			apiTask.setHttpMethod("POST");
			apiTask.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, sm);
			apiTask.setCache(false);
		}
		
		/**
		 * Always shows the not-logged-in toast first. It then picks the screen from the stored
		 * login_token preference: an empty value or anything other than LOGINED opens
		 * WeChatLoginActivity, and LOGINED opens WelcomeBackActivity with the login type as a
		 * string extra.
		 */
		public void gotoLogin() {
			Utils.showToast("您还未登录，请登录后进行操作", activity);
			String loginStatus = application.getPreference("login_token");
			if (Utils.isEmpty(loginStatus) || !loginStatus.equals("LOGINED")) {
				Intent intent = new Intent(activity,WeChatLoginActivity.class);
				activity.startActivity(intent);
			} else {
				Intent intent = new Intent(activity,WelcomeBackActivity.class);
				intent.putExtra("LoginType", application.getLoginType(activity)+"");
				activity.startActivity(intent);
			}
		}
	
	/**
	 * Rebinding the list makes getView rebuild rows from each entry's flag and loveFlag, which is
	 * why playAll writes the flag before calling this.
	 */
	private void notifyChanged(){
		this.notifyDataSetChanged();
	}
	/**
	 * The first track decides the branch, so paramList must hold at least one entry. If the
	 * application already holds that track, the call toggles: it pauses and shows the static icon
	 * while playing, or resumes and animates while paused. Otherwise the tracks are stored under
	 * "dynamic_"+shareId, seekBar is bound and playback starts at track 0. Both starting paths
	 * expand a collapsed list and rebind the adapter.
	 */
	private void playAll(List<MusicDo> paramList,String shareId,Button playAllBtn,int position,RelativeLayout musicListLayout,ListView musicList,Button musicListBtn){
		if(application.getMusicAt(paramList.get(0).getId()) != null){
			if(application.playerBinder.isPlaying()){
				application.playerBinder.pausePlayback();
				playAllBtn.setBackgroundResource(R.drawable.icon_play_all_l);
				playAnimation = (AnimationDrawable) playAllBtn.getBackground();
				playAnimation.stop();
				playAllBtn.setBackgroundResource(R.drawable.icon_play_btn_white);
			}else{
				application.playerBinder.resumeAt(0);
				playAllBtn.setBackgroundResource(R.drawable.icon_play_all_l);
				playAnimation = (AnimationDrawable) playAllBtn.getBackground();
				playAnimation.start();
				if(musicListLayout.getTag().equals("0")){
					dynamics.get(position).setFlag(1);
					musicList.setVisibility(View.VISIBLE);
					musicListLayout.setTag("1");
					listView.setSelection(position);
					application.setButtonIcon(musicListBtn, R.drawable.icon_music_list_close);
				}
				notifyChanged();
			}
			
		}else{
			if(application.saveMusicList(paramList, "dynamic_"+shareId)){
			}
			application.playerBinder.bindProgressBar(seekBar);
			application.playerBinder.playAt(0,0);
			playAllBtn.setBackgroundResource(R.drawable.icon_play_all_l);
			playAnimation = (AnimationDrawable) playAllBtn.getBackground();
			playAnimation.start();
			if(musicListLayout.getTag().equals("0")){
				dynamics.get(position).setFlag(1);
				musicList.setVisibility(View.VISIBLE);
				musicListLayout.setTag("1");
				listView.setSelection(position);
				application.setButtonIcon(musicListBtn, R.drawable.icon_music_list_close);
			}
			notifyChanged();
		}
	}

	private void handleDynamics(Dynamics dynamic){

	}
	
	/**
	 * Looks up each child view on first use and caches it, so findViewById runs at most once per
	 * view per row.
	 */
	public final class DynamicViewHolder {
		public View rootView;
		private MyImageView headImg;
        private TextView userName;
        private TextView musicAlbText;
        private TextView albText;
        private  Button playAllBtn;
        private  Button musicListBtn;
        private  TextView allTimeText;
        private MyImageView albImg;
        private  TextView reviewTime;
        private ListView musicList;
        private  RelativeLayout commentBtnLayout;
        private RelativeLayout agreeBtnLayout;
        private  RelativeLayout musicListLayout;
        private Button commentBtn;
        private Button agreeBtn;
        public DynamicViewHolder(View rootView) {
			this.rootView = rootView;
		}

        private MyImageView getHeadImg() {
			if(headImg == null){
				headImg= (MyImageView)rootView.findViewById(R.id.head_img);
			}
			return headImg;
		}

		private TextView getUserName2() {
			if(userName == null){
				userName = (TextView)rootView.findViewById(R.id.user_name);
			}
			return userName;
		}

		private TextView getMusicAlbText() {
			if(musicAlbText == null){
				musicAlbText = (TextView)rootView.findViewById(R.id.music_alb_txt);
			}
			return musicAlbText;
		}

		private TextView getAlbText() {
			if(albText == null){
				albText = (TextView)rootView.findViewById(R.id.alb_txt);
			}
			return albText;
		}

		private Button getPlayAllBtn() {
			if(playAllBtn == null){
				playAllBtn = (Button)rootView.findViewById(R.id.play_all_btn);
			}
			return playAllBtn;
		}

		private Button getMusicListBtn() {
			if(musicListBtn == null){
				musicListBtn = (Button)rootView.findViewById(R.id.music_list_btn);
			}
			return musicListBtn;
		}

		private TextView getAllTimeText() {
			if(allTimeText == null){
				allTimeText = (TextView)rootView.findViewById(R.id.all_time_txt);
			}
			return allTimeText;
		}

		private MyImageView getAlbImg2() {
			if(albImg == null){
				albImg = (MyImageView)rootView.findViewById(R.id.alb_img);
			}
			return albImg;
		}

		private TextView getReviewTime() {
			if(reviewTime == null){
				reviewTime = (TextView)rootView.findViewById(R.id.review_time);
			}
			return reviewTime;
		}

		private RelativeLayout getCommentBtnLayout() {
			if(commentBtnLayout ==null){
				commentBtnLayout = (RelativeLayout)rootView.findViewById(R.id.comment_btn_layout);
			}
			return commentBtnLayout;
		}

		private RelativeLayout getAgreeBtnLayout() {
			if(agreeBtnLayout ==null){
				agreeBtnLayout = (RelativeLayout)rootView.findViewById(R.id.agree_btn_layout);
			}
			return agreeBtnLayout;
		}

		private RelativeLayout getMusicListLayout() {
			if(musicListLayout == null){
				musicListLayout = (RelativeLayout)rootView.findViewById(R.id.music_list_layout);
			}
			return musicListLayout;
		}

		private Button getCommentBtn() {
			if(commentBtn == null){
				commentBtn = (Button)rootView.findViewById(R.id.comment_btn);
			}
			return commentBtn;
		}

		private Button getAgreeBtn() {
			if(agreeBtn == null){
				agreeBtn = (Button)rootView.findViewById(R.id.agree_btn);
			}
			return agreeBtn;
		}

		private ListView getMusicList() {
			if(musicList == null){
				musicList = (ListView)rootView.findViewById(R.id.music_list);
			}
			return musicList;
		}

	}
}
