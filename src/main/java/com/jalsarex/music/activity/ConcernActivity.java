/*
 * Loads one of two follow lists from musicerAction_getLikeByType.do, sending tabType ("1" or "7")
 * as the "page" parameter, and renders it with SubMusicerAdapter or ConcernAdapter. initSwipeBack
 * starts the first load. The two tab buttons set tabType, restyle the tabs through updateTabs and
 * reload. A response arriving for a tab no longer selected is dropped. showRemarkDialog edits a
 * note on a followed user through saveRemark and writes the saved note into the TextView it was
 * given.
 */
package com.jalsarex.music.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.adapter.ConcernAdapter;
import com.jalsarex.music.adapter.SubMusicerAdapter;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.entity.RmdSingerList;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.task.ApiTask;

import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Shows the accounts followed by the user given by the "superId" extra: musicians (tabType "1")
 * or users (tabType "7").
 */
public class ConcernActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ImageButton searchButton;

	private Button appButton;

	private TextView titleText;

	private LinearLayout tabBar;

	private RelativeLayout hotBtnLayout;

	private RelativeLayout newBtnLayout;

	private TextView hotMusicText;

	private TextView newMusicText;

	private View hotMusicLine;

	private View newMusicLine;

	/**
	 * Current tab, "1" or "7". It is also sent as the "page" value and parsed with
	 * Integer.parseInt in both switches, so it must stay numeric.
	 */
	private String tabType = "1";

	private ListView subMusicerList;

	/**
	 * Rows for tab "7"; onItemClick reads user ids from it by position.
	 */
	private List<RmdSingerList> rmdSingers;

	/**
	 * Rows for tab "1", shown through SubMusicerAdapter.
	 */
	private List<RmdSingerList> subMusicers;

	private RelativeLayout noDetailLayout;

	private TextView emptyText;

	private ImageView emptyIcon;

	private View remarkDialogView;

	private EditText remarkEdit;

	private LinearLayout listLayout;

	@Override
	public int getLayoutId() {
		return R.layout.fact_submusicer;
	}

	@Override
	public void initView(View view) {
		searchButton = (ImageButton) view.findViewById(R.id.search_btn);

		appButton = (Button) view.findViewById(R.id.app_name);
		appButton.setVisibility(View.GONE);

		listLayout = (LinearLayout) view.findViewById(R.id.list_layout);
		// listLayout and tabBar start hidden, though the tab buttons still get click listeners
		// below.
		listLayout.setVisibility(View.GONE);

		tabBar = (LinearLayout) view.findViewById(R.id.center_tab_bar);
		tabBar.setVisibility(View.GONE);

		subMusicerList = (ListView) view.findViewById(R.id.sub_musicer_list);

		titleText = (TextView) view.findViewById(R.id.user_name);
		hotBtnLayout = (RelativeLayout) view.findViewById(R.id.hot_btn);
		newBtnLayout = (RelativeLayout) view.findViewById(R.id.new_btn);
		hotMusicText = (TextView) view.findViewById(R.id.hot_music_btn);
		newMusicText = (TextView) view.findViewById(R.id.new_music_btn);
		hotMusicLine = view.findViewById(R.id.hot_music_bottom_line);
		newMusicLine = view.findViewById(R.id.new_music_bottom_line);

		hotMusicText.setText("音乐人");
		newMusicText.setText("用户");

		noDetailLayout = (RelativeLayout) view.findViewById(R.id.no_detail_layout);
		emptyText = (TextView) view.findViewById(R.id.no_detail_txt);
		emptyIcon = (ImageView) view.findViewById(R.id.icon_no_search);

		tabType = "1";

		// The "superId" extra is compared with the login id as a string to choose between the
		// own-list title and the other-user title; the extra must be present.
		if (getIntent().getStringExtra("superId").equals("" + app.getLoginUserId(this))) {
			titleText.setText("关注列表");
		} else {
			titleText.setText("TA关注的");
		}

		searchButton.setOnClickListener(this);
		hotBtnLayout.setOnClickListener(this);
		newBtnLayout.setOnClickListener(this);

		app.setRefreshFlag(false);

		// Index 0 underlines the musician tab, matching tabType "1" set above.
		updateTabs(0);
	}

	@Override
	public void initSwipeBack(Context context) {
		// The first load runs here rather than in initView, using page "1".
		loadLikeList(getIntent().getStringExtra("superId"), "" + app.getLoginUserId(this), "1");
		super.initSwipeBack(context);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_btn:
			finish();
			break;

		case R.id.hot_btn:
			tabType = "1";
			updateTabs(0);
			loadLikeList(getIntent().getStringExtra("superId"), "" + app.getLoginUserId(this), "1");
			break;

		case R.id.new_btn:
			tabType = "7";
			updateTabs(1);
			loadLikeList(getIntent().getStringExtra("superId"), "" + app.getLoginUserId(this), "7");
			break;

		default:
			break;
		}
	}

	/**
	 * Every caller here passes a tab type, "1" or "7", as page; onPostExecute compares it with
	 * tabType.
	 */
	private void loadLikeList(String superId, String loginId, String page) {
		SortedMap<String, String> params = new TreeMap<String, String>();
		params.put("", "musicerAction_getLikeByType.do?");
		params.put("superId=", superId);
		params.put("loginId=", loginId);
		params.put("page=", page);
		ApiTask task = new ApiTask(ConcernActivity.this) {
			@Override
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
				// If the tab changed while this request was pending, page no longer equals
				// tabType, and the stale rows are dropped instead of filling the other tab's
				// adapter.
				if (!page.equals(tabType)) {
					return;
				}
				// A null result, a missing "data" or an empty array all lead to the empty state
				// below.
				if (result != null && result.get("data") != null
						&& JSONArray.parseArray(result.get("data").toString()).size() > 0) {
					noDetailLayout.setVisibility(View.GONE);
					subMusicerList.setVisibility(View.VISIBLE);
					int isSelf = 0;
					switch (Integer.parseInt(tabType)) {
					case 1:
						subMusicers = Utils.getResults(ConcernActivity.this, result, RmdSingerList.class);
						subMusicerList.setAdapter(new SubMusicerAdapter(ConcernActivity.this, subMusicers, 0));
						break;

					case 7:
						rmdSingers = Utils.getResults(ConcernActivity.this, result, RmdSingerList.class);

						// isSelf becomes 1 only when the viewed user is the logged-in user, and
						// ConcernAdapter receives it.
						if (superId.equals(loginId) == true) {
							isSelf = 1;
						}

						ConcernAdapter concernAdapter = new ConcernAdapter(ConcernActivity.this, rmdSingers, isSelf);
						subMusicerList.setAdapter(concernAdapter);
						break;

					default:
						break;
					}
					// Only tab "7" acts on a row tap, in onItemClick; tab "1" rows do nothing.
					subMusicerList.setOnItemClickListener(ConcernActivity.this);
				} else {
					subMusicerList.setVisibility(View.GONE);
					noDetailLayout.setVisibility(View.VISIBLE);
					emptyIcon.setImageResource(R.drawable.icon_no_fans);
					if (getIntent().getStringExtra("superId").equals("" + app.getLoginUserId(ConcernActivity.this))) {
						emptyText.setText("您还没关注任何用户哦~");
					} else {
						emptyText.setText("TA还没关注任何用户哦~");
					}
				}
			}
		};
		task.setHttpMethod("GET");
		task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, params);
		task.setCache(false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (Integer.parseInt(tabType)) {
		case 7:
			Intent intent = new Intent(this, NewUserDetailActivity.class);
			intent.putExtra("superId", "" + rmdSingers.get(position).getMusUser().getUserId());
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	/**
	 * OK sends the edited text to saveRemark with page "7" and closes the dialog without waiting
	 * for the response. remarkText changes only if the save succeeds.
	 */
	public void showRemarkDialog(final String superId, String keyName, final TextView remarkText) {
		final Dialog dialog = new Dialog(this, R.style.MyDialog);
		remarkDialogView = LayoutInflater.from(this).inflate(R.layout.dialog_edit_remark, null);

		remarkEdit = (EditText) remarkDialogView.findViewById(R.id.round);
		remarkEdit.setText(keyName);
		Button cancel_btn = (Button) remarkDialogView.findViewById(R.id.cencal_btn);
		Button ok_btn = (Button) remarkDialogView.findViewById(R.id.ok_btn);
		cancel_btn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		ok_btn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View view) {
				saveRemark(superId, "7", app.getLoginUserId(ConcernActivity.this) + "", remarkEdit.getText().toString(), remarkText);
				dialog.dismiss();
			}
		});

		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(remarkDialogView);

		// The y offset is set on the window attributes before show; the width is set after show,
		// below.
		WindowManager.LayoutParams remarkParams = dialog.getWindow().getAttributes();
		remarkParams.y = 0;
		dialog.show();

		getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// Width comes from the dimen_400_dip resource; the other window attributes keep their
		// values.
		lp.width = getResources().getDimensionPixelSize(R.dimen.dimen_400_dip);
		dialog.getWindow().setAttributes(lp);
	}

	/**
	 * Sent as POST. Success needs non-null "data" and code "000000". A non-empty name is shown in
	 * brackets, so "Ann" becomes "(Ann)", and an empty name clears the text.
	 */
	private void saveRemark(String superId, String page, String loginId, final String keyName, final TextView remarkText) {
		SortedMap<String, String> params = new TreeMap<String, String>();
		params.put("", "musicerAction_doEditList.do?");
		params.put("superId=", superId);
		params.put("page=", page);
		params.put("loginId=", loginId);
		params.put("keyName=", keyName);
		ApiTask task = new ApiTask(ConcernActivity.this) {
			@Override
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
				if (result != null) {
					if (result.get("data") != null) {
						if (result.get("code").toString().equals("000000")) {
							Utils.showToast("修改备注成功", ConcernActivity.this);
							if (!keyName.equals("")) {
								remarkText.setText("(" + keyName + ")");
							} else {
								remarkText.setText("");
							}
						}
					}
				}
			}
		};
		task.setHttpMethod("POST");
		task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, params);
		task.setCache(false);
	}

	/**
	 * Position 0 is the musician tab and 1 the user tab. The selected tab shows its underline and
	 * black text, while the other hides its line and uses txt_font_bg.
	 */
	private void updateTabs(int position) {
		int focusedColor = getResources().getColor(R.color.txt_font_bg);
		int normalColor = getResources().getColor(R.color.black);

		hotMusicLine.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
		newMusicLine.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
		hotMusicText.setTextColor(position == 0 ? normalColor : focusedColor);
		newMusicText.setTextColor(position == 1 ? normalColor : focusedColor);
	}
}
