// Stand-in for the pull-up of the ultra-ptr fork that PtrDefaultHandler2 belongs to (the served
// ultra-ptr 1.0.11 frame only pulls down).
package in.srain.cube.views.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 下拉刷新，列表到底后上拉加载更多（PtrDefaultHandler2.onLoadMoreBegin）
 */
public class PtrClassicFrameLayout2 extends PtrClassicFrameLayout {

    private PtrHandler handler;
    private float downY;

    public PtrClassicFrameLayout2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setPtrHandler(PtrHandler ptrHandler) {
        handler = ptrHandler;
        super.setPtrHandler(ptrHandler);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            downY = e.getY();
        } else if (e.getAction() == MotionEvent.ACTION_UP && handler instanceof PtrDefaultHandler2
                && downY - e.getY() > ViewConfiguration.get(getContext()).getScaledTouchSlop()
                && !getContentView().canScrollVertically(1)) {
            ((PtrDefaultHandler2) handler).onLoadMoreBegin(this);
        }
        return super.dispatchTouchEvent(e);
    }
}
