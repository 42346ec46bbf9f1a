/*
 * Shows a musician's albums, loaded from the server into a ListView, and for the signed-in owner
 * offers a management mode (Code "1") where a bottom action sheet can edit, manage or delete an
 * album. Each onResume calls loadAlbums, which fetches the list, parses it on the UI thread and
 * rebuilds the adapter with the current Code. showActionSheet records selectedIndex, and onClick
 * and both confirmation dialogs read AlbumList at that index. Deletion first checks the song
 * count: a non-empty album gets a dialog leading to song management, an empty one gets a
 * confirmation that calls deleteAlbum, which reloads the list afterwards.
 */
package com.jalsarex.music.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.acitivtynew.NewMusicianMusicActivity;
import com.jalsarex.music.adapter.MusicianAlbumAdapter2;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.entity.MusAlbumDo;
import com.jalsarex.music.net.OkHttpManager;
import com.jalsarex.music.utils.ListScrollUtil;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.images.AsyncImageLoader;
import com.jalsarex.music.utils.images.UseImageView;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class MusicianAlbumActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Albums from the latest response that carried data; replaced by each such load and indexed by
	 * selectedIndex in every action sheet handler.
	 */
	private List<MusAlbumDo> AlbumList;
	private RelativeLayout noDetailLayout;
	private TextView noDetailTxt;
	private ListView musicianAlbumList;
	/**
	 * Position given to showActionSheet; edit, set and delete, and both later dialogs, all read
	 * AlbumList at this index.
	 */
	private int selectedIndex;
	/**
	 * Action sheet dialog, recreated on every showActionSheet call; the close, edit, set and
	 * delete handlers dismiss it.
	 */
	private Dialog mDialog;
	private View actionSheetView;
	private RelativeLayout editAlbumLayout;
	private RelativeLayout setAlbumLayout;
	private RelativeLayout deleteAlbumLayout;
	private LinearLayout closeBtnLayout;
	private Button musicSettingMusicBtn;
	private String musicianId;//音乐人ID
	private MusicianAlbumAdapter2 musicianAlbumAdapter;
	/**
	 * Mode flag handed to each new adapter; initView overwrites it from the "Code" extra, and the
	 * settings button and a successful edit result set it to "1".
	 */
	private String Code = "0";
	private ImageButton back_btn;
	private ImageButton extraImageBtn;
	private Button extraBtn;
	private TextView extraTxt;
	private RelativeLayout musicSettingLayout;
	private TextView settingAttentionTxt;
	private TextView settingAttentionDetailsTxt;
	private UseImageView topCircleImg;
	private TextView musician_Name;//音乐人名称


	@Override
	public int getLayoutId() {
		return R.layout.fact_musician_album;
	}

	@Override
	public void initView(View container) {
		back_btn = (ImageButton) container.findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		// Compared with the logged-in user id below and sent as the musician parameter on every
		// album load.
		musicianId= getIntent().getStringExtra("superId");
		musician_Name=(TextView) container.findViewById(R.id.musician_name);
		musicianAlbumList=(ListView) container.findViewById(R.id.musician_album_list);
		musicianAlbumList.setFocusable(false);
		topCircleImg = (UseImageView) container.findViewById(R.id.background_img);
		musicSettingMusicBtn=(Button) container.findViewById(R.id.musician_setting_music_btn);
		musicSettingMusicBtn.setOnClickListener(this);
		settingAttentionTxt = (TextView) container.findViewById(R.id.musician_setting_attention_txt);
		settingAttentionDetailsTxt = (TextView) container.findViewById(R.id.musician_setting_attention_details);
		musicSettingLayout=(RelativeLayout) container.findViewById(R.id.musician_setting_layout);
		Code = getIntent().getStringExtra("Code");
		musician_Name.setText(getIntent().getStringExtra("musician_Name")+"的专辑");
		// The user id is joined with "" so both sides compare as strings; a visitor never sees the
		// settings button, while the owner arriving with Code "1" gets the same management banner
		// that tapping the button produces.
		if (!musicianId.equals(app.getLoginUserId(this)+"")) {
			musicSettingMusicBtn.setVisibility(View.INVISIBLE);
		} else {
			if(Code.equals("1")){
				musicSettingMusicBtn.setVisibility(View.INVISIBLE);
				musicSettingLayout.setVisibility(View.VISIBLE);
				settingAttentionTxt.setText("创建专辑请登录");
				settingAttentionDetailsTxt.setText("www.music-app.example音乐人后台操作");
				musician_Name.setText("管理您的专辑");
			}
		}
		noDetailLayout=(RelativeLayout) container.findViewById(R.id.no_detail_layout);
		noDetailTxt=(TextView) container.findViewById(R.id.no_detail_txt);
		// The footer is added here, before loadAlbums ever sets an adapter on the list.
		View footerVIew=getLayoutInflater().inflate(R.layout.iv_footview, null);
		musicianAlbumList.addFooterView(footerVIew);
	}

	@Override
	public void initSwipeBack(Context context) {
		// Starts the header image load from the "nowImg" extra with icon_topic_img as placeholder,
		// then runs the base swipe-back setup.
		new AsyncImageLoader(this).showImageAsync(topCircleImg, "https://www.music-app.example/" + getIntent().getStringExtra("nowImg"), R.drawable.icon_topic_img);
		super.initSwipeBack(context);
	}

	@Override
	protected void onResume() {
		// Reloading on every resume refreshes the list after returning from editing or song
		// management screens.
		loadAlbums(musicianId);
		super.onResume();
	}

	// 加载唱片信息
	private void loadAlbums(final String musicianId) {
		// A TreeMap iterates keys in sorted order, and the empty key sorts before "musician=", so
		// the path entry comes ahead of the parameter.
		final SortedMap<String,String> map = new TreeMap<String,String>();
		map.put("", "app/v1/album/list?");
		map.put("musician=",musicianId);
		OkHttpManager.getRequest(this, map, new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {

			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// The body is read on OkHttp's worker thread; only the resulting string crosses to
				// the UI thread, where the views may be touched.
				final String res = response.body().string();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						JSONObject json;
						// Unparseable text becomes null, which leaves the current list and views
						// unchanged.
						try {
							json = JSON.parseObject(res);
						} catch (JSONException e) {
							json = null;
						}
						if (json != null && json.get("data") != null) {
							AlbumList = new ArrayList<MusAlbumDo>();
							// The ArrayList created on the line above is replaced by the list
							// getResults returns.
							AlbumList = Utils.getResults(MusicianAlbumActivity.this, json, MusAlbumDo.class);
							// A non-empty list shows the ListView with a fresh adapter built from
							// the current Code; an empty one hides it and shows the no-album
							// placeholder text.
							if (AlbumList.size() > 0) {
								noDetailLayout.setVisibility(View.GONE);
								musicianAlbumList.setVisibility(View.VISIBLE);
								musicianAlbumAdapter = new MusicianAlbumAdapter2(MusicianAlbumActivity.this, AlbumList,Code);
								musicianAlbumList.setAdapter(musicianAlbumAdapter);
								// Recomputes the ListView height from its rows once the new
								// adapter is in place.
								ListScrollUtil.setListViewHeightBasedOnChildren(musicianAlbumList, MusicianAlbumActivity.this, 0);
							} else {
								noDetailLayout.setVisibility(View.VISIBLE);
								musicianAlbumList.setVisibility(View.GONE);
								noDetailTxt.setText("暂时没有专辑~");
							}
						}
					}
				});
				// Closing happens after the string was captured, so the posted Runnable still has
				// its data.
				if (response.body() != null) {
					response.body().close();
				}
			}
		});
	}

	/**
	 * 弹出菜单视图
	 */
	public void showActionSheet(int position) {
		// Saved first, because the sheet's click handlers run later and only know the row through
		// this field.
		selectedIndex=position;
		mDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
		actionSheetView = LayoutInflater.from(this).inflate(R.layout.dialog_edit_album, null);
		
		editAlbumLayout=(RelativeLayout) actionSheetView.findViewById(R.id.edit_album_layout);
		editAlbumLayout.setOnClickListener(this);
		setAlbumLayout=(RelativeLayout) actionSheetView.findViewById(R.id.set_album_layout);
		setAlbumLayout.setOnClickListener(this);
		deleteAlbumLayout=(RelativeLayout) actionSheetView.findViewById(R.id.delete_album_layout);
		deleteAlbumLayout.setOnClickListener(this);
		closeBtnLayout=(LinearLayout) actionSheetView.findViewById(R.id.close_btn_layout);
		closeBtnLayout.setOnClickListener(this);
		
		// Touching outside closes the sheet; it is pinned to the bottom with no vertical offset.
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.setContentView(actionSheetView);
		Window dialogWindow = mDialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.y = 0;
		dialogWindow.setAttributes(lp);
		mDialog.show();
		// After show() the window width is set to the full display width so the sheet spans the
		// screen.
		Display d = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
		params.width = d.getWidth();
        mDialog.getWindow().setAttributes(params);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close_btn_layout:
			mDialog.dismiss();
			break;
		case R.id.back_btn:
			finish();
			break;
		case R.id.edit_album_layout:
			mDialog.dismiss();
			Intent intent1=new Intent(this,EditAlbumActivity.class);
			// Passes the selected album's id, name and image; request code 0 is the one
			// onActivityResult checks.
			intent1.putExtra("AlbId", AlbumList.get(selectedIndex).getId()+"");
			intent1.putExtra("AlbName", AlbumList.get(selectedIndex).getAlbumName());
			intent1.putExtra("AlbImg", AlbumList.get(selectedIndex).getAlbumImg());
			startActivityForResult(intent1,0);
			break;
		case R.id.set_album_layout:
			mDialog.dismiss();
			// Opens song management in mode "1" for the selected album, forwarding this screen's
			// image and musician name extras.
			Intent intent2=new Intent(this,NewMusicianMusicActivity.class);
			intent2.putExtra("Code", "1");
			intent2.putExtra("musicianId", musicianId+"");
			intent2.putExtra("nowImg", getIntent().getStringExtra("nowImg"));
			intent2.putExtra("musician_Name", getIntent().getStringExtra("musician_Name"));
			intent2.putExtra("ALB", AlbumList.get(selectedIndex).getAlbumName()+"");
			intent2.putExtra("ALBID", AlbumList.get(selectedIndex).getId()+"");
			startActivity(intent2);
			break;
		case R.id.delete_album_layout:
			mDialog.dismiss();
			// An album that still holds songs is not offered for deletion; the user is sent toward
			// removing its songs first.
			if (AlbumList.get(selectedIndex).getSongCount()> 0) {
				showAlbumNotEmptyDialog();
			} else {
				showDeleteAlbumDialog();
			}
			break;
		case R.id.musician_setting_music_btn:
			// Switches to management mode in place: same banner as initView, and a new adapter
			// over the current AlbumList built with Code "1".
			Code = "1";
			musicSettingMusicBtn.setVisibility(View.INVISIBLE);
			musicSettingLayout.setVisibility(View.VISIBLE);
			settingAttentionTxt.setText("创建专辑请登录");
			settingAttentionDetailsTxt.setText("www.music-app.example音乐人后台操作");
			musician_Name.setText("管理您的专辑");
			musicianAlbumAdapter = new MusicianAlbumAdapter2(this, AlbumList,Code);
			musicianAlbumList.setAdapter(musicianAlbumAdapter);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 未删除乐曲
	 */
	public void showAlbumNotEmptyDialog() {
		// Tapping outside cannot close this dialog; its single button dismisses it and opens song
		// management for the selected album, without the musician_Name extra the set path sends.
		final Dialog noMusicDialog = new Dialog(this, R.style.MyDialog);
		actionSheetView = LayoutInflater.from(this).inflate(R.layout.dialog_has_music, null);
		TextView textExplain=(TextView) actionSheetView.findViewById(R.id.no_music_text);
		textExplain.setText("请删除当前专辑内的所有音乐\n再进行专辑删除");
		Button ok_Btn=(Button)actionSheetView.findViewById(R.id.no_music_btn);
		ok_Btn.setText("确定");
		ok_Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				noMusicDialog.dismiss();
				Intent intent2=new Intent(MusicianAlbumActivity.this,NewMusicianMusicActivity.class);
				intent2.putExtra("Code", "1");
				intent2.putExtra("musicianId", musicianId+"");
				intent2.putExtra("nowImg", getIntent().getStringExtra("nowImg"));
				intent2.putExtra("ALB", AlbumList.get(selectedIndex).getAlbumName()+"");
				intent2.putExtra("ALBID", AlbumList.get(selectedIndex).getId()+"");
				startActivity(intent2);
			}
		});
		
		noMusicDialog.setCanceledOnTouchOutside(false);
		noMusicDialog.setContentView(actionSheetView);
		// The offset is written into the window's attribute object before show(); the width is
		// applied afterwards from a dimension resource.
		noMusicDialog.getWindow().getAttributes().y = 0;
		noMusicDialog.show();
		Display d = getWindowManager().getDefaultDisplay();
		  WindowManager.LayoutParams lParams = noMusicDialog.getWindow().getAttributes();
		  lParams.width = (int) getResources().getDimensionPixelSize(R.dimen.dimen_321_dip);
		  noMusicDialog.getWindow().setAttributes(lParams);
	}
	
	/**
	 * 删除专辑
	 */
	public void showDeleteAlbumDialog() {

		final Dialog onDeleteDialog = new Dialog(this, R.style.MyDialog);
		View startUpView = LayoutInflater.from(this).inflate(R.layout.dialog_on_del_alb, null);

		Button cancel_Btn=(Button)startUpView.findViewById(R.id.cencal_btn);
		Button ok_Btn=(Button)startUpView.findViewById(R.id.ok_btn);


		// Cancel only closes the dialog, leaving the list untouched.
		cancel_Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDeleteDialog.dismiss();
			}
		});
		
		ok_Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDeleteDialog.dismiss();
				// The dialog is dismissed first, then the album at selectedIndex is deleted by its
				// id as a string.
				deleteAlbum(AlbumList.get(selectedIndex).getId()+"");
			}
		});
		
		onDeleteDialog.setCanceledOnTouchOutside(false);
		onDeleteDialog.setContentView(startUpView);
		onDeleteDialog.getWindow().getAttributes().y = 0;
		onDeleteDialog.show();
		Display d = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lParams = onDeleteDialog.getWindow().getAttributes();
		lParams.width = (int) getResources().getDimensionPixelSize(R.dimen.dimen_373_dip);
		onDeleteDialog.getWindow().setAttributes(lParams);
	}

	// 删除专辑
	private void deleteAlbum(String albumId) {
		final SortedMap<String,String> map = new TreeMap<String,String>();
		// The same album path goes both into the map under "api_url" and as the first argument of
		// postJson.
		map.put("api_url", "app/v1/album/" + albumId);
		OkHttpManager.postJson("app/v1/album/" + albumId, map, true, new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {

			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				final String res = response.body().string();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						JSONObject json = JSON.parseObject(res);
						if (json != null) {
							// Success shows a toast; on failure, needLogin redirects to login,
							// otherwise a server message, if present, is shown as a toast.
							if (json.getBoolean("success")) {
								Utils.showToast("删除成功", MusicianAlbumActivity.this);
							} else {
								if (json.getBooleanValue("needLogin")) {
									redirectToLogin();
								} else if (json.get("message") != null) {
									Utils.showToast(json.get("message").toString(), MusicianAlbumActivity.this);
								}
							}
							// Reloads whenever a JSON body was parsed, successful or not, so the
							// list matches the server.
							loadAlbums(musicianId);
						}
					}

				});
				if (response.body() != null) {
					response.body().close();
				}
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK from the edit screen (request 0) switches to management mode and
		// reloads; other results just reach the base class.
		if(requestCode == 0 && resultCode == RESULT_OK){
			Code = "1";
			loadAlbums(musicianId);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
