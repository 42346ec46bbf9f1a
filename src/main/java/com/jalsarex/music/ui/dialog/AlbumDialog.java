/*
 * Shows an album's cover above a list of its song names, loaded from the server when the screen
 * opens. onCreate builds the layout in code, starts the cover loading and then calls
 * loadAlbumMusic. The request's callback fills both the musics field and the list adapter, always
 * in the same order. onItemClick relies on that shared order to map a tapped row back to its
 * MusicDo. It then hands the result back to the caller and closes.
 */
package com.jalsarex.music.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.application.JalsarexApplication;
import com.jalsarex.music.entity.MusicDo;
import com.jalsarex.music.ui.DensityUtil;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.images.AsyncImageLoader;
import com.jalsarex.music.utils.task.ApiTask;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * 播放页翻转封面后弹出的专辑框：显示封面（imgUrl）和专辑（albumId）的歌曲。点一首歌会把专辑存入播放列表，
 * 并以 RESULT_OK 返回该歌的 "musicId" 和 "PlayCode" "1"（播放页据此播放这首歌）。
 */
public class AlbumDialog extends Activity implements AdapterView.OnItemClickListener {

    private JalsarexApplication app;
    private String albumId;
    /**
     * Starts empty, so no row can be tapped until the request has filled both this list and the
     * adapter.
     */
    private List<MusicDo> musics = new ArrayList<MusicDo>();
    private ListView musicList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (JalsarexApplication) getApplicationContext();
        albumId = getIntent().getStringExtra("albumId");

        LinearLayout rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        ImageView albumImage = new ImageView(this);
        albumImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The cover is a fixed 200 dp square, converted to pixels for this screen and centred
        // above the list.
        int imageSize = DensityUtil.dpToPx(this, 200);
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(imageSize, imageSize);
        imageParams.gravity = Gravity.CENTER_HORIZONTAL;
        rootLayout.addView(albumImage, imageParams);
        new AsyncImageLoader(this).showImageAsync(albumImage, getIntent().getStringExtra("imgUrl"),
                R.drawable.icon_album_img);

        musicList = new ListView(this);
        musicList.setOnItemClickListener(this);
        // The list takes the full width and sits directly under the cover.
        rootLayout.addView(musicList, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(rootLayout);

        // Runs last because the request's callback writes into musicList, which must exist by
        // then.
        loadAlbumMusic();
    }

    /**
     * 加载专辑的歌曲
     */
    private void loadAlbumMusic() {
        // A TreeMap keeps the entries sorted by key, so the empty key always comes before
        // "superId=" whatever order they are put in.
        SortedMap<String, String> params = new TreeMap<String, String>();
        params.put("", "iosUser_getMusicerBaseAblMuisc.do?");
        params.put("superId=", albumId);
        ApiTask task = new ApiTask(this) {
            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                // A null result or one without "data" leaves the list empty, and nothing else
                // reports the failure.
                if (result != null && result.get("data") != null) {
                    List<MusicDo> list = Utils.getResults(AlbumDialog.this, result, MusicDo.class);
                    // A null from Utils.getResults keeps the earlier songs and adapter unchanged.
                    if (list != null) {
                        musics = list;
                        // Names are built by walking musics in order, so row n of the list is
                        // always musics.get(n).
                        List<String> names = new ArrayList<String>();
                        for (MusicDo music : musics) {
                            names.add(music.getSongName());
                        }
                        musicList.setAdapter(new ArrayAdapter<String>(AlbumDialog.this,
                                android.R.layout.simple_list_item_1, names));
                    }
                }
            }
        };
        task.setHttpMethod("GET");
        task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, params);
        task.setCache(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position indexes musics directly, which holds only because the adapter was built from
        // this same list.
        MusicDo music = musics.get(position);
        // The album goes into the play list unless the chosen song is already in it.
        if (app.getMusicAt(music.getId()) == null) {
            app.saveMusicList(musics, albumId);
        }
        Intent data = new Intent();
        // Concatenation with "" turns the id into a String extra, whatever its numeric type.
        data.putExtra("musicId", "" + music.getId());
        data.putExtra("PlayCode", "1");
        setResult(RESULT_OK, data);
        finish();
    }
}
