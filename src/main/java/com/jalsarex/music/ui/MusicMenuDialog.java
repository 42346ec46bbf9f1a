/*
 * Shows a menu anchored to the bottom of the screen for one song, with entries to share it, toggle
 * whether it is liked and open its album. The song arrives as a JSON extra parsed into musicDo,
 * and its favorite flag picks the like icon at index 1 of menuIcons. When swipe-back setup runs,
 * two requests start: checkFavorite updates the flag and icon from the server, and loadLikeCount
 * builds the list adapter with the like total and wires item clicks. Each network callback reads
 * the body on OkHttp's thread and applies the result through runOnUiThread. A successful toggle
 * flips the flag locally and reloads the count, which rebuilds the list.
 */
package com.jalsarex.music.ui;

import android.content.Context;
import android.content.Intent;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.acitivtynew.NewAlbumActivity;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.adapter.ShareMenuAdapter;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.entity.MusicDo;
import com.jalsarex.music.net.OkHttpManager;
import com.jalsarex.music.utils.MyLog;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.binding.Bind;
import com.jalsarex.music.utils.binding.ViewBinder;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMusic;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class MusicMenuDialog extends BaseActivity implements View.OnClickListener {
    @Bind(R.id.music_menu_list)
    private ListView musicMenuList;
    @Bind(R.id.cancel_btn)
    private Button cancelButton;
    @Bind(R.id.menu_layout)
    private RelativeLayout menuLayout;
    /**
     * Labels in click order: position 0 shares, 1 toggles the like and 2 opens the album.
     * onItemClick and menuIcons rely on this same order.
     */
    private List<String> menuItems;
    /**
     * Icons parallel to menuItems. Index 1 is swapped between the liked and unliked drawables
     * wherever the favorite state changes.
     */
    private int[] menuIcons = {R.drawable.icon_musician_menu_share, R.drawable.icon_music_menu_like, R.drawable.icon_music_menu_album};
    /**
     * Object id read from the "musicId" extra and sent in every favorite and count request.
     */
    private String musicId;
    /**
     * Song details from the intent; its favorite flag is what toggleFavorite reads to decide which
     * way to flip.
     */
    private MusicDo musicDo;
    private String title;
    @Override
    public int getLayoutId() {
        return R.layout.dialog_music_menu;
    }

    @Override
    public void initView(View view) {
        ViewBinder.bind(this);
        cancelButton.setOnClickListener(this);
        menuItems = new ArrayList<>();
        menuItems.add("分享音乐");
        menuItems.add("喜欢");
        menuItems.add("专辑详情");
        // isFavorite is called on the parsed object straight away, so callers are expected to pass
        // a "musicDo" extra holding MusicDo JSON.
        musicId = getIntent().getStringExtra("musicId");
        musicDo = JSONObject.parseObject(getIntent().getStringExtra("musicDo"), MusicDo.class);
        // The initial icon comes from the passed-in flag; checkFavorite may later overwrite it
        // with the server's answer.
        if (musicDo.isFavorite()) {
            menuIcons[1] = R.drawable.icon_collect_click;
        } else {
            menuIcons[1] = R.drawable.icon_music_menu_like;
        }
        
        // dialog位于窗口底部
        Window window = this.getWindow();
        window.setGravity(Gravity.BOTTOM);
        // 控制Dialog位于底部，y坐标偏移量
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.y = 0;
        window.setAttributes(wl);
        Display d = getWindowManager().getDefaultDisplay();
        //根据屏幕大小调整弹框内容的宽度。
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        // The content fills the display width and the display height minus a 40dip dimension, e.g.
        // a 1920 px high display with that dimension at 120 px gives a 1800 px tall layout.
        lp.width = (int) d.getWidth();
        lp.height= (int) d.getHeight() - getResources().getDimensionPixelSize(R.dimen.dimen_40_dip);
        menuLayout.setLayoutParams(lp);
        // Clicking the root layout finishes the activity, just as the cancel button does.
        menuLayout.setOnClickListener(this);
    }

    @Override
    public void initSwipeBack(Context context) {
        // Both requests start without waiting on each other, so their callbacks may arrive in
        // either order. The list has no adapter until loadLikeCount succeeds. Object type "0" is
        // used for every request in this class.
        checkFavorite("0", musicId);
        loadLikeCount("0", musicId);
        super.initSwipeBack(context);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_layout:
            case R.id.cancel_btn:
                finish();
                break;
        }
    }

    /**
     * Asks the server whether the song is liked and stores the answer in musicDo and menuIcons[1].
     * A failed request is ignored, which leaves the state taken from the intent.
     */
    private void checkFavorite(final String objectType, final String objectId) {
        SortedMap<String, String> params = new TreeMap<>();
        // The empty key sorts before any other key in the TreeMap; here it carries the whole
        // request path.
        params.put("", "app/v1/likeMusic/favorite/" + objectType + "/" + objectId);

        OkHttpManager.getRequest(MusicMenuDialog.this, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on OkHttp's background thread, and only the resulting string
                // crosses into runOnUiThread.
                final String responseBody = response.body().string();
                if (response.body() != null) {
                    MyLog.d( "response", responseBody);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            JSONObject jsonObject = JSON.parseObject(responseBody);
                            if (jsonObject != null) {
                                if (jsonObject.getBoolean("success")) {
                                    // "message" holds the favorite state as text: "true" in any
                                    // letter case marks the song as liked, and any other text
                                    // counts as not liked.
                                    if (Boolean.parseBoolean(jsonObject.get("message").toString())) {
                                        menuIcons[1] = R.drawable.icon_collect_click;
                                        musicDo.setFavorite(true);
                                    } else {
                                        menuIcons[1] = R.drawable.icon_music_menu_like;
                                        musicDo.setFavorite(false);
                                    }
                                } else if (jsonObject.getBooleanValue("needLogin")) {
                                    redirectToLogin();
                                }
                            }
                        }
                    });
                    // Closed after the UI task is posted, which is fine because that task only
                    // uses the string already read.
                    response.body().close();
                }
            }
        });
    }

    /**
     * Fetches the like total and, on success, builds the list adapter from menuItems, menuIcons
     * and that total, then attaches item click handling. It is run again after each successful
     * toggle, so the list is rebuilt with the current icon and count.
     */
    private void loadLikeCount(final String objectType, final String objectId) {
        SortedMap<String, String> params = new TreeMap<>();
        // In key order the map yields the path ending in "?" first, then "objectId=", then
        // "objectType=".
        params.put("", "app/v1/likeMusic/count?");
        params.put("objectType=", objectType);
        params.put("objectId=", objectId);

        OkHttpManager.getRequest(MusicMenuDialog.this, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseBody = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jsonObject = JSON.parseObject(responseBody);
                        if (jsonObject != null) {
                            if (jsonObject.getBoolean("success")) {
                                // totalCount is passed in its string form, whatever JSON type the
                                // server sends it as.
                                ShareMenuAdapter shareMenuAdapter = new
                                        ShareMenuAdapter(MusicMenuDialog.this,
                                        menuItems, menuIcons, jsonObject.get("totalCount").toString());
                                musicMenuList.setAdapter(shareMenuAdapter);

                                musicMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        switch (position) {
                                            case 0:
                                                shareMusic(musicDo.getSinger(), musicDo.getSongUrl(), musicDo.getSongName(), musicDo.getAlbumImg(), "https://www.melody.example", "音乐");
                                                break;
                                            case 1:
                                                // objectId is the id this loadLikeCount call
                                                // received, which toggleFavorite passes along again,
                                                // so it stays musicId.
                                                toggleFavorite("0", objectId);
                                                break;
                                            case 2:
                                                Intent intent = new Intent(MusicMenuDialog.this, NewAlbumActivity.class);
                                                // The album id goes out as a string, made by
                                                // concatenating it with an empty string, under the
                                                // key "AblumId" spelled exactly so.
                                                intent.putExtra("AblumId", musicDo.getAlbumId() + "");
                                                startActivity(intent);
                                                break;
                                        }
                                    }
                                });
                            } else if (jsonObject.getBooleanValue("needLogin")) {
                                redirectToLogin();
                            }
                        }
                    }
                });
                // Here the body is closed after the null check, once the UI task has been posted.
                if (response.body() != null) {
                    response.body().close();
                }
            }
        });
    }

    /**
     * POSTs to the same path checkFavorite reads. On success it flips musicDo's flag and the like
     * icon without reading the new state from the response, then reloads the count so the list
     * shows both. Example: an unliked song becomes liked, menuIcons[1] becomes icon_collect_click
     * and the total is fetched again.
     */
    private void toggleFavorite(final String objectType, final String objectId) {
        SortedMap<String, String> params = new TreeMap<>();

        params.put("api_url", "app/v1/likeMusic/favorite/" + objectType + "/" + objectId);

        OkHttpManager.postJson("app/v1/likeMusic/favorite/" + objectType + "/" + objectId, params, true, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseBody = response.body().string();
                if (response.body() != null) {
                    MyLog.d( "response", responseBody);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            JSONObject jsonObject = JSON.parseObject(responseBody);
                            if (jsonObject != null) {
                                if (jsonObject.getBoolean("success")) {
                                    if (musicDo.isFavorite()) {
                                        menuIcons[1] = R.drawable.icon_music_menu_like;
                                        musicDo.setFavorite(false);
                                    } else {
                                        menuIcons[1] = R.drawable.icon_collect_click;
                                        musicDo.setFavorite(true);
                                    }
                                    loadLikeCount("0", objectId);
                                } else if (jsonObject.getBooleanValue("needLogin")) {
                                    redirectToLogin();
                                }
                            }
                        }
                    });
                    response.body().close();
                }
            }
        });
    }
    /**
     * Builds share URLs for the song and its cover, then opens a share board for five platforms.
     * The platform is chosen in the board callback, and each click starts its own ShareAction that
     * reports to shareListener.
     */
    protected void shareMusic(final String singer, String songUrl, final String songName, String albumImg, String link, final String text) {
        StringBuilder builder = new StringBuilder();
        try {
            // The URL is the fixed prefix plus the UTF-8 URL-encoded value from
            // Utils.str2PlayerStr, with ':', '/' and '%' turned back into literal characters. For
            // example "a/b c" encodes to "a%2Fb+c" and ends as "a/b+c", and an already escaped
            // "%20" becomes "%2520" and then "%20" again.
            builder.append("https://www.melody.example/").append(URLEncoder.encode(Utils.str2PlayerStr(songUrl), "utf-8").replace("%3A", ":").replace("%25", "%").replace("%2F", "/").toString());
            System.out.println("-------" + builder.toString());
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        StringBuilder builder1 = new StringBuilder();
        try {
            builder1.append("https://www.melody.example/").append(URLEncoder.encode(Utils.str2PlayerStr(albumImg), "utf-8").replace("%3A", ":").replace("%25", "%").replace("%2F", "/").toString());
            System.out.println("-------" + builder1.toString());
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        final UMusic music = new UMusic(builder.toString());
        music.setTitle(songName);//音乐标题
        // The target link goes through Utils.str2HexStr, the same form that is appended to the
        // SINA text post.
        music.setmTargetUrl(Utils.str2HexStr(link));
        music.setThumb(new UMImage(this, builder1.toString()));//封面
        music.setDescription(singer);
        new ShareAction(this)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN_FAVORITE, SHARE_MEDIA.SINA, SHARE_MEDIA.QQ)
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        // SINA gets a plain text post naming the singer and song, with the
                        // converted link appended.
                        if (share_media == SHARE_MEDIA.SINA) {
                            new ShareAction(MusicMenuDialog.this).setPlatform(share_media)
                                    .withText("分享" + singer + "的单曲" + songName+":"+Utils.str2HexStr(link)+"（来自@MELODY）").setCallback(shareListener)
                                    .share();
                        } else {
                            // Every other platform in the display list gets the music card built
                            // above, with the singer as text.
                            new ShareAction(MusicMenuDialog.this).setPlatform(share_media)
                                    .withText(singer)
                                    .withMedia(music)
                                    .setCallback(shareListener).share();
                        }
                    }
                })
                .open();
    }
    /**
     * Used by every ShareAction started from the board; each outcome is shown to the user as a
     * toast.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            MyLog.d( "plat", "platform" + platform);
            // A result from WEIXIN_FAVORITE is reported as saved rather than shared; the check
            // compares the enum constant's name.
            if (platform.name().equals("WEIXIN_FAVORITE")) {
                Toast.makeText(MusicMenuDialog.this, " 收藏成功", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(MusicMenuDialog.this, " 分享成功", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // Every error shows the same failure toast, and the throwable is logged only when
            // there is one.
            Toast.makeText(MusicMenuDialog.this, " 分享失败", Toast.LENGTH_SHORT).show();
            if (t != null) {
                MyLog.d( "throw", "throw:" + t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(MusicMenuDialog.this, " 取消分享", Toast.LENGTH_SHORT).show();
        }
    };
}
