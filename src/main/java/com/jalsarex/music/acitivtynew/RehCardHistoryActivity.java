/*
 * Purchase-history screen. As soon as the view is set up, it fetches up to 100 orders of type 2
 * with status 300 in one request and shows them with UsedCardAdapter. Views are attached through
 * @Bind annotations handled by ViewBinder. The reply is read on the OkHttp thread and then parsed
 * and applied on the UI thread, where an empty result shows a placeholder and an unparsable or
 * data-less reply leaves the screen unchanged.
 */
package com.jalsarex.music.acitivtynew;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.adapter2.UsedCardAdapter;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.entity.Orderfrom;
import com.jalsarex.music.net.OkHttpManager;
import com.jalsarex.music.utils.MyLog;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.binding.Bind;
import com.jalsarex.music.utils.binding.ViewBinder;

import okhttp3.Callback;
import okhttp3.Call;
import okhttp3.Response;

import java.io.IOException;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * 购买记录
 */
public class RehCardHistoryActivity extends BaseActivity implements View.OnClickListener {
    /**
     * These fields are never assigned in this class, so they can be used only after
     * ViewBinder.bind(this) in initView.
     */
    @Bind(R.id.reh_comment_list)
    private ListView historyList;
    @Bind(R.id.search_btn)
    private ImageButton backButton;
    @Bind(R.id.user_name)
    private TextView titleText;
    @Bind(R.id.no_detail_layout)
    private RelativeLayout emptyLayout;

    @Override
    public int getLayoutId() {
        return R.layout.fact_reh_card_history;
    }

    @Override
    public void initView(View rootView) {
        // Has to come first, because the title and back listener below and the later response
        // handler all write to bound fields.
        ViewBinder.bind(this);

        titleText.setText("购买记录");
        backButton.setOnClickListener(this);
        // Started last, after binding, since the response handler writes to historyList and
        // emptyLayout.
        loadPurchaseHistory();
    }


    /**
     * 加载购买记录
     */
    private void loadPurchaseHistory() {

        // In TreeMap order the empty path key comes first, then orderStatus=, orderType=, pageNo=
        // and pageSize=.
        SortedMap<String, String> params = new TreeMap<String, String>();
        params.put("", "app/v1/order/list?");
        params.put("pageNo=", "1");
        params.put("pageSize=", "100");
        params.put("orderType=", "2");
        params.put("orderStatus=", "300");

        OkHttpManager.getRequest(RehCardHistoryActivity.this, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException arg1) {

            }

            @Override
            public void onResponse(Call arg0, Response response) throws IOException {
                // Read here on the network thread; the Runnable only uses this string, so closing
                // the body after posting does not affect the UI work.
                final String responseBody = response.body().string();
                MyLog.d("response:",responseBody);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject obj;
                        // A JSONException from a malformed body is only logged, and the screen
                        // stays as it is with no message to the user.
                        try {
                            obj = JSON.parseObject(responseBody);
                        } catch (JSONException e) {
                            MyLog.d("response:", "unparsable body");
                            return;
                        }



                        // A null object or a missing data field changes nothing; only a parsed
                        // list decides between showing the list and showing the placeholder.
                        if (obj != null && obj.get("data") != null) {
                            List<Orderfrom> orderfromList = Utils.getResults(RehCardHistoryActivity.this, obj, Orderfrom.class);
                            if (orderfromList != null && orderfromList.size() > 0) {
                                historyList.setVisibility(View.VISIBLE);
                                historyList.setAdapter(new UsedCardAdapter(RehCardHistoryActivity.this, orderfromList));
                            } else {
                                emptyLayout.setVisibility(View.VISIBLE);
                                historyList.setVisibility(View.GONE);
                            }
                        }
                    }
                });
                if(response.body()!=null)
                    response.body().close();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.search_btn:
                finish();
                break;
        }
    }
}
