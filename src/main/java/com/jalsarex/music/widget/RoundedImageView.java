/*
 * Draws the view's drawable as a circular image inside an optional ring, sized to the smaller side
 * of the canvas. The constructor reads styled attributes to set a border width and color, and can
 * add a software-layer shadow to the border paint. Each onDraw converts the current drawable to a
 * bitmap and scales it to a square of that side. It then paints two concentric circles: the border
 * circle with borderPaint, then the image circle with a bitmap shader. onMeasure takes the
 * parent's size when one is given and otherwise falls back to the last drawn size.
 */
package com.jalsarex.music.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.jalsarex.music.activity.R;

/**
 * @Title RoundedImageView
 * @描述: 圆形头像
 */

public class RoundedImageView extends MyImageView {

    private int borderWidth;
    /**
     * Side of the square drawn last. It is 0 until the first onDraw that finds a bitmap, and
     * measureWidth and measureHeight fall back to it.
     */
    private int viewSize;

    private Paint bitmapPaint = new Paint();
    private Paint borderPaint;

    private Bitmap sourceBitmap;

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.roundedImageViewStyle);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        bitmapPaint.setAntiAlias(true);

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.RoundedImageView, defStyle, 0);

        // Index 0 defaults to true, so without the attribute the border is set up. Its width
        // defaults to 4dp rounded to pixels; for example, density 3.0 gives (int)(12 + 0.5) = 12
        // px.
        if (a.getBoolean(0, true)) {
            setBorderWidth(a.getDimensionPixelOffset(1,
                    (int) (4 * getContext().getResources().getDisplayMetrics().density + 0.5f)));
            setBorderColor(a.getColor(2, Color.WHITE));
        }

        if (a.getBoolean(3, false)) {
            enableShadow();
        }
    }


    public void setBorderWidth(int width) {
        this.borderWidth = width;
        requestLayout();
        invalidate();
    }


    public void setBorderColor(int color) {

        if (borderPaint != null) {
            borderPaint.setColor(color);
        }
        invalidate();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void enableShadow() {

        // Shadow layers on a Paint only render in a software layer, so the view is switched to
        // LAYER_TYPE_SOFTWARE first.
        setLayerType(View.LAYER_TYPE_SOFTWARE, borderPaint);
        borderPaint.setShadowLayer(4.0f, 0, 2, Color.BLACK);
    }

    @Override
    public void onDraw(Canvas canvas) {
        try {
            sourceBitmap = toBitmap(getDrawable());
            if (sourceBitmap != null) {
                // Example: a 200x150 canvas with borderWidth 12 gives viewSize 150, radius (150 -
                // 24) / 2 = 63 and centre 75. The border circle then gets radius 63 + 12 - 4 = 71
                // and the image circle 63 - 4 = 59.
                viewSize = canvas.getWidth();
                if (canvas.getHeight() < viewSize) {
                    viewSize = canvas.getHeight();
                }
                Bitmap scaleBitmap = Bitmap.createScaledBitmap(sourceBitmap,
                        viewSize, viewSize, false);
                // The scaled bitmap starts at the canvas origin, so the shader maps it onto the
                // top-left viewSize square, which holds both circles; CLAMP repeats edge pixels
                // beyond that square.
                BitmapShader bitmapShader = new BitmapShader(scaleBitmap,
                        TileMode.CLAMP, TileMode.CLAMP);
                bitmapPaint.setShader(bitmapShader);

                int outterRadius1 = (viewSize - (borderWidth * 2)) / 2;
                canvas.drawCircle(borderWidth + outterRadius1, borderWidth + outterRadius1, (viewSize - (borderWidth * 2)) / 2 + borderWidth - 4.0f, borderPaint);

                int outterRadius2 = (viewSize - (borderWidth * 2)) / 2;
                canvas.drawCircle(borderWidth + outterRadius2, borderWidth + outterRadius2, (viewSize - (borderWidth * 2)) / 2 - 4.0f, bitmapPaint);
            }
        } catch (Exception e) {
            // Any exception or OutOfMemoryError while converting, scaling or drawing, such as use
            // of a recycled bitmap, is only logged, and that frame draws nothing.
            Log.e("RoundeImageView", "catch:try to use a reaclyed images");
        } catch (OutOfMemoryError e) {
            Log.e("RoundeImageView", "catch:try to use a reaclyed images");
        }

    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec),
                measureHeight(heightMeasureSpec));
    }


    private int measureWidth(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        // EXACTLY and AT_MOST both take the full spec size; only UNSPECIFIED uses viewSize.
        if (specMode == MeasureSpec.EXACTLY || specMode == MeasureSpec.AT_MOST) {

            result = specSize;
        } else {

            result = viewSize;
        }

        return result;
    }


    private int measureHeight(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY || specMode == MeasureSpec.AT_MOST) {

            result = specSize;
        } else {

            result = viewSize;
        }


        // The height always comes out two pixels larger than the width chosen by the same rule.
        result += 2;
        return result;
    }

    public Bitmap toBitmap(Drawable drawable) {
        Bitmap bitmap = null;
        if (drawable == null) {
            bitmap = null;
        } else if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            // Non-bitmap drawables are rendered at their intrinsic size. One without an intrinsic
            // size reports -1, createBitmap then throws, and onDraw's catch absorbs the exception.
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        return bitmap;

    }

}
