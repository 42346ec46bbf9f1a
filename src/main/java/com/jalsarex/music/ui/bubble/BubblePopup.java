/*
 * Wraps a content view in a dark translucent rounded frame and shows it beside an anchor view.
 * setBubbleView must be called before showBubble. showBubble measures that frame at its natural
 * size and computes screen coordinates for the chosen side. The popup is focusable, touchable
 * outside and has a transparent background, so a tap outside closes it.
 */
package com.jalsarex.music.ui.bubble;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

/**
 * 气泡弹窗：把内容放进圆角气泡，显示在锚点控件的上、下、左或右侧，点外面关闭。
 */
public class BubblePopup extends PopupWindow {

    private final Context context;

    public BubblePopup(Context context) {
        super(context);
        this.context = context;
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // A non-null background is what lets a touch outside dismiss the popup.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * 设置气泡里的内容
     */
    public void setBubbleView(View view) {
        float density = context.getResources().getDisplayMetrics().density;
        GradientDrawable bubble = new GradientDrawable();
        // Dark grey with alpha 0xE6, about 90 percent opaque.
        bubble.setColor(Color.parseColor("#E6333333"));
        bubble.setCornerRadius(4 * density);
        FrameLayout bubbleLayout = new FrameLayout(context);
        bubbleLayout.setBackgroundDrawable(bubble);
        // 4 dp inset, e.g. 12 px at density 3.0.
        int padding = (int) (4 * density);
        bubbleLayout.setPadding(padding, padding, padding, padding);
        bubbleLayout.addView(view);
        setContentView(bubbleLayout);
    }

    /**
     * Shows the bubble centred on the given side of anchor (Gravity.TOP, BOTTOM, LEFT or RIGHT),
     * moved along that side by offset pixels.
     */
    public void showBubble(View anchor, int gravity, float offset) {
        View content = getContentView();
        // UNSPECIFIED lets the content take its natural size, because the popup has not been laid
        // out yet and its own width would still be 0.
        content.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = content.getMeasuredWidth();
        int height = content.getMeasuredHeight();
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int x;
        int y;
        // Any gravity other than BOTTOM, LEFT or RIGHT falls to the default and places the bubble
        // above. For BOTTOM with the anchor at x 100, anchor width 200, bubble width 80 and offset
        // 10: x = 100 + (200 - 80) / 2 + 10 = 170.
        switch (gravity) {
            case Gravity.BOTTOM:
                x = location[0] + (anchor.getWidth() - width) / 2 + (int) offset;
                y = location[1] + anchor.getHeight();
                break;
            case Gravity.LEFT:
                // The bubble's right edge meets the anchor's left edge, and offset shifts it
                // vertically.
                x = location[0] - width;
                y = location[1] + (anchor.getHeight() - height) / 2 + (int) offset;
                break;
            case Gravity.RIGHT:
                x = location[0] + anchor.getWidth();
                y = location[1] + (anchor.getHeight() - height) / 2 + (int) offset;
                break;
            default:
                x = location[0] + (anchor.getWidth() - width) / 2 + (int) offset;
                y = location[1] - height;
                break;
        }
        // x and y place the bubble's top-left corner on the screen.
        showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }
}
