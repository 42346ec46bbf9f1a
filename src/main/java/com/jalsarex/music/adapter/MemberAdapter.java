/*
 * Lists crew members as rows with a name and an asynchronously loaded avatar, and tapping the
 * avatar opens that member's user profile. getView inflates a new item_layout_remsinger row for
 * every position and binds it through a holder. The holder resolves the name and avatar views on
 * first use.
 */
package com.jalsarex.music.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalsarex.music.activity.NewUserDetailActivity;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.entity.Menbers;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.images.AsyncImageLoader;
import com.jalsarex.music.widget.RoundedImageView;

import java.util.List;

public class MemberAdapter extends BaseAdapter {
	private List<Menbers> members;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * The loader is package-private and shared by all rows. icon_crew_img is passed as the default
	 * avatar image.
	 */
	AsyncImageLoader imageLoader;
	public MemberAdapter(Context context, List<Menbers> members) {
		this.context = context;
		imageLoader=new AsyncImageLoader(context);
		this.members = members;
		inflater = LayoutInflater.from(this.context);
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is not reused; each call inflates and binds a fresh row.
		View view = inflater.inflate(R.layout.item_layout_remsinger, null);
		MemberViewHolder holder = new MemberViewHolder(view);
		view.setTag(holder);

		holder.getNameView().setText(members.get(position).getMenberName());
		this.imageLoader.showImageAsync(holder.getHeadView(), "https://www.media-server.example/" + members.get(position).getUserImg(),
				R.drawable.icon_crew_img);
		holder.getHeadView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A member id of 0 means no user account is bound, so a toast is shown instead of
				// a profile. intValue() unboxes the id, so a null id would throw
				// NullPointerException on tap.
				if (members.get(position).getMenberId().intValue() == 0) {
					Utils.showToast("当前成员未绑定用户", context);
				} else {
					Intent intent = new Intent(context,NewUserDetailActivity.class);
					// The id goes to NewUserDetailActivity as the String extra "superId", the same
					// key the comment list uses for profiles.
					intent.putExtra("superId", members.get(position).getMenberId() + "");
					context.startActivity(intent);
				}
			}
		});
		return view;
	}

	/**
	 * Lazy lookup cache for the name and avatar views of one member row.
	 */
	public final class MemberViewHolder {
		public View rootView;
		public TextView nameView;
		public RoundedImageView headView;

		public MemberViewHolder(View rootView) {
			this.rootView = rootView;

		}

		public TextView getNameView() {
			if (nameView == null) {
				nameView = (TextView) rootView.findViewById(R.id.singer_name);
			}
			return nameView;
		}

		public RoundedImageView getHeadView() {
			if (headView == null) {
				headView = (RoundedImageView) rootView.findViewById(R.id.singer_head);
			}
			return headView;
		}
	}
}
