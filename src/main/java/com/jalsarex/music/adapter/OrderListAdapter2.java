/*
 * Renders rehearsal orders in one of two layouts chosen by orderType. Type 1 shows the room, a
 * nested list of booked hours, the contact name and evaluate/book-again buttons. Every other type
 * shows a card-style row with its order number. Every call to getView inflates a fresh row, so the
 * OrderViewHolder only caches lookups inside that one row. Taps on the row or on its time list go
 * through openDetail. The book-again and evaluate buttons act only for type 1, and each of these
 * paths records the row position with application.setLastSelection before returning to the list.
 * The stored amount is divided by 100 and shown with two decimals.
 */
package com.jalsarex.music.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsarex.music.activity.R;
import com.jalsarex.music.activity.RehCardOrderDetailsActivity;
import com.jalsarex.music.activity.RehOrderDetailsActivity;
import com.jalsarex.music.activity.RehSelectionActivity;
import com.jalsarex.music.application.JalsarexApplication;
import com.jalsarex.music.entity.Orderfrom;
import com.jalsarex.music.ui.RehOrderCommentDialog;
import com.jalsarex.music.utils.ListScrollUtil;
import com.jalsarex.music.utils.Utils;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;

/**
 *
 * 排练订单适配器
 *
 */
public class OrderListAdapter2 extends BaseAdapter {

	private Context context;
	private JalsarexApplication application;
	private LayoutInflater inflater;
	private List<Orderfrom> orders;
	/**
	 * Both time adapters are replaced on every getView, so these fields hold only the adapter of
	 * the row bound last.
	 */
	private OrderTimeAdapter timeAdapter;
	private TimeSlotAdapter timesAdapter;
	/**
	 * The pattern forces exactly two decimals; an amount of 12345 becomes 123.45 after the
	 * division below and is shown as "123.45".
	 */
	DecimalFormat priceFormat = new DecimalFormat("0.00");

	public OrderListAdapter2(Context context, List<Orderfrom> orders) {
		this.context = context;
		this.orders = orders;
		// inflater and application are set only when a context is given, and getView and every
		// click handler use both of them.
		if (this.context != null) {
			this.inflater = LayoutInflater.from(context);
			this.application = (JalsarexApplication) this.context.getApplicationContext();
		}
	}

	@Override
	public int getCount() {
		return orders.size();
	}

	@Override
	public Object getItem(int arg0) {
		return orders.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent){
		//订单小时显示
		convertView = this.inflater.inflate(R.layout.item_reh_all_order,
				null);
		// The passed-in convertView is never reused; a new row is inflated on each call, so
		// nothing from a previous order carries over.
		final OrderViewHolder holder = new OrderViewHolder(convertView);
		convertView.setTag(holder);
		final Orderfrom order = this.orders.get(position);
		if (order.getOrderType() == 1) {
			if (order.getRoomName() != null) {
				holder.getRoomNameText().setText(order.getRoomName() + " ");
			} else {
				holder.getRoomNameText().setText("排练室名");
			}
			holder.getOrderNoLabelText().setVisibility(View.GONE);

			// A non-empty timeIds string is split on commas and each entry counts as one hour. For
			// example, "9,10,11" gives three entries and a three-hour total. Without timeIds, the
			// size of getTimesDOList gives the count instead.
			if(!Utils.isEmpty(order.getTimeIds())){
				List<String> list = Utils.getBubbleTimesDown(Arrays.asList(order.getTimeIds().split(",")));
				timeAdapter = new OrderTimeAdapter(context,list);
				holder.getTimeList().setAdapter(timeAdapter);
				holder.getAllTimeText().setText("共"+list.size()+"小时，实付");
			}else{
				timesAdapter = new TimeSlotAdapter(context,order.getTimesDOList());
				holder.getTimeList().setAdapter(timesAdapter);
				holder.getAllTimeText().setText("共"+order.getTimesDOList().size()+"小时，实付");
			}
			holder.getOrderNameText().setText("" + order.getContactName());
			holder.getCompleteLayout().setVisibility(View.VISIBLE);
			// With status 300, the row shows one of two texts depending on isIsEvaluated, and the
			// refund button becomes either a write-evaluation or a view-evaluation button.
			if (order.getOrderStatus() == 300) {
				holder.getOrderTypeText().setText("已完成");
				holder.getOrderTypeText().setTextColor(Color.parseColor("#9B9B9B"));
				holder.getOrderView().setBackgroundResource(R.drawable.bg_reh_date_btn);
				if (!order.isIsEvaluated()) {
					holder.getSelectionTimeText().setText("待评价");
					holder.getRefundButton().setText("评价");
					holder.getBuyAgainButton().setText("再次预订");
				} else {
					holder.getRefundButton().setText("查看评价");
					holder.getBuyAgainButton().setText("再次预订");
					holder.getSelectionTimeText().setText("已评价");
				}
				// A serviceCount of 3 overrides the type text set just above and, through the time
				// check below, the selection text and background as well.
				if (order.getServiceCount() == 3) {
					holder.getOrderTypeText().setText("已拒绝售后");
					holder.getOrderTypeText().setTextColor(Color.parseColor("#9B9B9B"));
					// The end time and the current time are both formatted to minute precision
					// before the hour difference is taken; a negative result selects the
					// in-progress text and green background.
					long hourDiff = Utils.hourDiff(Utils.dateFormat(order.getEndTime(),
							"yyyy-MM-dd HH:mm"),
							Utils.getFetureDate(0, "yyyy-MM-dd HH:mm"), "yyyy-MM-dd HH:mm");
					if (hourDiff < 0) {
						holder.getSelectionTimeText().setText("进行中");
						holder.getOrderView().setBackgroundResource(R.drawable.bg_reh_order_status_green);
					} else {
						holder.getSelectionTimeText().setText("已结束");
						holder.getOrderView().setBackgroundResource(R.drawable.bg_reh_date_btn);
					}
				}
			}
		} else {
			// For non-type-1 orders the title joins the room name with the times-card count and a
			// card suffix.
			if (order.getRoomName() != null) {
				holder.getRoomNameText().setText(order.getRoomName() + order.getTimesCard() + "次卡");
			} else {
				holder.getRoomNameText().setText("排练室");
			}
			holder.getOrderNoLabelText().setVisibility(View.VISIBLE);

			// The name and separator texts are cleared and the completion layout is hidden, so
			// only the order number and amount stay in this layout.
			holder.getOrderNameText().setText("");
			holder.getLineText().setText("");
			holder.getAllTimeText().setText("实付");
			holder.getCompleteLayout().setVisibility(View.GONE);
			holder.getOrderNoText().setText(order.getOrderNO());
			// Only status 300 sets the type text here; other statuses keep whatever the freshly
			// inflated layout defines.
			if (order.getOrderStatus() == 300) {
				holder.getOrderTypeText().setText("购买成功");
				holder.getOrderTypeText().setTextColor(Color.parseColor("#9B9B9B"));
			}

		}
		// Runs after the time list's adapter is set in the type-1 branch; in the other branch no
		// adapter is set on the list here.
		ListScrollUtil.setListViewHeightBasedOnChildren(holder.getTimeList(), context, 0);

		// Taps on the nested time list open the same detail screen as taps on the row itself.
		holder.getTimeList().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int time, long id) {
				openDetail(order,position);

			}
		});

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openDetail(order,position);
			}
		});
		// For non-type-1 orders this button does nothing; for type 1 it opens room selection for
		// the order's room with a times-card value of 0.
		holder.getBuyAgainButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (order.getOrderType() == 1) {
					Intent intent = new Intent(context, RehSelectionActivity.class);
					intent.putExtra("SuperId", "" + order.getRoomId());
					intent.putExtra("TimesCard", "" + 0);
					intent.putExtra("Code","1");
					context.startActivity(intent);
					application.setLastSelection(position);
				}
			}
		});
		holder.getRefundButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (order.getOrderType() == 1) {
					Intent intent;
					// Unevaluated completed orders open the dialog with commentType 0. Every other
					// type-1 case sends the existing evaluation's id, score and content with
					// commentType 1, so that branch expects getEvaluationDO() to return an
					// evaluation.
					if (order.getOrderStatus() == 300 && !order.isIsEvaluated()) {
						intent = new Intent(context, RehOrderCommentDialog.class);
						intent.putExtra("orderId", "" + order.getId());
						intent.putExtra("roomName", order.getRoomName());
						intent.putExtra("commentType", "" + 0);
						context.startActivity(intent);
						application.setLastSelection(position);
					} else {
						intent = new Intent(context, RehOrderCommentDialog.class);
						intent.putExtra("orderId", "" + order.getId());
						intent.putExtra("roomName", order.getRoomName());
						intent.putExtra("commentId", "" + order.getEvaluationDO().getId());
						intent.putExtra("score", "" + order.getEvaluationDO().getScore());
						intent.putExtra("content", "" + order.getEvaluationDO().getContent());
						intent.putExtra("commentType", "" + 1);
						context.startActivity(intent);
						application.setLastSelection(position);
					}
				}
			}
		});

		// The book date is formatted twice: once for display, and once as yyyy-MM-dd, which is the
		// input to getWeek for the weekday name.
		String date = Utils.dateFormat(order.getBookDate(),
				"yyyy年MM月dd日");
		String week = Utils.getWeek(Utils.dateFormat(order
				.getBookDate(), "yyyy-MM-dd"));
		holder.getOrderTimeText().setText(date + " " + week);

		// The amount is divided by 100 before formatting, so the stored value is in hundredths of
		// the displayed unit.
		float money = order.getAmount();
		holder.getAllMoneyText().setText(""+priceFormat.format(money/100f));
		return convertView;
	}

	/**
	 * Type 1 opens RehOrderDetailsActivity with the id and type. Any other type opens
	 * RehCardOrderDetailsActivity and also passes the order number. Both then record the position
	 * as the last selection.
	 */
	private void openDetail(Orderfrom order,final int position){
				Intent intent;
				if(order.getOrderType() == 1){
					intent = new Intent(context, RehOrderDetailsActivity.class);
					intent.putExtra("OrderId", "" + order.getId());
					intent.putExtra("OrderType", "" + order.getOrderType());
				}else{
					intent = new Intent(context, RehCardOrderDetailsActivity.class);
					intent.putExtra("OrderNum", order.getOrderNO());
					intent.putExtra("OrderId", "" + order.getId());
					intent.putExtra("OrderType", "" + order.getOrderType());
				}
				context.startActivity(intent);
				application.setLastSelection(position);
	}

	/**
	 * Each getter looks up its view in itemView on first call and caches it, and getView makes a
	 * new holder for every row it inflates.
	 */
	private final class OrderViewHolder{

		private View itemView;
		private TextView roomNameText;
		private TextView orderNameText;
		private TextView orderNoLabelText;
        private TextView orderTypeText;
		private TextView selectionTimeText;
		private TextView allMoneyText;
		private TextView allTimeText;
		private TextView lineText;
		private ListView timeList;
		private RelativeLayout completeLayout;
		private TextView orderTimeText;
		private TextView orderNoText;
		private Button buyAgainButton;
        private Button refundButton;
        private View orderView;

		public OrderViewHolder(View itemView){
			this.itemView = itemView;
		}

		public ListView getTimeList(){
			if(this.timeList == null){
				this.timeList = (ListView) this.itemView.findViewById(R.id.selection_time_list);
			}
			return this.timeList;
		}

		private TextView getRoomNameText(){
			if(this.roomNameText == null){
				this.roomNameText = (TextView) this.itemView.findViewById(R.id.reh_room_name);
			}
			return this.roomNameText;
		}

        private TextView getOrderTypeText(){
            if(this.orderTypeText == null){
                this.orderTypeText = (TextView) this.itemView.findViewById(R.id.order_type_txt);
            }
            return this.orderTypeText;
        }

		private TextView getOrderNameText(){
			if(this.orderNameText == null){
				this.orderNameText = (TextView) this.itemView.findViewById(R.id.order_reh_name);
			}
			return this.orderNameText;
		}

		private TextView getLineText(){
			if(this.lineText == null){
				this.lineText = (TextView) this.itemView.findViewById(R.id.line);
			}
			return this.lineText;
		}

		private TextView getOrderTimeText(){
			if(this.orderTimeText == null){
				this.orderTimeText = (TextView) this.itemView.findViewById(R.id.order_time_text);
			}
			return this.orderTimeText;
		}

		private TextView getAllTimeText(){
			if(this.allTimeText == null){
				this.allTimeText = (TextView) this.itemView.findViewById(R.id.order_all_time_text);
			}
			return this.allTimeText;
		}

		private TextView getAllMoneyText(){
			if(this.allMoneyText == null){
				this.allMoneyText = (TextView) this.itemView.findViewById(R.id.order_all_money);
			}
			return this.allMoneyText;
		}

        private View getOrderView(){
            if(this.orderView == null){
                this.orderView = this.itemView.findViewById(R.id.order_view);
            }
            return this.orderView;
        }

		private TextView getSelectionTimeText(){
			if(this.selectionTimeText == null){
				this.selectionTimeText = (TextView) this.itemView.findViewById(R.id.order_selection_time);
			}
			return this.selectionTimeText;
		}

		private Button getBuyAgainButton(){
			if(this.buyAgainButton == null){
				this.buyAgainButton = (Button) this.itemView.findViewById(R.id.buy_argin_btn);
			}
			return this.buyAgainButton;
		}

		private Button getRefundButton(){
			if(this.refundButton == null){
				this.refundButton = (Button) this.itemView.findViewById(R.id.order_refund_btn);
			}
			return this.refundButton;
		}

		private RelativeLayout getCompleteLayout(){
			if(this.completeLayout == null){
				this.completeLayout = (RelativeLayout) this.itemView.findViewById(R.id.order_complete_layout);
			}
			return this.completeLayout;
		}

		private TextView getOrderNoText(){
			if(this.orderNoText == null){
				this.orderNoText = (TextView) this.itemView.findViewById(R.id.order_no);
			}
			return this.orderNoText;
		}

		private TextView getOrderNoLabelText(){
			if(this.orderNoLabelText == null){
				this.orderNoLabelText = (TextView) this.itemView.findViewById(R.id.order_no_text);
			}
			return this.orderNoLabelText;
		}

	}


}
