/*
 * Shows one rehearsal-room order fetched by id, and lets the user copy its number, request a
 * refund or after-sale service, and contact the merchant or support. initView looks up the views
 * and caches today's date, then initSwipeBack starts the detail request. The response fills
 * orderList, and bindOrder uses its first entry to set texts and show the status-specific panels.
 * Click handlers read that same first entry and the cached date to choose between the refund and
 * after-sale forms before posting requests. Each POST result then swaps which panels are visible.
 */
package com.jalsarex.music.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.adapter.OrderTimeAdapter;
import com.jalsarex.music.adapter.TimeSlotAdapter;
import com.jalsarex.music.base.BaseActivity;
import com.jalsarex.music.entity.Orderfrom;
import com.jalsarex.music.entity.TimesCard;
import com.jalsarex.music.entity.TimesDOList;
import com.jalsarex.music.net.OkHttpManager;
import com.jalsarex.music.ui.RehOrderCommentDialog;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.task.ApiTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.SortedMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

/**
 * Most views start in the state set by the layout file, and later code only switches visibility.
 * Handlers and dialogs assume orderList has been loaded, and each one checks for a null or empty
 * list before it reads entry 0.
 */
public class RehOrderDetailsActivity extends BaseActivity implements OnClickListener{
	private TextView titleText;
	private ImageButton searchButton;
	private ImageButton commonButton;
	private Button appNameButton;
	private RelativeLayout afterSaleLayout;
	private RelativeLayout cardLayout;
	private RelativeLayout moneyLayout;
	private RelativeLayout payLayout;
	private RelativeLayout refundLayout;
	private RelativeLayout refundMoneyLayout;
	private RelativeLayout afterSaleBtnLayout;
	private RelativeLayout refundButtonLayout;
	private RelativeLayout afterSaleAgainLayout;
	private RelativeLayout revokeLayout;
	private RelativeLayout contactLayout;
	private RelativeLayout updateAfterSaleLayout;
	private RelativeLayout orderNumLayout;
	private RelativeLayout orderContactLayout;
	private TextView roomNameText;
	private TextView contactNameText;
	private TextView orderTimeText;
	private ListView timeSelectionList;
	/**
	 * Formats yuan amounts with two decimals, so 15.5 is shown as "15.50".
	 */
	DecimalFormat df = new DecimalFormat("0.00");
	private TimeSlotAdapter timesDoAdapter;
	private OrderTimeAdapter timeTextAdapter;
	private LinearLayout attentionLayout;
	private TextView orderNoText;
	private TextView cardLeftTimeText;
	private TextView cardUseTimeText;
	private TextView orderMoneyText;
	private TextView orderTimeDetailText;
	private TextView orderPayText;
	private Button copyOrderNumButton;
	private Button buyRehRoomButton;
	private Button afterSaleBtnText;
	private RelativeLayout bottomLayout;
	private String orderId;
	private String orderType;
	private EditText refundReasonEdit;
	/**
	 * Set only by loadOrderDetail. Every reader uses entry 0 alone, and stays null until the
	 * response arrives, so clicks made before then do nothing.
	 */
	private List<Orderfrom> orderList;
	private TextView refundAmountText;
	private String dayText;
	private String monthText;
	/**
	 * These date fields are a snapshot taken once in initView, so they are not refreshed if the
	 * screen stays open past the hour or past midnight.
	 */
	private Calendar calendar;
	private String startTime;
	private int currentYear;
	private int currentMonth;
	private int currentDay;
	private int currentHour;
	/**
	 * Holds the order amount as returned by the server, and amountYuan holds it divided by 100.
	 * For example, 1550 gives 15.5, which is displayed as "¥15.50".
	 */
	private float amountFen;
	private float amountYuan;
	private TextView saleStatusText;
	/**
	 * Non-null only after status 303 has been bound, and cancelled in onDestroy.
	 */
	private Timer timer = null;
	@Override
	public int getLayoutId() {
		return R.layout.fact_reh_order_details;
	}
	@Override
	public void initView(View layout) {
		searchButton = (ImageButton) layout.findViewById(R.id.search_btn);
		searchButton.setOnClickListener(this);
		
		appNameButton = (Button) layout.findViewById(R.id.app_name);
		appNameButton.setVisibility(View.GONE);
		titleText = (TextView) layout.findViewById(R.id.user_name);	
		titleText.setText("详情");
		commonButton = (ImageButton) layout.findViewById(R.id.btn_common);
		// Both extras come from the launching intent. OrderType must be present, because bindOrder
		// calls equals on it.
		orderId = getIntent().getStringExtra("OrderId");
		orderType = getIntent().getStringExtra("OrderType");
		bottomLayout = (RelativeLayout) layout.findViewById(R.id.order_detail_bottom_layout);
		// Hidden at first. showAfterSaleState is the only place that reveals it, together with the
		// refund reason form.
		bottomLayout.setVisibility(View.GONE);
		roomNameText = (TextView) layout.findViewById(R.id.reh_room_name);
		contactNameText = (TextView) layout.findViewById(R.id.order_reh_name);
		orderTimeText = (TextView) layout.findViewById(R.id.order_time_text);
		timeSelectionList = (ListView) layout.findViewById(R.id.selection_time_list);
		attentionLayout = (LinearLayout) layout.findViewById(R.id.order_attention_layout);
		attentionLayout.setVisibility(View.GONE);
		orderNumLayout = (RelativeLayout) layout.findViewById(R.id.order_num_layout);
		orderNumLayout.setVisibility(View.VISIBLE);
		orderNoText = (TextView) layout.findViewById(R.id.order_no);
		cardLeftTimeText = (TextView) layout.findViewById(R.id.reh_card_left_time);
		cardUseTimeText = (TextView) layout.findViewById(R.id.reh_card_use_time);
		orderMoneyText = (TextView) layout.findViewById(R.id.reh_order_money);
		orderTimeDetailText = (TextView) layout.findViewById(R.id.order_time_detail);
		orderPayText = (TextView) layout.findViewById(R.id.reh_order_pay);
		afterSaleLayout = (RelativeLayout) layout.findViewById(R.id.after_sale_layout);
		afterSaleBtnLayout = (RelativeLayout) layout.findViewById(R.id.after_sale_btn);
		afterSaleBtnLayout.setOnClickListener(this);
		copyOrderNumButton = (Button) layout.findViewById(R.id.go_copy_order_num);
		copyOrderNumButton.setOnClickListener(this);
		cardLayout = (RelativeLayout) layout.findViewById(R.id.order_detail_card_layout);
		moneyLayout = (RelativeLayout) layout.findViewById(R.id.order_detail_money_layout);
		payLayout = (RelativeLayout) layout.findViewById(R.id.order_detail_pay_layout);
		refundLayout = (RelativeLayout) layout.findViewById(R.id.refund_layout);
		refundMoneyLayout = (RelativeLayout)layout.findViewById(R.id.refund_money_layout);
		buyRehRoomButton = (Button) layout.findViewById(R.id.go_buy_reh_room);
		buyRehRoomButton.setOnClickListener(this);
		refundAmountText = (TextView) layout.findViewById(R.id.refund_amount);
		saleStatusText = (TextView) layout.findViewById(R.id.sale_filed_text);
		refundReasonEdit = (EditText) layout.findViewById(R.id.refund_resion_edit);
		refundButtonLayout = (RelativeLayout) layout.findViewById(R.id.refund_btn_layout);
		refundButtonLayout.setOnClickListener(this);
		afterSaleBtnText = (Button) layout.findViewById(R.id.after_sale_btn_txt);
		// Runs before any click handler can use the date fields, because every hour comparison
		// builds its "now" string from them.
		cacheCurrentDate();
		afterSaleAgainLayout = (RelativeLayout) layout.findViewById(R.id.after_sale_agein_btn);
		afterSaleAgainLayout.setOnClickListener(this);
		revokeLayout = (RelativeLayout) layout.findViewById(R.id.revoke_btn_btn);
		revokeLayout.setOnClickListener(this);
		contactLayout = (RelativeLayout) layout.findViewById(R.id.contact_btn_btn);
		contactLayout.setOnClickListener(this);
		updateAfterSaleLayout = (RelativeLayout) layout.findViewById(R.id.upadte_after_sale_btn);
		updateAfterSaleLayout.setOnClickListener(this);
		orderContactLayout = (RelativeLayout) layout.findViewById(R.id.order_detail_contact_layout);
		orderContactLayout.setOnClickListener(this);
	}
	@Override
	public void initSwipeBack(Context context) {
		// The detail request is issued before the base class's own swipe-back setup. The response
		// is bound asynchronously on the UI thread later.
		loadOrderDetail();
		super.initSwipeBack(context);
	}

	/**
	 * Splits the current time into parts and zero-pads the month and day. For example,
	 * Calendar.MONTH returns 8 for the ninth month, which gives "09", and day 5 gives "05", so the
	 * date part matches "yyyy-MM-dd".
	 */
	private void cacheCurrentDate(){
		calendar = Calendar.getInstance();
		currentHour = calendar.get(Calendar.HOUR_OF_DAY);
		currentYear = calendar.get(Calendar.YEAR);
		currentMonth = calendar.get(Calendar.MONTH) + 1;
		currentDay = calendar.get(Calendar.DAY_OF_MONTH);
		// The day is padded here, but currentHour is never padded.
		if(currentDay < 10){
			dayText = "0" + currentDay;
		}else{
			dayText = "" + currentDay;
		}
		if((calendar.get(Calendar.MONTH) + 1) < 10){
			monthText = "0" + (calendar.get(Calendar.MONTH) + 1);
		}else{
			monthText = "" + (calendar.get(Calendar.MONTH) + 1);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.go_copy_order_num:
			// Copies the order number exactly as displayed, so it carries whatever bindOrder
			// wrote.
			ClipboardManager mClipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			mClipboardManager.setText(orderNoText.getText());
			Utils.showToast("订单号复制成功", this);
			break;
		case R.id.go_buy_reh_room:
			
			// An empty reason stops here with a toast, before any status check or request.
			if (Utils.isEmpty(refundReasonEdit.getText().toString())) {
				Utils.showToast("请填写退款原因", this);
			}else{
				if (orderList != null && orderList.size() > 0) {
					// Statuses of 300 and above submit directly. Below 300, status 200 is gated
					// by the 12-hour rule and every other status submits directly.
					if (orderList.get(0).getOrderStatus() < 300) {
						if (orderList.get(0).getOrderStatus() == 200) {
							// The current time is truncated to the whole hour, and currentHour is
							// not zero-padded, so 9 o'clock gives "9:00" against a "HH:mm"
							// pattern. For status 200, a refund reason is submitted when the start is
							// less than 12 hours away, the only case the form is offered.
							long hourDiff = Utils.hourDiff(currentYear  + "-" + monthText + "-" + dayText + " " + currentHour + ":00", Utils.dateFormat(orderList.get(0).getStartTime(), "yyyy-MM-dd HH:mm"), "yyyy-MM-dd HH:mm");
							if (hourDiff < 12) {
								applyAfterSale(orderId,refundReasonEdit.getText().toString());
							}
						}else{
							applyAfterSale(orderId,refundReasonEdit.getText().toString());
						}
					}else{
						applyAfterSale(orderId,refundReasonEdit.getText().toString());
					}
				}
			}
			break;
		case R.id.after_sale_btn:
			showAfterSaleState();
			break;
		case R.id.refund_btn_layout:
			if (orderList != null && orderList.size() > 0) {
				// Builds the same hour-truncated "now" string as the after-sale branch, and
				// compares the hourDiff result against 12 to decide between the after-sale form
				// and an immediate refund request.
				long hourDiff = Utils.hourDiff(currentYear  + "-" + monthText + "-" + dayText + " " + currentHour + ":00", Utils.dateFormat(orderList.get(0).getStartTime(), "yyyy-MM-dd HH:mm"), "yyyy-MM-dd HH:mm");
				if (hourDiff < 12) {
					showAfterSaleState();
					// The refund button is hidden so that the after-sale form replaces it. It
					// stays hidden until the order is loaded again.
					refundButtonLayout.setVisibility(View.GONE);
				}else{
					// At 12 or more, the refund is posted straight away without a confirmation
					// dialog.
					applyRefund(orderId);
				}
			}
			break;
		case R.id.order_detail_contact_layout:
			if (orderList != null && orderList.size() > 0) {
				showConfirmDialog("拨打商家电话",orderList.get(0).getMerchantPhone(),1);
			}
			break;
		case R.id.after_sale_agein_btn:
			if (orderList != null && orderList.size() > 0) {
				// Statuses 301 and 203 block a repeat request with a toast. Every other status
				// opens the after-sale form again.
				if (orderList.get(0).getOrderStatus() == 301 || orderList.get(0).getOrderStatus() == 203) {
					Utils.showToast("正在处理中，不能再次申请", this);
				}else{
					showAfterSaleState();
				}
			}
			break;
		case R.id.upadte_after_sale_btn:
			showAfterSaleState();
			break;
		case R.id.revoke_btn_btn:
			showRevokeDialog();
			break;
		case R.id.contact_btn_btn:
			showConfirmDialog("客服联系方式：", "qq：123456789\n微信：example_service",0);
			break;
		case R.id.search_btn:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Swaps the order summary for the refund form: it hides the after-sale, card, pay and money
	 * rows and shows the refund panels and the bottom bar. The refund text depends on the first
	 * order entry. For example, with timesCard 2 and amount 1550 it reads "2次卡  ¥15.50". With
	 * timesCard 0 it shows only the yuan amount.
	 */
	private void showAfterSaleState() {
		afterSaleLayout.setVisibility(View.GONE);
		cardLayout.setVisibility(View.GONE);
		payLayout.setVisibility(View.GONE);
		moneyLayout.setVisibility(View.GONE);
		refundLayout.setVisibility(View.VISIBLE);
		refundMoneyLayout.setVisibility(View.VISIBLE);
		bottomLayout.setVisibility(View.VISIBLE);
		if (orderList != null && orderList.size() > 0) {
			// A positive card count is shown first, and the yuan amount is added only when the
			// amount is also above zero.
			if (orderList.get(0).getTimesCard() > 0) {
				if (orderList.get(0).getAmount() > 0) {
					refundAmountText.setText(orderList.get(0).getTimesCard() + "次卡  ¥" + df.format(amountYuan));
				}else{
					refundAmountText.setText(orderList.get(0).getTimesCard() + "次卡");
				}
			}else{
				refundAmountText.setText("¥" + df.format(amountYuan));
			}
		}
	}
	/**
	 * Shows a confirmation dialog built from the shared delete-dialog layout. Type 1 turns OK into
	 * a dial button that passes the displayed text to dialPhone. Any other type hides cancel, so
	 * OK only closes the dialog.
	 */
	public void showConfirmDialog(String title,String contact,final int type){
		final Dialog dialog = new Dialog(RehOrderDetailsActivity.this,R.style.MyDialog); 
		View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_is_delete, null);
		TextView titleText = (TextView) dialogView.findViewById(R.id.delete_txt);
		titleText.setText(title);
		final TextView messageText = (TextView) dialogView.findViewById(R.id.round);
		messageText.setVisibility(View.VISIBLE);
		messageText.setTextSize(20);
		messageText.setText(contact);
		Button okButton = (Button) dialogView.findViewById(R.id.ok_btn);
		okButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reads the number back from the TextView, which holds the contact string passed
				// in.
				if (type == 1) {
					dialPhone(messageText.getText().toString());
				}
				dialog.dismiss();	
			}
		});
		Button cencalButton = (Button) dialogView.findViewById(R.id.cencal_btn);
		cencalButton.setText("取消");
		if (type ==  1) {
			okButton.setText("拨打");
		}else{
			cencalButton.setVisibility(View.GONE);
			okButton.setText("确定");
		}
		cencalButton.setOnClickListener(new OnClickListener() {
					
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(dialogView);
		// The vertical offset is set before show(). The width is applied to the window attributes
		// after show(), using a fixed dimension resource.
		dialog.getWindow().getAttributes().y = 0;
		dialog.show();
		LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = getResources().getDimensionPixelSize(R.dimen.dimen_321_dip); 
		dialog.getWindow().setAttributes(lp);
	}


	/**
	 * Reuses the delete-dialog layout with a revoke message. Both buttons end by dismissing the
	 * dialog, and outside touches do not close it.
	 */
	public void showRevokeDialog() {
		
		final Dialog dialog = new Dialog(RehOrderDetailsActivity.this,R.style.MyDialog); 
		View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_is_delete, null);
		TextView titleText = (TextView) dialogView.findViewById(R.id.delete_txt);
		titleText.setText("撤销申请");
		TextView messageText = (TextView) dialogView.findViewById(R.id.round);
		messageText.setVisibility(View.VISIBLE);
		messageText.setTextSize(15);
		messageText.setText("您将撤销本次申请，如问题未解决，您还可以再次申请，确定继续吗？");
		Button okButton = (Button) dialogView.findViewById(R.id.ok_btn);
		okButton.setText("确定");
		okButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (orderList != null && orderList.size() > 0) {
					if (orderList.get(0).getOrderStatus() != 301) {
						if (orderList.get(0).getOrderStatus() == 203) {
						}
					}
				}
				dialog.dismiss();	
			}
		});
		Button cencalButton = (Button) dialogView.findViewById(R.id.cencal_btn);
		cencalButton.setOnClickListener(new OnClickListener() {
					
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(dialogView);
		dialog.getWindow().getAttributes().y = 0;
		dialog.show();
		LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = getResources().getDimensionPixelSize(R.dimen.dimen_321_dip); 
		dialog.getWindow().setAttributes(lp);
	}
	private void dialPhone(String phone){
		// ACTION_DIAL only opens the dialer with the number filled in. The user still places the
		// call, so no call permission is involved.
		Intent intent=new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+phone));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	private void queryTimesCard(String userId,String roomId){
	
		SortedMap<String, String> datas = new TreeMap<String, String>();
		// The TreeMap sorts the empty key, which holds the path, before "roomId=" and "userId=",
		// so the entries are iterated as path, roomId, userId.
		datas.put("", "v1/cardInfo/list?");
		datas.put("userId=",userId);
		datas.put("roomId=",roomId);
		ApiTask apiTask = new ApiTask(RehOrderDetailsActivity.this){
			@Override
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
				if(null!=result){
					// A code of "000000" goes to the data branch. Any other code shows the
					// server's message as a toast.
					if(result.get("code").equals("000000")){
						// The data field is skipped both when it is absent and when it is the
						// literal string "null".
						if(result.get("data") != null && !result.get("data").equals("null")){
							List<TimesCard> times = Utils.getResults(RehOrderDetailsActivity.this, result,TimesCard.class);
							if (times != null && times.size() > 0) {
								if (times.get(0) != null) {
									// Only the first card in the list is shown, as its remaining
									// count.
									cardLeftTimeText.setText("剩余"+times.get(0).getCardTimes()+"次");
								}
							}
						}
					}else{
						Utils.showToast(result.get("message").toString(),
								RehOrderDetailsActivity.this);
					}
				}

			}
		};
		apiTask.setHttpMethod("GET");
		apiTask.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR,datas);// 执行
		apiTask.setCache(false);
	}
	/**
	 * Requests the order through OkHttp with the path stored under the empty key. A failed call
	 * leaves orderList null, so the screen keeps its initial layout and the handlers that need the
	 * order do nothing.
	 */
	private void loadOrderDetail(){
		SortedMap<String, String> datas = new TreeMap<String, String>();
		datas.put("", "app/v1/order/"+orderId);
		OkHttpManager.getRequest(this, datas, new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
			}
			@Override
			public void onResponse(Call call, Response response)throws IOException {
				// The body is read on OkHttp's callback thread. Parsing and binding are posted to
				// the UI thread because they touch views.
				final String body = response.body().string();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						JSONObject result = JSON.parseObject(body);
						// The order is bound only when "success" is true and "data" is present.
						// Otherwise orderList is left unchanged.
						if (result != null && result.getBoolean("success")) {
							if (result.get("data") != null) {
								orderList = Utils.getResults(
										RehOrderDetailsActivity.this,
										result, Orderfrom.class);
								if (orderList != null && orderList.size() > 0) {
									bindOrder(orderList.get(0));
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
	/**
	 * Posts an after-sale request with the reason to the new-API endpoint given under "api_url".
	 */
	private void applyAfterSale(String orderId,String reason){
		SortedMap<String, String> datas = new TreeMap<String, String>();
		datas.put("api_url", "v1/order/refundFailed/applyService/"+orderId);
		datas.put("reason", reason);
		ApiTask apiTask = new ApiTask(RehOrderDetailsActivity.this){
			@Override
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
				if(null!=result){
					// On success, the screen switches to the waiting layout. It matches the one
					// bindOrder uses for status 301, except that revoke stays hidden.
					if(result.get("code").equals("000000")){
						Utils.showToast("售后申请已提交", RehOrderDetailsActivity.this);
						refundLayout.setVisibility(View.GONE);
						refundMoneyLayout.setVisibility(View.GONE);
						bottomLayout.setVisibility(View.GONE);
						afterSaleLayout.setVisibility(View.VISIBLE);
						afterSaleBtnLayout.setVisibility(View.GONE);
						updateAfterSaleLayout.setVisibility(View.VISIBLE);
						afterSaleAgainLayout.setVisibility(View.GONE);
						revokeLayout.setVisibility(View.GONE);
						contactLayout.setVisibility(View.GONE);
						saleStatusText.setVisibility(View.VISIBLE);
						saleStatusText.setText("等待商家处理");
					}else{
						Utils.showToast(result.get("message").toString(),
								RehOrderDetailsActivity.this);
					}
				}

			}
		};
		apiTask.setHttpMethod("POST");
		apiTask.setHttpNewAPI("NEW");
		apiTask.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR,datas);// 执行
		apiTask.setCache(false);
	}
	/**
	 * Posts a refund request for the order to the new-API endpoint. The order id is the only
	 * parameter, and it is part of the path.
	 */
	private void applyRefund(String orderId){
		SortedMap<String, String> datas = new TreeMap<String, String>();
		datas.put("api_url", "v1/order/applyRefund/"+orderId);
		ApiTask apiTask = new ApiTask(RehOrderDetailsActivity.this){
			@Override
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
				if(null!=result){
					if(result.get("code").equals("000000")){
						Utils.showToast("退款申请已提交", RehOrderDetailsActivity.this);
						// On success, hiding the refund button stops the same request from being
						// sent again from this screen.
						refundButtonLayout.setVisibility(View.GONE);
					}else{
						Utils.showToast(result.get("message").toString(),
								RehOrderDetailsActivity.this);
					}
				}

			}
		};
		apiTask.setHttpMethod("POST");
		apiTask.setHttpNewAPI("NEW");
		apiTask.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR,datas);// 执行
		apiTask.setCache(false);
	}
	
	/**
	 * Shows a system alert with the 12-hour refund notice, and both of its buttons only dismiss
	 * it.
	 */
	public  void showNoRefundDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);  
        builder.setTitle("系统提示").setIcon(android.R.drawable.ic_dialog_alert);  
        builder.setMessage("商家设定排练开始前12小时不能退款");  
        //点击确定是触发 
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {  
              
            @Override  
            public void onClick(DialogInterface dialog, int which) {  
                dialog.dismiss();  
            }  
        });  
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {  
              
            @Override  
            public void onClick(DialogInterface dialog, int which) {  
                dialog.dismiss();  
            }  
        });  
        builder.create().show();  
	}
	public void showRefundDialog(int type){
		final Dialog dialog = new Dialog(RehOrderDetailsActivity.this,R.style.MyDialog); 
		View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_on_refund, null);
		TextView refundText = (TextView) dialogView.findViewById(R.id.refund_text);
		Button cencalButton = (Button) dialogView.findViewById(R.id.cencal_btn);
		cencalButton.setText("返回");
		Button okButton = (Button) dialogView.findViewById(R.id.ok_btn);
		okButton.setText("申请取消");
		// Type 1 wires OK to applyRefund. Any other type shows the out-of-window text and greys
		// the OK button, and because no listener is set, tapping it does nothing.
		if (type == 1) {
			refundText.setText("商家设定可以提前12小时取消预约");
			okButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					applyRefund(orderId);
					dialog.dismiss();	
				}
			});
		}else{
			refundText.setText("商家设定可以提前12小时取消预约\n您已超过可取消预约的时间范围");
			okButton.setTextColor(Color.parseColor("#9B9B9B"));
		}
		
		cencalButton.setOnClickListener(new OnClickListener() {
					
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(dialogView);
		dialog.getWindow().getAttributes().y = 0;
		dialog.show();
		LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = getResources().getDimensionPixelSize(R.dimen.dimen_400_dip); 
		dialog.getWindow().setAttributes(lp);
	}
	
	/**
	 * Fires every second while scheduled, and sends message 0 to handler.
	 */
	class RefreshTask extends TimerTask {
		@Override
		public void run() {
			handler.sendEmptyMessage(0);
		}
	}
    /**
     * Receives the RefreshTask messages on the main thread, and its handleMessage body is empty.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {

        }
    };
    private RefreshTask refreshTask;
	@Override
	protected void onDestroy() {
		// Cancels the timer and clears the handler queue, so that no scheduled message is
		// delivered after the activity is destroyed.
		if (timer != null) {
			timer.cancel();
		}
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	@SuppressLint("ResourceAsColor")
	private void bindOrder(Orderfrom orderfrom) {
		amountFen = orderList.get(0).getAmount();
		// Divides a float by an int, so cents are kept. For example, 1550 becomes 15.5.
		amountYuan = amountFen / 100;
		// Starts a separate card query keyed by the logged-in user and the order's room. Its
		// result lands in cardLeftTimeText later.
		queryTimesCard(app.getLoginUserId(RehOrderDetailsActivity.this)+"", orderfrom.getRoomId()+"");
		roomNameText.setText(orderfrom.getRoomName());
		String date = Utils.getWeek(Utils.dateFormat(orderfrom.getBookDate(), "yyyy-MM-dd"));
		String bookDateText = Utils.dateFormat(orderfrom.getBookDate(), "yyyy年MM月dd日");
		orderTimeText.setText(bookDateText + " " + date);
		orderNoText.setText(orderfrom.getOrderNO() + "");
		orderTimeDetailText.setText(Utils.dateFormat(orderfrom.getUpdateTime()));
		orderMoneyText.setText("¥" + df.format(amountYuan));
		// Zero cards shows a "not used" text. Otherwise the count is shown negated, so 2 gives
		// "-2次".
		if (orderfrom.getTimesCard() == 0) {
			cardUseTimeText.setText("未使用次卡");
		}else{
			cardUseTimeText.setText("-" + orderfrom.getTimesCard() + "次");
		}
		orderPayText.setText(orderfrom.getPayMode() + "");
		// Any OrderType other than "1" leaves the contact name, the time list and every status
		// panel in their initial state.
		if (orderType.equals("1")) {
			contactNameText.setText(orderfrom.getContactName() + "");
			if (!Utils.isEmpty(orderfrom.getTimeIds())) {
				// timeIds is a comma-separated list. For example, "3,1,2" becomes three strings,
				// which are passed through Utils.getBubbleDown before they reach the adapter.
				List<String> billTimes = Arrays.asList(orderfrom.getTimeIds().split(","));
				List<String> tTimes = Utils.getBubbleDown(billTimes);
				timeTextAdapter = new OrderTimeAdapter(RehOrderDetailsActivity.this, tTimes);
				timeSelectionList.setAdapter(timeTextAdapter);
			}else{
				// When timeIds is empty, the slots come from TimesDOList instead, and the first
				// slot's start is kept as "HH:mm".
				startTime = Utils.dateFormat(((TimesDOList) orderfrom.getTimesDOList().get(0)).getStartTime(), "HH:mm");
				timesDoAdapter = new TimeSlotAdapter(RehOrderDetailsActivity.this, orderfrom.getTimesDOList());
				timeSelectionList.setAdapter(timesDoAdapter);
			}

			// Only status 200 reveals the refund button, which leads to the 12-hour check in
			// onClick.
			if (orderfrom.getOrderStatus() == 200) {
				refundButtonLayout.setVisibility(View.VISIBLE);
			}else if(orderfrom.getOrderStatus() == 100){
				orderMoneyText.setText("¥0");
			}else if(orderfrom.getOrderStatus() == 102){
				orderMoneyText.setText("¥0");
			}else if(orderfrom.getOrderStatus() == 101){
				orderMoneyText.setText("¥0");
			}else if(orderfrom.getOrderStatus() == 201){
				
			}else if(orderfrom.getOrderStatus() == 204){
				
			}else if(orderfrom.getOrderStatus() == 202){
				afterSaleLayout.setVisibility(View.VISIBLE);
			}else if(orderfrom.getOrderStatus() == 203){
				
				afterSaleLayout.setVisibility(View.VISIBLE);
				afterSaleBtnLayout.setVisibility(View.GONE);
				updateAfterSaleLayout.setVisibility(View.VISIBLE);
				afterSaleAgainLayout.setVisibility(View.GONE);
				revokeLayout.setVisibility(View.GONE);
				contactLayout.setVisibility(View.GONE);
			}else if(orderfrom.getOrderStatus() == 300){
				// An order with status 300 that has not been rated opens the comment screen,
				// passing the order id, the room name and comment type "0".
				if (!orderfrom.isIsEvaluated()) {
					Intent intent = new Intent(RehOrderDetailsActivity.this,RehOrderCommentDialog.class);
					intent.putExtra("orderId", orderfrom.getId() + "");
					intent.putExtra("roomName", orderfrom.getRoomName());
					intent.putExtra("commentType", "0");
					startActivity(intent);
				}
				System.out.println(Utils.dateFormat(orderfrom.getEndTime(), "yyyy-MM-dd HH:mm") + "today:" +  currentYear  + "-" + monthText + "-" + dayText + "---------" +  currentHour + "---" + Utils.hourDiff(Utils.dateFormat(orderfrom.getEndTime(), "yyyy-MM-dd HH:mm"), Utils.getFetureDate(0,"yyyy-MM-dd HH:mm"), "yyyy-MM-dd HH:mm"));
				// The after-sale entry appears only when the order ended on today's cached date,
				// the hour gap between the end time and now is at most 2, and no service request
				// has been made yet.
				if (Utils.dateFormat(orderfrom.getEndTime(), "yyyy-MM-dd").equals(currentYear  + "-" + monthText + "-" + dayText) && Utils.hourDiff(Utils.dateFormat(orderfrom.getEndTime(), "yyyy-MM-dd HH:mm"), Utils.getFetureDate(0,"yyyy-MM-dd HH:mm"), "yyyy-MM-dd HH:mm") <= 2) {
					if (orderfrom.getServiceCount() == 0) {
						afterSaleLayout.setVisibility(View.VISIBLE);
					}
				}
				// Checked after the block above, so a count of 3 hides every after-sale control
				// even if that block had just shown the panel.
				if (orderfrom.getServiceCount() == 3) {
					afterSaleLayout.setVisibility(View.GONE);
					afterSaleBtnLayout.setVisibility(View.GONE);
					updateAfterSaleLayout.setVisibility(View.GONE);
					afterSaleAgainLayout.setVisibility(View.GONE);
					revokeLayout.setVisibility(View.GONE);
					contactLayout.setVisibility(View.GONE);
					saleStatusText.setVisibility(View.VISIBLE);
					saleStatusText.setText("商家拒绝了您的售后/退款 申请\n拒绝次数已超过三次,您将不能再次申请");
				}
			}else if(orderfrom.getOrderStatus() == 301){
				afterSaleLayout.setVisibility(View.VISIBLE);
				afterSaleBtnLayout.setVisibility(View.GONE);
				updateAfterSaleLayout.setVisibility(View.VISIBLE);
				afterSaleAgainLayout.setVisibility(View.GONE);
				revokeLayout.setVisibility(View.VISIBLE);
				contactLayout.setVisibility(View.GONE);
				saleStatusText.setVisibility(View.VISIBLE);
				saleStatusText.setText("等待商家处理");
			}else if(orderfrom.getOrderStatus() == 302){
				
			}else if(orderfrom.getOrderStatus() == 303){
				// Status 303 hides the money rows and shows the reapply and contact buttons. It
				// then restarts the refresh timer.
				cardLayout.setVisibility(View.GONE);
				payLayout.setVisibility(View.GONE);
				moneyLayout.setVisibility(View.GONE);
				afterSaleLayout.setVisibility(View.VISIBLE);
				afterSaleBtnLayout.setVisibility(View.INVISIBLE);
				updateAfterSaleLayout.setVisibility(View.INVISIBLE);
				afterSaleAgainLayout.setVisibility(View.VISIBLE);
				revokeLayout.setVisibility(View.GONE);
				contactLayout.setVisibility(View.VISIBLE);
				saleStatusText.setVisibility(View.VISIBLE);
				saleStatusText.setText("商家拒绝了您的售后/退款申请\n您的申请将在24小时后自动撤销，您还可以重新申请");
				// An earlier timer is cancelled before a new one is created, so rebinding never
				// leaves two timers sending messages.
				if (timer != null) {
					timer.cancel();
				}
				timer = new Timer();  
	            if (timer != null) {  
	                if (refreshTask != null) {  
	                    refreshTask.cancel();  
	                }  
	                refreshTask = new RefreshTask();  
	                // Starts with no delay and repeats every 1000 ms until onDestroy or the next
	                // rebind cancels the timer.
	                timer.schedule(refreshTask, 0, 1000);  
	            }  
			}
		}
	}
}
