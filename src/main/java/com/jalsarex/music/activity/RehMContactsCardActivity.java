/*
 * Lists the logged-in user's contact cards and lets them be deleted, marked as default or added.
 * onResume reloads the list through loadCards, and the add row opens RehMAddContactsCardActivity
 * in add mode. bindAdapter rebuilds ContactCardAdapter over the shared cards list. deleteCard and
 * setDefaultCard are public, taking a list position or a card id. After a successful reply,
 * deleteCard updates the in-memory cards instead of reloading them.
 */
package com.jalsarex.music.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.adapter.ContactCardAdapter;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.entity.ContactCard;
import com.jalsarex.music.net.OkHttpManager;
import com.jalsarex.music.utils.MyLog;
import com.jalsarex.music.utils.Utils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class RehMContactsCardActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton searchButton;
    private TextView titleText;
    private Button appNameButton;
    private RelativeLayout addCardLayout;
    private ListView cardList;
    private TextView emptyText;
    private ContactCardAdapter cardAdapter;
    /**
     * Shared by loadCards, deleteCard and bindAdapter. deleteCard removes entries from it in
     * place, so positions only match while it is the same list the adapter was built from.
     */
    private List<ContactCard> cards;

    @Override
    public int getLayoutId() {
        return R.layout.fact_contact_card;
    }

    @Override
    public void initView(View statusBar) {
        searchButton = (ImageButton)statusBar.findViewById(R.id.search_btn);
        searchButton.setOnClickListener(this);
        appNameButton = (Button)statusBar.findViewById(R.id.app_name);
        appNameButton.setVisibility(View.GONE);
        titleText = (TextView)statusBar.findViewById(R.id.user_name);
        titleText.setText("我的联系卡");
        cardList = (ListView) statusBar.findViewById(R.id.contact_card_list);
        addCardLayout = (RelativeLayout) statusBar.findViewById(R.id.add_new_contacts_card_layout);
        addCardLayout.setOnClickListener(this);
        // Text shown in place of the list when there are no cards.
        emptyText = (TextView) statusBar.findViewById(R.id.no_list_text);
    }

    @Override
    protected void onResume() {
        loadCards(app.getLoginUserId(this) + "");
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_new_contacts_card_layout:
                Intent intent = new Intent(this, RehMAddContactsCardActivity.class);
                // Code "0" tells the form screen to start empty and to create a new card on save.
                intent.putExtra("Code", "0");
                startActivity(intent);
                break;
            case R.id.search_btn:
                finish();
                break;
            default:
                break;
        }
    }

    private void loadCards(String userId) {
        SortedMap<String, String> params = new TreeMap<String, String>();
        params.put("", "app/v1/contact/list?");
        OkHttpManager.getRequest(this, params, new Callback() {
			
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				final String body = response.body().string();
                MyLog.d("response:", body);
                RehMContactsCardActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject json = JSON.parseObject(body);
                        boolean success = json.getBoolean("success");
                        if (success) {
                            cards = Utils.getResults(RehMContactsCardActivity.this, json, ContactCard.class);
                            // With cards, the adapter is rebuilt with position 0 and the list is
                            // shown. With none, the list is hidden and the empty text is set and
                            // shown.
                            if (cards != null && cards.size() > 0) {
                                bindAdapter(0);
                                emptyText.setVisibility(View.GONE);
                                cardList.setVisibility(View.VISIBLE);
                            } else {
                                cardList.setVisibility(View.GONE);
                                emptyText.setVisibility(View.VISIBLE);
                                emptyText.setText("您还没有添加联系卡");
                            }
                        } else {
                            if(json.get("message") != null && !Utils.isEmpty(json.get("message").toString())) {
                                Utils.showToast(json.get("message").toString(), RehMContactsCardActivity.this);
                            }
                        }
                    }
                });
                if (response.body()!= null) {
					response.body().close();
				}
			}
			
					
			@Override
			public void onFailure(Call call, IOException e) {
			}
		});
    }
    
    /**
     * Precondition: position must still index the same card in cards when the reply arrives. For
     * example, with three cards, deleting position 1 leaves two and rebinds the adapter; deleting
     * the only card leaves size 0 and shows the empty text.
     */
    public void deleteCard(final int position, int cardId){
        SortedMap<String, String> params = new TreeMap<String, String>();
        params.put("", "app/v1/contact/"+cardId);
        // The card id goes into the path, which is given both as the empty-key value and as the
        // URL argument.
        OkHttpManager.postJsonLogged("app/v1/contact/"+cardId, params, true, new Callback() {
			
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				final String body = response.body().string();
                MyLog.d("response:", body);
                RehMContactsCardActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject obj = JSON.parseObject(body);
                        boolean success = obj.getBoolean("success");
                        if(success){
                            Utils.showToast("删除成功", RehMContactsCardActivity.this);
                            // The list is changed locally only after the server reports success,
                            // so a failed delete keeps the card on screen.
                            cards.remove(position);
                            if(cards.size() > 0){
                                bindAdapter(0);
                                emptyText.setVisibility(View.GONE);
                                cardList.setVisibility(View.VISIBLE);
                           }else{
                               cardList.setVisibility(View.GONE);
                               emptyText.setVisibility(View.VISIBLE);
                               emptyText.setText("您还没有添加联系卡");
                           }
                        }
                    }
                });
                if (response.body()!= null) {
					response.body().close();
				}
			}
			
					
			@Override
			public void onFailure(Call call, IOException e) {
			}
		});
    }
    
    /**
     * Every call in this class passes 0. A new adapter replaces the old one each time, built over
     * the same cards list.
     */
    public void bindAdapter(int position){
        cardAdapter = new ContactCardAdapter(this, cards, position);
        cardList.setAdapter(cardAdapter);
    }
    
    /**
     * Marks one card as the default with a PUT to app/v1/contact/default/{cardId}. On success only
     * a toast appears, and the cards list and adapter stay as they were.
     */
    public void setDefaultCard(int cardId){
        SortedMap<String, String> params = new TreeMap<String, String>();
        params.put("api_url", "app/v1/contact/default/" + cardId);
        OkHttpManager.putJson("app/v1/contact/default/" + cardId, params, true, new Callback() {
			
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				final String body = response.body().string();
                MyLog.d("response:", body);
                RehMContactsCardActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject json = JSON.parseObject(body);
                        boolean success = json.getBoolean("success");
                        if (success) {
                            Utils.showToast("设置成功", RehMContactsCardActivity.this);
                        }
                    }
                });
                if (response.body()!= null) {
					response.body().close();
				}
			}
			
					
			@Override
			public void onFailure(Call call, IOException e) {
			}
		});
    }
    
}
