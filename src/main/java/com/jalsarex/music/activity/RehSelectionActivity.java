/*
 * Lets the user pick a day and a run of time slots for one room, then passes the choice on to the
 * contact-card step. initSwipeBack optionally loads the user's times card and always loads open or
 * closed flags for the room's next 15 days; that response builds the date strip, and when the
 * chosen day is open, loadBookInfos fetches that day's slots into the grid. selectedTimes,
 * selectedHours, selectedPrices and amount are public state that this class only resets and reads,
 * and setDateList clears them whenever the strip is rebuilt. The buy button validates the
 * selection, joins ids and prices into comma lists and starts RehSelectionContactsCard for a
 * result; an OK result closes this screen as well.
 */
package com.jalsarex.music.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.adapter.RehDateAdapter;
import com.jalsarex.music.adapter.RehTimeAdapter;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.entity.RoomBucket;
import com.jalsarex.music.entity.RoomInventory;
import com.jalsarex.music.entity.RoomIsClose;
import com.jalsarex.music.entity.TimesCard;
import com.jalsarex.music.net.OkHttpManager;
import com.jalsarex.music.utils.MyLog;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.widget.MyGridView;
import com.jalsarex.music.widget.MyHorizontalScrollView;
import com.jalsarex.music.widget.ObservableScrollView;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class RehSelectionActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton ib_back;
    private Button btnSend;
    private TextView title_name;
    public TextView room_money_txt;
    private Button go_buy_reh_room;
    private String selectedDate;
    /**
     * Ids of the chosen slots in the order they were added; on checkout they are joined into the
     * "selectionIds" extra.
     */
    public List<String> selectedTimes = new ArrayList<>();
    /**
     * Hour values of the chosen slots, kept as numeric strings; hasGapInSelectedHours parses them
     * with Integer.parseInt, which throws on any non-numeric entry.
     */
    public List<String> selectedHours = new ArrayList<>();
    /**
     * Prices kept by position alongside selectedTimes; on checkout they are joined into the
     * "preces" extra.
     */
    public List<String> selectedPrices = new ArrayList<>();

    /**
     * Running total of the chosen slots; setDateList resets it to 0, and checkout passes it on as
     * a string.
     */
    public double amount = 0;
    private List<RoomInventory> roomInventorys = null;
    private MyHorizontalScrollView date_list;
    private RehTimeAdapter timeAdapter;

    //选择的时间列表
    private MyGridView timeGridView;
    private RehDateAdapter dateAdapter;
    private List<RoomBucket> buckets;
    private String roomId;
    private String roomName;
    private RelativeLayout no_detail_layout;
    /**
     * Request code used to start the contact-card screen, which onActivityResult matches against.
     */
    private int requestCode = 0;
    /**
     * Starts as the "TimesCard" extra and may be replaced by loadCards; it is passed on with + "",
     * so a null value becomes the text "null".
     */
    private String timesCard;
    //搜索日期
    private String searchDate;
    private ObservableScrollView scroll_view;
    /**
     * selectionIds and precesIds are rebuilt from empty on every buy click, so repeated clicks
     * never accumulate ids.
     */
    private String selectionIds = "";
    private String precesIds = "";
    @Override
    public int getLayoutId() {
        return R.layout.fact_reh_selection;
    }

    @Override
    public void initView(View viewContent) {

        //返回
        ib_back = (ImageButton) viewContent.findViewById(R.id.search_btn);
        ib_back.setOnClickListener(this);
        //发送
        btnSend = (Button) viewContent.findViewById(R.id.app_name);
        btnSend.setVisibility(View.GONE);
        //标题
        title_name = (TextView) viewContent.findViewById(R.id.user_name);
        //设置日期
        date_list = (MyHorizontalScrollView) viewContent.findViewById(R.id.reh_selection_date_list);
        // "SuperId" supplies the room id that every request in this class puts into its path or
        // query.
        roomId = getIntent().getStringExtra("SuperId");
        roomName = getIntent().getStringExtra("RoomName");
        timesCard = getIntent().getStringExtra("TimesCard");
        searchDate = getIntent().getStringExtra("search_date");
        //设置时间表
        timeGridView = (MyGridView) viewContent.findViewById(R.id.reh_selection_grid);
        timeGridView.setFocusable(false);

        go_buy_reh_room = (Button)viewContent.findViewById(R.id.go_buy_reh_room);
        go_buy_reh_room.setOnClickListener(this);

        String futureDate = Utils.getFetureDate(0);
        // Takes characters 0–3, 5–6 and 8–9 of Utils.getFetureDate(0) and joins them with hyphens
        // to form yyyy-MM-dd, the format that dateDiff and the bookInfos request receive.
        selectedDate = futureDate.substring(0,4) + "-" + futureDate.substring(5, 7) + "-" + futureDate.substring(8, 10);

        room_money_txt = (TextView) viewContent.findViewById(R.id.room_money_txt);
        //设置底部

        no_detail_layout = (RelativeLayout) viewContent.findViewById(R.id.no_detail_layout);

        scroll_view = (ObservableScrollView) viewContent.findViewById(R.id.scroll_view);

    }

    @Override
    public void initSwipeBack(Context context) {
        // The cards request is made only when the "Code" extra is "1"; otherwise the timesCard
        // value taken from the intent is what gets passed on. Both requests start together, so
        // their responses can arrive in either order.
        if (getIntent().getStringExtra("Code").equals("1")) {
            loadCards(app.getLoginUserId(this) + "", roomId);
        }
        loadRestInfos();
        super.initSwipeBack(context);
    }

    private void loadRestInfos() {

        final SortedMap<String, String> pairs = new TreeMap<>();
        // Asks for 15 future days, the same count that setDateList gives the date strip.
        pairs.put("", "app/v1/order/restInfos/" + roomId + "?");
        pairs.put("futureDays=", "15");
        OkHttpManager.getRequest(this, pairs, new Callback(){

            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the callback's own thread; every view change and finish call
                // is then posted with runOnUiThread.
                final String body = response.body().string();
                MyLog.d("response1", body);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        JSONObject json = JSON.parseObject(body);
                        if (json != null){
                            if (json.getBoolean("success")){

                                List<RoomIsClose> roomIsCloses = Utils.getResults(RehSelectionActivity.this, json, RoomIsClose.class);
                                if (roomIsCloses != null && roomIsCloses.size() > 0)
                                {
                                    // Page 0 means today. With a search date, the value
                                    // Utils.dateDiff returns between today and that day is used
                                    // directly as the index into roomIsCloses; for example, 3
                                    // selects the fourth entry. selectedDate also switches to the
                                    // searched day before the slots are loaded.
                                    int currentPage = 0;
                                    if (searchDate != null){

                                        currentPage = (int) Utils.dateDiff(selectedDate, searchDate, "yyyy-MM-dd");
                                        selectedDate = searchDate;
                                    }
                                    setDateList(roomIsCloses, currentPage);
                                    // Only an open day triggers the slot request; a rest day shows
                                    // the empty-state layout and leaves the grid as it was.
                                    if (!roomIsCloses.get(currentPage).isRest()){

                                        loadBookInfos(selectedDate + "" , currentPage);
                                    }
                                    else {
                                        no_detail_layout.setVisibility(View.VISIBLE);
                                    }

                                }
                            }
                            else {
                                // On failure, a needLogin flag also redirects to login, but the
                                // toast and finish run in both cases.
                                if (json.getBooleanValue("needLogin")){

                                    redirectToLogin();
                                }
                                Utils.showToast("排练室没有可预约时段", RehSelectionActivity.this);
                                finish();
                            }
                        }
                    }
                });

                if (response.body() != null) {
                    response.body().close();
                }
            }
        });
    }

    /**
     * Fetches this user's cards for the room. When the list is non-empty, the first card's
     * getCardTimes value replaces timesCard; a null or "null" data field, or an empty list, leaves
     * timesCard unchanged.
     */
    private void loadCards(String userId, String roomId) {
        final SortedMap<String, String> pairs = new TreeMap<>();
        pairs.put("", "app/v1/cardInfo/list?");
        pairs.put("userId=", userId);
        pairs.put("roomId=", roomId);
        OkHttpManager.getRequest(this, pairs, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String body= response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        JSONObject json = JSON.parseObject(body);
                        if (json!=null){
                            if (json.getBoolean("success")){
                                // The "null" comparison covers a data field that came back as the
                                // text "null" rather than as a JSON null.
                                if (json.get("data") == null || json.get("data").equals("null")) {
                                } else {
                                    List<TimesCard> results = Utils.getResults(RehSelectionActivity.this, json, TimesCard.class);
                                    if (results != null && results.size() > 0) {
                                        if (results.get(0)!=null){
                                            timesCard = results.get(0).getCardTimes()+"";
                                        }
                                    }
                                }
                            }else {
                                Utils.showToast("message", RehSelectionActivity.this);
                            }
                        }
                    }
                });

                if (response.body() != null) {
                    response.body().close();
                }
            }
        });
    }

    public void loadBookInfos(String date , final int currentPage) {

        // selectedDate is updated before the request is sent, so a later checkout carries this
        // date even if the request fails.
        selectedDate = date;
        SortedMap<String, String> pairs = new TreeMap<>();
        // The room id goes into the path and the day into the query; the empty key keeps the path
        // first in the sorted map.
        pairs.put("", "app/v1/order/bookInfos/" + roomId + "?");
        pairs.put("date=", date);

        OkHttpManager.getRequest(this, pairs, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String body = response.body().string();
                MyLog.d("response1", body);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        JSONObject json = JSON.parseObject(body);
                        if (json != null){

                            if (json.getBoolean("success")){
                                // On success the empty-state layout is hidden first and shown
                                // again below if the day turns out to have no slots.
                                no_detail_layout.setVisibility(View.GONE);
                                buckets = Utils.getResults(RehSelectionActivity.this, json , RoomBucket.class);
                                roomInventorys = new ArrayList<RoomInventory>();

                                // This takes the first bucket if there is one; an empty data
                                // list leaves no slots. The ArrayList created just before is always
                                // overwritten.
                                roomInventorys = (buckets != null && buckets.size() > 0) ? buckets.get(0).getBookInfoByHours() : null;
                                // This line runs before the null check below, so a null slot list
                                // prints as 0.
                                System.out.println("roomInventorys.size=" + (roomInventorys == null ? 0 : roomInventorys.size()));
                                if (roomInventorys != null && roomInventorys.size() > 0) {

                                    timeGridView.setVisibility(View.VISIBLE);
                                    no_detail_layout.setVisibility(View.GONE);
                                    // The adapter receives the first bucket's own date and the
                                    // grid itself, alongside that bucket's hourly slots.
                                    timeAdapter = new RehTimeAdapter(RehSelectionActivity.this, roomInventorys, buckets.get(0).getDate(), timeGridView);

                                    timeGridView.setAdapter(timeAdapter);
                                } else {
                                    timeGridView.setVisibility(View.GONE);
                                    no_detail_layout.setVisibility(View.VISIBLE);
                                }

                            }
                            else {
                                // A failure without needLogin hides the grid and shows the empty
                                // state; with needLogin the grid is left as it was while the login
                                // screen opens.
                                if (json.getBooleanValue("needLogin")){

                                    redirectToLogin();
                                }
                                else {
                                    timeGridView.setVisibility(View.GONE);
                                    no_detail_layout.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                });

                if (response.body() != null) {
                    response.body().close();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.search_btn:
                finish();
                break;
            case R.id.go_buy_reh_room:

                selectionIds = "";
                precesIds = "";

                // Checks run in order, an empty selection first and a gap second, and only a
                // selection that passes both builds the extras.
                if (selectedTimes.size() == 0) {

                    Utils.showToast("您还没有选择预定时间", RehSelectionActivity.this);
                } else if (hasGapInSelectedHours()){

                    Utils.showToast("只能选择连续的时间段", this);
                }
                else {

                    // Joins the ids with commas and no trailing comma: "a", "b", "c" become
                    // "a,b,c", and a single id is passed alone.
                    for (int i = 0; i < selectedTimes.size(); i++){
                        String str = selectedTimes.get(i);

                        if (i == selectedTimes.size() - 1){

                            selectionIds = selectionIds + str;
                        }
                        else {

                            selectionIds = selectionIds + str + ",";
                        }
                    }

                    // Prices are joined the same way; this method never compares the lengths of
                    // the two lists.
                    for (int i = 0; i < selectedPrices.size(); i++){
                        String str = selectedPrices.get(i);

                        if (i == selectedPrices.size() - 1){

                            precesIds = precesIds + str;
                        }
                        else {

                            precesIds = precesIds + str + ",";
                        }
                    }

                    System.out.println("选择了" + selectionIds);

                    Intent i = new Intent(this, RehSelectionContactsCard.class);
                    i.putExtra("selectionIds", selectionIds);
                    i.putExtra("preces", precesIds);
                    i.putExtra("RoomName", roomName);
                    i.putExtra("Room_Id", roomId);
                    i.putExtra("OrderTime", selectedDate);
                    // amount is a double, so the extra holds its Double.toString form; 150.0
                    // becomes "150.0", which the next screen parses as a float.
                    i.putExtra("Amount", amount + "");
                    i.putExtra("TimesCard", timesCard+"");
                    // The contact screen returns RESULT_OK once an order is completed, and
                    // onActivityResult turns that into closing this screen.
                    startActivityForResult(i, requestCode);
                }
                break;
        }
    }

    // 返回 true 表示所选时间段不连续
    private boolean hasGapInSelectedHours() {
        boolean hasGap = false;

        // Compares each hour with the one before it, in list order, and reports a gap when the
        // step is larger than 2. Hours 10, 12, 14 pass and 10, 13 fails. A zero or negative step
        // never counts, and a list with fewer than two entries always passes.
        for (int i = 0; i < selectedHours.size(); i++) {
            if (i >= 1){

                int hour = Integer.parseInt(selectedHours.get(i));
                int lastHour = Integer.parseInt(selectedHours.get(i - 1));
                if (hour - lastHour > 2) {
                    hasGap = true;
                    break;
                }
            }
        }

        return hasGap;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only the matching request code together with RESULT_OK closes this screen; a cancel from
        // the contact screen keeps the current day and selection.
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void setTitleText(String titleName){

        // initView sets no title text of its own, so the title bar shows only what this method is
        // given.
        title_name.setText(titleName);
    }

    public void setDateList(List<RoomIsClose> roomIsCloses, int currentPage) {

        // Changing the date resets the selected times, hours, prices and the total.
        selectedTimes = new ArrayList<>();
        selectedHours = new ArrayList<>();
        selectedPrices = new ArrayList<>();
        amount= 0;
        DecimalFormat df = new DecimalFormat("0.00");
        // The reset total is displayed as "0.00" through the two-decimal format.
        room_money_txt.setText(df.format(amount) + "");
        // currentPage is handed to the adapter as its starting position.
        dateAdapter = new RehDateAdapter(this, currentPage, roomIsCloses);

        date_list.setAdapter(dateAdapter);
        // The count is fixed at 15, matching the futureDays value requested in loadRestInfos.
        date_list.setItemCount(15);
        // Scrolls back to the top so the newly built strip and grid start in view.
        scroll_view.scrollTo(0, 0);
    }
}
