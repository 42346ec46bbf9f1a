/*
 * Form for creating or editing one contact card, holding a name, a member count, a phone number
 * and a default flag. The "Code" extra picks the mode: "1" pre-fills the form from the card extras
 * in initView. On save, "0" leads to addContact, and any other value leads to updateContact with
 * the stored cardId. Both requests copy the current field values into JSON parameters and, when
 * the reply reports success, show a toast and finish.
 */
package com.jalsarex.music.activity;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.net.OkHttpManager;
import com.jalsarex.music.utils.MyLog;
import com.jalsarex.music.utils.Utils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;
import java.util.SortedMap;
import java.util.TreeMap;

public class RehMAddContactsCardActivity extends BaseActivity implements View.OnClickListener {

    private Button saveButton;
    private TextView titleText;
    private ImageButton searchButton;
    private EditText contactNameInput;
    private EditText crewNumInput;
    private EditText phoneInput;
    private ToggleButton mainToggle;
    /**
     * These three strings hold the form values; saveContactCard overwrites them from the inputs
     * before addContact or updateContact reads them as fields.
     */
    private String contractPhone;
    private String contactName;
    private String memberCount;
    /**
     * Set only in edit mode, from the "cardId" extra; in add mode it stays null.
     */
    private String cardId;
    /**
     * Mirrors the toggle. It is seeded from the "isDefault" extra in edit mode and read again from
     * the toggle on every save.
     */
    private boolean isDefault = false;
    
    @Override
    public int getLayoutId() {
        return R.layout.fact_add_contact_card;
    }

    @Override
    public void initView(View statusBar) {
        searchButton = (ImageButton)statusBar.findViewById(R.id.search_btn);
        searchButton.setOnClickListener(this);
        titleText = (TextView)statusBar.findViewById(R.id.user_name);
        titleText.setText("新增联系卡");
        saveButton = (Button)statusBar.findViewById(R.id.btn_send);
        saveButton.setText("保存");
        saveButton.setBackgroundResource(R.color.transparent);
        saveButton.setTextColor(Color.parseColor("#000000"));
        saveButton.setOnClickListener(this);
        saveButton.setVisibility(View.VISIBLE);
        contactNameInput = (EditText) statusBar.findViewById(R.id.edit_contact_name);
        crewNumInput = (EditText) statusBar.findViewById(R.id.edit_crew_num);
        phoneInput = (EditText) statusBar.findViewById(R.id.edit_contact_phone_num);
        mainToggle = (ToggleButton) statusBar.findViewById(R.id.toggle_main);
        // Edit mode takes every pre-filled value from the extras passed by the caller. In add mode
        // ("0") the inputs start empty.
        if(getIntent().getStringExtra("Code").equals("1")){
        	cardId = getIntent().getStringExtra("cardId");
        	contactName = getIntent().getStringExtra("contactName");
        	memberCount = getIntent().getStringExtra("memberCount");
        	contractPhone = getIntent().getStringExtra("contractPhone");
        	System.out.println("____________________dflja;ldfjoa"+getIntent().getStringExtra("isDefault"));
        	// The default flag arrives as text, and only the exact string "true" checks the
        	// toggle; any other value leaves it off.
        	if(getIntent().getStringExtra("isDefault").equals("true")){
        		mainToggle.setChecked(true);
        		isDefault = true;
        	} else {
        		mainToggle.setChecked(false);
        		isDefault = false;
        	}
        	contactNameInput.setText(contactName);
        	crewNumInput.setText(memberCount);
        	phoneInput.setText(contractPhone);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_btn:
                finish();
                break;
            case R.id.btn_send:
                saveContactCard();
                break;
            default:
                break;
        }
    }

    /**
     * Copies the fields, then adds or updates depending on "Code".
     */
    private void saveContactCard() {
    	// Inputs are read again at save time, so any edits made after pre-filling are what gets
    	// sent.
    	contactName = contactNameInput.getText().toString();
    	memberCount = crewNumInput.getText().toString();
    	contractPhone = phoneInput.getText().toString();
    	if(mainToggle.isChecked()){
    		isDefault = true;
    	} else {
    		isDefault = false;
    	}
        // All three texts must be non-empty according to Utils.isEmpty; the toggle plays no part
        // in validation. For example, a name and a phone with a blank member count only produce
        // the empty-content toast.
        if (!Utils.isEmpty(contactName) && !Utils.isEmpty(memberCount) && !Utils.isEmpty(contractPhone)) {
        	// Only "0" means add; "1", or any other code, goes to updateContact.
        	if(getIntent().getStringExtra("Code").equals("0")){
        		addContact(app.getLoginUserId(this)+"",isDefault);
        	} else {
        		updateContact(cardId,isDefault);
        	}
        } else {
            Utils.showToast("内容不能为空", RehMAddContactsCardActivity.this);
        }
    }
    
    private void addContact(String userId,boolean isDefault){
        SortedMap<String, String> params = new TreeMap<String, String>();
    	// The path is carried in the map under "api_url" and is also passed to postJson as its own
    	// argument. isDefault is sent as the text "true" or "false".
    	params.put("api_url", "app/v1/contact/");
        params.put("contactName", contactName);
        params.put("memberCount", memberCount);
        params.put("contractPhone", contractPhone);
        params.put("isDefault", isDefault+"");
        OkHttpManager.postJson("app/v1/contact/", params, true, new Callback() {
			
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// The body is copied to a string on the callback thread, so the main-thread
				// runnable can parse it after the response is closed.
				final String body = response.body().string();
                MyLog.d("response:", body);
                RehMAddContactsCardActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject json = JSON.parseObject(body);
                        boolean success = json.getBoolean("success");
                        // Only a successful reply leads to a toast and finish; a reply with
                        // success false leaves the form open with no message.
                        if (success) {
                            Utils.showToast("设置成功", RehMAddContactsCardActivity.this);
                            finish();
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
    
    private void updateContact(String cardId, boolean isDefault){
        SortedMap<String, String> params = new TreeMap<String, String>();
    	// The card id is appended to the path, so the update goes to app/v1/contact/{cardId}
    	// through putJson.
    	params.put("api_url", "app/v1/contact/" + cardId);
        params.put("contactName", contactName);
        params.put("memberCount", memberCount);
        params.put("contractPhone", contractPhone);
        params.put("isDefault", isDefault+"");
        OkHttpManager.putJson("app/v1/contact/" + cardId, params, true, new Callback() {
			
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				final String body = response.body().string();
                MyLog.d("response:", body);
                RehMAddContactsCardActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject json = JSON.parseObject(body);
                        boolean success = json.getBoolean("success");
                        if (success) {
                            Utils.showToast("修改成功", RehMAddContactsCardActivity.this);
                            // After this finish, the contact card list screen reloads its cards in
                            // its own onResume when it comes back to the front.
                            finish();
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
