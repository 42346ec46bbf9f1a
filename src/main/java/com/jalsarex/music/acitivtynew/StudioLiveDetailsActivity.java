/*
 * Shows one studio live event. The background can start from an image passed in the intent, then a
 * request for the event named by the studio_id extra fills the title, place, time, text, support
 * counts and a progress line from the first returned item. The load starts in initSwipeBack and
 * reads studioId, which initView sets, so initView has to run first. The fetched list is kept in
 * studioLives, and the handlers that open other screens read its first element, so they do nothing
 * until a load has succeeded. The close button leaves the screen by injecting a back key press
 * from a worker thread.
 */
package com.jalsarex.music.acitivtynew;

import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.transition.Explode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.entity.StudioLive;
import com.jalsarex.music.net.OkHttpManager;
import com.jalsarex.music.utils.MyLog;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.binding.Bind;
import com.jalsarex.music.utils.binding.ViewBinder;
import com.jalsarex.music.utils.images.AsyncImageLoader;
import com.jalsarex.music.widget.RoundedImageView;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

import java.io.IOException;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class StudioLiveDetailsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Result of the last successful load, and null until then. Only element 0 is ever read.
     */
    private List<StudioLive> studioLives;
    /**
     * Read from the studio_id extra in initView and reused for every retry of the load.
     */
    private String studioId;
    @Bind(R.id.studio_live_title)
    private TextView titleText;
    @Bind(R.id.studio_live_data)
    private TextView dateText;
    @Bind(R.id.studio_live_address)
    private TextView addressText;
    @Bind(R.id.studio_live_contecnt)
    private TextView contentText;
    @Bind(R.id.support_count)
    private TextView supportCountText;
    @Bind(R.id.support_num)
    private TextView remainingQuotaText;
    @Bind(R.id.studio_live_support_num)
    private TextView liveSupportNumText;
    @Bind(R.id.musician_name)
    private TextView musicianNameText;
    @Bind(R.id.studio_live_support_btn)
    private Button supportButton;
    @Bind(R.id.support_layout_btn)
    private Button supportLayoutButton;
    @Bind(R.id.close_sl_detail)
    private ImageButton closeButton;
    @Bind(R.id.support_layout_musician)
    private TextView supportLayoutMusicianText;
    @Bind(R.id.front_line)
    private TextView frontLine;
    @Bind(R.id.scroll_view)
    private ScrollView scrollView;
    @Bind(R.id.go_to_musician_main)
    private TextView goToMusicianText;
    @Bind(R.id.studio_live_bg_image)
    private ImageView studioBgImage;
    @Bind(R.id.musician_layout)
    private RelativeLayout musicianLayout;
    private RoundedImageView avatarImage;
    private AsyncImageLoader imageLoader;

    @Override
    public int getLayoutId() {
        // Besides returning the layout, this makes the window fullscreen. On API 21 and later,
        // where Explode exists, it also sets an explode enter transition.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Explode ep = new Explode();

            getWindow().setEnterTransition(ep);
        }
        return R.layout.act_studio_live_detail;
    }

    @Override
    public void initView(View mRootView) {
        // Fills the @Bind fields. Every listener call below would hit a null field if this ran
        // later.
        ViewBinder.bind(this);

        closeButton.setOnClickListener(this);

        studioId = getIntent().getStringExtra("studio_id");

        supportButton.setOnClickListener(this);

        scrollView.smoothScrollTo(0, 0);

        supportLayoutButton.setOnClickListener(this);

        musicianLayout.setOnClickListener(this);

        imageLoader = new AsyncImageLoader(this);
        // The intent image is only a first background. showStudioLive replaces it with the first
        // banner if the response has one.
        if (getIntent().getStringExtra("studio_img") != null) {
            imageLoader.showImageAsync(this, studioBgImage, getIntent().getStringExtra("studio_img"), R.drawable.icon_active_no_img);
        }
    }

    @Override
    public void initSwipeBack(Context context) {
        // The request goes out before the base class sets up swipe-back. studioId must already be
        // set, or string concatenation turns the path into app/v1/studio/null.
        loadStudioDetail(studioId);
        super.initSwipeBack(context);
    }
    private void loadStudioDetail(final String id) {
        SortedMap<String,String> paramsMap = new TreeMap<>();
        // The map holds a single entry that carries the full path with the id.
        paramsMap.put("", "app/v1/studio/" + id);
        OkHttpManager.getRequest(this, paramsMap, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failure retries after three seconds, for as long as the screen is open.
                scrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            loadStudioDetail(studioId);
                        }
                    }
                }, 3000);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only a successful HTTP status is handled. Any other status leaves the screen as
                // it is and, unlike onFailure, is not retried.
                if (response.isSuccessful()) {
                    // The body is read here on the callback thread. Only the parsing and view
                    // updates are posted to the UI thread, since views may only be touched there.
                    final String json = response.body().string();
                    MyLog.d("response", json);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            JSONObject result = JSON.parseObject(json);
                            if (result != null) {
                                if (result.getBoolean("success")) {
                                    if (result.get("data") != null) {
                                        studioLives = Utils.getResults(StudioLiveDetailsActivity.this, result, StudioLive.class);
                                        if (studioLives != null && studioLives.size() > 0) {
                                            // Only the first item is shown, and every click
                                            // handler reads studioLives.get(0) once the list is
                                            // non-empty.
                                            showStudioLive(studioLives.get(0));
                                        }
                                    }
                                } else {
                                    // getBooleanValue yields false when needLogin is absent, so
                                    // only an explicit true redirects to login.
                                    if (result.getBooleanValue("needLogin")) {
                                        redirectToLogin();
                                    }
                                }
                            }
                        }
                    });
                    // Closing right after posting does no harm, because the text was already
                    // copied into json.
                    if (response.body() != null) {
                        response.body().close();
                    }
                }
            }
        });
    }
    private void showStudioLive(StudioLive studioLive) {
        // The address is skipped when it is missing or when its text contains "null", so the
        // layout's own text stays.
        if (studioLive.getAddress() != null && !studioLive.getAddress().toString().contains("null")) {
            addressText.setText(studioLive.getAddress());
        }
        contentText.setText(studioLive.getIntroduce());
        if (studioLive.getMusicianInfoDO() != null) {
            musicianNameText.setText(studioLive.getMusicianInfoDO().getMusicianName());
            supportLayoutMusicianText.setText(studioLive.getMusicianInfoDO().getMusicianName());
            goToMusicianText.setText("前往" + studioLive.getMusicianInfoDO().getMusicianName() + "的主页");
            // With name A and area B the title reads A在B的预演. When the musician info is missing,
            // all four musician texts keep their layout values.
            titleText.setText(studioLive.getMusicianInfoDO().getMusicianName() + "在" + studioLive.getArea() + "的预演");
        }
        supportCountText.setText("上限" + studioLive.getMaxPeople() + "人");
        // Remaining places are maxPeople minus supportCount, e.g. 10 and 4 give 还剩6个名额.
        remainingQuotaText.setText("还剩" + (studioLive.getMaxPeople() - studioLive.getSupportCount()) + "个名额");
        liveSupportNumText.setText("已有" + studioLive.getSupportCount() + "人支持");
        dateText.setText(Utils.dateFormat(studioLive.getStartTime(), "yyyy/MM/dd HH:mm"));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (studioLive.getMaxPeople() != 0) {
            // Shifts the front line right in proportion to supporters on a 900 px scale. Integer
            // division happens first: a maximum of 10 with 4 supporters gives 900 / 10 * 4 = 360,
            // and a maximum of 7 with 7 gives 128 * 7 = 896, not 900. A maximum of 0 skips the
            // division and leaves no margin.
            params.setMargins(900 / studioLive.getMaxPeople() * studioLive.getSupportCount(), 0, 0, 0);
        }
        frontLine.setLayoutParams(params);

        // The first banner's banner25 image, when present, replaces the background shown so far.
        if (studioLive.getBannerDOList() != null && studioLive.getBannerDOList().size() > 0) {
            imageLoader.showImageAsync(this, studioBgImage, studioLive.getBannerDOList().get(0).getBanner25(), R.drawable.icon_active_no_img);
        }
    }

    @Override
    public void onClick(View v) {
        // Both support buttons open the same page.
        switch (v.getId()) {
            case R.id.studio_live_support_btn:
                openSupportPage();
                break;
            case R.id.support_layout_btn:
                openSupportPage();
                break;
            case R.id.musician_layout:
                openMusicianPage();
                break;
            case R.id.close_sl_detail:
                goBack();
                break;
        }
    }
    private void openMusicianPage() {
        // Clicks that come before the first successful load do nothing.
        if (studioLives == null || studioLives.isEmpty()) {
            return;
        }
        Intent intent = new Intent(this, NewMusicianActivity.class);
        // The band id is sent as a string under musicianId.
        intent.putExtra("musicianId", studioLives.get(0).getBandId() + "");
        startActivity(intent);
    }
    private void openSupportPage() {
        // Status 3 is handled as an ended event. Any other status opens the support screen,
        // passing the support types as a JSON array string that the support screen parses back.
        // Nothing opens before the detail has loaded.
        if (studioLives == null || studioLives.isEmpty()) {
            return;
        }
        if (studioLives.get(0).getStatus() != 3) {
            Intent intent = new Intent(this, StudioLiveSupportActivity.class);
            // The extra is left out when the user has no support id. StudioLiveSupportActivity
            // then reads null and allows a non-single support.
            if (studioLives.get(0).getUserSupportId() != null) {
                intent.putExtra("userSupportId", studioLives.get(0).getUserSupportId() + "");
            }
            intent.putExtra("SupportTypes",JSONArray.toJSONString(studioLives.get(0).getSupportTypeDOS()));
            // Ids go as strings, and StudioLiveSupportActivity reads StudioLiveId and BandId back
            // with getStringExtra.
            intent.putExtra("StudioLiveId", studioLives.get(0).getId() + "");
            intent.putExtra("BandId", studioLives.get(0).getBandId() + "");
            startActivity(intent);
        } else {
            Utils.showToast("当前活动已结束", this);
        }
    }

    // go back
    public void goBack() {
        // sendKeyDownUpSync may not be called from the main thread, so the back key is injected
        // from a new thread and is then handled like a normal back press. Failures are only
        // logged.
        new Thread() {
            @Override
            public void run() {
                try {
                    Instrumentation inst= new Instrumentation();
                    inst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
                } catch (Exception e) {
                    Log.e("Exception when onBack", e.toString());
                }
            }
        }.start();
    }
}
