/*
 * Lists phone contacts as rows with a letter avatar, name and number, plus a button that opens an
 * SMS compose screen prefilled with the sms_body string resource. Rows are recycled: a
 * ContactViewHolder is created with each new row and stored in its tag, then read back when the
 * list hands in an old row. Because of that, every bound value and the send listener are
 * reassigned on each call.
 */
package com.jalsarex.music.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.jalsarex.music.activity.R;
import com.jalsarex.music.entity.data.TContact;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.images.AsyncImageLoader;
import com.jalsarex.music.widget.RoundedImageView;

import java.util.List;

public class ContactAdapter extends BaseAdapter {
	private Context context;
	private List<TContact> contacts;
	private LayoutInflater inflater;
	private AsyncImageLoader imageLoader;
	/**
	 * Scratch reference for the avatar of the row being bound; it is reset to null and recomputed
	 * on every getView call.
	 */
	private Bitmap avatarBitmap;

	public ContactAdapter(Context context, List<TContact> contacts) {
		this.context = context;
		this.contacts = contacts;
		this.imageLoader = new AsyncImageLoader(context);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {

		return contacts.size();
	}

	@Override
	public Object getItem(int position) {

		// Returns the position itself, not the contact at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ContactViewHolder contactViewHolder;

		if (convertView == null) {

			convertView = inflater.inflate(R.layout.item_contacts, null);

			contactViewHolder = new ContactViewHolder(convertView);
			convertView.setTag(contactViewHolder);

		} else {

			contactViewHolder = (ContactViewHolder) convertView.getTag();
		}

		Log.e("Tab", "" + position);

		final TContact contact = contacts.get(position);

		avatarBitmap = null;

		// A null name clears the title, so a reused row does not keep an earlier
		// contact's name.
		if (contact.getContactName() != null) {
			contactViewHolder.getTitleView().setText(contact.getContactName());
		} else {
			contactViewHolder.getTitleView().setText("");
		}

		contactViewHolder.getTextView().setText(contact.getContactsNumber());

		// A non-empty name becomes a one-character avatar through TextToBitmap, so "Anna" renders
		// "A". A null or empty name falls back to the decoded default head image.
		if (contact.getContactName() != null && contact.getContactName().length() > 0) {
			avatarBitmap = imageLoader.TextToBitmap(contact.getContactName().substring(0, 1));
		} else {
			avatarBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_head_img);
		}

		contactViewHolder.getAvatarImage().setImageBitmap(avatarBitmap);

		// The listener is replaced on every bind so a recycled row sends to the contact it now
		// shows. The number is first passed through Utils.getLegalNumBer.
		contactViewHolder.getSendButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendSms(Utils.getLegalNumBer(contact.getContactsNumber()), context.getResources().getString(R.string.sms_body));
			}
		});
		return convertView;
	}

	/**
	 * Caches the row's views after their first lookup, so recycled rows skip findViewById.
	 */
	public final class ContactViewHolder {

		public View itemView;
		public RoundedImageView avatarImage;

		public TextView textView;

		public TextView titleView;

		public Button sendButton;

		public ContactViewHolder(View itemView) {
			this.itemView = itemView;
		}

		public RoundedImageView getAvatarImage() {
			if (avatarImage == null) {
				avatarImage = (RoundedImageView) itemView.findViewById(R.id.contact_image);
			}
			return avatarImage;
		}

		public TextView getTitleView() {
			if (titleView == null) {
				titleView = (TextView) itemView.findViewById(R.id.color_title);
			}
			return titleView;
		}

		public TextView getTextView() {
			if (textView == null) {
				textView = (TextView) itemView.findViewById(R.id.color_text);
			}
			return textView;
		}

		public Button getSendButton() {
			if (sendButton == null) {
				sendButton = (Button) itemView.findViewById(R.id.sendMsg_btn);
			}
			return sendButton;
		}
	}

	/**
	 * Opens an smsto: compose screen only when PhoneNumberUtils.isGlobalPhoneNumber accepts the
	 * number; any other number is ignored without feedback.
	 */
	public void sendSms(String phoneNumber, String message) {
		if (PhoneNumberUtils.isGlobalPhoneNumber(phoneNumber)) {
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNumber));

			intent.putExtra("sms_body", message);
			this.context.startActivity(intent);
		}

	}

}
