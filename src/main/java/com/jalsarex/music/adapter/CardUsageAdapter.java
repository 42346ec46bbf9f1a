/*
 * Lists the usage records of a times card: each row shows the room name with the card's count, the
 * formatted cost date, and the signed change in uses, in green for gains and red otherwise. Rows
 * are recycled through convertView, with a CardUsageViewHolder kept as the view's tag whose
 * getters find each child view once and cache it.
 */
package com.jalsarex.music.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalsarex.music.activity.R;
import com.jalsarex.music.entity.CardUsage;
import com.jalsarex.music.utils.Utils;

import java.util.List;

public class CardUsageAdapter extends BaseAdapter{

	private Context context;
	private LayoutInflater inflater;
	private List<CardUsage> usages;
	
	public CardUsageAdapter(Context context, List<CardUsage> usages) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.usages = usages;
	}
	
	@Override
	public int getCount() {
		return usages.size();
	}

	@Override
	public Object getItem(int position) {
		return usages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rootView;
		CardUsageViewHolder holder;
		if (convertView == null) {
			rootView = inflater.inflate(R.layout.item_reh_card_usedetail, null);
			holder = new CardUsageViewHolder(rootView);
			rootView.setTag(holder);
		} else {
			rootView = convertView;
			holder = (CardUsageViewHolder) rootView.getTag();
		}
		
		CardUsage mUsage = usages.get(position);
		// For example room "A" with count 10 gives "A 10次卡".
		holder.getUserName().setText(mUsage.getRoomName()+" "+mUsage.getCount()+"次卡");
		// Utils.dateFormat turns getCostDate into display form, and toString makes it text for the
		// view.
		holder.getTimeText().setText(Utils.dateFormat(mUsage.getCostDate()).toString());
		// Only strictly positive values get a "+" prefix and green; zero and negatives take the
		// else branch, so 0 shows as "0次" and -1 as "-1次", both in red.
		if (mUsage.getTimes() > 0) {
			holder.getUsageText().setText("+"+mUsage.getTimes()+"次");
			holder.getUsageText().setTextColor(Color.parseColor("#60AC0B"));
		} else {
			holder.getUsageText().setText(mUsage.getTimes()+"次");
			holder.getUsageText().setTextColor(Color.parseColor("#F94D4D"));
		}
		
		// Each bind sets a listener whose onClick does nothing, so tapping a row triggers no
		// action.
		rootView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		return rootView;
	}

	/**
	 * Child views are found on first access and cached, so each lookup runs once per row view.
	 */
	private final class CardUsageViewHolder {
		private View itemView;
		private TextView userName;
		private TextView timeText;
		private TextView usageText;
		
		public CardUsageViewHolder(View itemView) {
			this.itemView = itemView;
		}
		
		private TextView getUserName() {
			if (userName == null) {
				userName = (TextView) itemView.findViewById(R.id.user_name);
			}
			return userName;
		}
		
		private TextView getTimeText() {
			if (timeText == null) {
				timeText = (TextView) itemView.findViewById(R.id.time_text);
			}
			return timeText;
		}
		
		private TextView getUsageText() {
			if (usageText == null) {
				usageText = (TextView) itemView.findViewById(R.id.reh_usage_text);
			}
			return usageText;
		}
	}
}
