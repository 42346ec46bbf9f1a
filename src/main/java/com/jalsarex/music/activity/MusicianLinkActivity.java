/*
 * Lists a musician's links to other social platforms and lets the user add new ones. initView sets
 * up a title bar that shows only the save button, an add row, and a hidden edit panel.
 * initSwipeBack loads the header image and fetches the links for superId; showLinks then builds a
 * new adapter from the links list. Tapping the add row reveals the edit panel and sets editing,
 * which the save button needs before it checks the two inputs and posts a new link. After the
 * reply, addLink hides the panel, clears the inputs and reloads the list from the server. The
 * public deleteLink posts a removal by link id and then drops the entry at the given index from
 * the local list.
 */
package com.jalsarex.music.activity;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.adapter.LinkListAdapter;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.entity.MusicianLink;
import com.jalsarex.music.utils.ListScrollUtil;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.images.AsyncImageLoader;
import com.jalsarex.music.utils.images.UseImageView;
import com.jalsarex.music.utils.task.ApiTask;

import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class MusicianLinkActivity extends BaseActivity implements View.OnClickListener{

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		// Entering edit mode shows the input panel and swaps the title bar so that only the send
		// button stays visible.
		case R.id.add_schueduly_layout:
			editLinkLayout.setVisibility(View.VISIBLE);
			commonButton.setVisibility(View.GONE);
			playerButton.setVisibility(View.GONE);
			sendButton.setVisibility(View.VISIBLE);
			editing = true;
			break;
		case R.id.btn_send:
			// Save has no effect until the add row has set editing.
			if(editing){
				// A blank platform name or link shows a toast and returns before any request is
				// sent.
				if((linkNameInput.getText().toString() == null)||Utils.isEmpty(linkNameInput.getText().toString())){
					Utils.showToast("平台名称不能为空", MusicianLinkActivity.this);
					return;
				}
				if((linkUrlInput.getText().toString() == null)||Utils.isEmpty(linkUrlInput.getText().toString())){
					Utils.showToast("平台链接不能为空", MusicianLinkActivity.this);
					return;
				}
				// The musician's superId is sent as the owner of the new link, under the
				// pingUserid field.
				addLink(superId,linkNameInput.getText().toString(),linkUrlInput.getText().toString());
			}
			break;
		default:
			break;
		}
	}
	
	private ListView linkList;
	private String superId;
	private UseImageView backgroundImg;
	private ImageButton backButton;
	private ImageButton commonButton;
	private Button playerButton;
	private Button sendButton;
	private TextView musicianNameView;
	private List<MusicianLink> links;
	private LinkListAdapter linkAdapter;
	private LinearLayout addLayout;
	private RelativeLayout editLinkLayout;
	private EditText linkNameInput;
	private EditText linkUrlInput;
	
	/**
	 * This is set by tapping the add row and checked by the save button.
	 */
	private boolean editing = false;

	@Override
	public int getLayoutId() {
		return R.layout.fact_musician_link;
	}

	@Override
	public void initView(View view) {
		
		backButton = (ImageButton)view.findViewById(R.id.back_btn);
		backButton.setOnClickListener(this);
		
		commonButton = (ImageButton)view.findViewById(R.id.btn_common);
		playerButton = (Button)view.findViewById(R.id.btn_player);
		sendButton = (Button)view.findViewById(R.id.btn_send);
		// The send button is relabelled as a save action for this screen.
		sendButton.setText("保存");
		sendButton.setOnClickListener(this);
		commonButton.setVisibility(View.GONE);
		playerButton.setVisibility(View.GONE);
		sendButton.setVisibility(View.VISIBLE);
		
		superId = getIntent().getStringExtra("superId");
		linkList = (ListView)view.findViewById(R.id.musician_link_list);
		musicianNameView = (TextView)view.findViewById(R.id.musician_name);
		musicianNameView.setText("分享"+ getIntent().getStringExtra("musicianName") +"的其他社交平台");
		backgroundImg = (UseImageView)view.findViewById(R.id.background_img);		
		addLayout = (LinearLayout)view.findViewById(R.id.add_schueduly_layout);
		addLayout.setVisibility(View.VISIBLE);
		addLayout.setOnClickListener(this);
		
		editLinkLayout = (RelativeLayout)view.findViewById(R.id.edit_link_layout);
		editLinkLayout.setVisibility(View.GONE);
		linkNameInput = (EditText)view.findViewById(R.id.link_name);
		linkUrlInput = (EditText)view.findViewById(R.id.link_url);
	}

	@Override
	public void initSwipeBack(Context context) {
		AsyncImageLoader imageLoader15 = new AsyncImageLoader(this);
		imageLoader15.showImageAsync(backgroundImg, "https://media.example/" + getIntent().getStringExtra("nowImg"), R.drawable.icon_topic_img);
		
		loadLinks(superId);
		super.initSwipeBack(context);
	}
	
	private void loadLinks(String superId){
		SortedMap<String, String> mMap = new TreeMap<String, String>();
		mMap.put("", "newMusicerAction_getPinTais.do?");
		mMap.put("superId=", superId);
		ApiTask myApiTask = new ApiTask(this){
			@Override
			protected void onPostExecute(JSONObject json) {
				super.onPostExecute(json);
				// links is replaced only when the reply carries data. An empty list skips
				// showLinks, so any adapter already shown stays in place.
				if(json != null&&json.get("data") != null){
					
					links = Utils.getResults(MusicianLinkActivity.this, json, MusicianLink.class);
					if(links.size() > 0){
						showLinks(links);						
					}
				}
			}
		};
		myApiTask.setHttpMethod("GET");
		myApiTask.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, mMap);
	}
	
	/**
	 * A new adapter is built on every call; both the initial load and deleteLink redraw through
	 * here.
	 */
	private void showLinks(List<MusicianLink> links){
		linkAdapter  = new LinkListAdapter(this, links);
		linkList.setAdapter(linkAdapter);
		ListScrollUtil.setListViewHeightBasedOnChildren(linkList, this, 0);
	}
	
	
	/**
	 * index must be the link's position in links, because the reply handler removes that position.
	 * pingId is sent under the superId key.
	 */
	public void deleteLink(final int index, String pingId){
		SortedMap<String, String> mMap = new TreeMap<String, String>();
		mMap.put("", "newMusicerAction_doDeletePinTai.do?");
		mMap.put("superId=", pingId);
		ApiTask myApiTask = new ApiTask(this){
			@Override
			protected void onPostExecute(JSONObject json) {
				super.onPostExecute(json);
				if(json != null&&json.get("data") != null){
					
					// The code field is compared as a string against "000000" to choose the
					// success toast; any other code shows the server's msg instead.
					if(json.get("code").toString().equals("000000")){
						Utils.showToast("删除成功", MusicianLinkActivity.this);
					}else{
						Utils.showToast(json.get("msg").toString(), MusicianLinkActivity.this);
					}
					
					// The local entry is removed whenever the reply carries data, whichever toast
					// was shown.
					editLinkLayout.setVisibility(View.GONE);
					links.remove(index);
					showLinks(links);						
				}
			}
		};
		myApiTask.setHttpMethod("POST");
		myApiTask.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, mMap);
		myApiTask.setCache(false);		
	}
	
	private void addLink(String userId,String name,String url){
		SortedMap<String, String> mMap = new TreeMap<String, String>();
		mMap.put("", "newMusicerAction_doIndsertPinTai.do?");
		// The three myPing fields carry the owner id, the platform name and the URL entered in the
		// edit panel.
		mMap.put("myPing.pingUserid=", userId);
		mMap.put("myPing.pingName=", name);
		mMap.put("myPing.pingUrl=", url);
		ApiTask myApiTask = new ApiTask(this){
			@Override
			protected void onPostExecute(JSONObject json) {
				super.onPostExecute(json);
				if(json != null&&json.get("data") != null){
					
					if(json.get("code").toString().equals("000000")){
						Utils.showToast("添加成功", MusicianLinkActivity.this);
					}else{
						Utils.showToast(json.get("msg").toString(), MusicianLinkActivity.this);
					}
					
					editLinkLayout.setVisibility(View.GONE);
					linkNameInput.setText("");
					linkUrlInput.setText("");
					editing = true;
					// Instead of appending the new link locally, the whole list is fetched again
					// so that the server's copy is shown.
					loadLinks(superId);						
				}
			}
		};
		myApiTask.setHttpMethod("POST");
		myApiTask.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, mMap);
		myApiTask.setCache(false);		
	}
	
}
