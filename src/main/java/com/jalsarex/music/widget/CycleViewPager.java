/*
 * Builds a ViewPager and a row of dot indicators in code, pages through caller-supplied
 * ImageViews, and maps each page to an ADInfo index for clicks and the highlighted dot. Data may
 * arrive before or after the view exists: setData and onCreateView each call bindData once both
 * the pager and the image list are present. A Handler re-posts wheelRunnable every time ms; a drag
 * suspends turning, and the idle state after a drag restarts the delay.
 */
package com.jalsarex.music.widget;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalsarex.music.entity.ADInfo;

import java.util.List;

/**
 * 图片轮播 Fragment: 一组图片横向翻页, 下方圆点指示当前页。
 * In cycle mode the image list carries one extra copy at each end (the last image first, the first
 * image last): paging onto a copy jumps to the real page, so the pages go round. With wheel on, the
 * pager turns a page every setTime ms, paused while the user drags.
 */
public class CycleViewPager extends Fragment implements ViewPager.OnPageChangeListener {

	/** 图片点击监听; position 是 ADInfo 列表里的下标 */
	public interface OnPageClickListener {
		void onPageClick(ADInfo info, int position, View imageView);
	}

	private ViewPager viewPager;
	private LinearLayout indicatorLayout;
	/**
	 * One dot per ADInfo, rebuilt on every bindData.
	 */
	private ImageView[] indicators;

	/**
	 * The pages are these views themselves; in cycle mode the list is two longer than infos, so
	 * page count and dot count differ.
	 */
	private List<ImageView> imageViews;
	private List<ADInfo> infos;
	private OnPageClickListener pageClickListener;

	private boolean isCycle = false;
	private boolean isWheel = false;
	/**
	 * Set when a drag starts and cleared at the next idle state; while set, wheelRunnable skips
	 * its turn but keeps re-posting.
	 */
	private boolean isDragging = false;
	private int time = 5000;
	private int indicatorGravity = Gravity.BOTTOM | Gravity.RIGHT;

	private final Handler handler = new Handler();
	private final Runnable wheelRunnable = new Runnable() {
		@Override
		public void run() {
			if (isWheel && !isDragging && viewPager != null && imageViews != null && imageViews.size() > 0) {
				// Wraps to page 0 after the last page; in cycle mode an animated step onto an end
				// copy is later swapped for the real page by the idle handling.
				int next = (viewPager.getCurrentItem() + 1) % imageViews.size();
				viewPager.setCurrentItem(next, true);
			}
			// Re-posted every run, so the loop continues until removeCallbacks in setWheel(false),
			// start or onDestroyView.
			handler.postDelayed(this, time);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout root = new FrameLayout(getActivity());
		viewPager = new ViewPager(getActivity());
		root.addView(viewPager, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		indicatorLayout = new LinearLayout(getActivity());
		indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
		int margin = dp(10);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, indicatorGravity);
		lp.setMargins(margin, margin, margin, margin);
		root.addView(indicatorLayout, lp);
		viewPager.addOnPageChangeListener(this);
		// Binds lists that setData stored before the view existed.
		if (imageViews != null) {
			bindData();
		}
		return root;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		handler.removeCallbacks(wheelRunnable);
		// With the pager null, a later setData only stores its lists until onCreateView runs
		// again.
		viewPager = null;
	}

	/** 是否循环; 在 setData 之前调用 */
	public void setCycle(boolean isCycle) {
		this.isCycle = isCycle;
	}

	public boolean isCycle() {
		return isCycle;
	}

	/**
	 * @param views 要显示的图片; 循环时首尾各多一张
	 * @param list  每张真实图片的信息
	 */
	public void setData(List<ImageView> views, List<ADInfo> list, OnPageClickListener listener) {
		// Adapter and dots are built from these lists in bindData, so later changes to them show
		// only after setData is called again.
		this.imageViews = views;
		this.infos = list;
		this.pageClickListener = listener;
		if (viewPager != null) {
			bindData();
		}
	}

	/** 是否自动轮播; 打开即开始 */
	public void setWheel(boolean isWheel) {
		this.isWheel = isWheel;
		if (isWheel) {
			// Turning on restarts the delay, so the first page turn comes one full interval from
			// now.
			start();
		} else {
			handler.removeCallbacks(wheelRunnable);
		}
	}

	/** 轮播间隔(毫秒) */
	public void setTime(int time) {
		// Used at the next post of wheelRunnable; a delay already scheduled keeps its old length.
		this.time = time;
	}

	/** 从现在起重新计时, 每 time 毫秒翻一页 */
	public void start() {
		// Removing first keeps at most one pending runnable, so repeated start calls do not speed
		// up paging.
		handler.removeCallbacks(wheelRunnable);
		handler.postDelayed(wheelRunnable, time);
	}

	/** 指示圆点放在底部居中(默认底部靠右) */
	public void setIndicatorCenter() {
		indicatorGravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		// If the view exists the new gravity is applied at once; otherwise onCreateView reads the
		// field.
		if (indicatorLayout != null) {
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) indicatorLayout.getLayoutParams();
			lp.gravity = indicatorGravity;
			indicatorLayout.setLayoutParams(lp);
		}
	}

	private void bindData() {
		indicatorLayout.removeAllViews();
		indicators = new ImageView[infos.size()];
		int size = dp(6);
		for (int i = 0; i < indicators.length; i++) {
			indicators[i] = new ImageView(getActivity());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.setMargins(size / 2, 0, size / 2, 0);
			indicatorLayout.addView(indicators[i], lp);
		}
		for (int i = 0; i < imageViews.size(); i++) {
			// Each page reports the ADInfo index it stands for, so the two end copies report the
			// real images they copy.
			final int position = toInfoIndex(i);
			imageViews.get(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (pageClickListener != null) {
						pageClickListener.onPageClick(infos.get(position), position, v);
					}
				}
			});
		}
		viewPager.setAdapter(new ImagePagerAdapter());
		// In cycle mode page 1 is the first real image and page 0 the copy of the last.
		int first = isCycle ? 1 : 0;
		viewPager.setCurrentItem(first, false);
		setIndicator(toInfoIndex(first));
	}

	/** 页码换算成 ADInfo 下标: 循环时去掉开头那张副本, 两端副本对应最后一张和第一张 */
	private int toInfoIndex(int page) {
		if (!isCycle)
			return page;
		int n = infos.size();
		// With no infos the page is returned unchanged, avoiding a modulo by zero.
		if (n == 0)
			return page;
		// With 3 infos and 5 pages: page 0 gives ((-1 % 3) + 3) % 3 = 2, the last image; page 1
		// gives 0; page 4 gives 0, the first image. Adding n offsets Java's negative remainder.
		return ((page - 1) % n + n) % n;
	}

	private void setIndicator(int selected) {
		for (int i = 0; i < indicators.length; i++) {
			// A new oval drawable for every dot on each call: white for the selected index, gray
			// for the rest.
			GradientDrawable dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			dot.setColor(i == selected ? Color.WHITE : Color.GRAY);
			indicators[i].setImageDrawable(dot);
		}
	}

	private int dp(int dp) {
		// At density 2.0, dp(6) is 12 px; the cast drops fractions.
		return (int) (dp * getResources().getDisplayMetrics().density);
	}

	@Override
	public void onPageSelected(int position) {
		// Also fires for the copy pages, which map to the same dot as the real page, so the dot is
		// right before the jump.
		setIndicator(toInfoIndex(position));
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (state == ViewPager.SCROLL_STATE_DRAGGING) {
			isDragging = true;
		} else if (state == ViewPager.SCROLL_STATE_IDLE) {
			// A page that is an end copy is swapped for the real page it copies, without animation.
			int current = viewPager.getCurrentItem();
			// More than two pages means at least one real page lies between the copies; with 5
			// pages, page 0 becomes 3 and page 4 becomes 1.
			if (isCycle && imageViews.size() > 2) {
				if (current == 0) {
					viewPager.setCurrentItem(imageViews.size() - 2, false);
				} else if (current == imageViews.size() - 1) {
					viewPager.setCurrentItem(1, false);
				}
			}
			// Only an idle state after a drag restarts the timer, giving a full interval after
			// release; idling after an automatic turn does not.
			if (isDragging && isWheel) {
				start();
			}
			isDragging = false;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Counts the end copies too, since the pages are exactly imageViews.
			return imageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView view = imageViews.get(position);
			// The stored ImageView itself is attached and returned as the key, which
			// isViewFromObject compares by identity and destroyItem removes.
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
