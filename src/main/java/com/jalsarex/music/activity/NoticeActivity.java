/*
 * Shows the logged-in user's notifications as a paged list loaded through OkHttpManager. onResume
 * resets page to 1 and loads the first page; a pull up loads the next one unless a request is
 * already marked loading. Each response is read on the OkHttp callback thread and handled on the
 * UI thread, where a later page is appended to notices and showNoticeList rebuilds the adapter,
 * scrolls and advances page.
 */
package com.jalsarex.music.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.adapter.NoticeAdapter;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.entity.NoticeList;
import com.jalsarex.music.net.OkHttpManager;
import com.jalsarex.music.utils.MyLog;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.widget.pullableview.PullToRefreshLayout;
import com.jalsarex.music.widget.pullableview.PullableListView;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class NoticeActivity extends BaseActivity implements View.OnClickListener, PullToRefreshLayout.OnRefreshListener {
    private ImageButton searchButton;
    private Button appNameButton;
    private List<NoticeList> notices, newNotices;
    private RelativeLayout noDetailLayout;
    private TextView titleText, noDetailText;
    private PullableListView noticeList;
    /**
     * Next page to request; it starts at 1 and is only advanced by showNoticeList after a response
     * with data.
     */
    private int page = 1;
    /**
     * Volatile because it is written from the OkHttp callback thread as well as the UI thread;
     * while true, pull-up loads are refused.
     */
    private volatile boolean loading;
    private PullToRefreshLayout refreshLayout;

    @Override
    public int getLayoutId() {
        return R.layout.fact_notice;
    }

    @Override
    public void initView(View mView) {
        searchButton = (ImageButton) mView.findViewById(R.id.search_btn);
        searchButton.setOnClickListener(this);
        appNameButton = (Button) mView.findViewById(R.id.app_name);
        appNameButton.setVisibility(View.GONE);
        titleText = (TextView) mView.findViewById(R.id.user_name);
        titleText.setText("通知");
        noticeList = (PullableListView) mView.findViewById(R.id.notice_list);
        refreshLayout = (PullToRefreshLayout) mView.findViewById(R.id.refresh_view);
        refreshLayout.setOnRefreshListener(this);
        noDetailLayout = (RelativeLayout) mView.findViewById(R.id.no_detail_layout);
        noDetailText = (TextView) mView.findViewById(R.id.no_detail_txt);

    }

    @Override
    public void initSwipeBack(Context context) {

        super.initSwipeBack(context);
    }

    @Override
    protected void onResume() {
        // Resetting to 1 makes each resume reload from the first page, replacing notices instead
        // of appending.
        page = 1;
        loadNotices(app.getLoginUserId(NoticeActivity.this) + "", page + "");
        super.onResume();
    }

    private void loadNotices(String countPage, String page) {
        SortedMap<String, String> maps = new TreeMap<>();
        maps.put("", "app/v1/message/list?");
        // The countPage argument is unused; the page size is fixed at "10", which the scroll
        // offset in showNoticeList depends on.
        maps.put("page=", page + "");
        maps.put("countPage=", "10");
        OkHttpManager.getRequest(this, maps, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Clearing the flag lets the next pull up retry; no view changes on failure.
                loading = false;
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String body;
                try {
                    // The body is read here, off the UI thread; a read error still clears the flag
                    // before being rethrown.
                    body = response.body().string();
                } catch (IOException e) {
                    loading = false;
                    throw e;
                }
                MyLog.d("response", body);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loading = false;
                        JSONObject result = JSON.parseObject(body);
                        // No data shows the empty message and leaves page unchanged.
                        if (result == null || result.get("data") == null) {
                            noDetailLayout.setVisibility(View.VISIBLE);
                            noDetailText.setText("还没有通知");
                            return;
                        }
                        // The field is named explicitly because the string parameter page shadows
                        // it.
                        if (NoticeActivity.this.page > 1) {
                            newNotices = Utils.getResults(NoticeActivity.this, result, NoticeList.class);
                        } else {
                            notices = Utils.getResults(NoticeActivity.this, result, NoticeList.class);
                            if (notices.size() == 0) {
                                noDetailLayout.setVisibility(View.VISIBLE);
                                noDetailText.setText("还没有通知");
                                // An empty first page hides the list area.
                                refreshLayout.setVisibility(View.GONE);
                            }
                        }
                        //绘制列表
                        showNoticeList();
                    }
                });

                // The body string was already read, so closing here does not affect the posted
                // task.
                if (response.body() != null) {
                    response.body().close();
                }
            }
        });
    }

    private void showNoticeList() {
        // Appends only for later pages that returned items; then for page 2 the list jumps to row
        // (2 - 1) * 10 - 5 = 5 and for page 3 to 15, five rows above the first new row. page is
        // advanced even when nothing was appended.
        if (page > 1 && newNotices != null && newNotices.size() > 0) {
            refreshLayout.loadMoreFinish(0);
            for(int j =0;j<newNotices.size();j++){
                notices.add(newNotices.get(j));
            }
        }
        // A new adapter is built over notices on every call.
        final NoticeAdapter adapter = new NoticeAdapter(this, notices);
        noticeList.setAdapter(adapter);
        if (page > 1) {
            noticeList.setSelection((page - 1) * 10 - 5);
        }
        page++;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.search_btn:
                finish();
                break;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshLayout pullToRefreshLayout) {
        pullToRefreshLayout.refreshFinish(0);
    }

    @Override
    public void onPullUpToLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
        // While a load is running, the pull is closed at once without a request.
        if (loading) {
            pullToRefreshLayout.loadMoreFinish(0);
            return;
        }
        loading = true;
        loadNotices(app.getLoginUserId(NoticeActivity.this) + "", page + "");
        // The indicator is closed after 2000 ms whatever the request outcome; new Handler() binds
        // to the calling thread's looper.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                pullToRefreshLayout.loadMoreFinish(0);
            }
        }.sendEmptyMessageDelayed(0, 2000);
    }
}
