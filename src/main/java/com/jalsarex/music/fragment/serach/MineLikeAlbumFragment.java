/*
 * Lists the musicians the user follows, in the same search layout as the liked-activities screen
 * with its header and play-all rows hidden. The request goes through OkHttpManager from onAttach.
 * The response body is read on the callback's thread, then parsing and view updates are posted to
 * the activity's UI thread. A non-empty data array fills a MusicianAdapter, otherwise the
 * empty-state icon and message are shown.
 */
package com.jalsarex.music.fragment.serach;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.adapter2.MusicianAdapter;
import com.jalsarex.music.base.BaseFragment;
import com.jalsarex.music.entity.MusMusicianInfoDO;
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
import java.util.TreeMap;

public class MineLikeAlbumFragment extends BaseFragment {


    private LinearLayout listLayout;

    private RelativeLayout noDetailLayout, playAllLayout;


    private DampingListView listView;

    public String loginId;

    private ImageView noSearchIcon;

    private TextView noDetailText;


    @Override
    public int getLayoutId() {
        return R.layout.fmt_search_musicer;
    }

    @Override
    public void initView(View view) {
        listLayout = (LinearLayout) view.findViewById(R.id.list_layout);
        listLayout.setVisibility(View.GONE);
        listView = (DampingListView) view.findViewById(R.id.sub_musicer_list);
        View inflate = getActivity().getLayoutInflater().inflate(R.layout.iv_footview, null);
        listView.addFooterView(inflate);

        noDetailLayout = (RelativeLayout) view.findViewById(R.id.no_detail_layout);
        playAllLayout = (RelativeLayout) view.findViewById(R.id.play_all_layout);
        playAllLayout.setVisibility(View.GONE);
        noSearchIcon = (ImageView) view.findViewById(R.id.icon_no_search);
        noDetailText = (TextView) view.findViewById(R.id.no_detail_txt);
    }

    @Override
    public void onAttach(Context activity) {
        // Starts the request before super.onAttach. Unlike MineLikeActFragment, no user id or type
        // is added to the parameters here.
        loadLikedMusicians();
        super.onAttach(activity);
    }

    private void loadLikedMusicians() {
        SortedMap<String, String> parameter = new TreeMap<>();
        parameter.put("", "app/v1/likeMusic/list/musician?");
        OkHttpManager.getRequest(getActivity(), parameter, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // An OkHttp body can be read only once. It is read into a string here, off the UI
                // thread, before any other code uses it.
                final String body = response.body().string();
                MyLog.d("response:", body);
                final Activity activity = getActivity();
                // If the fragment has detached by the time the response arrives, getActivity
                // returns null and the result is dropped.
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Parsing runs on the UI thread from the captured string. The data check
                        // matches the liked-activities screen: data must be present and parse to a
                        // non-empty array.
                        JSONObject object = JSON.parseObject(body);
                        if (object.get("data") != null && JSONArray.parseArray(object.get("data").toString()).size() > 0) {
                            musicians = Utils.getResults(activity, object, MusMusicianInfoDO.class);
                            MusicianAdapter musAdatper = new MusicianAdapter(activity, musicians);
                            listView.setAdapter(musAdatper);
                        } else {
                            listView.setVisibility(View.GONE);
                            noDetailLayout.setVisibility(View.VISIBLE);
                            noSearchIcon.setImageResource(R.drawable.icon_no_musicer);
                            noDetailText.setText("您还没关注任何音乐人主页");
                        }

                    }
                });
                // The body is closed once the UI work has been posted, which may be before that
                // work runs. The posted code uses only the captured string, not the response.
                if (response.body() != null) {
                    response.body().close();
                }
            }
        });
    }

    /**
     * Written only from the UI-thread callback.
     */
    private List<MusMusicianInfoDO> musicians;
}
