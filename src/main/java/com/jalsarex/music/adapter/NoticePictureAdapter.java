/*
 * Shows the pictures attached to a notice. Each row is a single image, loaded asynchronously from
 * a fixed media host plus the picture's path and sized to full width and 360 dp tall. Each getView
 * inflates a fresh row with a null parent, which gives it no layout parameters from its XML root,
 * so the width and height are set here in code.
 */
package com.jalsarex.music.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.jalsarex.music.activity.R;
import com.jalsarex.music.entity.NoticeImg;
import com.jalsarex.music.utils.images.AsyncImageLoader;
import com.jalsarex.music.utils.images.UseImageView;

import java.util.List;

public class NoticePictureAdapter extends BaseAdapter{

	private Context context;
	private List<NoticeImg> pictures;
	private LayoutInflater inflater;
	private AsyncImageLoader imageLoader;
	
	public NoticePictureAdapter(Context context,List<NoticeImg> pictures) {
		this.context = context;
		this.pictures = pictures;
		this.inflater = LayoutInflater.from(this.context);
		this.imageLoader = new AsyncImageLoader(context);
	}
	@Override
	public int getCount() {
		return pictures.size();
	}
	@Override
	public Object getItem(int position) {
		return pictures.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Joined directly with getImgUrl, with no separator added.
	 */
	private final static String HOST_IMG_URL = "https://media.example/";

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = inflater.inflate(R.layout.item_notice_picture, null);
		PictureHolder holder = new PictureHolder(view);
		view.setTag(holder);
		imageLoader.showImageAsync(holder.getImageView(), HOST_IMG_URL+pictures.get(position).getImgUrl(), 0);
		// For example, at density 3.0 this yields 1080 pixels, and at density 1.5 it yields 540.
		int height = dpToPx(context, 360);
		ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, height);
		view.setLayoutParams(params);
		return view;
	}
	/**
	 * Converts dp to pixels as density times dp, rounded to nearest by adding 0.5 before the int
	 * cast, e.g. 2.0 × 360 + 0.5 = 720.5, which casts to 720.
	 */
	public static int dpToPx(Context context, int dp) {
		return (int) (context.getResources().getDisplayMetrics().density*dp+0.5f);
	}
	/**
	 * Finds the image view on first request and keeps it for later calls.
	 */
	public final class PictureHolder{
		 public View view;
		 private UseImageView imageView;
		 public PictureHolder(View view) {
			this.view = view;
		}
		
		
		public UseImageView getImageView() {
			if(imageView==null)
				imageView = (UseImageView) view.findViewById(R.id.notice_img);
			return imageView;
		}
	
	}
}
