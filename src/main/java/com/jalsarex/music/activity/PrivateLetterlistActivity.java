/*
 * Lists the logged-in user's private-letter conversations. The list is loaded in onResume rather
 * than initView, so it is fetched on first display and again whenever the user comes back from a
 * conversation. Rows open PrivateLetterActivity with that row's sender id as "sendId". letters
 * holds the last loaded list, so click positions map to the same entries the adapter shows.
 */
package com.jalsarex.music.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.adapter.LetterAdapter;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.entity.PrivateLetter;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.task.ApiTask;

import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * 私信列表：登录用户的私信会话，点击进入与对方的私信
 */
public class PrivateLetterlistActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private ListView letterList;
    private RelativeLayout emptyLayout;
    private TextView emptyText;
    private List<PrivateLetter> letters;

    @Override
    public int getLayoutId() {
        return R.layout.fact_common_list;
    }

    @Override
    public void initView(View view) {
        ImageButton backButton = (ImageButton) view.findViewById(R.id.search_btn);
        backButton.setOnClickListener(this);
        ((Button) view.findViewById(R.id.app_name)).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.user_name)).setText("私信");
        letterList = (ListView) view.findViewById(R.id.common_list);
        letterList.setOnItemClickListener(this);
        emptyLayout = (RelativeLayout) view.findViewById(R.id.no_detail_layout);
        emptyText = (TextView) view.findViewById(R.id.no_detail_txt);
    }

    @Override
    protected void onResume() {
        // super.onResume must run, as the framework requires, before the reload starts.
        super.onResume();
        // 从私信页返回时重新加载，未读数随之更新
        loadLetters("" + app.getLoginUserId(this));
    }

    /**
     * 加载私信会话列表
     */
    private void loadLetters(String loginId) {
        SortedMap<String, String> params = new TreeMap<String, String>();
        params.put("", "letterAction_getLetters.do?");
        // The logged-in id is sent as superId; it is "0" when nobody is logged in.
        params.put("superId=", loginId);
        ApiTask task = new ApiTask(this) {
            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                // A failed request or missing data keeps the previous list and empty-state view.
                if (result != null && result.get("data") != null) {
                    // Replaced on every load together with a new adapter, so letters and the rows
                    // on screen always come from the same response.
                    letters = Utils.getResults(PrivateLetterlistActivity.this, result, PrivateLetter.class);
                    letterList.setAdapter(new LetterAdapter(PrivateLetterlistActivity.this, letters));
                    if (letters.size() > 0) {
                        emptyLayout.setVisibility(View.GONE);
                    } else {
                        emptyLayout.setVisibility(View.VISIBLE);
                        emptyText.setText("还没有私信");
                    }
                }
            }
        };
        task.setShowProgress(false);
        task.setHttpMethod("GET");
        task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, params);
        task.setCache(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, PrivateLetterActivity.class);
        // getSendId is turned into a String with "" +, matching the string extra
        // PrivateLetterActivity reads.
        intent.putExtra("sendId", "" + letters.get(position).getSendId());
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.search_btn) {
            finish();
        }
    }
}
