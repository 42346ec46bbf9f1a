/*
 * Shows the details of one event, identified by the "superId" intent extra. It requests the event
 * record and fills the text views, ticket grid, performer list and facility rows, builds a blurred
 * background image, and then chains requests for the collect state and for users who also liked
 * the event. onResume reloads the collect, comment and share counters, which toggleCollect and
 * addShareNum later adjust or refresh. The duplicated comment, collect and share controls route to
 * openComment, toggleCollect and showShareBoard, and social shares report back through
 * shareListener. Scrolling drives the title bar's background alpha and the top margin of the
 * center button row.
 */
package com.jalsarex.music.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.adapter.CrewAdapter;
import com.jalsarex.music.adapter.SingerListAdapter;
import com.jalsarex.music.adapter.ActiveOutAdapter;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.entity.ActiveList;
import com.jalsarex.music.entity.AllNum;
import com.jalsarex.music.entity.RmdSingerList;
import com.jalsarex.music.utils.FastBlurUtil;
import com.jalsarex.music.utils.MyLog;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.images.AsyncImageLoader;
import com.jalsarex.music.utils.task.ApiTask;
import com.jalsarex.music.widget.MyListView;
import com.jalsarex.music.widget.ObservableScrollView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * 活动详情页面
 */
public class ActDetailsActivity extends BaseActivity implements View.OnClickListener,ObservableScrollView.ScrollViewListener{
    private ObservableScrollView scrollView;
    private RelativeLayout centerBtnsLayout,titleBarLayout,titleBtnLayout,titleBackLayout;
    private ImageView bgImage,centerImage;
    private ImageButton commentBtn,collectBtn,shareBtn,collectBtnOfTitle,shareBtnOfTitle,commentBtnOfTitle,backBtn;
    private RelativeLayout buyTicketLayout,musicerLayout,otherLikesLayout;
    private GridView ticketsGrid,otherLikesGrid;
    private MyListView musicerList;
    private TextView titleText,createTimeText,authorLabel,authorNameText,addressTitleText,
            addressNameText,addressNameValueText,addressLabel,addressContentText,detailText,
            shareNumText,commentNumText,collectNumText,otherLikesText,locationText;
    private LinearLayout shareLayout,collectLayout,commentLayout,wifiLayout,parkingLayout,
            restaurantLayout,restLayout,locationLayout;
    private AsyncImageLoader imageLoader;
    private List<ActiveList> activeList;
    private List<AllNum> allNumList;
    private List<RmdSingerList> rmdSingerList;
    /**
     * Id of the shown event, read from the intent and kept across recreation through
     * onSaveInstanceState; loadAllNum, toggleCollect and openComment send it, while the follow-up
     * requests use getAtiveId() from the loaded record instead.
     */
    private String superId;

    /**
     * Distances from the bottom of centerBtnsLayout to the top and bottom of titleBtnLayout and to
     * the bottom of titleBackLayout, filled by measureTitleOffsets and used as scroll thresholds
     * in onScrollChanged.
     */
    int titleTopOffset,titleBottomOffset,titleBackBottomOffset;
    /**
     * A single params object reused on every scroll event to move centerBtnsLayout; every
     * setMargins call here changes only its top margin.
     */
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

    @Override
    public int getLayoutId() {
        return R.layout.fact_active_details;
    }

    /**
     * Looks up the views, wires the click and scroll listeners and creates the image loader; no
     * event data is set here, since it arrives later from the requests.
     */
    @Override
    public void initView(View parentView) {
        // Initial id from the launching intent; initContext and onRestoreInstanceState replace it
        // with the saved value when a saved state exists.
        superId = getIntent().getStringExtra("superId");

        titleBarLayout = (RelativeLayout)parentView.findViewById(R.id.title_bar_fact_act_details);
        // The bar starts transparent, and onScrollChanged fades it to opaque grey as the page
        // scrolls down.
        titleBarLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
        backBtn = (ImageButton)parentView.findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);

        bgImage = (ImageView)parentView.findViewById(R.id.bg_image);
        centerImage = (ImageView)parentView.findViewById(R.id.center_image);
        titleText = (TextView)parentView.findViewById(R.id.active_detils_title);
        createTimeText = (TextView)parentView.findViewById(R.id.create_time_txt);
        authorLabel = (TextView)parentView.findViewById(R.id.active_author_txt);
        authorNameText = (TextView)parentView.findViewById(R.id.active_author_name);
        addressTitleText = (TextView)parentView.findViewById(R.id.active_address_title);
        addressNameText = (TextView)parentView.findViewById(R.id.act_address_name);
        addressNameValueText = (TextView)parentView.findViewById(R.id.act_address_name_txt);
        addressLabel = (TextView)parentView.findViewById(R.id.active_address_txt);
        addressContentText = (TextView)parentView.findViewById(R.id.address_content);
        detailText = (TextView)parentView.findViewById(R.id.text_content);
        centerBtnsLayout = (RelativeLayout)parentView.findViewById(R.id.center_btns);
        titleBtnLayout = (RelativeLayout)parentView.findViewById(R.id.title_btn_layout);
        titleBackLayout = (RelativeLayout)parentView.findViewById(R.id.title_back_image_layout);
        buyTicketLayout = (RelativeLayout)parentView.findViewById(R.id.act_buy_ticket);
        ticketsGrid = (GridView)parentView.findViewById(R.id.tickets_grid);
        ticketsGrid.setFocusable(false);
        musicerLayout = (RelativeLayout)parentView.findViewById(R.id.act_musicer_layout);
        musicerList = (MyListView)parentView.findViewById(R.id.sub_musicer_list);
        musicerList.setFocusable(false);
        wifiLayout = (LinearLayout)parentView.findViewById(R.id.address_wifi);
        parkingLayout = (LinearLayout)parentView.findViewById(R.id.address_p);
        restaurantLayout = (LinearLayout)parentView.findViewById(R.id.address_restaurant);
        restLayout = (LinearLayout)parentView.findViewById(R.id.address_rest);
        scrollView = (ObservableScrollView)parentView.findViewById(R.id.scrollView1);
        // Registers this activity so that onScrollChanged receives every scroll position of the
        // page.
        scrollView.setScrollViewListener(this);
        commentBtn = (ImageButton)parentView.findViewById(R.id.comment_btn);
        commentBtn.setOnClickListener(this);
        collectBtn=(ImageButton)parentView.findViewById(R.id.collect_btn);
        collectBtn.setOnClickListener(this);
        collectBtn.setTag("1");
        shareBtn = (ImageButton)parentView.findViewById(R.id.share_btn);
        shareBtn.setOnClickListener(this);
        collectBtnOfTitle = (ImageButton)parentView.findViewById(R.id.collect_btn_of_title);
        collectBtnOfTitle.setOnClickListener(this);
        collectBtnOfTitle.setTag("1");
        shareBtnOfTitle = (ImageButton)parentView.findViewById(R.id.share_btn_of_title);
        shareBtnOfTitle.setOnClickListener(this);
        commentBtnOfTitle = (ImageButton)parentView.findViewById(R.id.comment_btn_of_title);
        commentBtnOfTitle.setOnClickListener(this);
        commentNumText = (TextView)parentView.findViewById(R.id.comment_num);
        collectNumText = (TextView)parentView.findViewById(R.id.collect_num);
        shareNumText = (TextView)parentView.findViewById(R.id.share_num);
        shareLayout = (LinearLayout)parentView.findViewById(R.id.share_btn_layout);
        collectLayout = (LinearLayout)parentView.findViewById(R.id.collect_btn_layout);
        commentLayout = (LinearLayout)parentView.findViewById(R.id.comment_btn_layout);
        // The layouts around the bottom buttons share the same listener, so a tap on the number
        // area acts like a tap on the button itself.
        shareLayout.setOnClickListener(this);
        collectLayout.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
        otherLikesGrid = (GridView)parentView.findViewById(R.id.other_likes_grid);
        otherLikesGrid.setFocusable(false);
        otherLikesLayout = (RelativeLayout)parentView.findViewById(R.id.other_likes_layout);
        otherLikesLayout.setOnClickListener(this);
        otherLikesText = (TextView)parentView.findViewById(R.id.other_likes_txt);
        locationLayout = (LinearLayout)parentView.findViewById(R.id.location_layout);
        locationText = (TextView)parentView.findViewById(R.id.location_txt);
        // Loader used only by loadActImage to fetch the event picture.
        imageLoader=new AsyncImageLoader(ActDetailsActivity.this);
    }

    @Override
    public void initContext(Context context, Bundle savedInstanceState) {
        // After recreation the saved id takes the place of the intent value before the detail
        // request starts.
        if(savedInstanceState != null){
            superId = savedInstanceState.getString("superId");
        }
        loadActivityDetail(superId);
        super.initContext(context, savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stored under the same key that initContext and onRestoreInstanceState read back.
        outState.putString("superId", superId);
        super.onSaveInstanceState(outState);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if(savedInstanceState != null){
            superId = savedInstanceState.getString("superId");
        }
        loadActivityDetail(superId);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        // Counters are requested again on each resume, so returning from another screen shows
        // fresh numbers; "8" is sent as superType.
        loadAllNum("8",superId);
        // Offsets are measured here and again at the start of every scroll event.
        measureTitleOffsets();
        super.onResume();
    }

    /**
     * Requests the event record for activeId and, once the request completes, fills each section
     * from the first result, then starts loadCollectState and loadOtherLikes with the record's own
     * event id.
     */
    private void loadActivityDetail(String activeId){
        SortedMap<String, String> params = new TreeMap<>();
        // The endpoint path is stored under the empty key, each parameter key already ends with
        // its '=' sign, and the TreeMap keeps the entries sorted by key.
        params.put("", "iosUser_getActivityById.do?");
        params.put("superId=", activeId);
        ApiTask task = new ApiTask(ActDetailsActivity.this) {
            @Override
            protected void onPostExecute(JSONObject object) {
                super.onPostExecute(object);
                // A response without a "data" entry is ignored and leaves the page as laid out.
                if(object!=null&& object.get("data")!=null){
                    activeList = Utils.getResults(ActDetailsActivity.this,object,ActiveList.class);
                    // Only the first record is used; a null or empty list leaves every view
                    // untouched.
                    if(activeList!=null&&activeList.size()>0&&activeList.get(0)!=null) {
                        if(activeList.get(0).getAtiveName()!=null){
                            titleText.setText(activeList.get(0).getAtiveName());
                        }
                        // Start and end strings are turned into longs and formatted again, giving
                        // a line of the form 时间:<start>至<end>.
                        long start = Utils.dateToLong(activeList.get(0).getAtiveStartime());
                        long end = Utils.dateToLong(activeList.get(0).getAtiveEndtime());
                        createTimeText.setText("时间:" + Utils.dateFormatForMemos(start) + "至" + Utils.dateFormatForMemos(end));
                        // An empty sponsor hides both the label and the name; the same
                        // empty-string test hides the address name row and the address detail
                        // label below.
                        if(activeList.get(0).getAtiveSponsor().equals("")){
                            authorLabel.setVisibility(View.GONE);
                            authorNameText.setVisibility(View.GONE);
                        }else {
                            authorNameText.setText(activeList.get(0).getAtiveSponsor());
                        }
                        addressTitleText.setText(activeList.get(0).getAtivePlace());
                        if(activeList.get(0).getAtiveAddress().equals("")){
                            addressNameText.setVisibility(View.GONE);
                        }else {
                            addressNameValueText.setText(activeList.get(0).getAtiveAddress());
                        }
                        if(activeList.get(0).getAtiveAdrrdetail().equals("")){
                            addressLabel.setVisibility(View.GONE);
                        }else {
                            addressContentText.setText(activeList.get(0).getAtiveAdrrdetail());
                        }
                        detailText.setText(activeList.get(0).getAtiveDetail());
                        // The ticket grid is shown only when the record has at least one outlet
                        // entry.
                        if(activeList.get(0).getActiveOuts().size()>0){
                            buyTicketLayout.setVisibility(View.VISIBLE);
                            ActiveOutAdapter adapter = new ActiveOutAdapter(ActDetailsActivity.this,activeList.get(0).getActiveOuts());
                            ticketsGrid.setAdapter(adapter);
                            ticketsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    if(activeList.get(0).getActiveOuts().get(position).getOutUrl()!=null) {
                                        Uri uri = Uri.parse(!activeList.get(0).getActiveOuts().get(position).getOutUrl().startsWith("http")?
                                                "http://"+activeList.get(0).getActiveOuts().get(position).getOutUrl().toString():
                                                activeList.get(0).getActiveOuts().get(position).getOutUrl());
                                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                        startActivity(intent);
                                    }
                                }
                            });
                        }else {
                            buyTicketLayout.setVisibility(View.GONE);
                        }
                        // Three cases: with performers the list is filled from ativeNoshow and its
                        // height set through app.setListViewHeight; with none and an empty
                        // ativeNoshow the section is hidden; otherwise the list is filled from
                        // ativeNoshow without the height call.
                        if(activeList.get(0).getAtiveMusicers()!=null&&activeList.get(0).getAtiveMusicers().size()>0){
                            musicerLayout.setVisibility(View.VISIBLE);
                            String activeNoShow = activeList.get(0).getAtiveNoshow();
                            // Splits on '/' and drops pieces that are exactly ":", so "A/:/B"
                            // gives the rows A and B; empty pieces between two slashes are kept as
                            // rows.
                            String[] strings = activeNoShow.split("/");
                            List<String> contentsList = new ArrayList<>();
                            for(int i=0;i<strings.length;i++){
                                if(!strings[i].equals(":")) {
                                    contentsList.add(strings[i]);
                                }
                            }
                            CrewAdapter adapter = new CrewAdapter(ActDetailsActivity.this, contentsList);
                            musicerList.setAdapter(adapter);
                            app.setListViewHeight(musicerList, 0);
                        }else if(activeList.get(0).getAtiveNoshow().equals("")){
                            musicerLayout.setVisibility(View.GONE);
                        }else {
                            musicerLayout.setVisibility(View.VISIBLE);
                            String activeNoShow = activeList.get(0).getAtiveNoshow();
                            String[] strings = activeNoShow.split("/");
                            List<String> contentsList = new ArrayList<>();
                            for(int i=0;i<strings.length;i++){
                                if(!strings[i].equals(":")) {
                                    contentsList.add(strings[i]);
                                }
                            }
                            CrewAdapter adapter = new CrewAdapter(ActDetailsActivity.this, contentsList);
                            musicerList.setAdapter(adapter);
                        }
                        // The picture is fetched, scaled and blurred in loadActImage before the
                        // facility rows are updated.
                        loadActImage(activeList.get(0).getAtiveImg());
                        // Each facility row is made visible only when its flag equals 1; any other
                        // value leaves the row as the layout defines it.
                        if(activeList.get(0).getAtiveWifi()==1){
                            wifiLayout.setVisibility(View.VISIBLE);
                        }
                        if(activeList.get(0).getAtiveP()==1){
                            parkingLayout.setVisibility(View.VISIBLE);
                        }
                        if(activeList.get(0).getAtiveRestaurant()==1){
                            restaurantLayout.setVisibility(View.VISIBLE);
                        }
                        if(activeList.get(0).getAtiveRest()==1){
                            restLayout.setVisibility(View.VISIBLE);
                        }
                        // Both follow-up requests use type "8" and the event id from the record
                        // rather than superId.
                        loadCollectState(""+app.getLoginUserId(ActDetailsActivity.this), "" + activeList.get(0).getAtiveId(), "8");
                        loadOtherLikes(""+activeList.get(0).getAtiveId(),"8");
                        // The location line joins province and city with no separator and is
                        // hidden when the city is empty.
                        if(activeList.get(0).getAtiveCity().equals("")){
                            locationLayout.setVisibility(View.GONE);
                        }else {
                            locationLayout.setVisibility(View.VISIBLE);
                            locationText.setText(activeList.get(0).getAtiveProvice() + activeList.get(0).getAtiveCity());
                        }
                    }
                }
            }
        };
        task.setHttpMethod("GET");
        // Runs on the shared thread pool, so this request can run at the same time as the counter
        // request started from onResume.
        task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR,params);
    }

    /**
     * Requests the users who also liked this event, sending the login id, event id and type; the
     * result stays in rmdSingerList so the other-likes click can pass it on.
     */
    private void loadOtherLikes(String superId ,String type){
        SortedMap<String, String> params = new TreeMap<>();
        params.put("", "iosNew_getOtherLikes.do?");
        params.put("loginId=",""+app.getLoginUserId(ActDetailsActivity.this));
        params.put("superId=",superId);
        params.put("type=",type);
        ApiTask task = new ApiTask(ActDetailsActivity.this) {
            @Override
            protected void onPostExecute(JSONObject object) {
                super.onPostExecute(object);
                if(object!=null&& object.get("data")!=null){
                    rmdSingerList = Utils.getResults(ActDetailsActivity.this,object,RmdSingerList.class);
                    // A non-empty list shows the section with a count text such as "7人感兴趣" for
                    // seven users; an empty list hides it.
                    if(rmdSingerList.size()>0){
                        otherLikesLayout.setVisibility(View.VISIBLE);
                        SingerListAdapter adapter = new SingerListAdapter(ActDetailsActivity.this,rmdSingerList);
                        // Up to six users keep the grid's layout column count; more than six set
                        // one column per user, so nine users give nine columns in a single row.
                        if(rmdSingerList.size()>6){
                            otherLikesGrid.setNumColumns(rmdSingerList.size());
                        }
                        otherLikesGrid.setAdapter(adapter);
                        otherLikesText.setText(rmdSingerList.size()+"人感兴趣");
                    }else {
                        otherLikesLayout.setVisibility(View.GONE);
                    }
                }
            }
        };
        task.setHttpMethod("GET");
        task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR,params);
        task.setCache(false);
    }

    /**
     * Fetches the collect, comment and share counters for the given type and id and writes them
     * into the three number views; an empty result keeps the numbers already shown.
     */
    private void loadAllNum(String superType,String superId){
        SortedMap<String, String> params = new TreeMap<>();
        params.put("", "indexAction_doAllNum.do?");
        params.put("superType=",superType);
        params.put("superId=",superId);
        ApiTask task = new ApiTask(ActDetailsActivity.this) {
            @Override
            protected void onPostExecute(JSONObject object) {
                super.onPostExecute(object);
                if(object!=null&& object.get("data")!=null){
                    allNumList = Utils.getResults(ActDetailsActivity.this,object,AllNum.class);
                    if (allNumList.isEmpty()) {
                        return;
                    }
                    // toggleCollect later parses this text, so the value written here is the base
                    // for its +1 and -1 updates.
                    collectNumText.setText(""+allNumList.get(0).getLovesNum());
                    commentNumText.setText(""+allNumList.get(0).getCommentsNum());
                    shareNumText.setText(""+allNumList.get(0).getShareNum());
                }
            }
        };
        task.setHttpMethod("GET");
        task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR,params);
        task.setCache(false);
    }

    /**
     * Sets the center image and a blurred copy as the background, using the image path appended to
     * a fixed host prefix.
     */
    private void loadActImage(String address){
        // getBitmapFromAsyn is tried twice; if both calls return null, or the path is empty,
        // showImageAsync is started on centerImage with icon_act_img as the default and the
        // bundled icon_act_img is decoded for the steps below.
        Bitmap originalBitmap = imageLoader.getBitmapFromAsyn(ActDetailsActivity.this, "https://www.media-host.example/" + address);
        if (originalBitmap == null) {
            originalBitmap = imageLoader.getBitmapFromAsyn(ActDetailsActivity.this, "https://www.media-host.example/" + address);
            if (originalBitmap == null || Utils.isEmpty(address)) {
                imageLoader.showImageAsync(centerImage, "https://www.media-host.example/" + address, R.drawable.icon_act_img);
                originalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_act_img);
            }
        }
        // Shrinks the bitmap to a tenth per side before blurring, so 800x600 becomes 80x60, which
        // makes the blur cheaper and softer once the view stretches it.
        Bitmap tinyBitmap = Bitmap.createScaledBitmap(originalBitmap, originalBitmap.getWidth() / 10, originalBitmap.getHeight() / 10, false);
        final Bitmap cacheBitmap = FastBlurUtil.doBlur(tinyBitmap, 8, true);
        // CENTER_CROP lets the small blurred bitmap fill the whole background view.
        bgImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        bgImage.setImageBitmap(cacheBitmap);
        centerImage.setImageBitmap(originalBitmap);
    }

    // offsets of the title bar parts measured from the bottom of the center buttons
    private void measureTitleOffsets(){
        int[] titleBarPosition = new int[2];
        titleBtnLayout.getLocationOnScreen(titleBarPosition);

        int centerBtnsBottom = centerBtnsLayout.getBottom();

        // Example: with the center buttons ending at 400, the back layout ending at 600 and the
        // title buttons spanning 650 to 700, the offsets are 200, 250 and 300; the scroll bands
        // expect the back offset to be no greater than the top offset, and that no greater than
        // the bottom offset.
        titleBottomOffset = titleBtnLayout.getBottom()-centerBtnsBottom;
        titleTopOffset = titleBtnLayout.getTop()-centerBtnsBottom;
        titleBackBottomOffset = titleBackLayout.getBottom()-centerBtnsBottom;
    }

    @Override
    public void onClick(View v) {
        // The comment, collect and share actions each answer to three ids (bottom button, its
        // surrounding layout and the title-bar button); share opens only once activeList holds the
        // record.
        switch (v.getId()){
            case R.id.back_btn:
                finish();
                break;
            case R.id.comment_btn_layout:
                openComment();
                break;
            case R.id.comment_btn:
                openComment();
                break;
            case R.id.collect_btn_layout:
                toggleCollect(""+app.getLoginUserId(ActDetailsActivity.this),superId);
                break;
            case R.id.collect_btn:
                toggleCollect(""+app.getLoginUserId(ActDetailsActivity.this),superId);
                break;
            case R.id.share_btn_layout:
                if(activeList!=null&&activeList.size()>0) {
                    showShareBoard();
                }
                break;
            case R.id.share_btn:
                if(activeList!=null&&activeList.size()>0) {
                    showShareBoard();
                }
                break;
            case R.id.other_likes_layout:
                // Hands the last other-likes result to the next screen as a JSON array string
                // under "likes_details".
                Intent otherLiker = new Intent(this,ActOtherLikesActivity.class);
                otherLiker.putExtra("likes_details",JSONArray.toJSONString(rmdSingerList));
                startActivity(otherLiker);
                break;
            case R.id.comment_btn_of_title:
                openComment();
                break;
            case R.id.collect_btn_of_title:
                toggleCollect("" + app.getLoginUserId(ActDetailsActivity.this), superId);
                break;
            case R.id.share_btn_of_title:
                if(activeList!=null&&activeList.size()>0) {
                    showShareBoard();
                }
                break;
        }
    }

    /**
     * Opens the comment screen for superId, passing the collect count exactly as currently
     * displayed under "likeNum" and the type "6".
     */
    private void openComment(){
        Intent registerProgressIntent = new Intent(ActDetailsActivity.this, MusicerCommentActivity.class);
        registerProgressIntent.putExtra("superId",superId);
        registerProgressIntent.putExtra("likeNum",""+collectNumText.getText().toString());
        registerProgressIntent.putExtra("superType","6");
        startActivity(registerProgressIntent);
    }

    /**
     * POST request that switches the collected state; the login id travels under the key
     * "countPage=" and the type 8 under "page=", the same keys loadCollectState uses.
     */
    private void toggleCollect(String loginId,String superId){
        SortedMap<String, String> params = new TreeMap<>();
        params.put("", "iosUser_doMusicerLike.do?");
        params.put("countPage=",loginId);
        params.put("superId=",superId);
        params.put("page=",""+8);
        ApiTask task = new ApiTask(ActDetailsActivity.this) {
            @Override
            protected void onPostExecute(JSONObject object) {
                super.onPostExecute(object);
                if(object!=null&& object.get("data")!=null){
                    // The reply code picks the outcome: "000000" sets the collected icons and adds
                    // one, "999999" restores the normal icons and subtracts one, "111111" opens
                    // the login flow, and any other code changes nothing.
                    if (object.get("code").equals("000000")) {
                        collectBtnOfTitle.setImageResource(R.drawable.icon_collect_click);
                        collectBtn.setImageResource(R.drawable.icon_collect_click);
                        // The new count comes from the displayed text, so "12" becomes "13"; this
                        // relies on the text holding a number written by loadAllNum.
                        collectNumText.setText("" + (Integer.parseInt(collectNumText.getText().toString()) + 1));
                    } else if (object.get("code").equals("999999")) {
                        collectBtnOfTitle.setImageResource(R.drawable.icon_collect_on_title);
                        collectBtn.setImageResource(R.drawable.icon_collect_normal);
                        collectNumText.setText("" + (Integer.parseInt(collectNumText.getText().toString()) - 1));
                    } else if (object.get("code").equals("111111")) {
                        redirectToLogin();
                    }
                }
            }
        };
        // Unlike the other requests here, this one turns off ApiTask's progress display.
        task.setShowProgress(false);
        task.setHttpMethod("POST");
        task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, params);
        task.setCache(false);
    }

    /**
     * Asks whether the user already collected this event; only the code "000000" changes anything,
     * switching both collect buttons to the collected icon, so the uncollected look is the layout
     * default.
     */
    private void loadCollectState(String loginId, String superId, String type){
        SortedMap<String, String> params = new TreeMap<>();
        params.put("", "iosUser_getMusicerByLoverFlag.do?");
        params.put("countPage=",loginId);
        params.put("superId=",superId);
        params.put("page=",type);
        ApiTask task = new ApiTask(ActDetailsActivity.this) {
            @Override
            protected void onPostExecute(JSONObject object) {
                super.onPostExecute(object);
                if(object!=null&& object.get("data")!=null){
                    if (object.get("code").equals("000000")) {
                        collectBtnOfTitle.setImageResource(R.drawable.icon_collect_click);
                        collectBtn.setImageResource(R.drawable.icon_collect_click);
                    }
                }
            }
        };
        task.setHttpMethod("GET");
        task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, params);
        task.setCache(false);
    }

    /**
     * Bottom dialog reusing the sex-selection layout with retitled options: the top option opens
     * ShareDynamicActivity with the event fields, the bottom one opens the social share board, and
     * cancel dismisses.
     */
    private void showShareDialog() {
        final Dialog dialog = new Dialog(ActDetailsActivity.this , R.style.dialog);
        LayoutInflater inflater = this.getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog_sex_select,  null);
        LinearLayout ll_sex_man=(LinearLayout) layout.findViewById(R.id.ll_sex_man);
        LinearLayout ll_sex_woman=(LinearLayout) layout.findViewById(R.id.ll_sex_woman);
        LinearLayout ll_cancel=(LinearLayout) layout.findViewById(R.id.ll_cancel);
        TextView top_selector = (TextView)layout.findViewById(R.id.top_selector);
        TextView bottom_selector = (TextView)layout.findViewById(R.id.bottom_selector);
        top_selector.setText("分享到本平台");
        bottom_selector.setText("分享到其他平台");
        dialog.setContentView(layout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));//设置布局
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参值
        lp.x = 0; // 新位置X坐标
        lp.y = getWindowManager().getDefaultDisplay().getHeight(); // 新位置Y坐标 //低部
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT; // 宽度
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT; // 高度
        dialog.setCanceledOnTouchOutside(true);
        dialog.onWindowAttributesChanged(lp);
        dialog.show();

        ll_sex_man.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActDetailsActivity.this, ShareDynamicActivity.class);
                intent.putExtra("Dynamic_Type", "8");
                intent.putExtra("Dynamic_ID", ""+activeList.get(0).getAtiveId());
                intent.putExtra("Dynamic_IMG", activeList.get(0).getAtiveImg());
                intent.putExtra("Dynamic_ActName", activeList.get(0).getAtiveName());
                intent.putExtra("Dynamic_ActTime", activeList.get(0).getAtiveCreateTime());
                intent.putExtra("Dynamic_ActAddress", activeList.get(0).getAtiveAddress());
                // Request code 0 is the value onActivityResult checks before reporting a share.
                startActivityForResult(intent, 0);
                dialog.dismiss();
            }
        });

        ll_sex_woman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareBoard();
                dialog.dismiss();
            }
        });

        ll_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK return for request 0 counts as a share, reported with the event id and
        // type "8".
        if(requestCode==0&&resultCode==Activity.RESULT_OK){
            addShareNum(""+activeList.get(0).getAtiveId(),"8");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reports one share to the server and, when the reply code is "000000", reloads the counters
     * so shareNumText shows the new total.
     */
    private void addShareNum(String superId,String superType){
        SortedMap<String, String> params = new TreeMap<>();
        params.put("", "indexAction_doAddShareNum.do?");
        params.put("loginId=",""+app.getLoginUserId(ActDetailsActivity.this));
        params.put("superId=",superId);
        params.put("superType=",superType);
        ApiTask task = new ApiTask(ActDetailsActivity.this) {
            @Override
            protected void onPostExecute(JSONObject object) {
                super.onPostExecute(object);
                if(object!=null&& object.get("data")!=null){
                    if(object.get("code").equals("000000")) {
                        // superType and superId here are this method's parameters, captured by the
                        // anonymous task because they are effectively final.
                        loadAllNum(superType, superId);
                    }
                }
            }
        };
        task.setHttpMethod("GET");
        task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR,params);
        task.setCache(false);
    }

    /**
     * Callback passed to every platform share started from showShareBoard.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            MyLog.d("plat", "platform" + platform);
            // Both branches report a share through addShareNum; the platform only decides which
            // toast text appears.
            if(platform.name().equals("WEIXIN_FAVORITE")){
                Toast.makeText(ActDetailsActivity.this,  " 收藏成功", Toast.LENGTH_SHORT).show();
                addShareNum(""+activeList.get(0).getAtiveId(),"8");
            }else {
                Toast.makeText(ActDetailsActivity.this,  " 分享成功", Toast.LENGTH_SHORT).show();
                addShareNum(""+activeList.get(0).getAtiveId(),"8");
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // A failed share only shows a toast and logs the message; the share count is not
            // touched.
            Toast.makeText(ActDetailsActivity.this,  " 分享失败", Toast.LENGTH_SHORT).show();
            if(t!=null){
                MyLog.d("throw","throw:"+t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(ActDetailsActivity.this,  " 取消分享", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Builds the share content from the first record: a thumbnail URL from the host prefix plus
     * the encoded image path, and a web card whose link is the event URL passed through
     * Utils.str2HexStr; it then opens a board offering three WeChat targets and Sina Weibo.
     */
    private void showShareBoard(){
        StringBuilder builder = new StringBuilder();
        try {
            builder.append("https://www.media-host.example/")
                    .append( URLEncoder.encode(Utils.str2PlayerStr(activeList.get(0).getAtiveImg()),"utf-8").replace("%3A",":").replace("%25","%").replace("%2F","/"));
            System.out.println("-------"+builder.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        UMWeb web = new UMWeb(Utils.str2HexStr(activeList.get(0).getAtiveUrl()));
        web.setTitle(""+activeList.get(0).getAtiveName());
        web.setThumb(new UMImage(ActDetailsActivity.this,builder.toString()));
        web.setDescription(activeList.get(0).getAtiveName());

        new ShareAction(ActDetailsActivity.this).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN_FAVORITE,
        SHARE_MEDIA.SINA).setShareboardclickCallback(new ShareBoardlistener() {
            @Override
            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                // Sina gets plain text with the name and link and no web card, WeChat Moments gets
                // the name as text with the card, and the other two targets get the detail text
                // with the card.
                if(share_media ==SHARE_MEDIA.SINA){
                    new ShareAction(ActDetailsActivity.this).setPlatform(share_media).withText("分享活动「" + activeList.get(0).getAtiveName() + "」:" + Utils.str2HexStr(activeList.get(0).getAtiveUrl()) + "(来自@MUSICAPP)").setCallback(shareListener).share();
                }else if(share_media ==SHARE_MEDIA.WEIXIN_CIRCLE){
                    new ShareAction(ActDetailsActivity.this).setPlatform(share_media).withText(""+activeList.get(0).getAtiveName()).withMedia(web).setCallback(shareListener).share();
                }else {
                    new ShareAction(ActDetailsActivity.this).setPlatform(share_media).withText(""+activeList.get(0).getAtiveDetail()).withMedia(web).setCallback(shareListener).share();
                }
            }
        }).open();
    }

    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
        measureTitleOffsets();
        // Bands by scroll position y: at or above the top the bar is transparent; up to
        // titleBackBottomOffset it fades in; up to titleTopOffset nothing changes; up to
        // titleBottomOffset the button row moves up; beyond that the row settles and the bar is
        // opaque.
        if(y<=0) {
            layoutParams.setMargins(0,centerBtnsLayout.getBottom(),0,0);
            titleBarLayout.setBackgroundColor(Color.argb((int) 0, 60, 60, 60));
        }else if((y>0)&&(y<=titleBackBottomOffset)){
            // Alpha grows linearly with y, so with an offset of 200 a scroll of 50 gives a scale
            // of 0.25 and an alpha of 63 after the int cast.
            float scale = (float) y / titleBackBottomOffset;
            float alpha = (255 * scale);
            titleBarLayout.setBackgroundColor(Color.argb((int) alpha, 60, 60, 60));
            layoutParams.setMargins(0,centerBtnsLayout.getBottom(),0,0);
        }else if(y>titleBackBottomOffset&&y<=titleTopOffset){
            // margins stay as they are
        }else if(y>titleTopOffset&&y<=titleBottomOffset){
            // In this band the row rises one pixel per scrolled pixel, so with titleTopOffset 250
            // and y 280 the top margin is the center bottom minus 30.
            layoutParams.setMargins(0,centerBtnsLayout.getBottom()-(y-titleTopOffset),0,0);
        }else {
            // Past the last threshold the margin becomes a fifth of the row's bottom, so a bottom
            // of 500 gives 100.
            layoutParams.setMargins(0, centerBtnsLayout.getBottom()/5, 0, 0);
            titleBarLayout.setBackgroundColor(Color.argb((int) 255, 60, 60, 60));
        }
        // Applied after every branch, including the band that changes nothing, so the shared
        // params are set on the row again each time.
        centerBtnsLayout.setLayoutParams(layoutParams);
    }

    @Override
    public void redirectToLogin() {
        Utils.showToast("您还未登录，请登录后进行操作", ActDetailsActivity.this);
        String isLogin = app.getPreference("login_token");
        if(!Utils.isEmpty(isLogin)&&isLogin.equals("LOGINED")){
            Intent switchAccount = new Intent(ActDetailsActivity.this, WelcomeBackActivity.class);
            switchAccount.putExtra("LoginType", "" + app.getLoginType(ActDetailsActivity.this));
            startActivity(switchAccount);
        }else {
            startActivity(new Intent(ActDetailsActivity.this, WeChatLoginActivity.class));
        }
        // Both paths use the same slide-in animation, with this page held in place underneath.
        overridePendingTransition(R.anim.activity_down_in, R.anim.activity_hold);
    }
}
