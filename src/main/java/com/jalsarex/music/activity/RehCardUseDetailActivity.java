/*
 * Shows the usage records of one card, whose id arrives as the "SuperId" intent extra. initView
 * binds the header views and reads that id, and initSwipeBack starts loadCostList. The OkHttp
 * callback then parses the reply and either fills the list through CardUsageAdapter or shows the
 * empty-state layout. The send button is hidden, but onClick still maps it to a toast.
 */
package com.jalsarex.music.activity;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.adapter.CardUsageAdapter;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.entity.CardUsage;
import com.jalsarex.music.net.OkHttpManager;
import com.jalsarex.music.utils.MyLog;
import com.jalsarex.music.utils.Utils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class RehCardUseDetailActivity extends BaseActivity implements View.OnClickListener{

    private ImageButton searchButton;
    private TextView titleText;
    private Button sendButton;
    private ListView usageList;
    /**
     * Card id taken from the "SuperId" extra and appended unchanged to the request path, so a
     * missing extra turns into the text "null" in the path.
     */
    private String superId;
    private CardUsageAdapter adapter;
    private List<CardUsage> usages;
    private RelativeLayout noDetailLayout;

    @Override
    public int getLayoutId() {
        return R.layout.fact_card_use_detail;
    }

    @Override
    public void initView(View statusBar) {
        searchButton = (ImageButton)statusBar.findViewById(R.id.search_btn);
        searchButton.setOnClickListener(this);
        titleText = (TextView)statusBar.findViewById(R.id.user_name);
        titleText.setText("查看使用明细");
        sendButton = (Button)statusBar.findViewById(R.id.btn_send);
        sendButton.setVisibility(View.GONE);
        sendButton.setBackgroundResource(R.color.transparent);
        sendButton.setTextColor(Color.parseColor("#FFFFFF"));
        sendButton.setOnClickListener(this);
        usageList = (ListView)statusBar.findViewById(R.id.reh_comment_list);
        superId = getIntent().getStringExtra("SuperId");
        noDetailLayout = (RelativeLayout) statusBar.findViewById(R.id.no_detail_layout);
    }

    @Override
    public void initSwipeBack(Context context) {
        // Starts the request before the base setup and reads superId, so it depends on initView
        // having already stored the extra.
        loadCostList(superId);
        super.initSwipeBack(context);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_btn:
                finish();
                break;
            case R.id.btn_send:
            	Utils.showToast("保存到记事本", this);
                break;
            default:
                break;
        }
    }
    
    private void loadCostList(String cardId) {
    	SortedMap<String, String> params = new TreeMap<String, String>();
        // The request path travels as the value under the empty key, and a TreeMap orders its
        // keys, so this entry sorts ahead of any other key.
        params.put("", "app/v1/cardInfo/cost/list/" + cardId);
        OkHttpManager.getRequest(this, params, new Callback() {
			
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// The body is read into a string here, on OkHttp's callback thread. Views may only
				// be changed on the main thread, so the parsed result is handled inside the posted
				// runnable, which works only from this copied string.
				final String body = response.body().string();
                MyLog.d("response:", body);
                RehCardUseDetailActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject json = JSON.parseObject(body);
                        boolean success = json.getBoolean("success");
                        if (success) {
                            // A null or empty result list hides the ListView and shows
                            // noDetailLayout instead of setting an empty adapter.
                            usages = Utils.getResults(RehCardUseDetailActivity.this, json, CardUsage.class);
                            if(usages != null && usages.size() > 0){ 
	                            adapter = new CardUsageAdapter(RehCardUseDetailActivity.this, usages);
	                            usageList.setAdapter(adapter);
                            } else {
	                            noDetailLayout.setVisibility(View.VISIBLE);
	                            usageList.setVisibility(View.GONE);
                            }
                        } else {
                            // When success is false, the server's "message" is shown as a toast
                            // only if it is present and not empty; otherwise nothing on screen
                            // changes.
                            if(json.get("message") != null && !Utils.isEmpty(json.get("message").toString())) {
                                Utils.showToast(json.get("message").toString(), RehCardUseDetailActivity.this);
                            }
                        }
                    }
                });
                // Closing the body here does not affect the runnable, because it holds only the
                // copied string.
                if (response.body()!= null) {
					response.body().close();
				}
			}
			
					
			@Override
			public void onFailure(Call call, IOException e) {
			}
		});
	}
}
