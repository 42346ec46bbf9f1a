/*
 * Inflates a search-bar layout into this LinearLayout and animates its rounded box widening and
 * narrowing. Callers pick a direction with setExpanded or setExpandedWithTargets. Both first set
 * scaleRatio from the current widths of two inflated views, then run an expand or collapse
 * animation. The animation scales roundView horizontally from its left edge over 400 ms. The
 * targeted collapse also hides a given view and the soft keyboard once its animation ends.
 */
package com.jalsarex.music.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.jalsarex.music.activity.R;

/**
 * 搜索框展开/收起动画
 * 
 */
public class ViewUpSearch extends LinearLayout {

	private View widthView;
	private View roundView;
	private View cancelButton;

	/**
	 * Width of widthView divided by the width of roundView. It is recomputed on each call so the
	 * animations track the current layout.
	 */
	private float scaleRatio;

	public ViewUpSearch(Context context) {
		super(context);
		initViews(context);
	}

	public ViewUpSearch(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	private void initViews(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Passing true for attachToRoot adds the inflated layout as children of this view, so the
		// returned contentView is this layout itself.
		View contentView = inflater.inflate(R.layout.view_choice_up_search,
				this, true);
		widthView = contentView.findViewById(R.id.width);
		roundView = contentView.findViewById(R.id.round);
		cancelButton = contentView.findViewById(R.id.cancel_btn);
	}

	public void setExpanded(boolean expanded) {

		double rowWidth = (double) roundView.getWidth();
		double columnWidth = (double) widthView.getWidth();
		// Example: widthView at 120 px and roundView at 600 px give 0.2. If roundView has not been
		// laid out, its width is 0 and the double division yields Infinity or NaN instead of
		// throwing.
		scaleRatio = (float) (columnWidth / rowWidth);

		if (expanded) {
			expandAnimation();
		} else {
			collapseAnimation();
		}
	}

	public void setExpandedWithTargets(boolean expanded, final View clickView,
			final View hideKeyboardView) {

		double rowWidth = (double) roundView.getWidth();
		double columnWidth = (double) widthView.getWidth();
		scaleRatio = (float) (columnWidth / rowWidth);

		if (expanded) {
			expandAnimation();
		} else {
			collapseAndHide(clickView, hideKeyboardView);
		}
	}

	@SuppressLint("NewApi")
	private void expandAnimation() {

		ObjectAnimator roundAnimator = ObjectAnimator.ofFloat(roundView,
				"alpha", 0, 1);
		ObjectAnimator roundAnimator2 = ObjectAnimator.ofFloat(roundView,
				"scaleX", scaleRatio, 1);
		// The pivot at x = 0 keeps the left edge fixed, so with a ratio of 0.2 the box grows
		// rightward from a fifth of its width while fading in.
		roundView.setPivotX(0);

		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.play(roundAnimator).with(roundAnimator2);
		animatorSet.setDuration(400);
		animatorSet.start();
	}

	@SuppressLint("NewApi")
	private void collapseAnimation() {

		ObjectAnimator roundAnimator2 = ObjectAnimator.ofFloat(roundView,
				"scaleX", 1, scaleRatio);
		ObjectAnimator roundAnimator = ObjectAnimator.ofFloat(roundView,
				"alpha", 1, 0);
		roundView.setPivotX(0);
		roundView.setPivotY(roundView.getHeight() / 2);

		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.play(roundAnimator2).with(roundAnimator);
		animatorSet.setDuration(400);
		animatorSet.start();
	}

	@SuppressLint("NewApi")
	private void collapseAndHide(final View clickView,
			final View hideKeyboardView) {

		// Unlike collapseAnimation, this only scales and leaves alpha unchanged.
		ObjectAnimator roundAnimator2 = ObjectAnimator.ofFloat(roundView,
				"scaleX", 1, scaleRatio);
		roundView.setPivotX(0);
		roundView.setPivotY(roundView.getHeight() / 2);

		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.play(roundAnimator2);
		animatorSet.setDuration(400);
		animatorSet.start();
		// The listener is attached after start() but still receives onAnimationEnd, which fires on
		// a later frame of the UI thread.
		animatorSet.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				clickView.setVisibility(GONE);
				hideKeyboard(hideKeyboardView);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
	}

	/**
	 * Hide the keyboard
	 */
	public static void hideKeyboard(View view) {
		try {
			InputMethodManager imm = (InputMethodManager) view.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm.isActive()) {
				// Uses the window token of the given view; a null view raises a
				// NullPointerException inside the try, which is printed and ignored.
				imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


}
