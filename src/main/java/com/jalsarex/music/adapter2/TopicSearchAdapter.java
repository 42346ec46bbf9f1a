/*
 * Shows topic subjects as rows with a background image, a subtitle, and either a tag label or a
 * mark label, reusing recycled views through TopicHolder. The image is the first of the subject's
 * images loaded asynchronously, or a placeholder when there are none. When the adapter's tag is
 * empty, the keyword label is hidden and the subject's mark is shown if present. Otherwise "#"
 * plus the tag is shown and the mark is hidden. Tapping a row opens topic details with the subject
 * id.
 */
package com.jalsarex.music.adapter2;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalsarex.music.activity.R;
import com.jalsarex.music.activity.TopicDetailsActivity;
import com.jalsarex.music.entity.SubImgs;
import com.jalsarex.music.entity.TopicSubjects;
import com.jalsarex.music.utils.Utils;
import com.jalsarex.music.utils.images.AsyncImageLoader;
import com.jalsarex.music.widget.MyImageView;

import java.util.List;

public class TopicSearchAdapter extends BaseAdapter{

	private Context context;
	private List<TopicSubjects> topics;
	private AsyncImageLoader imageLoader;
	private LayoutInflater inflater;
	/**
	 * Fixed for the adapter's lifetime, so every row takes the same label branch in getView.
	 */
	private String tag;
	
	public TopicSearchAdapter(Context context,List<TopicSubjects> topics, String tag){
		this.context = context;
		this.topics = topics;
		this.tag = tag;
		imageLoader = new AsyncImageLoader(this.context);
		inflater = LayoutInflater.from(this.context);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		
		TopicHolder holder = null;
		// Inflate only when no row is recycled; the holder is kept in the tag for reuse.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.item_topic_search, null);
			holder = new TopicHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (TopicHolder) convertView.getTag();
		}
		
		final TopicSubjects subject = topics.get(position);
		// With no images the placeholder is set directly, so a recycled row does not keep the
		// previous subject's picture.
		if (subject.getSubImgs() == null || subject.getSubImgs().size() == 0) {
			holder.getBackImage().setImageResource(R.drawable.icon_reh_room_no_img);
		} else {
			// Only the first image of the subject is loaded, with the placeholder passed as its
			// fallback.
			imageLoader.showImageAsync(holder.getBackImage(), "https://www.music-site.example/"
					+ ((SubImgs) subject.getSubImgs().get(0)).getImgUrl(),R.drawable.icon_reh_room_no_img);
		}
		
		holder.getSubtitleText().setText(subject.getSubTitle());
		if(Utils.isEmpty(tag) || tag.equals("")){
			holder.getKeyWordText().setVisibility(View.GONE);
			
			// The mark label is shown only for a non-empty mark and hidden otherwise, resetting
			// any visibility left on a recycled row.
			if(Utils.isEmpty(subject.getSubMark()) || subject.getSubMark().equals("")){
				holder.getClassifyText().setVisibility(View.GONE);
			}else{
				holder.getClassifyText().setVisibility(View.VISIBLE);
				holder.getClassifyText().setText(subject.getSubMark());
			}
		}else{
			// For example, tag "jazz" shows "#jazz".
			holder.getKeyWordText().setText("#"+tag);
			holder.getClassifyText().setVisibility(View.GONE);
		}
		
		// Reset on each bind so the listener captures this row's subject and sends its id as a
		// string.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,TopicDetailsActivity.class);
				intent.putExtra("commId",""+subject.getSubId());
				context.startActivity(intent);
			}
		});
		
		return convertView;
	}
	
	/**
	 * Each getter finds its child view on first use and caches it for later binds of the same row.
	 */
	public final class TopicHolder{
		private View itemView;
		private MyImageView backImage;
		private TextView subtitleText;
		private TextView keyWordText;
		private TextView classifyText;
		
		public TopicHolder(View itemView){
			this.itemView = itemView;
		}

		private MyImageView getBackImage() {
			if(backImage ==null){
				backImage = (MyImageView) itemView.findViewById(R.id.item_topic_back);
			}
			
			return backImage;
		}

		private TextView getSubtitleText() {
			if(subtitleText ==null){
				subtitleText = (TextView) itemView.findViewById(R.id.item_subtitle);
			}
			return subtitleText;
		}

		private TextView getKeyWordText() {
			if(keyWordText ==null){
				keyWordText = (TextView) itemView.findViewById(R.id.key_word);
			}
			return keyWordText;
		}

		private TextView getClassifyText() {
			if(classifyText ==null){
				classifyText = (TextView) itemView.findViewById(R.id.classify_word);
			}
			return classifyText;
		}
	}
}
