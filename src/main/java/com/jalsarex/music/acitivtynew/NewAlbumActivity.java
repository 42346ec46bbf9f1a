/*
 * Shows one album's header and song list and plays the whole album on request. initSwipeBack reads
 * the album id from the intent and requests the album; the first album returned fills the header,
 * and its id drives a second request for the song list. Both callbacks read the body on the
 * network thread, then parse it and update views inside runOnUiThread, writing the albums and
 * musics fields that onClick later reads. Play-all needs a non-empty song list and a bound player.
 * It saves the songs as a play list named "album_" plus the id when needed, and starts in
 * list-loop mode at the first song's position.
 */
package com.jalsarex.music.acitivtynew;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.adapter2.AlbumMusicAdapter;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.entity.MusAlbumDo;
import com.jalsarex.music.entity.MusicDo;
import com.jalsarex.music.entity.data.TMusic;
import com.jalsarex.music.net.OkHttpManager;
import com.jalsarex.music.service.PlayerService;
import com.jalsarex.music.utils.MyLog;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.binding.Bind;
import com.jalsarex.music.utils.binding.ViewBinder;
import com.jalsarex.music.utils.images.AsyncImageLoader;
import com.jalsarex.music.widget.MyImageView;
import com.jalsarex.music.widget.MyListView;

import okhttp3.Callback;
import okhttp3.Call;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Implements OnClickListener so a single onClick serves the back button, the musician name and the
 * play-all row.
 */
public class NewAlbumActivity extends BaseActivity implements View.OnClickListener {
    @Bind(R.id.play_all_layout)
    private LinearLayout playAllLayout;

    @Bind(R.id.back_btn)
    private ImageButton backButton;
    @Bind(R.id.album_bg_image)
    private ImageView albumBgImage;
    @Bind(R.id.album_img)
    private MyImageView albumImage;
    private TextView albumName, musicianName, listenNum;
    private AsyncImageLoader imageLoader;
    @Bind(R.id.sub_musicer_list)
    private MyListView musicianList;
    @Bind(R.id.no_detail_layout)
    private RelativeLayout noDetailLayout;

    /**
     * Stays null until the song list response arrives; onClick returns early for play-all while it
     * is null or empty.
     */
    private List<MusicDo> musics;
    /** 播放专辑时使用的播放模式：列表循环 */
    private int playMode = PlayerService.MODE_ALL_LOOP;
    private AlbumMusicAdapter adapter;
    private String albumId;
    /**
     * Holds the parsed album response; only element 0 is read, for the header, the song request
     * and the musician link.
     */
    private List<MusAlbumDo> albums;

    @Override
    public int getLayoutId() {
        return R.layout.fact_new_album;
    }

    @Override
    public void initView(View view) {
        // Runs before any @Bind field is touched, since backButton, playAllLayout and musicianList
        // are used in the lines below.
        ViewBinder.bind(this);
        backButton.setOnClickListener(this);

        imageLoader = new AsyncImageLoader(this);

        albumName = (TextView) view.findViewById(R.id.album_name);
        musicianName = (TextView) view.findViewById(R.id.musician_name);
        musicianName.setOnClickListener(this);
        listenNum = (TextView) view.findViewById(R.id.listen_num);
        playAllLayout.setOnClickListener(this);

        // Inflated with no parent; the footer is added to the list before showSongList sets any
        // adapter.
        View footView = getLayoutInflater().inflate(R.layout.iv_footview, null);
        musicianList.addFooterView(footView);
    }

    @Override
    public void initSwipeBack(Context context) {
        Intent intent = getIntent();
        // The extra key "AblumId" must match the one the launching screen uses; play-all reads the
        // same extra again to name the saved play list.
        albumId = intent.getStringExtra("AblumId");
        // The album request starts here, before the base swipe-back setup runs.
        loadAlbum(albumId);

        super.initSwipeBack(context);
    }

    private void loadAlbum(String albumId) {
        // The empty key holds the request path; because a TreeMap sorts its keys, "" comes before
        // every other key, so the path is always the first entry.
        SortedMap<String, String> params = new TreeMap<String, String>();
        String url = "app/v1/album/" + albumId;
        params.put("", url);

        OkHttpManager.getRequest(this, params, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // The body is read on OkHttp's callback thread, and only the resulting string is
                // handed to the UI thread.
                final String body = response.body().string();

                if (response.body() != null) {
                    // Parsing and view updates run on the main thread, which is also where onClick
                    // reads albums.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            JSONObject bodyObject = JSON.parseObject(body);
                            if (bodyObject == null) {
                                return;
                            }

                            Object data = bodyObject.get("data");
                            if (data == null) {
                                return;
                            }

                            albums = new ArrayList<MusAlbumDo>();
                            albums = Utils.getResults(NewAlbumActivity.this, bodyObject, MusAlbumDo.class);
                            // Only the first album is used; with none, the header stays empty and
                            // no song request is made.
                            if (albums != null && albums.size() > 0) {
                                bindAlbum(albums.get(0));
                                // getId() is turned into a string by concatenation, and songs are
                                // requested only after the album has been bound.
                                loadSongs(albums.get(0).getId() + "");
                            }
                        }
                    });

                    response.body().close();
                }
            }
        });
    }

    private void bindAlbum(MusAlbumDo album) {
        albumName.setText(album.getAlbumName());
        imageLoader.showImageAsync(this, albumImage, album.getAlbumImg(), R.drawable.icon_album_img);
        imageLoader.showImageAsync(this, albumBgImage, album.getAlbumImg(), R.drawable.icon_test_img);
        // Header texts are the musician shown as "来自 " plus the name and the play count as "播放量："
        // plus the count plus "次", so a count of 120 gives "播放量：120次".
        musicianName.setText("来自 " + album.getMusicianName());
        listenNum.setText("播放量：" + album.getPlayCount() + "次");
    }

    private void loadSongs(String albumId) {
        // The sorted key order here is "", "albumId=", "countPage=", "page=", so the path leads
        // and the query pairs follow alphabetically, not in insertion order.
        SortedMap<String, String> params = new TreeMap<String, String>();
        String url = "app/v1/song/list?";
        params.put("", url);
        params.put("albumId=", albumId);
        // Asks for the first page with a page size of 100.
        params.put("page=", "1");
        params.put("countPage=", "100");

        OkHttpManager.getRequest(this, params, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String body = response.body().string();

                if (response.body() != null) {
                    MyLog.d("response", body);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            JSONObject json = JSON.parseObject(body);
                            if (json == null) {
                                return;
                            }

                            Object data = json.get("data");
                            if (data == null) {
                                return;
                            }

                            musics = new ArrayList<MusicDo>();
                            musics = Utils.getResults(NewAlbumActivity.this, json, MusicDo.class);
                            // A non-empty result shows the list; a null or empty one hides the
                            // list and shows the no-detail layout instead.
                            if (musics != null && musics.size() > 0) {
                                showSongList();
                            } else {
                                musicianList.setVisibility(View.GONE);
                                noDetailLayout.setVisibility(View.VISIBLE);
                            }

                        }
                    });

                    response.body().close();
                }
            }
        });
    }

    private void showSongList() {
        musicianList.setVisibility(View.VISIBLE);
        // A new adapter is built over the current musics list on each successful load; play-all
        // later calls notifyDataSetChanged on it.
        adapter = new AlbumMusicAdapter(this, musics);
        musicianList.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.musician_name:

                // Opens the musician page with the first album's getMusician() value as a string
                // extra, and does nothing before the album has loaded.
                if (albums != null && albums.size() > 0) {
                    Intent intent = new Intent(this, NewMusicianActivity.class);
                    intent.putExtra("musicianId", albums.get(0).getMusician() + "");
                    startActivity(intent);
                }

                break;
            case R.id.back_btn:
                finish();
                break;
            case R.id.play_all_layout:
                if (musics == null || musics.size() <= 0) {
                    return;
                }

                if (app.playerBinder == null) {
                    return;
                }

                // The toast reflects the state before this click: "开始播放" when idle, "正在播放" when
                // something was already playing.
                if (app.playerBinder != null && !app.playerBinder.isPlaying()) {
                    Utils.showToast("开始播放", this);
                } else {
                    Utils.showToast("正在播放", this);
                }

                MusicDo fisrt = musics.get(0);

                // 判断歌单是否存在
                if (app.getMusicAt(fisrt.getId()) == null) {

                    // Saves only if there is no play list or it lacks some album song, and the
                    // bottom bar is refreshed only when the save reports success.
                    if ((app.getPlayList() == null || !app.getPlayList().containsAll(musics))) {
                        if (app.saveMusicList(musics, "album_" + getIntent().getStringExtra("AblumId"))) {
                            updateBottomBar(app.getPlayList(), 0);
                        }
                    }

                    // 歌单不存在
                    app.playerBinder.setPlayMode(playMode);
                    // Starts playback at index 0 of the play list in list-loop mode.
                    app.playerBinder.playAt(0, 0);

                    adapter.notifyDataSetChanged();

                } else {
                    // 歌单存在
                    int index = findMusicIndex(fisrt.getId());

                    app.playerBinder.setPlayMode(playMode);
                    app.playerBinder.playAt(index, 0);
                    updateBottomBar(app.getPlayList(), 0);
                    adapter.notifyDataSetChanged();
                }

                // A second save pass: in the branch where the first song was found, other album
                // songs can still be missing, and this calls saveMusicList with the same "album_"
                // name.
                if (app.getPlayList() != null && !app.getPlayList().containsAll(musics)) {
                    if (app.saveMusicList(musics, "album_" + getIntent().getStringExtra("AblumId"))) {
                        updateBottomBar(app.getPlayList(), 0);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Scans the play list for the entry getMusicAt returns for chartid, comparing getMusicid();
     * the last match wins, and 0 is returned when none matches, so matches at 1 and 3 give 3. The
     * caller only uses it after getMusicAt returned non-null.
     */
    private int findMusicIndex(int chartid) {
        List<TMusic> list = app.getPlayList();
        TMusic chart = app.getMusicAt(chartid);

        int index = 0;
        for (int i = 0; i < app.getPlayList().size(); i++) {
            if (list.get(i).getMusicid() == chart.getMusicid()) {
                index = i;
            }
        }

        return index;
    }

}
