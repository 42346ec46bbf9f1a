/*
 * Binds a list of ContactCard entries to rows for RehMContactsCardActivity and marks the row at
 * defaultPosition as the default card. getView reuses recycled rows through a CardViewHolder
 * stored in the view's tag, and the holder finds each child view the first time it is asked for
 * it. Each row's radio, delete and edit controls call back into the activity or start
 * RehMAddContactsCardActivity, passing the row's position and the card's id. The adapter keeps the
 * caller's list reference rather than a copy, so the activity and the adapter read the same list.
 */
package com.jalsarex.music.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jalsarex.music.activity.R;
import com.jalsarex.music.activity.RehMAddContactsCardActivity;
import com.jalsarex.music.activity.RehMContactsCardActivity;
import com.jalsarex.music.entity.ContactCard;

import java.util.List;

/**
 * 联系人卡适配器
 */
public class ContactCardAdapter extends BaseAdapter {

	private RehMContactsCardActivity activity;
	private List<ContactCard> cards;
	/**
	 * Set only in the constructor and never changed here, so a new default appears only after the
	 * activity's bindAdapter rebinds the list with the new position.
	 */
	private int defaultPosition;
	private LayoutInflater inflater;

	public ContactCardAdapter(RehMContactsCardActivity activity,List<ContactCard> cards,int defaultPosition) {
		this.activity = activity;
		this.cards = cards;
		this.defaultPosition = defaultPosition;
		this.inflater = LayoutInflater.from(this.activity);
	}

	@Override
	public int getCount() {
		return this.cards.size();
	}

	@Override
	public Object getItem(int arg0) {
		return this.cards.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CardViewHolder holder = null;
		// A new row gets a holder stored as its tag; a recycled row reuses that holder, whose
		// child views were already looked up.
		if (convertView == null) {
			convertView = this.inflater.inflate(
					R.layout.item_reh_contacts, null);
			holder = new CardViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (CardViewHolder) convertView.getTag();
		}

		// Both branches set the checked state and the text because a recycled row still carries
		// the values of the row it last showed.
		if (this.defaultPosition == position) {
			holder.getDefaultRadio().setChecked(true);
			holder.getDefaultRadio().setText("默认信息");
		} else {
			holder.getDefaultRadio().setChecked(false);
			holder.getDefaultRadio().setText("设为默认");
		}

		final ContactCard card = this.cards.get(position);

		holder.getNameText().setText(card.getContactName());
		// Joining with a string literal makes the argument a String, so the CharSequence overload
		// of setText is used and not the resource-id overload.
		holder.getNumText().setText(card.getMemberCount()+"人");
		holder.getPhoneText().setText(""+card.getContractPhone());

		// Listeners are replaced on every bind so that the captured card and position belong to
		// the row now shown, not to the row the view showed before.
		holder.getDefaultRadio().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The activity stores the new default by id, then rebinds with the clicked
				// position, which redraws every radio.
				activity.setDefaultCard(card.getId());
				activity.bindAdapter(position);
			}
		});

		holder.getDeleteButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				activity.deleteCard(position,card.getId());
			}
		});

		holder.getEditButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intentCard = new Intent(activity,
						RehMAddContactsCardActivity.class);
				// Every extra is sent as a String, including the numeric ones and the default
				// flag, which is "true" only when this row is the default position.
				intentCard.putExtra("Code","1");
				intentCard.putExtra("cardId",""+card.getId());
				intentCard.putExtra("contactName",card.getContactName());
				intentCard.putExtra("memberCount",""+card.getMemberCount());
				intentCard.putExtra("contractPhone",card.getContractPhone());
				if(defaultPosition == position){
					intentCard.putExtra("isDefault","true");
				}else{
					intentCard.putExtra("isDefault","false");
				}
				activity.startActivity(intentCard);
			}
		});

		return convertView;
	}

	/**
	 * Each getter calls findViewById once and caches the result, so later binds of the same
	 * recycled row skip the lookup.
	 */
	private final class CardViewHolder{

		private View itemView;
		private TextView nameText;
		private TextView numText;
		private TextView phoneText;
		private RadioButton defaultRadio;
		private ImageButton deleteButton;
		private ImageButton editButton;

		public CardViewHolder(View itemView){
			this.itemView = itemView;
		}

		private TextView getNameText(){
			if(this.nameText == null){
				this.nameText = (TextView) this.itemView.findViewById(R.id.contacts_name);
			}
			return this.nameText;
		}

		private TextView getNumText(){
			if(this.numText == null){
				this.numText = (TextView) this.itemView.findViewById(R.id.contacts_num);
			}
			return this.numText;
		}

		private TextView getPhoneText(){
			if(this.phoneText == null){
				this.phoneText = (TextView) this.itemView.findViewById(R.id.contacts_phone);
			}
			return this.phoneText;
		}

		private RadioButton getDefaultRadio(){
			if(this.defaultRadio == null){
				this.defaultRadio = (RadioButton) this.itemView.findViewById(R.id.contacts_default);
			}
			return this.defaultRadio;
		}

		private ImageButton getDeleteButton(){
			if(this.deleteButton == null){
				this.deleteButton = (ImageButton) this.itemView.findViewById(R.id.del_card_btn);
			}
			return this.deleteButton;
		}

		private ImageButton getEditButton(){
			if(this.editButton == null){
				this.editButton = (ImageButton) this.itemView.findViewById(R.id.edit_card_btn);
			}
			return this.editButton;
		}

	}

}
