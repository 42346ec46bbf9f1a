/*
 * Shows user title names as rows whose width fits the text plus a fixed margin, which suits a list
 * laid out sideways. Each getView inflates a new row, sets the title, measures the title view with
 * no size limit, and sets the row's layout params from that width.
 */
package com.jalsarex.music.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsarex.music.activity.R;
import com.jalsarex.music.entity.UserTitle;

import java.util.List;

/**
 * 用户标签数据适配器
 */
public class UserTitleAdapter2 extends BaseAdapter {
	private Context context;
	private List<UserTitle> titles;
	private LayoutInflater inflater;

	public UserTitleAdapter2(Context context, List<UserTitle> titles) {
		this.context = context;
		this.titles = titles;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return titles.size();
	}

	@Override
	public Object getItem(int i) {
		return titles.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		View itemView = inflater.inflate(R.layout.item_user_title, null);
		UserTitleViewHolder holder = new UserTitleViewHolder(itemView);
		itemView.setTag(holder);
		holder.getTitleNameView().setText(titles.get(i).getName());
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});
		// A spec of size 0 with mode UNSPECIFIED lets the text view report its natural size; it is
		// measured after setText so the width reflects this row's title.
		int width = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int height = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		holder.getTitleNameView().measure(width, height);
		int mObjW = holder.getTitleNameView().getMeasuredWidth();
		// getDimension returns pixels as a float and the cast drops the fraction of the sum; for
		// example a 120 px title plus a 90.5 px dimension gives a 210 px row. The params are the
		// AbsListView kind, and the height matches the parent.
		int itemWidth = (int) (mObjW + context.getResources().getDimension(R.dimen.dimen_45_dip));
		itemView.setLayoutParams(new AbsListView.LayoutParams(itemWidth, AbsListView.LayoutParams.MATCH_PARENT));
		return itemView;
	}

	/**
	 * Caches the title text view and the titles layout of one row after their first lookup.
	 */
	public final class UserTitleViewHolder {

		public TextView titleNameView;
		public LinearLayout titlesLayout;
		public View itemView;

		public UserTitleViewHolder(View itemView) {
			this.itemView = itemView;
		}

		public TextView getTitleNameView() {
			if (titleNameView == null) {
				titleNameView = (TextView) itemView
						.findViewById(R.id.title_name);
			}
			return titleNameView;
		}

		public LinearLayout getTitlesLayout() {
			if (titlesLayout == null) {
				titlesLayout = (LinearLayout) itemView
						.findViewById(R.id.users_title);
			}
			return titlesLayout;
		}

	}
}
