/*
 * Feeds the image grid of the post-release screen from a list of local file paths, where the last
 * entry stands for an add tile instead of a picture. Taps route back to DynamicReleaseActivity:
 * the add tile opens the album, a picture opens DynamicPictureActivity with the whole path list
 * and its index, and the delete badge removes the path from the activity's list. After a removal
 * the grid gets a brand new adapter built from that list, instead of a notify call on this one.
 */
package com.jalsarex.music.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalsarex.music.activity.DynamicPictureActivity;
import com.jalsarex.music.activity.DynamicReleaseActivity;
import com.jalsarex.music.activity.R;
import com.jalsarex.music.utils.images.BitmapUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 动态图片列表
 * 
 * 
 */
public class DynamicImageAdapter extends BaseAdapter {
	private List<String> imagePaths;
	public DynamicReleaseActivity activity;
	public LayoutInflater inflater;

	public DynamicImageAdapter(DynamicReleaseActivity activity, List<String> imagePaths) {

		this.activity = activity;
		this.imagePaths = imagePaths;
		this.inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {

		return imagePaths.size();
	}

	@Override
	public Object getItem(int position) {

		return imagePaths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = inflater.inflate(R.layout.item_imgs, null);
		final ImageViewHolder holder = new ImageViewHolder(view);
		view.setTag(holder);
		System.out.println("----+===" + position);

		// The last index is the add tile whatever path it holds; with paths [a, b, X], rows 0 and
		// 1 show a and b, while row 2 shows the add icon and hides the delete badge.
		if (position == imagePaths.size() - 1) {
			holder.getImageView().setImageResource(R.drawable.icon_img_add);
			holder.getImageView().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.openAlbum();
				}
			});
			holder.getDeleteLayout().setVisibility(View.GONE);
		} else if (position < imagePaths.size()) {
			// Picture tiles get a square layout sized by dimen_74_dip in pixels on both sides; the
			// add tile keeps the layout from the XML.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(activity.getResources().getDimensionPixelSize(
					R.dimen.dimen_74_dip), activity.getResources().getDimensionPixelSize(R.dimen.dimen_74_dip));
			holder.getImgsLayout().setLayoutParams(params);
			System.out.println("图片路径为:" + imagePaths.get(position));
			Bitmap bitmap = BitmapUtils.getPicBitmap(activity, Uri.parse("file://" + imagePaths.get(position)), 78,
					78);
			holder.getImageView().setImageBitmap(bitmap);

			holder.getImageView().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, DynamicPictureActivity.class);
					// The path list is passed whole and the index travels as a String, so the
					// receiving activity has to parse it; its result comes back under request code
					// 3.
					intent.putExtra("images", (Serializable) imagePaths);
					intent.putExtra("position", ""+position);
					activity.startActivityForResult(intent,3);
				}
			});
			holder.getDeleteLayout().setVisibility(View.VISIBLE);
			holder.getDeleteLayout().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// position is the final index captured when this row was built; the removal
					// changes the activity's list, and the rebuilt adapter redraws every row with
					// fresh indices.
					activity.imagePaths.remove(position);
					refreshAdapter();
				}
			});
		}
		return view;
	}

	private void refreshAdapter() {

		// Replaces the grid's adapter and item count instead of calling notifyDataSetChanged, so
		// the old adapter and its captured positions are dropped.
		DynamicImageAdapter adapter = new DynamicImageAdapter(activity, activity.imagePaths);
		activity.imageListView.setAdapter(adapter);
		activity.imageListView.setItemCount(imagePaths.size());
	}

	/* 控件管理类 */
	public final class ImageViewHolder {
		public View view;
		private ImageView imageView;
		private RelativeLayout deleteLayout;
		private RelativeLayout imgsLayout;

		/**
		 * Getters find each child by id on first call and cache it in the private field.
		 */
		public ImageViewHolder(View view) {
			this.view = view;
		}

		public RelativeLayout getImgsLayout() {
			if (imgsLayout == null) {
				imgsLayout = (RelativeLayout) view.findViewById(R.id.imgs_layout);
			}
			return imgsLayout;
		}

		public RelativeLayout getDeleteLayout() {
			if (deleteLayout == null) {
				deleteLayout = (RelativeLayout) view.findViewById(R.id.delete_layout);
			}
			return deleteLayout;
		}

		public ImageView getImageView() {
			if (imageView == null) {
				imageView = (ImageView) view.findViewById(R.id.item_imgs);
			}
			return imageView;
		}
	}
}
