/*
 * Builds one list row per rehearsal order, picking labels, colors, backgrounds and button captions
 * from the order type and its numeric status; type 1 is drawn as a room booking and any other type
 * as a times-card purchase. getView wires each row and its two buttons to navigateToDetail, to
 * other screens, or to cancelOrder, applyRefund and applyServiceRefund. Those three post to the
 * server through ApiTask and, on success code "000000", restyle the captured row views in place
 * without changing the orders list. The current date and hour are read once in the constructor and
 * reused for every refund-timing decision. navigateToDetail and the buy-again button record the
 * row position through the application's setLastSelection.
 */
package com.jalsarex.music.adapter2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.activity.RehBuyTimeCardActivity;
import com.jalsarex.music.activity.RehCardOrderDetailsActivity;
import com.jalsarex.music.activity.RehOrderDetailActivity;
import com.jalsarex.music.activity.RehOrderDetailsActivity;
import com.jalsarex.music.activity.RehSelectionActivity;
import com.jalsarex.music.application.JalsarexApplication;
import com.jalsarex.music.adapter.OrderTimeAdapter;
import com.jalsarex.music.adapter.TimeSlotAdapter;
import com.jalsarex.music.entity.Orderfrom;
import com.jalsarex.music.ui.RehOrderCommentDialog;
import com.jalsarex.music.utils.ListScrollUtil;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.task.ApiTask;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Rows are built straight from the orders list by position, and the dialog helpers at the end are
 * public so callers can show them outside getView.
 */
public class OrderListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The caller's list, read by getCount and getView on each call, so changes to it appear once
	 * the list is redrawn.
	 */
	private List<Orderfrom> orders;
	private JalsarexApplication app;
	/**
	 * Calendar read once at construction; hour, year, month and day come from it and are not
	 * refreshed, so a refund decision made hours later still uses the construction-time hour.
	 */
	private Calendar c;
	/**
	 * These hold only the adapter of the most recently built row, because each getView call
	 * replaces them.
	 */
	private OrderTimeAdapter orderTimeAdapter;
	private TimeSlotAdapter timesAdapter;
	private int hour;
	private int year;
	private int month;
	private int day;
	private String monthString;
	private String dayString;
	private LayoutInflater inflater;
	private String selectedDate;
	/**
	 * Formats amounts with exactly two decimals after getView divides the stored value by 100,
	 * e.g. 12345 becomes 123.45 and 5 becomes 0.05.
	 */
	DecimalFormat moneyFormat=new DecimalFormat("0.00");
	public OrderListAdapter(Context context, List<Orderfrom> orders) {
		this.context = context;
		this.orders = orders;
		app=(JalsarexApplication)context.getApplicationContext();
		inflater=LayoutInflater.from(context);
		c = Calendar.getInstance();
		hour = c.get(Calendar.HOUR_OF_DAY);
		year = c.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so one is added; March gives 3.
		month = c.get(Calendar.MONTH) + 1;
		day = c.get(Calendar.DAY_OF_MONTH);
		// Day and month are zero-padded to two digits to fit the yyyy-MM-dd pattern used in the
		// refund check, e.g. day 7 becomes "07" while 15 stays "15".
		if(day<10){
			dayString="0"+day;
		}else{
			dayString=day+"";
		}
		if(month<10){
			monthString="0"+month;
		}else{
			monthString=month+"";
		}
	}

	@Override
	public int getCount() {
		return orders.size();
	}

	/**
	 * Rows are not looked up by item or id; getView reads orders by position itself.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// A new row is inflated on every call and the passed-in view is not reused, so each row
		// starts from the layout defaults; any view a status branch leaves untouched keeps its
		// default.
		view=inflater.inflate(R.layout.item_reh_all_order, null);
		// The holder looks up each child view on first use and caches it; it is stored as the tag
		// but not read back here.
		final OrderViewHolder holder=new OrderViewHolder(view);
		view.setTag(holder);
		final Orderfrom order=orders.get(position);
		// Type 1 is a room booking with time slots; any other type is drawn as a times-card
		// purchase.
		if(order.getOrderType()==1){
			if(order.getRoomName()!=null){
				holder.getRoomNameText().setText(""+order.getRoomName());
			}else{
				holder.getRoomNameText().setText("排练室");
			}
			
			holder.getOrderNoLabel().setVisibility(View.GONE);
			// With a comma-separated timeIds string, e.g. "9,10,11", the split ids go through
			// Utils.getBubbleTimesDown, and the hour count shown is the size of its result;
			// otherwise the count is the number of entries in getTimesDOList.
			if(!Utils.isEmpty(order.getTimeIds())){
				List bubbleTimes=Utils.getBubbleTimesDown(Arrays.asList(order.getTimeIds().split(",")));
				orderTimeAdapter = new OrderTimeAdapter(context, bubbleTimes);
				holder.getTimeList().setAdapter(orderTimeAdapter);
				holder.getAllTimeText().setText("共"+bubbleTimes.size()+"小时，实付");
			}else{
				timesAdapter = new TimeSlotAdapter(context, order.getTimesDOList());
				holder.getTimeList().setAdapter(timesAdapter);
				holder.getAllTimeText().setText("共"+order.getTimesDOList().size()+"小时，实付");
			}
			
			holder.getNameText().setText(""+order.getContactName());
			holder.getCompleteLayout().setVisibility(View.VISIBLE);
			
			float total= 0;
			total=order.getAmount();
			// The amount is stored in hundredths and divided as a float before formatting; later
			// branches overwrite the text with 0 for unpaid and cancelled bookings.
			holder.getAllMoneyText().setText(""+moneyFormat.format(total/100));
			// Status chain: 100 and 102 unpaid, 101 cancelled, 200 active, 201, 202 and 204 refund
			// states, 203 and 301 to 303 after-sales states, and 300 completed; any other code
			// keeps only the fields set before the chain.
			if(order.getOrderStatus()==200){
				holder.getOrderTypeText().setText("未完成");
				holder.getOrderTypeText().setTextColor(Color.parseColor("#F94D4D"));
				holder.getOrderView().setBackgroundResource(R.drawable.bg_reh_order_status_green);
				
				
				holder.getSelectionTimeText().setText("进行中");

				holder.getRefundButton().setText("取消预约");
				
			}else if(order.getOrderStatus()==100){
				holder.getOrderTypeText().setText("未支付");
				holder.getOrderTypeText().setTextColor(Color.parseColor("#F94D4D"));
				holder.getSelectionTimeText().setText("未开始");
				holder.getRefundButton().setText("取消订单");
				holder.getBuyAgainButton().setText("去支付");
				holder.getAllMoneyText().setText("0");
				
				holder.getOrderView().setBackgroundResource(R.drawable.bg_reh_date_btn);
				
			}else if(order.getOrderStatus()==102){
				holder.getOrderTypeText().setText("未支付");
				holder.getOrderTypeText().setTextColor(Color.parseColor("#F94D4D"));
				holder.getSelectionTimeText().setText("未开始");
				holder.getRefundButton().setText("取消订单");
				holder.getBuyAgainButton().setText("去支付");
				holder.getAllMoneyText().setText("0");
				
				holder.getOrderView().setBackgroundResource(R.drawable.bg_reh_date_btn);
				
			}else if(order.getOrderStatus()==101){
				holder.getOrderTypeText().setText("已取消");
				holder.getOrderTypeText().setTextColor(Color.parseColor("#9B9B9B"));
				
				holder.getOrderView().setBackgroundResource(R.drawable.bg_reh_date_btn);
				holder.getSelectionTimeText().setText("已取消");
				// Cancelled bookings hide the refund button, so this row offers no refund-button
				// action.
				holder.getRefundButton().setVisibility(View.GONE);
				holder.getAllMoneyText().setText("0");
			}
			
			//退款中
			else if(order.getOrderStatus()==201){
				holder.getOrderTypeText().setText("未完成");
				holder.getOrderTypeText().setTextColor(Color.parseColor("#F94D4D"));
				holder.getOrderView().setBackgroundResource(R.drawable.bg_reh_order_status_red);
				holder.getRefundButton().setText("查看退款");
				holder.getSelectionTimeText().setText("退款中");
			}
			//已退款
			else if(order.getOrderStatus()==204){
				holder.getOrderTypeText().setText("未完成");
				holder.getOrderTypeText().setTextColor(Color.parseColor("#9B9B9B"));
				holder.getOrderView().setBackgroundResource(R.drawable.bg_reh_date_btn);
				holder.getSelectionTimeText().setText("已退款");
				holder.getRefundButton().setText("查看退款");
			}
			//退款失败
			else if(order.getOrderStatus()==202){
				holder.getOrderTypeText().setText("未完成");
				holder.getOrderTypeText().setTextColor(Color.parseColor("#9B9B9B"));
				holder.getOrderView().setBackgroundResource(R.drawable.bg_reh_date_btn);
				holder.getSelectionTimeText().setText("退款失败");
				holder.getRefundButton().setText("查看退款");
			}else if(order.getOrderStatus()==203){
				holder.getOrderTypeText().setText("售后中");
				holder.getOrderTypeText().setTextColor(Color.parseColor("#9B9B9B"));
				holder.getOrderView().setBackgroundResource(R.drawable.bg_reh_date_btn);
				holder.getSelectionTimeText().setText("未完成");
				holder.getRefundButton().setText("售后详情");
			}else if(order.getOrderStatus()==300){
				{
					holder.getOrderTypeText().setText("已完成");
					holder.getOrderTypeText().setTextColor(Color.parseColor("#9B9B9B"));
					holder.getOrderView().setBackgroundResource(R.drawable.bg_reh_date_btn);
				}
				// A completed order's captions depend on isIsEvaluated: without an evaluation the
				// refund button invites a rating, and with one it opens the existing rating.
				if(!order.isIsEvaluated()){
					
					holder.getSelectionTimeText().setText("待评价");
					holder.getRefundButton().setText("评价");
					holder.getBuyAgainButton().setText("再次预订");
				}else{
					holder.getRefundButton().setText("查看评价");
					holder.getBuyAgainButton().setText("再次预订");
					holder.getSelectionTimeText().setText("已评价");
				}
				// A service count of 3 overrides the completed label. The row then counts as
				// ongoing only when the end date equals today and Utils.hourDiff between the end
				// time and now, both cut to minutes, returns 0; otherwise it is shown as ended.
				if(order.getServiceCount()==3){
					holder.getOrderTypeText().setText("已拒绝售后");
					holder.getOrderTypeText().setTextColor(Color.parseColor("#9B9B9B"));
					String date=Utils.dateFormat(order.getEndTime(), "yyyy-MM-dd");
					long diffDay= Utils.dateDiff(date, Utils.getFetureDate(0, "yyyy-MM-dd"), "yyyy-MM-dd");
					String dateTime=Utils.dateFormat(order.getEndTime(),"yyyy-MM-dd HH:mm");
					long diffHour=Utils.hourDiff(dateTime,Utils.getFetureDate(0, "yyyy-MM-dd HH:mm"), "yyyy-MM-dd HH:mm");
					if(diffDay ==0&&diffHour ==0){
						holder.getSelectionTimeText().setText("进行中");
						holder.getOrderView().setBackgroundResource(R.drawable.bg_reh_order_status_green);
					}else{
						holder.getSelectionTimeText().setText("已结束");
						holder.getOrderView().setBackgroundResource(R.drawable.bg_reh_date_btn);
					}
				}
				
				
			}else if(order.getOrderStatus()==301){
				holder.getOrderTypeText().setText("售后中");
				holder.getOrderTypeText().setTextColor(Color.parseColor("#9B9B9B"));
				holder.getOrderView().setBackgroundResource(R.drawable.bg_reh_order_status_red);
				holder.getBuyAgainButton().setText("再次预订");
				holder.getRefundButton().setText("售后详情");
				// Same ongoing-or-ended test as the service-count case, but an ended row keeps the
				// red background here.
				String date=Utils.dateFormat(order.getEndTime(), "yyyy-MM-dd");
				long diffDay= Utils.dateDiff(date, Utils.getFetureDate(0, "yyyy-MM-dd"), "yyyy-MM-dd");
				String dateTime=Utils.dateFormat(order.getEndTime(),"yyyy-MM-dd HH:mm");
				long diffHour=Utils.hourDiff(dateTime,Utils.getFetureDate(0, "yyyy-MM-dd HH:mm"), "yyyy-MM-dd HH:mm");
				if(diffDay ==0&&diffHour ==0){
					holder.getSelectionTimeText().setText("进行中");
					holder.getOrderView().setBackgroundResource(R.drawable.bg_reh_order_status_green);
				}else{
					holder.getSelectionTimeText().setText("已结束");
					holder.getOrderView().setBackgroundResource(R.drawable.bg_reh_order_status_red);
				}
				
			}else if(order.getOrderStatus()==302){
				holder.getOrderTypeText().setText("售后完成");
				holder.getOrderTypeText().setTextColor(Color.parseColor("#9B9B9B"));
				holder.getOrderView().setBackgroundResource(R.drawable.bg_reh_date_btn);
				holder.getRefundButton().setText("售后详情");
				holder.getBuyAgainButton().setText("再次预订");
				holder.getSelectionTimeText().setText("已结束");
				
			}else if(order.getOrderStatus()==303){
				holder.getOrderTypeText().setText("已拒绝售后");
				holder.getOrderTypeText().setTextColor(Color.parseColor("#9B9B9B"));
				holder.getOrderView().setBackgroundResource(R.drawable.bg_reh_date_btn);
				holder.getRefundButton().setText("售后详情");
				holder.getBuyAgainButton().setText("再次预订");
				// Same ongoing-or-ended test repeated for this status, with the plain background
				// when ended.
				String date=Utils.dateFormat(order.getEndTime(), "yyyy-MM-dd");
				long diffDay= Utils.dateDiff(date, Utils.getFetureDate(0, "yyyy-MM-dd"), "yyyy-MM-dd");
				String dateTime=Utils.dateFormat(order.getEndTime(),"yyyy-MM-dd HH:mm");
				long diffHour=Utils.hourDiff(dateTime,Utils.getFetureDate(0, "yyyy-MM-dd HH:mm"), "yyyy-MM-dd HH:mm");
				if(diffDay==0&&diffHour==0){
					holder.getSelectionTimeText().setText("进行中");
					holder.getOrderView().setBackgroundResource(R.drawable.bg_reh_order_status_green);
				}else{
					holder.getSelectionTimeText().setText("已结束");
					holder.getOrderView().setBackgroundResource(R.drawable.bg_reh_date_btn);
				}
			}
			
		}else{
			// Card rows append the count from getTimesCard and a fixed suffix to the room name,
			// e.g. room A with 10 shows A10 followed by the suffix.
			if(order.getRoomName()!=null){
				holder.getRoomNameText().setText(order.getRoomName()+order.getTimesCard()+"次卡");
			}else{
				holder.getRoomNameText().setText("排练室");
			}
			
			// Card rows show the order number and clear the contact and separator texts that
			// booking rows fill.
			holder.getOrderNoLabel().setVisibility(View.VISIBLE);
			holder.getNameText().setText("");
			holder.getLineText().setText("");
			holder.getAllTimeText().setText("实付");
			holder.getOrderNoText().setText(order.getOrderNO());
			float total=0;
			total=order.getAmount();
			holder.getAllMoneyText().setText(""+moneyFormat.format(total/100));
			
			//已取消
			if(order.getOrderStatus()==101){
				// A cancelled card purchase is labelled unpaid, shows an amount of 0 and loses its
				// refund button.
				holder.getOrderTypeText().setText("未支付");
				holder.getOrderTypeText().setTextColor(Color.parseColor("#9B9B9B"));
				holder.getRefundButton().setVisibility(View.GONE);
				holder.getOrderView().setBackgroundResource(R.drawable.bg_reh_date_btn);
				holder.getSelectionTimeText().setText("已取消");
				holder.getAllMoneyText().setText("0");
				
			}
			//未支付的次卡购买
			else if(order.getOrderStatus()==100){
				holder.getOrderTypeText().setText("未支付");
				holder.getOrderTypeText().setTextColor(Color.parseColor("#F94D4D"));
				holder.getBuyAgainButton().setText("去支付");
				holder.getRefundButton().setText("取消订单");
				holder.getOrderView().setBackgroundResource(R.drawable.bg_reh_order_status_yellow);
				holder.getSelectionTimeText().setText("待付款");
				holder.getAllMoneyText().setText("0");
			}
			else if(order.getOrderStatus()==102){
				holder.getOrderTypeText().setText("未支付");
				holder.getBuyAgainButton().setText("去支付");
				
				holder.getOrderView().setBackgroundResource(R.drawable.bg_reh_order_status_yellow);
				holder.getSelectionTimeText().setText("待付款");
				holder.getRefundButton().setText("取消订单");
				holder.getAllMoneyText().setText("0");
				
				holder.getOrderTypeText().setTextColor(Color.parseColor("#F94D4D"));
			}
			
			
			//退款中
			else if(order.getOrderStatus()==201){
				holder.getOrderTypeText().setText("退款中");
				holder.getOrderTypeText().setTextColor(Color.parseColor("#F94D4D"));
				holder.getCompleteLayout().setVisibility(View.GONE);
				holder.getAllMoneyText().setText("0");
			}
			//已退款
			else if(order.getOrderStatus()==204){
				holder.getOrderTypeText().setText("退款成功");
				holder.getOrderTypeText().setTextColor(Color.parseColor("#9B9B9B"));
				// Refunded card rows hide the status strip, the selection text and the refund
				// button, leaving only buy-again.
				holder.getOrderView().setVisibility(View.GONE);
				holder.getSelectionTimeText().setVisibility(View.GONE);
				holder.getRefundButton().setVisibility(View.GONE);
				holder.getBuyAgainButton().setText("再次购买");
				
			}else {
				holder.getOrderTypeText().setText("购买成功");
				holder.getOrderView().setVisibility(View.GONE);
				holder.getSelectionTimeText().setVisibility(View.GONE);
				holder.getRefundButton().setVisibility(View.GONE);
				holder.getOrderTypeText().setTextColor(Color.parseColor("#9B9B9B"));
				holder.getBuyAgainButton().setText("再次购买");
			}
			
		}
		
		// Runs after the booking branch has attached a time adapter to the nested list; card rows
		// pass the list with no adapter set in this call.
		ListScrollUtil.setListViewHeightBasedOnChildren(holder.getTimeList(), context, 0);
		// Taps on the nested time list and on the row itself open the same detail screen.
		holder.getTimeList().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> listView, View itemView, int itemPosition, long id) {
				navigateToDetail(order, position);
			}
		});
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				navigateToDetail(order, position);
			}
		});
		
		//预约按钮的点击事件
		holder.getRefundButton().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				if(order.getOrderType()==1){//预约
					// Below 200, a cancelled order (101) opens its details; any other code in that
					// range is cancelled on the server, which restyles this row on success.
					if(order.getOrderStatus()<200){
						
						if(order.getOrderStatus()==101){
							navigateToDetail(order, position);
						}else{
							cancelOrder(holder.getRefundButton(),order.getId()+"", holder.getOrderTypeText(), holder.getSelectionTimeText(), holder.getOrderView());
						}
					}else if(order.getOrderStatus()==200){
						//计算时间
						String orderTime=Utils.dateFormat(order.getStartTime(),"yyyy-MM-dd HH:mm");
						System.out.println(orderTime+"today:" +
								""+year+"-"+monthString+"-"+dayString+"---------"+(hour)+"---"+Utils.hourDiff(orderTime, year+"-"+monthString+"-"+dayString+" "+hour+":00", "yyyy-MM-dd HH:mm")+"");
						// Hours from the construction-time snapshot to the start time, as
						// Utils.hourDiff computes them; the hour is not padded, so at 9 o'clock
						// the time part is 9:00. Under 12 routes to the after-sales endpoint, and
						// 12 or more to the plain refund endpoint.
						long hour2=Utils.hourDiff(year+"-"+monthString+"-"+dayString+" "+hour+":00", orderTime, "yyyy-MM-dd HH:mm");
						
						
						if(hour2<12){
							applyServiceRefund(order.getId()+"",holder.getOrderTypeText(), holder.getSelectionTimeText(), holder.getOrderView());
						}else{
							applyRefund(order.getId()+"", holder.getOrderTypeText(), holder.getSelectionTimeText(), holder.getOrderView());
						}
					}else if(order.getOrderStatus()==300 && !order.isIsEvaluated()){
						//已完成，跳转到评价
						Intent intent=new Intent(context,RehOrderCommentDialog.class);
						intent.putExtra("orderId", order.getId()+"");
						intent.putExtra("roomName", order.getRoomName());
						intent.putExtra("commentType", "0");
						context.startActivity(intent);
					}else if(order.getOrderStatus()==300 &&order.isIsEvaluated()){
						//已完成，查看评价
						Intent intent=new Intent(context,RehOrderCommentDialog.class);
						intent.putExtra("orderId", order.getId()+"");
						intent.putExtra("roomName", order.getRoomName());
						intent.putExtra("commentId", order.getEvaluationDO().getId()+"");
						intent.putExtra("score", order.getEvaluationDO().getScore()+"");
						intent.putExtra("content", order.getEvaluationDO().getContent()+"");
						intent.putExtra("commentType", "1");
						context.startActivity(intent);
					}else{
						navigateToDetail(order, position);
					}
					
				}else{//次卡
					
					// Card orders reuse the booking rule below 200; at 200 or above, a click does
					// nothing.
					if(order.getOrderStatus()<200){
						if(order.getOrderStatus()==101){
							navigateToDetail(order, position);
						}else{
							cancelOrder(holder.getRefundButton(),order.getId()+"", holder.getOrderTypeText(), holder.getSelectionTimeText(), holder.getOrderView());
						}
					}else if(order.getOrderStatus()>=200 &&order.getOrderStatus()<300){
						
					}
					
				}
				
			}
		});
		
		//再次预定的点击监听事件
		holder.getBuyAgainButton().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only type 2 takes the card path here; every other type, 1 included, takes the
				// booking path.
				if(order.getOrderType()==2){//次卡订单
					// Unpaid card orders (100 or 102) reopen the purchase screen with OrderId and
					// Code "1"; other statuses start a new purchase with Code "0" and no order id.
					if(order.getOrderStatus()==100||order.getOrderStatus()==102){
						Intent intent=new Intent(context,RehBuyTimeCardActivity.class);
						intent.putExtra("RoomName", order.getRoomName());
						intent.putExtra("SuperId", order.getRoomId()+"");
						intent.putExtra("OrderId", order.getId()+"");
						intent.putExtra("Code", "1");
						context.startActivity(intent);
					}else{
						Intent intent=new Intent(context,RehBuyTimeCardActivity.class);
						intent.putExtra("RoomName", order.getRoomName());
						intent.putExtra("SuperId", order.getRoomId()+"");
						intent.putExtra("Code", "0");
						context.startActivity(intent);
					}
				}else{//预约订单
					
					// Bookings that are not unpaid are booked again for the same room; unpaid ones
					// open the order screen with the original slots serialized as JSON so payment
					// can resume.
					if(order.getOrderStatus()!=100&&order.getOrderStatus()!=102){//再次预订
						Intent intent=new Intent(context,RehSelectionActivity.class);
						intent.putExtra("SuperId", order.getRoomId()+"");
						intent.putExtra("TimesCard", "0");
						intent.putExtra("RoomName", order.getRoomName());
						intent.putExtra("Code", "1");
						context.startActivity(intent);
					}else{//去支付
						Intent selectionIntent=new Intent(context,RehOrderDetailActivity.class);
						selectionIntent.putExtra("OrderCode", "0");
						selectionIntent.putExtra("TimesDOList", JSONArray.toJSONString(order.getTimesDOList())+"");
						selectionIntent.putExtra("preces", "");
						selectionIntent.putExtra("Room_Id", order.getRoomId()+"");
						selectionIntent.putExtra("RoomName", order.getRoomName());
						selectionIntent.putExtra("OrderTime", Utils.dateFormat(order.getCreateTime())+"");
						selectionIntent.putExtra("CardId", "0");
						selectionIntent.putExtra("memberCount", order.getMemberCount()+"");
						selectionIntent.putExtra("contactName", order.getContactName()+"");
						selectionIntent.putExtra("contactPhone", order.getContractPhone()+"");
						// totalAmount goes through its string form to a float and is divided by
						// 100, so 5000 is passed as "50.0".
						float f=Float.parseFloat(order.getTotalAmount()+"");
						selectionIntent.putExtra("Amount", f/100+"");
						selectionIntent.putExtra("TimesCard", "0");
						selectionIntent.putExtra("OrderId", order.getId()+"");
						context.startActivity(selectionIntent);
					}
					
					
				}
				// Recorded after the new screen is started, on both the card and the booking path.
				app.setLastSelection(position);
			}
		});
		
		// Every row, of either type, shows the booking date as year-month-day text plus the
		// weekday from Utils.getWeek.
		String date = Utils.dateFormat(order.getBookDate(), "yyyy年MM月dd日");
		String week = Utils.getWeek(Utils.dateFormat(order.getBookDate(), "yyyy-MM-dd"));
		holder.getOrderTimeText().setText(date+" "+week);
		
		return view;
	}
	/**
	 * Holds one row's child views. Each getter calls findViewById only while its field is null, so
	 * a found view is cached, and an id missing from the layout is looked up again on every call.
	 */
	private final class  OrderViewHolder{
		private TextView roomNameText;
		private TextView orderNoLabel;
		private TextView orderNoText;
		private TextView orderTypeText;
		private TextView orderTimeText;
		private TextView nameText;
		private TextView lineText;
		private TextView allTimeText;
		private TextView allMoneyText;
		private Button refundButton;
		private Button buyAgainButton;
		private TextView selectionTimeText;
		private ListView timeList;
		private RelativeLayout completeLayout;
		private View itemView;
		//定义订单背景色
		private View orderView;
		public OrderViewHolder(View view){
			this.itemView=view;
		}
		public ListView getTimeList() {
			if(timeList==null){
				timeList=(ListView)itemView.findViewById(R.id.selection_time_list);
			}
			return timeList;
		}
		private TextView getRoomNameText() {
			if(roomNameText==null){
				roomNameText=(TextView)itemView.findViewById(R.id.reh_room_name);
			}
			return roomNameText;
		}
		private TextView getOrderTypeText(){
			if(orderTypeText==null){
				orderTypeText=(TextView)itemView.findViewById(R.id.order_type_txt);
			}
			return orderTypeText;
		}
		private TextView getNameText() {
			if(nameText==null){
				nameText=(TextView)itemView.findViewById(R.id.order_reh_name);
			}
			return nameText;
		}
		private TextView getLineText() {
			if(lineText==null){
				lineText=(TextView)itemView.findViewById(R.id.line);
			}
			return lineText;
		}
		private TextView getOrderTimeText() {
			if(orderTimeText==null){
				orderTimeText=(TextView)itemView.findViewById(R.id.order_time_text);
			}
			return orderTimeText;
		}
		private TextView getAllTimeText() {
			if(allTimeText==null){
				allTimeText=(TextView)itemView.findViewById(R.id.order_all_time_text);
			}
			return allTimeText;
		}
		private TextView getAllMoneyText() {
			if(allMoneyText==null){
				allMoneyText=(TextView)itemView.findViewById(R.id.order_all_money);
			}
			return allMoneyText;
		}
		private View getOrderView() {
			if(orderView==null){
				orderView=itemView.findViewById(R.id.order_view);
			}
			return orderView;
		}
		private TextView getSelectionTimeText() {
			if(selectionTimeText==null){
				selectionTimeText=(TextView)itemView.findViewById(R.id.order_selection_time);
			}
			return selectionTimeText;
		}
		private Button getBuyAgainButton() {
			if(buyAgainButton==null){
				buyAgainButton=(Button)itemView.findViewById(R.id.buy_argin_btn);
			}
			return buyAgainButton;
		}
		private Button getRefundButton() {
			if(refundButton==null){
				refundButton=(Button)itemView.findViewById(R.id.order_refund_btn);
			}
			return refundButton;
		}
		private RelativeLayout getCompleteLayout() {
			if(completeLayout==null){
				completeLayout=(RelativeLayout)itemView.findViewById(R.id.order_complete_layout);
			}
			return completeLayout;
		}
		private TextView getOrderNoText() {
			if(orderNoText==null){
				orderNoText=(TextView)itemView.findViewById(R.id.order_no);
			}
			return orderNoText;
		}
		private TextView getOrderNoLabel(){
			if(orderNoLabel==null){
				orderNoLabel=(TextView)itemView.findViewById(R.id.order_no_text);
			}
			return orderNoLabel;
		}
	}
	/**
	 * 跳转到订单详情页
	 * @param orderfrom
	 */
	private  void navigateToDetail(Orderfrom orderfrom,int position){
		Intent intent=null;
		// Bookings open the booking detail screen by id; other types open the card detail screen,
		// which also gets the order number. Both receive the type as a string.
		if(orderfrom.getOrderType()==1){
			intent=new Intent(context, RehOrderDetailsActivity.class);
			intent.putExtra("OrderId", orderfrom.getId()+"");
			intent.putExtra("OrderType",orderfrom.getOrderType()+"");
		}else{
			intent=new Intent(context,RehCardOrderDetailsActivity.class);
			intent.putExtra("OrderNum",orderfrom.getOrderNO());
			intent.putExtra("OrderId", orderfrom.getId()+"");
			intent.putExtra("OrderType",orderfrom.getOrderType()+"");
		}
		context.startActivity(intent);
		// The row position is stored in the application after the screen is launched.
		app.setLastSelection(position);
	}
	
	
	/**
	 * 取消订单
	 * @param orderId
	 */
	private void cancelOrder(final Button cancelButton,String orderId,final TextView orderTypeText,final TextView selectionText,final View orderView){
				// The endpoint path travels in the api_url entry of the parameter map given to
				// ApiTask, which sends it as a POST to the new API.
				SortedMap<String, Object> params = new TreeMap<String, Object>();
				params.put("api_url", "v1/order/cancel/" + orderId);
				ApiTask task = new ApiTask(context) {
					
					@Override
					protected void onPostExecute(JSONObject result) {
						super.onPostExecute(result);
						// Without a result, nothing changes and no message is shown; a code other
						// than "000000" is also passed over silently.
						if (result == null) {
							return;
						}
						if (result.get("code").equals("000000")) {
							Utils.showToast("订单已取消", context);
							// Only this row's captured views are restyled; the Orderfrom object
							// keeps its status, so the next getView for this row draws from that
							// status.
							orderTypeText.setText("已取消");
							orderTypeText.setTextColor(Color.parseColor("#9B9B9B"));
							orderView.setBackgroundResource(R.drawable.bg_reh_date_btn);
							selectionText.setText("已取消");
							cancelButton.setText("查看详情");
						}
					}
				};
				// Method and API flag are set before executeOnExecutor starts the task on the
				// shared thread pool.
				task.setHttpMethod("POST");
				task.setHttpNewAPI("NEW");
				task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, params);
				task.setCache(false);
	

	}
	/**
	 * 申请退款
	 * @param orderId
	 */
	private void applyRefund(String orderId, final TextView orderTypeText,final TextView selectionText,final View orderView){
		//增加api地址
		SortedMap<String, Object> params = new TreeMap<String, Object>();
		// Plain refund endpoint, used when the time check gives 12 hours or more.
		params.put("api_url","v1/order/applyRefund/"+orderId);
		ApiTask task=new ApiTask(context) {
			
			@Override
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
				// Success restyles the row as refunding, any other code shows the server's msg as
				// a toast, and a null result changes nothing.
				if(result!=null){
					if(result.get("code").equals("000000")){
						Utils.showToast("退款申请已提交", context);
						//退款中
						orderTypeText.setText("退款中...");
						orderTypeText.setTextColor(Color.parseColor("#9B9B9B"));
						orderView.setBackgroundResource(R.drawable.bg_reh_date_btn);
						selectionText.setText("正在退款");
						
					}else{
						Utils.showToast(result.get("msg").toString(), context);
					}
				}
			}
		};
		task.setHttpMethod("POST");
		task.setHttpNewAPI("NEW");
		task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, params);
		task.setCache(false);
	
	}
	
	/**
	 * 申请售后退款
	 * @param orderId
	 */
	private void applyServiceRefund(String orderId, final TextView orderTypeText,final TextView selectionText,final View orderView){
		//增加api地址
		SortedMap<String, Object> params = new TreeMap<String, Object>();
		// After-sales endpoint, used when the time check gives fewer than 12 hours; its result
		// handling matches applyRefund.
		params.put("api_url","/v1/order/orderFinish/applyService/"+orderId);
		ApiTask task=new ApiTask(context) {
			
			@Override
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
				if(result!=null){
					if(result.get("code").equals("000000")){
						Utils.showToast("退款申请已提交", context);
						
						//退款中
						orderTypeText.setText("退款中...");
						orderTypeText.setTextColor(Color.parseColor("#9B9B9B"));
						orderView.setBackgroundResource(R.drawable.bg_reh_date_btn);
						selectionText.setText("正在退款");
					}else{
						Utils.showToast(result.get("msg").toString(), context);
					}
				}
			}
		};
		task.setHttpMethod("POST");
		task.setHttpNewAPI("NEW");
		task.executeOnExecutor(ApiTask.THREAD_POOL_EXECUTOR, params);
		task.setCache(false);
	}
	/**
	 * 退款规则对话框
	 */
	 public   void showRefundRuleDialog(){
		 // System alert carrying the 12-hour rule text; both of its buttons only dismiss it.
		 AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("系统提示").setIcon(android.R.drawable.ic_dialog_alert);
			builder.setMessage("商家设定排练开始前12小时不能退款");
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
	
	 /**
	  * 
	  * @param refundType 退款类型  1 ：可退款  2:不可以退款
	  */
	 public   void showRefundDialog(int refundType,String orderId, final TextView orderTypeText,final TextView selectionText,final View orderView){
			// With refundType 1 the confirm button closes the dialog; any other value greys it and
			// gives it no listener, so only the back button closes it, because outside touches are
			// disabled.
			final Dialog dialog=new Dialog(context, R.style.MyDialog);
			View view=LayoutInflater.from(context).inflate(R.layout.dialog_on_refund, null);
			TextView refundText=(TextView)view.findViewById(R.id.refund_text);
			Button cencalButton=(Button)view.findViewById(R.id.cencal_btn);
			cencalButton.setText("返回");
			Button okButton=(Button)view.findViewById(R.id.ok_btn);
			okButton.setText("申请取消");
			if(refundType==1){
				refundText.setText("商家设定可以提前12小时取消预约");
				okButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			}else{
				refundText.setText("商家设定可以提前12小时取消预约\n您已超过可取消预约的时间范围");
				okButton.setTextColor(Color.parseColor("#9B9B9B"));
			}
			
		
			cencalButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.setCanceledOnTouchOutside(false);
			dialog.setContentView(view);
			// The vertical offset is set before show, and the width is taken from the
			// dimen_400_dip resource and applied after show.
			dialog.getWindow().getAttributes().y = 0;
			dialog.show();
			WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
			params.width = context.getResources().getDimensionPixelSize(R.dimen.dimen_400_dip);
			dialog.getWindow().setAttributes(params);
	}
}
