/*
 * Drives an FM radio screen that shows a list of FM categories, a style entry and a play button.
 * Categories load at attach time and styles load on every resume, and both reload when the style
 * picker returns RESULT_OK. The style response decides which of two style layouts is visible and
 * fills styleList. onClick reads styleList to pick a random style to play. playFm posts to a play
 * endpoint and hands the returned tracks to playMusicList. That method toggles pause and resume
 * when the tracks belong to the station already loaded, and otherwise saves them as a new play
 * list and starts it.
 */
package com.jalsarex.music.fragment.newfragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.activity.MusicStyleActivity;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.adapter2.FmAdapter;
import com.jalsarex.music.base.BaseFragment;
import com.jalsarex.music.entity.ADInfo;
import com.jalsarex.music.entity.MusFmDos;
import com.jalsarex.music.entity.MusStyleDO;
import com.jalsarex.music.entity.MusicDo;
import com.jalsarex.music.entity.data.TMusic;
import com.jalsarex.music.net.OkHttpManager;
import com.jalsarex.music.service.PlayerService;
import com.jalsarex.music.utils.ListScrollUtil;
import com.jalsarex.music.utils.MyLog;
import com.jalsarex.music.utils.UpdateManager;
import com.jalsarex.music.utils.Utils;

import okhttp3.Callback;
import okhttp3.Call;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * 电台界面
 */
public class NewMainFragment extends BaseFragment implements View.OnClickListener {
    /**
     * The stub holds the main layout and is inflated once in initView; views inside it can be
     * found only after that inflate.
     */
    private ViewStub layoutStub;
    /**
     * Shown when the user has no styles or must log in; styleReadyLayout is shown when styles
     * exist, and each style response leaves only one of the two visible.
     */
    private RelativeLayout styleEmptyLayout;
    private RelativeLayout styleReadyLayout;
    private ListView fmListView;
    private ImageButton playButton;
    private String userKey;
    private List<MusFmDos> fmList;
    /**
     * Replaced by each style response and read by the play button to choose a style at random.
     */
    private List<MusStyleDO> styleList;

    private List<ADInfo> adInfos = new ArrayList<>();
    /**
     * 音频管理
     */
    public static PlayerService.PlayerBinder player;
    public String tag = "";

    @Override
    public int getLayoutId() {
        return R.layout.fact_new_main;
    }

    @Override
    public void initView(View view) {
        layoutStub = (ViewStub) view.findViewById(R.id.fact_main_layout);
        layoutStub.inflate();
        styleEmptyLayout = (RelativeLayout) view.findViewById(R.id.ibtn_fm_style);
        styleEmptyLayout.setOnClickListener(this);
        styleReadyLayout = (RelativeLayout) view.findViewById(R.id.ibtn_fm_style_ready);
        styleReadyLayout.setOnClickListener(this);
        // Copies the application's player binder into the static field.
        player = app.playerBinder;
        fmListView = (ListView) view.findViewById(R.id.recommend_fm_list);
        fmListView.setFocusable(false);
        View footer = getActivity().getLayoutInflater().inflate(R.layout.iv_footview, null);
        fmListView.addFooterView(footer);
        playButton = (ImageButton) view.findViewById(R.id.ibtn_fm_play);
        playButton.setOnClickListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        UpdateManager.getInstance().checkAppUpdate(false);
        // The empty-string concatenation makes the login user id text, so id 12 becomes "12".
        userKey = "" + app.getLoginUserId(getActivity());
        // The FM category list is loaded once per attach; styles are reloaded in onResume instead.
        loadFmRates();
    }

    @Override
    public void onResume() {
        // Styles are fetched each time the screen resumes, so the style layout follows changes
        // made elsewhere.
        loadStyles();
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ibtn_fm_style:
                openStyleList();
                break;
            case R.id.ibtn_fm_style_ready:
                openStyleList();
                break;
            case R.id.ibtn_fm_play:
                if (styleList != null && styleList.size() > 0) {
                    // Math.random() lies in [0,1), so scaling by the size and truncating gives 0
                    // to size-1, for example size 3 and 0.7 give 2.1, which becomes 2.
                    int msId = (int) (Math.random() * styleList.size());
                    // Type 0 marks a request from the play button, which lets playMusicList show
                    // the pause icon.
                    playFm(styleList.get(msId).getStyleId(), 0);
                } else {
                    // With no styles the station id -1 is sent, giving the path
                    // "app/v1/fm/play/-1".
                    playFm(-1, 0);
                }
                break;
        }
    }

    private void openStyleList() {
        Intent intent = new Intent(getActivity(), MusicStyleActivity.class);
        // Request code 0 is the one onActivityResult checks.
        startActivityForResult(intent, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a picker closed with RESULT_OK reloads the FM list and the styles.
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                loadFmRates();
                loadStyles();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 加载风格列表
     */
    private void loadStyles() {
        SortedMap<String, String> params = new TreeMap<String, String>();
        params.put("", "app/v1/user/style/list");// 接口接口
        OkHttpManager.getRequest(getActivity(), params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String body = response.body().string();
                MyLog.d("responsesss", body);
                final Activity activity = getActivity();
                if (activity != null) activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jb = JSON.parseObject(body);
                        // Stops when parsing yields null, so a null parse result never reaches the
                        // checks below.
                        if (jb == null) return;
                        // On success with data, a non-empty style list shows the ready layout and
                        // an empty or null one shows the empty layout.
                        if (jb.getBoolean("success")) {
                            if (jb.get("data") != null) {
                                styleList = Utils.getResults(activity, jb, MusStyleDO.class);
                                if (styleList != null && styleList.size() > 0) {
                                    styleReadyLayout.setVisibility(View.VISIBLE);
                                    styleEmptyLayout.setVisibility(View.GONE);
                                } else {
                                    styleEmptyLayout.setVisibility(View.VISIBLE);
                                    styleReadyLayout.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            // getBooleanValue reads a missing flag as false, so only a needLogin
                            // failure switches to the empty layout; other failures leave both
                            // layouts as they were.
                            if (jb.getBooleanValue("needLogin")) {
                                styleEmptyLayout.setVisibility(View.VISIBLE);
                                styleReadyLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                });
                if (response.body() != null) {
                    response.body().close();
                }
            }
        });
    }

    /**
     * 获取fm类目列表
     */
    private void loadFmRates() {
        SortedMap<String, String> params = new TreeMap<String, String>();
        params.put("", "app/v1/fm/rate/list");// 接口接口
        OkHttpManager.getRequest(getActivity(), params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String body = response.body().string();
                MyLog.d("response", body);
                final Activity activity = getActivity();
                if (activity != null) activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jo = JSON.parseObject(body);
                        if (jo.get("data") != null) {
                            fmList = Utils.getResults(getActivity(), jo, MusFmDos.class);
                            // The adapter receives this fragment as well as the category list.
                            fmListView.setAdapter(new FmAdapter(NewMainFragment.this,fmList));
                            ListScrollUtil.setListViewHeightBasedOnChildren
                                    (fmListView, getActivity(), 0);
                        }
                    }
                });
                if (response.body() != null) {
                    response.body().close();
                }
            }
        });
    }

    /**
     * 播放fm
     */
    public void playFm(int fmId, final int type) {
        SortedMap<String, String> params = new TreeMap<String, String>();
        // The station id is part of the path, so fmId 5 gives "app/v1/fm/play/5"; that path is
        // also put in params under the empty key.
        final String url = "app/v1/fm/play/" + fmId;
        params.put("", url);// 接口接口
        OkHttpManager.postJson(url, params, true, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String body = response.body().string();
                MyLog.d("response", body);
                final Activity activity = getActivity();
                if (activity != null) activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jo = JSON.parseObject(body);
                        boolean flag = jo.getBoolean("success");
                        if (flag) {
                            if (jo.get("data") != null) {
                                List<MusicDo> list = Utils.getResults(getActivity(), jo, MusicDo.class);
                                playMusicList(list, type);
                            }
                        } else {
                            // A failed play shows the server's message as a toast when one is
                            // present, and the player is left alone.
                            if (jo.get("message") != null)
                                Utils.showToast(jo.get("message").toString(), getActivity());
                        }
                    }
                });
                if (response.body() != null) {
                    response.body().close();
                }
            }
        });
    }

    /**
     * An empty list is ignored, because its first track identifies the station.
     */
    private void playMusicList(List<MusicDo> list, int type) {
        // A non-zero type resets the button to the play icon first, before even an empty list is
        // rejected.
        if (type != 0) {
            playButton.setImageResource(R.drawable.icon_fm_music_play);
        }
        if (list == null || list.isEmpty()) return;
        List<TMusic> list1 = app.getPlayList();
        // Tracks count as the same station when the first id of the current play list equals the
        // first id in the response, for example both start with 101; that case toggles pause and
        // resume instead of reloading.
        if (list1 != null && !list1.isEmpty() && list1.get(0).getMusicid() == list.get(0).getId()) {
            if (app.playerBinder.isPlaying()) {
                app.playerBinder.pausePlayback();
                playButton.setImageResource(R.drawable.icon_fm_music_play);
            } else {
                app.playerBinder.resumeAt(0);
                // Only a play-button call (type 0) switches the icon to pause.
                if (type == 0) {
                    playButton.setImageResource(R.drawable.icon_fm_play_btn_pause);
                }
            }
        } else {
            String title = "FMShuffle";
            // The play list is named after its first track, so a first id of 101 gives
            // "FMShuffle_101".
            title += "_" + list.get(0).getId();
            boolean isCurrent = app.saveMusicList(list, title);
            // Playback starts only when saveMusicList returns true; false leaves the player and
            // the button unchanged.
            if (isCurrent) {
                list1 = app.getPlayList();
                app.playerBinder.playAt(0, 0);
                if (type == 0) {
                    playButton.setImageResource(R.drawable.icon_fm_play_btn_pause);
                }
            }
        }
    }
}
