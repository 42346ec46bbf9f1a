/*
 * Second step of a booking. It lists the user's contact cards for choosing one, shows the total
 * carried over from the slot screen, and forwards the slots together with the chosen card's
 * details to RehOrderDetailActivity. initView copies the order extras into fields, initSwipeBack
 * loads the card list, and selectCard stores the picked card's id, name, phone and member count
 * while redrawing the list with that position marked. An OK result from the order screen is passed
 * back up as RESULT_OK so the caller closes too, while the back button returns RESULT_CANCELED.
 */
package com.jalsarex.music.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.adapter.ContactsSelectionAdapter;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.entity.ContactCard;
import com.jalsarex.music.net.OkHttpManager;
import com.jalsarex.music.utils.MyLog;
import com.jalsarex.music.utils.Utils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class RehSelectionContactsCard extends BaseActivity implements View.OnClickListener {

    private ImageButton ib_back;
    private Button btnSend;
    private TextView title_name;
    private ListView contact_card_list;
    private RelativeLayout add_new_contacts_card_layout;
    private ContactsSelectionAdapter contactsSelectionAdapter;
    private Button go_buy_reh_room;
    private String selectionIdsValue = "";
    /**
     * cardId and the contact fields below are filled only by selectCard and read at checkout;
     * while cardId is empty or null, checkout is refused.
     */
    public String cardId;
    public String contactName, contactPhone , memberCount , amount ;
    private String roomName;
    public String timesCard , preces;
    private String roomId, orderTime;
    private List<ContactCard> contactCards;
    private RelativeLayout contact_bottom_layout;
    private TextView room_money_txt;

    @Override
    public int getLayoutId() {
        return R.layout.fact_contact_card;
    }

    @Override
    public void initView(View viewContent) {
        //返回
        ib_back = (ImageButton) viewContent.findViewById(R.id.search_btn);
        ib_back.setOnClickListener(this);
        //标题
        title_name = (TextView) viewContent.findViewById(R.id.user_name);
        title_name.setText("选择预约联系卡");
        //发送
        btnSend = (Button) viewContent.findViewById(R.id.btn_send);
        btnSend.setVisibility(View.GONE);
        btnSend.setBackgroundResource(R.color.transparent);
        btnSend.setTextColor(Color.parseColor("#000000"));
        //新的联系卡
        add_new_contacts_card_layout = (RelativeLayout) viewContent.findViewById(R.id.add_new_contacts_card_layout);
        // The layout for adding a new card is hidden; when no cards exist, the user is sent to the
        // card-management screen instead.
        add_new_contacts_card_layout.setVisibility(View.GONE);
        //底部
        room_money_txt = (TextView) viewContent.findViewById(R.id.room_money_txt);
        contact_bottom_layout = (RelativeLayout) viewContent.findViewById(R.id.contact_bottom_layout);
        contact_bottom_layout.setVisibility(View.VISIBLE);
        //接收订单信息
        selectionIdsValue = getIntent().getStringExtra("selectionIds");
        preces = getIntent().getStringExtra("preces");
        roomId = getIntent().getStringExtra("Room_Id");
        roomName = getIntent().getStringExtra("RoomName");
        orderTime = getIntent().getStringExtra("OrderTime");
        amount = getIntent().getStringExtra("Amount");
        timesCard = getIntent().getStringExtra("TimesCard");

        contact_card_list = (ListView) viewContent.findViewById(R.id.contact_card_list);
        DecimalFormat df = new DecimalFormat("0.00");

        // amount arrives as the caller's Double.toString text, for example "150.0", which is
        // parsed as a float and shown as "¥150.00".
        room_money_txt.setText("¥" + df.format(Float.parseFloat(amount)) + "");

        go_buy_reh_room = (Button)viewContent.findViewById(R.id.go_buy_reh_room);
        go_buy_reh_room.setOnClickListener(this);
    }

    @Override
    public void initSwipeBack(Context context) {
        loadContactCards();
        super.initSwipeBack(context);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.search_btn:
                // Back returns RESULT_CANCELED, so the slot screen stays open with its selection
                // intact.
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            case R.id.btn_send:

                Intent intentContactsCard = new Intent(RehSelectionContactsCard.this, RehMContactsCardActivity.class);
                startActivity(intentContactsCard);
                break;
            case R.id.go_buy_reh_room:

                // Checkout needs a selected card; the order screen receives the forwarded order
                // extras plus the card's id, contact name, phone and member count.
                if ((!Utils.isEmpty(cardId)) && (!cardId.equals(""))) {

                    Intent intent = new Intent(this, RehOrderDetailActivity.class);
                    intent.putExtra("OrderCode", "1");
                    intent.putExtra("selectionIds", selectionIdsValue);
                    intent.putExtra("preces", preces);
                    intent.putExtra("Room_Id", roomId);
                    intent.putExtra("RoomName", roomName);
                    intent.putExtra("OrderTime", orderTime);
                    intent.putExtra("CardId", cardId);
                    intent.putExtra("memberCount", memberCount);
                    intent.putExtra("contactName", contactName);
                    intent.putExtra("contactPhone", contactPhone);
                    intent.putExtra("Amount", amount);
                    intent.putExtra("TimesCard", timesCard + "");
                    // Request code 0 is the value onActivityResult checks for.
                    startActivityForResult(intent, 0);
                } else {

                    Utils.showToast("您还没有选择预约联系卡!", this);
                }

                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {

            // Passing RESULT_OK up lets RehSelectionActivity finish too, so the whole booking
            // chain closes after an order.
            setResult(Activity.RESULT_OK);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void loadContactCards() {

        //获取联系人卡片
        SortedMap<String, String> pairs = new TreeMap<>();
        // The request carries only the endpoint path and no query pairs.
        pairs.put("", "app/v1/contact/list?");
        OkHttpManager.getRequest(this, pairs, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String body = response.body().string();
                MyLog.d("response:", body);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        JSONObject json = JSON.parseObject(body);
                        // A null response or a missing "data" field leaves the screen with no card
                        // selected, so checkout shows the no-card toast.
                        if (json != null && json.get("data") != null) {

                            contactCards = Utils.getResults(RehSelectionContactsCard.this, json, ContactCard.class);
                            if (contactCards != null && contactCards.size() > 0) {

                                // The first card is selected automatically, so the user can check
                                // out without tapping one.
                                selectCard(0);
                            } else {
                                // With an empty list the user is sent to card management, and this
                                // screen closes as CANCELED, which leaves the slot screen open
                                // underneath.
                                Utils.showToast("您还没有添加联系卡！", RehSelectionContactsCard.this);
                                Intent intentContactsCard = new Intent(RehSelectionContactsCard.this, RehMContactsCardActivity.class);
                                startActivity(intentContactsCard);
                                setResult(Activity.RESULT_CANCELED);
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

    public void selectCard(int position) {

        // position must be a valid index into contactCards, which loadContactCards has to fill
        // first.
        cardId = contactCards.get(position).getId() + "";
        contactName = contactCards.get(position).getContactName();
        contactPhone = contactCards.get(position).getContractPhone();
        memberCount = contactCards.get(position).getMemberCount() + "";
        // A new adapter is built on every call, with the selected position, so the list redraws
        // with the new mark.
        contactsSelectionAdapter = new ContactsSelectionAdapter(this, contactCards, position);
        contact_card_list.setAdapter(contactsSelectionAdapter);
    }
}
