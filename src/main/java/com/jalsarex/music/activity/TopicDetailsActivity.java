/*
 * Shows one topic, fetched by the id passed in the launching intent under "commId". The topic
 * appears either as native views (banner, text, song and musician lists, tags) or, when its public
 * URL starts with "http", as a web page in a WebView. The detail request starts from initSwipeBack
 * and again on state restore; its response replaces subjects, whose first element every later
 * handler reads, and then triggers the collect-status request. onResume reloads the collect,
 * comment and share counts each time the page comes forward, and scrolling sets the title bar's
 * opacity and the top margin of the button row through one shared LayoutParams object. Collect,
 * comment and share buttons exist both in the page and in the title bar, and each pair routes to
 * the same handler.
 */
package com.jalsarex.music.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.adapter.MusicListAdapter3;
import com.jalsarex.music.adapter2.MusicianAdapter;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.entity.ADInfo;
import com.jalsarex.music.entity.AllNum;
import com.jalsarex.music.entity.BroadCastSubject;
import com.jalsarex.music.entity.ImageDos;
import com.jalsarex.music.entity.data.TMusic;
import com.jalsarex.music.net.OkHttpManager;
import com.jalsarex.music.utils.MyLog;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.ViewFactory;
import com.jalsarex.music.utils.task.ApiTask;
import com.jalsarex.music.widget.CycleViewPager;
import com.jalsarex.music.widget.ObservableScrollView;
import com.jalsarex.music.widget.tagview.TagItem;
import com.jalsarex.music.widget.tagview.TagListView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Acts as its own click listener for every button and as the scroll listener of the page's
 * ObservableScrollView.
 */
public class TopicDetailsActivity extends BaseActivity implements View.OnClickListener, ObservableScrollView.ScrollViewListener {

    private RelativeLayout titleBarLayout;              //标题栏
    private RelativeLayout centerBtnsLayout;            //页面内容显示布局
    private RelativeLayout titleBtnLayout;              //滑动后标题栏按钮布局
    private ImageButton backBtn;                        //返回按钮
    public SeekBar musicProgress;

    private TextView titleText;                 //专题标题
    private TextView authorText;                //作者
    private TextView pictureAuthorText;         //图片作者
    private TextView pubDateText;               //发布时间
    private TextView contentText;               //内容

    private ImageButton collectBtn;             //收藏按钮
    private ImageButton commentBtn;             //评论按钮
    private ImageButton shareBtn;               //分享按钮

    /**
     * Recomputed on each scroll event by updateViewOffsets, each measured from the current bottom
     * of centerBtnsLayout, and used as the bounds of the ranges in onScrollChanged.
     */
    int authorOffset, titleTopOffset, titleBottomOffset;  //三个分别是头图下，头图点，title顶为原点的各自控件距离值
    private ObservableScrollView scrollView;              //观察者的滑动布局
    private ImageButton commentBtnOfTitle;     //title上的评论按钮
    private ImageButton collectBtnOfTitle;      //title上的收藏按钮
    private ImageButton shareBtnOfTitle;       //title上的分享按钮
    private TextView commentNumText;              //评论数值
    private TextView collectNumText;              //收藏数值
    private TextView shareNumText;                  //分享数值
    private LinearLayout shareBtnLayout;           //分享按钮附加布局
    private LinearLayout collectBtnLayout;        //收藏按钮附加布局
    private LinearLayout commentBtnLayout;       //评论按钮附加布局
    private RelativeLayout authorLayout, subMusicLayout, subMusicerLayout;     //作者、音乐、音乐人布局
    private RelativeLayout playAllLayout;                                    //播放全部布局
    private ListView subMusicerList;
    private ListView subMusicList;
    private TagListView labelTagView;            //标签
    private RelativeLayout subLabelsLayout;      //标签布局

    private CycleViewPager bannerPager;                           //图片巡航控件
    private List<ImageView> bannerImages;
    private List<ADInfo> bannerInfos;

    private MusicListAdapter3 musicAdapter;

    /**
     * Starts as an empty list, so the null and size checks in onClick see an empty list before the
     * detail response arrives; the response replaces the whole list, and only element 0 is ever
     * read.
     */
    private List<BroadCastSubject> subjects = new ArrayList<BroadCastSubject>();

    private TextView classifyWordText;
    private WebView webView;
    private View webBottomView;

    /**
     * Read from the launching intent in initView and saved or restored under the same "commId"
     * key, so a recreated activity requests the same topic.
     */
    private String topicId;

    @Override
    public int getLayoutId() {
        // bannerImages is created here rather than in initView because this method runs first.
        // initBanner clears and refills the list, so it must exist before any response arrives.
        bannerImages = new ArrayList<ImageView>();
        return R.layout.fact_topic_detils;
    }

    @Override
    public void initView(View view) {

        topicId = getIntent().getStringExtra("commId");
        titleBarLayout = (RelativeLayout) view.findViewById(R.id.title_bar_fact_topic_details);
        backBtn = (ImageButton) view.findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);

        musicProgress = (SeekBar) view.findViewById(R.id.music_progress);                 //进度条

        centerBtnsLayout = (RelativeLayout) view.findViewById(R.id.center_btns);
        titleBtnLayout = (RelativeLayout) view.findViewById(R.id.title_btn_layout);
        titleBarLayout.setBackgroundColor(getResources().getColor(R.color.transparent));

        titleText = (TextView) view.findViewById(R.id.topic_detils_title);
        authorText = (TextView) view.findViewById(R.id.text_author_txt);
        pictureAuthorText = (TextView) view.findViewById(R.id.pic_author_txt);
        pubDateText = (TextView) view.findViewById(R.id.pub_data_txt);
        contentText = (TextView) view.findViewById(R.id.text_content);
        webBottomView = (View) view.findViewById(R.id.web_topic_bottom);

        collectBtn = (ImageButton) view.findViewById(R.id.collect_btn);
        collectBtn.setTag("1");
        collectBtn.setOnClickListener(this);
        commentBtn = (ImageButton) view.findViewById(R.id.comment_btn);
        commentBtn.setOnClickListener(this);
        shareBtn = (ImageButton) view.findViewById(R.id.share_btn);
        shareBtn.setOnClickListener(this);

        authorLayout = (RelativeLayout) view.findViewById(R.id.author_layout);
        subMusicerLayout = (RelativeLayout) view.findViewById(R.id.sub_musicer_layout);
        subMusicLayout = (RelativeLayout) view.findViewById(R.id.sub_music_layout);
        subMusicerList = (ListView) view.findViewById(R.id.sub_musicer_list);
        subMusicerList.setFocusable(false);
        subMusicList = (ListView) view.findViewById(R.id.sub_music_list);
        subMusicList.setFocusable(false);
        labelTagView = (TagListView) view.findViewById(R.id.sub_lables_view);

        scrollView = (ObservableScrollView) view.findViewById(R.id.scrollView1);
        // Registers this activity so that onScrollChanged runs on every scroll of the page.
        scrollView.setScrollViewListener(this);

        commentBtnOfTitle = (ImageButton) view.findViewById(R.id.comment_btn_of_title);
        commentBtnOfTitle.setOnClickListener(this);
        collectBtnOfTitle = (ImageButton) view.findViewById(R.id.collect_btn_of_title);
        collectBtnOfTitle.setOnClickListener(this);
        collectBtnOfTitle.setTag("1");
        shareBtnOfTitle = (ImageButton) view.findViewById(R.id.share_btn_of_title);
        shareBtnOfTitle.setOnClickListener(this);

        commentNumText = (TextView) view.findViewById(R.id.comment_num);
        collectNumText = (TextView) view.findViewById(R.id.collect_num);
        shareNumText = (TextView) view.findViewById(R.id.share_num);

        shareBtnLayout = (LinearLayout) view.findViewById(R.id.share_btn_layout);
        collectBtnLayout = (LinearLayout) view.findViewById(R.id.collect_btn_layout);
        commentBtnLayout = (LinearLayout) view.findViewById(R.id.comment_btn_layout);
        shareBtnLayout.setOnClickListener(this);
        collectBtnLayout.setOnClickListener(this);
        commentBtnLayout.setOnClickListener(this);

        playAllLayout = (RelativeLayout) view.findViewById(R.id.play_all_layout);
        playAllLayout.setOnClickListener(this);

        subLabelsLayout = (RelativeLayout) view.findViewById(R.id.sub_lables_layout);

        classifyWordText = (TextView) view.findViewById(R.id.classify_word);

        webView = (WebView) view.findViewById(R.id.topic_web_view);
    }

    @Override
    public void initSwipeBack(Context mContext) {
        // The topic request is issued here once per creation; after recreation,
        // onRestoreInstanceState issues it again.
        loadTopicDetails();
        super.initSwipeBack(mContext);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the topic id is kept in the bundle; the content itself is fetched again rather than
        // saved.
        outState.putString("commId", topicId);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            topicId = savedInstanceState.getString("commId");
        }
        // Reloads with the restored id; if the bundle is null, the id read in initView stays in
        // use.
        loadTopicDetails();
    }

    @Override
    protected void onResume() {
        //友盟统计事件
        MobclickAgent.onEventValue(this, "topic_activity", null, 0);
        //请求评论点赞分享数
        loadAllNum("11", topicId);

        super.onResume();
    }

    private void loadTopicDetails() {
        //加载专题详细内容
        String url = "app/v1/subject/" + topicId;
        // The endpoint path goes under the empty key, the same key layout the ApiTask requests
        // below use alongside their named parameters.
        SortedMap<String, String> params = new TreeMap<String, String>();
        params.put("", url);

        OkHttpManager.getRequest(this, params, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the callback's background thread, since string() performs
                // I/O; only the parsed result is used on the UI thread, where the views are
                // changed.
                String body = response.body().string();
                //得到响应，处理相应
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The body can be empty or not JSON. A body that cannot be parsed is
                        // treated like a null result.
                        JSONObject jsonObject;
                        try {
                            jsonObject = JSON.parseObject(body);
                        } catch (RuntimeException e) {
                            jsonObject = null;
                        }
                        if (jsonObject != null) {
                            // A response without "data" leaves the content unfilled and only swaps
                            // the title bar to the gradient background.
                            if (jsonObject.get("data") != null) {
                                subjects = Utils.getResults(TopicDetailsActivity.this, jsonObject, BroadCastSubject.class);
                                // All three checks are needed because the banner setup and
                                // showTopicContent both index element 0 directly.
                                if (subjects != null && subjects.size() > 0 && subjects.get(0) != null) {
                                    // initBanner needs at least one image, because it indexes both
                                    // the first and the last entry of the list.
                                    if (subjects.get(0).getImgDOS() != null && subjects.get(0).getImgDOS().size() > 0) {
                                        initBanner(subjects.get(0).getImgDOS());
                                    }
                                    showTopicContent();        //初始化页面内容

                                    //请求收藏状态
                                    loadCollectStatus("" + app.getLoginUserId(TopicDetailsActivity.this), topicId, "11");
                                }
                            } else {
                                titleBarLayout.setBackgroundResource(R.drawable.bg_black_gradient_top);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Fills the page with the topic content. It expects
     * subjects.get(0) to be non-null, which the caller checks.
     */
    private void showTopicContent() {
        //如果是微信公众号文章
        if (subjects.get(0).getWxPublicUrl().startsWith("http")) {
            // Web-article mode: the native scroll content is hidden and the WebView takes its
            // place, with JavaScript and DOM storage enabled for the loaded page.
            scrollView.setVisibility(View.GONE);
            webBottomView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.VISIBLE);
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webView.loadUrl(subjects.get(0).getWxPublicUrl());
            // The client loads each followed link itself and returns true, so navigation stays
            // inside this WebView; the back button then walks this history before closing the
            // page.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (url != "") {
                        view.loadUrl(url);
                        System.out.println("url:" + url);
                    }
                    return true;
                }
            });
            // With the scroll view hidden, onScrollChanged no longer sets this layout, so the
            // button row and title bar are put straight into the fully scrolled state: top margin
            // at a quarter of the row's bottom and an opaque bar.
            contentLayoutParams.setMargins(0, centerBtnsLayout.getBottom() / 4, 0, 0);
            titleBarLayout.setBackgroundColor(Color.argb(255, 60, 60, 60));
            centerBtnsLayout.setLayoutParams(contentLayoutParams);
        } else {
            // Native mode: text fields are filled from the first result, with "文：" and "图："
            // prefixes on the author and picture credits.
            scrollView.setVisibility(View.VISIBLE);
            titleText.setText(subjects.get(0).getTitle());
            authorText.setText("文：" + subjects.get(0).getAuthor());
            pictureAuthorText.setText("图：" + subjects.get(0).getPictureProvider());
            pubDateText.setText(Utils.dateFormat(subjects.get(0).getCreateTime()));
            contentText.setText(subjects.get(0).getContent());

            //显示音乐及音乐人列表
            if (subjects.get(0).getSongDOS().size() > 0) {
                subMusicLayout.setVisibility(View.VISIBLE);
                musicAdapter = new MusicListAdapter3(this, subjects.get(0).getSongDOS(), topicId, 0);
                subMusicList.setAdapter(musicAdapter);
            }
            if (subjects.get(0).getMusicianInfoDOS().size() > 0) {
                subMusicerLayout.setVisibility(View.VISIBLE);
                subMusicerList.setAdapter(new MusicianAdapter(this, subjects.get(0).getMusicianInfoDOS()));
            }

            //加载标签
            if (subjects.get(0).getLabelDOS() != null && subjects.get(0).getLabelDOS().size() > 0) {
                //遍历tag
                List<TagItem> lst = new ArrayList<>();
                for (int i = 0; i < subjects.get(0).getLabelDOS().size(); i++) {
                    TagItem tagItem = new TagItem();
                    tagItem.setTitle("#" + subjects.get(0).getLabelDOS().get(i).getLabelName() + "#");
                    tagItem.setId(subjects.get(0).getLabelDOS().get(i).getId());

                    lst.add(tagItem);
                }
                labelTagView.setTags(lst);
                labelTagView.setTagViewTextColorRes(R.color.white);
                labelTagView.setTagViewBackgroundRes(R.color.gray);
            } else {
                // Without labels, the whole label section is removed from the layout rather than
                // shown empty.
                subLabelsLayout.setVisibility(View.GONE);
            }

            // The classify text is hidden when the custom type is empty; otherwise it shows the
            // type exactly as given.
            if (Utils.isEmpty(subjects.get(0).getCustomType()) || subjects.get(0).getCustomType().equals("")) {
                classifyWordText.setVisibility(View.GONE);
            } else {
                classifyWordText.setText(subjects.get(0).getCustomType());
            }

        }
    }

    /**
     * Turns the image URLs into ADInfo entries and a padded list of image views, then hands both
     * to the cycling pager. Requires a non-empty imgDOS.
     */
    private void initBanner(List<ImageDos> imgDOS) {
        bannerInfos = new ArrayList<ADInfo>();
        for (int i = 0; i < imgDOS.size(); i++) {
            ADInfo bannerInfo = new ADInfo();
            bannerInfo.setUrl(imgDOS.get(i).getImgUrl());
            bannerInfos.add(bannerInfo);
        }

        // The pager is a fragment looked up from the layout on each call; if it is not found, the
        // views are still built but nothing is started.
        bannerPager = (CycleViewPager) getSupportFragmentManager().findFragmentById(R.id.title_back_banner);
        bannerImages.clear();
        // 首尾各多加一张，用于循环滑动
        bannerImages.add(ViewFactory.getImageView(this, "https://www.app.example/" + bannerInfos.get(bannerInfos.size() - 1).getUrl()));
        for (int i = 0; i < bannerInfos.size(); i++) {
            bannerImages.add(ViewFactory.getImageView(this, "https://www.app.example/" + bannerInfos.get(i).getUrl()));
        }
        bannerImages.add(ViewFactory.getImageView(this, "https://www.app.example/" + bannerInfos.get(0).getUrl()));

        if (bannerPager != null && bannerImages != null && bannerInfos != null) {
            // 设置循环，在调用setData方法前调用
            bannerPager.setCycle(true);
            bannerPager.setData(bannerImages, bannerInfos, bannerClickListener);

            // Auto-advance is switched on only with two or more images, so a single image stays
            // still.
            if (bannerInfos.size() > 1) {
                bannerPager.setWheel(true);
            }
            // 设置轮播间隔
            bannerPager.setTime(5000);
            bannerPager.start();
        }

    }

    private CycleViewPager.OnPageClickListener bannerClickListener = new CycleViewPager.OnPageClickListener() {
        @Override
        public void onPageClick(ADInfo adInfo, int i, View view) {
            if (bannerPager.isCycle()) {
            }
        }
    };

    /**
     * One LayoutParams instance shared by onScrollChanged and the web-article branch of
     * showTopicContent; each caller changes its top margin and reapplies it to centerBtnsLayout.
     */
    RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);

    /**
     * 获得当前页面内各控件位置
     */
    private void updateViewOffsets() {
        int[] authorLocation = new int[2];
        titleBtnLayout.getLocationOnScreen(authorLocation); //获取在整个屏幕内的绝对坐标

        // All three offsets are relative to the row's current bottom, which moves as its margin
        // changes; that is why they are recomputed on every scroll event instead of once.
        int headerTitleLocationHeight = centerBtnsLayout.getBottom();

        titleBottomOffset = titleBtnLayout.getBottom() - headerTitleLocationHeight;
        titleTopOffset = titleBtnLayout.getTop() - headerTitleLocationHeight;
        authorOffset = authorLayout.getBottom() - headerTitleLocationHeight;
    }

    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
        // Offsets are refreshed before y is compared, so the ranges below follow the layout as it
        // moves.
        updateViewOffsets();

        //在y<=0的时候不要去改变
        if (y <= 0) {
            // At or above the top, the row keeps its full margin and the title bar is fully
            // transparent.
            contentLayoutParams.setMargins(0, centerBtnsLayout.getBottom(), 0, 0);
            titleBarLayout.setBackgroundColor(Color.argb(0, 60, 60, 60));
        } else if (y > 0 && y <= authorOffset) {
            // Worked example: with authorOffset 200 and y 50, scale is 0.25 and alpha 63.75, cast
            // to 63, so the bar is about a quarter opaque; at y 200 it reaches 255.
            float scale = (float) y / authorOffset;    //0-1
            float alpha = (255 * scale);
            //标题栏背景随滑动渐入
            titleBarLayout.setBackgroundColor(Color.argb((int) alpha, 60, 60, 60));
            contentLayoutParams.setMargins(0, centerBtnsLayout.getBottom(), 0, 0);
        } else if (y > authorOffset && y <= titleTopOffset) {
            // Between authorOffset and titleBottomOffset the margin follows the scroll: with a row
            // bottom of 600, titleTopOffset 300 and y 350, the margin is 600 - 50 = 550. For y
            // below titleTopOffset the difference is negative, so the margin is larger than the
            // row bottom.
            contentLayoutParams.setMargins(0, centerBtnsLayout.getBottom() - (y - titleTopOffset), 0, 0);
        } else if (y > titleTopOffset && y <= titleBottomOffset) {
            // The same formula carries on through the title's own height, so the row moves
            // smoothly across both ranges.
            contentLayoutParams.setMargins(0, centerBtnsLayout.getBottom() - (y - titleTopOffset), 0, 0);
        } else {
            // Past titleBottomOffset the row is held at a quarter of its bottom and the bar is
            // opaque, the same state the web-article branch sets directly.
            contentLayoutParams.setMargins(0, centerBtnsLayout.getBottom() / 4, 0, 0);
            titleBarLayout.setBackgroundColor(Color.argb(255, 60, 60, 60));
        }

        centerBtnsLayout.setLayoutParams(contentLayoutParams); //重新设置原点

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //返回上页
            case R.id.back_btn:
                // Back first steps through the WebView's history and closes the activity only when
                // there is no earlier page, which is the case in native mode because nothing is
                // loaded into the WebView there.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                break;

            //打开评论
            case R.id.comment_btn_layout:
                // Comment and share read subjects.get(0), so they do nothing until the topic has
                // loaded; collecting only needs topicId and runs without this check.
                if (subjects != null && subjects.size() > 0) {
                    openComments();
                }
                break;
            case R.id.comment_btn:
                if (subjects != null && subjects.size() > 0) {
                    openComments();
                }
                break;

            //收藏专题
            case R.id.collect_btn_layout:
                toggleLike(app.getLoginUserId(this) + "", topicId);
                break;
            case R.id.collect_btn:
                toggleLike(app.getLoginUserId(this) + "", topicId);
                break;

            //分享专题
            case R.id.share_btn_layout:
                if (subjects != null && subjects.size() > 0) {
                    showShareBoard();
                }
                break;
            case R.id.share_btn:
                if (subjects != null && subjects.size() > 0) {
                    showShareBoard();
                }
                break;

            //打开评论
            case R.id.comment_btn_of_title:
                if (subjects != null && subjects.size() > 0) {
                    openComments();
                }
                break;
            //收藏专题
            case R.id.collect_btn_of_title:
                toggleLike(app.getLoginUserId(this) + "", topicId);
                break;
            //分享专题
            case R.id.share_btn_of_title:
                if (subjects != null && subjects.size() > 0) {
                    showShareBoard();
                }
                break;
        }
    }

    /**
     * 获取播放列表位置
     *
     * @return 返回播放列表位置
     */
    private int findMusicPosition(int position) {
        // Scans the whole play list and returns the index of the last entry whose music id equals
        // that of the entry at position; when no entry matches, it returns 0.
        List<TMusic> allMusicList = app.getPlayList();
        TMusic itemMusic = app.getMusicAt(position);
        int itemPosition = 0;
        for (int i = 0; i < app.getPlayList().size(); i++) {
            if (allMusicList.get(i).getMusicid() == itemMusic.getMusicid()) {
                itemPosition = i;
            }
        }
        return itemPosition;
    }

    /**
     * 请求点赞分享评论相关数值
     */
    private void loadAllNum(String superType, final String superId) {
        // Path under the empty key, and each query parameter under its name with a trailing "=",
        // the same layout as the other requests in this activity.
        SortedMap<String, String> params = new TreeMap<String, String>();
        params.put("", "indexAction_doAllNum.do?");
        params.put("superType=", superType);
        params.put("superId=", superId);

        ApiTask task = new ApiTask(this) {
            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);
                // Counts are set straight from the first result, replacing any local change
                // toggleLike has made to the collect number.
                if (jsonObject != null && jsonObject.get("data") != null) {
                    List<AllNum> allNums = Utils.getResults(TopicDetailsActivity.this, jsonObject, AllNum.class);
                    // An empty result leaves the counts as they are.
                    if (allNums.isEmpty()) {
                        return;
                    }
                    collectNumText.setText(allNums.get(0).getLovesNum() + "");
                    commentNumText.setText(allNums.get(0).getCommentsNum() + "");
                    shareNumText.setText(allNums.get(0).getShareNum() + "");
                }
            }
        };
        task.setHttpMethod("GET");
        task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, params);
        task.setCache(false);
    }

    /**
     * 收藏或取消收藏
     */
    private void toggleLike(String countPage, String superId) {
        // The login user id goes in as countPage, and the fixed page value "11" is sent with every
        // toggle.
        SortedMap<String, String> params = new TreeMap<String, String>();
        params.put("", "iosUser_doMusicerLike.do?");
        params.put("countPage=", countPage);
        params.put("superId=", superId);
        params.put("page=", "11");

        ApiTask task = new ApiTask(this) {
            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);

                if (jsonObject != null && jsonObject.get("data") != null) {
                    // The server's code decides the direction: "000000" marks it collected,
                    // "999999" removes it, "111111" sends the user to log in, and any other code
                    // changes nothing. Both copies of the collect button change icon together.
                    if (jsonObject.get("code").equals("000000")) { //添加收藏
                        collectBtnOfTitle.setImageResource(R.drawable.icon_collect_click);
                        collectBtn.setImageResource(R.drawable.icon_collect_click);
                        // The count is updated locally from its displayed text: a shown 12 becomes
                        // 13 here, or 11 in the remove branch, until the next loadAllNum replaces
                        // it with the server's value.
                        collectNumText.setText((Integer.parseInt(collectNumText.getText().toString()) + 1) + "");
                    } else if (jsonObject.get("code").equals("999999")) { //取消收藏
                        collectBtnOfTitle.setImageResource(R.drawable.icon_collect_on_title);
                        collectBtn.setImageResource(R.drawable.icon_collect_normal);
                        collectNumText.setText((Integer.parseInt(collectNumText.getText().toString()) - 1) + "");

                    } else if (jsonObject.get("code").equals("111111")) {
                        redirectToLogin();
                    }
                }
            }
        };
        // Only this request turns off the progress display; the other requests here do not call
        // setShowProgress.
        task.setShowProgress(false);
        task.setHttpMethod("POST");
        task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, params);
        task.setCache(false);
    }

    /**
     * 请求收藏状态
     */
    private void loadCollectStatus(String countPage, String superId, String page) {
        SortedMap<String, String> params = new TreeMap<String, String>();
        params.put("", "iosUser_getMusicerByLoverFlag.do?");
        params.put("countPage=", countPage);
        params.put("superId=", superId);
        params.put("page=", page);

        ApiTask task = new ApiTask(this) {
            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);

                if (jsonObject != null && jsonObject.get("data") != null) {
                    // Only the collected state changes the icons; any other code leaves both
                    // buttons as they are.
                    if (jsonObject.get("code").equals("000000")) {
                        collectBtnOfTitle.setImageResource(R.drawable.icon_collect_click);
                        collectBtn.setImageResource(R.drawable.icon_collect_click);
                    }
                }
            }
        };
        task.setHttpMethod("GET");
        task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, params);
        task.setCache(false);
    }

    private void openComments() {
        Intent intent = new Intent(this, MusicerCommentActivity.class);
        // The collect count is passed along as its displayed text, so it includes any local change
        // not yet reloaded from the server.
        intent.putExtra("superId", subjects.get(0).getId() + "");
        intent.putExtra("likeNum", collectNumText.getText().toString() + "");
        intent.putExtra("superType", "12");
        startActivity(intent);
    }

    /**
     * 分享计数
     */
    private void addShareCount(String superId, final String superType) {
        SortedMap<String, String> params = new TreeMap<String, String>();
        params.put("", "indexAction_doAddShareNum.do?");
        params.put("loginId=", app.getLoginUserId(this) + "");
        params.put("superId=", superId);
        params.put("superType=", superType);

        ApiTask task = new ApiTask(this) {
            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);

                if (jsonObject != null && jsonObject.get("data") != null) {
                    if (jsonObject.get("code").equals("000000")) {
                        // After the server records the share, all three counts are reloaded
                        // instead of raising the share number locally.
                        loadAllNum(superType, superId);
                    }
                }
            }
        };
        task.setHttpMethod("GET");
        task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, params);
        task.setCache(false);
    }

    /**
     * 分享
     */
    private void showShareBoard() {

        // The thumbnail uses the first banner image, falling back to the topic's QR code when
        // there are no images.
        String shareImage = subjects.get(0).getImgDOS() != null && subjects.get(0).getImgDOS().size() > 0 ? subjects.get(0).getImgDOS().get(0).getImgUrl() : subjects.get(0).getQrCode();
        StringBuilder shareImageUrl = new StringBuilder();
        try {
            // Everything is URL-encoded, then ':', '%' and '/' are restored: a value "a/b%20c.jpg"
            // from str2PlayerStr encodes to "a%2Fb%2520c.jpg" and comes back as "a/b%20c.jpg", so
            // existing escapes are not doubled.
            shareImageUrl.append("https://www.app.example/")
                    .append(URLEncoder.encode(Utils.str2PlayerStr(shareImage), "utf-8").replace("%3A", ":").replace("%25", "%").replace("%2F", "/").toString());
            System.out.println("-------" + shareImageUrl.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        UMImage thumb = new UMImage(this, shareImageUrl.toString());

        // Both the web card and the SINA text carry the share URL after Utils.str2HexStr, with the
        // topic title as card title and description.
        UMWeb web = new UMWeb(Utils.str2HexStr(subjects.get(0).getShareUrl()));
        web.setTitle(subjects.get(0).getTitle());
        web.setThumb(thumb);  //缩略图
        web.setDescription(subjects.get(0).getTitle() + "");//描述

        // Four platforms are offered; picking one starts a second ShareAction aimed at that
        // platform, and every result goes to shareListener.
        new ShareAction(this).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN_FAVORITE, SHARE_MEDIA.SINA)
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        // SINA gets a text-only post with the title and URL inline; the
                        // WEIXIN_CIRCLE branch and the final branch are identical and send the web
                        // card with the title as text.
                        if (share_media == SHARE_MEDIA.SINA) {
                            new ShareAction(TopicDetailsActivity.this).setPlatform(share_media)
                                    .withText("分享专题「" + subjects.get(0).getTitle() + "」:"
                                            + Utils.str2HexStr(subjects.get(0).getShareUrl()) + "(来自@TUNEBOX)")
                                    .setCallback(shareListener).share();
                        } else if (share_media == SHARE_MEDIA.WEIXIN_CIRCLE) {
                            new ShareAction(TopicDetailsActivity.this).setPlatform(share_media).withMedia(web)
                                    .withText(subjects.get(0).getTitle() + "")
                                    .setCallback(shareListener).share();
                        } else {
                            new ShareAction(TopicDetailsActivity.this).setPlatform(share_media).withMedia(web)
                                    .withText(subjects.get(0).getTitle() + "")
                                    .setCallback(shareListener).share();
                        }
                    }
                }).open();
    }

    /**
     * 分享回调
     **/
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            MyLog.d("plat", "platform" + platform);
            // Both branches record the share through addShareCount with the loaded topic's id;
            // only the toast differs, with WEIXIN_FAVORITE reported as a collect.
            if (platform.name().equals("WEIXIN_FAVORITE")) {

                addShareCount(subjects.get(0).getId() + "", "11");
                Toast.makeText(TopicDetailsActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
            } else {

                addShareCount(subjects.get(0).getId() + "", "11");
                Toast.makeText(TopicDetailsActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {

            // The failure toast always shows; the throwable's message is logged only when one is
            // given.
            Toast.makeText(TopicDetailsActivity.this, " 分享失败", Toast.LENGTH_SHORT).show();
            if (t != null) {
                MyLog.d("throw", "throw:" + t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(TopicDetailsActivity.this, " 取消分享", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public void redirectToLogin() {
        Utils.showToast("您还未登录，请登录后进行操作", this);
        String tokenCache = app.getPreference("login_token");
        // A cached "LOGINED" token sends the user to WelcomeBackActivity with the stored login
        // type; any other value, including an empty or missing one, opens the other login page.
        if (!Utils.isEmpty(tokenCache) && tokenCache.equals("LOGINED")) {
            Intent intent = new Intent(this, WelcomeBackActivity.class);
            intent.putExtra("LoginType", "" + app.getLoginType(this));
            startActivity(intent);
        } else {
            startActivity(new Intent(this, WeChatLoginActivity.class));
        }
        // The same entry animation is applied to whichever login page was started.
        overridePendingTransition(R.anim.activity_down_in, R.anim.activity_hold);
    }
}
