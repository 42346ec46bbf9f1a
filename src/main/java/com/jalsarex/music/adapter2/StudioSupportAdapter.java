/*
 * Lists the studio support options for StudioLiveSupportActivity and reports the chosen one to it.
 * A type priced exactly 100 is the per-unit option with a count editor; any other price is a fixed
 * package shown with its supporter count against the person limit. Selection is kept in each row's
 * radio-image tag, "0" for selected and "1" for not, and a choice in one row clears the other rows
 * currently on screen. Each change calls the activity's selectSupport with an amount string, the
 * type id and whether the amount came from the count editor.
 */
package com.jalsarex.music.adapter2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsarex.music.acitivtynew.StudioLiveSupportActivity;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.entity.StudioSupportTypeDO;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.widget.RemindMeNext;

import java.util.List;

public class StudioSupportAdapter extends BaseAdapter {

	private List<StudioSupportTypeDO> supportTypes;
	private String bindId;

	/**
	 * Points at the watcher built by the most recent getView call; each row's own watcher is kept
	 * in the tag of its EditText.
	 */
	private TextWatcher textWatcher;
	private StudioLiveSupportActivity activity;

	/**
	 * The context must be a StudioLiveSupportActivity, and any other context fails the cast here.
	 * bindId is passed on to the reminder screen when a full option is tapped.
	 */
	public StudioSupportAdapter(Context context,
			List<StudioSupportTypeDO> supportTypes, String bindId) {
		this.activity = (StudioLiveSupportActivity) context;
		this.supportTypes = supportTypes;
		this.bindId = bindId;
	}

	@Override
	public int getCount() {
		return supportTypes.size();
	}

	@Override
	public Object getItem(int position) {
		return supportTypes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		SupportViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(),
					R.layout.item_support_layout, null);
			holder = new SupportViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (SupportViewHolder) convertView.getTag();
		}

		// Stored so the loops below can map an on-screen child back to its data, because child
		// indexes are not adapter positions.
		holder.position = position;
		// Each bind starts the row unselected.
		holder.getRadioBox().setTag("1");
		holder.getRadioBox().setImageResource(R.drawable.icon_support_unselected);

		final StudioSupportTypeDO supportType = supportTypes.get(position);
		holder.getTitleText().setText(supportType.getTitle());
		// Commas become line breaks, so "a,b" shows on two lines.
		holder.getContentText().setText(supportType.getContent().replace(",", "\n"));

		// 判断布局
		if (supportType.getPrice() == 100) {
			holder.getWholePersonLayout().setVisibility(View.GONE);
			holder.getSingleAddLayout().setVisibility(View.VISIBLE);
		} else {
			holder.getWholePersonLayout().setVisibility(View.VISIBLE);
			holder.getSingleAddLayout().setVisibility(View.GONE);
		}

		holder.getMaxNumText().setText("/" + supportType.getPersonCount());
		holder.getNumText().setText("" + supportType.getSupportCount());

		// An option that still has room, such as 2 of 5, gets a grey title.
		if (supportType.getSupportCount() < supportType.getPersonCount()) {
			holder.getTitleText().setTextColor(Color.parseColor("#9B9B9B"));
		}

		final SupportViewHolder finalHolder = holder;

		// 减号
		holder.getMinusButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The count changes only while this row is selected. It stays at or above 0, and
				// the amount sent is the count times 100, so a count of 3 sends "300".
				if (finalHolder.getRadioBox().getTag().equals("0")) {
					int number = Integer.parseInt(finalHolder.getNumEdit()
							.getText().toString());
					if (number > 0) {
						number--;
					} else {
						number = 0;
					}
					finalHolder.getNumEdit().setText("" + number);
					activity.selectSupport("" + (number * 100), ""
							+ supportType.getId(), true);
				}
			}

		});

		// 加号
		holder.getPlusButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same rule as minus, capped at 999, so the largest amount is "99900".
				if (finalHolder.getRadioBox().getTag().equals("0")) {
					int number = Integer.parseInt(finalHolder.getNumEdit()
							.getText().toString());
					if (number < 999) {
						number += 1;
					} else {
						number = 999;
					}
					finalHolder.getNumEdit().setText("" + number);
					activity.selectSupport("" + (number * 100), ""
							+ supportType.getId(), true);
				}
			}

		});

		textWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// Any edit of the count selects every on-screen per-unit row and unselects the others,
			// resetting their title colour according to whether they still have room.
			@Override
			public void afterTextChanged(Editable s) {
				// 选中单人支持项，取消其他选项的选中状态
				for (int c = 0; c < parent.getChildCount(); c++) {
					// Only rows on screen are updated; each row holds its own position.
					final SupportViewHolder newHolder = (SupportViewHolder) parent
							.getChildAt(c).getTag();
					final int i = newHolder.position;
					if (supportTypes.get(i).getPrice() != 100) {
						newHolder.getRadioBox().setTag("1");
						newHolder.getRadioBox().setImageResource(
								R.drawable.icon_support_unselected);
						if (supportTypes.get(i).getSupportCount() < supportTypes
								.get(i).getPersonCount()) {
							newHolder.getTitleText().setTextColor(
									Color.parseColor("#9B9B9B"));
						} else {
							newHolder.getTitleText().setTextColor(
									Color.parseColor("#767676"));
						}
						newHolder.getNumText().setTextColor(
								Color.parseColor("#9B9B9B"));
					} else {
						newHolder.getRadioBox().setImageResource(
								R.drawable.icon_support_selected);
						newHolder.getTitleText().setTextColor(
								Color.parseColor("#F94D4D"));
						newHolder.getRadioBox().setTag("0");
					}
				}

				String inputValue = s.toString();

				// A leading zero is dropped, so "05" becomes "5". Editing the Editable here runs
				// this watcher again with the new text.
				if (s.toString().length() > 1 && inputValue.startsWith("0")) {
					s.replace(0, 1, "");
				}

				// The amount is taken from the text read before the edit, and "05" still parses to
				// 5. Empty text gets "0" inserted, which re-enters the watcher and reports an
				// amount of 0.
				int inputNum = 0;
				if (!Utils.isEmpty(inputValue)) {
					inputNum = Integer.parseInt(inputValue);
				} else {
					s.insert(0, "0");
				}

				activity.selectSupport("" + (inputNum * 100), ""
						+ supportType.getId(), true);
			}
		};
		// The previous watcher of a recycled EditText is removed before the new one is added.
		if (finalHolder.getNumEdit().getTag() instanceof TextWatcher) {
			finalHolder.getNumEdit().removeTextChangedListener(
					(TextWatcher) finalHolder.getNumEdit().getTag());
		}
		finalHolder.getNumEdit().addTextChangedListener(textWatcher);
		// The tag keeps this watcher so that the next bind of this row can remove it.
		finalHolder.getNumEdit().setTag(textWatcher);

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A full option, whose supporter count equals its limit, opens the reminder screen
				// instead of being selected.
				if (supportType.getSupportCount() == supportType
						.getPersonCount()) {
					Intent intent = new Intent(activity, RemindMeNext.class);
					intent.putExtra("dialogTitle", "设置提醒");
					intent.putExtra("bindId", "" + bindId);
					activity.startActivity(intent);
				} else {
					finalHolder.getRadioBox().setImageResource(
							R.drawable.icon_support_selected);
					finalHolder.getTitleText().setTextColor(
							Color.parseColor("#F94D4D"));
					// Shows the count as it would be with this supporter added, for example 2
					// becomes 3.
					if (supportType.getSupportCount() < supportType
							.getPersonCount()) {
						finalHolder.getNumText().setTextColor(
								Color.parseColor("#F94D4D"));
						finalHolder.getNumText().setText(
								(supportType.getSupportCount() + 1) + "");
					}
					finalHolder.getRadioBox().setTag("0");

					// A package sends its own price with false; the per-unit option sends the
					// edited count times 100 with true.
					if (supportType.getPrice() != 100) {
						activity.selectSupport("" + supportType.getPrice(), ""
								+ supportType.getId(), false);
					} else {
						activity.selectSupport(""
								+ (Integer.parseInt(finalHolder.getNumEdit()
										.getText().toString()) * 100), ""
								+ supportType.getId(), true);
					}

					// 取消其他选项的选中状态
					for (int c = 0; c < parent.getChildCount(); c++) {
						final SupportViewHolder newHolder = (SupportViewHolder) parent
								.getChildAt(c).getTag();
						final int i = newHolder.position;
						// Clears every other on-screen row. Rows off screen are reset to
						// unselected when they are next bound.
						if (i != position) {
							newHolder.getRadioBox().setTag("1");
							newHolder.getRadioBox().setImageResource(
									R.drawable.icon_support_unselected);
							if (supportTypes.get(i).getSupportCount() < supportTypes
									.get(i).getPersonCount()) {
								newHolder.getTitleText().setTextColor(
										Color.parseColor("#9B9B9B"));
							} else {
								newHolder.getTitleText().setTextColor(
										Color.parseColor("#767676"));
							}
							newHolder.getNumText().setTextColor(
									Color.parseColor("#9B9B9B"));
						}
					}
				}
			}

		});

		return convertView;
	}

	/**
	 * Besides the cached views, holds the adapter position last bound to the row, which the
	 * selection loops read.
	 */
	private final class SupportViewHolder {

		private View itemView;
		private int position;
		private Button minusButton;
		private Button plusButton;
		private ImageView radioBox;
		private EditText numEdit;
		private TextView titleText;
		private TextView contentText;
		private TextView maxNumText;
		private TextView numText;
		private LinearLayout wholePersonLayout;
		private LinearLayout singleAddLayout;

		public SupportViewHolder(View view) {
			itemView = view;
		}

		private TextView getTitleText() {
			if (titleText == null) {
				titleText = (TextView) itemView.findViewById(R.id.support_title);
			}
			return titleText;
		}

		private TextView getContentText() {
			if (contentText == null) {
				contentText = (TextView) itemView
						.findViewById(R.id.support_content);
			}
			return contentText;
		}

		private LinearLayout getWholePersonLayout() {
			if (wholePersonLayout == null) {
				wholePersonLayout = (LinearLayout) itemView
						.findViewById(R.id.whole_support_person_layout);
			}
			return wholePersonLayout;
		}

		private LinearLayout getSingleAddLayout() {
			if (singleAddLayout == null) {
				singleAddLayout = (LinearLayout) itemView
						.findViewById(R.id.single_support_add_layout);
			}
			return singleAddLayout;
		}

		private Button getMinusButton() {
			if (minusButton == null) {
				minusButton = (Button) itemView
						.findViewById(R.id.support_minus_btn);
			}
			return minusButton;
		}

		private Button getPlusButton() {
			if (plusButton == null) {
				plusButton = (Button) itemView
						.findViewById(R.id.support_plus_btn);
			}
			return plusButton;
		}

		private EditText getNumEdit() {
			if (numEdit == null) {
				numEdit = (EditText) itemView
						.findViewById(R.id.single_support_num_edit);
			}
			return numEdit;
		}

		private TextView getMaxNumText() {
			if (maxNumText == null) {
				maxNumText = (TextView) itemView
						.findViewById(R.id.support_max_num);
			}
			return maxNumText;
		}

		private TextView getNumText() {
			if (numText == null) {
				numText = (TextView) itemView.findViewById(R.id.support_num);
			}
			return numText;
		}

		private ImageView getRadioBox() {
			if (radioBox == null) {
				radioBox = (ImageView) itemView
						.findViewById(R.id.ic_support_radio_box);
			}
			return radioBox;
		}
	}

}
