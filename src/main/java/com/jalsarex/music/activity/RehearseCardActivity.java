/*
 * Shows the user's rehearsal cards. Each time the screen resumes, it requests the card list over
 * the network through OkHttpManager, then moves to the UI thread to parse the JSON reply. The
 * reply either fills the list with an adapter or reveals the empty-state layout. In the header,
 * the search button closes the screen and the send button is relabelled to open the purchase
 * history.
 */
package com.jalsarex.music.activity;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.acitivtynew.RehCardHistoryActivity;
import com.jalsarex.music.adapter.RehearseCardAdapter;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.entity.TimesCard;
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

public class RehearseCardActivity extends BaseActivity implements View.OnClickListener{
    private ImageButton searchButton;
    private TextView userNameView;
    private Button historyButton;
    private ListView cardListView;
    private RehearseCardAdapter adapter;
    /**
     * Replaced by each successful response; the adapter is built around this list.
     */
    private List<TimesCard> cards;
    private RelativeLayout noDetailLayout;
    @Override
    public int getLayoutId() {
        return R.layout.fact_rehearse_card;
    }

    @Override
    public void initView(View view) {
        searchButton=view.findViewById(R.id.search_btn);
        searchButton.setOnClickListener(this);

        userNameView=view.findViewById(R.id.user_name);
        userNameView.setText("我的排练卡");

        // The header's generic send button is reused here as a purchase-history link with black
        // text.
        historyButton=view.findViewById(R.id.btn_send);
        historyButton.setVisibility(View.VISIBLE);
        historyButton.setText("购买记录");
        historyButton.setTextColor(Color.parseColor("#000000"));
        historyButton.setOnClickListener(this);

        cardListView=(ListView)view.findViewById(R.id.rehearse_card_list);
        noDetailLayout=(RelativeLayout)view.findViewById(R.id.no_detail_layout);
    }

    @Override
    protected void onResume() {
        // Loading on every resume refreshes the list when the user returns from the history screen
        // or another activity.
        loadCards();
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){

            case R.id.search_btn:
                finish();
                break;

            case R.id.btn_send://购买记录

                Intent historyIntent=new Intent(RehearseCardActivity.this, RehCardHistoryActivity.class);
                startActivity(historyIntent);

                break;
        }
    }

    // Requests the user's rehearsal cards and shows them, or the empty layout when there are none
    private void loadCards(){
        SortedMap<String, String> rmap = new TreeMap<String, String>();
        // The endpoint path travels as the only entry of the parameter map, under an empty key.
        rmap.put("","app/v1/cardInfo/list");
        OkHttpManager.getRequest(this,rmap,new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on the OkHttp callback thread, because string() does
                // blocking I/O and the body can be consumed only once.
                final String responseBody = response.body().string();
                MyLog.d("response:",responseBody);
                // Views may only be touched on the main thread, so all parsing results are applied
                // inside this runnable.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final JSONObject object;
                        // A malformed or null body returns early and leaves whatever the screen
                        // already showed.
                        try {
                            object = JSON.parseObject(responseBody);
                        } catch (JSONException e) {
                            return;
                        }
                        if (object == null) {
                            return;
                        }
                        // Boolean.TRUE.equals treats a missing or null success flag the same as
                        // false.
                        if (Boolean.TRUE.equals(object.getBoolean("success"))) {
                            cards = Utils.getResults(RehearseCardActivity.this,object,TimesCard.class);
                            if(cards.size() > 0){
                                adapter = new RehearseCardAdapter(RehearseCardActivity.this,cards);
                                cardListView.setAdapter(adapter);
                                noDetailLayout.setVisibility(View.GONE);
                            }else{
                                // With zero cards there is no history to link to, so the history
                                // button is hidden along with showing the placeholder.
                                noDetailLayout.setVisibility(View.VISIBLE);
                                historyButton.setVisibility(View.GONE);
                            }
                        } else {
                            // The server message is toasted only when it is present and not empty.
                            if (object.get("message") != null && !Utils.isEmpty(object.get("message").toString())) {
                                Utils.showToast(object.get("message").toString(), RehearseCardActivity.this);
                            }

                        }
                    }
                });

                // Closing is safe here because the runnable uses the string already read, not the
                // response body.
                if (response.body() != null)
                    response.body().close();
            }
        });
    }
}
