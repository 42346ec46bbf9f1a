/*
 * Lists contact cards for a selection screen, showing each card's name, member count and phone,
 * and marks the row at the selected position with a visible check icon. Every row is inflated
 * fresh, and a tap on a row passes its position back to the hosting activity through selectCard.
 * The adapter has no setter for selectedPosition, so nothing in this class moves the check mark
 * after construction.
 */
package com.jalsarex.music.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsarex.music.activity.R;
import com.jalsarex.music.activity.RehSelectionContactsCard;
import com.jalsarex.music.entity.ContactCard;

import java.util.List;

public class ContactsSelectionAdapter extends BaseAdapter {

	private RehSelectionContactsCard activity;
	private LayoutInflater inflater;
	private List<ContactCard> cards;
	/**
	 * Compared with each row's position during binding, so a value outside 0 to count-1 (for
	 * example -1) leaves every check icon hidden.
	 */
	private int selectedPosition;


	public ContactsSelectionAdapter(RehSelectionContactsCard activity, List<ContactCard> cards, int selectedPosition) {
		super();
		this.activity = activity;
		this.cards = cards;
		this.selectedPosition = selectedPosition;
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return cards.size();
	}

	@Override
	public Object getItem(int position) {
		return cards.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so each call inflates a new row, and the holder built next
		// starts with empty lookup caches.
		View view = inflater.inflate(R.layout.item_reh_contacts_selection, null);
		ContactHolder holder = new ContactHolder(view);
		view.setTag(holder);
		ContactCard card = cards.get(position);
		if (selectedPosition == position) {
			holder.getChooseIcon().setVisibility(View.VISIBLE);
		} else {
			holder.getChooseIcon().setVisibility(View.GONE);
		}
		// The empty-string prefix makes Java string conversion turn a null name into the text
		// "null" instead of throwing.
		holder.getNameText().setText(""+card.getContactName());
		// Appends the unit character to the count, so a member count of 3 is shown as "3人".
		holder.getCardCountText().setText(card.getMemberCount()+"人");
		holder.getPhoneText().setText(""+card.getContractPhone());

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position parameter is final, so each listener keeps the index of the row it
				// was bound to.
				activity.selectCard(position);
			}
		});
		return view;

	}

	/**
	 * Looks up each child view on the first call to its getter and caches it for later calls on
	 * the same row.
	 */
	private final class ContactHolder {

		private View itemView;

		private TextView nameText;
		private TextView cardCountText;
		private TextView phoneText;
		private ImageView chooseIcon;

		public ContactHolder(View itemView) {
			this.itemView = itemView;
		}

		/**联系人姓名*/
		private TextView getNameText() {
			if (nameText == null) {
				nameText = (TextView) itemView.findViewById(R.id.contact_name);
			}
			return nameText;
		}
		/**人数*/
		private TextView getCardCountText() {
			if (cardCountText == null) {
				cardCountText = (TextView) itemView.findViewById(R.id.reh_card_num);
			}
			return cardCountText;
		}
		/**手机号*/
		private TextView getPhoneText() {
			if (phoneText == null) {
				phoneText = (TextView) itemView.findViewById(R.id.contact_phone_num);
			}
			return phoneText;
		}
		/**选择  图片*/
		private ImageView getChooseIcon() {
			if (chooseIcon == null) {
				chooseIcon = (ImageView) itemView.findViewById(R.id.ic_choose_to_buy);
			}
			return chooseIcon;
		}


	}
}
