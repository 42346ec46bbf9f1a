/*
 * Recommends up to nine musicians for the logged-in user to follow, shown in a grid over a blurred
 * background. On start it blurs a bundled image and requests a batch; the callback keeps the first
 * nine entries for the grid and collects their user ids in selectedUserIds. The one-tap follow
 * button sends those ids as a JSON array along with the user's id; when the server returns code
 * "000000" it hides the layout, empties both lists and requests a new batch. The change button
 * only requests a new batch, and the top-right button opens the followed-musicians screen.
 */
package com.jalsarex.music.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.common.api.GoogleApiClient;
import com.jalsarex.music.adapter.RecommendMusicianAdapter;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.entity.RmdSingerList;
import com.jalsarex.music.utils.FastBlurUtil;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.task.ApiTask;
import com.jalsarex.music.widget.MyGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class UnConcernMusicianActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton mineButton;
    private TextView titleText;
    private Button titleButton;

    private ImageButton searchButton;

    private RelativeLayout rootLayout;
    private ImageView bgImage;

    private MyGridView musicianGrid;
    private Button oneKeyConcernButton;

    private LinearLayout changeButtonLayout;

    private LinearLayout changeLayout;

    /**
     * The full batch parsed from the last response.
     */
    private List<RmdSingerList> recommendList = null;
    /**
     * At most the first nine entries of recommendList, shown in the grid; it stays null until the
     * first batch arrives, and onClick checks for that.
     */
    private List<RmdSingerList> displayList = null;
    private RecommendMusicianAdapter musicianAdapter = null;

    private GoogleApiClient apiClient;

    /**
     * User ids sent by one-tap follow. Every loaded batch replaces the ids here with its own, and
     * the list is also cleared after a follow succeeds.
     */
    public List<String> selectedUserIds = new ArrayList<String>();

    private View dialogView;

    @Override
    public int getLayoutId() {
        return R.layout.fact_unconcern_musician;
    }

    @Override
    public void initView(View view) {

        searchButton = (ImageButton) view.findViewById(R.id.search_btn);
        searchButton.setOnClickListener(this);

        titleButton = (Button) view.findViewById(R.id.app_name);
        titleButton.setVisibility(View.GONE);
        titleText = (TextView) view.findViewById(R.id.user_name);
        titleText.setText("关注的音乐人");
        mineButton = (ImageButton) view.findViewById(R.id.btn_common);
        // Removes the button's background so that only the icon drawable shows.
        mineButton.setBackgroundResource(0);
        mineButton.setImageResource(R.drawable.icon_concern_musician);
        mineButton.setOnClickListener(this);


        rootLayout = (RelativeLayout) view.findViewById(R.id.unconcern_layout);
        bgImage = (ImageView) view.findViewById(R.id.unconcern_layout_bg);

        musicianGrid = (MyGridView) view.findViewById(R.id.recommend_musicians);

        oneKeyConcernButton = (Button) view.findViewById(R.id.one_key_concern);
        oneKeyConcernButton.setOnClickListener(this);
        changeButtonLayout = (LinearLayout) view.findViewById(R.id.chenge_btn_layout);
        changeButtonLayout.setOnClickListener(this);

        changeLayout = (LinearLayout) view.findViewById(R.id.chenge_layout);
        // Hidden until a batch with at least one musician arrives.
        changeLayout.setVisibility(View.GONE);

    }

    @Override
    public void initSwipeBack(Context context) {
        // The background and the first recommendation request both run before the base class sets
        // up swipe-back.
        setBlurredBackground();
        loadRecommendMusicians("" + app.getLoginUserId(this));

        super.initSwipeBack(context);
    }

    /**
     * 设置模糊背景图
     */
    private void setBlurredBackground() {
        try {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_no_musician_bg);
            // Each side is shrunk to a tenth before blurring with radius 8, so a 1080 x 1920 image
            // is blurred at 108 x 192 and then enlarged by CENTER_CROP, which spreads the blur
            // further.
            Bitmap blurredBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 10, bitmap.getHeight() / 10, false);
            Bitmap vignet = FastBlurUtil.doBlur(blurredBitmap, 8, true);
            bgImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            bgImage.setImageBitmap(vignet);
        } catch (OutOfMemoryError err) {
            bgImage.setImageResource(R.drawable.icon_no_musician_bg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadRecommendMusicians(String uid) {
        SortedMap<String, String> map = new TreeMap<String, String>();
        map.put("", "findAction_getLoveSMuiscer.do?");
        map.put("loginId=", uid);
        // Asks for nine musicians; the loop below also keeps no more than nine.
        map.put("musicerSize=", "9");
        ApiTask at = new ApiTask(this) {
            @Override
            protected void onPostExecute(com.alibaba.fastjson.JSONObject result) {
                super.onPostExecute(result);
                if (result != null && result.get("data") != null) {
                    recommendList = new ArrayList<RmdSingerList>();
                    recommendList = Utils.getResults(UnConcernMusicianActivity.this, result, RmdSingerList.class);
                    displayList = new ArrayList<RmdSingerList>();
                    // The ids are rebuilt for each batch, so one-tap follow sends this batch's ids
                    // and none from earlier batches.
                    selectedUserIds = new ArrayList<String>();
                    for (int i = 0; i < recommendList.size(); i++) {
                        if (i < 9) {
                            displayList.add(recommendList.get(i));
                            // Ids are stored as strings, so the list serializes to a JSON array of
                            // strings.
                            selectedUserIds.add("" + recommendList.get(i).getMusUser().getUserId());
                        }
                    }
                    // An empty batch leaves the grid and the change layout as they were.
                    if (displayList.size() > 0) {
                        changeLayout.setVisibility(View.VISIBLE);
                        musicianAdapter = new RecommendMusicianAdapter(UnConcernMusicianActivity.this, displayList);
                        musicianGrid.setAdapter(musicianAdapter);
                    }
                }
            }
        };
        at.setHttpMethod("GET");
        at.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, map);
        at.setCache(false);
    }

    /**
     * str is the JSON array of user ids; superId is the logged-in user's id, which is reused to
     * load the next batch after a successful follow.
     */
    private void concernMusicians(String str, final String superId) {
        SortedMap<String, String> map = new TreeMap<String, String>();
        map.put("", "iosUser_doMusicerLikeDatas.do?");
        map.put("jsonInfo=", str);
        map.put("superId=", superId);
        ApiTask at = new ApiTask(this) {
            @Override
            protected void onPostExecute(com.alibaba.fastjson.JSONObject result) {
                super.onPostExecute(result);
                if (result != null && result.get("data") != null) {
                    // Only code "000000" counts as success; any other code just shows the server's
                    // message.
                    if (result.get("code").toString().equals("000000")) {
                        Utils.showToast(result.get("msg").toString(), UnConcernMusicianActivity.this);
                        // On success the layout is hidden, both lists are emptied and a new batch
                        // is requested.
                        rootLayout.setVisibility(View.GONE);
                        selectedUserIds = new ArrayList<String>();
                        displayList = new ArrayList<RmdSingerList>();
                        loadRecommendMusicians(superId);
                    } else {
                        Utils.showToast(result.get("msg").toString(), UnConcernMusicianActivity.this);
                    }
                }
            }
        };
        at.setHttpMethod("GET");
        at.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, map);
        at.setCache(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_common: {
                Intent intent = new Intent(UnConcernMusicianActivity.this, MineConcernMusicianActivity.class);
                intent.putExtra("superId", "" + app.getLoginUserId(UnConcernMusicianActivity.this));
                startActivity(intent);
                break;
            }
            case R.id.search_btn:
                finish();
                break;
            case R.id.chenge_btn_layout:
                loadRecommendMusicians("" + app.getLoginUserId(UnConcernMusicianActivity.this));
                break;
            case R.id.one_key_concern:
                System.out.println("总共是:" + JSONObject.toJSONString(selectedUserIds).toString());
                // With nothing shown yet, the button reloads recommendations instead of following.
                if (displayList == null || displayList.size() == 0) {
                    loadRecommendMusicians("" + app.getLoginUserId(UnConcernMusicianActivity.this));
                } else if (selectedUserIds.size() == 0) {
                    showNoMusicianDialog();
                } else {
                    concernMusicians(JSONObject.toJSONString(selectedUserIds).toString(), "" + app.getLoginUserId(UnConcernMusicianActivity.this));
                }
                break;

            default:
                break;
        }

    }

    public void showNoMusicianDialog() {
        // Outside touches are ignored, so this dialog closes only through its button.
        final Dialog dialog = new Dialog(this, R.style.MyDialog);
        dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_no_musician, null);
        Button btnDialogCancle = (Button) dialogView.findViewById(R.id.no_music_btn);
        btnDialogCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 取消按钮
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(dialogView);
        dialog.getWindow().getAttributes().y = 0;
        dialog.show();
        getWindowManager().getDefaultDisplay();
        // The width is set after show(), from a dimension resource, and then applied to the
        // window.
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        p.width = getResources().getDimensionPixelSize(R.dimen.dimen_321_dip);
        dialog.getWindow().setAttributes(p); // 设置生效
    }
}
