/*
 * Rehearsal-booking screen that switches between two states. The booking state shows the order
 * list or an empty placeholder plus a book-now button; the search state shows a text field.
 * expandSearchBar and collapseSearchBar animate between the two and, when each animation ends,
 * change which controls are clickable, so only the controls of the visible state respond. A search
 * term, sent by button or the Enter key, opens RehRoomListActivity; book-now opens
 * RehChooseRoomActivity when the user is logged in and otherwise goes to login. Orders are fetched
 * page by page over OkHttp and merged into orderList on the UI thread by showOrders.
 */
package com.jalsarex.music.acitivtynew;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.activity.RehRoomListActivity;
import com.jalsarex.music.adapter2.BespeakOrderAdapter;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.entity.Orderfrom;
import com.jalsarex.music.entity.RehearsalRoom;
import com.jalsarex.music.net.OkHttpManager;
import com.jalsarex.music.utils.MyLog;
import com.jalsarex.music.utils.Utils;

import okhttp3.Callback;
import okhttp3.Call;
import okhttp3.Response;

import java.io.IOException;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * 排练室预定界面
 */
public class RehBespeakActivity extends BaseActivity implements View.OnClickListener,View.OnKeyListener {

    private EditText searchEdit;
    private ImageButton backButton;
    private Button searchRehButton;
    private LinearLayout downLayout;
    private TextView titleText;
    private RelativeLayout searchNowLayout,searchAfterLayout,bespeakNowLayout,emptyLayout;
    private ListView bespeakList;
    /**
     * Page being requested. The response handler and showOrders read this field to choose between
     * replacing orderList (page 1) and appending moreOrderList (later pages).
     */
    private int pageNo = 1;
    /**
     * orderList holds every order shown and is also read by collapseSearchBar to choose between
     * the list and the placeholder; moreOrderList holds only the latest page after the first,
     * until showOrders appends it.
     */
    private List<Orderfrom> orderList,moreOrderList;
    private BespeakOrderAdapter orderAdapter;
    private List<RehearsalRoom> roomList;
    @Override
    public int getLayoutId() {
        return R.layout.fact_reh_bespeak;
    }

    @Override
    public void initView(View rootView) {
        backButton = (ImageButton) rootView.findViewById(R.id.search_btn);
        backButton.setOnClickListener(this);
        titleText = (TextView) rootView.findViewById(R.id.user_name);
        titleText.setText("排练预定");
        bespeakList = (ListView) rootView.findViewById(R.id.reh_bespeak_list);
        searchNowLayout = (RelativeLayout) rootView.findViewById(R.id.search_now_btn);
        searchNowLayout.setOnClickListener(this);
        bespeakNowLayout = (RelativeLayout) rootView.findViewById(R.id.bespeak_now_btn);
        bespeakNowLayout.setOnClickListener(this);
        searchAfterLayout = (RelativeLayout) rootView.findViewById(R.id.search_after_btn);
        // searchAfterLayout gets no click listener; it is only shown, hidden and animated as the
        // expanded search state.
        downLayout = (LinearLayout) rootView.findViewById(R.id.iv_down_layout);
        downLayout.setOnClickListener(this);
        searchRehButton = (Button) rootView.findViewById(R.id.search_reh_btn);
        searchRehButton.setOnClickListener(this);
        emptyLayout = (RelativeLayout) rootView.findViewById(R.id.no_detail_layout);
        searchEdit = (EditText) rootView.findViewById(R.id.edit_search_reh);
        // The key listener on the search field handles both Enter and Back; see onKey.
        searchEdit.setOnKeyListener(this);
    }

    /**
     * Overridden to request the first page of orders (pageNo is still 1) before passing on to the
     * base swipe-back setup; the reply fills the list later on the UI thread.
     */
    @Override
    public void initSwipeBack(Context context) {
        //加载订单列表
        loadOrders(app.getLoginUserId(this) + "", pageNo + "");
        super.initSwipeBack(context);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.search_btn:
                finish();
                // finish only schedules the close, so the field still exists when the keyboard is
                // hidden here.
                hideSoftKeyboard(searchEdit);
                break;
            case R.id.iv_down_layout:
                collapseSearchBar();
                break;
            case R.id.search_now_btn:
                expandSearchBar();
                break;
            case R.id.search_reh_btn:
                // An empty term does nothing; a non-empty one goes to RehRoomListActivity under
                // the keyCode extra, the same as pressing Enter in onKey.
                String keystr = searchEdit.getText().toString();
                if(!Utils.isEmpty(keystr)){
                    Intent intent = new Intent(this,RehRoomListActivity.class);
                    intent.putExtra("keyCode", keystr);
                    startActivity(intent);
                }
                break;
            // Booking needs a login: logged-in users go to RehChooseRoomActivity, others to the
            // inherited redirectToLogin.
            case R.id.bespeak_now_btn:
                //预定排练
                if (app.isLoggedIn(this)) {
                    startActivity(new Intent(RehBespeakActivity.this,RehChooseRoomActivity.class));
                } else {
                    redirectToLogin();
                }
                break;
        }
    }
    /**
     * 收起搜索栏,恢复预定界面
     */
    private void collapseSearchBar(){
        // Making the field unfocusable keeps it from taking input while the search bar is
        // collapsed.
        searchEdit.setFocusable(false);
        TranslateAnimation translateDown = (TranslateAnimation)AnimationUtils
                .loadAnimation(this,
                        R.anim.action_main_add_layout_translate_down);
        // The two animations start together, with the search button sliding back down while the
        // expanded search layout fades out; everything else waits for the slide to end.
        searchNowLayout.startAnimation(translateDown);
        searchNowLayout.setVisibility(View.VISIBLE);

        final AlphaAnimation alphaAddLayoutOn = (AlphaAnimation)AnimationUtils
                .loadAnimation(this, R.anim.action_main_add_layout_alpha_on);
        final AlphaAnimation alphaAddLayoutOff = (AlphaAnimation)AnimationUtils
                .loadAnimation(this, R.anim.action_main_add_layout_alpha_off);
        searchAfterLayout.startAnimation(alphaAddLayoutOff);

        translateDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Once the slide ends, the booking view comes back, showing the list if orderList
                // has entries and the placeholder otherwise. Clickability is swapped so that the
                // search and book-now buttons respond and the collapse and search-submit buttons
                // do not.
                searchAfterLayout.setVisibility(View.GONE);
                if(orderList!=null&&orderList.size()!=0){
                    emptyLayout.setVisibility(View.GONE);
                    bespeakList.setVisibility(View.VISIBLE);
                }else{
                    emptyLayout.setVisibility(View.VISIBLE);
                }
                bespeakNowLayout.startAnimation(alphaAddLayoutOn);
                searchNowLayout.setClickable(true);
                bespeakNowLayout.setClickable(true);
                downLayout.setClickable(false);
                searchRehButton.setClickable(false);
                hideSoftKeyboard(searchEdit);
            }

            public void onAnimationRepeat(Animation animation) {
            }
        });
    }
    /**
     * 展开搜索栏并弹出键盘
     */
    private void expandSearchBar() {

        // The list and the placeholder are hidden at once, and the book-now button fades out while
        // the search button slides up.
        bespeakList.setVisibility(View.GONE);

        final AlphaAnimation alphaAddLayoutOn = (AlphaAnimation)AnimationUtils
                .loadAnimation(this, R.anim.action_main_add_layout_alpha_on);
        final AlphaAnimation alphaAddLayoutOff = (AlphaAnimation)AnimationUtils
                .loadAnimation(this, R.anim.action_main_add_layout_alpha_off);

        bespeakNowLayout.startAnimation(alphaAddLayoutOff);
        emptyLayout.setVisibility(View.GONE);

        TranslateAnimation translateUp = (TranslateAnimation)AnimationUtils
                .loadAnimation(this,
                        R.anim.action_main_add_layout_translate_up);
        searchNowLayout.startAnimation(translateUp);
        translateUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // When the slide ends, the expanded layout fades in and the collapsed button has
                // its animation cleared before it is removed. Clickability then moves to the
                // collapse and search-submit buttons, and the keyboard is shown for the field.
                searchAfterLayout.setVisibility(View.VISIBLE);
                searchAfterLayout.startAnimation(alphaAddLayoutOn);
                searchNowLayout.clearAnimation();
                searchNowLayout.setVisibility(View.GONE);
                searchNowLayout.setClickable(false);
                bespeakNowLayout.setClickable(false);
                searchRehButton.setClickable(true);
                downLayout.setClickable(true);
                showSoftKeyboard(RehBespeakActivity.this,searchEdit);
            }

            public void onAnimationRepeat(Animation animation) {
            }
        });
    }
    /**
     * 加载预定订单
     * @param relevanceid
     * @param pageNo
     */
    private void loadOrders(String relevanceid, final String pageNo) {
        // The empty key sorts before every other key in the TreeMap, so the path entry comes
        // first, followed by orderByStr=, orderStatus=, orderType=, pageNo= and pageSize=; the
        // keys carry their own equals signs.
        SortedMap<String, String> params = new TreeMap<String, String>();
        params.put("", "app/v1/order/list?");
        params.put("pageSize=", "20");
        params.put("orderStatus=", "200");
        params.put("orderType=", "1");
        params.put("orderByStr=", "current");
        // This pageNo parameter shadows the field; the response handler reads the field through
        // RehBespeakActivity.this.pageNo, not this string.
        params.put("pageNo=", pageNo);
        OkHttpManager.getRequest(this, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException arg1) {

            }

            @Override
            public void onResponse(Call arg0, Response response) throws IOException {
                final String result = response.body().string();
                if (response.body() != null) {
                    MyLog.d("response",result);
                    // Parsing and view updates are posted to the UI thread; the body was already
                    // read into result, so closing it right after posting does not affect the
                    // Runnable.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            JSONObject jsonresult = JSON.parseObject(result);
                            if (jsonresult.getBoolean("success")) {
                                // Pages after the first go into moreOrderList for showOrders to
                                // append, while page 1 replaces orderList and sets the placeholder
                                // from its size.
                                if (RehBespeakActivity.this.pageNo > 1) {
                                    moreOrderList = Utils.getResults(RehBespeakActivity.this, jsonresult, Orderfrom.class);
                                } else {
                                    orderList = Utils.getResults(RehBespeakActivity.this, jsonresult, Orderfrom.class);
                                    if(orderList!=null&&orderList.size()!=0){
                                        emptyLayout.setVisibility(View.GONE);
                                    }else{
                                        emptyLayout.setVisibility(View.VISIBLE);
                                    }
                                }
                                showOrders();
                            } else {
                                // Boolean.TRUE.equals treats a missing needLogin as false, and any
                                // server message is shown as a toast whether or not a login
                                // redirect was started.
                                if (Boolean.TRUE.equals(jsonresult.getBoolean("needLogin"))) {
                                    redirectToLogin();
                                }
                                if (jsonresult.get("message") != null)
                                    Utils.showToast(jsonresult.get("message").toString(), RehBespeakActivity.this);

                            }
                        }
                    });
                    response.body().close();
                }
            }
        });
    }
    /**
     * 合并分页数据并刷新订单列表
     */
    private void showOrders() {
        // For later pages, the new orders are appended to orderList one at a time, or a
        // no-more-data toast appears when the page is empty. The stored scroll position is (pageNo
        // - 1) * 10 - 2; for example, pageNo 3 gives 18.
        if (pageNo > 1) {
            if (moreOrderList != null && moreOrderList.size() > 0) {
                for (int i = 0; i < moreOrderList.size(); i++) {
                    orderList.add(moreOrderList.get(i));
                }
            } else {
                Utils.showToast("没有更多的数据了", this);
            }
            app.setLastSelection((pageNo - 1) * 10 - 2);
        }
        // A new adapter is built on every load, and the list then jumps to the position stored in
        // the application object, which on page 1 is whatever value was last stored there.
        orderAdapter = new BespeakOrderAdapter(this,orderList);
        bespeakList.setAdapter(orderAdapter);
        bespeakList.setSelection(app.getLastSelection());
    }
    @Override
    public boolean onKey(View view, int i, KeyEvent keyEvent) {

        // Only key-down events are handled, so each press acts once. Enter runs the same search as
        // the button, and Back closes the screen and hides the keyboard. Both then fall through to
        // the activity's onKeyDown, whose result decides whether the field consumes the key.
        if(i == KeyEvent.KEYCODE_ENTER&&searchEdit != null&& keyEvent.getAction() == KeyEvent.ACTION_DOWN){
            String keystr = searchEdit.getText().toString();
            if(!Utils.isEmpty(keystr)){
                Intent intent = new Intent(this,RehRoomListActivity.class);
                intent.putExtra("keyCode",keystr);
                startActivity(intent);
            }
        }
        if (i == KeyEvent.KEYCODE_BACK
                && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
            hideSoftKeyboard(searchEdit);
        }
        return super.onKeyDown(i, keyEvent);
    }
}
