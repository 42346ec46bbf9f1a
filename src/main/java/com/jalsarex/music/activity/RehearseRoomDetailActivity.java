/*
 * Shows one rehearsal room's details and lets a logged-in user book it, buy a times card for it or
 * mark it as a favorite. The room id arrives as the "superId" intent extra. initView binds the
 * views, then initSwipeBack fetches the room and its times-card list. Each request reads its body
 * on the OkHttp thread and hands parsing and view updates to the UI thread. Once a room is bound,
 * its string id in roomIdText drives the per-user card and favorite requests, and onResume repeats
 * the card request. Long text blocks are clamped after their first layout and toggled by the tag
 * values "1" (collapsed) and "2" (expanded).
 */
package com.jalsarex.music.activity;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.entity.ADInfo;
import com.jalsarex.music.entity.CardPrice;
import com.jalsarex.music.entity.MusicianBacks;
import com.jalsarex.music.entity.RehearsalRoom;
import com.jalsarex.music.entity.TimesCard;
import com.jalsarex.music.entity.Type.RehImageDao;
import com.jalsarex.music.net.OkHttpManager;
import com.jalsarex.music.utils.MyLog;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.binding.Bind;
import com.jalsarex.music.utils.binding.ViewBinder;
import com.jalsarex.music.utils.images.AsyncImageLoader;
import com.jalsarex.music.widget.MyImageView;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Clicks on every registered view arrive in onClick, where they are told apart by view id.
 */
public class RehearseRoomDetailActivity extends BaseActivity implements View.OnClickListener{

    private TextView roomNameTxt;
    private TextView locationTxt;
    private TextView addressTxt;
    private TextView introduceTxt;
    private TextView featureTxt;
    private TextView leftTimesTxt;
    private TextView priceTxt;

    private View rootView ;

    private TextView facilitiesTxt;
    private TextView rulesTxt;
    private RelativeLayout buyMoreCardLayout ;
    private RelativeLayout addressLayout ;
    private RelativeLayout deviceLayout ;
    private RelativeLayout roomLayout ;
    private ImageButton introduceDevelopBtn;

    @Bind(R.id.reh_room_img)
    private MyImageView roomImg ;
    @Bind(R.id.reh_bg_image)
    private ImageView bgImg ;
    @Bind(R.id.location_img)
    private ImageButton locationImgBtn;
    @Bind(R.id.device_develop_btn)
    private ImageButton deviceDevelopBtn;
    @Bind(R.id.rules_develop_btn)
    private ImageButton rulesDevelopBtn;
    private AsyncImageLoader imageLoader;
    @Bind(R.id.reh_room_img_num)
    private TextView roomImgNumTxt;

    @Bind(R.id.back_btn)
    private ImageButton backBtn ;
    @Bind(R.id.collect_btn_of_title)
    private ImageButton collectBtn;
    @Bind(R.id.go_buy_reh_room)
    private Button goBuyBtn ;
    /**
     * Id of the loaded room as a string, set only after loadRoomDetail parses a room; the favorite
     * and card-info requests use it rather than roomId.
     */
    private String roomIdText ;

    private TextView extraTxt ;

    /**
     * Parsed result of the room request. Only the first element is shown and read by the click
     * handlers, so while the list is null or empty, booking, card buying and the location button
     * do nothing.
     */
    private List<RehearsalRoom> rehearsalRooms ;
    private List<MusicianBacks> musicianBacks;
    /**
     * Id taken from the "superId" intent extra; it is used for the detail and times-card requests
     * and is passed on to other screens as "SuperId".
     */
    private String roomId ;
    private String userId;
    private List<ImageView> imageViews = new ArrayList<>();
    private List<ADInfo> adInfos = new ArrayList<>();

    /**
     * Card count from the first card in the card-info response, forwarded as text to the booking
     * screen; it stays 0 until that response arrives.
     */
    private int remainingTimes ;

    /**
     * Set true after the first global layout of rulesTxt, so the clamp to 7 lines runs only once.
     */
    private boolean rulesExpanded = false;
    private TextView roomSizeTxt ;
    /**
     * True when the times-card list for the room is non-empty; it gates the buy-card entry in
     * onClick.
     */
    private boolean hasTimesCard = false ;

    @Override
    public int getLayoutId() {
        return R.layout.fact_rehearse_room_detail;
    }

    @Override
    public void initView(View v){
        ViewBinder.bind(this);
        rootView = v ;

        backBtn.setOnClickListener(this);
        collectBtn.setOnClickListener(this);
        collectBtn.setTag("0");
        goBuyBtn.setOnClickListener(this);
        facilitiesTxt = (TextView) v.findViewById(R.id.reh_detail_device);
        // roomId must be read here because initSwipeBack uses it to start both loads.
        roomId = getIntent().getStringExtra("superId");

        roomNameTxt = (TextView) v.findViewById(R.id.rehearsal_name);
        locationTxt = (TextView) v.findViewById(R.id.location_txt);
        roomSizeTxt = (TextView) v.findViewById(R.id.room_size);
        addressTxt = (TextView) v.findViewById(R.id.reh_loc);
        introduceTxt = (TextView) v.findViewById(R.id.reh_introduction_list);
        featureTxt = (TextView) v.findViewById(R.id.reh_tese);
        rulesTxt = (TextView) v.findViewById(R.id.reh_detail_rules);
        buyMoreCardLayout = (RelativeLayout) v.findViewById(R.id.buy_more_card_layout);
        buyMoreCardLayout.setOnClickListener(this);
        leftTimesTxt = (TextView) v.findViewById(R.id.times_card_left_num);
        deviceLayout = (RelativeLayout) v.findViewById(R.id.device_list_layout);
        deviceLayout.setOnClickListener(this);
        roomLayout = (RelativeLayout) v.findViewById(R.id.reh_room_layout);
        roomLayout.setOnClickListener(this);
        introduceDevelopBtn = (ImageButton) v.findViewById(R.id.develop_btn);
        addressLayout = (RelativeLayout) v.findViewById(R.id.reh_loc_layout);
        addressLayout.setOnClickListener(this);

        locationImgBtn.setOnClickListener(this);

        imageLoader = new AsyncImageLoader(this);
        priceTxt = (TextView) v.findViewById(R.id.room_money_txt);
        roomImg.setOnClickListener(this);
    }

    /**
     * Starts the room and times-card requests before the base swipe-back setup; both depend on the
     * roomId read in initView.
     */
    @Override
    public void initSwipeBack(Context mContext) {
        loadRoomDetail(roomId);
        loadTimesCards();
        super.initSwipeBack(mContext);
    }

    /**
     * Refreshes the login user id on each resume and, once a room has been loaded, fetches the
     * remaining card count again so the label follows changes made on other screens. While
     * rehearsalRooms is still null or empty, the count is requested from loadRoomDetail's callback
     * instead.
     */
    @Override
    protected void onResume() {
        // Concatenating with an empty string turns the id into text for the request parameters.
        userId = app.getLoginUserId(this)+"";
        if (app.isLoggedIn(this)){
            if (rehearsalRooms!=null&&rehearsalRooms.size()>0)
            loadCardInfo(userId,roomIdText);
        }
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_btn:
                finish();
                break;
            case R.id.go_buy_reh_room:
                // Booking needs a loaded room and a login; when isEnableBook is false only a toast
                // is shown. The intent carries the room id, the remaining count as text and the
                // room name.
                if (rehearsalRooms!=null&&rehearsalRooms.size()>0){
                    if (!app.isLoggedIn(this)){
                        redirectToLogin();
                        return;
                    }
                    if (rehearsalRooms.get(0).isEnableBook()) {
                        Intent intent2 = new Intent(this, RehSelectionActivity.class);
                        intent2.putExtra("SuperId", roomId);
                        // Until loadCardInfo has answered this sends "0"; a first card with 5
                        // times left sends "5".
                        intent2.putExtra("TimesCard", "" + remainingTimes);
                        intent2.putExtra("RoomName", rehearsalRooms.get(0).getRoomName());
                        intent2.putExtra("Code", "0");
                        startActivity(intent2);
                    }else{
                        Utils.showToast("排练室暂停预约中",this);
                    }
                }
                break ;
            // Tag "1" means collapsed to 7 lines. The click switches to unlimited lines and tag
            // "2", or back again. The tag is first set in bindRoomInfo.
            case R.id.develop_btn:
                if (introduceTxt.getTag().equals("1")) {
                    introduceTxt.setMaxLines(Integer.MAX_VALUE); // 设置最大显示行数
                    introduceTxt.setTag("2");
                    introduceTxt.requestLayout();
                    introduceDevelopBtn.setImageDrawable(getResources().getDrawable(R.drawable.icon_style_more_click));
                } else {
                    introduceTxt.setMaxLines(7);
                    introduceTxt.setTag("1");
                    introduceTxt.requestLayout();
                    introduceDevelopBtn.setImageDrawable(getResources().getDrawable(R.drawable.icon_style_more));
                }
                break;
            case R.id.collect_btn_of_title:
                // Adding and removing a favorite go through the same request; the button tag only
                // decides which icon to show after it succeeds.
                if (app.isLoggedIn(this)) {
                    toggleCollect(userId, roomIdText);
                } else {
                    redirectToLogin();
                }

                break;
            // Opens the image gallery at the first image; this does nothing until bindImages has
            // filled musicianBacks.
            case R.id.reh_room_img:
                openCoverDetail(0);
                break;
            case R.id.location_img:
                // Passes the room address to Utils.setUpGaodeAppByMine; appending "" turns a null
                // address into the text "null" rather than null.
                if (rehearsalRooms!=null&&rehearsalRooms.size()>0){
                    Utils.setUpGaodeAppByMine(this, rehearsalRooms.get(0).getAddress() + "");
                }
                break;
            case R.id.buy_more_card_layout:
                // Buying a card requires a loaded room, a login and a non-empty times-card list
                // from loadTimesCards; without the list only a toast is shown.
                if (rehearsalRooms!=null&&rehearsalRooms.size()>0){
                    if (!app.isLoggedIn(this)){
                        redirectToLogin();
                        return;
                    }
                    if (hasTimesCard) {
                        Intent intent = new Intent(this, RehBuyTimeCardActivity.class);
                        intent.putExtra("RoomName", rehearsalRooms.get(0).getRoomName());
                        intent.putExtra("SuperId", roomId);
                        intent.putExtra("Code", "0");
                        startActivity(intent);
                    }else{
                        Utils.showToast("该排练室没有次卡",this);
                    }
                }

                break ;
            // Facilities collapse to 3 lines rather than 7; the tag values work as they do for the
            // introduction.
            case R.id.device_develop_btn:
                if (facilitiesTxt.getTag().equals("1")){
                    facilitiesTxt.setMaxLines(Integer.MAX_VALUE); // 设置最大显示行数
                    facilitiesTxt.setTag("2");
                    facilitiesTxt.requestLayout();
                    deviceDevelopBtn.setImageDrawable(getResources().getDrawable(R.drawable.icon_style_more_click));
                }else{
                    facilitiesTxt.setMaxLines(3);
                    facilitiesTxt.setTag("1");
                    facilitiesTxt.requestLayout();
                    deviceDevelopBtn.setImageDrawable(getResources().getDrawable(R.drawable.icon_style_more));
                }
                break;
            // Same toggle for the rules text, with a collapsed limit of 7 lines.
            case R.id.rules_develop_btn:
                if (rulesTxt.getTag().equals("1")){
                    rulesTxt.setMaxLines(Integer.MAX_VALUE); // 设置最大显示行数
                    rulesTxt.setTag("2");
                    rulesTxt.requestLayout();
                    rulesDevelopBtn.setImageDrawable(getResources().getDrawable(R.drawable.icon_style_more_click));
                }else{
                    rulesTxt.setMaxLines(7);
                    rulesTxt.setTag("1");
                    rulesTxt.requestLayout();
                    rulesDevelopBtn.setImageDrawable(getResources().getDrawable(R.drawable.icon_style_more));
                }
                break ;
        }
    }

    /**
     * Asks for the room's times-card list by roomId and records only whether it is empty. On
     * success with data, at least one card sets hasTimesCard. On an unsuccessful reply, a
     * needLogin flag sends the user to log in and a non-empty message is shown. A failed call or
     * missing data leaves hasTimesCard unchanged.
     */
    private void loadTimesCards() {
        SortedMap<String, String> keyValue = new TreeMap<>();
        keyValue.put("", "app/v1/timesCard/list?");
        keyValue.put("roomId=", roomId);

        OkHttpManager.getRequest(this, keyValue, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A body can be read only once, so it is copied to a string here on the OkHttp
                // thread, before the UI-thread work runs.
                final String body = response.body().string();
                MyLog.d("response:", body);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Parsing runs on the UI thread because the result writes fields and views
                        // that are read there.
                        JSONObject json = JSON.parseObject(body);
                        if (json.getBoolean("success")){
                            if (json.get("data") != null) {
                                List<CardPrice> prices = new ArrayList<>() ;
                                prices = Utils.getResults(RehearseRoomDetailActivity.this, json, CardPrice.class);
                                if (prices.size()>0){
                                    hasTimesCard = true ;
                                }else{
                                    hasTimesCard = false ;
                                }
                            }
                        } else {
                            if (json.getBooleanValue("needLogin")) {//被踹
                                redirectToLogin();
                            }
                            // The message is shown only when it is present and not empty.
                            if (json.get("message") != null && !Utils.isEmpty(json.get("message").toString())) {
                                Utils.showToast(json.get("message").toString(), RehearseRoomDetailActivity.this);
                            }
                        }
                    }
                });
                // The body is closed after the runnable is posted; the runnable uses only the
                // copied string.
                if (response.body() != null) {
                    response.body().close();
                }
            }
        });


    }

    /**
     * Loads the room record. When the data parses to at least one room, the first one is bound,
     * and for a logged-in user the card count and favorite state are requested next. Both of those
     * need the roomIdText that is set just before them.
     */
    private void loadRoomDetail(String roomId){
        SortedMap<String,String> keyValue = new TreeMap<>();
        keyValue.put("","app/v1/musicRoom/"+roomId);
        OkHttpManager.getRequest(this, keyValue, new Callback() {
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
                        // A null parse or missing data leaves the screen unbound and
                        // rehearsalRooms unchanged.
                        if (json!=null&&json.get("data") != null) {
                            rehearsalRooms = Utils.getResults(RehearseRoomDetailActivity.this, json, RehearsalRoom.class);
                            if (rehearsalRooms.size() > 0) {
                                // The id comes from the parsed room, not from the intent extra.
                                roomIdText = "" + rehearsalRooms.get(0).getId();
                                bindRoomInfo(rehearsalRooms.get(0));
                                if (app.isLoggedIn(RehearseRoomDetailActivity.this)) {
                                    // userId here is the value last set in onResume.
                                    loadCardInfo(userId, roomIdText);
                                    loadCollectStatus(userId, roomIdText);
                                }
                            }
                        }
                    }
                });
                if (response.body()!=null){
                    response.body().close();
                }
            }
        });


    }

    //加载排练室收藏状态
    private void loadCollectStatus(String userId, String roomIdText){
        // Asks whether the room is a favorite. The first Boolean in the data sets the button's tag
        // and icon: "1" with the collected icon, or "0" with the normal one. An unsuccessful reply
        // shows its message.
        SortedMap<String,String> keyValue = new TreeMap<>();
        keyValue.put("","/app/v1/favorite/show/"+roomIdText);
        OkHttpManager.getRequest(this, keyValue, new Callback() {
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
                        if (json != null) {
                            if (json.getBoolean("success")) {
                                if (json.get("data") != null) {
                                    List<Boolean> isFavorite = Utils.getResults(RehearseRoomDetailActivity.this, json, Boolean.class);
                                    if (isFavorite.size() > 0) {
                                        if (isFavorite.get(0)) {
                                            collectBtn.setTag("1");
                                            collectBtn.setImageResource(R.drawable.icon_reh_collected);
                                        } else {
                                            collectBtn.setTag("0");
                                            collectBtn.setImageResource(R.drawable.icon_reh_collect_normal);
                                        }
                                    }
                                }
                            } else {
                                if (json.get("message")!=null){
                                    Utils.showToast(json.get("message").toString(),RehearseRoomDetailActivity.this);
                                }
                            }
                        }
                    }
                });
                if (response.body()!=null){
                    response.body().close();
                }
            }
        });



    }
    //收藏和取消
    private void toggleCollect(String userId, String roomIdText){

        // Sends one post that flips the favorite state. On success the button is flipped locally
        // from its current tag; for example, tag "0" becomes "1" with the collected icon. The new
        // state is not read from the reply, so the tag has to match the server's state, which
        // loadCollectStatus sets when it answers.
        SortedMap<String,String> keyValue = new TreeMap<>();
        keyValue.put("api_url","/app/v1/favorite//"+roomIdText);
        OkHttpManager.postJson("/app/v1/favorite//" + roomIdText, keyValue, true, new Callback() {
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
                        if (json!=null) {
                            if (json.getBoolean("success")) {
                                if (collectBtn.getTag().equals("0")) {
                                    collectBtn.setImageResource(R.drawable.icon_reh_collected);
                                    collectBtn.setTag("1");
                                } else {
                                    collectBtn.setImageResource(R.drawable.icon_reh_collect_normal);
                                    collectBtn.setTag("0");
                                }
                            } else {
                                if (json.get("message")!=null){
                                    Utils.showToast(json.get("message").toString(),RehearseRoomDetailActivity.this);
                                }
                            }
                        }
                    }
                });
                if (response.body()!=null){
                    response.body().close();
                }
            }
        });



    }
    //获取剩余次数
    private void loadCardInfo(String userId,String roomId){
        // Fetches the user's card for this room. The first card's count goes into remainingTimes
        // and the left-times label. A null or empty list keeps the previous count and label.
        SortedMap<String,String> keyValue = new TreeMap<>();
        keyValue.put("","app/v1/cardInfo/list?");
        keyValue.put("userId=",userId);
        keyValue.put("roomId=",roomId);
        OkHttpManager.getRequest(this, keyValue, new Callback() {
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
                        if (json != null) {
                            if (json.getBoolean("success")) {
                                if (json.get("data") != null) {
                                    List<TimesCard> repeats = new ArrayList<TimesCard>();
                                    repeats = Utils.getResults(RehearseRoomDetailActivity.this, json, TimesCard.class);
                                    // Only the first card is read; for example, a first card with
                                    // 3 times sets remainingTimes to 3 and puts the count 3 in the
                                    // label.
                                    if (repeats != null && repeats.size() > 0) {
                                        if (repeats.get(0) != null) {
                                            remainingTimes = repeats.get(0).getCardTimes();
                                            leftTimesTxt.setText("剩余" + repeats.get(0).getCardTimes() + "次");
                                        }
                                    }
                                }
                            } else {
                                if (json.get("message") != null) {
                                    Utils.showToast(json.get("message").toString(), RehearseRoomDetailActivity.this);
                                }
                            }
                        }
                    }
                });
                if (response.body()!=null){
                    response.body().close();
                }
            }
        });



    }

    /**
     * Once-only flags for the facilities and introduction layout checks, used the same way as
     * rulesExpanded.
     */
    private boolean facilitiesMeasured ;
    private boolean introduceExpanded ;
    //绑定到界面
    private void bindRoomInfo(RehearsalRoom rehearsalRoom) {
        // Fills the views from one room. Each long text is set with tag "1" and a layout pass is
        // requested, so its line count is known when its global layout listener runs.
        if (rehearsalRoom.isEnableBook()){
        }
        roomNameTxt.setText(rehearsalRoom.getRoomName());
        // The size is shown only when it is positive, e.g. 40 gives "40m²"; otherwise the label
        // keeps its layout text.
        if (rehearsalRoom.getRoomSize()>0){
            roomSizeTxt.setText(rehearsalRoom.getRoomSize() + "m\u00b2");
        }
        locationTxt.setText(rehearsalRoom.getProvince() + " " + rehearsalRoom.getCity() + " " + rehearsalRoom.getArea());

        addressTxt.setText(rehearsalRoom.getAddress());
        featureTxt.setText(rehearsalRoom.getFeature());

        facilitiesTxt.setText(rehearsalRoom.getFacilities());
        facilitiesTxt.setTag("1");
        facilitiesTxt.requestLayout();
        // The listener stays registered and fires on every layout, so the flag makes the clamp run
        // only once; without it, expanded text would be cut back to 3 lines on the next layout.
        // For example, text that wraps to 5 lines is clamped to 3 and the expand button shows,
        // while 2 lines hide the button.
        facilitiesTxt.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!facilitiesMeasured){
                    if (facilitiesTxt.getLineCount()>3){
                        facilitiesTxt.setMaxLines(3);
                        deviceDevelopBtn.setVisibility(View.VISIBLE);
                    }else{
                        deviceDevelopBtn.setVisibility(View.GONE);
                    }
                }
                facilitiesMeasured = true ;
            }
        });
        deviceDevelopBtn.setImageDrawable(getResources().getDrawable(R.drawable.icon_style_more));
        deviceDevelopBtn.setOnClickListener(this);

        rulesTxt.setText(rehearsalRoom.getRule());
        rulesTxt.setTag("1");
        rulesTxt.requestLayout();
        // Same once-only check for the rules text, with a 7-line limit.
        rulesTxt.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!rulesExpanded){
                    if (rulesTxt.getLineCount()>7){
                        rulesTxt.setMaxLines(7);
                        rulesDevelopBtn.setVisibility(View.VISIBLE);
                    }else{
                        rulesDevelopBtn.setVisibility(View.GONE);
                    }
                }
                rulesExpanded = true ;
            }
        });
        rulesDevelopBtn.setImageDrawable(getResources().getDrawable(R.drawable.icon_style_more));
        rulesDevelopBtn.setOnClickListener(this);

        introduceTxt.setText(rehearsalRoom.getIntroduce());
        introduceTxt.setTag("1");
        introduceTxt.requestLayout();
        // Same once-only check for the introduction, also with a 7-line limit.
        introduceTxt.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                if (!introduceExpanded)
                {
                    if (introduceTxt.getLineCount() > 7)
                    {
                        introduceTxt.setMaxLines(7);
                        introduceDevelopBtn.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        introduceDevelopBtn.setVisibility(View.GONE);
                    }
                }
                introduceExpanded = true;
            }
        });
        introduceDevelopBtn.setImageDrawable(getResources().getDrawable(R.drawable.icon_style_more));
        introduceDevelopBtn.setOnClickListener(this);
        // getImageDOS must not be null here. Images are bound only when at least one exists;
        // otherwise the default drawables stay.
        if (rehearsalRoom.getImageDOS().size()>0){
            bindImages(rehearsalRoom.getImageDOS(), "");
        }
        // Prices are divided by 100 and shown with two decimals. For example, low 12000 and high
        // 15000 give "120.00/150.00/", while equal values give one price such as "120.00/".
        float lowPrice = rehearsalRoom.getLowPrice();
        float highPrice = rehearsalRoom.getHighPrice();
        DecimalFormat df = new DecimalFormat( "0.00");
        if (lowPrice==highPrice){
            priceTxt.setText(df.format(lowPrice / 100.0f) + "/");
        }else{
            priceTxt.setText(df.format(lowPrice / 100.0f) + "/" + df.format(highPrice/100.0f) + "/");
        }
    }
    //绑定图片
    private void bindImages(List<RehImageDao> imageDaos,String text){

        // The first image's getImgUrl25 fills both the background and the room image, each with
        // its own placeholder, and the label shows the number of images, e.g. 4.
        imageLoader.showImageAsync(this,bgImg,imageDaos.get(0).getImgUrl25(), R.drawable.icon_test_img);
        imageLoader.showImageAsync(this,roomImg,imageDaos.get(0).getImgUrl25(), R.drawable.icon_reh_room_no_img);
        roomImgNumTxt.setText(""+imageDaos.size());
        // musicianBacks is rebuilt in order from getImgUrl of each image of the first loaded room,
        // so gallery positions match the image list.
        musicianBacks = new ArrayList<>();
        if (rehearsalRooms != null && rehearsalRooms.size() > 0) {
            if (rehearsalRooms.get(0).getImageDOS() != null && rehearsalRooms.get(0).getImageDOS().size() > 0) {
                for (int i = 0; i < rehearsalRooms.get(0).getImageDOS().size(); i++) {
                    MusicianBacks images = new MusicianBacks();
                    images.setMusicerImg(rehearsalRooms.get(0).getImageDOS().get(i).getImgUrl());
                    musicianBacks.add(images);
                }
            }
        }

    }
    //打开封面详情
    private void openCoverDetail(int i){
        // Sends the images as a JSON array string and the start position as text; the
        // shared-element transition ties roomImg to the name "roomImage". The activity is started
        // only on Lollipop or newer, where scene transition options exist.
        if (musicianBacks != null && musicianBacks.size() > 0) {
            Intent intent22 = new Intent(this, CoverDetailActivity.class);
            intent22.putExtra("Code", "0");
            intent22.putExtra("images", JSONArray.toJSONString(musicianBacks));
            intent22.putExtra("position", "" + i);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                startActivity(intent22, ActivityOptions.makeSceneTransitionAnimation(this, roomImg, "roomImage").toBundle());
            }
        }
    }
}
