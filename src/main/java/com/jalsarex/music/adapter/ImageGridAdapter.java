/*
 * Feeds a grid of local images where each cell shows a bitmap and a toggle for choosing it.
 * getView inflates a fresh cell, asks BitmapCache for the image at the size last reported by a
 * measured UseImageView, and shows the bitmap either at once when it is returned or later through
 * the callback. Selection is read from the shared selectedImages list, which the adapter only
 * queries; toggle taps go with the cell position to the OnItemCheckListener given to
 * setCheckListener, which decides what to do with the selection.
 */
package com.jalsarex.music.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.jalsarex.music.activity.R;
import com.jalsarex.music.ui.BitmapCache;
import com.jalsarex.music.utils.images.ImageItem;
import com.jalsarex.music.utils.images.UseImageView;

import java.util.List;

public class ImageGridAdapter extends BaseAdapter{

	/**
	 * Held by reference from the caller; contains() decides which cells render as checked, and the
	 * adapter never changes it itself.
	 */
	private List<ImageItem> selectedImages;
	private List<ImageItem> images;
	private LayoutInflater inflater;
	private Context context;
	
	public ImageGridAdapter(Context context, List<ImageItem> images, List<ImageItem> selectedImages) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.images = images;
		this.selectedImages = selectedImages;
	}
	
	/**
	 * One size shared by all cells: each measure callback overwrites it, and it stays 0x0 until a
	 * cell is first measured, so the earliest loads are requested with 0x0.
	 */
	private Point imageSize = new Point(0, 0);
	
	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public Object getItem(int position) {
		return images.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new cell is inflated on every call rather than reusing convertView, so each cell gets
		// its own holder and listeners.
		View itemView = inflater.inflate(R.layout.item_getall_pic, null);
		final ImageViewHolder holder = new ImageViewHolder(itemView);
		itemView.setTag(holder);
		holder.getImageView().setOnMeasureListener(new UseImageView.OnMeasureListener() {
			
			@Override
			public void onMeasureSize(int width, int height) {
				imageSize.set(width, height);
			}
		});
		// The bitmap may come back at once; if not, the callback sets it once loaded, on the
		// holder captured for this cell.
		Bitmap bitmap = BitmapCache.getInstance().loadBitmapWithSize(images.get(position).imagePath, imageSize, new BitmapCache.BitmapCallback() {
			
			@Override
			public void onBitmapLoaded(Bitmap bitmap, String url) {
				if (bitmap != null && holder.getImageView() != null) {
					holder.getImageView().setImageBitmap(bitmap);
				}
			}
		});
		if (bitmap != null) {
			holder.getImageView().setImageBitmap(bitmap);
		}
		// The position is stored on the toggle so ToggleClickListener can read it back in onClick.
		holder.getToggle().setTag(position);
		holder.getToggle().setOnClickListener(new ToggleClickListener(holder.getChooseButton()));
		// Checked state and the choose button's visibility are both set on every bind from
		// membership in selectedImages.
		if (selectedImages.contains(images.get(position))) {
			holder.getToggle().setChecked(true);
			holder.getChooseButton().setVisibility(View.VISIBLE);
		} else {
			holder.getToggle().setChecked(false);
			holder.getChooseButton().setVisibility(View.GONE);
		}
		return itemView;
	}

	/**
	 * Carries the cell's choose button so it can be handed to the check listener together with the
	 * toggle.
	 */
	private class ToggleClickListener implements View.OnClickListener {

		private Button button;
		public ToggleClickListener(Button button) {
			this.button = button;
		}
		@Override
		public void onClick(View view) {
			if (view instanceof ToggleButton) {
				ToggleButton toggle = (ToggleButton) view;
				// The tag was set to an Integer in getView, so this unboxing cast holds for
				// toggles bound there.
				int position = (Integer) toggle.getTag();
				// Taps are ignored when no listener is set or the stored position is at or past
				// the end of images. A ToggleButton flips its state before calling its click
				// listener, so isChecked is the new state.
				if (images != null && checkListener != null && position < images.size()) {
					checkListener.onItemChecked(toggle, position, toggle.isChecked(), button);
				}
			}
		}
		
	}
	
	/**
	 * Receives the toggle, its position, the new checked state and the cell's choose button, so
	 * the receiver can update both selection and visibility.
	 */
	public interface OnItemCheckListener {
		public void onItemChecked(ToggleButton toggleButton, int position, boolean isChecked, Button chooseButton);
		
	}
	private OnItemCheckListener checkListener;
	
	public void setCheckListener(OnItemCheckListener checkListener) {
		this.checkListener = checkListener;
	}
	
	public final class ImageViewHolder {
		private View itemView;
		private RelativeLayout imageLayout;
		private ToggleButton toggle;
		private UseImageView imageView;
		private Button chooseButton;
		
		public ImageViewHolder(View itemView) {
			this.itemView = itemView;
		}
		public RelativeLayout getImageLayout() {
			if (imageLayout == null) {
				imageLayout = (RelativeLayout) itemView.findViewById(R.id.image_view_layout);
			}
			return imageLayout;
		}
		
		public ToggleButton getToggle() {
			if (toggle == null) {
				toggle = (ToggleButton) itemView.findViewById(R.id.toggle_layout);
			}
			return toggle;
		}
		
		public UseImageView getImageView() {
			if (imageView == null) {
				imageView = (UseImageView) itemView.findViewById(R.id.library_image_view);
			}
			return imageView;
		}
		
		public Button getChooseButton() {
			if (chooseButton == null) {
				chooseButton = (Button) itemView.findViewById(R.id.choose_btn);
			}
			return chooseButton;
		}
	}
}
