/*
 * Builds the signed-in user's profile page: a header with avatar, nickname, title list and three
 * counts, and below it a grouped settings menu. initView looks up the views, wires the header
 * click listeners and builds the menu groups, and initData then binds them to a CategoryAdapter
 * together with menuIcons. Every onResume reads the stored login record and, when there is one,
 * starts two background requests. loadUserDetail stores users and fills the header. loadAllNum
 * fills the counts and then chains into loadRemindNum, which hands an unread total to the menu
 * adapter. Header taps and menu rows open other activities, most of them only after a login check
 * that otherwise falls back to showLoginPrompt.
 */
package com.jalsarex.music.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.activity.AdviceActivity;
import com.jalsarex.music.activity.ConcernActivity;
import com.jalsarex.music.activity.EditProfileActivity;
import com.jalsarex.music.activity.FollowsActivity;
import com.jalsarex.music.activity.LogOutDialog;
import com.jalsarex.music.activity.MineConcernMusicianActivity;
import com.jalsarex.music.activity.MineLikeActivity;
import com.jalsarex.music.activity.MsgCategoryActivity;
import com.jalsarex.music.activity.MusicStyleActivity;
import com.jalsarex.music.activity.NewUserDetailActivity;
import com.jalsarex.music.activity.PrivateSettingActivity;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.activity.ToneQualityActivity;
import com.jalsarex.music.activity.UpdateActivity;
import com.jalsarex.music.activity.VersionActivity;
import com.jalsarex.music.activity.WeChatLoginActivity;
import com.jalsarex.music.activity.WelcomeBackActivity;
import com.jalsarex.music.adapter.CategoryAdapter;
import com.jalsarex.music.adapter.UserTitleAdapter;
import com.jalsarex.music.base.BaseFragment;
import com.jalsarex.music.entity.AllNum;
import com.jalsarex.music.entity.Category;
import com.jalsarex.music.entity.RemindNum;
import com.jalsarex.music.entity.User;
import com.jalsarex.music.entity.UserTitle;
import com.jalsarex.music.entity.data.TLogins;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.images.AsyncImageLoader;
import com.jalsarex.music.utils.task.ApiTask;
import com.jalsarex.music.widget.RoundedImageView;
import com.jalsarex.music.widget.pullableview.PullableScrollView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 *描述：新版我的页面
 */
public class NewMineFragment extends BaseFragment implements View.OnClickListener,AdapterView.OnItemClickListener{
	/**
	 * 用户id
	 */
	private String userId;
	
	//头像
	private RoundedImageView headImage;
	//title
	private ListView titleList;
	//用户名
	private TextView mineUserNameText;
	//动态数量
	private TextView dynamicNumText;
	//关注数
	private TextView concernNumText;
	//被关注数
	private TextView concernerNumText;
	//列表数据适配器
	private CategoryAdapter menuAdapter;
	//列表数据对象
	private List<Category> categories;
	//列表控件
	private ListView menuList;
	//退出按钮
	private Button logoutButton;
	//标题栏
	private TextView titleText;
	private Button appNameButton; 
	private ImageButton searchButton; 
	//layout布局
	private RelativeLayout titleLayout,headSettingLayout;
	private LinearLayout concernerLayout,concernLayout,dynamicLayout;
	private Button editPersonalPageButton;
	/**
	 * Filled by loadUserDetail; only element 0 is ever read, both in bindUserInfo and in the
	 * privacy-settings menu case, and it stays null until the first detail request returns data.
	 */
	private List<User> users;
	/**
	 * Last reminder result; loadRemindNum adds the counts of its first element to the message
	 * badge.
	 */
	private List<RemindNum> remindNums;
	private AsyncImageLoader imageLoader;
	private PullableScrollView scrollView;
	//menu小图标
	private int[] menuIcons = {0, R.drawable.icon_music_history, R.drawable.icon_mine_like,
			R.drawable.icon_followed_musician, R.drawable.icon_message, 0, R.drawable.icon_edit_private_l,
			R.drawable.icon_updata_pwd, R.drawable.icon_private_mess, R.drawable.icon_high_definition,
			R.drawable.icon_mine_style, 0, R.drawable.icon_about_us,
			R.drawable.icon_advice, R.drawable.icon_rabbish,};
	@Override
	public int getLayoutId() {
		return R.layout.fact_mine_two;
	}

	/**
	 * Looks up every view, so it must run before initData, which uses menuList and the categories
	 * list built by the final initCategories call.
	 */
	@Override
	public void initView(View view) {
		//标题栏
		searchButton = (ImageButton) view.findViewById(R.id.search_btn);
		// The shared title bar's search and app-name views are hidden, and its user_name text is
		// reused as the page title.
		searchButton.setVisibility(View.GONE);
		appNameButton = (Button) view.findViewById(R.id.app_name);
		appNameButton.setVisibility(View.GONE);
		titleText = (TextView) view.findViewById(R.id.user_name);
		titleText.setText("我的");
		mineUserNameText = (TextView) view.findViewById(R.id.mine_user_name);
		headImage = (RoundedImageView) view.findViewById(R.id.main_head_img);
		dynamicNumText = (TextView) view.findViewById(R.id.dynamic_num);
		concernNumText = (TextView) view.findViewById(R.id.concern_num);
		concernerNumText = (TextView) view.findViewById(R.id.concerner_num);
		menuList = (ListView) view.findViewById(R.id.mine_list);
		logoutButton = (Button) view.findViewById(R.id.logout_btn);
		logoutButton.setOnClickListener(this);
		titleLayout = (RelativeLayout) view.findViewById(R.id.is_flag_layout);
		
		titleList = (ListView) view.findViewById(R.id.user_title_list);
		titleList.setFocusable(false);
		menuList.setFocusable(false);
		headSettingLayout = (RelativeLayout) view.findViewById(R.id.head_setting_layout);
		headSettingLayout.setOnClickListener(this);
		editPersonalPageButton = (Button) view.findViewById(R.id.edit_personal_page_btn);
		editPersonalPageButton.setOnClickListener(this);
		concernerLayout = (LinearLayout) view.findViewById(R.id.concerner_btn);
		concernerLayout.setOnClickListener(this);
		concernLayout = (LinearLayout) view.findViewById(R.id.concern_btn);
		concernLayout.setOnClickListener(this);
		dynamicLayout = (LinearLayout) view.findViewById(R.id.dynamic_btn);
		dynamicLayout.setOnClickListener(this);
		
		imageLoader = new AsyncImageLoader(getActivity());
		scrollView = (PullableScrollView) view.findViewById(R.id.observable_scrollview);
		initCategories();
	}

	@Override
	public void initData(Context context) {
		
		// menuIcons is indexed by list position, so its 15 entries must stay in step with the rows
		// built from categories.
		menuAdapter = new CategoryAdapter(getActivity(), categories, menuIcons);
		menuList.setAdapter(menuAdapter);
		menuList.setOnItemClickListener(this);
		app.setListViewHeight(menuList, 0);
		super.initData(context);
	}
	
	
	/**
	 * Runs on every resume, so the header and counts refresh after returning from login, edit or
	 * logout screens.
	 */
	@Override
	public void onResume() {
		// The current user is loaded before super.onResume() runs.
		loadCurrentUser();
		super.onResume();
	}
	
	/**
	 * 加载当前用户信息
	 */
	private void loadCurrentUser() {
		TLogins user = app.getLoginRecord(getActivity());
		// With no login record no request is sent, and the header keeps whatever it showed before.
		if (user != null) {
			userId = "" + user.getUserid();
			loadAllNum("7", userId);
			loadUserDetail(userId);
		}
	}
	
	/**
	 * 加载用户详细信息
	 * @param superId
	 */
	private void loadUserDetail(String superId) {
		
		// The keys carry their own "=" and the empty key holds the endpoint path ending in "?". A
		// TreeMap sorts by key, so the empty key always comes first.
		SortedMap<String, String> params = new TreeMap<String, String>();
		params.put("", "iosUser_getMusicerInfo2.do?");
		params.put("superId=", superId);
		
		ApiTask task = new ApiTask(getActivity()) {
			@Override
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
				// On a null result or a missing "data" field, users keeps its previous value and
				// the header is left unchanged.
				if (result != null && result.get("data") != null) {
					users = Utils.getResults(getActivity(), result, User.class);
					bindUserInfo();
				}
			}
		};
		
		task.setShowProgress(false);
		task.setHttpMethod("GET");
		task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, params);
		task.setCache(false);
	}
	
	/**
	 * 绑定用户信息
	 */
	private void bindUserInfo() {
		// Any adminFlag other than 0 is stored as "1".
		if (users.get(0).getAdminFlag()==0) {
			app.setAdminFlag("0");
		}else {
			app.setAdminFlag("1");
		}
		// The raw nickname is stored in app, but the screen shows it after Utils.HexStr2str
		// conversion.
		app.setNickName(users.get(0).getUdNickname());
		mineUserNameText.setText(Utils.HexStr2str(users.get(0).getUdNickname()));
		// The avatar loads asynchronously, with icon_head_img as the placeholder.
		imageLoader.showImageAsync(headImage, users.get(0).getUdImgurl(), R.drawable.icon_head_img);
		app.setHeadImageUrl(users.get(0).getUdImgurl());
		// The title list is shown for user type 1 only when the server sent titles. Type 3 always
		// gets a built-in 商家排练室 entry. Every other case hides the layout.
		if (users.get(0).getMusUser().getUserType() == 1 
				&& users.get(0).getTitle() != null 
				&& users.get(0).getTitle().size() > 0) {
			titleLayout.setVisibility(View.VISIBLE);
			UserTitleAdapter titleAdapter = new UserTitleAdapter(getActivity(), users.get(0).getTitle()); 
			titleList.setAdapter(titleAdapter);
			app.setListViewHeight(titleList, 0);
		}else if (users.get(0).getMusUser().getUserType() == 3) {
			titleLayout.setVisibility(View.VISIBLE);
			List<UserTitle>titles = new ArrayList<UserTitle>();
			UserTitle title = new UserTitle();
			title.setMenberName(users.get(0).getUdNickname());
			title.setUserRemark(users.get(0).getUdNickname());
			title.setName("商家排练室");
			title.setMenberType(3);
			titles.add(title);
			UserTitleAdapter titleAdapter = new UserTitleAdapter(getActivity(), titles);
			titleList.setAdapter(titleAdapter);
			app.setListViewHeight(titleList, 0);
			
			// Server titles are appended after the built-in entry, so a type-3 user with two
			// server titles sees three rows, built-in first. The adapter is then replaced and the
			// list height recomputed.
			if (users.get(0).getTitle() != null
					&& users.get(0).getTitle().size() > 0) {
				titleLayout.setVisibility(View.VISIBLE);
				for (int i = 0; i < users.get(0).getTitle().size(); i++) {
					titles.add(users.get(0).getTitle().get(i));
				}
				UserTitleAdapter titleAdapter1 = new UserTitleAdapter(getActivity(), titles);
				titleList.setAdapter(titleAdapter1);
				app.setListViewHeight(titleList, 0);
			}
			
		}else {
			titleLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 获取动态、关注、被关注数量
	 * @param userId
	 */
	public void loadAllNum(String superType, String userId) {
		SortedMap<String, String> params = new TreeMap<String, String>();
		params.put("", "indexAction_doAllNum.do?");
		params.put("superType=", superType);
		params.put("superId=", userId);
		ApiTask task = new ApiTask(getActivity()) {
			@Override
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
				if (result != null && result.get("data") != null) {
					List<AllNum> allNums = Utils.getResults(getActivity(), result, AllNum.class);
					// Only the first AllNum is used: dongtai, guanzhu and loves fill the dynamic,
					// concern and concerner counts.
					if (allNums != null && allNums.size() > 0) {
						dynamicNumText.setText("" + allNums.get(0).getDongtaiNum());
						concernNumText.setText("" + allNums.get(0).getGuanzhuNum());
						concernerNumText.setText("" + allNums.get(0).getLovesNum());
						// The reminder request uses app.getLoginUserId rather than the userId
						// parameter, and it receives allNums so it can add the message count.
						loadRemindNum("" + app.getLoginUserId(getActivity()), "7", allNums);
					}
				}
			}
		};
		task.setShowProgress(false);
		task.setHttpMethod("GET");
		task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, params);
		task.setCache(false);
	}
	/**
	 * 加载用户提醒值
	 * @param userId 用户id
	 * @param category 类别
	 */
	private void loadRemindNum(String userId, String category, final List<AllNum> allNums) {
		SortedMap<String, String> params = new TreeMap<String, String>();
		params.put("", "enlistAction_getRemindNum.do?");
		params.put("superId=", userId);
		params.put("type=", category);
		
		ApiTask task = new ApiTask(getActivity()) {
			@Override
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
				if (result != null && result.get("data") != null) {
					remindNums = Utils.getResults(getActivity(), result, RemindNum.class);
					if (remindNums != null) {
						// Badge total = remindNum + replayNum + the msgNum from allNums. For
						// example, 2 reminders, 1 reply and 3 messages give 6, which is passed to
						// menuAdapter.setPosition.
						int number = remindNums.get(0).getRemindNum() + remindNums.get(0).getReplayNum();
						int totalNum = allNums.get(0).getMsgNum() + number;
						menuAdapter.setPosition(totalNum);
					}
				} 
			}
		};
		
		task.setShowProgress(false);
		task.setHttpMethod("GET");
		task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, params);
		task.setCache(false);
	}
	/**
	 * Three groups of 4, 5 and 3 items. Their names are empty and the second argument is 0.
	 * Together with the zero icon slots at indexes 0, 5 and 11 of menuIcons, they account for its
	 * 15 entries.
	 */
	private void initCategories() {
		categories = new ArrayList<Category>();
		Category category = new Category("", 0);
		category.addItem("播放记录");
		category.addItem("我喜欢的");
		category.addItem("关注的音乐人");
		category.addItem("我的消息");
		Category category1 = new Category("", 0);
		category1.addItem("编辑个人资料");
		category1.addItem("修改密码");
		category1.addItem("隐私设置");
		category1.addItem("播放音质");
		category1.addItem("喜好设置");
		Category category2 = new Category("", 0);
		category2.addItem("关于我们");
		category2.addItem("意见反馈");
		category2.addItem("清除缓存");
		categories.add(category);
		categories.add(category1);
		categories.add(category2);
	}

	/** 
	 * 登录提示
	 */
	private void showLoginPrompt() {
		// The toast is always shown. A stored login_token of "LOGINED" sends the user to
		// WelcomeBackActivity with the saved login type, and any other value, including an empty
		// one, goes to WeChatLoginActivity.
		Utils.showToast("您还未登录，请登录后进行操作", getActivity());
		String type = app.getPreference("login_token");
		if (!Utils.isEmpty(type) && type.equals("LOGINED")) {
			Intent intent2 = new Intent(getActivity(), WelcomeBackActivity.class);
			intent2.putExtra("LoginType", "" + app.getLoginType(getActivity()));
			startActivity(intent2);
		} else {
			startActivity(new Intent(getActivity(), WeChatLoginActivity.class));
		}
		// overridePendingTransition must follow startActivity so the slide-down animation applies
		// to the screen just launched.
		getActivity().overridePendingTransition(R.anim.activity_down_in,
				R.anim.activity_hold);
	}


	/**
	 * 退出当前账号
	 */
	public void showLogoutDialog() {
		AlertDialog.Builder mDialog = new AlertDialog.Builder(getActivity());
		mDialog.setTitle("退出登录").setIcon(android.R.drawable.ic_dialog_alert);
		mDialog.setMessage("是否退出当前账号？");
		mDialog.setPositiveButton("是", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				HashMap<String, String> map1 = new HashMap<String, String>();
				map1.put("action", "logOut");
				MobclickAgent.onEvent(getActivity(), "setting_action", map1);
				Utils.showToast("您已退出登录，请重新登录", getActivity());
				//清空数据
				if (app.logout(getActivity())) {
					headImage.setImageResource(R.drawable.icon_head_img);
					mineUserNameText.setText("");
					dynamicNumText.setText("");
					concernNumText.setText("");
					concernerNumText.setText("");
				}
				dialog.dismiss();
			}
		});
		mDialog.setNegativeButton("否", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		mDialog.create().show();
	}


	@Override
	public void onClick(View view) {
		// Header taps. userId is null until a login record has been read in onResume.
		Intent intent = null;
		switch (view.getId()) {
		case R.id.head_setting_layout:
			//头像
			if (!app.isLoggedIn(getActivity())) {
				showLoginPrompt();
				return;
			}
			intent = new Intent(getActivity(), NewUserDetailActivity.class);
			intent.putExtra("superId", userId);
			startActivity(intent);
			break;
		case R.id.concerner_btn:
			//被关注
			if (!app.isLoggedIn(getActivity())) {
				showLoginPrompt();
				return;
			}
			intent = new Intent(getActivity(), FollowsActivity.class);
			intent.putExtra("Type", "0");
			intent.putExtra("superId", userId);
			startActivity(intent);
			break;
		case R.id.concern_btn:
			//关注的
			if (!app.isLoggedIn(getActivity())) {
				showLoginPrompt();
				return;
			}
			intent = new Intent(getActivity(), ConcernActivity.class);
			intent.putExtra("superId", userId);
			startActivity(intent);
			break;
		// Opens the detail page with no login check, passing whatever userId currently holds.
		case R.id.dynamic_btn:
			//动态
			intent = new Intent(getActivity(), NewUserDetailActivity.class);
			intent.putExtra("superId", userId);
			startActivity(intent);
			break;
		case R.id.edit_personal_page_btn:
			//编辑个人主页
			if (!app.isLoggedIn(getActivity())) {
				showLoginPrompt();
				return;
			}
			startActivity(new Intent(getActivity(), EditProfileActivity.class));
			break;
		// The logout button opens the LogOutDialog activity rather than calling showLogoutDialog.
		case R.id.logout_btn:
			//退出
			startActivity(new Intent(getActivity(), LogOutDialog.class));
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
		// Positions follow menuIcons. Zero slots at 0, 5 and 11 sit ahead of each group, and the
		// items follow in initCategories order, so 2 is 我喜欢的 and 12 is 关于我们. Positions 1 and 14
		// have no case and do nothing here.
		switch (position) {
		case 2:
			//我喜欢的
			if (!app.isLoggedIn(getActivity())) {
				showLoginPrompt();
				return;
			}
			startActivity(new Intent(getActivity(), MineLikeActivity.class).putExtra("superId", "" + app.getLoginUserId(getActivity())));
			break;
		// No login check is made here; superId comes from app.getLoginUserId.
		case 3:
			//关注的音乐人
			HashMap<String, String> map7 = new HashMap<String, String>();
			map7.put("index", "" + position);
			MobclickAgent.onEvent(getActivity(), "profile_iLikeList_index", map7);
			Intent intent = new Intent(getActivity(), MineConcernMusicianActivity.class);
			intent.putExtra("superId", "" + app.getLoginUserId(getActivity()));
			startActivity(intent);
			break;
		case 4:
			//我的消息
			HashMap<String, String> map2 = new HashMap<String, String>();
			map2.put("button", "message");
			MobclickAgent.onEvent(getActivity(), "profile_button", map2);
			if (!app.isLoggedIn(getActivity())) {
				showLoginPrompt();
				return;
			}
			startActivity(new Intent(getActivity(), MsgCategoryActivity.class));
			break;
		case 6:
			//编辑个人资料
			HashMap<String, String> map1 = new HashMap<String, String>();
			map1.put("button", "changeProfile");
			MobclickAgent.onEvent(getActivity(), "profile_button", map1);
			if (!app.isLoggedIn(getActivity())) {
				showLoginPrompt();
				return;
			}
			startActivity(new Intent(getActivity(), EditProfileActivity.class));
			break;
		case 7:
			//修改密码
			if (!app.isLoggedIn(getActivity())) {
				showLoginPrompt();
				return;
			}
			Intent intent4 = new Intent(getActivity(), UpdateActivity.class);
			intent4.putExtra("updateType", "pwd_update");
			startActivity(intent4);
			break;
		case 8:
			//隐私设置
			if (!app.isLoggedIn(getActivity())) {
				showLoginPrompt();
				return;
			}
			// The intent is built first, but if the detail request has not yet filled users, the
			// tap is silently ignored.
			Intent intent1 = new Intent(getActivity(), PrivateSettingActivity.class);
			// users is filled only after loadUserDetail returns data, so nothing is opened until
			// the detail request has completed.
			if (users == null || users.isEmpty()) {
				return;
			}
			// The four binding flags from the first user record are passed as strings.
			intent1.putExtra("PhoneFlag", "" + users.get(0).getPhoneFlag());
			intent1.putExtra("WechatFlag", "" + users.get(0).getWeixinFlag());
			intent1.putExtra("QQFlag", "" + users.get(0).getQqFlag());
			intent1.putExtra("WeiboFlag", "" + users.get(0).getWeiboFlag());
			startActivity(intent1);
			break;
		case 9:
			//播放音质
			startActivity(new Intent(getActivity(), ToneQualityActivity.class));
			break;
		case 10:
			//喜好设置
			openMusicStyle();
			break;
		case 12:
			//关于我们
			startActivity(new Intent(getActivity(), VersionActivity.class));
			break;
		case 13:
			//意见反馈
			if (!app.isLoggedIn(getActivity())) {
				showLoginPrompt();
				return;
			}
			startActivity(new Intent(getActivity(), AdviceActivity.class));
			break;
		default:
			break;
		}
	}
	
	/**
	 * 打开音乐风格
	 */
	private void openMusicStyle() {
		// Uses the stored login record as its login test and launches the style screen with
		// request code 1.
		TLogins user = app.getLoginRecord(getActivity());
		if (user != null) {
			Intent transitIntent = new Intent(getActivity(), MusicStyleActivity.class);
			startActivityForResult(transitIntent, 1);
		} else {
			showLoginPrompt();
		}
	}

}
