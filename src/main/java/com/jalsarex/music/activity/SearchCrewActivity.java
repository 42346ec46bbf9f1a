/*
 * Lets the user search for another user to link and returns the chosen one to the caller as an
 * activity result. The caller passes the current member list as JSON in the "Menbers" extra.
 * Pressing Enter strips spaces from the query and sends it to the search endpoint; the reply
 * either fills the list or shows an empty-state layout. Tapping a result that is not already a
 * member sets RESULT_OK with that user's image, id and nickname and finishes. Tapping an existing
 * member shows a dialog instead.
 */
package com.jalsarex.music.activity;

import android.app.Dialog;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.adapter.MusicerAdapter2;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.entity.Menbers;
import com.jalsarex.music.entity.RmdSingerList;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.task.ApiTask;

import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * 介绍：搜索成员
 */
public class SearchCrewActivity extends BaseActivity implements View.OnClickListener,View.OnKeyListener, AdapterView.OnItemClickListener{

	private EditText searchEdit;
	private String keyword;
	private ImageButton searchBtn;
	private Button cancelBtn;
	private ImageButton clearBtn;
	private TextView userNameText;
	private Button saveBtn;
	private RelativeLayout noDetailLayout;
	private View dialogView;
	/**
	 * Latest search reply, shared by the callback that fills the list and by onItemClick, which
	 * indexes it by position.
	 */
	List<RmdSingerList> searchResults;
	private ListView userList;
	private List<Menbers> members;

	@Override
	public int getLayoutId() {
		return R.layout.fact_search_crew;
	}

	@Override
	public void initView(View view) {

        searchBtn = (ImageButton)view.findViewById(R.id.search_btn);
        searchBtn.setOnClickListener(this);
        userNameText = (TextView)view.findViewById(R.id.user_name);  
        userNameText.setText("关联用户");
        saveBtn = (Button)view.findViewById(R.id.btn_send);
        saveBtn.setVisibility(View.GONE);
        saveBtn.setText("保存");
        // Parsed once at setup and only read by isMember, so the caller must supply the "Menbers"
        // extra for taps to work.
        members = JSONArray.parseArray(this.getIntent().getStringExtra("Menbers"),Menbers.class);
        
        searchEdit = (EditText) view.findViewById(R.id.round);
        searchEdit.addTextChangedListener(searchWatcher);
        searchEdit.setOnKeyListener(this);
        
        cancelBtn = (Button) view.findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(this);
        
        clearBtn = (ImageButton) view.findViewById(R.id.cancel_ic_btn);
        clearBtn.setOnClickListener(this);
        
        userList = (ListView) view.findViewById(R.id.user_list);
        noDetailLayout = (RelativeLayout) view.findViewById(R.id.no_detail_layout);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_btn:
			finish();
			break; 
		case R.id.cancel_ic_btn:
			// The clear icon only empties and unfocuses the field. The cancel button below also
			// hides the empty-state layout and closes the keyboard.
			searchEdit.setText("");  
			searchEdit.clearFocus();  
			break;
		case R.id.cancel_btn:
			searchEdit.setText("");  
			searchEdit.clearFocus();  
			noDetailLayout.setVisibility(View.GONE);
	        Utils.closeInputMethod(this, searchEdit);
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only key-down events act. Enter searches when the field has text and always closes the
		// keyboard.
		if (keyCode == KeyEvent.KEYCODE_ENTER && searchEdit != null && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (!Utils.isEmpty(searchEdit.getText().toString())) {
				searchEdit.onKeyDown(keyCode, event); 
				// Every space is removed, so "a b" is searched as "ab".
				keyword = searchEdit.getText().toString().replaceAll(" ", "");
				searchUsers(keyword);
			}
	        Utils.closeInputMethod(this, searchEdit);
		} else if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (!Utils.isEmpty(searchEdit.getText().toString())) {
				// While there is text, Delete is passed to the field and consumed; with an empty
				// field it falls through.
				searchEdit.onKeyDown(keyCode, event);
				return true;
			}
		} else if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
			finish();
		}
		// Unhandled keys, and Enter and Back after their own handling, go on to the activity's
		// normal key handling.
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 搜索用户
	 */
	private void searchUsers(String keyword) {
		SortedMap<String,String> allNearParams = new TreeMap<String, String>();
		// The endpoint path sits under the empty key, which the TreeMap sorts ahead of keyName.
		allNearParams.put("", "iosNew_getSearchs222.do?");
		allNearParams.put("keyName=", keyword);
		ApiTask getNearTask = new ApiTask(this) {
			@Override
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
				if (result != null && result.get("data") != null) {
				    searchResults = Utils.getResults(SearchCrewActivity.this, result, RmdSingerList.class);
				    // An empty result list and a missing data field both hide the list and show
				    // the empty-state layout.
				    if(searchResults.size() == 0){
				    	userList.setVisibility(View.GONE);
					    noDetailLayout.setVisibility(View.VISIBLE);
				    }else{
					    showSearchResults(searchResults);
						noDetailLayout.setVisibility(View.GONE);
						userList.setVisibility(View.VISIBLE);
				    }
				}else{
					userList.setVisibility(View.GONE);
				    noDetailLayout.setVisibility(View.VISIBLE);
				}
			}
		};
		getNearTask.setHttpMethod("GET");
		getNearTask.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, allNearParams);
		getNearTask.setCache(false);
	}
	
	private void showSearchResults(List<RmdSingerList> searchResults) {
		// A new adapter is set for each search, and the item listener is attached only once
		// results exist.
		MusicerAdapter2 musicerAdapter = new MusicerAdapter2(SearchCrewActivity.this,searchResults);
        userList.setAdapter(musicerAdapter);  
        userList.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Example: a null entry, or a result whose udUserId equals a member's id, opens the
		// dialog. Any other result is returned to the caller and the screen closes.
		if(searchResults.get(position) != null && !isMember(searchResults.get(position).getUdUserId())){
		    Intent intent = new Intent();  
		    intent.putExtra("UserImg", searchResults.get(position).getUdImgurl());
		    intent.putExtra("UserId", searchResults.get(position).getUdUserId()+"");
		    intent.putExtra("UserName", searchResults.get(position).getUdNickname()+"");
		    this.setResult(RESULT_OK, intent); 
		    this.finish(); 
		}else{
			showAlreadyMemberDialog();
		}
	}
	
	/**
	 * Together the three callbacks leave the clear icon visible exactly when the field has text.
	 * It is hidden before each change, shown after it, and hidden again if the result is empty.
	 */
	private TextWatcher searchWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			clearBtn.setVisibility(View.VISIBLE);
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			clearBtn.setVisibility(View.INVISIBLE);
		}
		@Override
		public void afterTextChanged(Editable s) {
			if(s.toString().equals("")){
				clearBtn.setVisibility(View.INVISIBLE);
			}
		}
	};
	
	/**
	 * Linear scan that skips members with a null id and compares by int value; an empty list
	 * yields false.
	 */
	private boolean isMember(int menberId){
		boolean isMenber = false;
		for(int i=0;i<members.size();i++){
			if(members.get(i).getMenberId() != null){
		       if(members.get(i).getMenberId().intValue() == menberId){
		    	   isMenber = true;
		    	   break;
		       }
			}
		}
		return isMenber;
	}
	
	public void showAlreadyMemberDialog() {
		// Its single button only dismisses the dialog, and touching outside does not cancel it.
		final Dialog dialog = new Dialog(SearchCrewActivity.this, R.style.MyDialog);
		dialogView = LayoutInflater.from(SearchCrewActivity.this).inflate(R.layout.dialog_is_add_crew, null);
		Button yesBtn = (Button)dialogView.findViewById(R.id.no_music_btn);
		yesBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(dialogView);
		dialog.getWindow().getAttributes().y = 0;
		dialog.show();
		getWindowManager().getDefaultDisplay();
		// The width comes from a fixed dimension resource and is applied after show().
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = getResources().getDimensionPixelSize(R.dimen.dimen_321_dip);
		dialog.getWindow().setAttributes(params);
	}

}
