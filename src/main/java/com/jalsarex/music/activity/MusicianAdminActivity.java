/*
 * Shows a musician's management page: it fetches the page's musician record, cover images and
 * reminder counts from the server and lists the management entries, each of which opens another
 * screen. Each GET request is a sorted key map run on the ApiTask thread pool, and its
 * onPostExecute callback updates the views and fields. Only a non-empty musician list starts the
 * cover request, so cover data always arrives after musicianList is set. The settings list is
 * built once in initSwipeBack with remindNum still null, then rebuilt after each reminder
 * response. onItemClick reads musicianList, musicianBacksList and nowImageUrl, so its taps do
 * nothing until the musician request has filled musicianList.
 */
package com.jalsarex.music.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.acitivtynew.NewMusicianMusicActivity;
import com.jalsarex.music.adapter.SettingAdapter4;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.entity.Admin;
import com.jalsarex.music.entity.Category;
import com.jalsarex.music.entity.MusicianBacks;
import com.jalsarex.music.entity.RemindNum;
import com.jalsarex.music.entity.RmdSingerList;
import com.jalsarex.music.ui.MusicianDisclaimerDialog;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.images.AsyncImageLoader;
import com.jalsarex.music.utils.images.UseImageView;
import com.jalsarex.music.utils.task.ApiTask;
import com.jalsarex.music.widget.RoundedImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * 描述：艺人管理中心
 */

public class MusicianAdminActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {


    @Override
    public int getLayoutId() {
        return R.layout.fact_musician_admin;
    }

    private ImageButton backButton;
    private ImageButton spareImageButton;
    private Button spareButtonOne;
    private Button spareButtonTwo;
    private ListView settingListView;


    private UseImageView backgroundImage;
    private RoundedImageView headImage;
    private TextView userNameText;
    private TextView musicianNameText;

    private List<Category> categories;
    private SettingAdapter4 settingAdapter;
    /**
     * One entry per row of the flattened settings list: five group header rows hold 0 and eleven
     * item rows hold an icon, 16 rows in all. The non-zero indices (1, 2, 4, 5, 6, 8, 10 to 13 and
     * 15) are exactly the positions handled in onItemClick, so adding an item to buildCategories
     * means inserting an icon here and shifting those case numbers.
     */
    private int[] settingIconIds = {
            0,
            R.drawable.icon_musician_comment,
            R.drawable.icon_musician_fans,
            0,
            R.drawable.icon_musician_base,
            R.drawable.icon_musician_crew,
            R.drawable.icon_musician_links,
            0,
            R.drawable.icon_musician_cover,
            0,
            R.drawable.icon_musician_music,
            R.drawable.icon_musician_alubm,
            R.drawable.icon_musician_schedule,
            R.drawable.icon_musician_topic,
            0,
            R.drawable.icon_musician_alert,
    };


    @Override
    public void initView(View v) {

        this.backButton = v.findViewById(R.id.back_btn);
        this.backButton.setOnClickListener(this);

        // Every load callback draws through imageLoader, so it has to be set before any response
        // arrives.
        imageLoader = new AsyncImageLoader(this);

        this.backgroundImage = v.findViewById(R.id.background_img);

        this.headImage = v.findViewById(R.id.head_img);
        this.headImage.setOnClickListener(this);

        this.settingListView = v.findViewById(R.id.musician_setting_list);
        this.settingListView.setFocusable(false);

        this.userNameText = v.findViewById(R.id.musician_user_name);
        this.musicianNameText = v.findViewById(R.id.musician_name);

    }


    @Override
    protected void onResume() {
        // Both requests run on every resume, so the header, covers and reminder counts are fetched
        // again after returning from any screen opened from the list.
        loadMusicianInfo();
        // The login user id is sent as superId with type "1".
        loadRemindNum(app.getLoginUserId(this) + "", "1");
        super.onResume();
    }

    /**
     * Filled from the musician request; only index 0 is ever read, and a null or empty list makes
     * onItemClick and showImagePreview do nothing.
     */
    private List<RmdSingerList> musicianList;
    /**
     * Null until the cover request answers; when non-empty, the screens opened from the list
     * receive nowImageUrl instead of the musician's own image.
     */
    private List<MusicianBacks> musicianBacksList;
    /**
     * Holds the image of the last cover whose musicerFlag is 1. Starts empty and keeps its old
     * value when no cover is flagged.
     */
    private String nowImageUrl = "";

    private void loadMusicianInfo() {
        SortedMap<String, String> params = new TreeMap<>();
        // The TreeMap orders keys by String comparison, so the empty key holding the endpoint
        // always comes before "superId=".
        params.put("", "iosUser_getMusicerInfo.do?");
        params.put("superId=", app.getLoginUserId(MusicianAdminActivity.this) + "");
        ApiTask task = new ApiTask(this) {
            @Override
            protected void onPostExecute(JSONObject r) {
                super.onPostExecute(r);
                // A null response or one without "data" leaves the list and every view unchanged.
                if (r != null && r.get("data") != null) {
                    musicianList = Utils.getResults(MusicianAdminActivity.this, r, RmdSingerList.class);
                    // Only the first musician and its first admin are used. loadCoverImages is
                    // started only from here, after the list is known to be non-empty.
                    if (musicianList.size() > 0) {
                        imageLoader.showImageAsync(headImage, "https://www.musicapp.example/" + ((Admin) musicianList.get(0).getAdmins().get(0)).getUserImg(), R.drawable.icon_head_img);
                        userNameText.setText("管理员：" + ((Admin) musicianList.get(0).getAdmins().get(0)).getUserName());
                        musicianNameText.setText("管理" + ((RmdSingerList) musicianList.get(0)).getUdRealname() + "的主页");
                        loadCoverImages();
                    }
                }
            }
        };
        // Runs with no progress indicator, so the screen stays usable while it loads.
        task.setShowProgress(false);
        task.setHttpMethod("GET");
        task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, params);
        task.setCache(false);
    }


    /*
   * 获取用户封面信息
   * */
    private void loadCoverImages() {

        SortedMap<String, String> params = new TreeMap<>();
        params.put("", "newMusicerAction_getBacks.do?");
        params.put("superId=", "" + app.getLoginUserId(MusicianAdminActivity.this));
        ApiTask task = new ApiTask(this) {
            @Override
            protected void onPostExecute(JSONObject r) {
                super.onPostExecute(r);
                // Assigns the list only when "data" is present, so a failed request keeps
                // musicianBacksList null and onItemClick falls back to the musician's own image.
                if (r != null && r.get("data") != null) {
                    musicianBacksList = new ArrayList<>();
                    musicianBacksList = Utils.getResults(MusicianAdminActivity.this, r, MusicianBacks.class);
                    if (musicianBacksList.size() > 0) {
                        // Every cover with musicerFlag 1 is drawn and stored, so the last flagged
                        // one wins. With flags [0, 1, 1], nowImageUrl ends up as the image at
                        // index 2. If no cover is flagged, the background and nowImageUrl are left
                        // untouched.
                        for (int i = 0; i < musicianBacksList.size(); i++) {
                            if (musicianBacksList.get(i).getMusicerFlag() == 1) {
                                imageLoader.showImageAsync(backgroundImage, "https://www.musicapp.example/" + musicianBacksList.get(i).getMusicerImg(), R.drawable.icon_topic_img);
                                nowImageUrl = musicianBacksList.get(i).getMusicerImg();
                            }
                        }
                    } else {
                        // An empty cover list falls back to the musician's udImgurl. musicianList
                        // is non-empty here because this request is started only after that check
                        // passed.
                        imageLoader.showImageAsync(backgroundImage, "https://www.musicapp.example/" + musicianList.get(0).getUdImgurl(), R.drawable.icon_topic_img);
                    }
                }
            }
        };
        task.setShowProgress(false);
        task.setHttpMethod("GET");
        task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, params);
    }


    /*
   * 红点提醒数量
   * */
    private RemindNum remindNum;

    /**
     * Fetches reminder counts for the given user and type. Its keys sort as "", "superId=",
     * "type=", because 's' sorts before 't'.
     */
    private void loadRemindNum(String superId, String type) {
        SortedMap<String, String> params = new TreeMap<>();
        params.put("", "enlistAction_getRemindNum.do?");
        params.put("superId=", superId);
        params.put("type=", type);
        ApiTask task = new ApiTask(this) {
            @Override
            protected void onPostExecute(JSONObject r) {
                super.onPostExecute(r);
                if (r != null && r.get("data") != null) {
                    List<RemindNum> list = Utils.getResults(MusicianAdminActivity.this, r, RemindNum.class);
                    // An empty result keeps the previous remindNum, which may still be null.
                    if (list.size() > 0) {
                        remindNum = list.get(0);
                    }
                    // Rebuilds the list whenever "data" is present, so the adapter picks up the
                    // new counts. A failed request leaves the list built with the old value.
                    setupSettingList();
                }
            }
        };
        task.setHttpMethod("GET");
        task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, params);
        task.setCache(false);
    }

    /**
     * Created in initView and shared by all three request callbacks.
     */
    private AsyncImageLoader imageLoader;//图片加载对象


    @Override
    public void initSwipeBack(Context activity) {
        // Categories must exist before setupSettingList builds the adapter from them.
        buildCategories();
        // This first build has remindNum null. The list shows its entries at once, and the counts
        // arrive when the reminder request rebuilds it.
        setupSettingList();
        super.initSwipeBack(activity);
    }

    public void setupSettingList() {
        // A new adapter is created on every call, not updated in place, so the categories, icons
        // and current remindNum are all read again.
        settingAdapter = new SettingAdapter4(this, categories, settingIconIds, remindNum);
        settingListView.setAdapter(settingAdapter);
        app.setListViewHeight(settingListView, 0);
        // The item click listener is registered again on every rebuild.
        settingListView.setOnItemClickListener(this);
    }


    /**
     * 建立分类名称和条目
     */
    private void buildCategories() {
        // Five groups with 2, 3, 1, 4 and 1 items give 16 rows with headers counted, which matches
        // the length of settingIconIds.
        categories = new ArrayList<Category>();

        Category group1 = new Category("消息盒子", 0);
        group1.addItem("评论");
        group1.addItem("粉丝列表");

        Category group2 = new Category("基本信息", 0);
        group2.addItem("基本资料");
        group2.addItem("成员管理");
        group2.addItem("社交平台");

        Category group3 = new Category("界面管理", 0);
        group3.addItem("封面设置");

        Category group4 = new Category("内容管理", 0);
        group4.addItem("管理音乐");
        group4.addItem("管理专辑");
        group4.addItem("管理日程");
        group4.addItem("艺人志专题收录");

        // The last group has an empty title but still takes a header row, at position 14, which is
        // why the disclaimer item sits at 15.
        Category group5 = new Category("", 0);
        group5.addItem("免责声明");

        categories.add(group1);
        categories.add(group2);
        categories.add(group3);
        categories.add(group4);
        categories.add(group5);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.head_img:
                // Always previews index 0, because showImagePreview builds a one-item list.
                showImagePreview(0);
                break;
            default:
                break;
        }
    }

    private void showImagePreview(int position) {
        // 数据未加载完成时不打开预览
        if (musicianList == null || musicianList.size() == 0) {
            return;
        }
        // Wraps the first admin's user image in a single MusicianBacks, so the preview screen
        // receives the same list type as the cover images. The list goes across as fastjson text,
        // and "Code" and "position" go as strings.
        List<MusicianBacks> images = new ArrayList<MusicianBacks>();
        MusicianBacks backs = new MusicianBacks();
        backs.setMusicerImg(((Admin) musicianList.get(0).getAdmins().get(0)).getUserImg());
        images.add(backs);
        Intent intent = new Intent(MusicianAdminActivity.this, CoverDetailActivity.class);
        intent.putExtra("Code", "0");
        intent.putExtra("images", com.alibaba.fastjson.JSONArray.toJSONString(images));
        intent.putExtra("position", "" + position);
        startActivity(intent);
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Until the musician request succeeds, every tap is ignored, the disclaimer included.
        // Header rows (0, 3, 7, 9, 14) have no case and do nothing.
        if (musicianList != null && musicianList.size() > 0) {
            switch (i) {
                case 1://评论
                    Intent intent = new Intent(MusicianAdminActivity.this, CommentAndMessageActivity.class);
                    intent.putExtra("Type", "1");
                    intent.putExtra("MusicerName", musicianList.get(0).getUdNickname());
                    startActivity(intent);
                    break;
                case 2://粉丝列表
                    Intent intentes = new Intent(MusicianAdminActivity.this, MusicianFollowsActivity.class);
                    intentes.putExtra("Type", "1");
                    intentes.putExtra("musician_Name", musicianList.get(0).getUdNickname());
                    intentes.putExtra("musician_Fans", "" + musicianList.get(0).getLoveNum());
                    intentes.putExtra("superId", "" + app.getLoginUserId(MusicianAdminActivity.this));
                    // Same image choice as the background in loadCoverImages: nowImageUrl when
                    // covers exist, otherwise the musician's udImgurl. Covers that exist but have
                    // none flagged send nowImageUrl as it stands, possibly empty.
                    if (musicianBacksList != null && musicianBacksList.size() != 0) {
                        intentes.putExtra("nowImg", nowImageUrl);
                    } else {
                        intentes.putExtra("nowImg", musicianList.get(0).getUdImgurl());
                    }
                    startActivity(intentes);
                    break;
                case 4://基本资料
                    Intent intents = new Intent(MusicianAdminActivity.this, EditMusicerActivity.class);
                    // The whole musician list is sent as fastjson text, not just the first entry.
                    intents.putExtra("MusicerDetail", JSONArray.toJSONString(musicianList));
                    if (musicianBacksList != null && musicianBacksList.size() != 0) {
                        intents.putExtra("nowImg", nowImageUrl);
                    } else {
                        intents.putExtra("nowImg", musicianList.get(0).getUdImgurl());
                    }
                    intents.putExtra("musician_Name", musicianList.get(0).getUdNickname());
                    startActivity(intents);
                    break;
                case 5://成员管理
                    Intent intentCrew = new Intent(MusicianAdminActivity.this, CrewAddActivity.class);
                    // Only the first musician's member list is serialized for the crew screen.
                    intentCrew.putExtra("Menbers", JSONArray.toJSONString(musicianList.get(0).getMenbers()));
                    intentCrew.putExtra("musician_Name", musicianList.get(0).getUdNickname());
                    if (musicianBacksList != null && musicianBacksList.size() != 0) {
                        intentCrew.putExtra("nowImg", nowImageUrl);
                    } else {
                        intentCrew.putExtra("nowImg", musicianList.get(0).getUdImgurl());
                    }
                    startActivity(intentCrew);
                    break;
                case 6://社交平台
                    Intent intentMusician = new Intent(MusicianAdminActivity.this, MusicianLinkActivity.class);
                    // Unlike the fan list, which sends the login user id, this screen gets its
                    // superId from the musician's own MusUser.
                    intentMusician.putExtra("superId", musicianList.get(0).getMusUser().getUserId() + "");
                    if (musicianBacksList != null && musicianBacksList.size() != 0) {
                        intentMusician.putExtra("nowImg", nowImageUrl);
                    } else {
                        intentMusician.putExtra("nowImg", musicianList.get(0).getUdImgurl());
                    }
                    intentMusician.putExtra("musicianName", musicianList.get(0).getUdNickname());
                    startActivity(intentMusician);
                    break;
                case 8://封面管理
                    Intent intentCover = new Intent(MusicianAdminActivity.this, MusicianCoverActivity.class);
                    intentCover.putExtra("superId", musicianList.get(0).getMusUser().getUserId() + "");
                    intentCover.putExtra("musicianName", musicianList.get(0).getUdNickname());
                    // The cover screen always gets the musician's own udImgurl plus the full cover
                    // list, not the nowImageUrl choice the other entries make.
                    intentCover.putExtra("nowImg", musicianList.get(0).getUdImgurl());
                    intentCover.putExtra("nowImgs", JSONArray.toJSONString(musicianBacksList));
                    startActivity(intentCover);
                    break;
                case 10://管理音乐
                    Intent intentMusic = new Intent(MusicianAdminActivity.this, NewMusicianMusicActivity.class);
                    // Code "1" is sent here as to the album, schedule and topic screens. The extra
                    // names differ by target (musician_Name or musicianName), so each must match
                    // what that screen reads.
                    intentMusic.putExtra("Code", "1");
                    intentMusic.putExtra("musicianId", musicianList.get(0).getMusUser().getUserId() + "");
                    if (musicianBacksList != null && musicianBacksList.size() != 0) {
                        intentMusic.putExtra("nowImg", nowImageUrl);
                    } else {
                        intentMusic.putExtra("nowImg", musicianList.get(0).getUdImgurl());
                    }
                    intentMusic.putExtra("musician_Name", musicianList.get(0).getUdNickname());
                    startActivity(intentMusic);
                    break;
                case 11://管理专辑
                    Intent intentAlbum = new Intent(MusicianAdminActivity.this, MusicianAlbumActivity.class);
                    intentAlbum.putExtra("Code", "1");
                    intentAlbum.putExtra("superId", musicianList.get(0).getMusUser().getUserId() + "");
                    if (musicianBacksList != null && musicianBacksList.size() != 0) {
                        intentAlbum.putExtra("nowImg", nowImageUrl);
                    } else {
                        intentAlbum.putExtra("nowImg", musicianList.get(0).getUdImgurl());
                    }
                    intentAlbum.putExtra("musician_Name", musicianList.get(0).getUdNickname());
                    startActivity(intentAlbum);
                    break;
                case 12://管理日程
                    Intent intentSchedule = new Intent(MusicianAdminActivity.this, MusicianScheduleActivity.class);
                    intentSchedule.putExtra("Code", "1");
                    intentSchedule.putExtra("superId", musicianList.get(0).getMusUser().getUserId() + "");
                    if (musicianBacksList != null && musicianBacksList.size() != 0) {
                        intentSchedule.putExtra("nowImg", nowImageUrl);
                    } else {
                        intentSchedule.putExtra("nowImg", musicianList.get(0).getUdImgurl());
                    }
                    intentSchedule.putExtra("musicianName", musicianList.get(0).getUdNickname());
                    startActivity(intentSchedule);
                    break;
                case 13: //艺人志专题收录
                    Intent intentTopic = new Intent(MusicianAdminActivity.this, MusicianTopicActivity.class);
                    intentTopic.putExtra("Code", "1");
                    intentTopic.putExtra("superId", musicianList.get(0).getMusUser().getUserId() + "");
                    if (musicianBacksList != null && musicianBacksList.size() != 0) {
                        intentTopic.putExtra("nowImg", nowImageUrl);
                    } else {
                        intentTopic.putExtra("nowImg", musicianList.get(0).getUdImgurl());
                    }
                    intentTopic.putExtra("musicianName", musicianList.get(0).getUdNickname());
                    startActivity(intentTopic);
                    break;
                case 15://免责声明
                    Intent intent1 = new Intent(MusicianAdminActivity.this, MusicianDisclaimerDialog.class);
                    startActivity(intent1);
                    break;
            }
        }

    }


}
