/*
 * Lays out a row of star check boxes, countNum of them, with the first countSelected checked, and
 * lets the user pick a rating by tapping when stars are enabled. XML attributes set the count,
 * selection, size, margin, drawable and an optional mirrored size scaling. refreshStars discards
 * and rebuilds every child whenever the count or selection changes. Each star's click listener
 * checks the row up to itself, clears the rest and reports the new count to the registered
 * listener.
 */
package com.jalsarex.music.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.jalsarex.music.activity.R;

public class MyRatingBar extends LinearLayout {

    /**
     * Number of checked stars counted from the left; 0 means none.
     */
    private int countSelected;

    private int countNum;

    private boolean starsEnabled;

    /**
     * Star size in pixels. 0 lets each star wrap its content and turns off gradient scaling.
     */
    private float starWidth;

    private float starMargin;

    private boolean gradientScale;

    /**
     * Star drawable resource; -1 until refreshStars replaces it with the default.
     */
    private int starDrawable;

    private OnRatingChangeListener ratingChangeListener;

    public MyRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read by index into the MyRatingBar styleable array, with defaults of 5
        // stars, none selected, stars disabled, no scaling and no drawable (-1).
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.MyRatingBar);
        this.countNum = array.getInt(0, 5);
        this.countSelected = array.getInt(4, 0);
        this.starsEnabled = array.getBoolean(1, false);
        this.gradientScale = array.getBoolean(6, false);
        this.starWidth = array.getDimension(2, DensityUtil.dpToPx(context, 0.0F));
        this.starMargin = array.getDimension(3, DensityUtil.dpToPx(context, 0.0F));
        this.starDrawable = array.getResourceId(5, -1);

        // Stars exist only after this call, and StarClickListener relies on the children being the
        // CheckBoxes created here.
        refreshStars();
    }

    public int getCountNum() {
        return countNum;
    }

    public void setCountNum(int countNum) {
        this.countNum = countNum;
        // countSelected is left unchanged; if it is larger than the new count, every star comes
        // out checked.
        refreshStars();
    }

    public int getCountSelected() {
        return countSelected;
    }

    public void setCountSelected(int countSelected) {
        // Values above countNum are ignored without redrawing, e.g. with 5 stars a value of 6
        // leaves the current rating in place.
        if (countSelected <= countNum) {
            this.countSelected = countSelected;
            refreshStars();
        }
    }

    private void refreshStars() {
        // Old stars are removed so the children always match countNum and each child's index
        // equals its star position.
        this.removeAllViews();
        for (int i = 0; i < countNum; i++) {
            CheckBox checkBox = new CheckBox(getContext());
            LayoutParams params;
            if (starWidth == 0) {
                params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            } else {
                params = new LayoutParams((int) starWidth, (int) starWidth);
            }

            // Odd counts only: stars shrink toward the ends around the middle one. For 5 stars of
            // width 30 the widths are 10,20,30,20,10. With a width of 0 the stars are not
            // scaled.
            if (gradientScale && countNum % 2 != 0 && starWidth != 0) {
                Log.e("xxx", "" + params.width);
                // Mirrors the index so both ends shrink alike: with 3 stars of width 24, i = 2
                // maps to 0 and the widths come out as 12, 24, 12.
                int ii = (i > countNum / 2) ? countNum - 1 - i : i;
                params.width = (int) ((float) (ii + 1) / (countNum / 2 + 1) * params.width);
                params.height = params.width;
            }
            params.gravity = Gravity.CENTER_VERTICAL;
            // End stars get a margin only on their inner side, and a lone star gets only a right
            // margin.
            if (i == 0 || i == countNum - 1) {
                if (i == 0) {
                    params.rightMargin = (int) starMargin;
                } else if (i == countNum - 1) {
                    params.leftMargin = (int) starMargin;
                }
            } else {
                params.leftMargin = (int) starMargin;
                params.rightMargin = (int) starMargin;
            }
            this.addView(checkBox, params);
            checkBox.setButtonDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
            // The default is stored in the field, so later rebuilds keep using it.
            if (starDrawable == -1) {
                starDrawable = R.drawable.circle_rating_bar_full;
            }
            checkBox.setBackgroundResource(starDrawable);
            if ((i + 1) <= countSelected) {
                checkBox.setChecked(true);
            }
            // Disabled check boxes receive no clicks, so a bar that is not enabled only displays
            // its rating.
            checkBox.setEnabled(starsEnabled);
            checkBox.setOnClickListener(new StarClickListener(i));
        }
    }

    public interface OnRatingChangeListener {
        void onRatingChange(int ratingCountSelected);
    }

    public OnRatingChangeListener getOnRatingChangeListener() {
        return ratingChangeListener;
    }

    public void setOnRatingChangeListener(OnRatingChangeListener onRatingChangeListener) {
        this.ratingChangeListener = onRatingChangeListener;
    }

    /**
     * 星的点击事件
     */
    private class StarClickListener implements OnClickListener {
        int position;

        public StarClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {

            // The tapped position plus one becomes the rating, e.g. tapping the third star sets 3
            // and checks stars 0 to 2. The loop also overrides the toggle a CheckBox applies to
            // itself on click, so tapping a star that is already checked leaves it checked.
            countSelected = position + 1;
            for (int i = 0; i < countNum; i++) {
                CheckBox checkBox = (CheckBox) MyRatingBar.this.getChildAt(i);
                if (i <= position) {
                    checkBox.setChecked(true);
                } else if (i > position) {
                    checkBox.setChecked(false);
                }
            }
            if (ratingChangeListener != null) {
                ratingChangeListener.onRatingChange(countSelected);
            }

        }
    }
}
