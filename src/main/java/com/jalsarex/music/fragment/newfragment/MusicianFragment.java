/*
 * Builds a music-people screen from three independent GET requests that start in onAttach: a
 * horizontal banner strip, a horizontal topic strip, and a vertical list of hot musicians. Each
 * response body is read on the OkHttp callback thread. Parsing and binding then run on the UI
 * thread through runOnUiThread, and that step also installs click handlers that open a detail
 * activity with an id extra. initView looks up the views, links the scroll listeners of the outer
 * ScrollView and the two strips, and adds a footer to the list. The callbacks write into those
 * same view fields.
 */
package com.jalsarex.music.fragment.newfragment;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.acitivtynew.NewAlbumActivity;
import com.jalsarex.music.acitivtynew.NewMusicianActivity;
import com.jalsarex.music.acitivtynew.StudioLiveDetailsActivity;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.activity.TopicDetailsActivity;
import com.jalsarex.music.adapter2.BannerAdapter;
import com.jalsarex.music.adapter2.HotMusicianAdapter;
import com.jalsarex.music.adapter2.TopicAdapter;
import com.jalsarex.music.base.BaseFragment;
import com.jalsarex.music.entity.ADInfo;
import com.jalsarex.music.entity.BroadCastSubject;
import com.jalsarex.music.entity.RecommendMusician;
import com.jalsarex.music.net.OkHttpManager;
import com.jalsarex.music.utils.ListScrollUtil;
import com.jalsarex.music.utils.MyLog;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.widget.MyHorizontalScrollView;
import com.umeng.analytics.MobclickAgent;

import okhttp3.Callback;
import okhttp3.Call;
import okhttp3.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * 乐人界面
 * */
public class MusicianFragment extends BaseFragment {

    /**
     * Views are looked up in initView; the network callbacks below assume these fields are
     * already set when their responses arrive.
     */
    private ListView mainList;
    /**
     * Banner strip; its item count is set from the size of each banner list bound to it.
     */
    private MyHorizontalScrollView bannerList;
    private MyHorizontalScrollView topicList;
    private ScrollView scrollView;
    @Override
    public int getLayoutId() {
        return R.layout.fact_musician;
    }

    @Override
    public void initView(View view) {
        bannerList = (MyHorizontalScrollView) view.findViewById(R.id.musician_hor_list);
        topicList = (MyHorizontalScrollView) view.findViewById(R.id.musician_topic_list);
        scrollView = (ScrollView) view.findViewById(R.id.scroll_view);
        // View.setOnScrollChangeListener exists only from API 23 (M), so on older devices none of
        // the three listeners are registered.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            topicList.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int l, int i1, int i2, int i3) {
                    // l is the strip's new horizontal offset; any position other than the leftmost
                    // turns off smooth scrolling on the outer ScrollView.
                    if (l!=0){
                        scrollView.setSmoothScrollingEnabled(false);
                    }
                }
            });
            bannerList.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int l, int i1, int i2, int i3) {
                    if (l!=0){
                        scrollView.setSmoothScrollingEnabled(false);
                    }
                }
            });
            scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int l, int i1, int i2, int i3) {
                    // Here l is the outer view's own horizontal offset (scrollX), so the two
                    // strips lose smooth scrolling only when that value is non-zero.
                    if (l!=0){
                        topicList.setSmoothScrollingEnabled(false);
                        bannerList.setSmoothScrollingEnabled(false);
                    }
                }
            });
        }
        mainList=(ListView) view.findViewById(R.id.musician_main_list);
        // Kept unfocusable so the list does not take focus inside the outer ScrollView.
        mainList.setFocusable(false);
        // The footer is added here, before loadHotMusicians sets an adapter, and it takes the
        // position after the last musician row.
        View footer = getActivity().getLayoutInflater().inflate(R.layout.iv_footview, null);
        mainList.addFooterView(footer);
    }

    @Override
    public void onAttach(Context context) {
        // All three requests start here, at attach time, so their callbacks may arrive before or
        // after initView has run.
        loadBanners();
        loadTopics();
        loadHotMusicians();
        super.onAttach(context);
    }

    /**
     * 轮播图片，专场，专辑
     * */
    private void loadBanners(){
        // A TreeMap orders its keys, so the empty key that carries the path sorts before every key
        // that ends in '='.
        SortedMap<String, String> params = new TreeMap<String, String>();
        params.put("", "app/v1/banner/list?");// 接口接口
        // Asks for banner types 0, 2, 3 and 6, the same four that the switch in showBanners turns
        // into screens.
        params.put("bannerTypeList=", "0,2,3,6");
        OkHttpManager.getRequest(getActivity(), params,new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read in full on the callback thread, so only the finished string
                // crosses to the UI thread.
                final String body=response.body().string();
                if (response.body()!=null){
                    MyLog.d("response",body);
                    // getActivity() is null once the fragment is detached; the body is then closed
                    // and nothing is shown.
                    final android.app.Activity activity = getActivity();
                    if (activity == null) {
                        response.body().close();
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            JSONObject jsonObject=JSON.parseObject(body);
                            // Only a response with a "data" entry is bound; any other response
                            // leaves the strip as it was.
                            if (jsonObject.get("data")!=null){
                                List<ADInfo>  banners= Utils.getResults(getActivity(),jsonObject,ADInfo.class);
                                showBanners(banners);
                            }
                        }
                    });
                    // This close runs right after the Runnable is posted, which is safe because
                    // the Runnable uses only the string already read.
                    response.body().close();
                }
            }
        });
    }

    /**
     * Binds the banners to the strip and routes each tap by banner type, for example a type 3
     * banner with objectId 42 opens NewAlbumActivity with "AblumId" set to "42".
     */
    private void showBanners(List<ADInfo> banners){
        BannerAdapter bannerAdapter=new BannerAdapter(banners);
        bannerList.setAdapter(bannerAdapter);
        bannerList.setItemCount(banners.size());
        bannerList.setOnItemClickListener(new MyHorizontalScrollView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent=null;
                switch (banners.get(position).getBannerType()){
                    case 0:
                        intent=new Intent(getActivity(), TopicDetailsActivity.class);
                        // The empty-string concatenation turns the numeric id into a String extra.
                        intent.putExtra("commId",""+banners.get(position).getObjectId());
                        break;
                    case 2:
                        intent=new Intent(getActivity(), NewMusicianActivity.class);
                        intent.putExtra("musicianId",""+banners.get(position).getObjectId());
                        break;
                    case 3:
                        intent=new Intent(getActivity(), NewAlbumActivity.class);
                        intent.putExtra("AblumId",""+banners.get(position).getObjectId());
                        break;
                    case 6:
                        // Studio banners use the banner's own id rather than objectId, and they
                        // also pass the banner image.
                        intent=new Intent(getActivity(), StudioLiveDetailsActivity.class);
                        intent.putExtra("studio_id",""+banners.get(position).getId());
                        intent.putExtra("studio_img",banners.get(position).getBanner25());
                        break;
                }
                startActivity(intent);
            }
        });
    }

    /**
     * 专题
     * */
    private void loadTopics(){
        // With TreeMap ordering the keys come out as "", "pageNo=", "pageSize=", because 'N' sorts
        // before 'S'.
        SortedMap<String, String> params = new TreeMap<String, String>();
        params.put("", "app/v1/subject/list?");// 接口接口
        params.put("pageNo=", "1");
        // Only the first page of up to 10 topics is requested; no further pages are loaded here.
        params.put("pageSize=", "10");
        OkHttpManager.getRequest(getActivity(), params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String body = response.body().string();
                MyLog.d("response",body);
                final android.app.Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (body!=null){
                            JSONObject jsonObject= JSON.parseObject(body);
                            if (jsonObject.get("data")!=null){
                                List<BroadCastSubject> results = Utils.getResults(getActivity(),jsonObject,BroadCastSubject.class);
                                // A null or empty result leaves the topic strip with no adapter
                                // and no click listener.
                                if (results!=null&&results.size()>0){
                                    topicList.setAdapter(new TopicAdapter(results));
                                    topicList.setItemCount(results.size());
                                    topicList.setOnItemClickListener(new MyHorizontalScrollView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(View view, int position) {
                                            // 专题
                                            HashMap<String, String> hashmap = new HashMap<>();
                                            // The analytics event carries the tapped index as
                                            // text, so position 2 is sent as "2".
                                            hashmap.put("index", position + "");
                                            MobclickAgent.onEvent(getActivity(),"home_special_click", hashmap);
                                            Intent intent = new Intent(getActivity(), TopicDetailsActivity.class);
                                            // The listener captures results, so position indexes
                                            // the same list the adapter shows.
                                            intent.putExtra("commId", ""+results.get(position).getId());
                                            startActivity(intent);
                                        }
                                    });
                                }
                            }
                        }
                    }
                });
                // The body is closed after the UI work is posted, because that work needs only the
                // string.
                if (response.body() != null) {
                    response.body().close();
                }
            }
        });
    }

    /**
     * 热门乐人
     * */
    private void loadHotMusicians(){
        SortedMap<String, String> params = new TreeMap<String, String>();
        params.put("", "app/v1/hot/musician/list?");// 接口接口
        params.put("pageNo=", "1");
        // Only the first page of up to 20 hot musicians is requested.
        params.put("pageSize=", "20");
        OkHttpManager.getRequest(getActivity(), params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String body = response.body().string();
                if (response.body() != null) {
                    MyLog.d("response",body);
                    final android.app.Activity activity = getActivity();
                    if (activity == null) {
                        response.body().close();
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            JSONObject jsonObject=JSON.parseObject(body);
                            if (jsonObject.get("data")!=null){
                                // Declared final so the click listener below can capture it.
                                final List<RecommendMusician> results=Utils.getResults(getActivity(),jsonObject,RecommendMusician.class);
                                if (results!=null&&results.size()>0){
                                    mainList.setAdapter(new HotMusicianAdapter(results));
                                    // Runs after setAdapter so the helper sees the new rows.
                                    ListScrollUtil.setListViewHeightBasedOnChildren(mainList,getActivity(),0);
                                    mainList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                            // The footer from initView sits at position
                                            // results.size(). With 20 musicians the rows are 0 to
                                            // 19 and the footer is 20, so a tap on the footer is
                                            // ignored.
                                            if (i >= results.size()) {
                                                return;
                                            }
                                            Intent intent=new Intent(getActivity(),NewMusicianActivity.class);
                                            // The musician id is sent as a String extra, the same
                                            // key that banner type 2 uses.
                                            intent.putExtra("musicianId",""+results.get(i).getMusicianId());
                                            startActivity(intent);
                                        }
                                    });
                                }
                            }
                        }
                    });
                    response.body().close();
                }
            }
        });

    }
}
