/*
 * Renders each Menbers entry as a row with a rounded head image loaded asynchronously, the post
 * text, the nickname and a "more" icon. The icon is shown only when the member id is non-null.
 * Every getView call inflates a fresh row and builds a MemberHolder that finds child views lazily
 * by id.
 */
package com.jalsarex.music.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsarex.music.activity.R;
import com.jalsarex.music.entity.Menbers;
import com.jalsarex.music.utils.images.AsyncImageLoader;
import com.jalsarex.music.widget.RoundedImageView;

import java.util.List;

public class MusicianMemberAdapter extends BaseAdapter {
	private List<Menbers> members;
	private Context context;
	private AsyncImageLoader imageLoader;
	private LayoutInflater inflater;

	public MusicianMemberAdapter(Context context, List<Menbers> members) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.members = members;
		imageLoader = new AsyncImageLoader(context);
	}

	@Override
	public int getCount() {
		return members.size();
	}

	@Override
	public Object getItem(int id) {
		return members.get(id);
	}

	@Override
	public long getItemId(int arg0) {
		return members.size();
	}

	@Override
	public View getView(int arg0, View view, ViewGroup viewgroup) {
		MemberHolder holder;
		view = inflater.inflate(R.layout.item_musician_menber, null);
		holder = new MemberHolder(view);
		view.setTag(holder);
		// The position is used without a bounds check, so the list must still hold that index when
		// the row is drawn.
		Menbers member = members.get(arg0);
		// With a null image URL no load starts, and the head image keeps whatever the layout gives
		// it, not the crew placeholder.
		if(member.getMemberImage() != null){
			imageLoader.showImageAsync(holder.getHeadImg(), member.getMemberImage(), R.drawable.icon_crew_img);
		}
		holder.getRemarkTxt().setText(member.getPost());
		holder.getNameTxt().setText(member.getNickname());
		// A null member id hides the more icon; any non-null id shows it.
		if(member.getMenberId() == null){
			holder.getMoreImg().setVisibility(View.GONE);
		}else{
			holder.getMoreImg().setVisibility(View.VISIBLE);
		}
		return view;
	}

	/**
	 * Caches each child view after its first lookup within the one row it wraps.
	 */
	public final class MemberHolder {
		private RoundedImageView headImg;
		private TextView nameTxt,remarkTxt;
		private ImageView moreImg;
		private View itemView;

		public MemberHolder(View view) {
			this.itemView = view;
		}

		public RoundedImageView getHeadImg() {
			if (headImg == null) {
				headImg = (RoundedImageView) itemView.findViewById(R.id.musician_head_img);
			}
			return headImg;
		}

		public TextView getNameTxt() {
			if (nameTxt == null) {
				nameTxt = (TextView) itemView.findViewById(R.id.musician_name);
			}
			return nameTxt;
		}
		
		public TextView getRemarkTxt(){
			if(remarkTxt == null){
				remarkTxt = (TextView) itemView.findViewById(R.id.musician_remark);
			}
			return remarkTxt;
		}
		
		public ImageView getMoreImg(){
			if(moreImg == null){
				moreImg = (ImageView) itemView.findViewById(R.id.sub_music_more);
			}
			return moreImg;
		}
	}
}
