/*
 * Renders one grid cell per room inventory slot, with its time range and price, and colours each
 * cell by status. Tapping a free slot selects it: its time range, position and price go into the
 * activity's shared selectedTimes, selectedHours and selectedPrices lists, the price is added to
 * the amount total, and the money text is refreshed. Tapping a selected slot reverses this.
 * Selection also keeps all picks on one half-hour alignment. Picking a slot whose start contains
 * "30" disables every free ":00" slot, and the reverse also holds, by setting their status to 4
 * and repainting the grid's children through their tags.
 */
package com.jalsarex.music.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsarex.music.activity.R;
import com.jalsarex.music.activity.RehSelectionActivity;
import com.jalsarex.music.entity.RoomInventory;
import com.jalsarex.music.widget.MyGridView;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.List;

public class RehTimeAdapter extends BaseAdapter {

	private RehSelectionActivity activity;
	private LayoutInflater inflater;
	private List<RoomInventory> inventories;
	/**
	 * Must be the grid showing this adapter. The click loops call getChildAt with adapter
	 * positions and read the tag, so every position has to be a laid-out child, in order from
	 * index 0.
	 */
	MyGridView gridView;
	private Calendar calendar;
	private long startMillis;
	private int currentHour;
	/**
	 * Number of slots this adapter has switched to selected. When the last one is deselected, the
	 * disabled slots of the other alignment are released.
	 */
	private int selectedCount = 0;
	private String dayText;
	private String monthText;
	private int currentYear;
	private int currentMonth;
	private int currentDay; 

	/**
	 * Formats prices and totals with exactly two decimals, for example 125.5 becomes "125.50".
	 */
	DecimalFormat priceFormat = new DecimalFormat("0.00");
	public RehTimeAdapter(RehSelectionActivity activity,
			List<RoomInventory> inventories,long startMillis,MyGridView gridView) {
		super();
		this.activity = activity;
		this.inventories = inventories;
		this.startMillis = startMillis;
		inflater = LayoutInflater.from(activity);
		this.gridView = gridView;
		calendar = Calendar.getInstance();
		currentHour = calendar.get(Calendar.HOUR_OF_DAY);

		currentYear = calendar.get(Calendar.YEAR);
		currentMonth = calendar.get(Calendar.MONTH)+1;
		currentDay = calendar.get(Calendar.DATE);
		if (currentDay<10) {
			dayText = "0"+currentDay;
		}else {
			dayText = currentDay+"";
		}
		if (currentMonth<10) {
			monthText = "0"+currentMonth;
		}else {
			monthText = currentMonth+"";
		}
	}

	@Override
	public int getCount() {
		return inventories.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every bind, and its holder is set as the tag that the click
		// loops later read back from the grid's children.
		View view = inflater.inflate(R.layout.item_reh_selection_time, null);

		final RehTimeHolder holder = new RehTimeHolder(view);
		view.setTag(holder);
		holder.getTimeText().setText(inventories.get(position).getStartTime()
				+"-"+inventories.get(position).getEndTime());

		// Casting to double before dividing keeps the fraction: a stored 12550 becomes 125.5 and
		// shows as "¥125.50", whereas integer division would give 125.
		final double price  = (double) inventories.get(position).getPrice()/100;
		holder.getPriceText().setText("¥"+priceFormat.format(price));

		
		
		// Status 2 replaces the price with booked text. Statuses 3 and 4 are only greyed out, 0 is
		// shown as selected, any other status is drawn as selectable, and both get the click
		// handler.
		if (inventories.get(position).getStatus()==2) {
			holder.getBackground().setBackgroundResource(R.drawable.bg_selection_none_btn);
			holder.getPriceText().setText("已被\n预订");
			holder.getPriceText().setTextColor(Color.parseColor("#9B9B9B"));
			holder.getTimeText().setTextColor(Color.parseColor("#9B9B9B"));
		}else if (inventories.get(position).getStatus()==3) {
			//已被预定
			holder.getBackground().setBackgroundResource(R.drawable.bg_selection_none_btn);
			holder.getTimeText().setTextColor(Color.parseColor("#9B9B9B"));
			holder.getPriceText().setTextColor(Color.parseColor("#9B9B9B"));
		}else if (inventories.get(position).getStatus()==4) {
			//无法预定的空课时,深色背景
			holder.getBackground().setBackgroundResource(R.drawable.bg_selection_none_btn);
			holder.getTimeText().setTextColor(Color.parseColor("#9B9B9B"));
			holder.getPriceText().setTextColor(Color.parseColor("#9B9B9B"));
		}else if (inventories.get(position).getStatus()==0) {
			//已选择的空课时
			holder.getBackground().setBackgroundResource(R.drawable.bg_add_crew_mine_btn);
			holder.getTimeText().setTextColor(Color.parseColor("#FFFFFF"));
			holder.getPriceText().setTextColor(Color.parseColor("#FFFFFF"));
		}else {
			holder.getBackground().setBackgroundResource(R.drawable.bg_selection_notion_btn);
			holder.getTimeText().setTextColor(Color.parseColor("#000000"));
			holder.getPriceText().setTextColor(Color.parseColor("#000000"));
		}
		// Only statuses other than 2, 3 and 4 get a listener. A cell later set to 4 by another
		// cell's click keeps its listener, but that listener then does nothing, because it acts
		// only on status 1 or 0.
		if (inventories.get(position).getStatus()!=2 && inventories.get(position).getStatus()!=3
				&& inventories.get(position).getStatus()!=4) {
			//单击事件
			holder.getBackground().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// The status is read at click time rather than bind time, so changes made by
					// other cells' clicks are seen.
					if (inventories.get(position).getStatus()==1) {
						//可以预定的空课时，可选
						//未选中的->选中，背景变色
						holder.getBackground().setBackgroundResource(R.drawable.bg_add_crew_mine_btn);
						holder.getTimeText().setTextColor(Color.parseColor("#FFFFFF"));
						holder.getPriceText().setTextColor(Color.parseColor("#FFFFFF"));


						// An end time containing "24" is stored as 23:59, so 23:30 to 24:00 is
						// stored as "23:30-23:59". matchesSelected applies the same rule when it
						// looks the entry up again.
						if (inventories.get(position).getEndTime().contains("24")) {
							activity.selectedTimes.add(inventories.get(position).getStartTime()+"-23:59");
						}else {
							activity.selectedTimes.add(inventories.get(position).getStartTime()+"-"+
									inventories.get(position).getEndTime());
						}
						// Records the grid position as a string, not an hour; deselection removes
						// it by that same string.
						activity.selectedHours.add(position+"");
						activity.selectedPrices.add(price+"");
						// amount is kept in the divided currency units, matching the displayed
						// price.
						activity.amount += price;

						//如果按到前半个,将后半个设置为不可点
						//如果按到后半个,将前半个设置为不可点
						for (int i = 0; i < inventories.size(); i++) {
							// A start containing "30" counts as a half-hour slot. In that case
							// every ":00" slot not booked (status 2 or 3) is disabled; otherwise
							// every "30" slot is disabled.
							if (inventories.get(position).getStartTime().contains("30")) {
								if (inventories.get(i).getStartTime().contains(":00") 
										&& inventories.get(i).getStatus()!=3
										&& inventories.get(i).getStatus()!=2) {
									inventories.get(i).setStatus(4);//设置为空状态
									View testView = gridView.getChildAt(i);
									RehTimeHolder testHolder = (RehTimeHolder) testView.getTag();
									testHolder.getBackground().setBackgroundResource(R.drawable.bg_selection_none_btn);
									testHolder.getTimeText().setTextColor(Color.parseColor("#9B9B9B"));
									testHolder.getPriceText().setTextColor(Color.parseColor("#9B9B9B"));
								}
							} else {
								if (inventories.get(i).getStartTime().contains("30") 
										&& inventories.get(i).getStatus()!=3
										&& inventories.get(i).getStatus()!=2) {
									inventories.get(i).setStatus(4);//设置为空状态
									View testView = gridView.getChildAt(i);
									RehTimeHolder testHolder = (RehTimeHolder) testView.getTag();
									testHolder.getBackground().setBackgroundResource(R.drawable.bg_selection_none_btn);
									testHolder.getTimeText().setTextColor(Color.parseColor("#9B9B9B"));
									testHolder.getPriceText().setTextColor(Color.parseColor("#9B9B9B"));
								}
							}
						}

						// Status 0 sends the next tap on this cell into the deselect branch.
						inventories.get(position).setStatus(0);
						selectedCount += 1;
						activity.room_money_txt.setText(""+priceFormat.format(activity.amount));
					}else if (inventories.get(position).getStatus() == 0) {

						//如果为已选中，点击之后还原,前后不可点的状态改回原来
						holder.getBackground().setBackgroundResource(R.drawable.bg_selection_notion_btn);
						holder.getTimeText().setTextColor(Color.parseColor("#000000"));
						holder.getPriceText().setTextColor(Color.parseColor("#000000"));

						//删除已选的时间段并扣减金额
						for (int i = 0; i < activity.selectedTimes.size(); i++) {
							if (matchesSelected(inventories.get(position),i)) {
								// remove(Object) drops the first equal string, which is entry i
								// because the scan starts at 0 and stops here at the first match.
								activity.selectedTimes.remove(activity.selectedTimes.get(i));
								activity.selectedHours.remove(position+"");
								activity.selectedPrices.remove(i);

								// The total is reduced only while it is positive; otherwise it is
								// pinned to 0 instead of going negative.
								if (activity.amount>0) {
									activity.amount -= price;
								}else {
									activity.amount = 0;
								}
								
								// The disabled slots of the other alignment go back to status 1
								// only when this was the last selected slot, so the alignment lock
								// stays while other selections remain.
								if (selectedCount == 1) {
									//取消半小时之后将其他的可点击的数据更改
									for (int j = 0; j < inventories.size(); j++) {
										if (inventories.get(position).getStartTime().contains("30")) {
											if (inventories.get(j).getStartTime().contains(":00") 
													&& inventories.get(j).getStatus()==4) {
												inventories.get(j).setStatus(1);//设置为可选择
												View testView = gridView.getChildAt(j);
												RehTimeHolder testHolder = (RehTimeHolder) testView.getTag();
												testHolder.getBackground().setBackgroundResource(R.drawable.bg_selection_notion_btn);
												testHolder.getTimeText().setTextColor(Color.parseColor("#000000"));
												testHolder.getPriceText().setTextColor(Color.parseColor("#000000"));
											}
										} else {
											if (inventories.get(j).getStartTime().contains("30") 
													&& inventories.get(j).getStatus()==4) {
												inventories.get(j).setStatus(1);//设置为可选择
												View testView = gridView.getChildAt(j);
												RehTimeHolder testHolder = (RehTimeHolder) testView.getTag();
												testHolder.getBackground().setBackgroundResource(R.drawable.bg_selection_notion_btn);
												testHolder.getTimeText().setTextColor(Color.parseColor("#000000"));
												testHolder.getPriceText().setTextColor(Color.parseColor("#000000"));
											}
										}
									}
								}
								
								// Status 1 makes the cell selectable again, so the next tap takes
								// the select branch.
								inventories.get(position).setStatus(1);
								selectedCount -= 1;
							}
						}
						activity.room_money_txt.setText(""+priceFormat.format(activity.amount));
					}
				}
			});
		}
		return view;
	}


	/**
	 * Rebuilds the same string that selection stored, including the 24 to 23:59 rule, and compares
	 * it with selectedTimes entry i.
	 */
	private boolean matchesSelected(RoomInventory roomInventory, int i) {
		if (roomInventory.getEndTime().contains("24")) {
			if ((roomInventory.getStartTime()+"-23:59").equals(activity.selectedTimes.get(i))) {
				return true;
			} else {
				return false;
			}
		} else {
			if ((roomInventory.getStartTime()+"-"+roomInventory.getEndTime()).equals(activity.selectedTimes.get(i))) {
				return true;
			} else {
				return false;
			}
		}
	}


	/**
	 * Public so that the click handlers can cast another cell's tag to this type and repaint that
	 * cell through its getters.
	 */
	public final class RehTimeHolder {

		private View itemView;

		private TextView timeText;
		private TextView priceText;
		private TextView noneText;
		private RelativeLayout background;

		public RehTimeHolder(View itemView) {
			this.itemView = itemView;
		}

		/**显示时间*/
		public TextView getTimeText() {
			if (timeText == null) {
				timeText = (TextView) itemView.findViewById(R.id.selection_time_txt);
			}
			return timeText;
		}	
		/**显示价格*/
		public TextView getPriceText() {
			if (priceText == null) {
				priceText = (TextView) itemView.findViewById(R.id.selection_money_ic);
			}
			return priceText;
		}
		/**显示备注*/
		private TextView getNoneText() {
			if (noneText == null) {
				noneText = (TextView) itemView.findViewById(R.id.selection_none);
			}
			return noneText;
		}
		/**背景*/
		public RelativeLayout getBackground() {
			if (background == null) {
				background = (RelativeLayout) itemView.findViewById(R.id.selection_bg);
			}
			return background;
		}
	}
}
