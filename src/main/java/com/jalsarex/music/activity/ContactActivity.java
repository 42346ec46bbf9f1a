/*
 * Screen for adding friends from the phone's contacts, with registered users listed apart from
 * plain address-book contacts. initSwipeBack parses both lists from JSON extras and schedules
 * loadTask 500 ms later. onPause cancels that task and onResume posts it again until it has run
 * once. loadLocalContacts refills tContacts, and showContactLists moves any contact whose
 * normalized number matches a registered user name onto that user's row. Pressing Enter searches
 * tContacts into a separate list, and the cancel button brings the full list back.
 */
package com.jalsarex.music.activity;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.jalsarex.music.adapter.ContactAdapter;
import com.jalsarex.music.adapter.ContactsAdapter;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.entity.JalsarexContacts;
import com.jalsarex.music.entity.data.TContact;
import com.jalsarex.music.widget.MyDialog;
import com.jalsarex.music.utils.SearchInContact;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.widget.ObservableScrollView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ContactActivity extends BaseActivity implements View.OnClickListener,View.OnKeyListener {
    private ListView contactList;
    private MyDialog progressDialog;
    /**
     * Both lists start out empty rather than null, so the size checks in showContactLists hold
     * even when no extras are given.
     */
    private List<TContact> tContacts = new ArrayList<TContact>();
    private List<JalsarexContacts> registeredContacts = new ArrayList<JalsarexContacts>();
    private ContactAdapter contactAdapter = null;
    private ContactsAdapter registeredAdapter = null;
    private ListView registeredList, searchList;
    private LinearLayout registeredLayout, contactsLayout;
    private ObservableScrollView scrollView;
    private EditText searchEdit;
    private ImageButton backButton, cancelButton;
    private Button titleButton;
    private TextView titleView, emptyText;
    private RelativeLayout emptyLayout;
    private String keyword;
    /**
     * The handler is created along with the activity, so its posts run on the main thread.
     */
    private final Handler loadHandler = new Handler();
    /**
     * Non-null only until the task first runs. onResume and onPause treat it as a "not loaded yet"
     * flag.
     */
    private Runnable loadTask;
    @Override
    public int getLayoutId() {
        return R.layout.activity_contact;
    }

    @Override
    public void initView(View parentView) {
        backButton = (ImageButton) parentView.findViewById(R.id.search_btn);
        backButton.setOnClickListener(this);
        titleButton = (Button) parentView.findViewById(R.id.app_name);
        titleButton.setVisibility(View.GONE);
        titleView = (TextView) parentView.findViewById(R.id.user_name);
        titleView.setText("添加好友");
        scrollView = (ObservableScrollView) parentView.findViewById(R.id.scrollView1);
        searchEdit = (EditText) parentView.findViewById(R.id.search_friend_edit);
        searchEdit.addTextChangedListener(searchWatcher);
        searchEdit.setOnKeyListener(this);
        searchEdit.clearFocus();
        cancelButton = (ImageButton) parentView.findViewById(R.id.cancel_ic_btn);
        cancelButton.setOnClickListener(this);
        contactList = (ListView) parentView.findViewById(R.id.contact_list);
        registeredList = (ListView) parentView.findViewById(R.id.registered_list);
        searchList = (ListView) parentView.findViewById(R.id.search_list);
        registeredLayout = (LinearLayout) parentView.findViewById(R.id.registered_layout);
        // Stays hidden until showContactLists finds registered users.
        registeredLayout.setVisibility(View.GONE);
        emptyLayout = (RelativeLayout) parentView.findViewById(R.id.no_detail_layout);
        emptyText = (TextView) parentView.findViewById(R.id.no_dynamic_txt);
        Date date = new Date();
        // Stores the current time in milliseconds under "read_time" and marks "getContents".
        app.putPreference("read_time", date.getTime()+"");
        app.putPreference("getContents", "geted");


    }

    @Override
    public void initSwipeBack(final Context context) {
        // Registered contacts come from a JSON extra. tContacts from an extra is replaced later in
        // loadLocalContacts, which rebuilds it from app.
        if(!Utils.isEmpty(getIntent().getStringExtra("jalsarexContactses"))) {
            registeredContacts = JSONArray.parseArray(getIntent().getStringExtra("jalsarexContactses"), JalsarexContacts.class);
        }
        if(!Utils.isEmpty(getIntent().getStringExtra("tContacts"))) {
            tContacts = JSONArray.parseArray(getIntent().getStringExtra("tContacts"), TContact.class);
        }
        // The task clears loadTask first, so a later onResume does not post it again. The cast
        // requires the context passed in to be a FragmentActivity.
        loadTask = new Runnable(){
            public void run() {
                loadTask = null;
                progressDialog = MyDialog.newInstance(false);
                progressDialog.show(((FragmentActivity)context).getSupportFragmentManager(), "loading");
                loadLocalContacts();
            }
        };
        loadHandler.postDelayed(loadTask, 500);
        super.initSwipeBack(context);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Removes any pending post before re-posting, so at most one copy of the task is queued.
        if(loadTask != null) {
            loadHandler.removeCallbacks(loadTask);
            loadHandler.postDelayed(loadTask, 500);
        }
    }
    @Override
    protected void onPause() {
        // Cancels a load still waiting, so its dialog does not open while the screen is paused.
        // onResume schedules it again.
        if(loadTask != null)
            loadHandler.removeCallbacks(loadTask);
        super.onPause();
    }
    public void loadLocalContacts(){
        // When app has no cached contacts, one of the load calls runs instead, chosen by SDK
        // level. tContacts stays the empty list here, so showContactLists then only shows
        // the registered entries.
        tContacts = new ArrayList<TContact>();
        if(app.getTContacts() != null){
            tContacts = app.getTContacts();
        }else if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
           app.loadContactsLegacy();
        }else{
            app.loadContacts(ContactActivity.this);
        }

        showContactLists();
    }
    /**
     * Compares every registered user's name with every contact's number after
     * Utils.getLegalNumBer. A match copies the contact's name onto the registered entry and drops
     * that contact from tContacts, so it is shown only in the registered list.
     */
    private void showContactLists(){
        if(registeredContacts.size() > 0 && tContacts.size() > 0){
            for(int i  = 0; i < registeredContacts.size(); i++){
                for(int j = 0; j < tContacts.size(); j++){
                    if(registeredContacts.get(i).getUserName().equals(Utils.getLegalNumBer(tContacts.get(j).getContactsNumber()))){
                        registeredContacts.get(i).setContactsName(tContacts.get(j).getContactName());
                        tContacts.remove(j);
                    }
                }
            }
        }
        if(registeredContacts.size() > 0) {
            registeredLayout.setVisibility(View.VISIBLE);
            registeredAdapter = new ContactsAdapter(ContactActivity.this, registeredContacts);
            registeredList.setAdapter(registeredAdapter);
            app.setListViewHeight(registeredList, 1);
        }else
            registeredLayout.setVisibility(View.GONE);
        // With no plain contacts left, contactList keeps whatever adapter it had before.
        if(tContacts.size() > 0) {
            contactAdapter = new ContactAdapter(ContactActivity.this, tContacts);
            contactList.setAdapter(contactAdapter);
            app.setListViewHeight(contactList, 1);
        }

        // The dialog exists only when the call came through loadTask.
        if(progressDialog != null)
        progressDialog.dismiss();

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Cancel clears the search, hides the result and empty views, and rebuilds contactList
            // over the full tContacts.
            case R.id.cancel_ic_btn:
                searchEdit.setText("");
                searchEdit.clearFocus();
                searchList.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);
                contactAdapter = new ContactAdapter(ContactActivity.this, tContacts);
                contactList.setAdapter(contactAdapter);
                app.setListViewHeight(contactList, 1);
                break;
            case R.id.search_btn:
                finish();
                break;
            default:break;
        }
    }
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event){
        // On Enter key-down with text present, the key goes to the field and spaces are removed,
        // so "138 0" becomes "1380" before searching. The keyboard closes even when the field is
        // empty.
        if (keyCode == KeyEvent.KEYCODE_ENTER && searchEdit != null && event.getAction() == KeyEvent.ACTION_DOWN) {
            if(!Utils.isEmpty(searchEdit.getText().toString())) {
                searchEdit.onKeyDown(keyCode, event);
                keyword =  searchEdit.getText().toString().replaceAll(" ", "");
                searchContacts(keyword);
            }
            Utils.closeInputMethod(ContactActivity.this, searchEdit);
        } else if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
            if(!Utils.isEmpty(searchEdit.getText().toString())){
                searchEdit.onKeyDown(keyCode, event);
                return true;
            }

        } else if (keyCode == KeyEvent.KEYCODE_BACK&& event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
        }
        // Otherwise the key is passed on to the activity's onKeyDown.
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Hides the scroll view in both branches until the cancel button restores it. No match shows
     * emptyLayout with the keyword in the message.
     */
    private void searchContacts(String keyword){
        List<TContact> searchedTContacts = SearchInContact.search(keyword, tContacts);
        scrollView.setVisibility(View.GONE);
        if(searchedTContacts.size() >0) {
            searchList.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            // contactAdapter now points at the search results, which is why cancel builds a fresh
            // adapter over tContacts.
            contactAdapter = new ContactAdapter(ContactActivity.this, searchedTContacts);
            searchList.setAdapter(contactAdapter);
            app.setListViewHeight(searchList, 1);
        }else {
            searchList.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            emptyText.setText("没有搜索到“"+keyword+"”相关的联系人");

        }
    }
    /**
     * Calls arrive in the order before, on, after. Each edit therefore hides and then shows the
     * cancel button, and afterTextChanged hides it again only when the text is empty.
     */
    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            cancelButton.setVisibility(View.VISIBLE);
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            cancelButton.setVisibility(View.INVISIBLE);
        }
        @Override
        public void afterTextChanged(Editable s) {
            if(s.toString().equals("")){
                cancelButton.setVisibility(View.INVISIBLE);
            }
        }
    };
}
