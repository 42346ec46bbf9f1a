/*
 * Lists a musician's topics. Each row shows a title, content, the first attached picture and two
 * buttons carrying the tips text and the publish state, and a tap opens TopicDetailsActivity with
 * the topic id. The adapter takes no Context, so getView takes one from the parent view for
 * inflating, loading images and starting the activity. Every call inflates a new
 * item_musician_topic row instead of reusing convertView.
 */
package com.jalsarex.music.adapter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.jalsarex.music.activity.R;
import com.jalsarex.music.activity.TopicDetailsActivity;
import com.jalsarex.music.entity.BroadCastSubject;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.images.AsyncImageLoader;
import com.jalsarex.music.widget.MyImageView;

import java.util.List;

public class SubjectAdapter extends BaseAdapter {
	
	/************************
	 * 音乐家详情话题界面listview的adapter
	 */
	
	private List<BroadCastSubject> topics;
	/**
	 * Set in getView rather than the constructor, since only there is a Context at hand; each bind
	 * replaces it with a new loader.
	 */
	private AsyncImageLoader imageLoader;
	
	public SubjectAdapter(List<BroadCastSubject> topics) {
		this.topics = topics;
	}
	
	@Override
	public int getCount() {
		return topics.size();
	}

	@Override
	public Object getItem(int position) {
		return topics.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		convertView = View.inflate(parent.getContext(), R.layout.item_musician_topic, null);
		TopicViewHolder holder = new TopicViewHolder(convertView);
		convertView.setTag(holder);
		imageLoader = new AsyncImageLoader(parent.getContext());
		final BroadCastSubject subject = topics.get(position);
		holder.getTitle().setText(subject.getTitle());
		holder.getContent().setText(subject.getContent());
		// Only the first entry of getImgDOS is used, and only when the list is non-empty and its
		// URL is non-null with non-empty text. Otherwise the no-image placeholder is set directly,
		// without the loader.
		if(subject.getImgDOS() != null && subject.getImgDOS().size()>0 && subject.getImgDOS().get(0).getImgUrl() != null
				&& !Utils.isEmpty(subject.getImgDOS().get(0).getImgUrl().toString())){
			imageLoader.showImageAsync(parent.getContext(), holder.getPicture(), subject.getImgDOS().get(0).getImgUrl(), R.drawable.icon_reh_room_no_img);
		}else{
			holder.getPicture().setImageResource(R.drawable.icon_reh_room_no_img);
		}
		holder.getCommentButton().setText(subject.getTips());
		// The numeric publish state is turned into button text by string concatenation.
		holder.getCollectButton().setText(subject.getPublishState()+"");
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(parent.getContext(),TopicDetailsActivity.class);
				intent.putExtra("commId", subject.getId()+"");
				parent.getContext().startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Holds one row and finds each child view on first request, reusing it on later calls.
	 */
	private final class TopicViewHolder{
		
		private View itemView;
		
		public TopicViewHolder(View convertView) {
			this.itemView = convertView;
		}
		
		private MyImageView picture;
		
		private Button commentButton;
		
		private Button collectButton;
		
		private TextView title;
		
		private TextView content;
		
		public MyImageView getPicture(){
			if(picture == null){
				picture = (MyImageView) itemView.findViewById(R.id.new_topic_pic);
			}
			return picture;
		}
		
		public TextView getTitle(){
			if(title == null){
				title = (TextView) itemView.findViewById(R.id.new_topic_txt);
			}
			return title;
		}
		
		public TextView getContent(){
			if(content == null){
				content = (TextView) itemView.findViewById(R.id.new_topic_detail_txt);
			}
			return content;
		}
		
		public Button getCommentButton(){
			if(commentButton == null){
				commentButton = (Button) itemView.findViewById(R.id.btn_comment);
			}
			return commentButton;
		}
		
		public Button getCollectButton(){
			if(collectButton == null){
				collectButton = (Button) itemView.findViewById(R.id.btn_collect);
			}
			return collectButton;
		}
		
	}

}
