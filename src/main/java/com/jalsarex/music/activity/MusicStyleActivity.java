/*
 * Lets the user pick favourite music styles from a grid and saves them. initView starts a two-step
 * load: loadUserStyles fetches the user's current styles over OkHttp and fills selectedStyleIds,
 * and only then does loadStyles fetch every style through ApiTask and build the StyleGridAdapter.
 * The done button joins selectedStyleIds into a comma list and posts it; success returns
 * RESULT_OK, while the back button returns RESULT_CANCELED. OkHttp callbacks run off the main
 * thread, so all UI and list work is posted with runOnUiThread.
 */
package com.jalsarex.music.activity;

import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.adapter.StyleGridAdapter;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.entity.MusStyleDO;
import com.jalsarex.music.entity.MusicerStyle;
import com.jalsarex.music.net.OkHttpManager;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.task.ApiTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 喜好设置：在音乐风格网格里勾选喜欢的风格，点“完成”保存并以 RESULT_OK 返回
 */
public class MusicStyleActivity extends BaseActivity implements View.OnClickListener {

    /** 已选风格id，StyleGridAdapter 勾选时增删 */
    public List<String> selectedStyleIds = new ArrayList<String>();
    private GridView styleGrid;
    private List<MusicerStyle> styles;

    @Override
    public int getLayoutId() {
        return R.layout.fact_music_style;
    }

    @Override
    public void initView(View view) {
        ImageButton backButton = (ImageButton) view.findViewById(R.id.search_btn);
        backButton.setOnClickListener(this);
        Button doneButton = (Button) view.findViewById(R.id.app_name);
        doneButton.setText("完成");
        doneButton.setOnClickListener(this);
        ((TextView) view.findViewById(R.id.user_name)).setText("喜好设置");
        styleGrid = (GridView) view.findViewById(R.id.style_grid);
        loadUserStyles();
    }

    /**
     * 先取用户已选的风格，再取全部风格
     */
    private void loadUserStyles() {
        SortedMap<String, String> params = new TreeMap<String, String>();
        params.put("", "app/v1/user/style/list");
        // loadStyles runs on both failure and success, so the grid still appears when the saved
        // styles cannot be read; it then simply starts with nothing selected.
        OkHttpManager.getRequest(this, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadStyles();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the OkHttp thread before posting, because reading it is
                // network I/O and the posted Runnable only needs the string.
                final String body = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject json = JSON.parseObject(body);
                        // Saved styles are applied only when success is true and data is present;
                        // otherwise selectedStyleIds stays as it was.
                        if (json != null && json.getBooleanValue("success") && json.get("data") != null) {
                            List<MusStyleDO> userStyles = Utils.getResults(MusicStyleActivity.this, json, MusStyleDO.class);
                            for (MusStyleDO style : userStyles) {
                                // Ids are stored as strings, e.g. style id 12 becomes "12", which
                                // is the form saveStyles joins.
                                selectedStyleIds.add("" + style.getStyleId());
                            }
                        }
                        loadStyles();
                    }
                });
                response.body().close();
            }
        });
    }

    /**
     * 全部音乐风格
     */
    private void loadStyles() {
        SortedMap<String, String> params = new TreeMap<String, String>();
        params.put("", "iosUser_getOneClass2.do?");
        ApiTask task = new ApiTask(this) {
            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                if (result != null && result.get("data") != null) {
                    styles = Utils.getResults(MusicStyleActivity.this, result, MusicerStyle.class);
                    // These are four parallel arrays with one slot per style. Index i in each
                    // array describes the same style, so their lengths must stay equal.
                    int[] normalIcons = new int[styles.size()];
                    int[] selectedIcons = new int[styles.size()];
                    String[] titles = new String[styles.size()];
                    int[] ids = new int[styles.size()];
                    for (int i = 0; i < styles.size(); i++) {
                        // Every style gets the same normal and selected icon; only the title and
                        // id differ.
                        normalIcons[i] = R.drawable.icon_style_more;
                        selectedIcons[i] = R.drawable.icon_style_more_click;
                        titles[i] = styles.get(i).getClassifyName();
                        ids[i] = styles.get(i).getClassifyId();
                    }
                    styleGrid.setAdapter(new StyleGridAdapter(MusicStyleActivity.this, normalIcons, titles,
                            selectedIcons, ids));
                }
            }
        };
        task.setHttpMethod("GET");
        task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, params);
    }

    /**
     * 保存所选风格，id 以逗号分隔
     */
    private void saveStyles() {
        // Joins ids with commas and no trailing separator: ["3", "7", "12"] becomes "3,7,12", and
        // an empty selection sends an empty string.
        StringBuilder styleIds = new StringBuilder();
        for (int i = 0; i < selectedStyleIds.size(); i++) {
            if (i > 0) {
                styleIds.append(",");
            }
            styleIds.append(selectedStyleIds.get(i));
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("styleIds", styleIds.toString());
        // A network failure is ignored, so the screen stays open with no message and the user can
        // tap done again.
        OkHttpManager.postJson("app/v1/user/style/update", params, true, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String body = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject json = JSON.parseObject(body);
                        // On success the caller receives RESULT_OK. On a parsed failure the
                        // server's message is toasted, and "" + turns a missing message into
                        // "null".
                        if (json != null && json.getBooleanValue("success")) {
                            setResult(RESULT_OK);
                            finish();
                        } else if (json != null) {
                            Utils.showToast("" + json.get("message"), MusicStyleActivity.this);
                        }
                    }
                });
                response.body().close();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_btn:
                // Back explicitly reports RESULT_CANCELED so the caller can tell a cancel apart
                // from a save.
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.app_name:
                saveStyles();
                break;
            default:
                break;
        }
    }
}
