/*
 * Shows the musicians located in a city passed in the intent's city extra. ViewBinder.bind fills
 * the @Bind fields in initView, so any view access must come after that call. initSwipeBack issues
 * a GET through OkHttpManager. The OkHttp callback reads the body on its own thread and moves
 * parsing and all view changes to the UI thread. The result is shown either as a MusicianAdapter
 * list or as the empty-state panel.
 */
package com.jalsarex.music.activity;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.adapter.MusicianAdapter;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.entity.RecommendMusician;
import com.jalsarex.music.net.OkHttpManager;
import com.jalsarex.music.utils.ListScrollUtil;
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

public class MusicianLocationActivity extends BaseActivity implements View.OnClickListener{

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// On this screen the search_btn view acts as the back control and closes the activity.
		case R.id.search_btn:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Bind (R.id.musician_fans_list) private ListView fansList;
	@Bind (R.id.user_name) private TextView userName;	
	@Bind (R.id.search_btn) private ImageButton searchButton;
	@Bind (R.id.no_detail_layout) private RelativeLayout noDetailLayout;
	@Bind (R.id.no_detail_txt) private TextView noDetailTxt;
	@Bind (R.id.icon_no_search) private ImageView noSearchIcon;
	private String city;
	private List<RecommendMusician> musicians;
	
	@Override
	public int getLayoutId() {
		return R.layout.fact_musician_fans;
	}

	@Override
	public void initView(View view) {
		// The @Bind fields stay null until this call, so it must come before searchButton is used.
		ViewBinder.bind(this);
		searchButton.setOnClickListener(this);
		city = getIntent().getStringExtra("city");
		userName.setText(city+"的音乐人");
		app.setRefreshFlag(false);
	}

	@Override
	public void initSwipeBack(Context context) {

		loadMusicians(city);
		super.initSwipeBack(context);
	}	
	
	private void loadMusicians(String city){
		SortedMap<String, String> mMap = new TreeMap<String,String>();
		mMap.put("", "app/v1/musician/list?");
		mMap.put("city=", city);
		OkHttpManager.getRequest(this, mMap, new Callback() {				
			@Override
			public void onFailure(final Call call, final IOException e) {
			}
			@Override
			public void onResponse(Call call, final Response response) throws IOException {
				// The body is read to a string on the callback thread, because OkHttp's string()
				// does blocking I/O. The final local then carries the text into the UI-thread
				// Runnable.
				final String body = response.body().string();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A non-JSON body makes parseObject throw; it is caught and ignored here.
						JSONObject json;
						try {
							json = JSON.parseObject(body);
						} catch (JSONException e) {
							return;
						}
						// A reply without data changes no views. A present but empty list shows
						// the empty-state panel.
						if(json != null&&json.get("data") != null){	
							musicians = Utils.getResults(MusicianLocationActivity.this, json, RecommendMusician.class);
							
							if(musicians.size() > 0){
								MusicianAdapter adapter = new MusicianAdapter(MusicianLocationActivity.this, musicians);
								// Each branch sets both visibilities, so whichever state an
								// earlier result left is replaced.
								noDetailLayout.setVisibility(View.GONE);
								fansList.setVisibility(View.VISIBLE);
								fansList.setAdapter(adapter);
								ListScrollUtil.setListViewHeightBasedOnChildren(fansList, MusicianLocationActivity.this,0);
							}else{
								fansList.setVisibility(View.GONE);
								noDetailLayout.setVisibility(View.VISIBLE);	
								noSearchIcon.setImageResource(R.drawable.icon_no_fans);
								noDetailTxt.setText("暂时没有用户~");								
							}							
						}
					}
				});	
				// The body is closed after its text has been read, releasing the connection.
				if (response.body() != null) {
					response.body().close();
				}
			}
		});
	}
	
}
