/*
 * Shows a musician's performance schedule and lets the logged-in owner add and delete entries.
 * initView reads the superId, musicianName and Code intent extras, wires the views and picks view
 * or management mode. initSwipeBack loads the nowImg background and the first schedule list.
 * loadSchedules, addSchedule and deleteSchedule each send a POST through an ApiTask and handle the
 * reply in onPostExecute, which redraws the list through showSchedules. The dates list and the
 * code flag are shared state: showSchedules rebuilds the adapter from both, and delete positions
 * index into dates. A save is accepted only after showDatePickerDialog has stored a valid
 * selectedDate.
 */
package com.jalsarex.music.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.text.format.Time;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.adapter.ScheduleAdapter;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.entity.MusicianDate;
import com.jalsarex.music.utils.ListScrollUtil;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.images.AsyncImageLoader;
import com.jalsarex.music.utils.images.UseImageView;
import com.jalsarex.music.utils.task.ApiTask;

import java.util.Calendar;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class MusicianScheduleActivity extends BaseActivity implements View.OnClickListener {

	private String superId;
	private ImageButton backButton;
	private ImageButton commonButton;
	private Button playerButton;
	private Button sendButton;
	private Button settingMusicButton;
	private TextView nameText;
	private ListView albumList;
	private UseImageView backgroundImg;
	/**
	 * Last loaded schedule list. Delete positions from showDeleteDialog index into it, and a
	 * successful delete removes that entry in place.
	 */
	private List<MusicianDate> dates;
	private RelativeLayout settingLayout;
	private LinearLayout addScheduleLayout;
	private View addView;
	/**
	 * True while the add form is open. The save button submits only while it is set, and a reply
	 * to an add that carries data clears it.
	 */
	private boolean adding = false;
	private RelativeLayout addLayout;
	private TextView dateEdit;
	/**
	 * Date accepted by the picker, written as year-month-day with a 1-based month and no zero
	 * padding. It stays null until the first accepted pick, and saving requires it.
	 */
	private String selectedDate;
	private EditText linkEdit;
	private EditText detailEdit;
	private EditText remarkEdit;
	private RelativeLayout noDetailLayout;
	private TextView noDetailText;
	/**
	 * Mode flag from the Code extra. "1" turns on the management controls, and every
	 * ScheduleAdapter that showSchedules builds receives it.
	 */
	private String code;
	private ScheduleAdapter scheduleAdapter;
	@Override
	public int getLayoutId() {
		return R.layout.fact_musician_schedule;
	}

	@Override
	public void initView(View view) {
		backButton=(ImageButton) view.findViewById(R.id.back_btn);
		backButton.setOnClickListener(this);
		commonButton=(ImageButton) view.findViewById(R.id.btn_common);
		playerButton=(Button) view.findViewById(R.id.btn_player);
		sendButton=(Button) view.findViewById(R.id.btn_send);
		sendButton.setText("保存");
		sendButton.setOnClickListener(this);
		superId=getIntent().getStringExtra("superId");
		nameText=(TextView) view.findViewById(R.id.musician_name);
		albumList=(ListView) view.findViewById(R.id.musician_album_list);
		albumList.setFocusable(false);
		backgroundImg=(UseImageView) view.findViewById(R.id.background_img);
		nameText.setText(getIntent().getStringExtra("musicianName")+"的演出日程");
		settingMusicButton=(Button) view.findViewById(R.id.musician_setting_music_btn);
		settingMusicButton.setText("管理日程");
		settingMusicButton.setOnClickListener(this);
		settingLayout=(RelativeLayout) view.findViewById(R.id.musician_setting_layout);
		addScheduleLayout=(LinearLayout) view.findViewById(R.id.add_schueduly_layout);
		addScheduleLayout.setOnClickListener(this);
		addView=view.findViewById(R.id.musician_add_sch_view);
		commonButton.setVisibility(View.VISIBLE);
		playerButton.setVisibility(View.VISIBLE);
		// Outside management mode the save button is hidden and the common and player buttons are
		// shown; the branch below reverses this.
		sendButton.setVisibility(View.GONE);
		code=getIntent().getStringExtra("Code");
		// Management mode starts at once only when the profile belongs to the logged-in user and
		// Code is "1". An owner with any other Code keeps the manage button to switch in later,
		// and any other user has it hidden.
		if (superId.equals(""+app.getLoginUserId(this))) {
			if(code.equals("1")){
				settingMusicButton.setVisibility(View.INVISIBLE);
				settingLayout.setVisibility(View.VISIBLE);
				addScheduleLayout.setVisibility(View.VISIBLE);
				addView.setVisibility(View.VISIBLE);
				commonButton.setVisibility(View.GONE);
				playerButton.setVisibility(View.GONE);
				sendButton.setVisibility(View.VISIBLE);
				nameText.setText("管理"+getIntent().getStringExtra("musicianName")+"的演出日程");
			}
		}else {
			settingMusicButton.setVisibility(View.INVISIBLE);
		}
		addLayout=(RelativeLayout) view.findViewById(R.id.sch_add_layout);
		dateEdit=(TextView) view.findViewById(R.id.sch_date_edit);
		dateEdit.setOnClickListener(this);
		detailEdit=(EditText) view.findViewById(R.id.sch_detail_edit);
		linkEdit=(EditText) view.findViewById(R.id.sch_link_edit);
		remarkEdit=(EditText) view.findViewById(R.id.sch_remark_edit);
		noDetailLayout=(RelativeLayout) view.findViewById(R.id.no_detail_layout);
		noDetailText=(TextView) view.findViewById(R.id.no_detail_txt);
	}

	@Override
	public void initSwipeBack(Context context) {
		AsyncImageLoader imageLoader = new AsyncImageLoader(this);
	     imageLoader.showImageAsync(backgroundImg,"https://www.app.example/"+getIntent().getStringExtra("nowImg"), R.drawable.icon_topic_img);	
		// The first schedule load starts here, before the base class's initSwipeBack runs.
		loadSchedules(superId);
		super.initSwipeBack(context);
	}
	/**
	 * Requests the schedule list for superId without a progress indicator. The empty key sorts
	 * before every "name=" key in the TreeMap, so the endpoint entry comes first in iteration
	 * order. Only a reply with a non-null data field replaces dates and redraws; a null reply or
	 * missing data leaves the current list on screen.
	 */
	private void loadSchedules(String superId) {
		SortedMap<String,String> sortedMap1 = new TreeMap<String,String>();
		   sortedMap1.put("", "newMusicerAction_getDates.do?");
		   sortedMap1.put("superId=", superId);
		   ApiTask task = new ApiTask(this) {
			
			@Override
			protected void onPostExecute(JSONObject json) {
				super.onPostExecute(json);
				if (json != null && json.get("data") != null ) {
					dates=Utils.getResults(MusicianScheduleActivity.this,json,MusicianDate.class);
					showSchedules(dates);
				}
			}
		  };
		  task.setShowProgress(false);
		  task.setHttpMethod("POST");
	      task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, sortedMap1);
		  task.setCache(false);
	}
	

	/**
	 * Builds a fresh ScheduleAdapter from the given list and the current code on every call, so a
	 * mode switch or a delete shows up on redraw. The height helper runs after setAdapter, once
	 * the list holds the new adapter. An empty list hides the ListView and shows the no-schedule
	 * message instead.
	 */
	private void showSchedules(List<MusicianDate> dates2) {
		if(dates2.size() > 0){
			albumList.setVisibility(View.VISIBLE);
			noDetailLayout.setVisibility(View.GONE);
			scheduleAdapter=new ScheduleAdapter(MusicianScheduleActivity.this, dates2,code);
			albumList.setAdapter(scheduleAdapter);
			ListScrollUtil.setListViewHeightBasedOnChildren(albumList,MusicianScheduleActivity.this,0);
		}else {
			albumList.setVisibility(View.GONE);
			noDetailLayout.setVisibility(View.VISIBLE);
			noDetailText.setText("暂时没有演出日程");
		}
		
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.back_btn:
			finish();
			break;
		 // Switches an owner into management mode in place. Setting code to "1" makes every
		 // adapter rebuilt from here on use the management mode.
		 case R.id.musician_setting_music_btn:
			 settingMusicButton.setVisibility(View.INVISIBLE);
			 settingLayout.setVisibility(View.VISIBLE);
			 addScheduleLayout.setVisibility(View.VISIBLE);
			 commonButton.setVisibility(View.GONE);
			 playerButton.setVisibility(View.GONE);
			 sendButton.setVisibility(View.VISIBLE);
			 code="1";
			 // Redraws the list with code "1" so the rows show their edit controls. If no load has
			 // filled dates yet, the list is left as it is.
			 if (dates != null) {
				 showSchedules(dates);
			 }
			 nameText.setText("管理"+getIntent().getStringExtra("musicianName")+"的演出日程");
		default:
			break;
		// Opens the add form and sets adding, so the next save click is submitted.
		case R.id.add_schueduly_layout:
			 adding=true;
			 addLayout.setVisibility(View.VISIBLE);
			 addView.setVisibility(View.VISIBLE);
			 commonButton.setVisibility(View.GONE);
			 playerButton.setVisibility(View.GONE);
			 sendButton.setVisibility(View.VISIBLE);
			break;
		case R.id.sch_date_edit:
			showDatePickerDialog();
			break;
		// The detail text is checked first and the chosen date second, so an empty detail is
		// reported even when no date is set. Clicks while not adding do nothing.
		case R.id.btn_send:
			if (adding) {
				if(detailEdit.getText().toString()!=null && !Utils.isEmpty(detailEdit.getText().toString())){
					if(!Utils.isEmpty(selectedDate)){
						addSchedule(superId,selectedDate,detailEdit.getText().toString(),
								linkEdit.getText().toString(),remarkEdit.getText().toString());
					}else {
						Utils.showToast("请选择时间", MusicianScheduleActivity.this);
					}
					
				}else {
					Utils.showToast("日程概况不能为空", MusicianScheduleActivity.this);
				}
			}
			
			
		}
	}
	/**
	 * Posts a new entry: string is the detail sent as musicerMark, string2 the link sent as
	 * musicerUrl, and string3 the remark. Any reply with a data field, whether or not its code is
	 * 000000, clears and hides the form, resets adding and reloads the list from the server. A
	 * reply without data leaves the form filled in.
	 */
	private void addSchedule(final String superId2, String selectedDate2,
			String string, String string2, String string3) {
		SortedMap<String,String> sortedMap1 = new TreeMap<String,String>();
		   sortedMap1.put("", "newMusicerAction_doIndsertDate.do?");
		   sortedMap1.put("myDate.musicerUserid=", superId2);
		   sortedMap1.put("myDate.musicerDay=", selectedDate2);
		   sortedMap1.put("myDate.musicerMark=", string);
		   sortedMap1.put("myDate.musicerUrl=", string2);
		   sortedMap1.put("myDate.remark=", string3);
		   ApiTask task = new ApiTask(this) {
			
			@Override
			protected void onPostExecute(JSONObject json) {
				super.onPostExecute(json);
				if (json != null && json.get("data") != null ) {
					if(json.get("code").toString().equals("000000")){
						Utils.showToast("添加成功", MusicianScheduleActivity.this);
					  }else {
						  Utils.showToast(json.get("msg").toString(), MusicianScheduleActivity.this);
					  }
					remarkEdit.setText("");
					detailEdit.setText("");
					linkEdit.setText("");
					// Only the field text goes back to its prompt; selectedDate keeps the last
					// picked value.
					dateEdit.setText("请选择时间");
					addLayout.setVisibility(View.GONE);
					addView.setVisibility(View.GONE);
					adding=false;
					loadSchedules(superId2);
				}
			}
		  };
		  task.setShowProgress(false);
		  task.setHttpMethod("POST");
	      task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, sortedMap1);
		  task.setCache(false);
	
		
	}
	 /**
	  * Picker values, updated only by the date-change listener. They start at 0, which the confirm
	  * check rejects as past, and they keep their last values between dialog openings.
	  */
	 private int selectedYear = 0;
	    private int selectedMonth = 0;
	    private int selectedDay = 0;
	    private DatePicker datePicker;
	    private Button quitButton;
	    private Dialog dialog;
	    private View dialogView;
	@SuppressLint("NewApi")
	private void showDatePickerDialog() {
		dialog = new Dialog(this,
				R.style.ActionSheetDialogStyle);
		dialogView = LayoutInflater.from(this)
				.inflate(R.layout.dialog_datapicker, null);
		Calendar now = Calendar.getInstance();
		datePicker=(DatePicker) dialogView.findViewById(R.id.data_picker);
		datePicker.init(
		        now.get(Calendar.YEAR),
		        now.get(Calendar.MONTH),
		        now.get(Calendar.DAY_OF_MONTH),
		         new DatePicker.OnDateChangedListener() { 
				   @Override 
				   public void onDateChanged(DatePicker view, int year, 
				     int monthOfYear,int dayOfMonth) { 
					   selectedYear = year; 
						selectedMonth = monthOfYear; 
						selectedDay = dayOfMonth; 
				   } 
				  }); 
		this.quitButton=(Button) dialogView.findViewById(R.id.btn_quit);
		quitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 只接受今天之后的日期
				Time time=new Time();
				time.setToNow();
				Calendar.getInstance();
				if(time.year > selectedYear){
					Utils.showToast("请选择大于当前时间的日期",
							MusicianScheduleActivity.this);
				}else if(time.year == selectedYear ){
					// Time.month and the picker's monthOfYear are both 0-based, so they compare
					// directly; only the stored string adds 1.
					if(selectedMonth <time.month){
						Utils.showToast("请选择大于当前时间的日期", MusicianScheduleActivity.this);
					}else if(selectedMonth ==time.month ){
						// Within the current month the day must be strictly greater, so today
						// itself is refused.
						if(selectedDay>time.monthDay){
							selectedDate=selectedYear+"-"+(selectedMonth+1)+"-"+selectedDay;
							dateEdit.setText(selectedDate);
							dialog.dismiss();
						}else {
							Utils.showToast("请选择大于当前时间的日期", MusicianScheduleActivity.this);
						}
					}else {
						selectedDate=selectedYear+"-"+(selectedMonth+1)+"-"+selectedDay;
						dateEdit.setText(selectedDate);
						dialog.dismiss();
					}
					
				}else {
					selectedDate=selectedYear+"-"+(selectedMonth+1)+"-"+selectedDay;
					dateEdit.setText(selectedDate);
					dialog.dismiss();
				}
				
			}
			
		});
	
		// Tapping outside closes the dialog without setting a date.
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(dialogView);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.y = 0;
		dialogWindow.setAttributes(lp);
		dialog.show();
		//设置dialog中布局大小
		Display d = this.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp1 = dialog.getWindow().getAttributes();
		// The width is set to the full display width after show(), through the window's
		// attributes.
		lp1.width = d.getWidth();
		dialog.getWindow().setAttributes(lp1);

	
	}
	
	/**
	 * Asks for confirmation before deleting the entry at position in dates. Only the OK button
	 * calls deleteSchedule, and an outside tap does not dismiss the dialog. Its width comes from
	 * the dimen_373_dip resource and is applied after show().
	 */
	public void showDeleteDialog(final int position) {
		final Dialog ondelDialog = new Dialog(this, R.style.MyDialog);
		View view = LayoutInflater.from(this).
				inflate(R.layout.dialog_on_del_alb, null);
		TextView textView= (TextView) view.findViewById(R.id.del_alb_txt);
		textView.setText("确定删除这个日程吗");
		Button cancelBtn = (Button) view.findViewById(R.id.cencal_btn);
		Button okBtn = (Button) view.findViewById(R.id.ok_btn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ondelDialog.dismiss();
			}
		});
		okBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				 // The entry's id is read when OK is pressed, so position must still match dates
				 // at that moment.
				 deleteSchedule(""+dates.get(position).getId(),position);
				ondelDialog.dismiss();
			}
		});
		ondelDialog.setCanceledOnTouchOutside(false);
		ondelDialog.setContentView(view);
		Window dialogWindow1 = ondelDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow1.getAttributes();
		lp.y = 0;
		ondelDialog.show();
		Display d = this.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp1 = ondelDialog.getWindow().getAttributes();
		lp1.width = getResources().getDimensionPixelSize(R.dimen.dimen_373_dip);
		ondelDialog.getWindow().setAttributes(lp1);
	}
	/**
	 * Sends the schedule's id as the superId parameter. On code 000000 the entry is removed from
	 * dates locally and the list is redrawn without reloading. Other codes show the server's msg
	 * and keep the list. Unlike the other two requests, this one does not call
	 * setShowProgress(false).
	 */
	private void deleteSchedule(String superId2,final int position) {
		SortedMap<String,String> sortedMap1 = new TreeMap<String,String>();
		   sortedMap1.put("", "newMusicerAction_doDeleteDate.do?");
		   sortedMap1.put("superId=", superId2);
		   ApiTask task = new ApiTask(this) {
			
			@Override
			protected void onPostExecute(JSONObject json) {
				super.onPostExecute(json);
				if (json != null && json.get("data") != null ) {
					if(json.get("code").toString().equals("000000")){
						Utils.showToast("删除成功", MusicianScheduleActivity.this);
						// remove(int) removes by index, so later rows shift up by one; the redraw
						// rebuilds the adapter to match.
						dates.remove(position);
						showSchedules(dates);
					}else {
						Utils.showToast(json.get("msg").toString(), MusicianScheduleActivity.this);
					  }
				}
			}
		  };
		  task.setHttpMethod("POST");
	      task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, sortedMap1);
		  task.setCache(false);
	}
}
