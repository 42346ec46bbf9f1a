/*
 * Draws the index entries evenly down the view and maps a touch's y position to one of them.
 * onTouchEvent keeps the current index in chosenIndex, reports each newly entered entry to the
 * listener and redraws. onDraw paints that index red and bold, and lifting or cancelling the touch
 * clears the highlight.
 */
package com.jalsarex.music.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 城市列表右侧的字母索引条：按下或滑过某个字母时回调该字母。
 */
public class LetterListView extends View {

    /**
     * "热门" is the title of the hot-city section; the rest are the initials of the city sections.
     */
    private static final String[] LETTERS = {"热门", "A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private OnTouchingLetterChangedListener letterChangedListener;
    /**
     * -1 means no entry is touched and none is highlighted.
     */
    private int chosenIndex = -1;
    private final Paint paint = new Paint();

    public LetterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        // Each of the 27 entries gets an equal slice, e.g. a 540 px tall view gives 20 px per
        // entry.
        float itemHeight = (float) getHeight() / LETTERS.length;
        float density = getResources().getDisplayMetrics().density;
        paint.setAntiAlias(true);
        // 11 dp text, e.g. 33 px at density 3.0.
        paint.setTextSize(11 * density);
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == chosenIndex ? Color.parseColor("#F94D4D") : Color.parseColor("#666666"));
            paint.setFakeBoldText(i == chosenIndex);
            float x = width / 2f - paint.measureText(LETTERS[i]) / 2f;
            // ascent is negative, so subtracting half of ascent plus descent lowers the baseline
            // until the glyphs sit centred in their slice.
            float y = itemHeight * i + itemHeight / 2f - (paint.ascent() + paint.descent()) / 2f;
            canvas.drawText(LETTERS[i], x, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Scales y into 27 slots, e.g. y 150 in a 540 px view gives 150 / 540 * 27 = 7.5,
        // truncated to 7, which is "G"; a finger past the bottom gives 27 or more and is ignored
        // below.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Each letter is reported once as the finger enters it.
                if (index != chosenIndex && index >= 0 && index < LETTERS.length) {
                    chosenIndex = index;
                    if (letterChangedListener != null) {
                        letterChangedListener.onTouchingLetterChanged(LETTERS[index]);
                    }
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                chosenIndex = -1;
                invalidate();
                break;
        }
        // Always consuming the event keeps the MOVE and UP events of the gesture coming to this
        // view.
        return true;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.letterChangedListener = listener;
    }

    /**
     * 触摸的字母改变时回调
     */
    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String letter);
    }
}
