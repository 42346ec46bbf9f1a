/*
 * Shows one album's details. On start, resume or restore it reads the album id from the launching
 * intent's "AblumId" extra and fetches the song list with OkHttp. It fills the header from the
 * first AlbumBase result, then chains ApiTask requests for the track list, follow state and
 * collect state, while a separate request fills the share, comment and collect counts. Header
 * clicks toggle follow and collect, open comments, share through the Umeng share board, or hand
 * the track list to the player binder held by JalsarexApplication. The network callbacks and click
 * handlers share albumList, musicDoList, shareCount and followCount, and the follow, share,
 * comment and collect clicks do nothing until albumList holds at least one entry.
 */
package com.jalsarex.music.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.adapter.MusicListAdapter3;
import com.jalsarex.music.application.JalsarexApplication;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.entity.AlbumBase;
import com.jalsarex.music.entity.AllNum;
import com.jalsarex.music.entity.MusicDo;
import com.jalsarex.music.entity.data.TMusic;
import com.jalsarex.music.net.OkHttpManager;
import com.jalsarex.music.utils.MyLog;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.images.AsyncImageLoader;
import com.jalsarex.music.utils.images.UseImageView;
import com.jalsarex.music.utils.task.ApiTask;
import com.jalsarex.music.widget.MyListView;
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
 * Acts as its own click listener: initView registers it on the header views, and onClick
 * dispatches on the view id.
 */
public class AblumDetailsActivity extends BaseActivity implements View.OnClickListener{

    private MyListView listView;
    /**
     * Set from the "AblumId" extra in initSwipeBack and onRestoreInstanceState, while onResume
     * reads the extra into a local of the same name.
     */
    String albumId;
    /**
     * Parsed song-list response. Only element 0 is ever read, and it supplies the header text, the
     * ids for follow, collect and comment requests, and the share content.
     */
    private List<AlbumBase> albumList = null;
    /**
     * Tracks from loadAlbumMusic. They are shown through MusicListAdapter3 and handed to the
     * player when the list area is clicked.
     */
    private List<MusicDo> musicDoList = null;
    private List<AllNum> statList =null;
    private MusicListAdapter3 adapter = null;
    private ImageButton searchBtn;
    private Button timeBtn,shareBtn, commentBtn, collectBtn, followBtn;
    private Button listenBtn;
    private LinearLayout listLayout;
    private UseImageView albumImage, musicerImage;
    private TextView userNameView, musicNameView, albumNameView, musicerNameView, followNumView;
    private Button appNameBtn;
    /**
     * Share count from the last statistics reply. onResult shows this value plus one right after a
     * successful share, before the refreshed statistics arrive.
     */
    private int shareCount = 0;

    @Override
    public int getLayoutId() {
        return R.layout.fact_ablum_detial;
    }

    @Override
    public void initView(View view) {
        searchBtn = (ImageButton) view.findViewById(R.id.search_btn);
        appNameBtn = (Button) view.findViewById(R.id.app_name);
        appNameBtn.setVisibility(View.GONE);
        userNameView = (TextView) view.findViewById(R.id.user_name);
        albumImage = (UseImageView) view.findViewById(R.id.music_img);
        timeBtn = (Button) view.findViewById(R.id.music_time_btn);
        shareBtn = (Button) view.findViewById(R.id.music_share_btn);
        commentBtn = (Button) view.findViewById(R.id.music_comment_btn);
        collectBtn = (Button) view.findViewById(R.id.music_collect_btn);
        followBtn = (Button) view.findViewById(R.id.follow_btn);
        musicNameView = (TextView) view.findViewById(R.id.music_name);
        albumNameView = (TextView) view.findViewById(R.id.music_alb);
        musicerNameView = (TextView) view.findViewById(R.id.musicer_name);
        followNumView = (TextView) view.findViewById(R.id.follow_num);
        musicerImage = (UseImageView) view.findViewById(R.id.musicer_img);
        musicerImage.setOnClickListener(this);
        listView = (MyListView) view.findViewById(R.id.sub_musicer_list);
        listView.setFocusable(false);
        listenBtn = (Button) view.findViewById(R.id.music_listen_btn);
        searchBtn.setOnClickListener(this);
        followBtn.setOnClickListener(this);
        // Tag "0" means not followed and "1" means followed. toggleFollow flips it, and
        // loadFollowState and follow overwrite it from server replies.
        followBtn.setTag("0");

        collectBtn.setOnClickListener(this);
        commentBtn.setOnClickListener(this);
        shareBtn.setOnClickListener(this);
        listLayout = (LinearLayout) view.findViewById(R.id.list_layout);
        listLayout.setOnClickListener(this);

    }

    @Override
    public void initSwipeBack(Context context) {
        // Both loads are asynchronous, so this only starts the requests. The same pair of loads
        // runs again in onResume and on restore.
        albumId = getIntent().getStringExtra("AblumId");
        loadSongList(albumId);
        loadStatistics("2", albumId);
        super.initSwipeBack(context);
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the id taken from the intent rather than from the albumId field, so a restored
        // activity reloads the album it was launched with.
        String ablumId = getIntent().getStringExtra("AblumId");
        outState.putString("AblumId", ablumId);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Reloads the album and its statistics from the saved id. A null bundle skips the reload.
        if(savedInstanceState != null)
        {
            String AblumId = savedInstanceState.getString("AblumId");
            albumId = AblumId;
            loadSongList(albumId);
            loadStatistics("2", albumId);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        // Runs every time the activity comes back to the foreground, so counts and follow state
        // are fetched again after returning from other screens.
        String albumId = getIntent().getStringExtra("AblumId");
        loadSongList(albumId);
        loadStatistics("2", albumId);
        super.onResume();
    }

    /**
     * The request is described as a sorted map. The empty key holds the endpoint path and sorts
     * first in the TreeMap, ahead of "albumId=", "countPage=" and "page=". It asks for page 1 with
     * countPage 100.
     */
    private void loadSongList(String albumId){
        SortedMap sortedMap = new TreeMap();
        sortedMap.put("", "app/v1/song/list?");
        sortedMap.put("albumId=",albumId);
        sortedMap.put("page=","1");
        sortedMap.put("countPage=","100");

        // OkHttp calls back off the main thread, so parsing and view updates are posted with
        // runOnUiThread. A failed request leaves the screen unchanged.
        OkHttpManager.getRequest(this, sortedMap, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String  body = response.body().string();
                if(response.body() != null)
                {
                    MyLog.d("response", body);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            JSONObject jsonObject = JSON.parseObject(body);
                            // Only a reply with a non-null "data" field is parsed;
                            // Utils.getResults maps it to AlbumBase objects.
                            if(jsonObject != null && (jsonObject.get("data") != null))  {
                                albumList = new ArrayList<AlbumBase>();
                                albumList = Utils.getResults(AblumDetailsActivity.this, jsonObject, AlbumBase.class);
                                if(albumList != null && albumList.size() > 0){
                                    showAlbumHeader();
                                    // The header is filled first. The track request is then keyed
                                    // by the first album's id as the server reports it, not by the
                                    // intent extra.
                                    loadAlbumMusic("" + albumList.get(0).getAlb().getAlbId());
                                }
                            }

                        }
                    });
                    response.body().close();
                }
            }
        });
        ApiTask task = new ApiTask(this) {
            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                if (result != null && (result.get("data") != null)) {
                }
            }
        };
        task.setHttpMethod("GET");
        task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, sortedMap);
    }

    /**
     * superId is the album id from the song-list reply. A non-empty result replaces musicDoList
     * and rebuilds the adapter, while an empty or failed result leaves the previous list in place.
     */
    private void loadAlbumMusic(String superId){
        SortedMap sortedMap = new TreeMap();
        sortedMap.put("", "iosUser_getMusicerBaseAblMuisc.do?");
        sortedMap.put("superId=",superId);
        ApiTask task = new ApiTask(this) {
            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                if (result != null && (result.get("data") != null)) {
                    musicDoList = new ArrayList<MusicDo>();
                    musicDoList = Utils.getResults(AblumDetailsActivity.this, result, MusicDo.class);
                    if(musicDoList != null && musicDoList.size() > 0){
                        showMusicList();
                    }
                }
            }
        };
        task.setHttpMethod("GET");
        task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, sortedMap);
        task.setCache(false);
    }
    /**
     * Writes the share, comment and collect labels from the first AllNum record and keeps the
     * share count for onResult. Every caller in this activity passes superType "2".
     */
    private void loadStatistics(String superType, String superId){
        SortedMap sortedMap = new TreeMap();
        sortedMap.put("", "indexAction_doAllNum.do?");
        sortedMap.put("superType=", superType);
        sortedMap.put("superId=",superId);

        ApiTask task = new ApiTask(this) {
            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                if (result != null && (result.get("data") != null)) {
                    statList = new ArrayList<AllNum>();
                    statList = Utils.getResults(AblumDetailsActivity.this, result, AllNum.class);
                    if (statList != null && statList.size() > 0) {
                    shareBtn.setText(statList.get(0).getShareNum()+"");
                    commentBtn.setText(statList.get(0).getCommentsNum()+"");
                    collectBtn.setText(statList.get(0).getLovesNum()+"");
                    shareCount = statList.get(0).getShareNum();
                    }
                }
            }
        };
        task.setHttpMethod("GET");
        task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, sortedMap);
        task.setCache(false);
    }
    /**
     * Callers pass the login user id as countPage, the album owner's user id as superId, and page
     * "1". Code "000000" sets only the text and tag to followed and leaves the background as it
     * is. Any other code changes nothing.
     */
    private void loadFollowState(String countPage, String superId, String page){
        SortedMap sortedMap = new TreeMap();
        sortedMap.put("", "iosUser_getMusicerByLoverFlag.do?");
        sortedMap.put("countPage=",countPage);
        sortedMap.put("superId=",superId);
        sortedMap.put("page=",page);
        ApiTask task = new ApiTask(this) {
            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                if (result != null && (result.get("data") != null)) {
                    if(result.get("code").equals("000000")){
                        followBtn.setText("已关注");
                        followBtn.setTag("1");
                    }
                }
            }
        };

        task.setHttpMethod("POST");

        task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, sortedMap);
    }
    /**
     * Reads everything from albumList element 0, so the list must be non-empty; loadSongList
     * checks this before calling. Image paths are appended to a fixed host prefix, and each image
     * falls back to a bundled placeholder drawable.
     */
    private void showAlbumHeader() {
        userNameView.setText(albumList.get(0).getAlb().getAlbName());
        AsyncImageLoader asyncImageLoader = new AsyncImageLoader(AblumDetailsActivity.this);
        asyncImageLoader.showImageAsync(albumImage, "https://www.media-site.example/"+albumList.get(0).getAlb().getAlbImg(), R.drawable.icon_album_img);
        timeBtn.setText(albumList.get(0).getAlbTimes());
        musicNameView.setText(albumList.get(0).getAlb().getAlbName());
        albumNameView.setText("来自" + albumList.get(0).getUdNickname());
        listenBtn.setText(albumList.get(0).getAlbListenNum() + "");
        musicerNameView.setText(albumList.get(0).getUdNickname());
        followNumView.setText(albumList.get(0).getMusicerLoveNum()+"人关注");
        // Seeds followCount so toggleFollow can change the shown number locally. With 12
        // followers, a follow shows 13 and an unfollow shows 12 again.
        followCount = albumList.get(0).getMusicerLoveNum();
        new AsyncImageLoader(AblumDetailsActivity.this).showImageAsync(musicerImage, "https://www.media-site.example/"+albumList.get(0).getUdImgurl(), R.drawable.icon_head_img);
        // Follow and collect state use the same lookup endpoint. Here it gets the owner's user id
        // with page "1"; the next call gets the album id with page "2".
        loadFollowState(app.getLoginUserId(AblumDetailsActivity.this)+"", albumList.get(0).getUserId()+"", "1");
        checkCollectState(app.getLoginUserId(AblumDetailsActivity.this) + "", albumList.get(0).getAlb().getAlbId()+"", "2");
    }
    private void showMusicList()
    {
        // A new adapter is built for each track reply instead of the old one being updated.
        adapter = new MusicListAdapter3(this, musicDoList, getIntent().getStringExtra("AblumId"), 0);
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.search_btn:
                // The search_btn id works as a back button on this screen: it closes the activity.
                finish();
                break;
            case R.id.follow_btn:
                if(albumList != null && albumList.size() > 0){
                    if(app.isLoggedIn(AblumDetailsActivity.this)){
                        // The button and count flip at once, and the request follows. follow then
                        // updates only the tag from the reply, so the text, background and count
                        // keep the toggled values.
                        toggleFollow(followBtn);
                        follow(app.getLoginUserId(AblumDetailsActivity.this)+"", albumList.get(0).getUserId()+"");
                    }else{
                        redirectToLogin();
                    }
                }
                break;

            case R.id.music_share_btn: {
                if (albumList != null && albumList.size() > 0) {
                    shareAlbum();
                }
                break;
            }
            case R.id.music_comment_btn: {
                if (albumList != null && albumList.size() > 0) {
                    Intent intent = new Intent(AblumDetailsActivity.this, MusicerCommentActivity.class);
                    intent.putExtra("superId", albumList.get(0).getAlb().getAlbId() + "");
                    // The comment screen receives the current collect label text as likeNum, plus
                    // the album id as superId and superType "5".
                    intent.putExtra("likeNum", collectBtn.getText().toString()+"");
                    intent.putExtra("superType","5");
                    startActivity(intent);
                }
                break;
            }
            case R.id.music_collect_btn: {
                if (albumList != null && albumList.size() > 0) {
                    if (app.isLoggedIn(AblumDetailsActivity.this)) {
                        // The login user id is passed as the first argument, which toggleCollect
                        // sends as countPage.
                        toggleCollect(app.getLoginUserId(AblumDetailsActivity.this) + "", albumList.get(0).getAlb().getAlbId()+"");
                    } else {
                        redirectToLogin();
                    }
                }
                break;
            }
            case R.id.list_layout:
                // Playback needs both tracks and a player binder. The toast only reports whether
                // the player was idle before this click.
                if (musicDoList != null && musicDoList.size() > 0 && JalsarexApplication.playerBinder != null) {
                    if (JalsarexApplication.playerBinder != null && !JalsarexApplication.playerBinder.isPlaying()) {
                        Utils.showToast("开始播放", AblumDetailsActivity.this);
                    } else {
                        Utils.showToast("正在播放", AblumDetailsActivity.this);
                    }
                    // When app.getMusicAt finds no entry for the first track's id, the album list
                    // is saved as the play list if it is not already contained, and playback
                    // starts at 0. Otherwise playback starts at that track's index in the existing
                    // play list.
                    if (app.getMusicAt(musicDoList.get(0).getId()) == null) {
                        if ((app.getPlayList() == null || !app.getPlayList().containsAll(musicDoList)) && app.saveMusicList(musicDoList, getIntent().getStringExtra("AblumId"))) {
                            updateBottomBar(app.getPlayList(), 0);
                        }
                        // The progress bar is bound before playAt so that progress from this
                        // playback goes to this screen's bar.
                        JalsarexApplication.playerBinder.bindProgressBar(progressBar);
                        JalsarexApplication.playerBinder.playAt(0, 0);
                        adapter.notifyDataSetChanged();
                    } else {
                        int index = findMusicIndex(musicDoList.get(0).getId());
                        JalsarexApplication.playerBinder.bindProgressBar(progressBar);
                        JalsarexApplication.playerBinder.playAt(index, 0);
                        updateBottomBar(app.getPlayList(), 0);
                        adapter.notifyDataSetChanged();
                    }
                    if (!app.getPlayList().containsAll(musicDoList) && app.saveMusicList(musicDoList, getIntent().getStringExtra("AblumId"))) {
                        updateBottomBar(app.getPlayList(), 0);
                    }
                }
                break;
        }
    }

    /**
     * Linear scan comparing music ids. It returns the last matching index, or 0 when nothing
     * matches. For example, play-list ids [7, 3, 9] with id 9 give index 2. getMusicAt(musicId)
     * must be non-null; onClick only calls this in its non-null branch.
     */
    private int findMusicIndex(int musicId)
    {
        int index = 0;
        List<TMusic> cMusicList = app.getPlayList();
        TMusic music = app.getMusicAt(musicId);
        for(int i = 0; i< app.getPlayList().size(); i++)
        {
            if(cMusicList.get(i).getMusicid() == music.getMusicid())
                index = i;
        }
        return index;
    }//添加分享数量
    /**
     * Reports one share of superId under the login user id. On code "000000" it reloads the
     * statistics, so the share label shows the server's count.
     */
    private void addShareCount(String superId, final String superType){
        SortedMap sortedMap = new TreeMap();
        sortedMap.put("", "indexAction_doAddShareNum.do?");
        sortedMap.put("loginId=",""+ app.getLoginUserId(AblumDetailsActivity.this));
        sortedMap.put("superId=", superId);
        sortedMap.put("superType=", superType);

        ApiTask task = new ApiTask(this) {
            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                if (result != null && (result.get("data") != null)) {
                    if(result.get("code").equals("000000")){
                        loadStatistics(superType, superId);
                    }
                }
            }
        };
        task.setHttpMethod("GET");
        task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, sortedMap);
        task.setCache(false);
    }
    // bottom dialog: share to this platform or to other platforms
    private void showShareDialog()
    {
        final Dialog dialog = new Dialog(this, R.style.dialog);
        View view = getLayoutInflater().inflate(R.layout.dialog_sex_select, null);
        LinearLayout topLayout = (LinearLayout) view.findViewById(R.id.ll_sex_man);
        LinearLayout bottomLayout = (LinearLayout) view.findViewById(R.id.ll_sex_woman);
        ((TextView) view.findViewById(R.id.top_selector)).setText("分享到本平台");
        ((TextView) view.findViewById(R.id.bottom_selector)).setText("分享到其他平台");
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        attributes.x = 0;
        attributes.y = getWindowManager().getDefaultDisplay().getHeight();
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.setCanceledOnTouchOutside(true);
        dialog.onWindowAttributesChanged(attributes);
        dialog.show();
        topLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AblumDetailsActivity.this, ShareDynamicActivity.class);
                intent.putExtra("Dynamic_Type", "2");
                intent.putExtra("Dynamic_ID", albumList.get(0).getAlb().getAlbId() + "");
                intent.putExtra("Dynamic_IMG", albumList.get(0).getAlb().getAlbImg());
                intent.putExtra("Dynamic_AlbName", albumList.get(0).getAlb().getAlbName());
                intent.putExtra("Dynamic_AlbMusicer", albumList.get(0).getUdNickname());
                startActivityForResult(intent, 0);
                dialog.dismiss();
            }
        });
        bottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ((LinearLayout) view.findViewById(R.id.ll_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 with RESULT_OK counts one share of the album under superType "2". This
        // reads albumList element 0.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            addShareCount(albumList.get(0).getAlb().getAlbId() + "", "2");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds the thumbnail URL and the web card, then opens the share board. Each board choice
     * starts its own ShareAction, and shareListener receives the result.
     */
    private void shareAlbum()
    {
        StringBuilder imgUrl = new StringBuilder();
        String url = "";
        try {
            url = Utils.str2PlayerStr(albumList.get(0).getAlb().getAlbImg());
            // The path from Utils.str2PlayerStr is URL-encoded as UTF-8, then ':', '%' and '/' are
            // restored. For example, "img/a%20b.jpg" encodes to "img%2Fa%2520b.jpg", and the
            // replacements turn it back into "img/a%20b.jpg", while characters such as spaces stay
            // encoded.
            imgUrl.append("https://www.media-site.example/").append(URLEncoder.encode(url, "utf-8").replace("%3A", ":").replace("%25", "%").replace("%2F","/").toString());
            System.out.println("-------"+imgUrl.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The share link is the album's phone URL passed through Utils.str2HexStr. The same string
        // is embedded in the SINA text below.
        UMWeb web = new UMWeb(Utils.str2HexStr(albumList.get(0).getAlb().getPhoneUrl()));
        web.setTitle(albumList.get(0).getAlb().getAlbName());//标题
        web.setThumb(new UMImage(this, imgUrl.toString()));  //缩略图
        web.setDescription(albumList.get(0).getUdNickname() + "的专辑" + albumList.get(0).getAlb().getAlbName());//描述
        // The board lists four targets. SINA gets a text-only share with the owner, the album name
        // and the link written into the text. Every other target gets the UMWeb card with a title,
        // thumbnail and description.
        new ShareAction(AblumDetailsActivity.this).setDisplayList(SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.WEIXIN_FAVORITE, SHARE_MEDIA.SINA)
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        if (share_media == SHARE_MEDIA.SINA) {
                            new ShareAction(AblumDetailsActivity.this).setPlatform(share_media).withText("分享" + albumList.get(0).getUdNickname() + "的专辑" + albumList.get(0).getAlb().getAlbName() + ":" + Utils.str2HexStr(albumList.get(0).getAlb().getPhoneUrl()) + "（来自@TUNEBOOK）")
                                    .setCallback(shareListener).share();
                        } else {
                            new ShareAction(AblumDetailsActivity.this).setPlatform(share_media)
                                    .withText(albumList.get(0).getUdNickname()).withMedia(web).setCallback(shareListener).share();
                        }
                    }
                }).open();

    }
    /**
     * Receives results from the share actions. Only onResult counts a share; errors and cancels
     * just show a toast.
     */
    private UMShareListener shareListener = new UMShareListener() {
        /**
         * @descrption 分享开始的回调
         * @param platform 平台类型
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        /**
         * @param share_media 平台名称
         * @descrption 分享成功的回调
         */
        @Override
        public void onResult(SHARE_MEDIA share_media) {
            MyLog.d("plat", "platform"+share_media);
            // Both branches report the share to the server. WEIXIN_FAVORITE only changes the toast
            // to a saved-to-favorites message.
            if(share_media.name().equals("WEIXIN_FAVORITE")){
                addShareCount(albumList.get(0).getAlb().getAlbId()+"", "2");
                Toast.makeText(AblumDetailsActivity.this, " 收藏成功", Toast.LENGTH_SHORT).show();
            }else{
                addShareCount(albumList.get(0).getAlb().getAlbId()+"", "2");
                Toast.makeText(AblumDetailsActivity.this, " 分享成功", Toast.LENGTH_SHORT).show();
            }
            // Shows the cached count plus one at once, so a shareCount of 4 becomes "5". If the
            // reload started by addShareCount gets code "000000", it overwrites this with the
            // server's value.
            shareBtn.setText((shareCount+1)+"");
        }

        /**
         * @param share_media 平台名称
         * @param throwable   错误信息
         * @descrption 分享失败的回调
         */
        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {

            Toast.makeText(AblumDetailsActivity.this, " 分享失败", Toast.LENGTH_SHORT).show();
            if (throwable != null) {
                MyLog.d("throw", "throw:" + throwable.getMessage());
            }
        }

        /**
         * @param share_media 平台名称
         * @descrption 分享取消的回调
         */
        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            Toast.makeText(AblumDetailsActivity.this, " 取消分享", Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * One endpoint toggles the collect state. The login id goes in as countPage, the album id as
     * superId, and page "2". The label is parsed as an int and adjusted: on "000000" a label of
     * "8" becomes "9" with the highlighted icon, and on "999999" it becomes "7" with the normal
     * icon. Code "111111" sends the user to login.
     */
    private void toggleCollect(String countPage, String superId){
        SortedMap sortedMap = new TreeMap();
        sortedMap.put("", "iosUser_doMusicerLike.do?");
        sortedMap.put("countPage=",countPage);
        sortedMap.put("superId=",superId);
        sortedMap.put("page=","2");
        ApiTask task = new ApiTask(this) {
            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                if (result != null && (result.get("data") != null)) {
                    if(result.get("code").equals("000000")){
                        collectBtn.setText(Integer.parseInt(collectBtn.getText().toString()) + 1+"");
                        app.setButtonIcon(collectBtn, R.drawable.icon_collect_click);
                    }else if(result.get("code").equals("999999")){
                        collectBtn.setText(Integer.parseInt(collectBtn.getText().toString()) - 1+"");
                        app.setButtonIcon(collectBtn, R.drawable.icon_music_collect);
                    }else if(result.get("code").equals("111111")){
                        redirectToLogin();
                    }
                }
            }
        };

        task.setHttpMethod("POST");

        task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, sortedMap);
        task.setCache(false);
    }
    /**
     * Same lookup endpoint as loadFollowState, but with the album id and page "2". On "000000"
     * only the icon is highlighted; the number is left to loadStatistics.
     */
    private void checkCollectState(String countPage, String superId, String page){
        SortedMap sortedMap = new TreeMap();
        sortedMap.put("", "iosUser_getMusicerByLoverFlag.do?");
        sortedMap.put("countPage=",countPage);
        sortedMap.put("superId=",superId);
        sortedMap.put("page=",page);
        ApiTask task = new ApiTask(this) {
            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                if (result != null && (result.get("data") != null)) {
                    if(result.get("code").equals("000000")){
                        app.setButtonIcon(collectBtn, R.drawable.icon_collect_click);
                    }
                }
            }
        };

        task.setHttpMethod("GET");

        task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, sortedMap);
        task.setCache(false);
    }
    /**
     * Follower count shown in followNumView. It is seeded by showAlbumHeader and changed by one on
     * each toggle, without waiting for the server.
     */
    private int followCount;
    /**
     * The tag decides the direction. "0" becomes "1" with the followed text, count + 1 and the
     * highlighted background; anything else becomes "0" with the plain text, count - 1 and the
     * gray background.
     */
    private void toggleFollow(Button button){
        if(button.getTag().equals("0")){
            button.setText("已关注");
            button.setTag("1");
            followCount += 1;
            followNumView.setText(followCount+"人关注");
            button.setBackgroundResource(R.drawable.bg_follow_btn_click);
        }else{
            button.setText("关注");
            button.setTag("0");
            followCount -= 1;
            followNumView.setText(followCount+"人关注");
            button.setBackgroundResource(R.drawable.bg_private_letter_gray_btn);
        }
    }
    /**
     * Same endpoint as toggleCollect, but with page "1" and the album owner's user id as superId,
     * and the progress display turned off. Code "111111" sends the user to login.
     */
    private void follow(String countPage, String superId){
        SortedMap sortedMap = new TreeMap();
        sortedMap.put("", "iosUser_doMusicerLike.do?");
        sortedMap.put("countPage=",countPage);
        sortedMap.put("superId=",superId);
        sortedMap.put("page=","1");
        ApiTask task = new ApiTask(this) {
            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                if (result != null && (result.get("data") != null)) {
                    if(result.get("code").equals("000000")){
                        followBtn.setTag("1");
                    }else if(result.get("code").equals("999999")){
                        followBtn.setTag("0");
                    }else if(result.get("code").equals("111111")){
                        redirectToLogin();
                    }
                }
            }
        };
        task.setShowProgress(false);
        task.setHttpMethod("POST");

        task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, sortedMap);
    }

    @Override
    public void redirectToLogin() {
        Utils.showToast("您还未登录，请登录后进行操作", this);
        String loginToken = app.getPreference("login_token");
        if (!Utils.isEmpty(loginToken) && loginToken.equals("LOGINED")) {
            Intent intent = new Intent(this, WelcomeBackActivity.class);
            intent.putExtra("LoginType", app.getLoginType(this) + "");
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, WeChatLoginActivity.class);
            startActivity(intent);
        }
        overridePendingTransition(R.anim.activity_down_in, R.anim.activity_hold);
    }
}
