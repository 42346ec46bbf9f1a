/*
 * Shows the members of a crew being added as editable rows and writes every edit straight back
 * into the members list, which CrewAddActivity also holds. Each row's button shows whether the
 * member is linked to a user. When tapped, it asks the activity to show an unlink dialog or to
 * search for a user to link, passing the row position. getView inflates a new row on every call,
 * so per-row state lasts only in the Menbers objects.
 */
package com.jalsarex.music.adapter;

import android.annotation.SuppressLint;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;

import com.jalsarex.music.activity.CrewAddActivity;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.entity.Menbers;
import com.jalsarex.music.utils.images.AsyncImageLoader;
import com.jalsarex.music.widget.RoundedImageView;

import java.util.List;

public class CrewAddAdapter extends BaseAdapter {
	public LayoutInflater inflater;
	public List<Menbers> members;

	public CrewAddActivity activity;

	public AsyncImageLoader imageLoader;

	public CrewAddAdapter(CrewAddActivity activity, List<Menbers> members) {
		this.activity = activity;
		this.members = members;
		this.imageLoader = new AsyncImageLoader(activity);
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {

		return members.size();
	}

	@Override
	public Object getItem(int position) {
		return members.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint({ "ViewHolder", "InflateParams" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {


		// No view recycling happens: each call inflates a fresh row, so the text watchers added
		// below never pile up on a reused EditText.
		convertView = inflater.inflate(R.layout.item_crew_adds, null);
		final CrewMemberViewHolder holder = new CrewMemberViewHolder(convertView);
		convertView.setTag(holder);

		// A member id above zero means the row is linked. Row 0, when its member id matches its
		// own getId value, is labeled as the user's own identity. Other linked rows offer
		// unlinking, and a null or non-positive member id offers linking.
		if (members.get(position).getMenberId() != null && members.get(position).getMenberId() > 0) {

			if (position == 0 && members.get(position).getMenberId() == members.get(position).getId()) {
				holder.getCognateButton().setBackgroundResource(R.drawable.bg_add_crew_mine_btn);
				holder.getCognateButton().setText("您的身份");

			} else {
				holder.getCognateButton().setBackgroundResource(R.drawable.bg_add_crew_gray_btn);
				holder.getCognateButton().setText("解除关联");

			}

		} else {

			holder.getCognateButton().setBackgroundResource(R.drawable.bg_login_in_blue_btn);
			holder.getCognateButton().setText("关联用户");
		}

		holder.getCognateButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 关联用户或取消关联
				if (members.get(position).getMenberId() != null && members.get(position).getMenberId() > 0) {
					activity.showUnbindDialog(position);

				} else {
					activity.startSearchForMember(position);
				}
			}
		});

		imageLoader.showImageAsync(holder.getHeadImage(), "https://www.jalsarex.com/" + members.get(position).getUserImg(), R.drawable.icon_crew_img);

		// Name and remark are written only when non-empty; otherwise the fields keep the layout's
		// default text.
		if (members.get(position).getMenberName() != null && !members.get(position).getMenberName().equals("")) {
			holder.getNameEdit().setText(members.get(position).getMenberName());
		}

		if (members.get(position).getUserRemark() != null && !members.get(position).getUserRemark().equals("")) {
			holder.getTypeEdit().setText(members.get(position).getUserRemark());
		}

		// The watchers are attached after the initial setText calls, so filling the fields does
		// not write back. Later edits do write back with line breaks stripped: typing
		// "Lead\nGuitar" stores "LeadGuitar".
		holder.getTypeEdit().addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String data = s.toString().replace("\n", "");
				members.get(position).setUserRemark(data);
			}
		});

		// Same write-back for the name field, this time through setMenberName.
		holder.getNameEdit().addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String data = s.toString().replace("\n", "");
				members.get(position).setMenberName(data);
			}
		});
		return convertView;
	}

	/**
	 * Looks up and caches the row's avatar, link button and two edit fields on first use.
	 */
	public class CrewMemberViewHolder {
		private RoundedImageView headImage;

		private Button cognateButton;

		private EditText nameEdit;

		private EditText typeEdit;

		public View itemView;

		public CrewMemberViewHolder(View itemView) {
			this.itemView = itemView;
		}

		public RoundedImageView getHeadImage() {
			if (headImage == null) {
				headImage = (RoundedImageView) itemView.findViewById(R.id.head_img);
			}
			return headImage;
		}

		public Button getCognateButton() {
			if (cognateButton == null) {
				cognateButton = (Button) itemView.findViewById(R.id.cognate_btn);
			}
			return cognateButton;
		}

		public EditText getNameEdit() {
			if (nameEdit == null) {
				nameEdit = (EditText) itemView.findViewById(R.id.crew_name);
			}
			return nameEdit;
		}

		public EditText getTypeEdit() {
			if (typeEdit == null) {
				typeEdit = (EditText) itemView.findViewById(R.id.crew_type);
			}
			return typeEdit;
		}

	}
}
