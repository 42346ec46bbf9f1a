/*
 * Shows a paged list of subjects fetched from the server, either the plain topic list or the radio
 * list depending on the "TopicType" intent extra, with keyword search available only in topic
 * mode. Each load sends a sorted map of request parts through ApiTask; the callback puts page 1
 * into topics or a later page into pageTopics, then appendPageAndBind merges them, binds a new
 * adapter and advances pageNo. The fields pageNo, keyword and isSearching are shared across loads,
 * search, cancel and pull-up, so search and cancel reset pageNo to 1 before requesting. Tapping a
 * row opens the detail screen with that subject's id.
 */
package com.jalsarex.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.adapter.TopicAdapter2;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.entity.BroadCastSubject;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.task.ApiTask;
import com.jalsarex.music.widget.pullableview.PullToRefreshLayout;
import com.jalsarex.music.widget.pullableview.PullableListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * 专题
 */
public class TopicActivity extends BaseActivity implements View.OnClickListener, View.OnKeyListener,
        AdapterView.OnItemClickListener, PullToRefreshLayout.OnRefreshListener {
    private RelativeLayout searchLayout;
    private TextView titleText;
    private EditText searchInput;
    private PullToRefreshLayout refreshLayout;
    private PullableListView listView;
    /**
     * The list the adapter shows; a first page or a search result replaces it, and later pages are
     * appended to it.
     */
    private List<BroadCastSubject> topics;// 专题对象集合
    /**
     * Holds only the latest page when pageNo is above 1; appendPageAndBind copies its entries into
     * topics.
     */
    private List<BroadCastSubject> pageTopics;// 通过分页获取的专题对象集合
    private TopicAdapter2 adapter;// 专题Adapter
    private Button cancelButton;// 取消按钮
    private ImageButton cancelIcon;// 取消图标按钮
    private RelativeLayout noDetailLayout;
    private TextView noDetailText;
    private ImageButton searchButton;
    private Button appNameButton;

    /**
     * Set from the search box with spaces removed and passed to every new TopicAdapter2; cancel
     * resets it to empty.
     */
    private String keyword = "";// 当前搜索专题的关键字
    /**
     * Number of the next page to request, starting at 1; appendPageAndBind raises it after each
     * bind, and the page callbacks read it to tell the first page from later ones.
     */
    private int pageNo = 1;// 分页查询页数索引
    /**
     * While true, pull-up only closes the footer instead of loading, because the search request
     * sends no page number.
     */
    private boolean isSearching = false;// 是否正在搜索
    /**
     * 名称变化事件，实时监听
     */
    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            cancelIcon.setVisibility(View.VISIBLE);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            cancelIcon.setVisibility(View.INVISIBLE);
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.toString().equals("")) {
                cancelIcon.setVisibility(View.INVISIBLE);
            }
        }
    };

    private RelativeLayout loadMoreLayout;

    @Override
    public int getLayoutId() {
        return R.layout.fact_topic;

    }

    @Override
    public void initView(View view) {
        searchButton = (ImageButton) view.findViewById(R.id.search_btn);
        searchButton.setOnClickListener(this);
        appNameButton = (Button) view.findViewById(R.id.app_name);
        appNameButton.setVisibility(View.GONE);
        titleText = (TextView) view.findViewById(R.id.user_name);
        searchLayout = (RelativeLayout) view.findViewById(R.id.search_layout);
        // The launching intent must carry a "TopicType" extra, since equals is called on it
        // directly; "topic" gives the searchable topic list, and any other value gives the radio
        // list with the search bar hidden.
        if (getIntent().getStringExtra("TopicType").equals("topic")) {
            titleText.setText("专栏 . 专题");
        } else {
            titleText.setText("MUSLOG电台");
            searchLayout.setVisibility(View.GONE);
        }
        refreshLayout = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
        listView = (PullableListView) view.findViewById(R.id.topic_list);
        // Footer is added before setAdapter is called in appendPageAndBind, which older ListView
        // versions require.
        View view2 = getLayoutInflater().inflate(R.layout.iv_footview, null);
        listView.addFooterView(view2);
        // Shown again when a search is cancelled and hidden when a search returns results.
        loadMoreLayout = (RelativeLayout) view.findViewById(R.id.load_more);
        refreshLayout.setOnRefreshListener(this);
        // Starts empty, so code that reads topics before the first response gets a list rather
        // than null.
        topics = new ArrayList<BroadCastSubject>();
        searchInput = (EditText) view.findViewById(R.id.round);
        searchInput.addTextChangedListener(searchWatcher);
        searchInput.setOnKeyListener(this);
        cancelButton = (Button) view.findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(this);
        cancelIcon = (ImageButton) view.findViewById(R.id.cancel_ic_btn);
        cancelIcon.setOnClickListener(this);
        noDetailLayout = (RelativeLayout) view.findViewById(R.id.no_detail_layout);
        noDetailText = (TextView) view.findViewById(R.id.no_detail_txt);
    }

    @Override
    public void initSwipeBack(Context context) {
        // Starts the first page load, with pageNo at 1, before the base class sets up swipe-back.
        if (getIntent().getStringExtra("TopicType").equals("topic")) {
            loadTopics();
        } else {
            loadRadioTopics();
        }
        MobclickAgent.onEventValue(this, "topic_list", null, 0);
        super.initSwipeBack(context);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Repeats the analytics event on state restore. The initial load is already started in
        // initSwipeBack.
        MobclickAgent.onEventValue(this, "topic_list", null, 0);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void loadRadioTopics() {
        // The TreeMap orders entries by key, so the empty key holding the path comes first and the
        // rest follow alphabetically: pageNo=, pageSize=, radioSubject=.
        SortedMap<String, String> map = new TreeMap<String, String>();
        map.put("", "app/v1/subject/list?");
        map.put("radioSubject=", "true");
        map.put("pageNo=", pageNo + "");
        map.put("pageSize=", "20");
        ApiTask at = new ApiTask(this) {
            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                // A null result or one without a data field leaves topics and pageNo unchanged, so
                // the next pull-up asks for the same page again.
                if (result != null && result.get("data") != null) {
                    // Read when the response arrives, after the previous bind has already raised
                    // pageNo, so 1 means the first page and replaces topics, while higher values
                    // go to pageTopics for appending.
                    if (pageNo > 1) {
                        pageTopics = Utils.getResults(
                                TopicActivity.this, result, BroadCastSubject.class);
                    } else {
                        topics = Utils.getResults(
                                TopicActivity.this, result, BroadCastSubject.class);
                    }
                    appendPageAndBind();
                }
            }
        };
        at.setHttpMethod("GET");
        at.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, map);
        at.setCache(true);
    }

    /**
     * Same as loadRadioTopics but without the radioSubject filter, for the plain topic list.
     */
    private void loadTopics() {
        SortedMap<String, String> map = new TreeMap<String, String>();
        map.put("", "app/v1/subject/list?");
        map.put("pageNo=", pageNo + "");
        map.put("pageSize=", "20");
        ApiTask at = new ApiTask(this) {
            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                if (result != null && result.get("data") != null) {
                    if (pageNo > 1) {
                        pageTopics = Utils.getResults(
                                TopicActivity.this, result, BroadCastSubject.class);
                    } else {
                        topics = Utils.getResults(
                                TopicActivity.this, result, BroadCastSubject.class);
                    }
                    appendPageAndBind();
                }
            }
        };
        at.setHttpMethod("GET");
        at.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, map);
        at.setCache(true);
    }

    /**
     * Merges the latest page into topics, then builds a new adapter instead of reusing the old
     * one; this resets the list position, which is why the scroll step below is needed.
     */
    private void appendPageAndBind() {
        // An empty or missing later page adds nothing and leaves the footer to the timer in
        // onPullUpToLoadMore, but the list is still rebound and pageNo still advances.
        if (pageNo > 1 && pageTopics != null && pageTopics.size() > 0) {
            refreshLayout.loadMoreFinish(0);
            for (int i = 0; i < pageTopics.size(); i++) {
                topics.add(pageTopics.get(i));
            }
        }
        adapter = new TopicAdapter2(this, topics, keyword);
        listView.setAdapter(adapter);
        if (pageNo > 1) {
            // Worked case: binding page 3 with pageNo at 3 gives (3 - 1) * 20 - 3 = 37, three rows
            // above row 40 where the new page starts, given the 20 rows per page that each load
            // requests.
            listView.setSelection((pageNo - 1) * 20 - 3);
        }
        listView.setOnItemClickListener(this);
        // Advanced after every bind, search results included, which is why search and cancel set
        // it back to 1 before requesting.
        pageNo = pageNo + 1;
    }

    /**
     * 绑定适配器
     */
    private void bindAdapter() {
        adapter = new TopicAdapter2(this, topics, keyword);
        listView.setAdapter(adapter);
        if (pageNo > 1) {
            listView.setSelection((pageNo - 1) * 20 - 3);
        }
        listView.setOnItemClickListener(this);
        pageNo = pageNo + 1;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(TopicActivity.this, TopicDetailsActivity.class);
        // position indexes topics directly. The footer row is past the end of the list.
        if (position >= topics.size()) {
            return;
        }
        intent.putExtra("commId", topics.get(position).getId() + "");
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_btn:
                // This button closes the screen.
                finish();
                break;
            case R.id.cancel_ic_btn:
                // Clearing the text makes the watcher hide the clear icon.
                searchInput.setText("");
                searchInput.clearFocus();
                break;

            case R.id.cancel_btn:
                // Leaving search: paging starts again at 1 and pull-up loading is allowed again.
                pageNo = 1;
                isSearching = false;
                // The full list is reloaded only if a keyword was searched or text is still in the
                // box; otherwise the list already shown is kept.
                if (!keyword.equals("") || !Utils.isEmpty(searchInput.getText().toString())) {
                    listView.setVisibility(View.VISIBLE);
                    loadMoreLayout.setVisibility(View.VISIBLE);
                    if (getIntent().getStringExtra("TopicType").equals("topic")) {
                        loadTopics();
                    } else {
                        loadRadioTopics();
                    }
                }
                keyword = "";
                searchInput.setText("");
                searchInput.clearFocus();
                noDetailLayout.setVisibility(View.GONE);
                Utils.closeInputMethod(TopicActivity.this, searchInput);
                break;
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Acts only on the key-down event, so each Enter press runs one search.
        if (keyCode == KeyEvent.KEYCODE_ENTER && searchInput != null && event.getAction() == KeyEvent.ACTION_DOWN) {// 回车
            if (!Utils.isEmpty(searchInput.getText().toString())) {
                // Forwards the key to the EditText before its text is read.
                searchInput.onKeyDown(keyCode, event);
                // Spaces are removed from the query, while the history call below saves the text
                // as typed.
                keyword = searchInput.getText().toString().replaceAll(" ", "");//去掉所有空格
                pageNo = 1;
                isSearching = true;
                // pageNo must be 1 here, because the search callback goes through
                // appendPageAndBind, which would otherwise append the stored pageTopics and scroll
                // as if this were a later page.
                searchTopics(keyword);
                app.saveSearchHistory(searchInput.getText().toString());
            }
            // The keyboard closes on every Enter press, even when the box is empty.
            Utils.closeInputMethod(TopicActivity.this, searchInput);
        } else if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {// 删除
            // Delete is consumed here only while there is text; on an empty box it falls through
            // to the activity's key handling.
            if (!Utils.isEmpty(searchInput.getText().toString())) {
                searchInput.onKeyDown(keyCode, event);
                return true;
            }
        }else if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
            finish();
        }
        // Keys that were not consumed above go to the activity's own onKeyDown.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 专题搜索
     */
    public void searchTopics(final String title) {
        // Sends only the title filter, with no page number or size, so the results arrive in a
        // single response and pull-up stays disabled while isSearching is set.
        SortedMap<String, String> map = new TreeMap<String, String>();
        map.put("", "app/v1/subject/list?");
        map.put("title=", title);
        ApiTask at = new ApiTask(this) {
            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                if (result != null && result.get("data") != null) {
                    topics = Utils.getResults(
                            TopicActivity.this, result, BroadCastSubject.class);
                    // An empty result hides the list and shows a not-found message naming the
                    // searched title.
                    if (topics.size() == 0) {
                        noDetailLayout.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                        noDetailText.setText("抱歉,未找到\u201C" + title + "\u201D相关专题");
                    } else {
                        // The results fill a single list, so the load-more footer is hidden.
                        loadMoreLayout.setVisibility(View.GONE);
                        noDetailLayout.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        appendPageAndBind();
                    }
                }
            }
        };
        at.setHttpMethod("GET");
        at.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, map);
        at.setCache(false);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshLayout ptrl) {
        // Pull-down only ends the refresh animation and does not reload anything.
        ptrl.refreshFinish(0);
    }

    @Override
    public void onPullUpToLoadMore(final PullToRefreshLayout ptrl) {
        // A search has no further pages, so the footer closes at once.
        if (isSearching) {
            ptrl.loadMoreFinish(0);
        } else {
            if (getIntent().getStringExtra("TopicType").equals("topic")) {
                loadTopics();
            } else {
                loadRadioTopics();
            }
            // Closes the footer after 2000 ms whether or not the page has arrived, so it does not
            // stay open on a failed or empty response.
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    ptrl.loadMoreFinish(0);
                }
            }.sendEmptyMessageDelayed(0, 2000);
        }
    }
}
