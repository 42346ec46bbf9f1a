/*
 * Shows the music ranking for one FM style chosen on an earlier screen. initView binds the views,
 * sets the title from the "FmStyle" extra and keeps the "FmStyleId" extra. initSwipeBack then
 * requests the ranking list for that id. The response body is read on the OkHttp thread, and
 * parsing and adapter setup run on the UI thread. The back button only finishes the activity.
 */
package com.jalsarex.music.acitivtynew;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.adapter.MusicListAdapter;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.entity.MusicDo;
import com.jalsarex.music.net.OkHttpManager;
import com.jalsarex.music.utils.MyLog;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.binding.Bind;
import com.jalsarex.music.utils.binding.ViewBinder;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class FmMusicActivity extends BaseActivity implements View.OnClickListener {
	@Bind(R.id.fm_music_list)
	private ListView musicList;
	@Bind(R.id.search_btn)
	private ImageButton searchButton;
	@Bind(R.id.user_name)
	private TextView titleText;
	/**
	 * Set from the intent in initView and appended to the request path in loadFmRanking, so
	 * initView has to run before the request is built.
	 */
	private String styleId;

	@Override
	public int getLayoutId() {

		return R.layout.act_fm_music;
	}

	@Override
	public void initView(View view) {
		ViewBinder.bind(this);
		if (getIntent().getStringExtra("FmStyle") != null) {
			titleText.setText(getIntent().getStringExtra("FmStyle").toString());
		}
		styleId = getIntent().getStringExtra("FmStyleId");
		searchButton.setOnClickListener(this);
		// The footer is added here, before any adapter is set, because older ListView versions
		// reject addFooterView once an adapter is attached.
		View footView = getLayoutInflater().inflate(R.layout.iv_footview, null);
		musicList.addFooterView(footView);
	}

	@Override
	public void initSwipeBack(Context context) {
		loadFmRanking();
		super.initSwipeBack(context);
	}

	private void loadFmRanking() {
		SortedMap<String, String> params = new TreeMap<String, String>();
		// String concatenation turns a missing "FmStyleId" extra into the literal text null at the
		// end of the path.
		params.put("", "app/v1/fm/ranking/list/" + styleId);
		OkHttpManager.getRequest(this, params, new Callback() {

			@Override
			public void onFailure(Call call, IOException e) {

			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// The body stream can be read only once and must be read off the main thread, so
				// it is read into a final string here for the Runnable to use.
				final String body = response.body().string();
				MyLog.d("response:", body);
				// Views may only be touched on the main thread, so parsing and setAdapter are
				// posted there.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						JSONObject json = JSON.parseObject(body);
						if (json.getBoolean("success")) {

							if (json.get("data") != null) {// 音乐
								List<MusicDo> results = Utils.getResults(
										FmMusicActivity.this, json,
										MusicDo.class);
								musicList
										.setAdapter(new MusicListAdapter(
												FmMusicActivity.this, results));
							}
						} else {
							// A failed response with a missing or empty message ends silently,
							// with no toast.
							if (json.get("message") == null
									|| Utils.isEmpty(json.get("message")
											.toString()))
								return;
							Utils.showToast(json.get("message").toString(),
									FmMusicActivity.this);
						}
					}
				});
				// Closing here is safe even though the Runnable may not have run yet, because the
				// body was already copied into a string.
				if (response.body() != null) {
					response.body().close();
				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.search_btn:
			this.finish();
			break;

		default:
			break;
		}
	}

}
