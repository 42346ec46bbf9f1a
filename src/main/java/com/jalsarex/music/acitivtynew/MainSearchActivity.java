/*
 * Runs a search screen that first shows recent searches and server-supplied hot tags, then swaps
 * to a tabbed, paged result list once a word is searched. A word can come from the Enter key, a
 * hot tag, a history row, the full history screen's result or the starting intent. Each of these
 * paths sets keyword, pageNo and currentType and calls searchKeyword, whose response hands the
 * data to showResults to fill the list for the current tab. Pull-up paging, tab taps and the
 * result callback all read and write those same three fields, so they must stay in step. In the
 * music tab, showMusicMenu and loadMenuData build a bottom menu whose taps share, like, comment
 * on, open the album of or queue the song at selectedIndex in musicList; queueing goes through the
 * player binder and the app's stored play list.
 */
package com.jalsarex.music.acitivtynew;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.activity.AblumDetailsActivity;
import com.jalsarex.music.activity.MusicerCommentActivity;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.adapter.ActiveListAdapter;
import com.jalsarex.music.adapter.SearchMusicAdapter;
import com.jalsarex.music.adapter.ShareMenuAdapter;
import com.jalsarex.music.adapter.SubMusicerAdapter;
import com.jalsarex.music.adapter.UserSearchAdapter;
import com.jalsarex.music.adapter2.SearchAlbumAdapter;
import com.jalsarex.music.adapter2.SearchHistoryAdapter;
import com.jalsarex.music.adapter2.TopicSearchAdapter;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.entity.ActiveList;
import com.jalsarex.music.entity.AllNum;
import com.jalsarex.music.entity.HotSearchs;
import com.jalsarex.music.entity.MusicDo;
import com.jalsarex.music.entity.MusicerAlbum;
import com.jalsarex.music.entity.RmdSingerList;
import com.jalsarex.music.entity.TopicSubjects;
import com.jalsarex.music.entity.data.TMusic;
import com.jalsarex.music.entity.data.TSearchHistory;
import com.jalsarex.music.service.PlayerService;
import com.jalsarex.music.ui.swipe.SwipeListView;
import com.jalsarex.music.utils.MyLog;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.task.ApiTask;
import com.jalsarex.music.widget.pullableview.PullToRefreshLayout;
import com.jalsarex.music.widget.tagview.TagItem;
import com.jalsarex.music.widget.tagview.TagListView;
import com.jalsarex.music.widget.tagview.TagView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMusic;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Acts as the listener for clicks, keys on the search field, pull gestures on the result list and
 * hot-tag taps, so each callback below branches on the view or key it receives.
 */
public class MainSearchActivity extends BaseActivity implements View.OnClickListener, View.OnKeyListener, PullToRefreshLayout.OnRefreshListener, TagListView.OnTagClickListener {

    private LinearLayout searchLayout;
    private RelativeLayout lastSearchLayout;
    private LinearLayout detailsLayout;
    private LinearLayout musicerTabLayout;
    private LinearLayout musicTabLayout;
    private LinearLayout collectionTabLayout;
    private LinearLayout activeTabLayout;
    private LinearLayout topicTabLayout;
    private LinearLayout usersTabLayout;
    /**
     * Rebuilt from scratch on each refreshHistory call.
     */
    private SearchHistoryAdapter historyAdapter = null;

    private TextView musicerTabText;
    private TextView musicTabText;
    private TextView collectionTabText;
    private TextView activeTabText;
    private TextView topicTabText;
    private TextView usersTabText;

    private View musicerTabLine;
    private View musicTabLine;
    private View collectionTabLine;
    private View activeTabLine;
    private View topicTabLine;
    private View usersTabLine;

    private RelativeLayout noSearchLayout;
    private Button cancelButton;
    private ListView detailsList;

    private TextView noKeyCodeText;
    private RelativeLayout moreLayout;
    private SwipeListView historyList;
    public EditText searchInput;
    private TagListView hotSearchTags;
    private PullToRefreshLayout refreshLayout;

    private ImageButton deleteAllButton;
    /**
     * Count records from the last loadMenuData reply; only the first entry's lovesNum is shown in
     * the menu.
     */
    List<AllNum> allNums;

    /**
     * A new dialog and view are built on each showMusicMenu call, so these fields point at the
     * latest menu.
     */
    private Dialog menuDialog;
    private View menuView;
    private Button menuCancelButton;
    private ListView menuList;
    private List<String> menuItems;
    private ShareMenuAdapter menuAdapter;

    /**
     * The word last sent to the server; tab taps and load-more reuse it. It stays null until a
     * first search sets it.
     */
    public String keyword;
    /**
     * Tab code of the result list: 0 music, 1 musician, 2 collection, 7 users, 8 active, 11 topic.
     * onClick, showResults and updateTabColors all use the same codes, and 1 is the starting tab.
     */
    private int currentType = 1;

    /**
     * Snapshot of the stored histories, taken by refreshHistory and onKey; history-row taps and
     * the ten-entry cap in onTagClick read this snapshot.
     */
    public List<TSearchHistory> searchHistories;

    /**
     * One-based page number of the result list. A new search resets it to 1, pull-up raises it,
     * and a null reply for a later page lowers it again.
     */
    private int pageNo = 1;

    /**
     * Static copy of the app's player binder, set in initView; addToPlayNext and
     * insertIntoPlaylist use it to read and move the playing position.
     */
    public static PlayerService.PlayerBinder playerBinder;

    /**
     * Only afterTextChanged acts. Once the field is empty, by any means, the pre-search panel
     * comes back and the results are hidden.
     */
    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.toString().equals("")) {
                searchLayout.setVisibility(View.VISIBLE);
                detailsLayout.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.fact_new_main_popup_search;
    }

    @Override
    public void initView(View view) {

        cancelButton = (Button) view.findViewById(R.id.search_cancel);
        cancelButton.setOnClickListener(this);

        searchInput = (EditText) view.findViewById(R.id.round);
        searchInput.addTextChangedListener(searchWatcher);
        searchInput.setOnKeyListener(this);
        // The static binder is refreshed from the app each time this screen builds its views.
        playerBinder = app.playerBinder;
        searchLayout = (LinearLayout) view.findViewById(R.id.popup_search_layout);
        detailsLayout = (LinearLayout) view.findViewById(R.id.popup_details);

        hotSearchTags = (TagListView) view.findViewById(R.id.hot_search_grid);
        detailsList = (ListView) view.findViewById(R.id.list_serach_details);

        // This footer sits under the result list. A second, separate footer with a visible "more"
        // row is built further down for the history list.
        View footView = getLayoutInflater().inflate(R.layout.iv_footview, null);
        detailsList.addFooterView(footView);

        historyList = (SwipeListView) view.findViewById(R.id.last_search_list);
        lastSearchLayout = (RelativeLayout) view.findViewById(R.id.last_search_layout);
        noSearchLayout = (RelativeLayout) view.findViewById(R.id.no_search_layout);
        noKeyCodeText = (TextView) view.findViewById(R.id.no_key_code);

        musicerTabLayout = (LinearLayout) view.findViewById(R.id.id_tab_musicer_ll);
        musicTabLayout = (LinearLayout) view.findViewById(R.id.id_tab_music_ll);
        collectionTabLayout = (LinearLayout) view.findViewById(R.id.id_tab_collection_ll);
        activeTabLayout = (LinearLayout) view.findViewById(R.id.id_tab_active_ll);
        topicTabLayout = (LinearLayout) view.findViewById(R.id.id_tab_topic_ll);
        usersTabLayout = (LinearLayout) view.findViewById(R.id.id_tab_users_ll);

        deleteAllButton = (ImageButton) view.findViewById(R.id.delete_all_history);
        deleteAllButton.setOnClickListener(this);

        musicerTabLayout.setOnClickListener(this);
        musicTabLayout.setOnClickListener(this);
        collectionTabLayout.setOnClickListener(this);
        activeTabLayout.setOnClickListener(this);
        topicTabLayout.setOnClickListener(this);
        usersTabLayout.setOnClickListener(this);

        musicerTabText = (TextView) view.findViewById(R.id.id_musicer_tv);
        musicTabText = (TextView) view.findViewById(R.id.id_music_tv);
        collectionTabText = (TextView) view.findViewById(R.id.id_collection_tv);
        activeTabText = (TextView) view.findViewById(R.id.id_active_tv);
        topicTabText = (TextView) view.findViewById(R.id.id_topic_tv);
        usersTabText = (TextView) view.findViewById(R.id.id_users_tv);

        musicerTabLine = view.findViewById(R.id.id_musicer_tv_line);
        musicTabLine = view.findViewById(R.id.id_music_tv_line);
        collectionTabLine = view.findViewById(R.id.id_collection_tv_line);
        activeTabLine = view.findViewById(R.id.id_active_tv_line);
        topicTabLine = view.findViewById(R.id.id_topic_tv_line);
        usersTabLine = view.findViewById(R.id.id_users_tv_line);

        // The history footer's iv_down_layout row is the click target that opens
        // SearchHistoryActivity. refreshHistory shows this row only when there are more than three
        // entries.
        View footview = this.getLayoutInflater().inflate(R.layout.iv_footview, null);
        moreLayout = (RelativeLayout) footview.findViewById(R.id.iv_down_layout);
        moreLayout.setOnClickListener(this);
        TextView moreTextView = (TextView) footview.findViewById(R.id.tx_down);
        moreTextView.setVisibility(View.VISIBLE);
        historyList.addFooterView(footview);

        // Pull-up loads the next result page. Pull-down only ends at once (see the two callbacks
        // below).
        refreshLayout = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
        refreshLayout.setOnRefreshListener(this);

        // Another screen can open this one with a keyword already set. Any non-null "IsSearch"
        // extra starts a musician search (type 1) for "KeyCode" at once. keyword is set here
        // too, so a later tab switch or load-more uses the same word.
        if (getIntent().getStringExtra("IsSearch") != null) {
            keyword = getIntent().getStringExtra("KeyCode");
            searchKeyword(keyword, app.getLoginUserId(MainSearchActivity.this) + "", 1);
        }
    }

    /**
     * Fills the pre-search view with the local history first and then the hot tags fetched from
     * the server, before the base class sets up swipe-back.
     */
    @Override
    public void initSwipeBack(Context view) {
        refreshHistory();
        loadHotSearchTags();
        super.initSwipeBack(view);
    }

    /**
     * Tab taps turn into a type code and a fresh page-1 search. Delete-all, the history footer and
     * cancel are also handled here.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete_all_history:
                // The history list is redrawn only when the app reports that the clear worked, so
                // a failed clear leaves the old rows in place.
                if (app.clearSearchHistories()) {
                    refreshHistory();
                }
                break;
            case R.id.iv_down_layout:
                // Request code 1 ties this launch to the history branch of onActivityResult. That
                // branch refreshes the list and may run a search with the word picked there.
                Intent intent = new Intent(this, SearchHistoryActivity.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.search_cancel:
                // Cancel works in two stages. With results showing, it clears the field and goes
                // back to the search panel; otherwise it clears the field and closes the screen.
                // The back key in onKey follows the same steps.
                refreshHistory();
                if (detailsLayout.getVisibility() == View.VISIBLE) {
                    searchInput.setText("");
                    searchInput.clearFocus();
                    searchLayout.setVisibility(View.VISIBLE);
                    detailsLayout.setVisibility(View.GONE);
                    hideSoftKeyboard(searchInput);
                } else {
                    searchInput.setText("");
                    searchInput.clearFocus();
                    finish();
                }
                break;
            case R.id.id_tab_musicer_ll:
                // Each tab sets currentType before calling searchByType, because the search
                // callback reads currentType to choose which list to fill.
                currentType = 1;
                searchByType(currentType);
                break;
            case R.id.id_tab_music_ll:
                currentType = 0;
                searchByType(currentType);
                break;
            case R.id.id_tab_collection_ll:
                currentType = 2;
                searchByType(currentType);
                break;
            case R.id.id_tab_active_ll:
                currentType = 8;
                searchByType(currentType);
                break;
            case R.id.id_tab_topic_ll:
                currentType = 11;
                searchByType(currentType);
                break;
            case R.id.id_tab_users_ll:
                currentType = 7;
                searchByType(currentType);
                break;
        }
    }

    /**
     * 根据类型获取搜索结果
     *
     * @param currentType 搜索类型
     */
    private void searchByType(int currentType) {
        // Switching tabs starts again at page 1 with the stored keyword, then recolors the strip
        // to mark the chosen tab.
        pageNo = 1;
        searchKeyword(keyword, app.getLoginUserId(MainSearchActivity.this) + "", currentType);
        updateTabColors(currentType);
    }

    private void loadHotSearchTags() {
        // Request maps in this class put the endpoint under the empty key and each query part
        // under a key ending in "=". ApiTask receives the whole sorted map.
        SortedMap<String, Object> hotSearchMap = new TreeMap<>();
        hotSearchMap.put("", "iosNew_getSearchHot.do");
        ApiTask task = new ApiTask(this) {
            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);
                // A reply without "data" leaves the tag area as it was.
                if (jsonObject != null && jsonObject.get("data") != null) {
                    List<HotSearchs> hotSearchs = Utils.getResults(MainSearchActivity.this, jsonObject, HotSearchs.class);
                    showHotSearchTags(hotSearchs);
                }
            }
        };
        task.setHttpMethod("GET");
        task.executeOnExecutor(task.THREAD_POOL_EXECUTOR, hotSearchMap);
    }

    private void showHotSearchTags(List<HotSearchs> hotSearchs) {
        // Turns each hot search into a tag whose title is the search text and whose id is the
        // server's search id. Entries with empty text are dropped.
        List<TagItem> items = new ArrayList<>();
        for (int i = 0; i < hotSearchs.size(); i++) {
            if (!hotSearchs.get(i).getSearchKey().isEmpty()) {
                TagItem tagItem = new TagItem();
                tagItem.setTitle(hotSearchs.get(i).getSearchKey());
                tagItem.setId(hotSearchs.get(i).getSearchId());
                items.add(tagItem);
            }
        }
        this.hotSearchTags.setTags(items);
        hotSearchTags.setTagViewTextColorRes(R.color.gray_txt_bg);
        // Taps come back to onTagClick, which searches the tag's title.
        hotSearchTags.setOnTagClickListener(this);
    }

    /**
     * Handles three keys on the search field. Enter on key-down with non-empty text runs a page-1
     * search in the current tab and records the word; the keyboard is hidden even when the text is
     * empty. Delete with text present is passed to the field and consumed. Back repeats the cancel
     * button's steps. Every branch that doesn't return early ends in the activity's own onKeyDown.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER && searchInput != null) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (!Utils.isEmpty(searchInput.getText().toString())) {
                    // The key-down is handed to the field itself before the search starts.
                    searchInput.onKeyDown(keyCode, event);
                    pageNo = 1;
                    // keyword is set before searchKeyword runs, so later tab switches and
                    // load-more repeat this word.
                    keyword = searchInput.getText().toString();
                    searchKeyword(keyword, app.getLoginUserId(MainSearchActivity.this) + "", currentType);
                    searchHistories = app.getSearchHistories();
                    // History is capped at ten. When full, the entry at the last index is removed
                    // before the new word is saved. This counts entries from
                    // app.getSearchHistories() and doesn't check whether the word is already in the
                    // history.
                    if (searchHistories.size() >= 10) {
                        app.deleteSearchHistory(searchHistories.size() - 1);
                    }
                    app.saveSearchHistory(searchInput.getText().toString());
                    // Marks the current tab, since an Enter search stays in whatever tab was
                    // chosen before.
                    updateTabColors(currentType);

                }
                hideSoftKeyboard(searchInput);
            }
        } else if (keyCode == KeyEvent.KEYCODE_DEL) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // Only a non-empty field consumes the delete key here. With an empty field it
                // falls through to onKeyDown below.
                if (!Utils.isEmpty(searchInput.getText().toString())) {
                    searchInput.onKeyDown(keyCode, event);
                    return true;
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                refreshHistory();
                if (detailsLayout.getVisibility() == View.VISIBLE) {
                    searchInput.setText("");
                    searchInput.clearFocus();
                    searchLayout.setVisibility(View.VISIBLE);
                    detailsLayout.setVisibility(View.GONE);
                    hideSoftKeyboard(searchInput);
                } else {
                    searchInput.setText("");
                    searchInput.clearFocus();
                    finish();
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Asks the server for one page of 20 results of the given type, using the pageNo field. The
     * callback always swaps to the results panel, then picks one case. A non-empty data array goes
     * to showResults with the field's page. An empty first page shows the no-result panel naming
     * keyName. An empty later page leaves the list untouched.
     */
    public void searchKeyword(String keyName, final String loginId, final int type) {
        SortedMap<String, Object> hotSearchMap = new TreeMap<>();
        hotSearchMap.put("", "iosNew_getSearchs.do?");
        hotSearchMap.put("loginId=", "" + loginId);
        hotSearchMap.put("keyName=", keyName);
        hotSearchMap.put("type=", "" + type);
        // Page size 20 is also the step that showResults uses when scrolling after an appended
        // page.
        hotSearchMap.put("pageSize=", "20");
        hotSearchMap.put("pageNo=", pageNo + "");
        ApiTask task = new ApiTask(this) {
            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);
                searchLayout.setVisibility(View.GONE);
                detailsLayout.setVisibility(View.VISIBLE);
                // A page after the first ends the pull-up loading state on every response.
                if (pageNo > 1) {
                    refreshLayout.loadMoreFinish(0);
                }
                if (jsonObject != null) {
                    // data is parsed as a JSON array only to count it; showResults parses it again
                    // into the typed list.
                    if (jsonObject.get("data") != null && JSONArray.parseArray(jsonObject.get("data").toString()).size() > 0) {
                        refreshLayout.setVisibility(View.VISIBLE);
                        noSearchLayout.setVisibility(View.GONE);
                        showResults(jsonObject, pageNo);

                    } else if (pageNo == 1) {
                        noSearchLayout.setVisibility(View.VISIBLE);
                        // keyName is the word this request used, so the message names the searched
                        // word.
                        noKeyCodeText.setText("抱歉，未找到“" + keyName + "”的相关结果。");
                        refreshLayout.setVisibility(View.GONE);
                    }
                } else if (pageNo > 1) {
                    // A null reply for a later page steps pageNo back, so the next pull-up asks
                    // for the same page. For example, a failed page 3 leaves pageNo at 2, and the
                    // next pull makes it 3 again.
                    pageNo--;
                }
            }
        };
        task.setHttpMethod("GET");
        task.executeOnExecutor(task.THREAD_POOL_EXECUTOR, hotSearchMap);
        task.setCache(true);
    }

    /**
     * One list per result type, kept across pages so later pages can be appended. musicList also
     * feeds the music menu, sharing and queueing, all through selectedIndex.
     */
    private List<ActiveList> activeList = null;
    private ActiveListAdapter activeAdapter = null;
    private List<TopicSubjects> topicList = null;
    private List<MusicerAlbum> albumList = null;
    private List<MusicDo> musicList = null;
    private List<RmdSingerList> musicerList = null;
    private List<RmdSingerList> singerList = null;
    /**
     * Adapter for the users tab (type 7). The other tabs build a fresh local adapter each time.
     */
    private UserSearchAdapter singerAdapter = null;

    /**
     * Fills the result list for currentType, not for a passed type, so the tab must be set before
     * the reply arrives. Page 1 replaces the tab's list with the parsed results; later pages
     * append to the list kept from earlier pages. Each case then sets a new adapter over the whole
     * list, which jumps to the top, so setSelection scrolls back near where the new page begins.
     */
    private void showResults(JSONObject jsonObject, int pageNo) {
        switch (currentType) {

            // Users tab. Type 7 keeps its rows in musicerList, while type 1 keeps the same entity
            // in singerList, so the two tabs never share rows.
            case 7:
                if (pageNo > 1) {
                    final List<RmdSingerList> singer = Utils.getResults(this, jsonObject, RmdSingerList.class);
                    if (singer != null && singer.size() > 0) {
                        for (int i = 0; i < singer.size(); i++) {
                            musicerList.add(singer.get(i));
                        }
                    }
                } else {
                    musicerList = Utils.getResults(this, jsonObject, RmdSingerList.class);
                }
                singerAdapter = new UserSearchAdapter(this, musicerList);
                detailsList.setAdapter(singerAdapter);
                if (pageNo > 1) {
                    // Scrolls to (pageNo − 1) × 20 − 7, for example row 13 after page 2 and row 33
                    // after page 3.
                    detailsList.setSelection((pageNo - 1) * 20 - 7);
                }
                break;

            case 8:
                if (pageNo > 1) {
                    List<ActiveList> results = Utils.getResults(this, jsonObject, ActiveList.class);
                    if (results != null && results.size() > 0) {
                        for (int i = 0; i < results.size(); i++) {
                            activeList.add(results.get(i));
                        }
                    }
                } else {
                    activeList = Utils.getResults(this, jsonObject, ActiveList.class);
                }
                activeAdapter = new ActiveListAdapter(this, activeList);
                detailsList.setAdapter(activeAdapter);
                if (pageNo > 1) {
                    // The active and topic tabs use an offset of 3 rows, so page 2 lands on row
                    // 17.
                    detailsList.setSelection((pageNo - 1) * 20 - 3);
                }
                break;
            case 11:
                if (pageNo > 1) {
                    List<TopicSubjects> results = Utils.getResults(this, jsonObject, TopicSubjects.class);
                    if (results != null && results.size() > 0) {
                        for (int i = 0; i < results.size(); i++) {
                            topicList.add(results.get(i));
                        }
                    }
                } else {
                    topicList = Utils.getResults(this, jsonObject, TopicSubjects.class);
                }

                // The topic and album adapters also receive the keyword, unlike the music,
                // musician and user adapters.
                TopicSearchAdapter topicAdapter = new TopicSearchAdapter(this, topicList, keyword);
                detailsList.setAdapter(topicAdapter);
                if (pageNo > 1) {
                    detailsList.setSelection((pageNo - 1) * 20 - 3);
                }
                break;
            case 2:
                if (pageNo > 1) {
                    List<MusicerAlbum> results = Utils.getResults(this, jsonObject, MusicerAlbum.class);
                    if (results != null && results.size() > 0) {
                        for (int i = 0; i < results.size(); i++) {
                            albumList.add(results.get(i));
                        }
                    }
                } else {
                    albumList = Utils.getResults(this, jsonObject, MusicerAlbum.class);
                }
                SearchAlbumAdapter searchAlbumAdapter = new SearchAlbumAdapter(this, albumList, keyword);
                detailsList.setAdapter(searchAlbumAdapter);
                if (pageNo > 1) {
                    // Albums, music and musicians use an offset of 6: page 2 lands on row 14 and
                    // page 3 on row 34.
                    detailsList.setSelection((pageNo - 1) * 20 - 6);
                }
                break;
            case 0:
                if (pageNo > 1) {
                    List<MusicDo> results = Utils.getResults(this, jsonObject, MusicDo.class);
                    if (results != null && results.size() > 0) {
                        for (int i = 0; i < results.size(); i++) {
                            musicList.add(results.get(i));
                        }
                    }
                } else {
                    musicList = Utils.getResults(this, jsonObject, MusicDo.class);
                }
                // This musicList is the one the music menu, sharing and queueing index with
                // selectedIndex, so a new page-1 search in this tab replaces what they read.
                SearchMusicAdapter searchMusicAdapter = new SearchMusicAdapter(this, musicList);
                detailsList.setAdapter(searchMusicAdapter);
                if (pageNo > 1) {
                    detailsList.setSelection((pageNo - 1) * 20 - 6);
                }
                break;
            case 1:
                if (pageNo > 1) {
                    List<RmdSingerList> results = Utils.getResults(this, jsonObject, RmdSingerList.class);
                    if (results != null && results.size() > 0) {
                        for (int i = 0; i < results.size(); i++) {
                            singerList.add(results.get(i));
                        }
                    }
                } else {
                    singerList = Utils.getResults(this, jsonObject, RmdSingerList.class);
                }
                SubMusicerAdapter subMusicerAdapter = new SubMusicerAdapter(this, singerList, 0);
                detailsList.setAdapter(subMusicerAdapter);
                if (pageNo > 1) {
                    detailsList.setSelection((pageNo - 1) * 20 - 6);
                }
                break;
        }
    }

    /**
     * Marks one tab by its code: that tab's text turns red and its underline shows, while every
     * other tab gets gray text and a hidden underline. A code that matches no tab leaves all six
     * gray.
     */
    public void updateTabColors(int type) {
        int grayColor = Color.parseColor("#9B9B9B");
        int redColor = Color.parseColor("#F94D4D");

        musicerTabText.setTextColor(type == 1 ? redColor : grayColor);
        musicTabText.setTextColor(type == 0 ? redColor : grayColor);
        collectionTabText.setTextColor(type == 2 ? redColor : grayColor);
        activeTabText.setTextColor(type == 8 ? redColor : grayColor);
        topicTabText.setTextColor(type == 11 ? redColor : grayColor);
        usersTabText.setTextColor(type == 7 ? redColor : grayColor);

        musicerTabLine.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
        musicTabLine.setVisibility(type == 0 ? View.VISIBLE : View.GONE);
        collectionTabLine.setVisibility(type == 2 ? View.VISIBLE : View.GONE);
        activeTabLine.setVisibility(type == 8 ? View.VISIBLE : View.GONE);
        topicTabLine.setVisibility(type == 11 ? View.VISIBLE : View.GONE);
        usersTabLine.setVisibility(type == 7 ? View.VISIBLE : View.GONE);
    }

    /**
     * Rereads the stored histories and rebuilds the history list. With none, the whole
     * recent-search block is hidden. The "more" footer shows only past three entries, and
     * setListViewHeight is applied after the adapter is set.
     */
    public void refreshHistory() {
        searchHistories = app.getSearchHistories();
        if (searchHistories != null && searchHistories.size() > 0) {
            lastSearchLayout.setVisibility(View.VISIBLE);
            historyAdapter = new SearchHistoryAdapter(this, searchHistories, historyList, moreLayout);
            historyList.setAdapter(historyAdapter);
            historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A history row always searches the musician tab (type 1) from page 1,
                    // whatever tab was chosen before.
                    pageNo = 1;
                    currentType = 1;
                    // Every space is removed before use, so a stored "a b" is searched and saved
                    // as "ab".
                    keyword = searchHistories.get(position).getSearchstr().replaceAll(" ", "");
                    // This save runs without the ten-entry cap check that onKey and onTagClick
                    // make.
                    app.saveSearchHistory(keyword);
                    searchKeyword(keyword, app.getLoginUserId(MainSearchActivity.this) + "", currentType);
                    updateTabColors(currentType);
                    // Setting non-empty text skips the watcher's empty-text branch, so the results
                    // panel stays up.
                    searchInput.setText(keyword);
                    // Refreshes the list from inside its own click listener, which installs a new
                    // adapter and a new listener.
                    refreshHistory();
                }
            });

            if (searchHistories.size() > 3) {
                moreLayout.setVisibility(View.VISIBLE);
            } else {
                moreLayout.setVisibility(View.GONE);
            }
            app.setListViewHeight(historyList, 0);
        } else {
            lastSearchLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Searches a hot tag in the current tab from page 1. The title is saved to history as it is,
     * spaces included, but the search keyword has all spaces stripped. The cap check uses the
     * searchHistories snapshot from the last refresh, not a fresh read.
     */
    @Override
    public void onTagClick(TagView view, TagItem tagItem) {
        searchInput.setText(tagItem.getTitle());
        if (searchHistories.size() >= 10) {
            app.deleteSearchHistory(searchHistories.size() - 1);
        }
        app.saveSearchHistory(tagItem.getTitle().toString());
        pageNo = 1;
        keyword = tagItem.getTitle().replaceAll(" ", "");
        searchKeyword(keyword, app.getLoginUserId(MainSearchActivity.this) + "", currentType);
        updateTabColors(currentType);
    }

    /**
     * Pull-down does no reload; it only ends the refresh animation at once.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshLayout pullToRefreshLayout) {
        pullToRefreshLayout.refreshFinish(0);
    }

    /**
     * Raises pageNo before the request, so searchKeyword asks for the next page. The loading state
     * ends in that request's callback, which calls loadMoreFinish for any page after the first.
     */
    @Override
    public void onPullUpToLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // 加载操作
        pageNo++;
        searchKeyword(keyword, app.getLoginUserId(MainSearchActivity.this) + "", currentType);
        updateTabColors(currentType);
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
            }
        }.sendEmptyMessageDelayed(0, 2000);
    }

    /**
     * Fetches whether the item is liked and, when the reply has "data", sets icon slot 1 to the
     * liked or plain drawable. The menu is opened right away, before that reply arrives, with
     * index passed on to showMusicMenu.
     */
    public void checkMusicerLike(String countPage, String superId, String page, final int index) {
        SortedMap<String, Object> hotSearchMap = new TreeMap<>();
        hotSearchMap.put("", "iosUser_getMusicerByLoverFlag.do?");
        hotSearchMap.put("countPage=", countPage);
        hotSearchMap.put("superId=", superId);
        hotSearchMap.put("page=", page);
        ApiTask task = new ApiTask(this) {
            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);
                if (jsonObject != null && jsonObject.get("data") != null) {
                    // Code "000000" picks the liked icon; any other code with data picks the plain
                    // one.
                    if (jsonObject.get("code").equals("000000")) {
                        shareIcons[1] = R.drawable.icon_collect_click;
                    } else {
                        shareIcons[1] = R.drawable.icon_music_menu_like;
                    }
                }
            }
        };
        task.setShowProgress(false);
        task.setHttpMethod("GET");
        task.executeOnExecutor(task.THREAD_POOL_EXECUTOR, hotSearchMap);
        task.setCache(false);
        showMusicMenu(index);
    }

    /**
     * Opens the bottom sheet menu for the music result at index. index must be valid in
     * musicList, so the menu can only be used from the music tab.
     */
    public void showMusicMenu(int index) {
        menuDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        menuView = LayoutInflater.from(this).inflate(R.layout.dialog_musician_main, null);
        menuList = (ListView) menuView.findViewById(R.id.musician_menu_list);
        menuCancelButton = (Button) menuView.findViewById(R.id.cancel_btn);
        menuCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menuDialog.dismiss();
            }
        });
        menuItems = new ArrayList<>();

        menuItems.add("分享音乐");
        menuItems.add("喜欢");
        menuItems.add("评论");
        menuItems.add("来自专辑：");
        menuItems.add("下一首播放");

        // Set before the menu data loads, since every menu tap and the share listener read
        // selectedIndex rather than index.
        selectedIndex = index;

        // The menu rows and their taps are set up only when this count request comes back with
        // "data". Until then, or if it fails, the menu shows no rows.
        loadMenuData("0", musicList.get(index).getId() + "");

        menuDialog.setCanceledOnTouchOutside(true);
        menuDialog.setContentView(menuView);

        // Anchors the dialog to the bottom edge with no vertical offset.
        Window window = menuDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = window.getAttributes();
        params.y = 0;
        window.setAttributes(params);
        menuDialog.show();
        // Width and height are set after show(), taking the full display width and a fixed height
        // from dimen_430_dip.
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = menuDialog.getWindow().getAttributes();
        lp.width = display.getWidth();
        lp.height = getResources().getDimensionPixelSize(R.dimen.dimen_430_dip);
        menuDialog.getWindow().setAttributes(lp);
    }

    /**
     * One icon per menu row, in the same order as menuItems. checkMusicerLike and likeMusicer swap
     * slot 1 between the plain and liked drawables. The array is passed to ShareMenuAdapter when
     * loadMenuData's reply builds the rows.
     */
    private int[] shareIcons = {R.drawable.icon_musician_menu_share, R.drawable.icon_music_menu_like, R.drawable.icon_music_menu_comment, R.drawable.icon_music_menu_album, R.drawable.icon_music_menu_play_later};


    /**
     * Asks for the item's counts and, on a reply with "data", builds the menu rows and their tap
     * handler. The like row shows the first AllNum's lovesNum, or "0" when the list is empty.
     * showMusicMenu calls this, and addShareCount calls it again after a share is counted, setting
     * a new adapter on the current menuList.
     */
    private void loadMenuData(String superType, final String superId) {
        SortedMap<String, Object> hotSearchMap = new TreeMap<>();
        hotSearchMap.put("", "indexAction_doAllNum.do?");
        hotSearchMap.put("superType=", superType);
        hotSearchMap.put("superId=", superId);
        ApiTask task = new ApiTask(this) {
            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);
                if (jsonObject != null && jsonObject.get("data") != null) {
                    allNums = Utils.getResults(MainSearchActivity.this, jsonObject, AllNum.class);
                    menuAdapter = new ShareMenuAdapter(MainSearchActivity.this, menuItems, shareIcons, allNums.isEmpty() ? "0" : allNums.get(0).getLovesNum() + "");
                    menuList.setAdapter(menuAdapter);
                    menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Positions follow menuItems: 0 share, 1 like, 2 comment, 3 album, 4
                            // play next. The dialog is dismissed after every tap.
                            switch (position) {
                                case 0:
                                    shareMusicItem(musicList.get(selectedIndex));
                                    break;
                                case 1:
                                    // Liking needs a logged-in user; otherwise the tap goes to the
                                    // login screen.
                                    if (app.isLoggedIn(MainSearchActivity.this)) {
                                        likeMusicer(app.getLoginUserId(MainSearchActivity.this) + "", musicList.get(selectedIndex).getId() + "");
                                    } else {
                                        redirectToLogin();
                                    }

                                    break;
                                case 2:
                                    // The comment screen receives the song id, the song's share
                                    // count under "likeNum", and superType "4".
                                    Intent share = new Intent(MainSearchActivity.this, MusicerCommentActivity.class);
                                    share.putExtra("superId", musicList.get(selectedIndex).getId() + "");
                                    share.putExtra("likeNum", musicList.get(selectedIndex).getShare_count() + "");
                                    share.putExtra("superType", "4");
                                    startActivity(share);
                                    break;
                                case 3:
                                    Intent intent = new Intent(MainSearchActivity.this, AblumDetailsActivity.class);
                                    intent.putExtra("AblumId", musicList.get(selectedIndex).getAlbumId() + "");
                                    startActivity(intent);
                                    break;
                                case 4:
                                    addToPlayNext();
                                    break;
                            }
                            menuDialog.dismiss();
                        }
                    });
                }
            }
        };
        task.setShowProgress(false);
        task.setHttpMethod("GET");
        task.executeOnExecutor(task.THREAD_POOL_EXECUTOR, hotSearchMap);
        task.setCache(false);
    }

    /**
     * Posts a like toggle for superId. The login id goes under the "countPage=" key, and "page="
     * is fixed at "0". Code "000000" sets the liked icon and "999999" the plain one; each then
     * reopens the menu as a new dialog for selectedIndex. Code "111111" sends the user to login,
     * and any other code does nothing.
     */
    private void likeMusicer(String loginId, String superId) {
        SortedMap<String, Object> hotSearchMap = new TreeMap<>();
        hotSearchMap.put("", "iosUser_doMusicerLike.do?");
        hotSearchMap.put("countPage=", loginId);
        hotSearchMap.put("superId=", superId);
        hotSearchMap.put("page=", "0");

        ApiTask task = new ApiTask(this) {
            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);
                if (jsonObject != null && jsonObject.get("data") != null) {
                    if (jsonObject.get("code").equals("000000")) {
                        shareIcons[1] = R.drawable.icon_collect_click;
                        showMusicMenu(selectedIndex);
                    } else if (jsonObject.get("code").equals("999999")) {
                        shareIcons[1] = R.drawable.icon_music_menu_like;
                        showMusicMenu(selectedIndex);
                    } else if (jsonObject.get("code").equals("111111")) {
                        redirectToLogin();
                    }
                }
            }
        };
        task.setShowProgress(false);
        task.setHttpMethod("POST");
        task.executeOnExecutor(task.THREAD_POOL_EXECUTOR, hotSearchMap);
        task.setCache(false);

    }

    /**
     * Collects the song's singer, audio, name, cover and share link and passes them to shareMusic
     * with the type label for music.
     */
    private void shareMusicItem(MusicDo MusicDo) {

        String singer = MusicDo.getSinger();
        String songUrl = MusicDo.getSongUrl();
        String songName = MusicDo.getSongName();
        String albumImg = MusicDo.getAlbumImg();
        String shareUrl = MusicDo.getShareUrl();
        String type = "音乐";
        shareMusic(singer, songUrl, songName, albumImg, shareUrl, type);
    }

    /**
     * Position in musicList of the song whose menu was last opened. The menu taps, the share
     * listener, onActivityResult, addShareCount and every play-list step read it.
     */
    private int selectedIndex = 0;

    /**
     * Builds the share payload and opens a board of five platforms. The song and cover paths first
     * pass through Utils.str2PlayerStr. They are then URL-encoded in UTF-8 and have ":", "/" and
     * "%" put back, so separators stay literal and existing escapes aren't encoded twice; the
     * result is appended to a fixed host. For example, "a/b c" encodes to "a%2Fb+c" and ends as
     * "a/b+c", while "x%20y" becomes "x%2520y" and then "x%20y" again.
     */
    protected void shareMusic(String singer, String songUrl, String songName, String albumImg, String shareUrl, String type) {
        StringBuilder sb = new StringBuilder();
        try {
            sb.append("https://www.media-host.example/").append(URLEncoder.encode(Utils.str2PlayerStr(songUrl), "utf-8").replace("%3A", ":").replace("%25", "%").replace("%2F", "/").toString());
            System.out.println("-------" + sb.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        StringBuilder ig = new StringBuilder();
        try {
            ig.append("https://www.media-host.example/").append(URLEncoder.encode(Utils.str2PlayerStr(albumImg), "utf-8").replace("%3A", ":").replace("%25", "%").replace("%2F", "/").toString());
            System.out.println("-------" + ig.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        UMusic umusic = new UMusic(sb.toString());
        umusic.setTitle(songName);
        // The target link uses the share URL after Utils.str2HexStr, the same conversion used in
        // the SINA text below.
        umusic.setmTargetUrl(Utils.str2HexStr(shareUrl));
        UMImage thumb = new UMImage(MainSearchActivity.this, ig.toString());
        umusic.setThumb(thumb);
        umusic.setDescription(singer);
        // Tapping a platform starts a second ShareAction for it. SINA gets a text-only post with
        // the singer, song name and link; the other platforms get the music media with the singer
        // as text. Both report to shareListener.
        new ShareAction(MainSearchActivity.this).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN_FAVORITE, SHARE_MEDIA.SINA, SHARE_MEDIA.QQ).setShareboardclickCallback(new ShareBoardlistener() {
            @Override
            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                if (share_media == SHARE_MEDIA.SINA) {
                    new ShareAction(MainSearchActivity.this)
                            .setPlatform(share_media)
                            .withText("分享" + singer + "的单曲" + songName + ":" + Utils.str2HexStr(shareUrl) + "（来自@MusicApp）")
                            .setCallback(shareListener)
                            .share();
                } else {
                    new ShareAction(MainSearchActivity.this).setPlatform(share_media)
                            .withText(singer)
                            .withMedia(umusic)
                            .setCallback(shareListener).share();
                }


            }
        }).open();

    }

    /**
     * Reports the outcome of each share. onStart counts the share for the selected song as soon as
     * sharing starts, before success or failure is known. The other callbacks only show a toast,
     * and WEIXIN_FAVORITE gets its own success message.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

            addShareCount(musicList.get(selectedIndex).getId() + "", "0");
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            MyLog.d("plat", "platform" + platform);
            if (platform.name().equals("WEIXIN_FAVORITE")) {
                Toast.makeText(MainSearchActivity.this, " 收藏成功", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(MainSearchActivity.this, " 分享成功", Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(MainSearchActivity.this, " 分享失败", Toast.LENGTH_SHORT).show();
            if (t != null) {
                MyLog.d("throw", "throw:" + t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(MainSearchActivity.this, " 取消分享", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Request code 0 with RESULT_OK counts a share for the selected song and shows a success
     * toast. Request code 1 comes from the history screen: the history list is always refreshed,
     * and on RESULT_OK the "History" extra becomes the keyword of a page-1 musician search (type
     * 1), is saved, and is put in the field.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            addShareCount(musicList.get(selectedIndex).getId() + "", "0");
            Utils.showToast("分享成功", this);
        }
        if (requestCode == 1) {
            refreshHistory();
            if (resultCode == Activity.RESULT_OK) {
                pageNo = 1;
                currentType = 1;
                keyword = data.getStringExtra("History");
                app.saveSearchHistory(keyword);
                searchKeyword(keyword, app.getLoginUserId(MainSearchActivity.this) + "", currentType);
                updateTabColors(currentType);
                searchInput.setText(keyword);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //上报分享次数
    private void addShareCount(final String superId, final String superType) {
        SortedMap<String, Object> hotSearchMap = new TreeMap<>();
        hotSearchMap.put("", "indexAction_doAddShareNum.do?");
        hotSearchMap.put("loginId=", app.getLoginUserId(this) + "");
        hotSearchMap.put("superId=", superId);
        hotSearchMap.put("superType=", superType);
        ApiTask task = new ApiTask(this) {
            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);
                if (jsonObject != null && jsonObject.get("data") != null) {
                    if (jsonObject.get("code").equals("000000")) {
                        if (superType.equals("0")) {
                            loadMenuData("0", musicList.get(selectedIndex).getId() + "");
                        }
                    }
                }
            }
        };
        task.setHttpMethod("GET");
        task.executeOnExecutor(task.THREAD_POOL_EXECUTOR, hotSearchMap);
        task.setCache(false);

    }

    /**
     * Queues the selected song to play after the current one. With an empty or missing play list,
     * the song is saved into the current list id, or into "single" when there is none, and the
     * play mode is raised by one. Otherwise it needs a binder and a non-empty musicList, and a
     * song already playing at the current index is refused. A song the app already knows is
     * checked against the current and next slots; if it sits elsewhere, the old copy may be
     * deleted before insertion. A new song is inserted after the current slot and the play mode is
     * raised.
     */
    private void addToPlayNext() {
        List<TMusic> mediaItems = app.getPlayList();
        if (mediaItems != null && mediaItems.size() > 0) {

            if (playerBinder != null && (musicList != null && musicList.size() > 0)) {
                // Compares, by music id, the item at the binder's current index with the selected
                // song.
                if (playerBinder.isPlaying() && mediaItems.get(playerBinder.syncIndex()).getMusicid() == musicList.get(selectedIndex).getId()) {
                    Utils.showToast("当前歌曲正在播放", this);
                } else {

                    if (app.getMusicAt(musicList.get(selectedIndex).getId()) != null) {

                        // The current slot is the last one, so there is no next slot to compare,
                        // and only the current one is checked.
                        if (playerBinder.syncIndex() + 1 >= mediaItems.size()) {

                            if (mediaItems.get(playerBinder.syncIndex()).getMusicid() == musicList.get(selectedIndex).getId()) {
                                Utils.showToast("您已添加了这首歌，无需再次操作", this);
                            } else {
                                app.deleteMusicById(musicList.get(selectedIndex).getId());
                                // After the old copy is deleted, the insert anchor moves back one
                                // slot to syncIndex − 1.
                                List<TMusic> TMusicList = insertIntoPlaylist(mediaItems, playerBinder.syncIndex() - 1);
                                if (app.replaceMusicList(TMusicList, app.getCurrentListId())) {
                                    Utils.showToast("添加成功", this);
                                }
                            }
                        } else {
                            // The song already follows the current one, so nothing changes.
                            if (mediaItems.get(playerBinder.syncIndex() + 1).getMusicid() == musicList.get(selectedIndex).getId()) {
                                Utils.showToast("您已添加了这首歌，无需再次操作", this);
                            } else {
                                if (mediaItems.get(playerBinder.syncIndex()).getMusicid() == musicList.get(selectedIndex).getId()) {
                                    Utils.showToast("您已添加了这首歌，无需再次操作", this);
                                } else {
                                    List<TMusic> TMusicList;
                                    // When the song's last copy in the list sits before the
                                    // current slot, that copy is deleted and the anchor moves back
                                    // one. For example, with syncIndex 5 and the copy at index 2,
                                    // the new entry goes after the item at index 4. A copy after
                                    // the current slot isn't deleted, and the anchor stays at
                                    // syncIndex.
                                    if (playerBinder.syncIndex() > findCurrentIndex(mediaItems)) {
                                        app.deleteMusicById(musicList.get(selectedIndex).getId());
                                        TMusicList = insertIntoPlaylist(mediaItems, playerBinder.syncIndex() - 1);
                                    } else {
                                        TMusicList = insertIntoPlaylist(mediaItems, playerBinder.syncIndex());
                                    }
                                    if (app.replaceMusicList(TMusicList, app.getCurrentListId())) {
                                        Utils.showToast("添加成功", this);
                                    }

                                }
                            }
                        }
                    } else {
                        // Unknown song: it is inserted after the current slot without deleting
                        // anything.
                        List<TMusic> TMusicList = insertIntoPlaylist(mediaItems, playerBinder.syncIndex());
                        if (app.replaceMusicList(TMusicList, app.getCurrentListId())) {
                            Utils.showToast("添加成功", this);
                            app.setPlayMode(app.getPlayMode() + 1);
                        }
                    }
                }
            }
        } else {
            // Empty play list: the song is saved straight into a list.
            String listId = null;
            if (app.getCurrentListId() != null) {
                listId = app.getCurrentListId();
            } else {
                listId = "single";
            }
            if (app.saveMusic(musicList.get(selectedIndex), listId)) {
                Utils.showToast("添加成功", this);
                app.setPlayMode(app.getPlayMode() + 1);
            }
        }
    }

    /**
     * Returns the last index whose music id equals the selected song's id, or 0 when none matches.
     * Ids [7, 3, 7] with selected 7 give 2, while [3, 4] give 0, the same result as a match at the
     * first slot.
     */
    private int findCurrentIndex(List<TMusic> mediaItems) {
        int currentIndex = 0;
        for (int i = 0; i < mediaItems.size(); i++) {
            if (mediaItems.get(i).getMusicid() == musicList.get(selectedIndex).getId()) {
                currentIndex = i;
            }
        }
        return currentIndex;
    }

    //在与指定位置相同的歌曲之后插入所选音乐
    private List<TMusic> insertIntoPlaylist(List<TMusic> mediaItems, int currentIndex) {
        playerBinder.setCurrentIndex(currentIndex);
        int len = mediaItems.size();
        for (int i = 0; i < len; i++) {
            if (mediaItems.get(currentIndex).getMusicid() == mediaItems.get(i).getMusicid()) {
                MusicDo webMusicDO = musicList.get(selectedIndex);
                TMusic tMusic = new TMusic();
                // The new entry gets user id 0. The album image fills both musicimg and phoneimg,
                // and the mp3 url goes into musicIntroduction.
                tMusic.setUserid(0);
                tMusic.setMusicid(webMusicDO.getId());
                tMusic.setMusicname(webMusicDO.getSongName());
                tMusic.setMusicurl(webMusicDO.getSongUrl());
                tMusic.setMusicimg(webMusicDO.getAlbumImg());
                tMusic.setMusicuser(webMusicDO.getSinger());
                tMusic.setMusicuserid(webMusicDO.getOwner());
                tMusic.setMusicalbum(webMusicDO.getAlbumName());
                tMusic.setMusicalbumid(webMusicDO.getAlbumId());
                tMusic.setLyricUrl(webMusicDO.getLyricUrl());
                tMusic.setPhoneimg(webMusicDO.getAlbumImg());
                tMusic.setMusicTime(webMusicDO.getDuration());
                tMusic.setMusicIntroduction(webMusicDO.getSongUrlMp3());
                mediaItems.add(i + 1, tMusic);
            }
        }
        return mediaItems;
    }


}
