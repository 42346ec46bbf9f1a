/*
 * Binds studio live orders to list rows that each have a collapsed and an expanded layout, and
 * handles the buttons in those rows. getView reuses a recycled row through its OrderViewHolder and
 * loads the banner and QR images. It fills in prices, names, dates and order numbers, then chooses
 * which views show for single-support orders and which for package orders. Each order's open flag
 * is the shared state: tapping the collapsed layout opens that order, closes every other order in
 * the list, redraws the rows and scrolls the ListView back to the tapped row. The detail and
 * contact buttons start the details activity or a call dialog built by showCallDialog.
 */
package com.jalsarex.music.adapter2;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsarex.music.acitivtynew.StudioLiveDetailsActivity;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.entity.MusBannerDO;
import com.jalsarex.music.entity.StudioLiveOrder;
import com.jalsarex.music.utils.ListScrollUtil;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.images.AsyncImageLoader;
import com.jalsarex.music.utils.images.UseImageView;
import com.jalsarex.music.widget.MyImageView;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;

public class StudioLiveOrderAdapter extends BaseAdapter {

	private List<StudioLiveOrder> orders;
	private ListView listView;

	/**
	 * Replaced with a new loader on every getView call and used only within that call.
	 */
	private AsyncImageLoader imageLoader;
	/**
	 * Holds the content of the last dialog built by showCallDialog; each call overwrites it.
	 */
	private View dialogView;

	public StudioLiveOrderAdapter(List<StudioLiveOrder> orders,
			ListView listView) {
		this.orders = orders;
		this.listView = listView;
	}

	/**
	 * Swaps the backing list without notifying the list view, so callers need notifyDataSetChanged
	 * for the rows to change.
	 */
	public void setOrders(List<StudioLiveOrder> orders) {
		this.orders = orders;
	}

	@Override
	public int getCount() {
		return orders.size();
	}

	@Override
	public Object getItem(int position) {
		return orders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Every field of the row is set on each call, including visibility and listeners, because a
	 * recycled row still shows the previous order until it is overwritten.
	 */
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		OrderViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(),
					R.layout.item_studio_live_order, null);
			holder = new OrderViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (OrderViewHolder) convertView.getTag();
		}

		imageLoader = new AsyncImageLoader(parent.getContext());

		final StudioLiveOrder order = orders.get(position);

		// The first banner's image fills both the collapsed and the expanded picture; with no
		// banners only the collapsed picture falls back to the placeholder.
		if (order.getBannerDOList() != null
				&& order.getBannerDOList().size() > 0) {
			String bgImageUrl = ((MusBannerDO) order.getBannerDOList().get(0))
					.getBanner25();
			imageLoader
					.showImageAsync(parent.getContext(), holder.getBgImage(),
							bgImageUrl, R.drawable.icon_active_no_img);
			imageLoader
					.showImageAsync(parent.getContext(), holder.getOpenImage(),
							bgImageUrl, R.drawable.icon_active_no_img);
		} else {
			holder.getBgImage().setImageResource(R.drawable.icon_active_no_img);
		}

		// An empty QR code shows the stub image, so a recycled row does not keep the previous
		// order's code.
		if (!Utils.isEmpty(order.getQrCode())) {
			imageLoader.showImageAsync(parent.getContext(),
					holder.getQrCodeView(), order.getQrCode(),
					R.drawable.icon_stub);
		} else {
			holder.getQrCodeView().setImageResource(R.drawable.icon_stub);
		}

		// Prices are stored in hundredths: a price of 2500 gives 2500 / 100f = 25.0 and shows as
		// ¥25.00. Single-support orders overwrite this text further down.
		DecimalFormat format = new DecimalFormat("0.00");
		holder.getSupportMoneyText().setText(
				"¥" + format.format(order.getSupportTypeDO().getPrice() / 100f));

		// An empty room name shows a fixed placeholder label instead.
		if (Utils.isEmpty(order.getRoomName())) {
			holder.getRoomNameText().setText("排练室名");
		} else {
			holder.getRoomNameText().setText(order.getRoomName());
		}
		holder.getRoomLocText().setText(order.getRoomAddress());

		holder.getTitleText().setText(order.getBandName());
		holder.getAddressText().setText(order.getAddress());
		holder.getDateText().setText(
				Utils.dateFormat(order.getStartTime(), "yyyy/MM/dd HH:mm"));

		holder.getOpenTitleText().setText(order.getBandName());
		holder.getOpenAddressText().setText(order.getAddress());
		holder.getOpenDateText().setText(
				Utils.dateFormat(order.getStartTime(), "yyyy/MM/dd HH:mm"));

		// The order number goes into two views, and the branch below picks which of them is
		// visible.
		holder.getQrOrderNumText().setText("订单号：" + order.getOrderNum());
		holder.getOrderNumText().setText("订单号：" + order.getOrderNum());

		// Single-support orders hide the date, address and support-detail views in both layouts,
		// show the order number and their own close button, and show the amount in black. Package
		// orders do the reverse and list the package contents in red.
		if (order.isSingleSupport()) {
			holder.getSingleSupportLabel().setVisibility(View.VISIBLE);
			holder.getDateText().setVisibility(View.GONE);
			holder.getAddressText().setVisibility(View.GONE);
			holder.getSingleSupportOpenText().setVisibility(View.VISIBLE);
			holder.getOpenDateText().setVisibility(View.GONE);
			holder.getOpenAddressText().setVisibility(View.GONE);
			holder.getSupportDetailLayout().setVisibility(View.GONE);
			holder.getOrderNumText().setVisibility(View.VISIBLE);
			holder.getSingleCloseButton().setVisibility(View.VISIBLE);
			holder.getCloseButton().setVisibility(View.GONE);

			holder.getSingleSupportText().setText("，感谢您的支持！");
			holder.getSupportMoneyText().setTextColor(
					parent.getContext().getResources()
							.getColor(R.color.black));
			// Replaces the formatted price set above with the raw single count: a count of 3 shows
			// as ¥3.
			holder.getSupportMoneyText().setText("¥" + order.getSingleCount());
		} else {
			holder.getSingleSupportLabel().setVisibility(View.GONE);
			holder.getDateText().setVisibility(View.VISIBLE);
			holder.getAddressText().setVisibility(View.VISIBLE);
			holder.getSingleSupportOpenText().setVisibility(View.GONE);
			holder.getOpenDateText().setVisibility(View.VISIBLE);
			holder.getOpenAddressText().setVisibility(View.VISIBLE);
			holder.getSupportDetailLayout().setVisibility(View.VISIBLE);
			holder.getOrderNumText().setVisibility(View.GONE);
			holder.getSingleCloseButton().setVisibility(View.GONE);
			holder.getCloseButton().setVisibility(View.VISIBLE);

			holder.getSingleSupportText().setText("，您可以获得：");
			// The package content is a comma-separated string, so "a,b" becomes two rows in the
			// nested list.
			List<String> supportTypes = Arrays.asList(order
					.getSupportTypeDO().getContent().split(","));
			holder.getSupportListView().setAdapter(
					new OrderTimeAdapter(supportTypes));
			holder.getSupportMoneyText().setTextColor(
					parent.getContext().getResources()
							.getColor(R.color.play_btn_red));

			// The nested list's height is recomputed after its new adapter is set, so it is sized
			// for this order's items.
			ListScrollUtil.setListViewHeightBasedOnChildren(holder
					.getSupportListView(), parent.getContext(), 0);
		}

		// 判断订单是否打开
		if (order.isOpen()) {
			holder.getCloseLayout().setVisibility(View.GONE);
			holder.getOpenLayout().setVisibility(View.VISIBLE);
			// Both branches set visibility explicitly so that a recycled row does not keep the
			// previous order's open or closed state.
			order.setOpen(true);
		} else {
			holder.getCloseLayout().setVisibility(View.VISIBLE);
			holder.getOpenLayout().setVisibility(View.GONE);
			order.setOpen(false);
		}

		// Final copy so that the click listeners below can reach this row's views.
		final OrderViewHolder finalHolder = holder;

		// 关闭
		holder.getCloseButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Collapsing changes only this row's views and this order's flag; other rows are
				// not redrawn.
				finalHolder.getCloseLayout().setVisibility(View.VISIBLE);
				finalHolder.getOpenLayout().setVisibility(View.GONE);
				order.setOpen(false);
			}

		});

		// Same collapse as the package close button, for single-support rows.
		holder.getSingleCloseButton().setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finalHolder.getCloseLayout().setVisibility(View.VISIBLE);
						finalHolder.getOpenLayout().setVisibility(View.GONE);
						order.setOpen(false);
					}

				});

		// 打开
		holder.getCloseLayout().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// After a tap, only the tapped order is marked open. refresh then rebinds every
				// visible row from the flags, and setSelection scrolls the list so the expanded
				// row stays in place.
				finalHolder.getCloseLayout().setVisibility(View.GONE);
				finalHolder.getOpenLayout().setVisibility(View.VISIBLE);
				order.setOpen(true);

				// 去掉其他的打开状态
				for (int i = 0; i < orders.size(); i++) {
					// Skips the tapped order, whose flag was set just above.
					if (position != i) {
						orders.get(i).setOpen(false);
					}
				}

				// 刷新界面
				refresh();

				// 定住位置
				listView.setSelection(position);
			}

		});

		// 查看详情
		holder.getDetailButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(parent.getContext(),
						StudioLiveDetailsActivity.class);
				// The show id is passed as a string, and the image extra is added only when the
				// order has at least one banner.
				intent.putExtra("studio_id", order.getShowId() + "");
				if (order.getBannerDOList() != null
						&& order.getBannerDOList().size() > 0) {
					intent.putExtra("studio_img", ((MusBannerDO) order
							.getBannerDOList().get(0)).getBanner25());
				}
				parent.getContext().startActivity(intent);
			}

		});

		// 联系商家
		holder.getContactButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Type 1 makes the dialog's confirm button dial the room's phone number.
				showCallDialog(parent.getContext(), "拨打商家电话", order.getRoomPhone(), 1);
			}

		});

		return convertView;
	}

	private void refresh() {
		this.notifyDataSetChanged();
	}

	/**
	 * Shows a modal dialog with a title and a phone number. With type 1, confirm reads the number
	 * back from the dialog's text view and opens the dialer with a tel: URI. With any other type,
	 * the cancel button is hidden and confirm only dismisses the dialog.
	 */
	public void showCallDialog(final Context context, String str_title,
			final String phoneNum, final int type) {
		final Dialog dialog2 = new Dialog(context, R.style.MyDialog);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		dialogView = inflater.inflate(R.layout.dialog_is_delete, null);
		TextView delete_txt = (TextView) dialogView.findViewById(R.id.delete_txt);
		delete_txt.setText(str_title);
		final TextView phoneText = (TextView) dialogView.findViewById(R.id.round);
		phoneText.setVisibility(View.VISIBLE);
		phoneText.setTextSize(20.0f);
		phoneText.setText(phoneNum);
		Button ok_btn = (Button) dialogView.findViewById(R.id.ok_btn);
		ok_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (type == 1) {
					String num = phoneText.getText().toString();
					Intent phoneIntent = new Intent("android.intent.action.DIAL",
							Uri.parse("tel:" + num));
					// Starting an activity from a context that is not an Activity requires a new
					// task, and this flag allows that.
					phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(phoneIntent);
				}
				dialog2.dismiss();
			}
		});
		Button cencal_btn = (Button) dialogView.findViewById(R.id.cencal_btn);
		cencal_btn.setText("取消");
		if (type == 1) {
			ok_btn.setText("拨打");
		} else {
			cencal_btn.setVisibility(View.GONE);
			ok_btn.setText("确定");
		}
		cencal_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog2.dismiss();
			}
		});
		// Touches outside the dialog do not close it; its buttons do.
		dialog2.setCanceledOnTouchOutside(false);
		dialog2.setContentView(dialogView);
		WindowManager.LayoutParams layoutParams = dialog2.getWindow().getAttributes();
		// The vertical offset is set on the window's attributes object before show().
		layoutParams.y = 0;
		dialog2.show();
		// The width comes from a dimension resource and is applied after show(), written back
		// through setAttributes.
		WindowManager.LayoutParams params = dialog2.getWindow().getAttributes();
		params.width = context.getResources().getDimensionPixelSize(
				R.dimen.dimen_321_dip);
		dialog2.getWindow().setAttributes(params);
	}

	/**
	 * Looks up each child view the first time its getter runs and caches it, so findViewById runs
	 * at most once per view per inflated row. The holder is kept in the row's tag.
	 */
	private final class OrderViewHolder {

		private View itemView;
		private MyImageView bgImage;
		private MyImageView openImage;
		private UseImageView qrCodeView;
		private Button detailButton;
		private RelativeLayout closeLayout;
		private RelativeLayout openLayout;
		private RelativeLayout supportDetailLayout;
		private ImageButton closeButton;
		private ImageButton singleCloseButton;
		private ImageButton contactButton;
		private TextView titleText;
		private TextView openTitleText;
		private TextView roomNameText;
		private TextView roomLocText;
		private TextView addressText;
		private TextView openAddressText;
		private TextView dateText;
		private TextView openDateText;
		private TextView singleSupportLabel;
		private TextView singleSupportText;
		private TextView singleSupportOpenText;
		private TextView supportMoneyText;
		private TextView qrOrderNumText;
		private TextView orderNumText;
		private ListView supportListView;

		public OrderViewHolder(View view) {
			itemView = view;
		}

		private ImageButton getContactButton() {
			if (contactButton == null) {
				contactButton = (ImageButton) itemView
						.findViewById(R.id.ib_contact_reh_room);
			}
			return contactButton;
		}

		private Button getDetailButton() {
			if (detailButton == null) {
				detailButton = (Button) itemView
						.findViewById(R.id.studio_order_detail_btn);
			}
			return detailButton;
		}

		private TextView getOrderNumText() {
			if (orderNumText == null) {
				orderNumText = (TextView) itemView
						.findViewById(R.id.single_support_order_num);
			}
			return orderNumText;
		}

		private TextView getSingleSupportText() {
			if (singleSupportText == null) {
				singleSupportText = (TextView) itemView
						.findViewById(R.id.single_support_text);
			}
			return singleSupportText;
		}

		private RelativeLayout getSupportDetailLayout() {
			if (supportDetailLayout == null) {
				supportDetailLayout = (RelativeLayout) itemView
						.findViewById(R.id.support_detail_layout);
			}
			return supportDetailLayout;
		}

		private MyImageView getBgImage() {
			if (bgImage == null) {
				bgImage = (MyImageView) itemView
						.findViewById(R.id.studio_live_bg_image);
			}
			return bgImage;
		}

		private MyImageView getOpenImage() {
			if (openImage == null) {
				openImage = (MyImageView) itemView
						.findViewById(R.id.studio_live_open_image);
			}
			return openImage;
		}

		private UseImageView getQrCodeView() {
			if (qrCodeView == null) {
				qrCodeView = (UseImageView) itemView
						.findViewById(R.id.order_qr_code);
			}
			return qrCodeView;
		}

		private TextView getTitleText() {
			if (titleText == null) {
				titleText = (TextView) itemView
						.findViewById(R.id.studio_live_title);
			}
			return titleText;
		}

		private TextView getDateText() {
			if (dateText == null) {
				dateText = (TextView) itemView
						.findViewById(R.id.studio_order_date);
			}
			return dateText;
		}

		private TextView getAddressText() {
			if (addressText == null) {
				addressText = (TextView) itemView
						.findViewById(R.id.studio_order_address);
			}
			return addressText;
		}

		private TextView getSingleSupportLabel() {
			if (singleSupportLabel == null) {
				singleSupportLabel = (TextView) itemView
						.findViewById(R.id.studio_single_support);
			}
			return singleSupportLabel;
		}

		private TextView getOpenTitleText() {
			if (openTitleText == null) {
				openTitleText = (TextView) itemView
						.findViewById(R.id.studio_live_open_title);
			}
			return openTitleText;
		}

		private TextView getOpenDateText() {
			if (openDateText == null) {
				openDateText = (TextView) itemView
						.findViewById(R.id.studio_order_open_date);
			}
			return openDateText;
		}

		private TextView getOpenAddressText() {
			if (openAddressText == null) {
				openAddressText = (TextView) itemView
						.findViewById(R.id.studio_order_open_address);
			}
			return openAddressText;
		}

		private TextView getSingleSupportOpenText() {
			if (singleSupportOpenText == null) {
				singleSupportOpenText = (TextView) itemView
						.findViewById(R.id.studio_single_support_open);
			}
			return singleSupportOpenText;
		}

		private TextView getSupportMoneyText() {
			if (supportMoneyText == null) {
				supportMoneyText = (TextView) itemView
						.findViewById(R.id.support_money);
			}
			return supportMoneyText;
		}

		private TextView getRoomNameText() {
			if (roomNameText == null) {
				roomNameText = (TextView) itemView
						.findViewById(R.id.reh_room_name);
			}
			return roomNameText;
		}

		private TextView getRoomLocText() {
			if (roomLocText == null) {
				roomLocText = (TextView) itemView.findViewById(R.id.reh_loc_text);
			}
			return roomLocText;
		}

		private TextView getQrOrderNumText() {
			if (qrOrderNumText == null) {
				qrOrderNumText = (TextView) itemView
						.findViewById(R.id.qr_code_order_num);
			}
			return qrOrderNumText;
		}

		private ImageButton getCloseButton() {
			if (closeButton == null) {
				closeButton = (ImageButton) itemView
						.findViewById(R.id.close_btn_layout);
			}
			return closeButton;
		}

		private ImageButton getSingleCloseButton() {
			if (singleCloseButton == null) {
				singleCloseButton = (ImageButton) itemView
						.findViewById(R.id.single_close_btn_layout);
			}
			return singleCloseButton;
		}

		private RelativeLayout getCloseLayout() {
			if (closeLayout == null) {
				closeLayout = (RelativeLayout) itemView
						.findViewById(R.id.studio_live_layout_close);
			}
			return closeLayout;
		}

		private RelativeLayout getOpenLayout() {
			if (openLayout == null) {
				openLayout = (RelativeLayout) itemView
						.findViewById(R.id.studio_live_layout_open);
			}
			return openLayout;
		}

		private ListView getSupportListView() {
			if (supportListView == null) {
				supportListView = (ListView) itemView
						.findViewById(R.id.support_content_list);
			}
			return supportListView;
		}

	}
}
