/*
 * Shows music styles as a two-level expandable list, lets the user search them, and opens
 * SearchStyleMusicerActivity for a tapped sub-style. Without a 'KeyCode' extra, loadStyles fetches
 * the top-level groups and buildClassLists sends one child request per group. When the last child
 * response arrives, addSubClassList calls showClassList to build the adapter. A search started by
 * the Enter key or by the extra goes through searchStyles and showSearchResults, which replaces
 * twoClassLists with the result's children. onChildClick therefore reads the same lists the
 * adapter shows. loadCount is shared by all child callbacks and is set back to 0 by the cancel
 * button before a fresh full load.
 */
package com.jalsarex.music.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.adapter.StyleExpandableAdapter;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.entity.MusicerStyle;
import com.jalsarex.music.entity.StyleSearch;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.task.ApiTask;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class SearchStyleActivity extends BaseActivity implements View.OnClickListener,
        View.OnKeyListener,ExpandableListView.OnChildClickListener,ExpandableListView.OnGroupExpandListener {

    /**
     * 标题栏返回按钮与搜索栏清除按钮
     */
    private ImageButton searchButton,cancelIcon;
    /**
     * 搜索输入框
     */
    private EditText searchInput;
    /**
     * 标题按钮与搜索栏取消按钮
     */
    private Button titleButton,cancelButton;
    /**
     * 风格列表
     */
    private ExpandableListView listView;
    /**
     * 搜索关键字
     */
    private String keyword;
    /**
     * 标题
     */
    private TextView titleView;
    /**
     * 显示搜索结果无数据
     */
    private RelativeLayout emptyLayout;
    /**
     * Holds the not-found message, which repeats the searched keyword.
     */
    private TextView emptyText;
    /**
     * A new adapter is built for each full load and each search result, rather than updating an
     * existing one.
     */
    private StyleExpandableAdapter adapter;
    /**
     * 已加载完毕的二级分类列表数，用于判断风格列表是否加载完毕
     */
    int loadCount = 0;
    /**
     * 一级分类列表
     */
    private List<MusicerStyle> oneClassList;
    /**
     * 二级分类列表
     */
    private List<List<MusicerStyle>> twoClassLists;
    /**
     *风格列表
     */
    private List<MusicerStyle> classList;

    @Override
    public int getLayoutId() {
        return R.layout.fact_musicer_style;
    }

    @Override
    public void initView(View view) {
        // Despite its id, onClick treats this button as the back button and finishes the activity.
        searchButton = (ImageButton)view.findViewById(R.id.search_btn); //标题栏图标按钮
        searchButton.setOnClickListener(this);

        titleButton= (Button)view.findViewById(R.id.app_name);
        titleButton.setVisibility(View.GONE);
        titleView = (TextView)view.findViewById(R.id.user_name);  //标题
        titleView.setText("风格分类");

        searchInput = (EditText)view.findViewById(R.id.round); //搜索栏
        // searchWatcher is a field initializer, so it already exists when initView adds it; it
        // shows or hides cancelIcon as the text changes.
        searchInput.addTextChangedListener(searchWatcher);
        searchInput.setOnKeyListener(this);

        emptyLayout =(RelativeLayout)view.findViewById(R.id.no_detail_layout);
        emptyText =(TextView)view.findViewById(R.id.no_dynamic_txt);

        cancelButton = (Button)view.findViewById(R.id.cancel_btn);  //取消并重新加载数据
        cancelButton.setOnClickListener(this);

        cancelIcon = (ImageButton)view.findViewById(R.id.cancel_ic_btn);  //取消
        cancelIcon.setOnClickListener(this);

        // Looked up on the activity rather than on the passed view; the group indicator arrows are
        // removed.
        listView =(ExpandableListView)findViewById(R.id.expandableListView);
        listView.setGroupIndicator(null);


        // Prefilling the box fires searchWatcher, so the clear icon shows; the search itself
        // starts later in initSwipeBack.
        if (getIntent().getStringExtra("KeyCode") != null) {
            searchInput.setText(getIntent().getStringExtra("KeyCode"));
        }

    }

    @Override
    public void initSwipeBack(Context context) {

        // A 'KeyCode' extra starts a search for that text instead of loading the full style tree,
        // and the request starts before super.initSwipeBack runs.
        if (getIntent().getStringExtra("KeyCode") != null) {
            searchStyles(getIntent().getStringExtra("KeyCode"));
        } else {
            loadStyles();
        }
        super.initSwipeBack(context);

    }

    /**
     * 生成一级分类列表并逐个加载二级分类
     */
    private void buildClassLists() {

        // Both lists are recreated on each full load, so children from an earlier load or search
        // are not mixed in.
        oneClassList = new ArrayList<>();
        twoClassLists = new ArrayList<>();

        // Sends one child request per group; for example, three groups send three requests, and
        // addSubClassList builds the adapter once loadCount reaches 3.
        for (int i = 0; i < classList.size(); i++){
            oneClassList.add(classList.get(i));

            // The numeric id is turned into a String with + "" to be used as a request parameter.
            loadSubClasses(classList.get(i).getClassifyId() + "");
        }
    }

    /**
     * count is the number of responses received so far; when it equals the number of top-level
     * groups, both lists are complete and the adapter is built. A response without data is counted
     * with an empty sub-category list.
     */
    private void addSubClassList(List<MusicerStyle> subClassInfo, int count){
        twoClassLists.add(subClassInfo);

        if (count == oneClassList.size()){  //所有二级列表加载完毕后

            showClassList();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.search_btn:    //返回
                finish();
                break;

            case R.id.cancel_ic_btn:  //取消
                // Clears the text only; the list currently shown stays as it is.
                searchInput.setText("");
                searchInput.clearFocus();
                break;

            case R.id.cancel_btn:
                searchInput.setText("");
                searchInput.clearFocus();
                // Reset before loadStyles so that responses from the new load count from zero
                // against the new group total.
                loadCount = 0;
                loadStyles();
                listView.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                Utils.closeInputMethod(SearchStyleActivity.this, searchInput);

                break;
        }

    }

    /**
     * 加载风格
     */
    private void loadStyles() {

        SortedMap<String, String> params = new TreeMap<>();

        // The endpoint path is stored under the empty key, and each parameter key carries its own
        // '='; ApiTask receives the whole map.
        params.put("", "iosUser_getOneClass2.do?");
        ApiTask getStyles = new ApiTask(SearchStyleActivity.this) {

            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);

                // Without a result or a data field, nothing is drawn and no child requests are
                // sent.
                if (result != null && result.get("data") != null) {

                    // Each MusicerStyle returned here becomes one top-level group.
                    classList = Utils.getResults(SearchStyleActivity.this,result, MusicerStyle.class);

                    buildClassLists();
                }
            }
        };

        getStyles.setHttpMethod("GET");
        getStyles.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR,params);
        getStyles.setCache(true);

    }

    private void loadSubClasses(String superId) {

        SortedMap<String, String> params = new TreeMap<>();

        params.put("", "iosUser_getTwoClass2.do?");
        // Asks for the children of one group, identified by superId.
        params.put("superId=", superId);

        ApiTask getSubStyles = new ApiTask(SearchStyleActivity.this) {

            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);

                // Counted before the result is checked, so a failed or empty response still counts
                // toward the group total; otherwise the count could stop short and the list would
                // never appear.
                loadCount ++;
                if (result != null && result.get("data") != null) {

                    List<MusicerStyle> subList = Utils.getResults(SearchStyleActivity.this,result,
                            MusicerStyle.class);

                    addSubClassList(subList,loadCount);

                } else {
                    addSubClassList(new ArrayList<MusicerStyle>(), loadCount);
                }
            }
        };

        getSubStyles.setHttpMethod("GET");
        getSubStyles.execute(params);
        getSubStyles.setCache(true);

    }

    private void showClassList(){
        // Groups come from oneClassList and children from twoClassLists, paired by index.
        adapter = new StyleExpandableAdapter(this, oneClassList, twoClassLists);
        listView.setAdapter(adapter);

        listView.setOnGroupExpandListener(this);
        listView.setOnChildClickListener(this);
    }

    @Override
    public void onGroupExpand(int groupPosition) {

    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id){

        Intent intent = new Intent(this,SearchStyleMusicerActivity.class);
        // Reads the child from twoClassLists, which holds the children of whichever adapter was
        // set last: the full tree or a search result.
        intent.putExtra("keyCode",twoClassLists.get(groupPosition).get(childPosition).getClassifyName());
        // The child's name goes out as 'keyCode' and its id as 'superId', the extra names
        // SearchStyleMusicerActivity reads.
        intent.putExtra("superId",twoClassLists.get(groupPosition).get(childPosition).getClassifyId() + "");
        startActivity(intent);

        // Returning true marks the click as handled.
        return true;
    }

    /**
     * 搜索栏键盘监听事件
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the key-down half of an Enter press runs the search, so each press searches once.
        if (keyCode == KeyEvent.KEYCODE_ENTER
                && searchInput != null && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Blank text skips the search, but the keyboard is still closed below.
            if (!Utils.isEmpty(searchInput.getText().toString())) {
                searchInput.onKeyDown(keyCode, event);
                // Spaces are stripped for the search, so 'hip hop' searches 'hiphop'; the history
                // entry below keeps the text as typed.
                keyword = searchInput.getText().toString().replaceAll(" ", "");
                searchStyles(keyword);
                app.saveSearchHistory(searchInput.getText().toString());
            }
            Utils.closeInputMethod(SearchStyleActivity.this, searchInput); //关闭键盘

        } else if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
                && !Utils.isEmpty(searchInput.getText().toString())) {
            // Delete with text present is handed to the EditText and consumed; with an empty box
            // it falls through to the final return.
            searchInput.onKeyDown(keyCode, event);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Back pressed while the search box has focus closes the screen.
            finish();
        }

        // The return value comes from the activity's onKeyDown, except after the delete branch.
        return super.onKeyDown(keyCode, event);
    }


    /**
     *按关键字搜索风格："iosUser_getClassSearch.do?"
     */
    private void searchStyles(final String keyName) {

        SortedMap<String, String> params = new TreeMap<String, String>();
        // Keyword search uses its own endpoint; keyName is captured so the not-found message can
        // repeat it.
        params.put("", "iosUser_getClassSearch.do?");
        params.put("keyName=",keyName);

        ApiTask doTask = new ApiTask(SearchStyleActivity.this) {
            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);

                // A missing result and an empty result list both show the same not-found text
                // containing the keyword.
                if (result != null &&result.get("data")!=null) {
                    List<StyleSearch> searchList = Utils.getResults(SearchStyleActivity.this, result, StyleSearch.class);
                    if (searchList.size() == 0) {
                        listView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                        emptyText.setText("抱歉,未找到“"+keyName+"”相关结果");
                    } else {
                        showSearchResults(searchList);
                        emptyLayout.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    }
                }else {
                    listView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    emptyText.setText("抱歉,未找到“"+keyName+"”相关结果");
                }
            }

        };
        doTask.setHttpMethod("GET");
        doTask.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR,params);
        doTask.setCache(false);

    }

    /**
     * 展示搜索结果
     * @param searchList 搜索到的风格分类
     */
    private  void  showSearchResults(List<StyleSearch> searchList){

        List<MusicerStyle> oneClassResults = new ArrayList<>();
        List<List<MusicerStyle>> twoClassResults = new ArrayList<>();

        // Each StyleSearch supplies one group and its child list, so group i of the adapter has
        // the children twoClassResults.get(i).
        for (int i = 0;i<searchList.size();i++){

            oneClassResults.add(searchList.get(i).getOneClasss());
            twoClassResults.add(searchList.get(i).getTwoClass());
        }
        // Assigned so that onChildClick looks up children in the search result rather than the
        // earlier full tree; oneClassList is left unchanged.
        twoClassLists = twoClassResults;
        adapter = new StyleExpandableAdapter(this, oneClassResults, twoClassResults);
        listView.setAdapter(adapter);

        listView.setOnGroupExpandListener(this);
        listView.setOnChildClickListener(this);
    }


    /**
     * 监听键盘输入事件
     */
    private TextWatcher searchWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            cancelIcon.setVisibility(View.VISIBLE);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            // Together the three callbacks keep cancelIcon visible only while the box holds text.
            // Each change hides the icon, then shows it, then hides it again if the text ended up
            // empty, as when the last character is deleted.
            cancelIcon.setVisibility(View.INVISIBLE);
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.toString().equals("")) {
                cancelIcon.setVisibility(View.INVISIBLE);
            }
        }
    };

}
