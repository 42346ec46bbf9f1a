/*
 * Shows one musician's shared posts (dynamics) in a list fetched from the server, with
 * pull-to-refresh at the top for newer posts and load-more at the bottom for older ones.
 * initSwipeBack issues the first "now" request, and the refresh handlers issue "new" and "old"
 * requests keyed by share-id cursors. showDynamics merges each response into the shared dynamics
 * list, attaches a fresh adapter and recomputes both cursors from the list's two ends. Nine-grid
 * images are loaded through a Picasso-backed loader registered in initView.
 */
package com.jalsarex.music.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.adapter.DynamicAdapter2;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.entity.Dynamics;
import com.jalsarex.music.ui.images.ninegrid.NineGridView;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.task.ApiTask;
import com.squareup.picasso.Picasso;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class MusicerDynamicActivity extends BaseActivity
        implements View.OnClickListener {
    private ImageButton searchButton;

    private TextView userName;

    private Button appNameButton;

    private RelativeLayout emptyLayout;

    private PtrClassicFrameLayout refreshLayout;

    private ListView dynamicList;

    /**
     * Starts as a mode-1 adapter over the empty list; after each non-empty response the list gets
     * a new mode-2 adapter instead.
     */
    private DynamicAdapter2 adapter = null;

    /**
     * Newest posts sit at index 0 and oldest at the end, because newer results are prepended and
     * older results appended.
     */
    private List<Dynamics> dynamics = null;

    private List<Dynamics> cachedDynamics = null;

    private List<Dynamics> loadedDynamics = null;

    /**
     * Cursor sent with "new" requests; null until the first non-empty response, then the share id
     * of the first item as a string.
     */
    private String newestShareId = null;

    /**
     * Cursor sent with "old" requests, taken from the last item's share id.
     */
    private String oldestShareId= null;

    /**
     * The delayed refresh runnables send a request only while this is false.
     */
    private boolean loading;

    @Override
    public int getLayoutId() {
        return R.layout.fact_new_dynamic;
    }

    @Override
    public void initView(View view) {
        searchButton = (ImageButton) view.findViewById(R.id.search_btn);
        searchButton.setOnClickListener(this);
        appNameButton = (Button) view.findViewById(R.id.app_name);
        appNameButton.setVisibility(View.GONE);
        userName = (TextView) view.findViewById(R.id.user_name);
        userName.setText(getIntent().getStringExtra("musicer_name")+"的动态");
        refreshLayout = (PtrClassicFrameLayout) view.findViewById(R.id.refresh_view);
        dynamicList = (ListView) view.findViewById(R.id.dynamic_list);
        emptyLayout = (RelativeLayout) view.findViewById(R.id.no_detail_layout);

        // Registered through a static setter before the list adapter is attached.
        NineGridView.setImageLoader(new PicassoImageLoader());

        dynamics = new ArrayList<Dynamics>();
        adapter = new DynamicAdapter2(this, dynamics, 1, dynamicList);
        dynamicList.setAdapter(adapter);
        refreshLayout.setLastUpdateTimeRelateObject(this);
        loading = false;
        refreshLayout.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(final PtrFrameLayout frame) {
                // After a 3000 ms delay the runnable sends the request and ends the loading
                // indicator at once, without waiting for the response.
                refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!loading) {
                            // Until the first non-empty response, oldestShareId is still null.
                            requestDynamics("" + app.getLoginUserId(MusicerDynamicActivity.this), "old", oldestShareId, getIntent().getStringExtra("superId"));
                        }
                        frame.refreshComplete();
                    }
                }, 3000);

            }

            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!loading) {
                            requestDynamics("" + app.getLoginUserId(MusicerDynamicActivity.this), "new", newestShareId, getIntent().getStringExtra("superId"));
                        }
                        frame.refreshComplete();
                    }
                }, 3000);
            }
        });
    }

    @Override
    public void initSwipeBack(Context context) {
        // First load uses "now" with an empty cursor and runs before the base class sets up
        // swipe-back.
        requestDynamics("" + app.getLoginUserId(MusicerDynamicActivity.this), "now", "", getIntent().getStringExtra("superId"));
        super.initSwipeBack(context);
    }

    /**
     * The superId parameter carries the share-id cursor, while musicerId is filled by every caller
     * from the "superId" intent extra.
     */
    private void requestDynamics(String loginId, final String operationType, String superId, String musicerId) {
        // TreeMap sorts its keys, so the empty key holding the action path comes first, followed
        // by "loginId=", "musicerId=", "operationType=", "superId=".
        SortedMap<String, String> params1 = new TreeMap<String, String>();
        params1.put("", "shareAction_getUserShareIosMusicer.do?");
        params1.put("loginId=", loginId);
        params1.put("operationType=", operationType);
        params1.put("superId=", superId);
        params1.put("musicerId=", musicerId);
        ApiTask task = new ApiTask(MusicerDynamicActivity.this) {
            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                final JSONObject json = result;
                // A null result or one without "data" only stops the refresh indicator, and only
                // when posts are already shown; with an empty list nothing changes.
                if (json != null && json.get("data") != null) {
                    showDynamics(operationType, json);
                } else if (dynamics.size() > 0) {
                    refreshLayout.refreshComplete();
                }
            }
        };
        task.setHttpMethod("GET");
        task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, params1);
    }

    private void showDynamics(String operationType, JSONObject result) {
        List<Dynamics> newList = null;
        if (operationType.equals("now")) {
            // "now" replaces the list reference with the parsed list and switches between the list
            // and the empty layout.
            dynamics = (List<Dynamics>) Utils.getResults(MusicerDynamicActivity.this, result, Dynamics.class);
            if (dynamics.size() > 0) {
                refreshLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
            } else {
                refreshLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.GONE);
            }
        } else if (operationType.equals("new")) {
            newList = (List<Dynamics>) Utils.getResults(MusicerDynamicActivity.this, result, Dynamics.class);
            if (newList.size() > 0) {
                refreshLayout.refreshComplete();
                // Inserting backwards at index 0 keeps server order: merging [A,B] into [C] gives
                // [B,C], then [A,B,C].
                for (int i = newList.size() - 1; i >= 0; i --) {
                    dynamics.add(0, newList.get(i));
                }
            } else {
                refreshLayout.refreshComplete();
            }
        } else if (operationType.equals("old")) {
            newList = (List<Dynamics>) Utils.getResults(MusicerDynamicActivity.this, result, Dynamics.class);
            if (newList.size() > 0) {
                refreshLayout.refreshComplete();
                // Older posts are appended in the order the server returned them.
                for (int i = 0; i < newList.size(); i ++) {
                    dynamics.add(newList.get(i));
                }
            } else {
                refreshLayout.refreshComplete();
            }
        }
        // Cursors come from both ends: for [id 9, id 7, id 4] newestShareId is "9" and
        // oldestShareId is "4".
        if (dynamics != null && dynamics.size() > 0) {
            DynamicAdapter2 newAdapter = new DynamicAdapter2(MusicerDynamicActivity.this, dynamics, 2, dynamicList);
            emptyLayout.setVisibility(View.GONE);
            newestShareId = dynamics.get(0).getShareInfo().getShareId() + "";
            oldestShareId = dynamics.get(dynamics.size() - 1).getShareInfo().getShareId() + "";
            dynamicList.setAdapter(newAdapter);
        }
        if (operationType.equals("old")) {
            if (newList.size() > 0) {
                // With 10 existing and 5 appended posts, size is 15 and the selection is 15-5-2 =
                // 8, two rows before the first appended post at index 10.
                dynamicList.setSelection(dynamics.size() - newList.size() - 2);
            } else {
                // No older posts came back, so the list jumps to its end.
                dynamicList.setSelection(dynamics.size());
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.search_btn:
                // The button found as search_btn closes this activity rather than searching.
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Supplies NineGridView with images loaded through Picasso.
     */
    private class PicassoImageLoader implements NineGridView.ImageLoader {


        @Override
        public void displayImage(Context context, ImageView imageView, String url) {
            // The same drawable is shown while loading and when loading fails.
            Picasso.with(context)
                    .load(url)
                    .placeholder(R.drawable.ic_default_color)
                    .error(R.drawable.ic_default_color)
                    .into(imageView);
        }

        @Override
        public Bitmap getCacheImage(String url) {
            // Returns null, so no cached bitmap is ever offered to the grid.
            return null;
        }


    }
}
