/*
 * Shows the liked-songs list, reloaded from the server on every resume, and keeps the rows in step
 * with the player. A Timer fires every 500 ms and posts an empty message to the handler. The
 * handler reads the track at the binder's syncIndex in app's play list and redraws only when that
 * track's id differs from currentMusicId. The play-all row either resumes the list already loaded
 * in the player or saves the liked songs as the play list and starts the first one. onDestroy
 * cancels the timer and task.
 */
package com.jalsarex.music.fragment.serach;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.adapter.MusicListAdapter;
import com.jalsarex.music.application.JalsarexApplication;
import com.jalsarex.music.base.BaseFragment;
import com.jalsarex.music.entity.MusicDo;
import com.jalsarex.music.entity.data.TMusic;
import com.jalsarex.music.net.OkHttpManager;
import com.jalsarex.music.utils.MyLog;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.widget.DampingListView;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;
import java.util.List;
import java.util.SortedMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

/*
* 我喜欢的音乐、点击播放全部、自动填满后台播放列表
* */
public class MineLikeMusicFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Must be assigned before a play-all tap: it names the saved list ("love_" + userId) and picks
     * the toast wording when the list is empty.
     */
    public String userId;
    public ImageButton commonButton;
    private MusicListAdapter adapter;
    private DampingListView musicList;
    private RelativeLayout noDetailLayout,playAllLayout;
    private ImageView noSearchIcon;
    private TextView noDetailText;
    private LinearLayout listLayout;
    private List<MusicDo> musics;
    private List<TMusic> likedTracks;
    private Timer timer=null;
    private RefreshTask refreshTask;
    /**
     * Music id last seen at the player's position, starting at 0, so the first valid tick redraws
     * unless the playing track's id is 0.
     */
    private int currentMusicId = 0;

    // 当前播放的曲目变化时刷新列表
    Handler handler = new Handler(){
        public void handleMessage(android.os.Message msg){
            if(app.playerBinder!=null) {
                likedTracks=app.getPlayList();
                // The index check keeps get() in range: with 3 tracks and syncIndex 3 the tick is
                // skipped. Redrawing only on a change avoids rebuilding rows twice a second.
                if (likedTracks != null && (app.playerBinder.syncIndex()<likedTracks.size())&& likedTracks.get(app.playerBinder.syncIndex()).getMusicid()!=currentMusicId){
                    currentMusicId = likedTracks.get(app.playerBinder.syncIndex()).getMusicid();
                    if(adapter!=null)
                        adapter.notifyDataSetChanged();
                }
            }
        }

    };
    class RefreshTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer's own thread, so it only posts a message and leaves view work to
            // the handler.
            handler.sendEmptyMessage(0);
        }
    }
    @Override
    public int getLayoutId() {
        return R.layout.fmt_search_musicer;
    }

    @Override
    public void initView(View view) {
        listLayout=(LinearLayout)view.findViewById(R.id.list_layout);
        listLayout.setVisibility(View.VISIBLE);
        musicList=(DampingListView)view.findViewById(R.id.sub_musicer_list);

        View footView = getActivity().getLayoutInflater().inflate(R.layout.iv_footview,null);
        musicList.addFooterView(footView);

        noDetailLayout=(RelativeLayout)view.findViewById(R.id.no_detail_layout);
        playAllLayout=(RelativeLayout)view.findViewById(R.id.play_all_layout);
        playAllLayout.setVisibility(View.VISIBLE);
        playAllLayout.setOnClickListener(this);
        noSearchIcon=(ImageView)view.findViewById(R.id.icon_no_search);
        noDetailText=(TextView)view.findViewById(R.id.no_detail_txt);
        commonButton =(ImageButton)view.findViewById(R.id.btn_common);
        // Polling starts with the view: first tick at once, then every 500 ms. Any earlier task is
        // cancelled first so only one task posts to the handler.
        timer = new Timer();
        if(timer!=null){
            if (refreshTask!=null) {
                refreshTask.cancel();
            }
            refreshTask =new RefreshTask();
            timer.schedule(refreshTask, 0, 500);
        }
        likedTracks=app.getPlayList();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onResume() {
        // Reloading here rather than in initView refreshes the list each time the fragment comes
        // back to the foreground.
        loadLikeMusic();
        super.onResume();
    }

    private void loadLikeMusic(){
        SortedMap<String, String> parmMap0 = new TreeMap<>();
        // The empty key holds the API path for OkHttpManager.getRequest; no query parameters are
        // added.
        parmMap0.put("","app/v1/likeMusic/list/song?");
        OkHttpManager.getRequest(getActivity(), parmMap0, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the OkHttp thread; parsing and view updates then move to the
                // UI thread. A detached fragment has a null activity, and the result is dropped.
                final String body=response.body().string();
                MyLog.d("response:", body);
                final android.app.Activity activity = getActivity();
                if (activity == null) return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject result = JSON.parseObject(body);
                        // Songs are shown only when "data" is a non-empty array; otherwise the
                        // empty-state layout appears and musics keeps its previous value.
                        if (result.get("data") != null &&  JSONArray.parseArray(result.get("data").toString()).size() > 0) {
                            musics = Utils.getResults(activity, result, MusicDo.class);
                            adapter = new MusicListAdapter(activity, musics);
                            musicList.setAdapter(adapter);
                        } else {
                            musicList.setVisibility(View.GONE);
                            noDetailLayout.setVisibility(View.VISIBLE);
                            noSearchIcon.setImageResource(R.drawable.icon_no_like_music);
                            noDetailText.setText("您还没有喜欢的音乐");
                        }
                    }
                });
                if (response.body() != null)response.body().close();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.play_all_layout:
                if(musics!=null&&musics.size()>0) {
                    if(app.getPlayList()!=null){
                        // With 10 liked songs: if the play list also has 10 and holds the first
                        // liked song, it calls resumeAt(0) when paused. If the play list has any
                        // other size, the liked songs replace it and play from the first. If it
                        // has 10 but lacks the first song, no branch runs.
                        if(app.getMusicAt(musics.get(0).getId())!=null&&app.getPlayList().size()==musics.size()){
                            if(!app.playerBinder.isPlaying()){
                                app.playerBinder.resumeAt(0);
                            }
                            adapter.notifyDataSetChanged();
                        }else if(app.getPlayList().size()!=musics.size()){
                            if(app.saveMusicList(musics, "love_" + userId)){
                                int index=findMusicIndex(musics.get(0).getId());
                                app.playerBinder.playAt(index, musics.get(0).getId());
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }else{
                        // With no play list yet, the liked songs are saved at once; playAt runs
                        // only if saving succeeds.
                        if(app.saveMusicList(musics, "love_" + userId)){
                            int index=findMusicIndex(musics.get(0).getId());
                            app.playerBinder.playAt(index, musics.get(0).getId());
                            adapter.notifyDataSetChanged();
                        }
                    }
                }else{
                    String name = "";
                    // Third-person wording when userId is not the logged-in user, second-person
                    // otherwise.
                    if (!userId.equals("" + app.getLoginUserId(getActivity()))) {
                        name = "TA";
                    } else {
                        name = "您";
                    }
                    Utils.showToast(name + "还没有喜欢的音乐", getActivity());
                }
                break;
            default:break;
        }
    }
    /**
     * Linear scan for the song that app.getMusicAt(musicId) returns. The last match wins, and 0
     * comes back when nothing matches or the list is null. Example: ids [4, 7, 7] with 7 gives 2.
     */
    private int findMusicIndex(int musicId){
        int index=0;
        if(app.getPlayList()!=null){
            List<TMusic> list=app.getPlayList();
            TMusic music=app.getMusicAt(musicId);
            for(int i = 0; i<app.getPlayList().size(); i++)
                if (list.get(i).getMusicid()==music.getMusicid()) {
                    index = i;
                }
        }
        return index;
    }

    @Override
    public void onDestroy() {
        // Stops the timer thread so no more messages reach the handler after the views are gone.
        timer.cancel();
        refreshTask.cancel();
        super.onDestroy();
    }
}
