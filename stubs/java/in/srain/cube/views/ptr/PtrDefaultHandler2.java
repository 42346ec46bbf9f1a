// Stand-in for the load-more handler of the ultra-ptr fork: in.srain.cube.views.ptr.PtrDefaultHandler2
// (the served ultra-ptr 1.0.11 has PtrDefaultHandler only).
package in.srain.cube.views.ptr;

/**
 * 下拉刷新之外还能上拉加载更多的处理器
 */
public abstract class PtrDefaultHandler2 extends PtrDefaultHandler {

    /** 开始加载更多 */
    public abstract void onLoadMoreBegin(PtrFrameLayout frame);
}
